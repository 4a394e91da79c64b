/*
 * Lists the past periods of one goods item, paged from the server into a pull-to-refresh list.
 * getData sends the goods id and the current page to ProductImpl.getOldPeriodList, with this
 * activity as the IHttpResult callback. result then replaces the adapter's list when mIsStart is
 * true, or appends to it when mIsStart is false. The refresh callbacks and the retry button set
 * page and mIsStart before calling getData. result rolls page back when a load-more fails for a
 * reason other than the network. Tapping a row opens that period's goods detail, and tapping the
 * person part of a row opens that user's personal center.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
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
import com.elraren.didi.app.adapter.HistoryPeriodListAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IProduct;
import com.elraren.didi.app.api.impl.ProductImpl;
import com.elraren.didi.app.bean.HistoryPeriod;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HistoryPeriodListActivity extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener<ListView>,IHttpResult,View.OnClickListener,HistoryPeriodListAdapter.IPersonClick {

    PullToRefreshListView pullLv;
    ListView lv;
    LinearLayout layoutNoneData;
    TextView tv_none;
    ImageView img_none;
    Button btNoNet;
    RelativeLayout layoutNoneNet;
    HistoryPeriodListAdapter adapter;
    String goodsId = "";
    /**
     * 1-based page number sent to the server; page 1 together with mIsStart true means a full
     * reload.
     */
    private int page = 1;
    /**
     * Decides in result whether the returned page replaces the list or is appended to it.
     */
    private boolean mIsStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_period_list);
        loadTitleBar(true,"往期揭晓",null);
        // May be null when the intent lacks the extra; it is sent unchanged as the id parameter.
        goodsId = getIntent().getStringExtra("goodsId");
        initialView();
        showProgressToast("");
        getData();
    }

    private void initialView() {
        btNoNet = (Button) findViewById(R.id.no_net_btn);
        btNoNet.setOnClickListener(this);
        layoutNoneNet = (RelativeLayout) findViewById(R.id.no_net_page);
        layoutNoneData = (LinearLayout) findViewById(R.id.layout_none_data);
        img_none = (ImageView) findViewById(R.id.img_none);
        tv_none = (TextView) findViewById(R.id.tv_none);
        tv_none.setText("暂无往期揭晓记录哦~");
        img_none.setImageResource(R.drawable.award_icon_wu);
        pullLv = (PullToRefreshListView) findViewById(R.id.lt_history_publish);
        pullLv.setPullRefreshEnabled(true);
        pullLv.setPullLoadEnabled(false);
        pullLv.setScrollLoadEnabled(true);
        pullLv.setOnRefreshListener(this);
        lv = pullLv.getRefreshableView();
        lv.setBackgroundResource(R.color.white);
        lv.setDivider(new ColorDrawable(getResources().getColor(R.color.main_color_bg)));
        lv.setDividerHeight(20);
        lv.setSelector(R.drawable.selector_listitem_bg);
        lv.setOnItemClickListener(this);
        adapter = new HistoryPeriodListAdapter(this);
        adapter.adapterClick(this);
        lv.setAdapter(adapter);
    }

    public void getData() {
        IProduct api = new ProductImpl();
        HashMap<String,String> params = new HashMap<>();
        params.put("id",goodsId);
        params.put("page", String.valueOf(page));
        params.put("perpage", String.valueOf(HomeConfig.PAGE_SIZE));
        params.put("showinfo", "true");
        api.getOldPeriodList(params,this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // When offline, page and mIsStart are left as they were, but the request still goes out.
        // Its failure then reaches result, which shows the no-network state or a toast.
        if(BaseApplication.getInstance().isNetworkAvailable()){
            mIsStart = true;
            page = 1;
        }
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if(BaseApplication.getInstance().isNetworkAvailable()){
            mIsStart = false;
            // Advanced only when online. An offline attempt leaves page where it was, so nothing
            // needs rolling back.
            page += 1;
        }
        getData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HistoryPeriod historyPeriod = (HistoryPeriod)adapter.getList().get(position);
        Intent goodInfo = new Intent(getApplicationContext(), GoodsInfoActivity.class);
        goodInfo.putExtra("pId", historyPeriod.getPeriod_id());
        goodInfo.putExtra("status", 1);
        startActivity(goodInfo);
    }

    @Override
    public void result(Object... object) {
        boolean isTrue = (Boolean)object[0];
        if(isTrue){//成功
            int flag = (Integer)object[1];
            Map<String,Object> map = (Map<String,Object>)object[2];
            switch (flag) {
                case 1:
                    if(map != null && map.size() != 0){
                        ArrayList<HistoryPeriod> periodList = (ArrayList<HistoryPeriod>)map.get("pList");
                        // A page shorter than PAGE_SIZE, or no list at all, marks the end. For
                        // example, if PAGE_SIZE were 10, a reply of 10 rows keeps loading enabled
                        // and a reply of 7 rows stops it.
                        boolean hasMoreData = !(periodList == null || periodList.size() < HomeConfig.PAGE_SIZE);
                        // First page: choose between the list and the empty-data layout, and hide
                        // the no-network page that an earlier failed load may have shown.
                        if(mIsStart){
                            hideProgressToast();
                            if (periodList == null || periodList.size() == 0) {
                                pullLv.setVisibility(View.GONE);
                                layoutNoneData.setVisibility(View.VISIBLE);
                            } else {
                                pullLv.setVisibility(View.VISIBLE);
                                layoutNoneData.setVisibility(View.GONE);
                            }
                            layoutNoneNet.setVisibility(View.GONE);
                        }else{
                            // Appending changes the adapter's own list in place, then passes that
                            // same list back through setList. If the adapter has no rows yet, the
                            // new page is used on its own.
                            ArrayList<HistoryPeriod>  list = (ArrayList<HistoryPeriod>)adapter.getList();
                            if(null != list && list.size() > 0){
                                if (periodList != null) {
                                    list.addAll(periodList);
                                }
                                periodList = list;
                            }
                        }
                        adapter.setList(periodList);
                        pullLv.onPullDownRefreshComplete();
                        pullLv.onPullUpRefreshComplete();
                        pullLv.setHasMoreData(hasMoreData);
                    }
                    break;
            }
        } else {//失败
            // Both refresh states are ended here so the pull header or footer does not keep
            // spinning after a failure.
            hideProgressToast();
            pullLv.onPullDownRefreshComplete();
            pullLv.onPullUpRefreshComplete();
            if(!BaseApplication.getInstance().isNetworkAvailable()){
                // The full-page no-network view appears only when no rows are on screen. With rows
                // already loaded, a toast is shown instead and the rows stay visible.
                if(adapter.getList() == null || adapter.getList().size() == 0) {
                    pullLv.setVisibility(View.GONE);
                    layoutNoneData.setVisibility(View.GONE);
                    layoutNoneNet.setVisibility(View.VISIBLE);
                }else{
                    Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
                }
            }else{//非网络异常
                // Undoes the page += 1 from onPullUpToRefresh so the next scroll asks for the same
                // page again. For example, a failed request for page 3 leaves page at 2, and the
                // next pull-up asks for 3 again.
                if(!mIsStart && page > 1){
                    page -= 1;
                }
                // On failure object[2] holds the error message rather than a map.
                String error = (String)object[2];
                Toast.makeText(getApplicationContext(), ""+error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The retry button reloads from the first page. The no-network page stays until a
        // first-page success hides it in result.
        mIsStart = true;
        page = 1;
        getData();
    }

    @Override
    public void pClick(int pos) {
        // pos indexes the adapter's list directly, the same list whose rows the adapter reports
        // clicks for.
        String user_home_id = ((HistoryPeriod) adapter.getList().get(pos)).getUser_home_id();
        String id = ((HistoryPeriod) adapter.getList().get(pos)).getUid();
        startActivity(new Intent(HistoryPeriodListActivity.this, PersonalCenterActivity.class).putExtra("home_id",user_home_id).putExtra("id",id));
    }
}
