/*
 * Shows the user's points total and a paged list of point records fetched over the network.
 * afreshData picks the no-network page or the content and starts a load. The pull-down handler
 * resets to page 1 and the pull-up handler moves to the next page. getData sends the current page
 * with the stored token, with this activity as the callback. result then fills in the total,
 * replaces or extends the list, and rolls the page back when an append fails. page and mIsStart
 * are set by the refresh handlers before each request and read again in result, so they must
 * describe the request in flight.
 */
package com.elraren.didi.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.adapter.MyIntegralListAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IRecord;
import com.elraren.didi.app.api.impl.RecordImpl;
import com.elraren.didi.app.bean.IntegralDetailsBean;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyIntegralActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, IHttpResult {

    private LinearLayout myIntegralBox;
    private MyIntegralListAdapter adapter;
    private ListView lv;

    private PullToRefreshListView mListView;

    /**
     * Page number sent with each request: reset to 1 by pull-down, incremented by pull-up, and
     * decremented again when an append fails.
     */
    private int page = 1;//当前加载页
    /**
     * True means the next result replaces the list, false means it is appended. It starts true so
     * the first load replaces the list.
     */
    private boolean mIsStart = true;
    private RelativeLayout mNoNetPage;
    private TextView mTotalIntegral;
    private TextView mIntegralTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_integral);
        loadTitleBar(true, "我的福分", null);
        initView();
        afreshData();
    }

    private void initView() {
        mTotalIntegral = (TextView) findViewById(R.id.tv_total_integral);
        mIntegralTitle = (TextView) findViewById(R.id.tv_integral_title);


        mListView = (PullToRefreshListView) findViewById(R.id.lv_my_integral_details);
        mListView.setPullRefreshEnabled(true);
        // Pull-load is off and scroll-load is on, so the next page is requested by scrolling to
        // the end rather than by dragging.
        mListView.setPullLoadEnabled(false);
        mListView.setScrollLoadEnabled(true);
        mListView.setOnRefreshListener(this);
        lv = mListView.getRefreshableView();
        adapter = new MyIntegralListAdapter(this);
        lv.setAdapter(adapter);
        lv.setDividerHeight(ResourceUtils.getXml_Dp(this, R.dimen.half_dpi));
        lv.setSelector(android.R.color.transparent);
        myIntegralBox = (LinearLayout) findViewById(R.id.my_integral_box);
        mNoNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
        Button mNoNetBtn = (Button) findViewById(R.id.no_net_btn);
        mNoNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afreshData();
            }
        });
    }

    //无网络和重新加载界面
    public void afreshData() {
        // Offline, only the no-network page shows; its retry button calls this method again to
        // re-check.
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            mNoNetPage.setVisibility(View.VISIBLE);
            myIntegralBox.setVisibility(View.GONE);
        } else {
            mNoNetPage.setVisibility(View.GONE);
            myIntegralBox.setVisibility(View.VISIBLE);
            getData();
        }
    }

    private void getData() {
        IRecord api = new RecordImpl();
        HashMap<String, String> params = new HashMap<>();
        // Every value is sent as a string; perpage also decides in result whether a further page
        // exists.
        params.put("page", page + "");
        params.put("region", -1 + "");
        params.put("perpage", HomeConfig.PAGE_SIZE + "");
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.getIntegralList(params, this);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Page state changes only when online. An offline pull still calls getData but leaves page
        // as it was, and the failure branch shows a network toast without a rollback.
        if (BaseApplication.getInstance().isNetworkAvailable()) {
            mIsStart = true;
            page = 1;
        }
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // For example, page 2 becomes 3 and mIsStart false marks the result to be appended.
        if (BaseApplication.getInstance().isNetworkAvailable()) {
            mIsStart = false;
            page++;
        }
        getData();
    }




    @Override
    public void result(Object... object) {
        // object[0] is the success flag. On success object[1] is the request flag and object[2] a
        // result map; on failure object[2] is the error message.
        boolean isTrue = (Boolean) object[0];
        if (isTrue) {
            int flag = (int) object[1];
            Map<String, Object> map = (Map<String, Object>) object[2];
            switch (flag) {
                case 1:
                    // An empty response only stops both refresh indicators; the list and totals
                    // stay as they were.
                    if (map == null || map.size() == 0) {
                        mListView.onPullDownRefreshComplete();
                        mListView.onPullUpRefreshComplete();
                        break;
                    }
                    ArrayList<IntegralDetailsBean.ListBean> accountList;
                    ArrayList<IntegralDetailsBean.ListBean> list;
                    accountList = (ArrayList<IntegralDetailsBean.ListBean>) map.get("accountList");
                    if (accountList == null) {
                        accountList = new ArrayList<>();
                    }
                    int totalPoints = (int) map.get("totalPoints");
                    mTotalIntegral.setText("" + totalPoints);
                    // Integer division turns points into whole coins, e.g. 250 points gives 2.
                    mIntegralTitle.setText("100福分=1元,支付时可抵现金" + totalPoints / 100 + "夺宝币");

                    boolean hasMoreData = true;
                    // A short page marks the last page, e.g. with PAGE_SIZE 10 a page of 7 records
                    // sets hasMoreData to false.
                    if (accountList == null || accountList.size() < HomeConfig.PAGE_SIZE) {
                        hasMoreData = false;
                    }
                    // On a first-page load the list is made visible only when it has records.
                    if (mIsStart) {
                        list = accountList;
                        if(list.size() !=0) {
                            lv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Appending adds the new records to the adapter's own list object; if that
                        // list is null or empty, the new page is used instead.
                        list = (ArrayList<IntegralDetailsBean.ListBean>) adapter.getList();
                        if (list != null && list.size() > 0) {
                            list.addAll(accountList);
                        } else {
                            list = accountList;
                        }
                    }
                    adapter.setList(list);
                    // Both indicators are stopped because either gesture may have started this
                    // request.
                    mListView.onPullDownRefreshComplete();
                    mListView.onPullUpRefreshComplete();
                    mListView.setHasMoreData(hasMoreData);
                    break;
                default:
                    break;
            }
        } else {

            mListView.onPullDownRefreshComplete();
            mListView.onPullUpRefreshComplete();
            if (!BaseApplication.getInstance().isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
            } else {
                // Failed append from page 3 drops back to 2, so the next scroll asks for the same
                // page again.
                if (!mIsStart && page > 1) {
                    page--;
                }
                String error = (String) object[2];
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
            }
        }
        // Runs after every callback, success or failure, to close any progress indicator.
        hideProgressToast();
    }

}
