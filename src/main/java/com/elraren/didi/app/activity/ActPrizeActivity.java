/*
 * Shows the signed-in user's activity prizes in a paged, pull-to-refresh list, with a drop-down
 * filter whose chosen position is sent to the server as the region. onCreate sets up the title bar
 * and views, then afreshData checks the network and calls getData, which posts page, perpage,
 * region and token to the record API. Replies come back through result, where flag 1 carries a
 * list page and flag 10 carries a prize-confirm reply. The fields page, mIsStart, region and index
 * are shared across these callbacks. They decide whether a page replaces or extends the list,
 * which filter is applied, and which row a later status change lands on.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.elraren.didi.app.adapter.ActPrizeAdapter;
import com.elraren.didi.app.adapter.FiltratePopAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IRecord;
import com.elraren.didi.app.api.impl.RecordImpl;
import com.elraren.didi.app.bean.GetGoods;
import com.elraren.didi.app.bean.GetShareUrl;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.ResourceUtils;
import com.elraren.didi.app.utils.TextViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 活动奖品
 */
public class ActPrizeActivity extends BaseActivity implements AdapterView.OnItemClickListener, IHttpResult,
        PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {

    private ListView lv;
    private ListView lvFilter;
    private PullToRefreshListView lvGetGoods;
    private ActPrizeAdapter adapter;
    private FiltratePopAdapter filtrateAdapter;
    private LinearLayout mNoGetGoodsRecord;
    private LinearLayout mMyGetGoodsRecord;
    private TextView mTvGetGoods;
    private TextView tvNoneHint;
    private ImageView imgNone;
    private TextView tvFilter;
    private RelativeLayout mNoNetPage;
    private TextView tvNum;
    /**
     * 1-based page number sent with each list request; reset to 1 on refresh or filter change,
     * raised on scroll-to-bottom, and lowered again when that next-page request fails.
     */
    private int page = 1;
    /**
     * Position of the last clicked item, set on every click in either list; the submit reply and
     * onActivityResult update the adapter row at this position.
     */
    private int index;
    /**
     * Filter position sent as "region"; 0 is the first filter entry and the starting state.
     */
    private int region = 0;
    private String[] filtrateList = null;
    /**
     * True when the next list reply should replace the adapter contents and refresh the total,
     * false when it should be appended.
     */
    private boolean mIsStart = true;
    private TextView leftBtn;

    private GetShareUrl.ActOrderBean actOrderBean;
    private String productUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_get_goods);
        // The returned title-bar text view doubles as the filter toggle; its clicks reach
        // onClick's default branch.
        tvFilter = loadTitleBar(true, "活动奖品", "全部");
        tvFilter.setTextColor(getResources().getColor(R.color.main_color));
        tvFilter.setOnClickListener(this);
        Drawable dw = getResources().getDrawable(R.drawable.goods_icon_01);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
        // first or the arrow icon has no size.
        dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
        tvFilter.setCompoundDrawables(null, null, dw, null);
        // initialView must run first because afreshData and getData use the views it assigns.
        initialView();
        afreshData();
    }

    public void afreshData() {
        // Without a network no request is sent; the no-net page replaces the list, and its retry
        // button calls this method again.
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            mNoNetPage.setVisibility(View.VISIBLE);
            mMyGetGoodsRecord.setVisibility(View.GONE);
            tvFilter.setVisibility(View.GONE);
        } else {
            mNoNetPage.setVisibility(View.GONE);
            mMyGetGoodsRecord.setVisibility(View.VISIBLE);
            tvFilter.setVisibility(View.VISIBLE);
            showProgressToast("正在加载...");
            // Resetting to page 1 with mIsStart true makes the reply replace the whole list
            // instead of appending to it.
            mIsStart = true;
            page = 1;
            getData();
        }
    }

    /**
     * 初始化布局
     */
    private void initialView() {
        lvFilter = (ListView) findViewById(R.id.lt_filter);

        // 返回按钮
        leftBtn = (TextView) findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(this);

        // 提示总数
        tvNum = (TextView) findViewById(R.id.tv_num);
        tvNum.setVisibility(View.GONE);
        // 下拉刷新列表
        lvGetGoods = (PullToRefreshListView) findViewById(R.id.lv_my_get_goods);
        // Pull-down refresh is on and the pull-up gesture is off, so more pages load only when the
        // list is scrolled to its bottom; both paths call back into onPullDownToRefresh and
        // onPullUpToRefresh.
        lvGetGoods.setPullRefreshEnabled(true);
        lvGetGoods.setPullLoadEnabled(false);
        // 滚动到底部加载更多
        lvGetGoods.setScrollLoadEnabled(true);
        lvGetGoods.setOnRefreshListener(this);

        lv = lvGetGoods.getRefreshableView();
        adapter = new ActPrizeAdapter(this);
        lv.setAdapter(adapter);
        // The list stays hidden until the first successful replacing reply in result makes it
        // visible.
        lv.setVisibility(View.GONE);
        lv.setDividerHeight(ResourceUtils.getXml_Dp(this, R.dimen.half_dpi)); // 分割线高度
        lv.setSelector(R.drawable.selector_listitem_bg);

        lv.setOnItemClickListener(this);

        // 筛选条件
        filtrateAdapter = new FiltratePopAdapter(this);
        lvFilter.setAdapter(filtrateAdapter);
        // Filter entries come from a string array, and the clicked position becomes region.
        filtrateList = getResources().getStringArray(R.array.array_time_rank);
        filtrateAdapter.setList(filtrateList);
        lvFilter.setOnItemClickListener(this);

        // 无活动奖品显示
        mNoGetGoodsRecord = (LinearLayout) findViewById(R.id.layout_no_get_goods_record);
        mTvGetGoods = (TextView) findViewById(R.id.tv_no_get_goods_record);
        mTvGetGoods.setVisibility(View.GONE);
        tvNoneHint = (TextView) findViewById(R.id.textView_no_get_goods_record);
        tvNoneHint.setText("您还没有活动奖品哦 ～");
        imgNone = (ImageView) findViewById(R.id.img_no_get_goods_record);
        imgNone.setImageResource(R.drawable.icon_prize_none);
        mMyGetGoodsRecord = (LinearLayout) findViewById(R.id.ll_my_get_goods);

        // 没有网络处理
        mNoNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
        Button mNoNetBtn = (Button) findViewById(R.id.no_net_btn);
        mNoNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afreshData();
            }
        });
    }

    /**
     * 获取数据
     */
    private void getData() {
        // 判断是否登录
        if (BaseApplication.getInstance().user == null) {
            // When no user is signed in, the loading toast and both refresh indicators are stopped
            // before the login screen opens, so the list does not stay in a loading state.
            hideProgressToast();
            lvGetGoods.onPullDownRefreshComplete();
            lvGetGoods.onPullUpRefreshComplete();
            startActivity(new Intent(this, UserLoginActivity.class));
        } else {
            IRecord api = new RecordImpl();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("page", "" + page);
            // A reply with fewer than PAGE_SIZE items is taken as the last page in result.
            params.put("perpage", "" + HomeConfig.PAGE_SIZE);
            params.put("region", "" + region);
            params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
            // The reply reaches result with flag 1.
            api.actOrderList(params, this);
        }
    }

    /**
     * 确认兑奖，领取奖品
     */
    private void submitGoods(String id) {
        // 判断是否登录
        if (BaseApplication.getInstance().user == null) {
            startActivity(new Intent(this, UserLoginActivity.class));
        }
        showProgressToast("正在确认...");
        IRecord api = new RecordImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        params.put("id", id);
        // The reply reaches result with flag 10.
        api.actSubmitGoods(params, this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Paging is reset only when a network is present; otherwise getData still runs with the
        // old page, and its failure path stops the indicators and shows the network toast.
        if (BaseApplication.getInstance().isNetworkAvailable()) {
            mIsStart = true;
            page = 1;
        }
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (BaseApplication.getInstance().isNetworkAvailable()) {
            // If this next-page request fails, result lowers page again so the same page is
            // requested next time.
            mIsStart = false;
            page++;
        }
        getData();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void result(Object... object) {
        // Element 0 is the success flag. On success, element 1 is the request flag and element 2
        // the parsed map; on failure, element 1 is the flag and element 2 the error text.
        boolean isTrue = (Boolean) object[0];
        if (isTrue) {
            int flag = (Integer) object[1];
            Map<String, Object> map = (Map<String, Object>) object[2];
            boolean isSubmitSuc = false; // 确认领取商品
            String msg2 = "";

            switch (flag) {
                case 1: // 获取活动奖品
                    // A null or empty map leaves the list, the counter and the refresh indicators
                    // unchanged.
                    if (map != null && map.size() != 0) {
                        ArrayList<GetGoods> gList = (ArrayList<GetGoods>) map.get("gList");

                        boolean hasMoreData = true;
                        // A missing list, or one shorter than PAGE_SIZE, stops further scroll
                        // loading through setHasMoreData below.
                        if (gList == null || gList.size() < HomeConfig.PAGE_SIZE) {
                            hasMoreData = false;
                        }

                        ArrayList<GetGoods> data;

                        // 首次加载或刷新时替换列表数据，否则追加
                        if (mIsStart) {
                            int totalCount = (Integer) map.get("totalCount");
                            String strNum = "您总共获得了" + totalCount + "个商品";
                            // The span colors only the number: the prefix "您总共获得了" is 6 characters
                            // and the suffix "个商品" is 3. For example, totalCount 12 gives an
                            // 11-character string and a span from 6 to 8, covering "12".
                            tvNum.setText(TextViewUtil.setForegroundColorSpan(strNum, 6, strNum.length() - 3,
                                    getString(R.string.main_color)));
                            data = gList;
                            tvNum.setVisibility(View.VISIBLE);
                            lv.setVisibility(View.VISIBLE);

                            // With no prizes, the empty-state layout replaces the list. The filter
                            // is hidden only for region 0, so an empty filtered result still lets
                            // the user switch filters.
                            if (totalCount == 0) {
                                mNoGetGoodsRecord.setVisibility(View.VISIBLE);
                                mMyGetGoodsRecord.setVisibility(View.GONE);
                                if (region == 0) {
                                    tvFilter.setVisibility(View.GONE);
                                }
                            } else {
                                mNoGetGoodsRecord.setVisibility(View.GONE);
                                mMyGetGoodsRecord.setVisibility(View.VISIBLE);
                                tvFilter.setVisibility(View.VISIBLE);
                            }
                            hideProgressToast();
                        } else {
                            // Appending adds the new page to the adapter's current list in place;
                            // if the adapter holds nothing yet, the new page becomes the list.
                            data = (ArrayList<GetGoods>) adapter.getList();
                            if (data != null && data.size() > 0) {
                                if (gList != null) {
                                    data.addAll(gList);
                                }
                            } else {
                                data = gList;
                            }
                        }
                        // Both indicators are completed because this reply may answer either a
                        // pull-down or a scroll-to-bottom request.
                        adapter.setList(data);
                        lvGetGoods.onPullDownRefreshComplete();
                        lvGetGoods.onPullUpRefreshComplete();
                        lvGetGoods.setHasMoreData(hasMoreData);
                    }
                    break;
                case 10: // 确认领取商品
                    // 请求是否成功
                    isSubmitSuc = (Boolean) map.get("isSubmitSuc");
                    // 操作提示
                    msg2 = (String) map.get("msg");

                    // On success the clicked row is set to status 5 and redrawn; the server
                    // message is shown whether or not the confirm succeeded.
                    if (isSubmitSuc) {
                        hideProgressToast();
                        ((GetGoods) adapter.getList().get(index)).setStatus(5);
                        adapter.notifyDataSetChanged();
                    }
                    Toast.makeText(getApplicationContext(), msg2, Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            // Both refresh indicators are stopped on every failure, whichever request caused it.
            lvGetGoods.onPullDownRefreshComplete();
            lvGetGoods.onPullUpRefreshComplete();

            if (!BaseApplication.getInstance().isNetworkAvailable()) {
                // Without a network, onPullUpToRefresh did not advance page, so nothing is rolled
                // back here.
                Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT)
                        .show();
            } else {
                // A failed next-page request gives back its page number so it is requested again.
                if ((Integer) object[1] == 1 && !mIsStart && page > 1) {
                    page--;
                }
                // 提示操作错误信息
                String error = (String) object[2];
                // Concatenating with "" makes a null error show as the text "null" instead of
                // throwing.
                Toast.makeText(getApplicationContext(), "" + error, Toast.LENGTH_SHORT).show();
            }
            hideProgressToast();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // index is recorded before the list is identified, so a filter click also overwrites it.
        index = position;
        String orderId = null;
        switch (parent.getId()) {
            case R.id.lt_filter: // 筛选条件
                filtrateAdapter.filtrateCheck(position);
                // performClick runs onClick's default branch, which hides the visible filter panel
                // with its animation.
                tvFilter.performClick(); // 收起列表
                tvFilter.setText((CharSequence) filtrateAdapter.getList().get(position));
                // A new filter restarts from page 1 and replaces the list with the filtered
                // result.
                region = position;
                mIsStart = true;
                page = 1;
                showProgressToast("正在加载...");
                getData();
                break;
            default:
                orderId = ((GetGoods) adapter.getList().get(position)).getOrder_id();
                int status = ((GetGoods) adapter.getList().get(position)).getStatus();

                // Statuses 0, 6 and 7 open address confirmation (request 1), status 9 only shows
                // an expired toast, and every other status opens the order progress screen
                // (request 3); the results are handled in onActivityResult.
                switch (status) {
                    case 0:
                    case 6:
                    case 7:
                        startActivityForResult(new Intent(getApplicationContext(), AddressManageActivity.class)
                                .putExtra("isConfirmAdrs", true).putExtra("isAct", true).putExtra("orderId", orderId), 1);
                        break;
                    case 9:
                        Toast.makeText(getApplicationContext(), "商品已过期", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        startActivityForResult(new Intent(getApplicationContext(), MyOrderProgressActivity.class)
                                .putExtra("orderId", orderId).putExtra("isAct", true).putExtra("status", status)
                                .putExtra("allowShare", 0), 3);
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_btn: // 返回
                onBackPressed();
                break;
            default: // 弹出筛选框
                // Any view other than the back button toggles the filter panel, which is why the
                // title-bar filter text needs no case of its own.
                if (lvFilter.getVisibility() == View.VISIBLE) {
                    hidePopView();
                } else {
                    showPopView();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter panel and leaves the screen only when the panel is
        // already hidden.
        if (lvFilter.getVisibility() == View.VISIBLE) {
            hidePopView();
        } else {
            super.onBackPressed();
        }
    }

    private void showPopView() {
        lvFilter.setVisibility(View.VISIBLE);
        // The view is made visible before its animation starts; hidePopView hides it first and
        // then plays the exit animation.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        lvFilter.startAnimation(anim);
    }

    private void hidePopView() {
        lvFilter.setVisibility(View.GONE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
        lvFilter.startAnimation(anim);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request and result code pair sets the row at index to a fixed status, and for some
        // pairs a display label, without reloading from the server. Pairs that match nothing leave
        // the row unchanged, though the list is still redrawn.
        if (adapter.getList() != null && adapter.getList().size() > 0) { // 修改Item状态
            if (requestCode == 1 && resultCode == 11) { // 确认领取商品
                ((GetGoods) adapter.getList().get(index)).setStatus(1);
                ((GetGoods) adapter.getList().get(index)).setStatus_name("待发货");
            } else if (requestCode == 3 && resultCode == 333) {
                ((GetGoods) adapter.getList().get(index)).setStatus(4);
                ((GetGoods) adapter.getList().get(index)).setStatus_name("查看卡密");
            } else if (requestCode == 3 && resultCode == 33) {
                ((GetGoods) adapter.getList().get(index)).setStatus(5);
                ((GetGoods) adapter.getList().get(index)).setStatus_name("已签收");
            } else if (requestCode == 3 && resultCode == 3333) { // 已兑换夺宝币
                ((GetGoods) adapter.getList().get(index)).setStatus(8);
                ((GetGoods) adapter.getList().get(index)).setStatus_name("已兑换夺宝币");
            } else if (requestCode == 3 && resultCode == 33333) {
                ((GetGoods) adapter.getList().get(index)).setStatus(8);
            } else if (requestCode == 3 && resultCode == 333333) {
                ((GetGoods) adapter.getList().get(index)).setStatus(8);
                ((GetGoods) adapter.getList().get(index)).setStatus_name("查看卡密");
            } else if (requestCode == 2 && resultCode == 22) {
                ((GetGoods) adapter.getList().get(index)).setStatus(8);
            }
            // Redraws the list so the changed row shows its new status.
            adapter.notifyDataSetChanged();
        }
    }
}
