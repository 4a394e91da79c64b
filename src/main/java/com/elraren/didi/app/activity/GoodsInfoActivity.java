/*
 * Shows one goods item in one of two modes, chosen by the intent's "status" extra. Status 0 loads
 * live goods info by goods id. Status 1 or 2 loads a publishing or published period by period id,
 * along with its honour data. Every request passes this activity as the callback, and replies come
 * back through result(), which dispatches on a flag: 2 goods info, 3 period info, 4 honour, 1
 * paged join records, 9 all codes. Both detail paths fill the list header through initialHeadData,
 * which then requests the first page of join records. The fields page, mIsStart, pId, gId and
 * srcList carry state between requests and replies, and a Handler runs deferred work such as cart
 * badge refresh, period reload after the countdown, and filling the codes dialog.
 */
package com.elraren.didi.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.adapter.JoinRecordListAdapter;
import com.elraren.didi.app.adapter.PopupWindowAdapter;
import com.elraren.didi.app.api.IActive;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IPeriod;
import com.elraren.didi.app.api.IProduct;
import com.elraren.didi.app.api.impl.ActiveImpl;
import com.elraren.didi.app.api.impl.PeriodImpl;
import com.elraren.didi.app.api.impl.ProductImpl;
import com.elraren.didi.app.bean.AllGoods;
import com.elraren.didi.app.bean.GoodsInfo;
import com.elraren.didi.app.bean.Honour;
import com.elraren.didi.app.bean.JoinPersonRecord;
import com.elraren.didi.app.bean.PeriodCode;
import com.elraren.didi.app.bean.PeriodInfo;
import com.elraren.didi.app.bean.PublishPeriodInfo;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.BadgeView;
import com.elraren.didi.app.customView.banner.holder.NetworkImageHolderView;
import com.elraren.didi.app.customView.countdownview.MyCountDownView;
import com.elraren.didi.app.customView.hor_progressbar.RoundCornerProgressBar;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.app.utils.ResourceUtils;
import com.elraren.didi.app.utils.TextViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品详情
 */
public class GoodsInfoActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, IHttpResult,MyCountDownView.OnCountdownEndListener,
        JoinRecordListAdapter.IClick,OnItemClickListener {
    /**
     * Most of these views are looked up from the list header inflated in initialView, not from the
     * activity layout, so they scroll together with the join records.
     */
    TextView tvBack, tvToGo, tvLimitNum, tvTenYuan, tvName, tvPublicTime, tvJoinNum, tvLuckyNo,
            tvGetUserName, tvRule,tvRich,mTuhaoNum,tvFirst,tvEnd;
    PullToRefreshListView lvRefresh;
    ImageView imgGetHead,imgRich,imgFirst,imgEnd;
    public ListView lv;
    JoinRecordListAdapter adapter;
    ConvenientBanner bannerView;
    private ArrayList<View> listViews;
    TextView tvAds, tvCheckCodes, tvCal, tvCal2;
    RelativeLayout layoutPublish, layoutShaiDan;

    // get info
    public LinearLayout layoutGetInfo,layoutHonour;
    public RelativeLayout layoutFirst,layoutEnd,layoutRich,
            layoutJoinRecord, layoutPublishing, layoutBar;
    RoundCornerProgressBar bar;
    TextView tvTotalNum, tvResidueNum;

    MyCountDownView tvDaoJiTime;// 倒计时
    TextView tvDaoJiText;
    TextView tvSoldout;// 已售罄

    RelativeLayout layoutFooterBar;
    RelativeLayout layoutFooterBarPublish;



    TextView tvCurrentNumber, tvGoBuy,tvAddCart;
    ImageView imgCart;
    public BadgeView badgeView;

    // Dialog
    private AlertDialog dialog = null;
    TextView tvHint, tvDialogTitle, tvDialogGetName, tvDialogJoinNum;
    ImageView imgDialogCancel;
    GridView lvDialogCodes;
    PopupWindowAdapter codeAdapter;
    /**
     * codeList holds the raw code records from the last flag 9 reply; srcList holds those codes
     * flattened to single strings, and because flag 9 only appends, it is replaced with a fresh
     * list before each period reload so codes from an earlier load do not pile up.
     */
    ArrayList<PeriodCode> codeList = null;
    String gId, goodsName = "";
    /**
     * Period number of the shown period, passed to PeriodListActivity when the title is tapped so
     * the list can start from it.
     */
    int periodNum = 0;
    /**
     * Page index sent with getJoinList; initialStatus sets it to 0, initialHeadData sets it to 1
     * before the first request, onPullUpToRefresh advances it, and a failed load-more in result()
     * moves it back so a retry asks for the same page.
     */
    int page = 1;
    /**
     * Display mode from the intent or from onActivityResult: 0 live goods, 1 publishing, 2
     * published; any other value makes initialStatus and onPullDownToRefresh send no request.
     */
    int status = -1;
    /**
     * Window coordinates of the cart icon, refreshed on every global layout with x moved 40 px
     * right; used as the end point of the add-to-cart animation.
     */
    int[] cartLocation = new int[2];
    List<String> srcList = null;
    /**
     * Copied into the adapter on each join-record reply; false when the first page came back empty
     * or null.
     */
    public boolean isJoinRecordHave = false;// 参与记录
    /**
     * isFirst makes back navigation open the tab host first; isToBuy is set by the buy-now button
     * so handler message 1 jumps to the cart tab after refreshing the badge, and add-to-cart
     * clears it.
     */
    boolean isFirst = false, isToBuy = false;
    TextView tvll;
    //无网络页面
    RelativeLayout mNoNetPage;
    RelativeLayout gInfoBox;
    /**
     * Deferred work: message 1 refreshes the cart badge and, after buy-now, opens tab 3; message 2
     * reloads the period whose id is in obj; message 3 pushes srcList into the codes grid; message
     * 99 reloads live goods info and resets paging.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    initialCartNum();
                    if (isToBuy) {
                        toTab(3);
                    }
                    break;
                case 2:
                    // obj is cast to Integer, so a sender of message 2 must store a boxed int;
                    // onEnd stores the period id here.
                    int pId = (Integer) msg.obj;
                    getPeriodInfo(pId + "");
                    break;
                case 3:
                    codeAdapter.setList(srcList);
                    break;
                case 99:
                    mIsStart = true;
                    getData(gId);
                    page = 1;
                    break;
            }
        }
    };
    /**
     * True when the next join-record reply should replace the list (first page or pull-down),
     * false when it should be appended (pull-up); on a failed reply it also decides whether more
     * pages stay enabled.
     */
    private boolean mIsStart = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_info);
        loadTitleBar(true, "商品详情", null);
        initialView();
        // status and isFirst are read after initialView but before afreshData, because afreshData
        // hands status to initialStatus.
        status = getIntent().getIntExtra("status", -1);
        isFirst = getIntent().getBooleanExtra("isFirst", false);
        // This listener is never removed, so the cart position is read again after every layout
        // pass and stays correct if the footer moves.
        this.getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        imgCart.getLocationInWindow(cartLocation);
                        cartLocation[0] += 40;
                    }
                });
        // Created before the first load so a flag 9 reply always has a list to append to.
        srcList = new ArrayList<String>();
        afreshData();
    }
    /**
     * Start point of the add-to-cart animation, filled by the banner's layout listener in
     * initialAdsList; addCart then replaces x with a third of the window width.
     */
    private int[] start_location;// 购物车动画相关
    /**
     * Image that flies into the cart, taken from the first banner image view.
     */
    private Drawable drawable;
    /**
     * Binds the header views (banner, title, progress bar, countdown, winner block, honour block),
     * the footer bars and the cart badge, and sets this activity as the click listener for them.
     */
    private void initialView() {
        tvBack = (TextView) findViewById(R.id.left_btn);
        tvBack.setOnClickListener(this);
        lvRefresh = (PullToRefreshListView) findViewById(R.id.lv_goods_info);
        // Explicit pull-up is off, but scroll loading is on, so reaching the list bottom calls
        // onPullUpToRefresh to fetch the next page.
        lvRefresh.setPullRefreshEnabled(true);
        lvRefresh.setPullLoadEnabled(false);
        lvRefresh.setScrollLoadEnabled(true);
        lvRefresh.setOnRefreshListener(this);
        lv = lvRefresh.getRefreshableView();
        adapter = new JoinRecordListAdapter(this);
        adapter.adapterClick(this);
        lv.setAdapter(adapter);
        // Hidden until a goods-info or period-info reply makes it visible, so an empty header is
        // never shown while loading.
        lv.setVisibility(View.GONE);
        lv.setDividerHeight(0);
        lv.setSelector(android.R.color.transparent);
        View headView = LinearLayout.inflate(this,
                R.layout.item_goodsinfo_title, null);

        //荣誉
        layoutHonour = (LinearLayout) headView.findViewById(R.id.layout_honour);
        tvRule = (TextView) headView.findViewById(R.id.tv_rule);
        tvRich = (TextView) headView.findViewById(R.id.tv_rich);
        mTuhaoNum = (TextView) headView.findViewById(R.id.tv_tuhao_num);
        // Placeholder honour count until setHonourData replaces it; the span runs from index 2 to
        // length minus 2, which colours only the middle between the two-character prefix and the
        // two-character suffix, e.g. a count of 11 gives six characters and colours indices 2 to
        // 3.
        String str = "参与?人次";//参与11人次
        SpannableString ss = TextViewUtil.setForegroundColorSpan(str,2,str.length()-2,"#ef2828");
        mTuhaoNum.setText(ss);

        tvFirst = (TextView) headView.findViewById(R.id.tv_first);
        tvEnd = (TextView) headView.findViewById(R.id.tv_end);

        imgRich = (ImageView) headView.findViewById(R.id.img_rich);
        imgFirst = (ImageView) headView.findViewById(R.id.img_first);
        imgEnd = (ImageView) headView.findViewById(R.id.img_end);

        layoutRich = (RelativeLayout) headView.findViewById(R.id.layout_rich);
        layoutFirst = (RelativeLayout) headView.findViewById(R.id.layout_first);
        layoutEnd = (RelativeLayout) headView.findViewById(R.id.layout_end);

        tvRule.setOnClickListener(this);
        layoutRich.setOnClickListener(this);
        layoutFirst.setOnClickListener(this);
        layoutEnd.setOnClickListener(this);

        bannerView = (ConvenientBanner) headView.findViewById(R.id.banner_view);
        bannerView.setOnItemClickListener(this);
        tvLimitNum = (TextView) headView.findViewById(R.id.tv_limit_num);
        tvTenYuan = (TextView) headView.findViewById(R.id.tv_ten_yuan_info);

        imgGetHead = (ImageView) headView.findViewById(R.id.img_info_userhead);
        imgGetHead.setOnClickListener(this);
        tvName = (TextView) headView.findViewById(R.id.tv_info_des);
        tvName.setOnClickListener(this);

        layoutBar = (RelativeLayout) headView.findViewById(R.id.layout_bar);
        tvTotalNum = (TextView) headView.findViewById(R.id.tv_num_all);
        tvResidueNum = (TextView) headView.findViewById(R.id.tv_num_residue);
        bar = (RoundCornerProgressBar) headView.findViewById(R.id.progressBar_hor);


        tvDaoJiTime = (MyCountDownView) headView.findViewById(R.id.tv_daoji_time);
        tvDaoJiText = (TextView) headView.findViewById(R.id.tv_daoji_text);
        layoutPublishing = (RelativeLayout) headView.findViewById(R.id.layout_publish_ing);
        tvSoldout = (TextView) headView.findViewById(R.id.tv_soldout);

        layoutJoinRecord = (RelativeLayout) headView.findViewById(R.id.layout_join_record);

        tvll= (TextView) headView.findViewById(R.id.tv_11);
        layoutGetInfo = (LinearLayout) headView.findViewById(R.id.layout_publish_getinfo);
        tvGetUserName = (TextView) headView.findViewById(R.id.tv_info_user);
        tvGetUserName.setOnClickListener(this);
        tvAds = (TextView) headView.findViewById(R.id.tv_info_user_ads);
        tvCheckCodes = (TextView) headView.findViewById(R.id.tv_check_codes);
        tvJoinNum = (TextView) headView.findViewById(R.id.tv_info_join_num);
        tvPublicTime = (TextView) headView.findViewById(R.id.tv_info_publish_time);
        tvLuckyNo = (TextView) headView.findViewById(R.id.tv_info_lucky_num);
        tvCal = (TextView) headView.findViewById(R.id.tv_info_calinfo);
        tvCal2 = (TextView) headView.findViewById(R.id.tv_info_calinfo2);
        String text = "查看计算详情>";
        // The same underlined span is set on both calculation-detail labels; both open
        // CalInfoActivity in onClick.
        SpannableString sp = TextViewUtil.setUnderLineSpan(text, 0, text.length());
        tvCal.setText(sp);
        tvCal2.setText(sp);
        String text2 = "查看Ta的夺宝码";
        SpannableString sp2 = TextViewUtil.setUnderLineSpan(text2, 0, text2.length());
        tvCheckCodes.setText(sp2);
        layoutShaiDan = (RelativeLayout) headView.findViewById(R.id.layout_shaidan);
        layoutPublish = (RelativeLayout) headView.findViewById(R.id.layout_publish);
        layoutPublish.setOnClickListener(this);
        layoutShaiDan.setOnClickListener(this);

        tvCal.setOnClickListener(this);
        tvCal2.setOnClickListener(this);
        tvCheckCodes.setOnClickListener(this);
        // Everything bound above lives in this header, so it sits at list position 0 ahead of the
        // join-record rows.
        lv.addHeaderView(headView);


        layoutFooterBar = (RelativeLayout) findViewById(R.id.layout_footer_bar);
        layoutFooterBarPublish = (RelativeLayout) findViewById(R.id.layout_footer_bar_publish);
        tvToGo = (TextView) findViewById(R.id.tv_to_go);
        tvCurrentNumber = (TextView) findViewById(R.id.tv_goods_info_current_number);
        tvToGo.setOnClickListener(this);
        layoutFooterBarUnderway = (LinearLayout) findViewById(R.id.layout_footer_bar_underway);
        imgCart = (ImageView) findViewById(R.id.img_cart);
        tvGoBuy = (TextView) findViewById(R.id.tv_go_buy);
        tvAddCart = (TextView) findViewById(R.id.tv_add_cart);

        // The badge is attached to the cart icon; initialCartNum then shows the count returned by
        // the inherited getCartNum.
        badgeView = new BadgeView(this);
        badgeView.setTargetView(imgCart);
        badgeView.setTextSize(ResourceUtils.getXml_Sp(getApplicationContext(), R.dimen.cart_num_size));
        badgeView.setBackground(20, R.color.main_color, R.color.white,3);
        badgeView.setBadgeMargin(getResources().getDimensionPixelSize(R.dimen.x8), 0, 0, 0);
        badgeView.setBadgeGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);//锚点顶部居中
        imgCart.setOnClickListener(this);
        tvGoBuy.setOnClickListener(this);
        tvAddCart.setOnClickListener(this);
        initialCartNum();

        //无网络页面
        gInfoBox = (RelativeLayout) findViewById(R.id.goods_info_box);
        mNoNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
        Button mNoNetBtn = (Button) findViewById(R.id.no_net_btn);
        // Retry reruns afreshData, which checks connectivity again before sending any request.
        mNoNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afreshData();
            }
        });
    }

    /**
     * 重新请求数据
     */
    private void afreshData() {
        // Without a network the no-network page replaces the content and nothing is requested;
        // otherwise it shows the loading toast, starts the requests for the current status and
        // rebuilds the codes dialog.
        if (!BaseApplication.getInstance().isNetworkAvailable()){
            mNoNetPage.setVisibility(View.VISIBLE);
            gInfoBox.setVisibility(View.GONE);
        }else {
            mNoNetPage.setVisibility(View.GONE);
            gInfoBox.setVisibility(View.VISIBLE);
            showProgressToast("正在加载...");
            initialStatus(status, getIntent());
            // The dialog is inflated again on each successful call, so the dialog view fields
            // always point at the newest dialog.
            initialDialog();
        }

    }

    private void initialDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = LinearLayout.inflate(this, R.layout.dialog_period_codes, null);
        dialogBuilder.setCancelable(true);
        tvHint = (TextView) dialogView.findViewById(R.id.tv_dialog_hint);
        tvDialogTitle = (TextView) dialogView.findViewById(R.id.tv_title);
        tvDialogGetName = (TextView) dialogView.findViewById(R.id.tv_get_name);
        tvDialogGetName.setOnClickListener(this);
        tvDialogJoinNum = (TextView) dialogView.findViewById(R.id.tv_join_num);
        imgDialogCancel = (ImageView) dialogView.findViewById(R.id.img_cancel);
        lvDialogCodes = (GridView) dialogView.findViewById(R.id.lv_codes);
        // The code grid is capped at half the window height so long code lists scroll inside the
        // dialog.
        lvDialogCodes.getLayoutParams().height=getWindowHeight()/2;
        codeAdapter = new PopupWindowAdapter(this);
        codeAdapter.flag=2;
        lvDialogCodes.setAdapter(codeAdapter);
        imgDialogCancel.setOnClickListener(this);
        dialogBuilder.setView(dialogView);
        // Created here but shown only from the check-codes click; its contents are filled by flag
        // 9 and handler message 3.
        dialog = dialogBuilder.create();
    }

    private void initialStatus(int status, Intent intent) {
        // Old join records are cleared at once so records from a previous period or goods do not
        // show while the new ones load.
        page = 0;
        if (adapter.getList() != null && adapter.getList().size() != 0) {
            adapter.mList.clear();
            adapter.notifyDataSetChanged();
        }
        // Both footer bars are hidden first; the detail reply decides which one to show.
        switch (status) {
            case 0:// 进行中
                layoutFooterBarPublish.setVisibility(View.GONE);
                layoutFooterBarUnderway.setVisibility(View.GONE);
                gId = intent.getStringExtra("goodsId");
                getData(gId);
                break;
            case 1:// 正在揭晓
            case 2:// 已经揭晓
                layoutFooterBarPublish.setVisibility(View.GONE);
                layoutFooterBarUnderway.setVisibility(View.GONE);
                // The pId field must be set before getPeriodInfo() runs, because that method and
                // getJoinList read the field, not an argument.
                pId = intent.getStringExtra("pId");
                srcList = new ArrayList<String>();
                getPeriodInfo();
                getHonourInfo(pId);
                break;
        }
    }

    /**
     * 获取荣誉信息
     * @param id
     */
    private void getHonourInfo(String id) {
        // The reply arrives in result() with flag 4 and a map entry "honour".
        IActive api = new ActiveImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id",id);
        api.getHonour(params,this);
    }

    /**
     * 获取商品信息
     *
     * @param gId
     */
    private void getData(String gId) {
        // The reply arrives in result() with flag 2 and a map entry "info" (GoodsInfo) or "error".
        IProduct api = new ProductImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", gId);
        api.getGoodsInfo(params, this);
    }

    /**
     * Current period id: taken from the intent in modes 1 and 2, and from the goods' current
     * period in mode 0; join-record and code requests use it.
     */
    String pId;

    /**
     * 揭晓后获取各种信息
     */
    private void getPeriodInfo() {
        // The reply arrives in result() with flag 3 and a map entry "info" (PublishPeriodInfo).
        IPeriod api = new PeriodImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", pId);
        api.getPeriodInfo(params, this);
    }

    /**
     * Requests one page of join records of PAGE_SIZE items for period pId; a reply shorter than
     * PAGE_SIZE turns off further loading in result().
     */
    private void getJoinList() {
        IPeriod api = new PeriodImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", pId);
        params.put("page", page + "");
        params.put("perpage", HomeConfig.PAGE_SIZE + "");
        api.getBuyList(params, this);
    }

    /**
     * 重新获取数据
     *
     * @param periodId
     */
    public void getPeriodInfo(String periodId) {
        Intent intent = new Intent();
        intent.putExtra("pId", periodId);
        showProgressToast("正在加载...");
        initialStatus(1, intent);
    }

    /**
     * 获取商品所有夺宝码
     *
     * @param periodId
     */
    private void getAllCodes(String periodId) {
        // Uses the key "pid" rather than "id"; the reply arrives with flag 9 and a map entry
        // "codeList".
        IPeriod api = new PeriodImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pid", periodId);
        api.getAllCodes(params, this);
    }

    private void initialCartNum() {
        // Reads the stored cart count and shows or hides the badge through setCartCount.
        int count = getCartNum();
        setCartCount(count);
    }

    /**
     * Exactly one argument is expected to be non-null: info for period mode, gInfo for live goods.
     * goodsStatus becomes 2 when no time is left and a current number exists, 3 when no time is
     * left and none exists, 1 while time remains, 0 for live goods with a period, and 3 for goods
     * without one. The status selects the title icon. Finally paging is reset and the first page
     * of join records is requested.
     */
    private void initialHeadData(PublishPeriodInfo info, GoodsInfo gInfo) {
        layoutFooterBar.setVisibility(View.VISIBLE);
        // Kept for the winner name, avatar and dialog name clicks, which open that user's profile.
        user = info;
        ArrayList<String> imgs = new ArrayList<String>();// 图片集合
        String goodsName = null, goodsBrief = null;
        int goodsStatus = -1;// 商品状态
        if (info != null) {// 已揭晓
            int limitNum = info.getLimit_num();
            // The purchase-limit label appears only when the limit is non-zero, e.g. a limit of 5
            // shows it with 5 on its second line.
            if (limitNum != 0) {
                tvLimitNum.setText("限购\n" + limitNum + "人次");
                tvLimitNum.setVisibility(View.VISIBLE);
            } else {
                tvLimitNum.setVisibility(View.GONE);
            }
            int buyUnit = info.getBuy_unit();
            // The ten-unit label appears only when the buy unit is exactly 10.
            if (buyUnit == 10) {
                tvTenYuan.setVisibility(View.VISIBLE);
            } else {
                tvTenYuan.setVisibility(View.GONE);
            }
            goodsBrief = info.getGoods_brief();
            // This local goodsName hides the field of the same name; result() sets the field
            // separately.
            goodsName = "(第" + info.getPeriod_number() + "期)  "
                    + info.getGoods_name();
            String img = info.getGoods_picture();
            imgs.add(img);
            // Remaining time in seconds; 0 means the draw is over, anything else starts the
            // countdown below.
            int time = info.getLeft_time();
            if (time == 0) {
                if (!TextUtils.isEmpty(info.getCurrent_number())) {
                    goodsStatus = 2;// 已揭晓
                    layoutGetInfo.setVisibility(View.VISIBLE);
                    tvSoldout.setVisibility(View.GONE);
                } else {
                    goodsStatus = 3;// 已售罄
                    layoutFooterBar.setVisibility(View.GONE);
                    tvSoldout.setVisibility(View.VISIBLE);
                }
                layoutPublishing.setVisibility(View.GONE);
                layoutBar.setVisibility(View.GONE);
                ImageLoader loader = ImageLoader.getInstance();
                String imgUrl = HomeConfig.HOME_USER_IMG_WEBSITE
                        + info.getUser_avatar();
                // The URL is kept in the view tag so an unchanged avatar is not loaded again on
                // refresh.
                if (!imgUrl.equals(imgGetHead.getTag())) {
                    imgGetHead.setTag(imgUrl);
                    loader.displayImage(imgUrl, imgGetHead, BaseApplication
                            .getInstance().getListOptions(
                                    R.drawable.mine_head_default));
                }
                String getName = info.getUser_name().trim();
                String ads = info.getUser_addr();
                info.getPeriod_number();
                String joinNum = info.getUser_buy_num();
                String publishTime = info.getEnd_time();
                String luckyNum = info.getLucky_code();
                /*
                 * 获奖者：xxx
                 */
                String strName="获奖者："+getName;
                // Index 4 skips the four-character label prefix, so only the winner's name is
                // coloured.
                tvGetUserName.setText(TextViewUtil.setForegroundColorSpan(strName,4,
                        strName.length(),"#30baf4"));

                /**
                 * 来自：地区
                 */
                String strAdrs="来自："+ads;
                // Index 3 skips the three-character prefix, so only the region is coloured.
                tvAds.setText(TextViewUtil.setForegroundColorSpan(strAdrs,3,
                        strAdrs.length(),getResources().getString(R.string.status_publish_color)));
                /**
                 * 本期参与：次数单独着色，最后一个字是黑色的
                 */
                String strJoinNum="本期参与："+joinNum+"次";
                // Two spans: the count from index 5 up to the last character, and the last
                // character alone in black; e.g. joinNum "12" makes an 8-character string,
                // coloured 5 to 7 and 7 to 8.
                SpannableString span=new SpannableString(strJoinNum);
                span.setSpan(new ForegroundColorSpan(Color.parseColor(getResources().
                                getString(R.string.getinfo_outside_border_color))),5,
                        (strJoinNum.length()-1),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.parseColor(getResources().
                                getString(R.string.txt_color_black))),strJoinNum.length()-1,
                        strJoinNum.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvJoinNum.setText(span);

                /**
                 * 揭晓时间：黑色提示
                 */
                String strTime="揭晓时间："+publishTime;
                // Index 5 skips the five-character prefix, so only the publish time is coloured.
                tvPublicTime.setText(TextViewUtil.setForegroundColorSpan(strTime,5,
                        strTime.length(),getResources().getString(R.string.txt_color_black)));
                tvLuckyNo.setText(luckyNum);
            } else {// 揭晓中
                layoutGetInfo.setVisibility(View.GONE);
                layoutPublishing.setVisibility(View.VISIBLE);
                layoutBar.setVisibility(View.GONE);
                tvSoldout.setVisibility(View.GONE);
                goodsStatus = 1;
                // The countdown takes milliseconds, so 90 seconds left becomes 90000; onEnd is
                // called when it reaches zero.
                long haoMiao = time * 1000;
                tvDaoJiTime.start(haoMiao);
                tvDaoJiTime.setOnCountdownEndListener(this);
            }
        } else if (gInfo != null) {// 进行中
            layoutGetInfo.setVisibility(View.GONE);
            layoutPublishing.setVisibility(View.GONE);
            imgs = gInfo.getPhotoList();
            PeriodInfo pInfo = gInfo.getPeriodInfo();
            if (pInfo != null) {
                int limitNum = pInfo.getLimit_num();
                if (limitNum != 0) {
                    tvLimitNum.setText("限购\n" + limitNum + "人次");
                    tvLimitNum.setVisibility(View.VISIBLE);
                } else {
                    tvLimitNum.setVisibility(View.GONE);
                }
                // The underway footer (buy now, add to cart, cart icon) is shown only for live
                // goods that have a current period.
                layoutFooterBarUnderway.setVisibility(View.VISIBLE);
                tvSoldout.setVisibility(View.GONE);
                layoutBar.setVisibility(View.VISIBLE);
                goodsStatus = 0;
                goodsBrief = gInfo.getBrief();
                goodsName = "(第" + pInfo.getPeriod_number() + "期)  "
                        + gInfo.getName();
                String price = pInfo.getPrice(), residue = pInfo
                        .getLeft_num() + "", salesNum = pInfo.getSales_num();
                // Drops any decimal part so the price parses as an int, e.g. "100.00" becomes
                // "100" for both the label and the bar.
                if (!TextUtils.isEmpty(price) && price.contains(".")) {
                    price = price.substring(0, price.indexOf("."));
                }
                tvTotalNum.setText("总需" + price + "人次");
                tvResidueNum.setText(residue);
                // Bar maximum is the total price and progress is the sold count, e.g. 100 and 37
                // fill 37 percent; text that is not an integer would throw here.
                if (!TextUtils.isEmpty(price))
                    bar.setMax(Integer.valueOf(price));
                if (!TextUtils.isEmpty(salesNum))
                    bar.setProgress(Integer.valueOf(salesNum));
            } else {// 已售罄
                layoutFooterBar.setVisibility(View.GONE);
                goodsName = gInfo.getName();
                goodsBrief = gInfo.getBrief();
                goodsStatus = 3;
                tvSoldout.setVisibility(View.VISIBLE);
                layoutBar.setVisibility(View.GONE);
                // Sold-out goods have no period to refresh, so pull-down is turned off.
                lvRefresh.setPullRefreshEnabled(false);// 已售罄的不让刷新
            }
            int buyUnit = gInfo.getBuy_unit();
            if (buyUnit == 10) {
                tvTenYuan.setVisibility(View.VISIBLE);
            } else {
                tvTenYuan.setVisibility(View.GONE);
            }

        }
        // The title is built only when both images and a name were found.
        if (imgs != null && goodsName != null) {
            initialAdsList(imgs);
            Drawable drawable = null;
            switch (goodsStatus) {
                case 0://进行中
                    drawable = getResources().getDrawable(
                            R.drawable.ic_progress_status);
                    break;
                case 1://揭晓中
                    drawable = getResources().getDrawable(
                            R.drawable.ic_countdown_status);
                    break;
                case 2://已揭晓
                    drawable = getResources().getDrawable(
                            R.drawable.ic_publiced_status);
                    break;
                case 3://已售罄
                    drawable = getResources().getDrawable(
                            R.drawable.ic_soldout_status);
                    break;
            }
            // The leading two placeholder characters are replaced by the status icon through an
            // ImageSpan over 0 to 2, leaving the space as a gap; a non-empty brief is appended and
            // coloured red by counting back its length from the end.
            if (!TextUtils.isEmpty(goodsBrief)) {
                String str="图片 " + goodsName + goodsBrief;
                SpannableString msp = new SpannableString(str);
                msp.setSpan(new ForegroundColorSpan(Color.parseColor("#ef2828")),
                        str.length() - goodsBrief.length(), str.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // An ImageSpan draws nothing without bounds, so the icon is given its intrinsic
                // size first.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
                msp.setSpan(new ImageSpan(drawable), 0, 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvName.setText(msp);
            } else {
                SpannableString msp = new SpannableString(
                        "图片 " + goodsName);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
                msp.setSpan(new ImageSpan(drawable), 0, 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvName.setText(msp);
            }
        }
        // Reset here so the request below is treated as a first page and replaces the list.
        mIsStart = true;
        page = 1;
        getJoinList();
    }

    /**
     * Full URLs shown by the banner; rebuilt on every initialAdsList call by InitAdsViewPager.
     */
    private List<String> networkImages;// 轮播

    /**
     * Adds another layout listener on each call to record the banner's window position as the
     * animation start, builds the image list and hands the URLs to the banner; the page indicator
     * is set only when there is more than one image.
     */
    private void initialAdsList(ArrayList<String> imgs) {
        networkImages = new ArrayList<String>();
        bannerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                start_location = new int[2];
                bannerView.getLocationInWindow(start_location);
            }
        });
        listViews = InitAdsViewPager(imgs);
        bannerView.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView(false);
            }
        }, networkImages);
        if (networkImages.size() > 1) {
            bannerView.setPageIndicator(new int[]{R.drawable.gray_point, R.drawable.red_point});
            bannerView.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        }
        // The first banner image's drawable is reused as the flying image in the cart animation.
        // With no images, drawable is left as it was.
        if (!listViews.isEmpty()) {
            ImageView img0 = (ImageView) listViews.get(0);
            drawable = img0.getDrawable();
        }
    }

    /**
     * 系统刚刚进来的时候的初始化listview
     *
     * @param imgs
     * @return
     */
    private ArrayList<View> InitAdsViewPager(ArrayList<String> imgs) {
        ArrayList<View> listViews = new ArrayList<View>();
        for (int i = 0; i < imgs.size(); i++) {
            ImageView imageView = new ImageView(this);
            String url = HomeConfig.HOME_IMG_WEBSITE_MEDIUM + imgs.get(i);
            networkImages.add(url);
            ImageLoader loader = ImageLoader.getInstance();
            loader.displayImage(url, imageView, BaseApplication
                    .getInstance().getListOptions(R.drawable.ic_default_info));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // 20 px top and 40 px bottom padding around each image.
            imageView.setPadding(0, 20, 0, 40);
            imageView.setLayoutParams(params);
            listViews.add(imageView);
        }
        return listViews;
    }
    /**
     * 设置购物车数量角标
     */
    public void setCartCount(int count) {
        if(count==0){
            badgeView.setVisibility(View.INVISIBLE);
        }else{
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setBadgeCount(count);
        }

    }

    /**
     * Takes the flying image from the first image view, which needs listViews to hold at least one
     * view and start_location to have been filled by the banner's layout listener. It copies the
     * current period's fields into an AllGoods and passes it, with the start and end points, to
     * the inherited doAnim.
     */
    public void addCart(GoodsInfo gInfo) {
        if (listViews != null) {
            ImageView img0 = (ImageView) listViews.get(0);
            drawable = img0.getDrawable();
        }
        // Only x is replaced with a third of the window width; y stays at the banner's top from
        // the layout listener.
        start_location[0]=getWindowWidth()/3;
        AllGoods goods = new AllGoods();
        goods.setPeriod_number(gInfo.getPeriodInfo().getPeriod_number());
        goods.setPeriod_id(gInfo.getPeriodInfo().getId());
        goods.setPrice(gInfo.getPeriodInfo().getPrice());
        goods.setLeft_num(gInfo.getPeriodInfo().getLeft_num());
        goods.setName(gInfo.getName());
        goods.setPicture(gInfo.getPicture());
        goods.setProduct_id(gInfo.getPeriodInfo().getProduct_id());
        goods.setLimit_num(gInfo.getPeriodInfo().getLimit_num());
        goods.setBuy_unit(gInfo.getBuy_unit());
        doAnim(drawable, start_location, cartLocation, this, goods);
    }

    /**
     * 设置荣誉数据
     * @param honour
     */
    private void setHonourData(Honour honour) {
        //首次登上终点
        String first=honour.getFirst();
        if (!TextUtils.isEmpty(first)){
            first=first.trim();
            String end=honour.getEnd();
            if (!TextUtils.isEmpty(end)){
                end=end.trim();
            }
            String rich=honour.getRichest();
            if (!TextUtils.isEmpty(rich)){
                rich=rich.trim();
            }
            //首富
            layoutRich.setTag(honour);
            layoutFirst.setTag(honour);
            String firstUrl=honour.getFirst_avatar();
            String richUrl=honour.getRich_avatar();
            ImageLoader.getInstance().displayImage(HomeConfig.HOME_USER_IMG_WEBSITE + firstUrl,
                            imgFirst, BaseApplication
                                    .getInstance().getListOptions(R.drawable.mine_head_default));
            ImageLoader.getInstance().displayImage(HomeConfig.HOME_USER_IMG_WEBSITE + richUrl,
                            imgRich,BaseApplication
                                    .getInstance().getListOptions(R.drawable.mine_head_default));

            tvFirst.setText(first);
            tvRich.setText(rich);
            // Same span rule as the placeholder in initialView: the real count between the
            // two-character prefix and suffix is coloured red.
            String str = "参与"+honour.getNum()+"人次";//参与11人次
            SpannableString ss = TextViewUtil.setForegroundColorSpan(str,2,str.length()-2,"#ef2828");
            mTuhaoNum.setText(ss);
            if (!TextUtils.isEmpty(end)){
                //最后一名
                layoutEnd.setTag(honour);
                String EndUrl=honour.getEnd_avatar();
                ImageLoader.getInstance().
                        displayImage(HomeConfig.HOME_USER_IMG_WEBSITE + EndUrl,
                                imgEnd, BaseApplication
                                        .getInstance().getListOptions(R.drawable.mine_head_default));
                tvEnd.setText(end);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_go_buy:// 直接去购买
                if (!BaseApplication.getInstance().isNetworkAvailable()){
                    Toast.makeText(this,R.string.pull_to_refresh_network_error,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The goods are taken from the add-cart button's tag, which the flag 2 reply sets,
                // so buy-now does nothing before live goods info has loaded.
                if (tvAddCart.getTag() != null
                        && tvAddCart.getTag() instanceof GoodsInfo) {
                    GoodsInfo gInfo = (GoodsInfo) tvAddCart.getTag();
                    AllGoods goods = new AllGoods();
                    goods.setPeriod_id(gInfo.getPeriodInfo().getId());
                    goods.setPrice(gInfo.getPeriodInfo().getPrice());
                    goods.setLeft_num(gInfo.getPeriodInfo().getLeft_num());
                    goods.setName(gInfo.getName());
                    goods.setPicture(gInfo.getPicture());
                    goods.setProduct_id(gInfo.getPeriodInfo().getProduct_id());
                    goods.setLimit_num(gInfo.getPeriodInfo().getLimit_num());
                    goods.setPeriod_number(gInfo.getPeriodInfo().getPeriod_number());
                    goods.setBuy_unit(gInfo.getBuy_unit());
                    int leftNum = goods.getLeft_num();
                    // A period with no places left is refused with a toast before anything is
                    // added.
                    if (leftNum == 0) {
                        Toast.makeText(this, "该商品已满人次", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Read by handler message 1 to switch to the cart tab once the badge is
                    // refreshed.
                    isToBuy = true;
                    AddToCart(goods, this);
                }
                break;
            case R.id.tv_add_cart:// 加入购物车
                if (!BaseApplication.getInstance().isNetworkAvailable()){
                    Toast.makeText(this,R.string.pull_to_refresh_network_error,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (v.getTag() != null) {
                    if (v.getTag() instanceof GoodsInfo) {
                        GoodsInfo gInfo = (GoodsInfo) v.getTag();
                        addCart(gInfo);
                        isToBuy = false;
                    }
                }
                break;
            case R.id.img_cart:// 切换购物车
                toTab(3);
                break;
            // Opens a new instance of this activity in live mode (status 0) for the same goods id,
            // which the period reply stores in gId.
            case R.id.tv_to_go:
                if (!BaseApplication.getInstance().isNetworkAvailable()){
                    Toast.makeText(this,R.string.pull_to_refresh_network_error,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!TextUtils.isEmpty(gId)) {
                    Intent intent = new Intent(getApplicationContext(),
                            GoodsInfoActivity.class);
                    intent.putExtra("goodsId", gId);
                    intent.putExtra("status", 0);
                    startActivity(intent);
                }
                break;
            case R.id.img_cancel:
                if (dialog != null)
                    dialog.dismiss();
                break;
            case R.id.tv_get_name:
            case R.id.img_info_userhead:
            case R.id.tv_info_user: {
                // user holds the period info from the last initialHeadData call and is null after
                // a live-goods load.
                String homeId = user.getUser_home_id();
                String id = user.getUid();
                toPersonContre(homeId,id);
                break;
            }
            case R.id.left_btn:// 返回
                onBackPressed();
                break;
            case R.id.tv_info_calinfo2:// 查看计算详情
            case R.id.tv_info_calinfo:// 查看计算详情
                // Needs period info in the banner tag, which only the flag 3 reply stores; the
                // period id and number go to CalInfoActivity as strings.
                if (bannerView.getTag() != null
                        && bannerView.getTag() instanceof PublishPeriodInfo) {
                    PublishPeriodInfo info = (PublishPeriodInfo) bannerView
                            .getTag();
                    String pid = info.getPeriod_id() + "";
                    String pnum = info.getPeriod_number() + "";
                    startActivity(new Intent(getApplicationContext(),
                            CalInfoActivity.class).putExtra("pid", pid)
                            .putExtra("pnum", pnum));
                }
                break;
            case R.id.tv_check_codes:// 查看ta的夺宝码
                // The dialog from initialDialog is shown first, then after 50 ms handler message 3
                // loads the codes gathered by flag 9 into the grid.
                dialog.show();
                handler.sendEmptyMessageDelayed(3, 50);
                break;
            case R.id.layout_publish:// 历史揭晓
                if (!BaseApplication.getInstance().isNetworkAvailable()){
                    Toast.makeText(this,R.string.pull_to_refresh_network_error,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Request code 1; onActivityResult reloads only when the returned result code is
                // 11.
                startActivityForResult(new Intent(getApplicationContext(),
                                HistoryPeriodListActivity.class).putExtra(
                                "goodsId", gId),
                        1);
                break;
            case R.id.tv_info_des:// 选择期数
                // Also request code 1, so picking a period is handled by the same reload path in
                // onActivityResult.
                startActivityForResult(new Intent(getApplicationContext(), PeriodListActivity.class)
                        .putExtra("goodsId", gId).putExtra("periodNum", periodNum), 1);
                break;
            case R.id.layout_shaidan:// 晒单
                // Passes the goods id under the "pId" extra, together with the goods name field.
                startActivity(new Intent(getApplicationContext(),
                        ShaiDanForGoodsActivity.class).putExtra("pId", gId)
                        .putExtra("goodsName", goodsName));
                break;
            case R.id.tv_rule://荣誉规则
                startActivity(new Intent(getApplicationContext(),
                        HonourRuleActivity.class));
                break;
            case R.id.layout_rich:
                //首富
                if (v.getTag()!=null){
                    Honour honour=(Honour)v.getTag();
                    toPersonContre(honour.getRich_home_id(),honour.getRich_user_id());
                }
                break;
            case R.id.layout_first:
                //首登
                if (v.getTag()!=null){
                    Honour honour=(Honour)v.getTag();
                    toPersonContre(honour.getFirst_home_id(),honour.getFirst_user_id());
                }
                break;
            case R.id.layout_end:
                //终点
                if (v.getTag()!=null){
                    Honour honour=(Honour)v.getTag();
                    toPersonContre(honour.getEnd_home_id(),honour.getEnd_user_id());
                }
                break;
        }
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        mIsStart = true;
        switch (status) {
            case 0:// 进行中
                getData(gId);
                break;
            case 1:// 正在揭晓
            case 2:// 已经揭晓
                if(BaseApplication.getInstance().isNetworkAvailable()){
                    srcList = new ArrayList<String>();
                }
                getPeriodInfo();
                break;
        }
        page = 1;

    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if(BaseApplication.getInstance().isNetworkAvailable()){
            mIsStart = false;
            page++;
        }
        getJoinList();
    }

    @Override
    public void result(Object... object) {
        boolean isTrue = (Boolean) object[0];
        int flag = (Integer) object[1];
        boolean hasMoreData = true;
        if (isTrue) {
            Map<String, Object> map = (Map<String, Object>) object[2];
            switch (flag) {
                case 1: {// 参与记录
                    if (map != null && map.size() != 0) {
                        @SuppressWarnings("unchecked")
                        ArrayList<JoinPersonRecord> jList = (ArrayList<JoinPersonRecord>) map
                                .get("jList");
                        // An empty page counts as no records only on a first load; an empty
                        // load-more keeps isJoinRecordHave true because earlier pages are still
                        // listed.
                        if (jList == null || (jList.size() == 0 && mIsStart)) {
                            isJoinRecordHave = false;
                        } else {
                            isJoinRecordHave = true;
                        }
                        adapter.isJoinRecordHave = isJoinRecordHave;
                        // Paging stops when fewer than PAGE_SIZE records arrive; if PAGE_SIZE were
                        // 10, a reply of 7 ends loading.
                        if (jList == null
                                || jList.size() < HomeConfig.PAGE_SIZE) {
                            hasMoreData = false;
                        }

                        ArrayList<JoinPersonRecord> data;
                        if (mIsStart) {
                            data = jList;
                            // With no records, a single blank JoinPersonRecord becomes the whole
                            // list, and the adapter has isJoinRecordHave false alongside it.
                            if (isJoinRecordHave == false) {
                                ArrayList<JoinPersonRecord> l = new ArrayList<JoinPersonRecord>();
                                l.add(new JoinPersonRecord());
                                data = l;
                            }
                        } else {
                            // Load-more appends to the adapter's current list; if that list is
                            // empty or null, the new page is used alone.
                            data = (ArrayList<JoinPersonRecord>) adapter
                                    .getList();
                            if (data != null && data.size() > 0) {
                                if (jList != null) {
                                    data.addAll(jList);
                                }
                            } else {
                                data = jList;
                            }
                        }
                        adapter.setList(data);
                        // Both refresh indicators are stopped, since this reply may answer either
                        // a pull-down or a pull-up.
                        lvRefresh.onPullDownRefreshComplete();
                        lvRefresh.onPullUpRefreshComplete();
                        lvRefresh.setHasMoreData(hasMoreData);

                    }

                }
                break;
                case 2:// 商品详情
                    if (map != null && map.size() != 0) {
                        GoodsInfo gInfo = (GoodsInfo) map.get("info");
                        if(gInfo!=null){
                            PeriodInfo pInfo = gInfo.getPeriodInfo();
                            String date="";
                            if (pInfo != null) {
                                // In live mode the period id comes from the goods' current period,
                                // so honour, join records and later period loads all use it.
                                pId = pInfo.getId();
                                getHonourInfo(pId);
                                periodNum = pInfo.getPeriod_number();
                                date=pInfo.getStart_time();
                            }
                            initialHeadData(null, gInfo);
                            lv.setVisibility(View.VISIBLE);
                            goodsName = gInfo.getName();
                            // Both tags hold the GoodsInfo: the banner tag drives banner taps, and
                            // the add-cart tag drives buy-now and add-to-cart.
                            bannerView.setTag(gInfo);
                            tvAddCart.setTag(gInfo);
                            if(!TextUtils.isEmpty(date)){
                                // The start time is normalised to 13 digits of epoch milliseconds:
                                // dots are removed, longer values are cut to 13 and shorter ones
                                // padded with zeros, so a 10-digit seconds value gains three
                                // zeros.
                                date=date.replace(".","");
                                if (date.length()>=13){
                                    date=date.substring(0,13);

                                }else{
                                    int index=13-date.length();
                                    for (int i=0;i<index;i++){
                                        date+=0;
                                    }
                                }
                                // parseLong throws if anything other than digits remains after the
                                // dots are removed.
                                long l=Long.parseLong(date);
                                SimpleDateFormat format=new
                                        SimpleDateFormat("yyyy-MM-dd HH:mm");
                                String dateSrc= format.format(l);
                                tvll.setText("(于"+dateSrc+"开始)");
                            }
                        }
                        // An error message closes the screen after a toast, even when goods info
                        // was also parsed.
                        String error = (String) map.get("error");
                        if (!TextUtils.isEmpty(error)) {
                            Toast.makeText(this, "" + error, Toast.LENGTH_SHORT)
                                    .show();
                            finish();
                        }
                    }
                    break;
            case 3:// 商品生成码
                if (map != null && map.size() != 0) {
                    PublishPeriodInfo info = (PublishPeriodInfo) map
                            .get("info");
                    if (info != null) {
                        initialHeadData(info, null);
                        layoutFooterBarPublish.setVisibility(View.VISIBLE);
                        periodNum = info.getPeriod_number();
                        // current_number is the period now running, shown in the publish footer,
                        // which tv_to_go opens in live mode.
                        String current_number = info.getCurrent_number();
                        tvCurrentNumber.setText("第" + current_number
                                + "期正在火热进行中…");
                        // gId comes from the period reply here, so the history, period-list and
                        // go-to-current actions work in period mode too.
                        gId = info.getGoods_id();
                        lv.setVisibility(View.VISIBLE);
                        goodsName = info.getGoods_name();
                        bannerView.setTag(info);
                        // Codes are requested only after the banner tag holds the period info,
                        // because the flag 9 reply reads the title and winner from that tag.
                        getAllCodes(pId);
                        // Unlike flag 2, the start time is shown as the server sent it, with no
                        // parsing.
                        tvll.setText("(于"+info.getStart_time()+"开始)");
                    }
                }
                break;
                case 4://获取荣誉信息
                    if (map!=null && map.size()!=0){
                        Honour honour=(Honour)map.get("honour");
                        setHonourData(honour);
                    }
                    break;
            // Each record's comma-separated codes are split and appended to srcList, e.g. "a,b"
            // adds two entries; empty code strings are skipped.
            case 9:// 商品详情的浮层dialog
                if (map != null && map.size() != 0) {
                    codeList = (ArrayList<PeriodCode>) map.get("codeList");
                    for (int i = 0; i < codeList.size(); i++) {
                        String codes = codeList.get(i).getCodes();
                        if (!TextUtils.isEmpty(codes)) {
                            String[] arrayCodes = codes.split(",");
                            for (int j = 0; j < arrayCodes.length; j++) {
                                srcList.add(arrayCodes[j]);
                            }
                        }
                    }
                    PublishPeriodInfo info = (PublishPeriodInfo) bannerView
                            .getTag();
                    tvDialogTitle.setText("(第"
                            + info.getPeriod_number() + "期)"
                            + info.getGoods_name());
                    tvDialogGetName.setText(info.getUser_name());
                    String joinNum = "本次共参与"
                            + info.getUser_buy_num() + "人次";
                   // Index 5 to length minus 2 colours only the count between the five-character
                   // prefix and the two-character suffix.
                   tvDialogJoinNum.setText(TextViewUtil.setForegroundColorSpan
                           (joinNum,5,joinNum.length()-2,
                                   getResources().getString(R.string.main_color)));
                    codeAdapter.setLucky_code(info.getLucky_code());
                    // The hint is hidden and the grid shown once codes are in srcList; the grid
                    // itself is filled by handler message 3.
                    tvHint.setVisibility(View.INVISIBLE);
                    lvDialogCodes.setVisibility(View.VISIBLE);
                }
                break;
        }
    } else {
        // On failure both indicators stop. A failed first page turns more-loading off, while a
        // failed load-more keeps the previous state so the user can retry.
        lvRefresh.onPullDownRefreshComplete();
        lvRefresh.onPullUpRefreshComplete();
        if (mIsStart) {
            lvRefresh.setHasMoreData(false);
        } else {
            lvRefresh.setHasMoreData(hasMoreData);
        }
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            Toast.makeText(this, R.string.pull_to_refresh_network_error,
                    Toast.LENGTH_SHORT).show();
        } else if (flag == 1 && !mIsStart && page > 1) {
            page--;
        }
    }
    // The loading toast is hidden after every reply, success or not, before the base class handles
    // it.
    hideProgressToast();
    super.result(object);
}
    LinearLayout layoutFooterBarUnderway;
    PublishPeriodInfo user;

    /**
     * pos indexes the adapter's list, and the record at that index supplies the profile's home id
     * and user id.
     */
    @Override
    public void enterHeart(int pos) {
        String homeId= ((JoinPersonRecord) adapter.getList().get(pos)).getUser_home_id();
        String id=((JoinPersonRecord) adapter.getList().get(pos)).getUser_id();
        startActivity(new Intent(this,PersonalCenterActivity.class)
        .putExtra("home_id",homeId)
                .putExtra("id",id));

    }

    /**
     * Set on the first countdown end so the delayed period reload is scheduled only once.
     */
    boolean isEnd = false;

    @Override
    public void onEnd(MyCountDownView cv) {
        tvDaoJiText.setVisibility(View.GONE);
        if (!isEnd) {
            isEnd = true;
            if (bannerView.getTag() != null
                    && bannerView.getTag() instanceof PublishPeriodInfo) {
                PublishPeriodInfo info = (PublishPeriodInfo) bannerView
                        .getTag();
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = info.getPeriod_id();
                handler.sendMessageDelayed(msg, 3000);
            }
        }
    }

    /**
     * Only request code 1 with result code 11 and data reloads. The returned status picks the
     * mode, and the returned intent supplies goodsId or pId to initialStatus.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1
                && resultCode == 11 && data != null) {
            status = data.getIntExtra("status", -1);
            showProgressToast("正在加载...");
            srcList = new ArrayList<String>();
            initialStatus(status, data);
        }
    }

    @Override
    public void onBackPressed() {
        // When opened with isFirst, the tab host is started before this screen closes, so back
        // does not leave the app.
        if (isFirst) {
            Intent intent2 = new Intent(getApplicationContext(),
                    TabHostActivity.class);
            startActivity(intent2);
            finish();
        }
        finish();
        hideProgressToast();
    }

    /**
     * 切换底部tab
     *
     * @param index
     */
    private void toTab(int index) {
        Intent intent2 = new Intent(getApplicationContext(),
                TabHostActivity.class);
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent2.putExtra("index", index);
        startActivity(intent2);
    }

    /**
     * 跳转到个人中心
     * @param homeId
     * @param id
     */
    private void toPersonContre(String homeId,String id){
        startActivity(new Intent(this,PersonalCenterActivity.class)
                .putExtra("home_id",homeId).putExtra("id",id));
    }

    @Override
    public void onItemClick(int position) {
        if (bannerView.getTag() != null) {
            PublishPeriodInfo info = null;
            GoodsInfo gInfo = null;
            if (bannerView.getTag() instanceof PublishPeriodInfo) {
                info = (PublishPeriodInfo) bannerView.getTag();
            } else if (bannerView.getTag() instanceof GoodsInfo) {
                gInfo = (GoodsInfo) bannerView.getTag();
            }
            String gId="";
            if(info!=null){
                gId=info.getGoods_id();
            }else if(gInfo!=null){
                gId=gInfo.getId();
            }
            startActivity(new Intent(getApplicationContext(),GoodsInfo_TextImgActivity.class)
                    .putExtra("gId",gId));
        }
    }
}
