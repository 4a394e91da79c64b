/*
 * Shows the user's exchange records in a paged pull-to-refresh list. afreshData checks the network
 * first, then shows either the no-network page or the list and calls getData. getData asks for one
 * page of HomeConfig.PAGE_SIZE records. A pull down resets to page 1 and marks the next load as a
 * fresh start; a pull up moves to the next page and marks it as an append. result() then either
 * replaces the adapter's list or adds to it, sets whether more pages exist, and steps the page
 * back when a load fails.
 */
package com.elraren.didi.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.adapter.ExchangeRecordListAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IRecord;
import com.elraren.didi.app.api.impl.RecordImpl;
import com.elraren.didi.app.bean.ExchangeRecordBean;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 兑换记录
 */
public class ExchangeRecordActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, IHttpResult {

    /**
     * 兑换记录
     */
    PullToRefreshListView listView;
    /**
     * The plain ListView held inside the pull-to-refresh wrapper; it carries the adapter and the
     * list styling.
     */
    ListView lv;
    /**
     * 兑换记录适配器
     */
    private ExchangeRecordListAdapter adapter;
    /**
     * Wraps the list and is swapped with mNoNetPage depending on the network state.
     */
    private LinearLayout accountBox;

    /**
     * 加载数据页数
     */
    private int page = 1;
    /**
     * 下拉刷新
     */
    private boolean mIsStart = true;


    private RelativeLayout mNoNetPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_record);
        loadTitleBar(true, "兑换记录", null);
        initView();
        afreshData();
    }

    /**
     * 初始化View
     */
    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.lv_exchange_record);
        listView.setPullRefreshEnabled(true);
        listView.setPullLoadEnabled(false);
        listView.setScrollLoadEnabled(true);
        listView.setOnRefreshListener(this);
        lv = listView.getRefreshableView();
        adapter = new ExchangeRecordListAdapter(this);
        lv.setAdapter(adapter);
        // The divider height is read from a dimension resource and converted by ResourceUtils.
        lv.setDividerHeight(ResourceUtils.getXml_Dp(this, R.dimen.half_dpi));
        lv.setSelector(android.R.color.transparent);

        accountBox = (LinearLayout) findViewById(R.id.box);
        mNoNetPage = (RelativeLayout) findViewById(R.id.no_net_page);

        Button mNoNetBtn = (Button) findViewById(R.id.no_net_btn);
        mNoNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button runs the full network check again, not just the request.
                afreshData();
            }
        });
    }

    /**
     * 重新刷新Data
     */
    public void afreshData() {
        // When offline no request is made; only the no-network page is shown.
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            mNoNetPage.setVisibility(View.VISIBLE);
            accountBox.setVisibility(View.GONE);
        } else {
            mNoNetPage.setVisibility(View.GONE);
            accountBox.setVisibility(View.VISIBLE);
            getData();
        }

    }

    /**
     * 获取我的兑换记录
     */
    private void getData() {
        showProgressToast("正在加载...");
        IRecord api = new RecordImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        // page counts from 1; for example page 3 asks for the third block of PAGE_SIZE records.
        params.put("page", "" + page);
        params.put("perpage", "" + HomeConfig.PAGE_SIZE);
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.getExchangeData(params, this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

        // The page and mode only change when online. When offline the request still goes out, and
        // since the page never moved, its failure has nothing to roll back.
        if (BaseApplication.getInstance().isNetworkAvailable()) {
            mIsStart = true;
            page = 1;
        }

        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull up asks for the next page and clears mIsStart, so result() adds the rows to the
        // list instead of replacing it.
        if (BaseApplication.getInstance().isNetworkAvailable()) {
            mIsStart = false;
            page += 1;
        }
        getData();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void result(Object... object) {
        boolean isTrue = (Boolean) object[0];
        if (isTrue) {
            int flag = (int) object[1];
            Map<String, Object> map = (Map<String, Object>) object[2];
            switch (flag) {
                case 1:
                    if (map != null && map.size() != 0) {
                        ArrayList<ExchangeRecordBean> accountList = (ArrayList<ExchangeRecordBean>) map
                                .get("gList");
                        boolean hasMoreData = false;
                        if (accountList != null) {
                            // A full page means more may follow; for example, with a PAGE_SIZE of
                            // 10, 10 rows leave loading on and 7 rows turn it off.
                            if (accountList.size() >= HomeConfig.PAGE_SIZE) {
                                hasMoreData = true;
                            }
                        }
                        ArrayList<ExchangeRecordBean> data;
                        // A fresh load replaces the list with the new page, or an empty list if
                        // none came back. lv is only made visible when rows arrived.
                        if (mIsStart) {
                            // 下拉刷新
                            data = accountList != null ? accountList
                                    : new ArrayList<ExchangeRecordBean>();
                            if (data.size() != 0) {
                                lv.setVisibility(View.VISIBLE);
                            }
                        } else {

                            // An append adds to the adapter's own list when it has rows; otherwise
                            // the new page, which may be null, becomes the list.
                            if ((data = (ArrayList<ExchangeRecordBean>) adapter
                                    .getList()) != null && data.size() > 0) {
                                if (accountList != null) {
                                    data.addAll(accountList);
                                }
                            } else {
                                data = accountList;
                            }
                        }
                        adapter.setList(data);
                        // 更新完成调用、参数为拉动刷新view
                        listView.onPullDownRefreshComplete();
                        listView.onPullUpRefreshComplete();
                        listView.setHasMoreData(hasMoreData);
                    }
                    break;
            }
        } else {
            // 更新完成调用、参数为拉动刷新view
            listView.onPullDownRefreshComplete();
            listView.onPullUpRefreshComplete();
            if (!BaseApplication.getInstance().isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(),
                        R.string.pull_to_refresh_network_error,
                        Toast.LENGTH_SHORT).show();
            } else
            {
                // A failed page load steps the page back so the next pull up asks for it again;
                // for example, if page 3 fails, page goes back to 2 and the next pull up requests
                // 3.
                if (!mIsStart && page > 1) {
                    page -= 1;
                }
                String error = (String)object[2];
                Toast.makeText(getApplicationContext(), error,
                       Toast.LENGTH_SHORT).show();
            }
        }
        // The progress toast is hidden at the end of both the success and the failure branches.
        hideProgressToast();
    }

}
