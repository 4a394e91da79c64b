/*
 * Shows one posted share, picked by the "sId" intent extra: a list header with the post, its
 * pictures and the goods period it won, a paged comment list under it, and a footer to like,
 * comment and share. afreshData sends three requests (detail, one comment page, share link)
 * through ShareImpl with no ordering between them. Each reply returns to result(), where a numeric
 * flag chooses which part of the screen to update. The detail reply caches mShareInfo, mSharePics
 * and mSharePInfo, and the share-link reply sets share and shareUrl; whichever of the two arrives
 * second calls applyShareContent with both. page and mIsStart decide whether a comment reply
 * replaces or extends the adapter list, and likes on the post reach the caller through
 * setResult(11, data).
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.adapter.CommentListAdapter;
import com.elraren.didi.app.adapter.ShaiDanInfoImgListAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IShare;
import com.elraren.didi.app.api.impl.ShareImpl;
import com.elraren.didi.app.bean.Comment;
import com.elraren.didi.app.bean.GetShareUrl;
import com.elraren.didi.app.bean.PeriodInfo;
import com.elraren.didi.app.bean.ShaiDanInfo;
import com.elraren.didi.app.bean.ShaiDanInfo_Pictures;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.MyListView;
import com.elraren.didi.app.customView.UmengCustomShareBoard;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.ResourceUtils;
import com.elraren.didi.app.utils.StringUtil;
import com.elraren.didi.app.utils.TextViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as its own click listener, paging listener, network reply callback and comment-row
 * callback (CommentListAdapter.IClick).
 */
public class ShaiDanShareInfoActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, IHttpResult, CommentListAdapter.IClick {

    PullToRefreshListView lvRefresh;
    ListView lvComment;
    RelativeLayout mNoNetPage;
    RelativeLayout infoBox;

    CommentListAdapter commentAdapter;
    ShaiDanInfoImgListAdapter imgAdapter;

    ImageView imgUser;
    TextView tvUserName, tvShaiDanTime, tvTitle, tvInfo, tvGetPoint, tvSupportOne;
    TextView tvGoodsName, tvJoinNum, tvLuckyNum, tvPublishTime;
    TextView tvComment, tvSupport, tvShare;
    LinearLayout layoutFooter, layoutComment, layoutShare;
    RelativeLayout layoutSupport;

    MyListView lvImg;

    /**
     * 1-based comment page read by getCommentList when the request is built. It goes up on a
     * pull-up while online, back to 1 after a child screen returns result 11, and down by one when
     * a pull-up page request fails while online.
     */
    int page = 1;
    String sId = "";
    private Animation animation;
    /**
     * True means the next comment reply replaces the list as a first page; false means it is
     * appended. onPullUpToRefresh sets it to false and onActivityResult sets it back to true.
     */
    private boolean mIsStart = true;
    /**
     * Outcome of the last post like reply. It is copied into the result intent when the like
     * succeeds and again when a child screen returns.
     */
    boolean isHitSuc = false;

    /**
     * Intent handed back to the caller with result code 11. onActivityResult replaces it with the
     * child's intent, so a later post like adds its extra to that intent.
     */
    Intent data = new Intent();

    /**
     * Adapter position of the comment whose like is in flight. The flag 4 reply reads it, so a
     * second comment like sent before the first reply overwrites it; it stays -1 until a comment
     * like is requested.
     */
    int supportCommentPos = -1;
    private UmengCustomShareBoard shareBoard;
    /**
     * Share link from the share-link reply, with the user id appended when a user is logged in. It
     * stays null until a reply carries a link, and then applyShareContent uses the website
     * template instead.
     */
    private String shareUrl;
    private GetShareUrl.ShareBean share;
    /**
     * Detail values cached by setShaiDanInfo so that applyShareContent can run again when the
     * share link arrives later.
     */
    private ShaiDanInfo mShareInfo;
    private ArrayList<ShaiDanInfo_Pictures> mSharePics;
    private PeriodInfo mSharePInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shaidanshare_info);
        loadTitleBar(true, "晒单详情", null);
        // Loaded once and replayed on every like tap.
        animation = AnimationUtils.loadAnimation(this, R.anim.support_one);

        // Null if the extra is absent. It is sent as the "id" of the detail and comment requests
        // and passed on to the comment screen.
        sId = getIntent().getStringExtra("sId");
        shareBoard = new UmengCustomShareBoard(this);

        // Views must exist before afreshData, which toggles mNoNetPage and infoBox.
        initialView();
        afreshData();
    }

    /**
     * 刷新数据
     */
    public void afreshData() {
        // When offline, nothing is sent and the no-network page replaces the content; its button
        // calls this method again.
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            mNoNetPage.setVisibility(View.VISIBLE);
            infoBox.setVisibility(View.GONE);
        } else {
            mNoNetPage.setVisibility(View.GONE);
            infoBox.setVisibility(View.VISIBLE);

            // Hidden again by setShaiDanInfo after a detail reply, or by the failure branch of
            // result() after any failed reply.
            showProgressToast("正在加载...");

            getShaiDanInfo();
            getCommentList();
            // The share board is filled when the detail response arrives and filled again when the
            // share link arrives after it.
            httpShareUrl();
        }
    }

    private void initialView() {
        lvRefresh = (PullToRefreshListView) findViewById(R.id.lv_comment);
        // Both pull gestures are off and scroll loading is on, so onPullUpToRefresh is the only
        // way to load more pages.
        lvRefresh.setPullRefreshEnabled(false);
        lvRefresh.setPullLoadEnabled(false);
        lvRefresh.setScrollLoadEnabled(true);
        lvRefresh.setOnRefreshListener(this);
        lvComment = lvRefresh.getRefreshableView();
        // Kept hidden until setShaiDanInfo shows it after the detail arrives.
        lvComment.setVisibility(View.GONE);
        lvComment.setDividerHeight(ResourceUtils.getXml_Dp(this, R.dimen.half_dpi));
        lvComment.setSelector(android.R.color.transparent);

        // The post details and picture list live in a list header, so they scroll together with
        // the comments.
        View headView = LinearLayout.inflate(this, R.layout.head_shaidanshare_info, null);
        imgUser = (ImageView) headView.findViewById(R.id.img_user);
        tvUserName = (TextView) headView.findViewById(R.id.tv_name);
        tvShaiDanTime = (TextView) headView.findViewById(R.id.tv_shaidan_time);
        tvTitle = (TextView) headView.findViewById(R.id.tv_title);
        tvInfo = (TextView) headView.findViewById(R.id.tv_info);
        tvGoodsName = (TextView) headView.findViewById(R.id.tv_goods_name);
        tvGoodsName.setOnClickListener(this);
        tvJoinNum = (TextView) headView.findViewById(R.id.tv_join_num);
        tvLuckyNum = (TextView) headView.findViewById(R.id.tv_lucky_no);
        tvPublishTime = (TextView) headView.findViewById(R.id.tv_publish_time);
        tvGetPoint = (TextView) headView.findViewById(R.id.tv_get_point);
        lvImg = (MyListView) headView.findViewById(R.id.lv_img);
        imgAdapter = new ShaiDanInfoImgListAdapter(this);
        lvImg.setAdapter(imgAdapter);
        lvComment.addHeaderView(headView);
        commentAdapter = new CommentListAdapter(this);
        // Comment-like taps and avatar taps come back through commentShareClick and
        // intentPersonCenter.
        commentAdapter.adapterClick(this);
        lvComment.setAdapter(commentAdapter);

        layoutFooter = (LinearLayout) findViewById(R.id.layout_footer);
        layoutComment = (LinearLayout) findViewById(R.id.layout_comment);
        layoutSupport = (RelativeLayout) findViewById(R.id.layout_support);
        layoutShare = (LinearLayout) findViewById(R.id.layout_share);
        layoutComment.setOnClickListener(this);
        layoutSupport.setOnClickListener(this);
        layoutShare.setOnClickListener(this);

        tvComment = (TextView) findViewById(R.id.tv_comment);
        tvSupport = (TextView) findViewById(R.id.tv_support);
        tvShare = (TextView) findViewById(R.id.tv_share);
        tvSupportOne = (TextView) findViewById(R.id.tv_support_one);

        infoBox = (RelativeLayout) findViewById(R.id.shaidanshare_info_box);
        mNoNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
        Button mNoNetBtn = (Button) findViewById(R.id.no_net_btn);
        // The retry button runs the whole load again, which also re-checks the network.
        mNoNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afreshData();
            }
        });
    }

    /**
     * 获取晒单详情
     */
    private void getShaiDanInfo() {
        IShare api = new ShareImpl();
        HashMap<String, String> params = new HashMap<>();
        params.put("id", this.sId);
        // Every request identifies the device by the stored installation id.
        params.put("deviceId", SystemPreferences.getString(HomeConfig.KEY_INSTALLTION_ID));
        api.getShareDetail(params, this);
    }

    /**
     * 获取分享地址
     */
    public void httpShareUrl() {
        IShare api = new ShareImpl();
        HashMap<String, String> params = new HashMap<>();
        // Fixed "source" value and no post id. result() adds the per-user id to the returned link.
        params.put("source", "4");
        api.getShareUrl(params, this);
    }

    /**
     * 获取评论列表
     */
    private void getCommentList() {
        IShare api = new ShareImpl();
        HashMap<String, String> params = new HashMap<>();
        params.put("id", this.sId);
        // Page size sent here is the same PAGE_SIZE that result() compares the reply against to
        // set hasMoreData. page is read now, so callers must adjust it before calling.
        params.put("perpage", HomeConfig.PAGE_SIZE + "");
        params.put("page", page + "");
        params.put("deviceId", SystemPreferences.getString(HomeConfig.KEY_INSTALLTION_ID));
        // Only the comment list request also sends the stored login token.
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.getCommentList(params, this);
    }

    /**
     * 赞晒单
     *
     * @param id
     */
    private void shaiDanHit(String id) {
        IShare api = new ShareImpl();
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("deviceId", SystemPreferences.getString(HomeConfig.KEY_INSTALLTION_ID));
        // The tap handler in onClick has already started the "+1" animation; the screen state
        // changes only in the flag 7 reply.
        api.Hit(params, this);
    }

    /**
     * 赞评论
     *
     * @param cId
     */
    private void commentHit(String cId) {
        IShare api = new ShareImpl();
        HashMap<String, String> params = new HashMap<>();
        params.put("id", cId);
        params.put("deviceId", SystemPreferences.getString(HomeConfig.KEY_INSTALLTION_ID));
        api.commentHit(params, this);
    }

    /**
     * 设置数据
     *
     * @param info    晒单信息
     * @param picList 图片列表
     * @param pInfo   所中商品信息
     */
    private void setShaiDanInfo(ShaiDanInfo info, ArrayList<ShaiDanInfo_Pictures> picList, PeriodInfo pInfo) {
        // Runs before the null check, so the picture list is replaced even when info is null.
        imgAdapter.setList(picList);

        if (info != null) {
            tvShaiDanTime.setText(StringUtil.formatTime(info.getCreated_at(), "yyyy.MM.dd HH.mm"));
            tvTitle.setText(info.getTitle());
            tvInfo.setText(info.getContent());
            tvGetPoint.setText(info.getPoint());

            // 0 means this device has not liked the post: the button stays enabled and grey. Any
            // other value disables it and shows the highlighted icon, the same way the flag 7
            // reply does.
            int supportNum = info.getIs_up();
            if (supportNum == 0) {
                layoutSupport.setEnabled(true);
                tvSupport.setTextColor(getResources().getColor(R.color.darker_gray));
            } else {
                layoutSupport.setEnabled(false);
                tvSupport.setTextColor(getResources().getColor(R.color.main_color));
                Drawable drawable = getResources().getDrawable(R.drawable.sum_btn_01_pre);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first; without them the icon would have zero size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvSupport.setCompoundDrawables(drawable, null, null, null);
            }

            String sId = info.getId();
            // onClick reads the post id from this tag. Until a detail reply sets it, taps on the
            // like button send nothing.
            layoutSupport.setTag(sId);

            // Kept for the share-link reply, which rebuilds the share content only when mShareInfo
            // is non-null.
            mShareInfo = info;
            mSharePics = picList;
            mSharePInfo = pInfo;
            applyShareContent(info, picList, pInfo);
        }

        if (pInfo != null) {
            ImageLoader loader = ImageLoader.getInstance();
            String imgUrl = HomeConfig.HOME_USER_IMG_WEBSITE + pInfo.getUser_avatar();
            // The last loaded URL is kept as the tag, so a repeated detail reply, for example
            // after a retry, does not reload the same avatar.
            if (!imgUrl.equals(imgUser.getTag())) {
                imgUser.setTag(imgUrl);
                loader.displayImage(imgUrl, imgUser, BaseApplication.getInstance().getListOptions(R.drawable.mine_head_default));
            }

            tvUserName.setText(pInfo.getUser_name());
            String gName = "获得商品：(第" + pInfo.getPeriod_number() + "期)" + pInfo.getGoods_name();
            String userBuyNum = "本期参与：" + pInfo.getUser_buy_num() + "人次";
            String luckyCode = "幸运号码：" + pInfo.getLucky_code();
            String raffTime = "揭晓时间：" + pInfo.getRaff_time();
            // Each label has a 5-character prefix, so the colour spans begin at index 5. The buy
            // count span stops at length - 2 to leave the 2-character unit uncoloured; with a
            // count of "12" the text has 9 characters and the span covers indexes 5 to 7, exactly
            // "12".
            tvGoodsName.setText(TextViewUtil.setForegroundColorSpan(gName, 5, gName.length(), getString(R.string.blue_color)));
            // The period id tag is what opens GoodsInfoActivity from onClick.
            tvGoodsName.setTag(pInfo.getPeriod_id());
            tvJoinNum.setText(TextViewUtil.setForegroundColorSpan(userBuyNum, 5, userBuyNum.length() - 2, getString(R.string.main_color)));
            tvLuckyNum.setText(TextViewUtil.setForegroundColorSpan(luckyCode, 5, luckyCode.length(), getString(R.string.main_color)));
            tvPublishTime.setText(raffTime);
        }

        // The footer and list are shown for any non-empty detail reply, even one whose info and
        // pInfo are null.
        layoutFooter.setVisibility(View.VISIBLE);
        lvComment.setVisibility(View.VISIBLE);
        hideProgressToast();
    }

    private void applyShareContent(ShaiDanInfo info, ArrayList<ShaiDanInfo_Pictures> picList, PeriodInfo pInfo) {
        // The default title puts the buy count in place of "xx" in the template when period info
        // exists; otherwise it uses the generic title.
        String title = pInfo != null
                ? getString(R.string.shaidan_share_title).replace("xx", pInfo.getUser_buy_num())
                : getResources().getString(R.string.default_share_title);
        // info and picList must be non-null here. Both callers check info but pass picList
        // unchecked.
        String content = info.getContent();
        String url = shareUrl != null ? (shareUrl.contains("http") ? shareUrl : "http://" + shareUrl) : HomeConfig.SHARE_SHAIDAN_WEBSITE.replace("xx", info.getId());
        String imgUrl = "";
        if (picList.size() > 0)
            imgUrl = picList.get(0).getUrl();

        // Server share settings apply only when share_only_link is 0. Then its description, name
        // and image replace the post-based values, each falling back to a default when empty. Any
        // other value keeps the post content and changes only the URL.
        if (share != null) {

            if (share.share_only_link == 0) {
                content = share.share_desc;
                if (TextUtils.isEmpty(content)) {
                    content = getResources().getString(R.string.default_share_content);
                }
                title = share.share_name;
                if (TextUtils.isEmpty(title)) {
                    title = getResources().getString(R.string.default_share_title);
                }
                imgUrl = share.share_img;
                if (TextUtils.isEmpty(imgUrl)) {
                    imgUrl = HomeConfig.SHARE_ICON;
                }
            }
        }

        shareBoard.setShareContent(content, title, url, imgUrl, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_support:
                // The tag is the post id set by setShaiDanInfo; it is empty until the detail has
                // arrived.
                String sId = (String) v.getTag();
                if (!TextUtils.isEmpty(sId)) {
                    shaiDanHit(sId);

                    // The "+1" marker shows at once without waiting for the reply and is hidden
                    // after 1000 ms by a Handler on the UI thread.
                    tvSupportOne.setVisibility(View.VISIBLE);
                    tvSupportOne.startAnimation(animation);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tvSupportOne.setVisibility(View.GONE);
                        }
                    }, 1000);
                }
                break;
            case R.id.layout_comment:
                if (BaseApplication.getInstance().isNetworkAvailable()) {
                    // Request code 1: if the comment screen returns result 11, onActivityResult
                    // reloads the comments from page 1.
                    startActivityForResult(new Intent(getApplicationContext(), ShaiDanShareCommentActivity.class).putExtra("sId", this.sId), 1);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.layout_share:
                if (BaseApplication.getInstance().isNetworkAvailable()) {
                    // The board shows whatever content was last applied. Before the first detail
                    // reply, applyShareContent has not run yet.
                    shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.tv_goods_name:
                // The tag holds the period id from the detail reply; it is null before that, and
                // the tap is ignored.
                if (v.getTag() != null) {
                    String pId = (String) v.getTag();

                    Intent intent = new Intent(getApplicationContext(), GoodsInfoActivity.class);
                    intent.putExtra("pId", pId);
                    intent.putExtra("status", 1);
                    startActivityForResult(intent, 1);
                }
                break;
        }
    }

    /**
     * Left empty because pull-down refresh is disabled in initialView.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Offline, page and mIsStart stay unchanged and the request is still sent. A failed reply
        // then shows the network toast without changing page.
        if (BaseApplication.getInstance().isNetworkAvailable()) {
            mIsStart = false;
            page++;
        }
        getCommentList();
    }

    @Override
    public void result(Object... object) {
        // Layout of the reply array: [0] success flag, [1] request flag, [2] map of parsed values.
        // The failure branch also reads [1].
        boolean isSuc = (boolean) object[0];
        if (isSuc) {
            int flag = (int) object[1];
            Map<String, Object> map = (Map<String, Object>) object[2];
            switch (flag) {
                case 1://晒单详情
                    if (map != null && map.size() != 0) {
                        PeriodInfo pInfo = (PeriodInfo) map.get("pInfo");
                        ShaiDanInfo info = (ShaiDanInfo) map.get("info");
                        ArrayList<ShaiDanInfo_Pictures> picList = (ArrayList<ShaiDanInfo_Pictures>) map.get("picList");
                        setShaiDanInfo(info, picList, pInfo);
                    }
                    break;

                case 2://评论列表
                    if (map != null && map.size() != 0) {
                        ArrayList<Comment> cList = (ArrayList<Comment>) map.get("cList");
                        // More pages are assumed only when a full page arrived. If PAGE_SIZE were
                        // 10, 10 comments keep scroll loading on and 7 turn it off.
                        boolean hasMoreData = cList == null || cList.size() < HomeConfig.PAGE_SIZE ? false : true;
                        // A first page replaces the list. A later page is appended in place to the
                        // adapter's own list object, or used on its own when that list is empty.
                        // The cast assumes getList returns an ArrayList.
                        ArrayList<Comment> data = mIsStart ? cList : (ArrayList<Comment>) commentAdapter.getList();
                        if (!mIsStart) {
                            if (data != null && data.size() > 0) {
                                if (cList != null)
                                    data.addAll(cList);
                            } else {
                                data = cList;
                            }
                        }
                        commentAdapter.setList(data);

                        // Both completion calls run so that whichever loading state was active
                        // ends.
                        lvRefresh.onPullDownRefreshComplete();
                        lvRefresh.onPullUpRefreshComplete();
                        lvRefresh.setHasMoreData(hasMoreData);
                    }
                    break;

                case 4://赞评论
                    if (map != null && map.size() != 0) {
                        boolean isCommentHitSuc = (boolean) map.get("isCommentHitSuc");
                        if (isCommentHitSuc) {
                            // The position comes from the commentShareClick that sent the request.
                            // The count is raised locally by one instead of being fetched again.
                            int supportNum = ((Comment) commentAdapter.getList().get(this.supportCommentPos)).getComment_up_num();
                            supportNum += 1;
                            commentAdapter.mList.get(this.supportCommentPos).setIs_up(1);
                            commentAdapter.mList.get(this.supportCommentPos).setComment_up_num(supportNum);
                            commentAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case 7://赞晒单
                    if (map != null && map.size() != 0) {
                        // Stored so that onActivityResult can forward it if a child screen returns
                        // later.
                        isHitSuc = (boolean) map.get("isHitSuc");
                        if (isHitSuc) {
                            layoutSupport.setEnabled(false);
                            tvSupport.setTextColor(getResources().getColor(R.color.main_color));
                            Drawable drawable = getResources().getDrawable(R.drawable.sum_btn_01_pre);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvSupport.setCompoundDrawables(drawable, null, null, null);

                            // Result code 11 tells the caller that the post was liked; the same
                            // intent object is reused for every result.
                            setResult(11, this.data.putExtra("isHitSuc", isHitSuc));
                        }
                    }
                    break;

                case 12://获取分享地址
                    if (map != null && map.size() != 0) {
                        GetShareUrl getShareUrl = (GetShareUrl) map.get("shareUrl");
                        // If share is null, shareUrl keeps its old value.
                        this.share = getShareUrl.share;

                        if (share != null) {
                            shareUrl = share.share_link;

                            if (shareUrl != null && BaseApplication.getInstance().user != null) {
                                // The user id is added as an "id" query parameter: "&" when the
                                // link already has a query, "?" otherwise. A link ending "/s?a=1"
                                // with user id 5 becomes "/s?a=1&id=5", and "/s" becomes
                                // "/s?id=5".
                                if (shareUrl.contains("?"))
                                    shareUrl = shareUrl + "&id=" + BaseApplication.getInstance().user.getId();
                                else
                                    shareUrl = shareUrl + "?id=" + BaseApplication.getInstance().user.getId();
                            }
                        }

                        // If the detail has not arrived yet, setShaiDanInfo will apply this link
                        // when it does.
                        if (mShareInfo != null)
                            applyShareContent(mShareInfo, mSharePics, mSharePInfo);
                    }
                    break;
            }
        } else {
            // Any failed reply stops the loading indicators and hides the progress toast,
            // including failed likes and share-link requests.
            lvRefresh.onPullDownRefreshComplete();
            lvRefresh.onPullUpRefreshComplete();
            hideProgressToast();

            if (!BaseApplication.getInstance().isNetworkAvailable())
                Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
            else if ((Integer) object[1] == 2 && !mIsStart && page > 1)
                page--;
        }
    }

    @Override
    public void commentShareClick(int pos) {
        // Stored before the request because the flag 4 reply handler finds the comment through
        // this field.
        this.supportCommentPos = pos;
        String cId = ((Comment) commentAdapter.getList().get(pos)).getId();
        commentHit(cId);
    }

    @Override
    public void intentPersonCenter(int pos) {
        // Opens the commenter's personal centre with both ids taken from the row's Comment.
        String home_id = ((Comment) commentAdapter.getList().get(pos)).getUser_home_id();
        String uId = ((Comment) commentAdapter.getList().get(pos)).getUser_id();

        startActivity(new Intent(getApplicationContext(), PersonalCenterActivity.class)
                .putExtra("home_id", home_id)
                .putExtra("id", uId));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK gets every result that carries an intent; its exceptions are printed and
        // ignored.
        if (data != null) {
            try {
                UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Request code 1 is used for both the comment screen and GoodsInfoActivity, so result 11
        // from either reloads comments from page 1. It also passes the child's intent, with this
        // screen's isHitSuc added, on as this activity's own result.
        if (requestCode == 1 && resultCode == 11) {
            mIsStart = true;
            page = 1;
            getCommentList();
            this.data = data;
            data.putExtra("isHitSuc", isHitSuc);
            setResult(11, data);
        }
    }
}
