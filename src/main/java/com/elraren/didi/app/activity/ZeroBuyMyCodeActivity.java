/*
 * Shows the user's codes for one period and lets them share the period or exchange points, then
 * reports the outcome. The period and goods come from the "info" extra. onCreate starts getData
 * for the codes and getMoney for the point balance. Those answers, and the answers of buyCode and
 * buyResult, all arrive in result, which tells them apart by the integer tag in object[1]. An
 * exchange runs buyCode, then polls buyResult until the buy flag is settled, then reloads the
 * codes and the balance. The progress toast opened by getData or buyCode is closed only by the
 * code-list answer, a failed buy, or an error.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.adapter.PopupWindowAdapter;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.IFreeBuy;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IUser;
import com.elraren.didi.app.api.impl.FreeBuyImpl;
import com.elraren.didi.app.api.impl.UserImpl;
import com.elraren.didi.app.bean.GetShareUrl;
import com.elraren.didi.app.bean.ZeroBuyInfo;
import com.elraren.didi.app.bean.ZeroBuyMyCode;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.customView.MyGridView;
import com.elraren.didi.app.customView.UmengCustomShareBoard;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.DialogUtil;
import com.elraren.didi.app.utils.TextViewUtil;
import com.elraren.didi.app.utils.ViewFindUtils;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 零元购--我的夺宝码
 */
public class ZeroBuyMyCodeActivity extends BaseActivity implements View.OnClickListener, IHttpResult {
    // 分享面板
    UmengCustomShareBoard shareBoard = null;
    /**
     * gId and pId are taken from the "info" extra; pId is the id sent with every request here and
     * is forwarded to the invite record screen.
     */
    String gId = null;
    String pId = null;
    /**
     * Point balance read from the answer tagged 1; showExChange compares it with 30.
     */
    long point = 0;
    /**
     * Set when the dialog's confirm button starts a buy, so that a successful result reloads the
     * balance and shows the exchange message; it is cleared once used.
     */
    boolean isClickExChange = false;
    ScrollView scrollView;
    WebView webIntro;
    ZeroBuyInfo zInfo;
    TextView tvInviteRecord, tvInviteNum, tvExChangeBtn, tvShareBtn, tvBuySucHint, tvEndTime;
    PopupWindowAdapter codeAdapter;
    MyGridView gvCods;
    LinearLayout layoutNone, layoutBtn, layoutSucHint;
    View horLine;
    // dialog
    CustomDialog mCustomDialog = null;
    /**
     * Chooses the success hint text; it comes from the "isShare" extra and is also set by buyCode
     * for pay type "2".
     */
    boolean isShare = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If "info" is absent, gId and pId stay null.
        zInfo = (ZeroBuyInfo) getIntent().getSerializableExtra("info");
        GetShareUrl.Free free = (GetShareUrl.Free) getIntent().getSerializableExtra("free");
        isShare = getIntent().getBooleanExtra("isShare", false);
        int status = getIntent().getIntExtra("status", -1);
        if (zInfo != null) {
            gId = zInfo.getGoods_id();
            pId = zInfo.getPeriod_id();
        }
        // flag 1 hides the success hint; any other value, including the default -1 when the extra
        // is missing, shows it.
        int flag = getIntent().getIntExtra("flag", -1);
        setContentView(R.layout.activity_zero_buy_mycode);
        loadTitleBar(true, "查看夺宝号码", null);
        View view1 = getWindow().getDecorView();
        initialView(view1, flag, free, status, zInfo);
        // Both requests are started here; result handles each answer by its tag rather than by
        // arrival order.
        getData();
        getMoney();
    }

    /**
     * 获取我的夺宝码
     */
    private void getData() {
        // The toast opened here is closed in result when the answer carrying codeList (tag 5) is
        // handled.
        showProgressToast("");
        IFreeBuy api = new FreeBuyImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", pId);
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.freeBuyMyCodes(params, this);
    }

    /**
     * 参与
     */
    public void buyCode(String payType, String payBank) {
        // Pay type "2" marks the buy as a share, so the later success hint says the share
        // succeeded.
        if ("2".equals(payType)) {
            isShare = true;
        }
        showProgressToast("");
        IFreeBuy api = new FreeBuyImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", pId);
        params.put("source", "4");
        params.put("payType", payType);
        params.put("payBank", payBank);
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.freeBuyCode(params, this);
    }

    /**
     * 查询支付结果
     */
    private void buyResult() {
        // No progress toast is opened here; result calls this again while buyFlag is 1, and the
        // toast from buyCode stays up until the outcome is known.
        IFreeBuy api = new FreeBuyImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", pId);
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.freeBuyResult(params, this);
    }

    /**
     * 获取我的福分
     */
    private void getMoney() {
        // The balance answer is handled under tag 1 in result, which stores it in point.
        HashMap<String, String> params = new HashMap<String, String>();
        IUser api = new UserImpl();
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.getMoney(params, this);
    }

    private void initialView(View view, int flag, GetShareUrl.Free free, int status,
            ZeroBuyInfo zInfo) {
        webIntro = (WebView) ViewFindUtils.find(view, R.id.web);
        webIntro.setWebViewClient(new WebViewClient());
        webIntro.getSettings().setJavaScriptEnabled(true);
        webIntro.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's default long-press
                // behaviour does not run.
                return true;
            }
        });

        tvInviteRecord = (TextView) ViewFindUtils.find(view,
                R.id.tv_invite_record);
        tvInviteRecord.setOnClickListener(this);
        tvBuySucHint = (TextView) ViewFindUtils.find(view,
                R.id.tv_buy_suc_hint);
        String strInvite = "查看邀请记录)";
        SpannableString ss = new SpannableString(strInvite);
        // The spans stop one character before the end, so the trailing ")" stays plain while the
        // rest is underlined and coloured.
        ss.setSpan(new UnderlineSpan(), 0, strInvite.length() - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#15a2eb")),
                0, strInvite.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvInviteRecord.setText(ss);
        tvInviteNum = (TextView) ViewFindUtils.find(view, R.id.tv_invite_num);

        scrollView = (ScrollView) ViewFindUtils.find(view, R.id.scrollView6);
        codeAdapter = new PopupWindowAdapter(this);
        codeAdapter.flag = 2;

        layoutBtn = (LinearLayout) ViewFindUtils.find(view, R.id.layout_btn);
        layoutNone = (LinearLayout) ViewFindUtils.find(view, R.id.layout_none);
        horLine = ViewFindUtils.find(view, R.id.hor_line2);
        layoutSucHint = (LinearLayout) ViewFindUtils.find(view,
                R.id.layout_buy_suc_hint);
        tvEndTime = (TextView) ViewFindUtils.find(view, R.id.tv_end_time);
        tvShareBtn = (TextView) ViewFindUtils.find(view, R.id.tv_code_share);
        gvCods = (MyGridView) ViewFindUtils.find(view, R.id.gv_code);

        tvShareBtn.setOnClickListener(this);
        gvCods.setAdapter(codeAdapter);

        tvExChangeBtn = (TextView) ViewFindUtils.find(view,
                R.id.tv_point_exchange);
        tvExChangeBtn.setOnClickListener(this);

        // The success hint is shown only when flag is not 1, and its text depends on isShare as
        // read from the intent.
        if (flag == 1) {
            horLine.setVisibility(View.GONE);
            layoutSucHint.setVisibility(View.GONE);
        } else {
            String hint;
            if (isShare) {
                hint = "恭喜您，分享成功";
            } else {
                hint = "恭喜您，参与成功";
            }
            tvBuySucHint.setText(hint);
            horLine.setVisibility(View.VISIBLE);
            layoutSucHint.setVisibility(View.VISIBLE);
        }
        // The button row appears only for status 1; the default -1 hides it.
        if (status == 1) {
            layoutBtn.setVisibility(View.VISIBLE);
        } else {
            layoutBtn.setVisibility(View.GONE);
        }

        // 设置分享窗口
        shareBoard = new UmengCustomShareBoard(this);
        // This must run after shareBoard is created, since setDialogData writes the share content
        // into it.
        setDialogData(free);

        // desc is loaded as a URL, not as HTML text.
        String desc = zInfo != null ? zInfo.getDesc() : null;
        if (!TextUtils.isEmpty(desc)) {
            webIntro.loadUrl(desc);
        }
    }

    /**
     * 设置友盟分享要显示的内容
     */
    private void setDialogData(GetShareUrl.Free free) {
        String url, title, msg, imgUrl;
        if (free != null) {
            String freeUrl = free.share_link;
            if (freeUrl != null) {
                if (freeUrl.contains("?")) {
                    freeUrl += "&id=" + BaseApplication.getInstance().user.getId() + "&pid=" + pId;
                } else {
                    freeUrl += "?id=" + BaseApplication.getInstance().user.getId() + "&pid=" + pId;
                }
                if (freeUrl.contains("http")) {
                    url = freeUrl;
                } else {
                    url = "http://" + freeUrl;
                }
            } else {
                url = HomeConfig.default_SHARE_URL;
            }
        } else {
            url = HomeConfig.default_SHARE_URL;
        }
        title = getResources().getString(R.string.default_share_title);
        msg = getResources().getString(R.string.default_share_content);
        imgUrl = HomeConfig.SHARE_ICON;

        // When share_only_link is 0, the server's text, title and image replace the defaults, and
        // each falls back if empty; an empty image uses the goods picture when zInfo exists, or
        // the share icon otherwise.
        if (free != null && free.share_only_link == 0) {
            msg = free.share_desc;
            if (TextUtils.isEmpty(msg)) {
                msg = getResources().getString(R.string.default_share_content);
            }
            title = free.share_name;
            if (TextUtils.isEmpty(title)) {
                title = getResources().getString(R.string.default_share_title);
            }
            imgUrl = free.share_img;
            if (TextUtils.isEmpty(imgUrl)) {
                if (zInfo == null) {
                    imgUrl = HomeConfig.SHARE_ICON;
                } else {
                    imgUrl = HomeConfig.HOME_IMG_WEBSITE_OF_ZERO_BUY
                            + zInfo.getGoods_picture();
                }
            }
        }
        shareBoard.setShareContent(msg, title, url, imgUrl, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_invite_record:
            startActivity(new Intent(getApplicationContext(),
                    ZeroBuyInviteRecordActivity.class).putExtra("pid", pId));
            break;
        case R.id.tv_point_exchange:
            showExChange();
            break;
        case R.id.tv_code_share:
            shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            break;
        // These three ids belong to views inside the exchange dialog, which showExChange registers
        // with this listener; each one just closes the dialog.
        case R.id.img_close:
        case R.id.tv_left_btn:
        case R.id.tv_single_btn:
            DialogUtil.dismiss(mCustomDialog);
            break;
        }
    }

    /**
     * 显示dialog信息
     */
    private void showExChange() {
        // The dialog object is reused, but its content view is inflated again on every call so the
        // texts reflect the current point value.
        if (mCustomDialog == null) {
            mCustomDialog = CustomDialog.getInstance(this);
        }
        View cView = LinearLayout.inflate(this, R.layout.dialog_zero_buy, null);
        TextView tvTitle = (TextView) cView.findViewById(R.id.tv_title);
        TextView tvDesc = (TextView) cView.findViewById(R.id.tv_desc);
        TextView tvDescHint = (TextView) cView.findViewById(R.id.tv_desc_hint);
        TextView tvLeftBtn = (TextView) cView.findViewById(R.id.tv_left_btn);
        TextView tvRightBtn = (TextView) cView.findViewById(R.id.tv_right_btn);
        TextView tvSingle = (TextView) cView.findViewById(R.id.tv_single_btn);

        tvTitle.setText("兑换夺宝币");

        String desc;
        // E.g. a point value of 45 shows the two-button confirm; a value of 20 shows only the
        // single button, which just closes the dialog.
        if (point >= 30) {
            desc = "您确定用30福分兑换1个夺宝币吗？";
            tvLeftBtn.setText("暂不兑换");
            tvRightBtn.setText("立即兑换");
            tvSingle.setVisibility(View.GONE);
            tvLeftBtn.setVisibility(View.VISIBLE);
            tvRightBtn.setVisibility(View.VISIBLE);
        } else {
            desc = "您的福分不足，加油赚取福分吧";
            tvSingle.setVisibility(View.VISIBLE);
            tvLeftBtn.setVisibility(View.GONE);
            tvRightBtn.setVisibility(View.GONE);
        }
        tvDesc.setText(desc);
        tvDescHint.setText("您的可使用福分为：" + point);

        ImageView imgClose = (ImageView) cView.findViewById(R.id.img_close);

        mCustomDialog.hideHorLine();
        mCustomDialog
                .withTitle(null)
                .withMessage(null)
                .withDialogColor(
                        getResources().getColor(R.color.white))
                .isCancelableOnTouchOutside(true)
                .withDuration(300)
                .withEffect(Effectstype.Fadein)
                .withButton1Text(null)
                .withButton2Text(null)
                .setCustomView(cView, this);
        tvSingle.setOnClickListener(this);
        tvLeftBtn.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        // Confirm starts a buy with pay type "4" and closes the dialog; the outcome comes back
        // through result.
        tvRightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isClickExChange = true;
                buyCode("4", "");
                mCustomDialog.dismiss();
            }
        });
        DialogUtil.show(mCustomDialog);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed before its reference is released, and the WebView is then
        // destroyed.
        DialogUtil.dismiss(mCustomDialog);
        mCustomDialog = null;
        webIntro.destroy();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void result(Object... object) {
        // object[0] is the success flag, object[1] is the response tag, and object[2] is a map on
        // success or a message string on failure.
        boolean isSuc = (Boolean) object[0];
        if (isSuc) {
            // Any successful answer makes the scroll view visible.
            scrollView.setVisibility(View.VISIBLE);
            Map<String, Object> map = (Map<String, Object>) object[2];
            int flag = (Integer) object[1];
            switch (flag) {
            case 1:
                if (map != null && map.size() != 0) {
                    // The cast requires the map to hold a Long under "point".
                    point = (Long) map.get("point");
                }
                break;
            case 3:
                // An answer tagged 3 immediately starts querying the buy result.
                buyResult();
                break;
            case 4:
                if (map != null && map.size() != 0) {
                    // A buyFlag of 0 reloads the codes (whose answer closes the toast) and, for an
                    // exchange, the balance. A value of -1 shows the server message and closes the
                    // toast. A value of 1 queries again at once, so polling repeats until another
                    // value arrives.
                    int buyFlag = (Integer) map.get("buyFlag");
                    // 抢购支付结果：0成功，1继续查询，-1失败
                    if (buyFlag == 0) {
                        getData();
                        if (isClickExChange) {
                            getMoney();
                            isClickExChange = false;
                            tvBuySucHint.setText("恭喜您，兑换成功");
                        } else if (isShare) {
                            tvBuySucHint.setText("恭喜您，分享成功");
                        }
                        horLine.setVisibility(View.VISIBLE);
                        layoutSucHint.setVisibility(View.VISIBLE);
                    } else if (buyFlag == -1) {
                        String msg = (String) map.get("msg");
                        Toast.makeText(getApplicationContext(), msg,
                                Toast.LENGTH_SHORT).show();
                        hideProgressToast();
                    } else if (buyFlag == 1) {
                        buyResult();
                    }
                }
                break;
            case 5:
                if (map != null && map.size() != 0) {
                    ArrayList<ZeroBuyMyCode> codeList = (ArrayList<ZeroBuyMyCode>) map
                            .get("codeList");
                    String endTime = (String) map.get("endTime");
                    tvEndTime.setText("请于" + endTime + "登录滴滴夺宝，查看开奖结果。");
                    int invite_num = (Integer) map.get("invite_num");
                    if (invite_num > 0) {
                        tvInviteRecord.setVisibility(View.VISIBLE);
                        tvInviteNum.setVisibility(View.VISIBLE);
                        // Both fixed parts of the string are six characters long, so indices 6 and
                        // length−6 bracket the count; e.g. 12 invites gives a 14-character string
                        // and the range 6 to 8, which is exactly the digits "12".
                        String str = "(已成功邀请" + invite_num + "位好友注册，";
                        SpannableString s = TextViewUtil
                                .setForegroundColorSpan(str, 6,
                                        str.length() - 6, "#fe5008");
                        tvInviteNum.setText(s);
                    } else {
                        tvInviteNum.setVisibility(View.GONE);
                        tvInviteRecord.setVisibility(View.GONE);
                    }

                    // A null or empty list shows the none layout in place of the grid.
                    if (codeList == null || codeList.size() == 0) {
                        layoutNone.setVisibility(View.VISIBLE);
                        gvCods.setVisibility(View.GONE);
                    } else {
                        layoutNone.setVisibility(View.GONE);
                        gvCods.setVisibility(View.VISIBLE);
                        // The adapter takes plain strings, so only each code's text is copied into
                        // the array.
                        String[] codes = new String[codeList.size()];
                        for (int i = 0; i < codeList.size(); i++) {
                            codes[i] = codeList.get(i).getCode();
                        }
                        codeAdapter.setList(codes);
                    }
                }
                // This runs whether or not the map had data, so the toast is closed once the code
                // answer is handled.
                hideProgressToast();
                break;
            }
        } else {
            String msg;
            // When offline, a fixed network error string replaces the server message.
            if (BaseApplication.getInstance().isNetworkAvailable()) {
                msg = (String) object[2];
            } else {
                msg = getString(R.string.pull_to_refresh_network_error);
            }
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
                    .show();
            hideProgressToast();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to the share library only when data is present; any exception it
        // throws is printed and ignored.
        if (data != null) {
            try {
                UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
