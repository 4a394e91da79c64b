/*
 * Shows an invite page with a share link, a QR code and a banner. On the first view creation with
 * a network, it sends two requests, and both replies come back through result(). The flag 5 reply
 * fills the link text, the instruction list and the QR bitmap, then loads the banner; the main
 * layout appears and the progress toast hides only when the banner finishes or is skipped. The
 * flag 12 reply stores inviteBean with the user id appended to its link, which the share click
 * reads later. The fields desc, title, imgUrl and link are written by the flag 5 reply and
 * overwritten by the share click, so their values depend on which ran last.
 */
package com.elraren.didi.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.BaseActivity;
import com.elraren.didi.app.activity.InviteHonorRollWebActivity;
import com.elraren.didi.app.adapter.SignBoardContentAdapter;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IInvite;
import com.elraren.didi.app.api.IShare;
import com.elraren.didi.app.api.impl.InviteImpl;
import com.elraren.didi.app.api.impl.ShareImpl;
import com.elraren.didi.app.bean.GetShareUrl;
import com.elraren.didi.app.bean.Invite;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.customView.MyListView;
import com.elraren.didi.app.customView.UmengCustomShareBoard;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.CommonUtil;
import com.elraren.didi.app.utils.DialogUtil;
import com.elraren.didi.app.utils.ViewFindUtils;
import com.elraren.didi.app.utils.zxing.EncodingHandler;
import com.elraren.didi.xutils.util.LogUtils;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

public class InviteOneFragment extends Fragment implements View.OnClickListener, IHttpResult {

    /**
     * Kept across onCreateView calls, so inflation, view lookup and the two requests happen only
     * once per fragment instance.
     */
    private View view;

    private String status;// 状态

    private Activity mActivity;

    private ImageView imgInvite;
    private ImageView imgInviteBg;
    private ImageView imgInviteFx;

    private Button btRefresh;

    private RelativeLayout layoutNoNet;
    private LinearLayout layoutAll;

    private MyListView lvExplain;

    private SignBoardContentAdapter adapter;

    private TextView tvLink;// 邀请链接
    private TextView tvCopyLink;// 复制链接
    private TextView tvCreateCode;// 创建二维码

    /**
     * Stays null until the flag 12 reply arrives. While it is null, or while share_only_link is
     * nonzero, the share click passes a null link to the board.
     */
    private GetShareUrl.InviteBean inviteBean;
    private UmengCustomShareBoard shareBoard;
    /**
     * The flag 5 reply writes these four fields. link also serves as the fallback when inviteBean
     * has no share_link.
     */
    private String desc, title, imgUrl, link;

    // 二维码图片的宽
    private int qrCodeWidth;
    // 二维码图片
    private Bitmap qrCodeBitmap;
    /**
     * Created lazily in openCode and reused for each QR display. onDestroy dismisses it and clears
     * it.
     */
    private CustomDialog mCustomDialog;

    /**
     * Stores status in the arguments Bundle, and onCreate reads it back from there; the framework
     * keeps arguments when it recreates a fragment.
     */
    public static InviteOneFragment newInstance(String status) {
        InviteOneFragment fragment = new InviteOneFragment();
        Bundle b = new Bundle();
        b.putString("status", status);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = getArguments().getString("status");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a later call the cached view is returned as is, so no request is sent again.
        if (view == null) {
            mActivity = getActivity();
            view = inflater.inflate(R.layout.fragment_invite_one, container, false);
            // Integer division floors the width before it is multiplied, so the QR side is about
            // half the window. For example, 1080 gives 108 * 5 = 540, and 1085 also gives 540.
            qrCodeWidth = ((BaseActivity) mActivity).getWindowWidth() / 10 * 5;
            initialView();
            if (BaseApplication.getInstance().isNetworkAvailable()) {
                getInviteUrl();
                httpShareUrl();
            } else {
                // Without a network neither request is sent. The refresh button then sends both.
                layoutNoNet.setVisibility(View.VISIBLE);
            }
        }
        // A View can have only one parent, so the cached view is detached from its old container
        // before the framework attaches it again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // Created on every call, even when the view is reused, so the board always belongs to the
        // current mActivity.
        shareBoard = new UmengCustomShareBoard(mActivity);
        return view;
    }

    private void initialView() {
        layoutNoNet = (RelativeLayout) ViewFindUtils.find(view, R.id.no_net_page);
        btRefresh = (Button) ViewFindUtils.find(view, R.id.no_net_btn);
        btRefresh.setOnClickListener(this);

        tvLink = (TextView) ViewFindUtils.find(view, R.id.tv_link);
        tvCopyLink = (TextView) ViewFindUtils.find(view, R.id.tv_copy_link);
        tvCreateCode = (TextView) ViewFindUtils.find(view, R.id.tv_create_code);
        imgInvite = (ImageView) ViewFindUtils.find(view, R.id.img_invite_btn);
        imgInviteBg = (ImageView) ViewFindUtils.find(view, R.id.img_invite_bg);
        imgInviteFx = (ImageView) ViewFindUtils.find(view, R.id.img_invite_fx);
        layoutAll = (LinearLayout) ViewFindUtils.find(view, R.id.layout_all);
        lvExplain = (MyListView) ViewFindUtils.find(view, R.id.lv_invite_explain);
        adapter = new SignBoardContentAdapter(mActivity, 2);
        lvExplain.setAdapter(adapter);

        // All four clickable views share this fragment as listener, and onClick tells them apart
        // by id.
        imgInvite.setOnClickListener(this);
        tvCopyLink.setOnClickListener(this);
        tvCreateCode.setOnClickListener(this);
        imgInviteFx.setOnClickListener(this);

    }

    /**
     * Shows the progress toast that result() hides. The flag 5 path hides it once the banner is
     * settled, and the failure path hides it too.
     */
    private void getInviteUrl() {
        ((BaseActivity) mActivity).showProgressToast("");
        IInvite api = new InviteImpl();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("source", 4 + "");
        map.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.getInviteUrl(map, this);
    }

    /**
     * Sends the current user id. The reply arrives as flag 12 and shows no progress toast of its
     * own.
     */
    public void httpShareUrl() {
        IShare user = new ShareImpl();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("source", 4 + "");
        map.put("uid", BaseApplication.getInstance().user.getId());
        user.getShareUrl(map, this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_invite_fx:// 荣誉榜
                String url = HomeConfig.INVITE_HONOR_ROLL;
                startActivity(new Intent(mActivity, InviteHonorRollWebActivity.class).putExtra("url", url));
                break;
            case R.id.img_invite_btn:// 激请分享

                if (BaseApplication.getInstance().isNetworkAvailable()) {
                    // The board is shown first, and its content is set below from whatever fields
                    // are current at this moment.
                    shareBoard.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    String fxUrl = null;
                    // Each empty server field falls back to a local default: string resources for
                    // desc and title, SHARE_ICON for the image, and the flag 5 link for the URL.
                    // When this branch is skipped, desc, title and imgUrl keep their flag 5 values
                    // and fxUrl stays null.
                    if (inviteBean != null && inviteBean.share_only_link == 0) {

                        // desc
                        desc = inviteBean.share_desc;
                        if (TextUtils.isEmpty(desc)) {
                            desc = getResources().getString(R.string.default_share_content);
                        }
                        // title
                        title = inviteBean.share_name;
                        if (TextUtils.isEmpty(title)) {
                            title = getResources().getString(R.string.zhangjiang_share_title);
                        }
                        // imgUrl
                        imgUrl = inviteBean.share_img;
                        if (TextUtils.isEmpty(imgUrl)) {
                            imgUrl = HomeConfig.SHARE_ICON;
                        }
                        // link
                        fxUrl = inviteBean.share_link;
                        if (TextUtils.isEmpty(fxUrl)) {
                            fxUrl = link;
                        }

                    }

                    shareBoard.setShareContent(desc, title, fxUrl, imgUrl, null);
                    LogUtils.e("邀请有礼   desc: " + desc + " title: " + title + " url: " + fxUrl + " imgUrl: " + imgUrl);

                } else {
                    Toast.makeText(mActivity, R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_copy_link:// 复制链接
                // Reads the bare link stored as the tag by the flag 5 reply, not the displayed
                // "title link" text.
                String link = (String) tvLink.getTag();
                // After the first copy, the view's own tag holds the link, so later taps copy
                // nothing and show no toast. Nothing shown here clears that tag.
                if (v.getTag() == null && !TextUtils.isEmpty(link)) {
                    CommonUtil.copy(link, mActivity);
                    Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
                    v.setTag(link);
                }
                break;
            case R.id.tv_create_code://创建二维码
                openCode();
                break;
            case R.id.no_net_btn://刷新
                // Resends both requests. The no-network page is hidden only by a flag 5 reply,
                // either when its banner loads or when no new banner is loaded.
                getInviteUrl();
                httpShareUrl();
                break;
            default:
                break;
        }
    }

    /**
     * A new content view is inflated on each call. If qrCodeBitmap is still null, the dialog shows
     * whatever the layout's image view holds by default.
     */
    private void openCode() {
        if (mCustomDialog == null) {
            mCustomDialog = CustomDialog.getInstance(mActivity);
        }
        View cView = LinearLayout.inflate(mActivity, R.layout.dialog_qrcode, null);
        ImageView imgCode = (ImageView) ViewFindUtils.find(cView, R.id.img_qrcode);

        if (qrCodeBitmap != null) {
            imgCode.setAdjustViewBounds(false);
            imgCode.setImageBitmap(qrCodeBitmap);
        }
        mCustomDialog.hideHorLine();
        // The title, message and both button texts are passed as null, so the dialog carries only
        // the QR view. It can be closed by touching outside it.
        mCustomDialog.withTitle(null).withMessage(null).withDialogColor(getResources().getColor(R.color.white))
                .isCancelableOnTouchOutside(true).withDuration(300).withEffect(Effectstype.Fadein).withButton1Text(null)
                .withButton2Text(null).setCustomView(cView, mActivity);
        DialogUtil.show(mCustomDialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that may still be showing before the reference is dropped.
        DialogUtil.dismiss(mCustomDialog);
        mCustomDialog = null;
    }

    /**
     * 生成二维码
     */
    private void createQRCode(String info) {
        // On empty input or a WriterException, qrCodeBitmap keeps its earlier value, which is null
        // if no encoding has succeeded.
        try {
            if (!TextUtils.isEmpty(info)) {
                qrCodeBitmap = EncodingHandler.Create2DCode(info, qrCodeWidth);
            } else {
                Toast.makeText(getActivity(), "Text can not be empty", Toast.LENGTH_SHORT).show();
            }

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void result(Object... object) {
        // object[0] is the success flag and object[1] identifies the request. object[2] is the
        // reply map on success and an error string on failure.
        boolean isSuc = (Boolean) object[0];
        if (isSuc) {
            int flag = (Integer) object[1];
            switch (flag) {
                case 5://邀请链接
                    Map<String, Object> map = (Map<String, Object>) object[2];
                    if (map != null && map.size() != 0) {
                        // The map must hold an Invite under the key "invite"; its fields feed the
                        // text, the instruction list and the QR code.
                        Invite invite = (Invite) map.get("invite");

                        desc = invite.getDesc();
                        title = invite.getTitle();
                        imgUrl = HomeConfig.SHARE_ICON;
                        link = invite.getLink();
                        String banner = invite.getBanner();

                        String intros[] = invite.getInstruction();
                        // The display text joins the title and link with a space. The tag keeps
                        // the bare link for copying.
                        String strLink = title + " " + link;
                        tvLink.setText(strLink);
                        tvLink.setTag(link);
                        adapter.setList(intros);
                        // The QR code encodes the link alone, at the qrCodeWidth side worked out
                        // in onCreateView.
                        createQRCode(link);

                        ImageLoader loader = ImageLoader.getInstance();
                        // The tag holds the last banner URL requested, so the same banner is not
                        // loaded twice. When the banner is null or unchanged the page shows at once.
                        if (banner != null && !banner.equals(imgInviteBg.getTag())) {
                            imgInviteBg.setTag(banner);
                            loader.displayImage(banner, imgInviteBg,
                                    BaseApplication.getInstance().getListOptions(R.drawable.ic_default_info),
                                    new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                            // A failed load shows the layout and hides the toast,
                                            // but it leaves the no-network page and the two image
                                            // buttons as they were.
                                            layoutAll.setVisibility(View.VISIBLE);
                                            ((BaseActivity) mActivity).hideProgressToast();
                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            layoutNoNet.setVisibility(View.GONE);
                                            layoutAll.setVisibility(View.VISIBLE);
                                            ((BaseActivity) mActivity).hideProgressToast();
                                            imgInvite.setVisibility(View.VISIBLE);
                                            imgInviteFx.setVisibility(View.VISIBLE);
                                            // Scales the banner to the full window width while
                                            // keeping its aspect ratio. For example, a 750x300
                                            // image gives a ratio of 2.5, and a 1080 window gives
                                            // a height of 432. A zero width gives a ratio of 0, so
                                            // the height is set to 0.
                                            int width = loadedImage.getWidth();
                                            int height = loadedImage.getHeight();
                                            int viewWidth = ((BaseActivity) mActivity).getWindowWidth();
                                            float ratio = (float) width / (float) height;
                                            int i = 0;
                                            if (ratio != 0) {
                                                i = (int) (viewWidth / ratio);
                                            }
                                            ViewGroup.LayoutParams layoutParams = imgInviteBg.getLayoutParams();
                                            layoutParams.height = i;
                                            layoutParams.width = viewWidth;
                                            imgInviteBg.setLayoutParams(layoutParams);

                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {
                                            layoutAll.setVisibility(View.VISIBLE);
                                            ((BaseActivity) mActivity).hideProgressToast();
                                        }
                                    });
                        } else {
                            // No new banner to load, so the page is shown at once.
                            layoutNoNet.setVisibility(View.GONE);
                            layoutAll.setVisibility(View.VISIBLE);
                            ((BaseActivity) mActivity).hideProgressToast();
                        }

                    } else {
                        ((BaseActivity) mActivity).hideProgressToast();
                    }
                    break;

                case 12:// 邀请有礼
                    Map<String, Object> map2 = (Map<String, Object>) object[2];
                    if (map2 != null && map2.size() != 0) {
                        GetShareUrl getShareUrl = (GetShareUrl) map2.get("shareUrl");
                        inviteBean = getShareUrl.invite;
                        // The id is appended only when a share link exists and a user is set.
                        if (inviteBean != null && !TextUtils.isEmpty(inviteBean.share_link)
                                && BaseApplication.getInstance().user != null) {

                            // The separator depends on whether a query string exists. A link
                            // ending in /page becomes /page?id=7, and one ending in /page?a=1
                            // becomes /page?a=1&id=7.
                            if (inviteBean.share_link.contains("?")) {
                                inviteBean.share_link = inviteBean.share_link + "&id="
                                        + BaseApplication.getInstance().user.getId();
                            } else {
                                inviteBean.share_link = inviteBean.share_link + "?id="
                                        + BaseApplication.getInstance().user.getId();
                            }
                        }

                        if (inviteBean != null) {
                            LogUtils.e("inviteUrl:" + inviteBean.share_link);
                        }
                    }
                    break;
            }

        } else {
            ((BaseActivity) mActivity).hideProgressToast();
            // When the network is down, a generic network message is shown. Otherwise object[2] is
            // taken as the server's error text.
            if (!BaseApplication.getInstance().isNetworkAvailable()) {
                Toast.makeText(mActivity, R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();

            } else {
                String error = (String) object[2];
                Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
            }
            ((BaseActivity) mActivity).hideProgressToast();
        }
    }
}
