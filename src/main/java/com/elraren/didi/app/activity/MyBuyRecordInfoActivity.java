/*
 * Shows one purchase record: the goods picture, title, participation count, buy limit, and a
 * status block that depends on the period's state. A detail request is sent with the record id and
 * the stored token; its reply arrives in result, which passes the period to setData. setData fills
 * the views, loads the user's codes page in a WebView, and records a status code used later by the
 * click handlers. The scroll view is hidden while offline and becomes visible again only when the
 * WebView reports full progress. Clicks on the status text either send goods to AddToCart or open
 * a goods page, depending on that code.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IRecord;
import com.elraren.didi.app.api.impl.RecordImpl;
import com.elraren.didi.app.bean.AllGoods;
import com.elraren.didi.app.bean.PeriodInfo;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.hor_progressbar.RoundCornerProgressBar;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.TextViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyBuyRecordInfoActivity extends BaseActivity implements
        IHttpResult, View.OnClickListener {
    ImageView imgGoods;//商品图
    TextView tvTitle;//商品标题
    TextView tvLimitNum;//限购个数
    TextView tvAllJoinNum;
    TextView tvUserName;
    TextView tvPublishTime;
    TextView tvStatus;
    TextView tvAllNum;
    TextView tvLeft;
    RoundCornerProgressBar bar;//进度条
    RelativeLayout layoutCrod;
    RelativeLayout layoutBar;
    TextView tvTenYuan;
    RelativeLayout mNoNetPage;
    WebView web;
    ScrollView scroll;
    PeriodInfo mPeriodInfo;
    /**
     * Set in setData: 0 for status 0, 1 for status 2, 2 for status 1. It stays -1 until data
     * arrives, and no click branch acts on -1.
     */
    int GoodsInfoStatus = -1;
    /**
     * Taken from the "pId" extra in onCreate; both the first load and later reloads request this
     * id.
     */
    String id = "";

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Case 1 has no break, so after toCart it also runs getData(id) under case 99.
                case 1:
                    toCart();
                case 99:
                    getData(id);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybuyrecord_info);
        this.loadTitleBar(true, "夺宝详情", null);
        initialView();
        id = getIntent().getStringExtra("pId");
        afreshData();
    }

    /**
     * 再次加载数据
     */
    public void afreshData() {
        // Offline: hide the whole detail scroll view; it is shown again only by the WebView
        // reaching full progress.
        if (!BaseApplication.getInstance().isNetworkAvailable()) {

            mNoNetPage.setVisibility(View.VISIBLE);
            scroll.setVisibility(View.GONE);
        } else {
            mNoNetPage.setVisibility(View.GONE);
            getData(id);
        }
    }

    private void initialView() {
        scroll = (ScrollView) this.findViewById(R.id.scroll);
        web = (WebView) this.findViewById(R.id.web_code);
        web.setWebViewClient(new WebViewClient());
        web.getSettings().setJavaScriptEnabled(true);
        // Returning true consumes the long press, so the WebView does not run its own long-press
        // handling.
        web.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // This chrome client reveals the scroll view once the codes page finishes loading.
        web.setWebChromeClient(new myWebChrome());

        tvTenYuan = (TextView) this.findViewById(R.id.tv_ten_yuan);
        tvLimitNum = (TextView) this.findViewById(R.id.tv_limit_num);
        imgGoods = (ImageView) this.findViewById(R.id.img_newest_goods);//商品图片
        imgGoods.setOnClickListener(this);
        tvTitle = (TextView) this.findViewById(R.id.tv_title);//商品标题
        tvTitle.setOnClickListener(this);
        tvAllJoinNum = (TextView) this.findViewById(R.id.tv_join_person);//所有参与人次
        tvUserName = (TextView) this.findViewById(R.id.tv_get_name);//获奖用户名
        tvUserName.setOnClickListener(this);
        tvPublishTime = (TextView) this.findViewById(R.id.tv_publish_time);//揭晓时间
        tvStatus = (TextView) this.findViewById(R.id.tv_status_hint);//状态提示
        tvStatus.setOnClickListener(this);
        tvAllNum = (TextView) this.findViewById(R.id.tv_num_all);//全部人次
        tvLeft = (TextView) this.findViewById(R.id.tv_num_residue);//剩余份数
        bar = (RoundCornerProgressBar) this.findViewById(R.id.progressBar_hor);
        layoutBar = (RelativeLayout) this.findViewById(R.id.layout_bar);


        mNoNetPage = (RelativeLayout) this.findViewById(R.id.no_net_page);
        Button mNoNetBtn = (Button) this.findViewById(R.id.no_net_btn);
        mNoNetBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                afreshData();
            }
        });
    }


    private void getData(String id) {
        IRecord api = new RecordImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        // The reply arrives asynchronously in result, with this activity as the callback.
        api.getMyBuyRecordDetail(params, this);
        this.showProgressToast("正在获取...");
    }

    @Override
    public void result(Object... object) {
        // object[0] is the success flag; on success object[1] is a request flag and object[2] a
        // map, and on failure object[2] is read as the error text.
        boolean isSuc = (Boolean) object[0];
        if (isSuc) {
            int flag = (Integer) object[1];
            Map<String, Object> map = (Map<String, Object>) object[2];
            switch (flag) {
                case 1:
                    // An empty or null map leaves the views unchanged, but the toast below still
                    // closes.
                    if (map == null || map.size() == 0) {
                        break;
                    } else {
                        ArrayList list = (ArrayList) map.get("codesList");
                        PeriodInfo periodInfo = (PeriodInfo) map.get("periodInfo");
                        setData(periodInfo);
                    }
                    break;
            }
        } else {
            // Offline failures show a fixed network-error message instead of the server's text.
            if (!BaseApplication.getInstance().isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
            } else {
                String error = (String) object[2];
                Toast.makeText(getApplicationContext(), "" + error, Toast.LENGTH_SHORT).show();
            }
        }
        // Runs on every path, including failures, so the "正在获取..." toast always closes.
        this.hideProgressToast();

        super.result(object);
    }


    private void setData(PeriodInfo periodInfo) {
        // With no logged-in user the token stays empty and the URL ends in "&token=".
        String token = "";
        if (BaseApplication.getInstance().user != null) {
            token = SystemPreferences.getString(HomeConfig.KEY_TOKEN);
            try {
                // The token is URL-encoded so it can be placed in the query string.
                token = URLEncoder.encode(token, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Appended to the token, so these become extra query parameters after it.
            token += "&tokenSource=__android__&source=4";


        }
        // For example, period 7 with a logged-in user gives
        // MY_CODES?period_id=7&token=<encoded>&tokenSource=__android__&source=4.
        String url = HomeConfig.MY_CODES + "?period_id=" + periodInfo.getPeriod_id() + "&token=" + token;
        web.loadUrl(url);
        ImageLoader loader = ImageLoader.getInstance();
        String imgUrl = HomeConfig.HOME_IMG_WEBSITE + periodInfo.getGoods_picture();
        loader.displayImage(imgUrl, imgGoods, BaseApplication.getInstance().getListOptions(R.drawable.ic_default_item));
        String title = "(第" + periodInfo.getPeriod_number() + "期)" + periodInfo.getGoods_name();
        tvTitle.setText(title);
        String joinNum = "本期参与：" + periodInfo.getUser_buy_num() + "人次";
        // "本期参与：" is five characters and "人次" two, so the span colours only the number; with 12,
        // the text "本期参与：12人次" is coloured from index 5 to 7, covering "12".
        tvAllJoinNum.setText(TextViewUtil.setForegroundColorSpan(joinNum, 5, joinNum.length() - 2, getString(R.string.main_color)));
        int limitNum = periodInfo.getLimit_num();
        // A limit of 0 means no buy limit, so the badge is hidden.
        if (limitNum != 0) {
            tvLimitNum.setText("限购\n" + limitNum + "人次");
            tvLimitNum.setVisibility(View.VISIBLE);
        } else {
            tvLimitNum.setVisibility(View.GONE);
        }
        int buy_unit = periodInfo.getBuy_unit();
        if (buy_unit == 10) {
            tvTenYuan.setVisibility(View.VISIBLE);
        } else {
            tvTenYuan.setVisibility(View.GONE);
        }
        int status = periodInfo.getStatus();

        String strHint = "";
        switch (status) {
            // Status 2, announced: show the winner and the announcement time, hide the progress
            // bar, and make the hint name the goods' current period.
            case 2:
                String getUserName = "获奖用户：" + periodInfo.getUser_name();
                String publishTime = "揭晓时间：" + periodInfo.getRaff_time();
                strHint = "第" + periodInfo.getCur_period_num() + "期正在进行";

                // The colour starts after the five-character label "获奖用户：", so only the user name
                // is coloured.
                tvUserName.setText(TextViewUtil.setForegroundColorSpan(getUserName, 5, getUserName.length(), getString(R.string.blue_color)));
                tvPublishTime.setText(publishTime);
                tvStatus.setClickable(true);
                GoodsInfoStatus = 1;
                tvUserName.setVisibility(View.VISIBLE);
                tvPublishTime.setVisibility(View.VISIBLE);
                layoutBar.setVisibility(View.GONE);

                // An empty current-period number means the goods are no longer on sale, so the
                // hint cannot be clicked.
                if (TextUtils.isEmpty(periodInfo.getCur_period_num())) {
                    strHint = "该商品已下架";
                    tvStatus.setClickable(false);
                    tvStatus.setBackgroundResource(R.drawable.shape_border_small_light_gray);
                }
                break;
            case 0://0=>出售中 1=>正在揭晓 2=>已揭晓
                tvLeft.setText(String.valueOf(periodInfo.getLeft_num()));
                strHint = "追加夺宝";
                String price = "";
                if (!TextUtils.isEmpty(periodInfo.getPrice())) {
                    // The progress maximum comes from the integer part of the price; for example,
                    // "100.00" gives 100 and the text "总需100人次".
                    if (periodInfo.getPrice().contains(".")) {
                        price = periodInfo.getPrice().substring(0, periodInfo.getPrice().indexOf("."));
                    } else {
                        price = periodInfo.getPrice();
                    }
                    bar.setMax(Integer.valueOf(price));
                }
                // If the price is empty the bar maximum is left unset and the text reads "总需人次".
                String allNum = "总需" + price + "人次";
                if (!TextUtils.isEmpty(periodInfo.getSales_num())) {
                    bar.setProgress(Integer.valueOf(periodInfo.getSales_num()));
                }
                tvAllNum.setText(allNum);
                tvStatus.setClickable(true);
                GoodsInfoStatus = 0;
                layoutBar.setVisibility(View.VISIBLE);
                tvUserName.setVisibility(View.GONE);
                tvPublishTime.setVisibility(View.GONE);
                break;
            // Status 1, announcing: no progress bar, no winner, and the hint cannot be clicked.
            case 1:
                strHint = "正在揭晓...";
                tvStatus.setClickable(false);
                GoodsInfoStatus = 2;
                tvUserName.setVisibility(View.GONE);
                tvPublishTime.setVisibility(View.GONE);
                layoutBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Kept for the click handlers, which read it without a null check.
        mPeriodInfo = periodInfo;
        tvStatus.setText(strHint);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_name:
                startActivity(new Intent(MyBuyRecordInfoActivity.this, PersonalCenterActivity.class).putExtra("home_id", mPeriodInfo.getUser_home_id()).putExtra("id", mPeriodInfo.getUid()));
                break;
            case R.id.img_newest_goods:
            case R.id.tv_title:
                String goodsId = mPeriodInfo.getProduct_id();
                Intent intent2 = new Intent(getApplicationContext(), GoodsInfoActivity.class);
                // Selling goods open by product id; announcing or announced periods open by period
                // id, and the status code is passed along.
                if (GoodsInfoStatus == 0) {
                    intent2.putExtra("goodsId", goodsId);
                }
                if (GoodsInfoStatus == 1 || GoodsInfoStatus == 2) {
                    intent2.putExtra("pId", mPeriodInfo.getPeriod_id());
                }
                intent2.putExtra("status", GoodsInfoStatus);
                startActivity(intent2);
                break;
            case R.id.tv_status_hint:
                // Selling: copy the period into an AllGoods, using the period's id as the goods'
                // period id. Goods with no shares left get a toast instead of going to AddToCart.
                if (GoodsInfoStatus == 0) {
                    AllGoods goods = new AllGoods();
                    goods.setPeriod_id(mPeriodInfo.getId());
                    goods.setPrice(mPeriodInfo.getPrice());
                    goods.setLeft_num(mPeriodInfo.getLeft_num());
                    goods.setName(mPeriodInfo.getGoods_name());
                    goods.setPicture(mPeriodInfo.getGoods_picture());
                    goods.setProduct_id(mPeriodInfo.getProduct_id());
                    goods.setLimit_num(mPeriodInfo.getLimit_num());
                    goods.setBuy_unit(mPeriodInfo.getBuy_unit());
                    int leftNum = goods.getLeft_num();
                    if (leftNum == 0) {
                        Toast.makeText(getApplicationContext(), "该商品已满人次", Toast.LENGTH_SHORT).show();
                    } else {
                        AddToCart(goods, this);
                    }
                }
                // Announced: open the goods page for goods_id with status 0, the period now on
                // sale.
                if (GoodsInfoStatus == 1) {
                    goodsId = mPeriodInfo.getGoods_id();
                    Intent intent = new Intent(getApplicationContext(), GoodsInfoActivity.class);
                    intent.putExtra("goodsId", goodsId);
                    intent.putExtra("status", 0);
                    startActivity(intent);
                }
                break;
        }
    }

    class myWebChrome extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The scroll view is made visible only at 100% progress, so it stays hidden while the
            // codes page is loading.
            if (newProgress == 100) {
                scroll.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    private void toCart() {
        Intent intent2 = new Intent(getApplicationContext(), TabHostActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing TabHostActivity in the task is brought
        // forward and the activities above it are cleared, instead of a new one being created; it
        // receives "index" 3.
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent2.putExtra("index", 3);
        startActivity(intent2);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView once the activity itself is torn down.
        web.destroy();
    }
}
