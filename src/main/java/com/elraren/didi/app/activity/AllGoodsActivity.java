/*
 * Shows a paged, pull-to-refresh list of goods filtered by the category, limit and buy-unit
 * extras, with a cart badge and a shortcut to the cart tab. onCreate and the no-network retry
 * button both call afreshData to load the first page. Pull gestures call getData, with the paging
 * state kept in pageForMore, pagesizeForRefresh and mIsStart. Every reply arrives in result, which
 * either replaces or appends to the adapter's list. mIsStart must be set before each request,
 * because result reads it to choose between replacing and appending. A window layout listener
 * keeps cartLocation current for the add-to-cart animation.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.adapter.AllGoodsListAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IProduct;
import com.elraren.didi.app.api.impl.ProductImpl;
import com.elraren.didi.app.bean.AllGoods;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.BadgeView;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.app.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 全部商品
 */
public class AllGoodsActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, IHttpResult, AllGoodsListAdapter.IGoodsAdapterClick,
        View.OnClickListener {

    private PullToRefreshListView ltGoods;
    private ListView lt;
    private AllGoodsListAdapter adapter;
    private TextView tvTitle;
    /**
     * All three values are sent with every goods request; limit and buyUnit also pick a fallback
     * title when the server sends no category name.
     */
    private String catId = "", limit = "", buyUnit = "";
    private LinearLayout llRecord;
    private RelativeLayout rlAllGoods;
    ImageView imgCart;
    LinearLayout layoutCart;
    private RelativeLayout mNoNetPage;
    public BadgeView badgeView;
    // 弹出购物车已添加数量控件的坐标
    int[] cartLocation = new int[2];
    /**
     * Message 1 re-reads the cart count into the badge. Message 99 shows the progress toast and
     * reloads page 1 with a page size equal to the number of items already shown, so the list
     * refreshes in place without shrinking. Other codes are ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    initialCartNum();
                    break;
                case 99:
                    showProgressToast("");
                    mIsStart = true;
                    getData(1, adapter.getList().size());
                    break;
                default:
                    break;
            }
        }
    };
    private int pageForMore = 1; // 上拉时 记录请求下一页数据
    /**
     * Starts at one page's worth. After each append, result raises it to the number of loaded
     * items until it has reached or passed REFRESH_PAGESIZE_LIMIT; after that it stays fixed.
     */
    private int pagesizeForRefresh = pageForMore * HomeConfig.PAGE_SIZE; // 下拉时 记录请求当前页数据
    private boolean mIsStart = true; // 是否为刷新（从第一页加载）

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_allgoods);
        catId = getIntent().getStringExtra("catId");
        limit = getIntent().getStringExtra("limit");
        buyUnit = getIntent().getStringExtra("buyUnit");
        loadTitleBar(true, "", null);
        initialView();
        // 获取购物车数量图片在屏幕中的坐标
        this.getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        imgCart.getLocationInWindow(cartLocation);// 获取购物车数量在屏幕中的位置
                    }
                });
        // Must run after initialView, because afreshData toggles mNoNetPage, layoutCart and
        // rlAllGoods, which initialView looks up.
        afreshData();
    }

    /**
     * Without network only the no-network page is shown. Otherwise that page is hidden, the list
     * and cart are shown, the page at pageForMore is requested with one page size, and the cart
     * badge is refreshed. mIsStart is not set here, so the reply replaces the list only while
     * mIsStart is still true from start-up or from a pull-down.
     */
    public void afreshData() {
        // 检测网络
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            mNoNetPage.setVisibility(View.VISIBLE);
            layoutCart.setVisibility(View.GONE);
            rlAllGoods.setVisibility(View.GONE);
        } else {
            mNoNetPage.setVisibility(View.GONE);
            layoutCart.setVisibility(View.VISIBLE);
            rlAllGoods.setVisibility(View.VISIBLE);
            showProgressToast("正在加载...");
            getData(pageForMore, HomeConfig.PAGE_SIZE);
            initialCartNum();
        }
    }

    private void initialView() {
        layoutCart = (LinearLayout) findViewById(R.id.layout_cart);
        imgCart = (ImageView) findViewById(R.id.img_cart);
        badgeView = new BadgeView(this);
        badgeView.setTargetView(imgCart);
        badgeView.setTextSize(ResourceUtils.getXml_Sp(getApplicationContext(), R.dimen.cart_num_size));
        badgeView.setBackground(20, R.color.main_color, R.color.white, 0);
        badgeView.setBadgeMargin(6, 0, 0, 2);
        badgeView.setBadgeGravity(Gravity.CENTER);

        imgCart.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.title_tv);
        ltGoods = (PullToRefreshListView) findViewById(R.id.lt_goods);
        ltGoods.setPullRefreshEnabled(true);
        ltGoods.setPullLoadEnabled(false);
        ltGoods.setScrollLoadEnabled(true);
        ltGoods.setOnRefreshListener(this);

        lt = ltGoods.getRefreshableView();
        // 初始化自定义适配器
        lt.setDivider(new ColorDrawable(getResources().getColor(R.color.light_gray)));
        lt.setDividerHeight(1);
        lt.setSelector(R.drawable.selector_listitem_bg);
        lt.setOnItemClickListener(this);
        // The adapter reports add-to-cart taps back through addCart, which starts the fly-to-cart
        // animation.
        adapter = new AllGoodsListAdapter(this);
        adapter.adapterClick(this);
        lt.setAdapter(adapter);

        llRecord = (LinearLayout) findViewById(R.id.layout_all_goods_record);
        rlAllGoods = (RelativeLayout) findViewById(R.id.rl_allgoods);

        mNoNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
        Button mNoNetBtn = (Button) findViewById(R.id.no_net_btn);
        mNoNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afreshData();
            }
        });
    }

    /** 初始化购物车item数量 */
    private void initialCartNum() {
        int count = getCartNum();
        setCartCount(count);
    }

    /**
     * 记录购物车item数量
     *
     * @param count
     */
    public void setCartCount(int count) {
        // A zero count hides the badge with INVISIBLE, so it keeps its place in the layout; any
        // other count is shown.
        if (count == 0) {
            badgeView.setVisibility(View.INVISIBLE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setBadgeCount(count);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is used directly as an index into the adapter's list.
        String goodsId = ((AllGoods) adapter.getList().get(position)).getProduct_id();
        Intent intent = new Intent(getApplicationContext(), GoodsInfoActivity.class);
        intent.putExtra("goodsId", goodsId);
        intent.putExtra("status", 0);
        startActivity(intent);
    }

    /**
     * Reloads everything shown so far as a single page 1 request of size pagesizeForRefresh. For
     * example, with a page size of 10 and 25 items loaded, the request asks for perpage=25. If 25
     * has reached REFRESH_PAGESIZE_LIMIT, pageForMore becomes 25/10 = 2, so the next scroll load
     * asks for page 3. When offline, mIsStart is left as it was, but the request is still sent and
     * its failure stops the spinner.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 刷新
        if (BaseApplication.getInstance().isNetworkAvailable()) {
            mIsStart = true;
            if (pagesizeForRefresh >= HomeConfig.REFRESH_PAGESIZE_LIMIT) {
                pageForMore = pagesizeForRefresh / HomeConfig.PAGE_SIZE;
            }
        }
        // 以之前页码全部重新请求
        getData(1, pagesizeForRefresh);
    }

    /**
     * pageForMore advances only when online. An offline attempt therefore re-requests the same
     * page number, and the failure branch of result just stops the spinner and shows the network
     * toast.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (BaseApplication.getInstance().isNetworkAvailable()) {
            mIsStart = false;
            pageForMore++;
        }
        getData(pageForMore, HomeConfig.PAGE_SIZE);
    }

    /**
     * Sends the current filters together with fixed bid and orderFlag values; result handles the
     * reply under flag 1.
     */
    private void getData(int page, int pagesize) {
        IProduct api = new ProductImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cid", catId);
        params.put("bid", "0");
        params.put("orderFlag", "10");
        params.put("limit", limit);
        params.put("buyUnit", buyUnit);
        params.put("page", "" + page);
        params.put("perpage", "" + pagesize);
        api.getGoodsList(params, this);
    }

    @Override
    public void result(Object... args) {
        // args[0] is the success flag. On success, args[1] is the request flag and args[2] the
        // data map; on failure, args[2] is the error text.
        boolean isTrue = (Boolean) args[0];
        if (isTrue) {// 请求成功
            int flag = (Integer) args[1];
            Map<String, Object> map = (Map<String, Object>) args[2];
            switch (flag) {
                case 1:
                    if (map != null && map.size() != 0) {
                        ArrayList<AllGoods> list = (ArrayList<AllGoods>) map.get("gList");
                        boolean hasMoreData = true;
                        // A missing or short page turns off further scroll loading. For example,
                        // with a page size of 10, a reply of 7 items sets hasMoreData to false.
                        if (list == null || list.size() < HomeConfig.PAGE_SIZE) {
                            hasMoreData = false;// 是否有更多数据
                        }
                        if (list == null) {
                            list = new ArrayList<AllGoods>();
                        }
                        ArrayList<AllGoods> data;
                        // A fresh load replaces the list and rewrites the title as the name
                        // followed by the total count in parentheses.
                        if (mIsStart) {
                            data = list;
                            ltGoods.setVisibility(View.VISIBLE);
                            hideProgressToast();// 关闭加载进度条
                            String totalNum = (String) map.get("totalCount");// 总数
                            String cName = (String) map.get("cname");// 类别名字
                            // The fallback names are tried in order: limit "1", then limit "all",
                            // then buyUnit "10".
                            if (TextUtils.isEmpty(cName)) {
                                if ("1".equals(limit))
                                    cName = "限购专区";
                                else if ("all".equals(limit))
                                    cName = "全部商品";
                                else if ("10".equals(buyUnit))
                                    cName = "十元专区";
                            }
                            tvTitle.setText(cName + "(" + totalNum + ")");
                        } else {
                            // Appends into the adapter's own list object, then hands that same
                            // object back through setList.
                            data = (ArrayList<AllGoods>) adapter.getList();
                            if (data != null && data.size() > 0) {
                                data.addAll(list);
                            } else {
                                data = list;
                            }
                            if (pagesizeForRefresh < HomeConfig.REFRESH_PAGESIZE_LIMIT)
                                pagesizeForRefresh = data.size();
                        }
                        adapter.setList(data);
                        // Both completion calls are made whichever gesture started the request, so
                        // neither spinner is left running.
                        ltGoods.onPullDownRefreshComplete();
                        ltGoods.onPullUpRefreshComplete();
                        ltGoods.setHasMoreData(hasMoreData);// 是否有更多数据
                        // An empty list hides the goods and cart and shows the record layout
                        // instead.
                        if (data.size() != 0) {
                            layoutCart.setVisibility(View.VISIBLE);
                            rlAllGoods.setVisibility(View.VISIBLE);
                            llRecord.setVisibility(View.GONE);
                        } else {
                            layoutCart.setVisibility(View.GONE);
                            rlAllGoods.setVisibility(View.GONE);
                            llRecord.setVisibility(View.VISIBLE);
                        }
                    } else {
                        hideProgressToast();
                        ltGoods.onPullDownRefreshComplete();
                        ltGoods.onPullUpRefreshComplete();
                    }
                    break;
                default:
                    break;
            }
        } else {// 服务器或网络请求失败...
            hideProgressToast();
            ltGoods.onPullDownRefreshComplete();
            ltGoods.onPullUpRefreshComplete();
            if (!BaseApplication.getInstance().isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT)
                        .show();
            } else {
                // Undoes the increment from onPullUpToRefresh so the next scroll retries the same
                // page. This happens only for a failed append (mIsStart false) under flag 1 beyond
                // the first page.
                if (!mIsStart && pageForMore > 1 && (Integer) args[1] == 1) {
                    pageForMore--;
                }
                String error = (String) args[2];
                Toast.makeText(getApplicationContext(), "" + error, Toast.LENGTH_SHORT).show();
            }
        }
        // The base class handling runs after the local handling, for every reply.
        super.result(args);
    }

    @Override
    public void addCart(Drawable drawable, int[] start_location, AllGoods ad) {
        // The animation runs from the tapped item's position to cartLocation, which the layout
        // listener keeps up to date.
        doAnim(drawable, start_location, cartLocation, this, ad);

    }

    /**
     * Only imgCart registers this listener, so every click here opens the cart tab.
     */
    @Override
    public void onClick(View v) {
        // 跳转TabhostActivity，并且跳到购物车界面
        Intent tabIntent = new Intent(getApplicationContext(), TabHostActivity.class);
        // CLEAR_TOP together with SINGLE_TOP finishes any activities above an existing
        // TabHostActivity. The intent is then delivered to that instance instead of creating a new
        // one.
        tabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tabIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tabIntent.putExtra("index", 3);
        startActivity(tabIntent);
    }
}
