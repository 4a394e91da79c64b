/*
 * Shows a paged list of the user's purchase records for one status, fetched through
 * RecordImpl.getMyBuyRecord, with result() receiving the answer. The page and mIsStart fields
 * decide whether a reply replaces or extends the adapter's list. Pull-down and initialData restart
 * at page 1, and pull-up requests the next page. An empty result swaps the list for a no-data
 * panel whose text leads to the home tab. Tapping a row opens that record's detail screen with its
 * period id.
 */
package com.elraren.didi.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.BaseActivity;
import com.elraren.didi.app.activity.MyBuyRecordActivity;
import com.elraren.didi.app.activity.MyBuyRecordInfoActivity;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.adapter.MyBuyRecordListAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IRecord;
import com.elraren.didi.app.api.impl.RecordImpl;
import com.elraren.didi.app.bean.MyBuyRecord;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.ResourceUtils;
import com.elraren.didi.app.utils.ViewFindUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的购买记录页面
 */
public class MyBuyRecordFragment extends Fragment implements AdapterView.OnItemClickListener,IHttpResult, PullToRefreshBase.OnRefreshListener<ListView>,View.OnClickListener {
    /**
     * Set only on the first onCreateView; result() casts it to MyBuyRecordActivity, so this
     * fragment must be hosted by that activity.
     */
    private Activity mActivity;
    private View view;
    private String status;//状态
    private PullToRefreshListView lvRecord;
    private ListView lv;
    private MyBuyRecordListAdapter adapter;
    /**
     * Sent as the "region" request parameter; only initialData changes it.
     */
    public int region = 0;//盟区域
    /**
     * True means the next successful result replaces the adapter's list; false means it is
     * appended.
     */
    private boolean mIsStart = true;
    /**
     * One-based page number sent with each request; reset to 1 on restart, incremented by pull-up,
     * and stepped back after a failed load-more.
     */
    private int page = 1;
    private LinearLayout layoutNoneData;
    private TextView tvNoneData;// 没有数据文字提示

    public int getRegion() {
        return region;
    }

    public static MyBuyRecordFragment newInstance(String status) {
        MyBuyRecordFragment fragment = new MyBuyRecordFragment();
        Bundle b = new Bundle();
        b.putString("status", status);
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status comes only from the arguments written by newInstance; without them this line
        // fails on null.
        status = getArguments().getString("status");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached so setup and the first fetch run once, and later calls
        // return the same populated view.
        if (view == null) {
            mActivity = getActivity();
            view = inflater.inflate(R.layout.fragment_my_buy_record, container, false);
            initialView();
            ((BaseActivity) mActivity).showProgressToast("正在加载...");
            getData();
        }
        // The cached view may still belong to the previous container; since a View can have only
        // one parent, it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initialView() {
        layoutNoneData = (LinearLayout) ViewFindUtils.find(view,
                R.id.layout_no_buy_record);
        tvNoneData = (TextView) ViewFindUtils
                .find(view, R.id.tv_no_buy_record);
        // Tapping the no-data text is handled by onClick, which goes to the home tab.
        tvNoneData.setOnClickListener(this);

        lvRecord = (PullToRefreshListView) view.findViewById(R.id.lv_my_record);
        lvRecord.setPullRefreshEnabled(true);
        lvRecord.setPullLoadEnabled(false);
        lvRecord.setScrollLoadEnabled(true);
        lvRecord.setOnRefreshListener(this);
        lv = lvRecord.getRefreshableView();
        adapter = new MyBuyRecordListAdapter(mActivity);
        lv.setAdapter(adapter);
        lv.setBackgroundResource(R.color.white);
        // The list starts hidden and is first shown when a first-page result arrives.
        lv.setVisibility(View.GONE);
        lv.setDividerHeight(ResourceUtils.getXml_Dp(mActivity, R.dimen.half_dpi));
        lv.setSelector(R.drawable.selector_listitem_bg);
        lv.setOnItemClickListener(this);

    }
    /**
     * Restarts from page 1 in replace mode with a new region filter; it uses getActivity() and
     * requires a MyBuyRecordActivity host.
     */
    public void initialData(int region) {//region盟区域
        this.region = region;
        ((MyBuyRecordActivity) getActivity()).showProgressToast("正在加载...");
        page = 1;
        mIsStart = true;
        getData();// 获取参与记录
    }

    /**
     * 获取数据
     */
    private void getData() {
        IRecord api = new RecordImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", "" + page);// 页码
        params.put("perpage", "" + HomeConfig.PAGE_SIZE);// 每次读取的记录数
        params.put("status", status);
        params.put("region", "" + region);// 结果筛选
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.getMyBuyRecord(params, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or beyond the loaded record count, such as an extra row added by the list
        // widget, open nothing.
        if(position < adapter.getList().size()){
            MyBuyRecord record = (MyBuyRecord) adapter.getList().get(position);
            String pId = record.getPeriod_id();
            Intent intent = new Intent(mActivity, MyBuyRecordInfoActivity.class);
            intent.putExtra("pId", pId);
            startActivity(intent);
        }
    }

    @Override
    public void result(Object... object) {
        boolean isTrue = (Boolean) object[0];
        if (isTrue) {
            int flag = (Integer) object[1];
            Map<String, Object> map;
            switch (flag) {
                case 1:
                    map = (Map<String, Object>) object[2];
                    if (map != null && map.size() != 0) {
                        ArrayList<MyBuyRecord> recordList = (ArrayList<MyBuyRecord>) map.get("recordList");

                        // A full page of at least PAGE_SIZE rows keeps load-more enabled; a
                        // shorter page disables it.
                        boolean hasMoreData;
                        if (recordList != null && recordList.size() >= HomeConfig.PAGE_SIZE) {
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                        ArrayList<MyBuyRecord> data = null;
                        if (mIsStart) {
                            data = recordList;
                            lv.setVisibility(View.VISIBLE);
                        } else {
                            // Appends in place to the adapter's own list and skips a null page; if
                            // the adapter holds nothing, the new page, possibly null, becomes the
                            // data.
                            data = (ArrayList<MyBuyRecord>) adapter.getList();
                            if (data != null && data.size() > 0) {
                                if (recordList != null) {
                                    data.addAll(recordList);
                                }
                            } else {
                                data = recordList;
                            }
                        }
                        adapter.setList(data);

                        // Both completion calls are needed because the request may have come from
                        // either gesture.
                        lvRecord.onPullDownRefreshComplete();
                        lvRecord.onPullUpRefreshComplete();
                        lvRecord.setHasMoreData(hasMoreData);

                        // With no rows at all, the whole pull-to-refresh view is hidden and the
                        // no-data panel is shown instead; any rows reverse this.
                        if (data != null && data.size() != 0) {
                            layoutNoneData.setVisibility(View.GONE);
                            lvRecord.setVisibility(View.VISIBLE);
                        } else {
                            layoutNoneData.setVisibility(View.VISIBLE);
                            lvRecord.setVisibility(View.GONE);
                        }

                    }
                    break;
                default:
                    break;
            }
        } else {
            lvRecord.onPullDownRefreshComplete();
            lvRecord.onPullUpRefreshComplete();

            // Offline, the page is not rolled back because the pull handlers leave it unchanged
            // when there is no network.
            if (!BaseApplication.getInstance().isNetworkAvailable()) {
                Toast.makeText(mActivity, R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
            } else{
                // Undoes the pull-up increment so the next load-more retries the same page; for
                // example, a failed page 2 goes back to 1, and the next pull-up asks for 2 again.
                if (!mIsStart && page > 1) {
                    page--;
                }
                String error = (String) object[2];
                Toast.makeText(mActivity, "" + error, Toast.LENGTH_SHORT).show();
            }
        }
        ((MyBuyRecordActivity) mActivity).hideProgress();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Offline, the state is kept but the request still goes out, so result() ends the refresh
        // and shows the network message.
        if (BaseApplication.getInstance().isNetworkAvailable()) {
            mIsStart = true;
            page = 1;
        }
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (BaseApplication.getInstance().isNetworkAvailable()) {
            mIsStart = false;
            page++;
        }
        getData();
    }

    @Override
    public void onClick(View v) {
        // 点击进入首页
        Intent intent2 = new Intent(mActivity, TabHostActivity.class);
        // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing TabHostActivity and
        // delivers this intent to that instance instead of creating a new one.
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清除task上存活的activity
        intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);// 保持实例唯一
        intent2.putExtra("index", 0);//返回首页
        startActivity(intent2);
    }
}
