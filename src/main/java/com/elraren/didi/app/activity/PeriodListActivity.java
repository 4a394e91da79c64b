/*
 * Shows the periods of one product in a three-column grid for the user to pick from, and returns
 * the choice to the caller. Loading runs in a fixed order. onCreate first asks for the product
 * info (reply flag 2), which may give the current period as nowInfo, and only that reply starts
 * the first page of the period list (reply flag 1). The first page is placed after nowInfo, and
 * later pages come from scrolling to the end and are appended. The period number passed in by the
 * caller is marked as selected in the adapter, and tapping it counts as no change.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elraren.didi.R;
import com.elraren.didi.app.adapter.GoodsPeriodListAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IProduct;
import com.elraren.didi.app.api.impl.ProductImpl;
import com.elraren.didi.app.bean.GoodsInfo;
import com.elraren.didi.app.bean.GoodsPeriod;
import com.elraren.didi.app.bean.PeriodInfo;
import com.elraren.didi.app.customView.pulltorefresh.GridViewWithHeaderAndFooter;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshGridView;
import com.elraren.didi.app.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PeriodListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<GridView>,IHttpResult{
    private PullToRefreshGridView gvPeriod;
    private GridViewWithHeaderAndFooter gv;
    private GoodsPeriodListAdapter adapter;
    /**
     * The page of the period list to request next. It starts at 1, goes up before each load-more
     * and goes back down by one when that load fails.
     */
    int page = 1;
    String goodsId = "";
    int periodNum = 0;
    /**
     * Page size sent as perpage. A reply shorter than this is taken as the last page.
     */
    final private int SIZE = 59;
    /**
     * True until the first load-more. It decides whether a reply replaces the grid content with
     * nowInfo plus the page or appends to what is already shown. Once onPullUpToRefresh runs, it
     * stays false.
     */
    private boolean mIsStart = true; // 是否是刷新
    /**
     * The current period, built from the product info. It stays null when that reply is empty or
     * has no period info.
     */
    private GoodsPeriod nowInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_period_list);
        loadTitleBar(true, "选择期数", null);
        goodsId = getIntent().getStringExtra("goodsId");
        periodNum = getIntent().getIntExtra("periodNum", 0);
        initialView();
        showProgressToast("正在加载...");
        getGoodsInfo();//先请求当前期数
    }

    /**
     * 初始化界面
     */
    private void initialView() {
        gvPeriod = (PullToRefreshGridView) findViewById(R.id.gv_period);
        // Pull gestures are off and scroll loading is on, so onPullUpToRefresh is reached only by
        // scrolling to the end. That is the only way to load more.
        gvPeriod.setPullRefreshEnabled(false);
        gvPeriod.setPullLoadEnabled(false);
        gvPeriod.setScrollLoadEnabled(true);
        gvPeriod.setOnRefreshListener(this);

        gv = (GridViewWithHeaderAndFooter) gvPeriod.getRefreshableView();
        gv.setOnItemClickListener(this);

        gv.setBackgroundResource(R.color.light_gray);
        gv.setHorizontalSpacing(ResourceUtils.getXml_Dp(getApplicationContext(), R.dimen.half_dpi));
        gv.setVerticalSpacing(ResourceUtils.getXml_Dp(getApplicationContext(), R.dimen.half_dpi));
        gv.setNumColumns(3);
        // The grid stays hidden until the first page of periods arrives.
        gv.setVisibility(View.GONE);
        adapter = new GoodsPeriodListAdapter(this);
        gv.setAdapter(adapter);
        adapter.selectPeriodNum(periodNum);
    }

    private void getGoodsInfo(){
        IProduct api = new ProductImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", goodsId);
        api.getGoodsInfo(params, this);
    }

    private void getData() {
        IProduct api = new ProductImpl();
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("type", "product");
        params.put("page", "" + page);
        params.put("perpage", "" + SIZE);
        params.put("id", goodsId);
        api.getGoodsPeriodList(params, this);
    }

    /**
     * Callback method to be invoked when an item in this AdapterView has
     * been clicked.
     * <p/>
     * Implementers can call getItemAtPosition(position) if they need
     * to access the data associated with the selected item.
     *
     * @param parent The AdapterView where the click happened.
     * @param view The view within the AdapterView that was clicked (this
     *            will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GoodsPeriod p = (GoodsPeriod) adapter.getList().get(position);
        Intent intent = new Intent();
        // Tapping the period that was already selected finishes without setting a result.
        // Otherwise result code 11 carries either the period id with status 1 for any other
        // period, or the product id with status 0 when the tap is on nowInfo, the current period.
        if(periodNum != p.getPeriod_number()){
            if(nowInfo == null || (nowInfo != null && p.getPeriod_number() != nowInfo.getPeriod_number())){
                intent.putExtra("pId", p.getId());
                intent.putExtra("status", 1);
            }else{
                intent.putExtra("goodsId", p.getProduct_id());
                intent.putExtra("status", 0);
            }
            setResult(11, intent);
        }
        finish();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
    }

    /**
     * Do work to load more data for the list here.
     *
     * @param refreshView
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        mIsStart = false;
        page++;
        getData();
    }

    @Override
    public void result(Object... object) {
        boolean isTrue=(Boolean)object[0];
        if(isTrue)
        {
            int flag=(Integer)object[1];
            Map<String, Object> map=(Map<String, Object>)object[2];
            switch (flag){
                case 1:
                    if(map==null||map.size()==0){
                        hideProgressToast();
                        gvPeriod.onPullDownRefreshComplete();
                        gvPeriod.onPullUpRefreshComplete();
                        break;
                    }
                    ArrayList<GoodsPeriod> periodList = (ArrayList<GoodsPeriod>)map.get("pList");
                    boolean hasMoreData = true;
                    // Example: with SIZE 59, a page of 59 keeps scroll loading on, while a page of
                    // 20 or a null list turns it off.
                    if(periodList == null || periodList.size() < SIZE){
                        hasMoreData = false;
                    }
                    if(periodList == null){
                        periodList = new ArrayList<GoodsPeriod>();
                    }

                    ArrayList<GoodsPeriod> data = null;
                    if(mIsStart) {
                        data = new ArrayList<GoodsPeriod>();
                         if(nowInfo != null) {
                             data.add(nowInfo);
                             // The adapter flag records whether the list starts with the current
                             // period from nowInfo.
                             adapter.isHaveNowPeriodNum = true;
                         }else{
                             adapter.isHaveNowPeriodNum = false;
                         }
                        data.addAll(periodList);
                        gv.setVisibility(View.VISIBLE);
                        hideProgressToast();
                    }
                    else {
                        // Load-more appends to the adapter's own list object. If that list is
                        // empty, the new page becomes the whole list.
                        data = (ArrayList)adapter.getList();
                        if(data != null && data.size() > 0){
                            data.addAll(periodList);
                        }else{
                            data = periodList;
                        }
                    }

                    adapter.setList(data);
                    gvPeriod.onPullDownRefreshComplete();
                    gvPeriod.onPullUpRefreshComplete();
                    gvPeriod.setHasMoreData(hasMoreData);
                    break;
                case 2:
                    // Without product info the period list is still loaded, just without a
                    // current-period cell in front.
                    if(map==null||map.size()==0){
                        getData();
                        break;
                    }
                    GoodsInfo gInfo = (GoodsInfo) map.get("info");
                    if(gInfo != null){
                        PeriodInfo pInfo = gInfo.getPeriodInfo();
                        if(pInfo != null){
                            nowInfo = new GoodsPeriod();
                            nowInfo.setId(pInfo.getId());
                            nowInfo.setProduct_id(pInfo.getProduct_id());
                            nowInfo.setPeriod_number(pInfo.getPeriod_number());
                        }
                    }
                    getData();
                    break;
            }
        }else
        {
            // On failure the list stays as it was; the page counter is restored for a failed load-more
            // and the progress and loading states are ended.
            if(!mIsStart){
                page--;
            }
            // A failed product-info request also ends here. getData is not called, so the grid,
            // which is shown only on a first-page reply, stays hidden.
            hideProgressToast();
            //加载网络出错
            gvPeriod.onPullDownRefreshComplete();
            gvPeriod.onPullUpRefreshComplete();

        }
    }
}
