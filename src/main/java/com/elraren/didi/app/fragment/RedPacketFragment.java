/*
 * Shows the user's red packets of one status in a pull-to-refresh list, with paging, a detail
 * screen and exchanging a packet. status comes from the arguments and filters the server query.
 * page and mIsStart decide whether a reply replaces the list or is appended to it, and
 * mPageLoading lets a failed load-more step page back. Server replies come through result, keyed
 * by flag: 9 for the list and 6 for an exchange. A successful exchange, here or on the detail
 * screen, reloads the list. After each list reply, afreshData switches between the list and an
 * empty-state panel.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.BaseActivity;
import com.elraren.didi.app.activity.MyRedPacketActivity;
import com.elraren.didi.app.activity.RedPacketInfoActivity;
import com.elraren.didi.app.activity.RedPacketRegularWebActivity;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.adapter.RedPacketListAdapter;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.ICoupons;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.impl.CouponsImpl;
import com.elraren.didi.app.bean.RedPacket;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @title：我的红包
 */
public class RedPacketFragment extends Fragment implements AdapterView.OnItemClickListener, IHttpResult, PullToRefreshBase.OnRefreshListener<ListView>, RedPacketListAdapter.IExchange {

    private TextView mRedPacketRegular;
    private ListView lv;
    private RedPacketListAdapter adapter;
    private View view;
    private PullToRefreshListView lvRecord;
    /**
     * Host activity, captured on first view creation. Later casts treat it as a BaseActivity, and
     * result and the reload paths treat it as a MyRedPacketActivity.
     */
    private Activity mActivity;
    private String status;//1未使用，2已使用
    private LinearLayout mBox;
    private TextView mNopackHint;
    private ImageView mNopackImg;
    private RelativeLayout mNoNetPage;
    /**
     * page 第几页
     */
    private int page = 1;

    /**
     * True when the next list reply should replace the adapter's list; false when it should be
     * appended.
     */
    private boolean mIsStart = true;

    /**
     * true while a load-more request that advanced page has not yet returned.
     */
    private boolean mPageLoading = false;

    /**
     * Passes status through the arguments Bundle so it survives fragment recreation; onCreate
     * reads it back.
     */
    public static RedPacketFragment newInstance(String status) {

        RedPacketFragment redPacketFragment = new RedPacketFragment();
        Bundle b = new Bundle();
        b.putString("status", status);
        redPacketFragment.setArguments(b);
        return redPacketFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        status = getArguments().getString("status");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On first creation only, this inflates and wires the views and starts loading the first
        // page behind a progress toast.
        if (view == null) {
            mActivity = getActivity();
            view = inflater.inflate(R.layout.fragment_red_packet, container, false);
            initialView();
            ((BaseActivity) mActivity).showProgressToast("");
            getData(String.valueOf(HomeConfig.PAGE_SIZE));
        }
        // A View can have only one parent, so the cached view is detached from its old container
        // before being returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initialView() {

        lvRecord = (PullToRefreshListView) view.findViewById(R.id.lv_red_packet);
        lvRecord.setPullRefreshEnabled(true);
        lvRecord.setPullLoadEnabled(false);
        lvRecord.setScrollLoadEnabled(true);
        lvRecord.setOnRefreshListener(this);

        lv = lvRecord.getRefreshableView();

        adapter = new RedPacketListAdapter(mActivity);
        lv.setAdapter(adapter);
        adapter.exchange(this);
        lv.setDividerHeight(ResourceUtils.getXml_Dp(mActivity, R.dimen.half_dpi));
        lv.setOnItemClickListener(this);

        mRedPacketRegular = (TextView) view.findViewById(R.id.red_packet_regular);
        mRedPacketRegular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, RedPacketRegularWebActivity.class);
                startActivity(intent);
            }
        });


        mBox = (LinearLayout) view.findViewById(R.id.fragment_red_packet_box);
        mNoNetPage = (RelativeLayout) view.findViewById(R.id.no_net_page);

        mNopackHint = (TextView) view.findViewById(R.id.no_net_title);
        // Status "1" and status "2" each get their own empty-state hint; any other value keeps the
        // layout's text.
        if ("1".equals(status)) {
            mNopackHint.setText("您暂无可用红包哦~");
        } else if ("2".equals(status)) {
            mNopackHint.setText("您没有红包记录哦~");
        }

        mNopackImg = (ImageView) view.findViewById(R.id.no_net_img);
        mNopackImg.setImageResource(R.drawable.red_icon_wu);


        // The empty-state button opens TabHostActivity with index 2. CLEAR_TOP with SINGLE_TOP
        // brings an existing instance forward and clears activities above it instead of stacking a
        // new one.
        Button mNoNetBtn = (Button) view.findViewById(R.id.no_net_btn);
        mNoNetBtn.setText("获取红包");
        mNoNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, TabHostActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("index",2);
                startActivity(intent);
            }
        });

    }

    /**
     * 界面重现，无数据判断
     */
    private void afreshData() {
        // The list panel shows only when the adapter holds at least one packet. A null adapter or
        // an empty list shows the empty-state panel instead.
        if (adapter != null) {
            if (adapter.getList() != null && adapter.getList().size() > 0) {
                mNoNetPage.setVisibility(View.GONE);
                mBox.setVisibility(View.VISIBLE);
            } else {
                mNoNetPage.setVisibility(View.VISIBLE);
                mBox.setVisibility(View.GONE);
            }
        } else {
            mNoNetPage.setVisibility(View.VISIBLE);
            mBox.setVisibility(View.GONE);
        }

    }

    /**
     * 获取我的红包列表
     *
     * @param pagesize 条目数
     */
    private void getData(String pagesize) {

        // page is read at call time, so callers set it before calling. The reply comes back to
        // result with flag 9.
        ICoupons api = new CouponsImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", "" + page);
        // Always PAGE_SIZE. Reloads after an exchange or a returned recharge ask page 1 again,
        // so paging continues from page 2 afterwards.
        params.put("perpage", pagesize);
        params.put("type", "all");//红包类型
        params.put("filter", status);
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.getUserCouponsList(params, this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the detail screen with request code 1. onActivityResult reloads the list when that
        // screen returns 11.
        startActivityForResult(new Intent(mActivity, RedPacketInfoActivity.class).putExtra("packet", (RedPacket) adapter.getList().get(position)), 1);
    }

    @Override
    public void result(Object... object) {

        // object[0] is the success flag. On success, object[1] is the request flag and object[2] a
        // map; on failure, object[2] is an error message.
        boolean isTrue = (boolean) object[0];
        if (isTrue) {

            int flag = (int) object[1];
            Map<String, Object> map = (Map<String, Object>) object[2];
            switch (flag) {

                case 9://我的红包列表
                    // Any successful list reply ends a pending load-more, so a later failure does
                    // not step page back.
                    mPageLoading = false;
                    boolean hasMoreData = true;

                    if (map != null && map.size() != 0) {
                        ArrayList<RedPacket> data = null;

                        ArrayList<RedPacket> pList = (ArrayList<RedPacket>) map.get("pList");

                        // A fresh load replaces the list and shows the rules link only when the
                        // list has packets. The link keeps its state while pages are appended.
                        if(mIsStart){
                            data = pList;
                            if(pList!=null&&pList.size()!=0)
                                mRedPacketRegular.setVisibility(View.VISIBLE);
                            else
                                mRedPacketRegular.setVisibility(View.GONE);
                        }else{
                            // Appending adds to the adapter's current list. If that list is null
                            // or empty, the new page becomes the list.
                            data = (ArrayList<RedPacket>) adapter.getList();
                            if (data != null&&data.size()>0) {
                                if (pList!=null)
                                    data.addAll(pList);
                            }else{
                                data = pList;
                            }
                        }


                        // A page shorter than PAGE_SIZE ends paging. Example: with a page size of
                        // 10, a reply of 7 packets sets hasMoreData to false.
                        if (pList == null || pList.size() < HomeConfig.PAGE_SIZE) {
                            hasMoreData = false;
                        }

                        adapter.setList(data);
                    }

                    // Both refresh indicators are reset because the reply may come from either a
                    // pull-down or a load-more.
                    lvRecord.onPullDownRefreshComplete();
                    lvRecord.onPullUpRefreshComplete();
                    lvRecord.setHasMoreData(hasMoreData);

                    afreshData();

                    break;

                case 6:

                    if (map == null || map.size() == 0) {
                        break;
                    }
                    // A successful exchange reloads the list, from page 1 only when the network is
                    // available. The server's msg is shown whether or not the exchange succeeded,
                    // but an empty reply shows nothing.
                    boolean isExchangeSuc = (boolean) map.get("isExchangeSuc");
                    if (isExchangeSuc) {
                        if (BaseApplication.getInstance().isNetworkAvailable()) {
                            mIsStart = true;
                            page = 1;
                        }
                        ((MyRedPacketActivity) mActivity).showProgressToast("");
                        getData(String.valueOf(HomeConfig.PAGE_SIZE));
                    }
                    String msg = (String) map.get("msg");
                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                    break;
            }

        } else {

            // Rolls back the page advanced by onPullUpToRefresh so the next load-more asks for the
            // same page. Example: if page 3 fails, page returns to 2, and the next load-more
            // requests 3 again.
            if (mPageLoading) {
                page--;
                mPageLoading = false;
            }
            lvRecord.onPullDownRefreshComplete();
            lvRecord.onPullUpRefreshComplete();

            if (!BaseApplication.getInstance().isNetworkAvailable()) {
                Toast.makeText(mActivity, R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
            } else {
                String error = (String) object[2];
                Toast.makeText(mActivity, "" + error, Toast.LENGTH_SHORT).show();
            }
        }
        ((MyRedPacketActivity) mActivity).progressHide();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets to page 1 only when the network is available. Otherwise the request still goes
        // out with the current page and mode.
        if (BaseApplication.getInstance().isNetworkAvailable()) {
            mIsStart = true;
            page = 1;
        }
        getData(String.valueOf(HomeConfig.PAGE_SIZE));

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Advances page and marks a load-more only when the network is available. The failure
        // branch of result uses mPageLoading to undo the advance.
        if (BaseApplication.getInstance().isNetworkAvailable()) {
            mIsStart = false;
            page++;
            mPageLoading = true;
        }
        getData(String.valueOf(HomeConfig.PAGE_SIZE));
    }

    @Override
    public void ToExchange(int pos) {

        // give decides the wording: "point" and "money" each get a message built with amount, and
        // any other value gives an empty hint.
        RedPacket packet = (RedPacket) adapter.getList().get(pos);

        String give = packet.getGive();
        String amount = packet.getAmount();
        String user_code_id = packet.getUser_code_id();
        String coupon_code = packet.getCoupon_code();

        String str = "";

        if ("point".equals(give)) {
            str = amount + "福分直接充值进您的账户中";
        } else if ("money".equals(give)) {
            str = amount + "夺宝币直接充值进您的账户中";
        }

        exchangeDialog(str, user_code_id, coupon_code);
    }

    /**
     * @introduce 是否确认兑换
     */
    private void exchangeDialog(String hint, final String user_code_id, final String coupon_code) {

        final CustomDialog cDialog = ((BaseActivity) mActivity).backHintDialog(mActivity, Effectstype.Fadein, null, hint, 300, "取消", "兑换");
        cDialog.setConfirmClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cDialog.dismiss();
            }
        }).setCancelClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cDialog.dismiss();

                ((BaseActivity) mActivity).showProgressToast("");
                // The reply arrives in result with flag 6, which reloads the list on success.
                exchange(user_code_id, coupon_code);
            }
        });

    }

    /**
     * @introduce 兑换红包
     */
    private void exchange(String user_code_id, String coupon_code) {
        // Sends only the packet's two ids, with no token, unlike getData.
        ICoupons api = new CouponsImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_code_id", user_code_id);
        params.put("coupon_code", coupon_code);
        api.usercouponsExchange(params, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 11 is what RedPacketInfoActivity sets after an exchange; the list is then
        // reloaded from its first page.
        if (requestCode == 1 && resultCode == 11) {
            // Uses the same network-gated reset to page 1 as onPullDownToRefresh.
            if (BaseApplication.getInstance().isNetworkAvailable()) {
                mIsStart = true;
                page = 1;
            }
            ((MyRedPacketActivity) mActivity).showProgressToast("");
            getData(String.valueOf(HomeConfig.PAGE_SIZE));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
