/*
 * Shows a paged list of account money records for one type, fetched through
 * RechargeImpl.getMoneyLog with this fragment as the callback that receives the answer in
 * result(). The type comes from the arguments and picks the header labels, and whether the
 * transfer-out total is shown. The page and mIsStart fields are shared by every request path.
 * Pull-down and initialData reset to page 1 and replace the list. Pull-up moves to the next page
 * and appends to the adapter's list. A failed load-more steps the page back.
 */
package com.elraren.didi.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.BaseActivity;
import com.elraren.didi.app.adapter.MyAccountListAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IRecharge;
import com.elraren.didi.app.api.impl.RechargeImpl;
import com.elraren.didi.app.bean.MyAccountDetails;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 账户余额明细主界面
 */
public class MyAccountDetailsFragment extends Fragment implements IHttpResult, PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Captured only on the first onCreateView and cast to BaseActivity for the progress toast, so
     * the host must be a BaseActivity.
     */
    private Activity mActivity;
    private View view;
    private String type;
    private LinearLayout layoutTotalMoney;
    private LinearLayout layoutTransferTitle;
    private LinearLayout layoutTotalOutMoney;
    private TextView tvTotalOutMoney;
    private TextView tvTotalMoney;
    /**
     * Sent as the "region" request parameter; only initialData changes it.
     */
    public int region = 0;//盟区域
    private TextView tvTotalMoneyHint;
    private PullToRefreshListView lvDetails;
    private ListView lv;
    private MyAccountListAdapter adapter;
    /**
     * True means the next successful result replaces the adapter's list; false means it is
     * appended.
     */
    private boolean mIsStart = true;
    /**
     * One-based page number sent with each request; pull-down and initialData reset it to 1, and
     * pull-up adds one.
     */
    private int page = 1;

    public int getRegion() {
        return region;
    }

    /**
     * The type travels in the arguments Bundle so onCreate can read it back, including when the
     * system recreates the fragment.
     */
    public static MyAccountDetailsFragment newInstance(String type) {
        MyAccountDetailsFragment fragment = new MyAccountDetailsFragment();
        Bundle b = new Bundle();
        b.putString("type", type);
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on newInstance having set arguments; a fragment built with the bare constructor
        // has null arguments and fails here.
        type = getArguments().getString("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so inflation, setup and the first fetch run once; later calls reuse
        // the same view and keep its loaded data.
        if (view == null) {
            mActivity = getActivity();
            view = inflater.inflate(R.layout.fragment_my_account_details, container, false);
            initialView();
            ((BaseActivity) mActivity).showProgressToast("正在加载...");
            getData();
        }
        // A cached view may still be attached to the previous container, and a View can have only
        // one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }


    private void initialView() {
        layoutTotalMoney = (LinearLayout) view.findViewById(R.id.layout_total_money);
        layoutTransferTitle = (LinearLayout) view.findViewById(R.id.transfer_title);
        layoutTotalOutMoney = (LinearLayout) view.findViewById(R.id.ll_total_out_money);
        tvTotalOutMoney = (TextView) view.findViewById(R.id.tv_total_out_money);
        tvTotalMoney = (TextView) view.findViewById(R.id.tv_total_money);
        tvTotalMoneyHint = (TextView) view.findViewById(R.id.tv_total_money_hint);
        // Type "2" shows the transfer header and the out-total row; "0" and "1" hide both; any
        // other value leaves the layout defaults and the default label.
        if ("0".equals(type)) {
            tvTotalMoneyHint.setText("总充值金额：");
            layoutTotalOutMoney.setVisibility(View.GONE);
            layoutTransferTitle.setVisibility(View.GONE);
        } else if ("1".equals(type)) {
            tvTotalMoneyHint.setText("总消费金额：");
            layoutTotalOutMoney.setVisibility(View.GONE);
            layoutTransferTitle.setVisibility(View.GONE);
        } else if ("2".equals(type)) {
            tvTotalMoneyHint.setText("转入总额：");
            layoutTotalOutMoney.setVisibility(View.VISIBLE);
            layoutTransferTitle.setVisibility(View.VISIBLE);
        }
        lvDetails = (PullToRefreshListView) view.findViewById(R.id.lv_my_account_details);
        lvDetails.setPullRefreshEnabled(true);
        lvDetails.setPullLoadEnabled(false);
        lvDetails.setScrollLoadEnabled(true);
        lvDetails.setOnRefreshListener(this);
        lv = lvDetails.getRefreshableView();
        adapter = new MyAccountListAdapter(mActivity);
        adapter.setType(type);
        lv.setAdapter(adapter);
        lv.setDividerHeight(ResourceUtils.getXml_Dp(mActivity, R.dimen.half_dpi));
        lv.setSelector(android.R.color.transparent);
    }

    /**
     * Restarts from page 1 in replace mode with the new region filter; mActivity must already be
     * set, so call it only after onCreateView.
     */
    public void initialData(int region) {//region盟区域
        this.region = region;
        ((BaseActivity) mActivity).showProgressToast("正在加载...");
        page = 1;
        mIsStart = true;
        getData();// 获取账户明细
    }


    /**
     * 获取账户明细数据
     */
    private void getData() {
        IRecharge api = new RechargeImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", "" + page);// 页码
        params.put("perpage", "" + HomeConfig.PAGE_SIZE);// 每次读取的记录数
        params.put("type", type);
        params.put("region", "" + region);// 结果筛选
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        // The reply is delivered to result(), which decides between replacing and appending using
        // the page and mIsStart set before this call.
        api.getMoneyLog(params, this);
    }

    @Override
    public void result(Object... object) {
        // Expects object[0] as the success flag, object[1] as the request flag on success, and
        // object[2] as the data map or the error text.
        boolean isTrue = (Boolean) object[0];
        if (isTrue) {
            int flag = (Integer) object[1];
            Map<String, Object> map = null;
            switch (flag) {
                case 1:
                    map = (Map<String, Object>) object[2];
                    if (map != null && map.size() != 0) {
                        // A missing list is treated as an empty page so the append and size checks
                        // below never see null.
                        ArrayList<MyAccountDetails> accountList = (ArrayList<MyAccountDetails>) map.get("accountList");
                        if (accountList == null) {
                            accountList = new ArrayList<MyAccountDetails>();
                        }
                        if ("0".equals(type) || "1".equals(type)) {
                            String totalMoney = (String) map.get("totalMoney");
                            if (totalMoney.contains("-")) {
                                totalMoney = totalMoney + " 夺宝币";
                            } else {
                                totalMoney = totalMoney + " 夺宝币";
                            }
                            tvTotalMoney.setText(totalMoney);
                        } else if ("2".equals(type)) {
                            String totalInMoney = (String) map.get("totalInMoney");
                            totalInMoney = totalInMoney + " 夺宝币";

                            tvTotalMoney.setText(totalInMoney);

                            String totalOutMoney = (String) map.get("totalOutMoney");
                            totalOutMoney = totalOutMoney + " 夺宝币";

                            tvTotalOutMoney.setText(totalOutMoney);
                        }


                        // A page with at least PAGE_SIZE rows may be followed by more, so loading
                        // stays on; a shorter page, including an empty one, ends further loading.
                        boolean hasMoreData = true;
                        if (accountList != null && accountList.size() >= HomeConfig.PAGE_SIZE) {
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                        ArrayList<MyAccountDetails> data = null;
                        // On a first page the list and total header are made visible only when
                        // rows came back; an empty first page leaves their visibility unchanged.
                        if (mIsStart) {
                            data = accountList;
                            if (data.size() != 0) {
                                lv.setVisibility(View.VISIBLE);
                                layoutTotalMoney.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Appends in place to the list the adapter already holds; if that is
                            // null or empty, the new page is used on its own.
                            data = (ArrayList<MyAccountDetails>) adapter.getList();
                            if (data != null && data.size() > 0) {
                                data.addAll(accountList);
                            } else {
                                data = accountList;
                            }
                        }
                        adapter.setList(data);
                        // Both completion calls are made because either the pull-down or the
                        // load-more gesture may have started this request.
                        lvDetails.onPullDownRefreshComplete();
                        lvDetails.onPullUpRefreshComplete();
                        lvDetails.setHasMoreData(hasMoreData);

                    }
                    break;
            }
        } else {
            lvDetails.onPullDownRefreshComplete();
            lvDetails.onPullUpRefreshComplete();
            // When offline, the page is not stepped back because the pull handlers skip their page
            // change when there is no network.
            if (!BaseApplication.getInstance().isNetworkAvailable()) {
                Toast.makeText(mActivity, R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
            } else {
                // Undoes the pull-up increment so the next load-more asks for the same page again;
                // for example, a failed page 3 resets to 2, and the next pull-up requests 3 again.
                if (!mIsStart && page > 1) {
                    page--;
                }
                String error = (String) object[2];
                Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
            }
        }
        ((BaseActivity) mActivity).hideProgressToast();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Offline, the state is left as it was but a request is still sent, so the failure branch
        // of result() shows the network message and ends the refresh animation.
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
}
