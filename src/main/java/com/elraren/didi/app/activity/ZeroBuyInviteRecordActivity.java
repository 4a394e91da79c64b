/*
 * Shows a paged, pull-to-refresh list of invite records for the period id passed in the "pid"
 * extra. onCreate either shows the no-network page or requests page 1. Pull-down resets to page 1,
 * pull-up moves to the next page, and the retry button re-sends the current page. Every request
 * goes through getData, and its answer arrives in result, which replaces or appends the adapter's
 * list depending on mIsStart and rolls page back if an advanced page fails. page, mIsStart and
 * mPageAdvanced are the state shared between the refresh callbacks and result.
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
import com.elraren.didi.app.adapter.ZeroBuyInviteRecordAdapter;
import com.elraren.didi.app.api.IFreeBuy;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.impl.FreeBuyImpl;
import com.elraren.didi.app.bean.InviteRecord;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.ResourceUtils;
import com.elraren.didi.app.utils.ViewFindUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ZeroBuyInviteRecordActivity extends BaseActivity implements IHttpResult, View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    Button btNoNet;
    LinearLayout layoutBody;
    LinearLayout layoutColumns;
    RelativeLayout layoutNoNetword;
    ZeroBuyInviteRecordAdapter adapter;
    PullToRefreshListView lvRefresh;
    ListView lv;
    TextView tv;
    String pid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pid is sent with every list request; the intent that opens this screen supplies it.
        pid = getIntent().getStringExtra("pid");
        setContentView(R.layout.activity_invite_record);
        View view = getWindow().getDecorView();
        loadTitleBar(true, "邀请记录", null);
        setNoneData("您还未邀请过好友，快去邀请吧", R.drawable.none_invite_friends);
        initialView(view);
        // Without a network no request is made, and the no-network page stays until the retry
        // button calls getData through onClick.
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            layoutNoNetword.setVisibility(View.VISIBLE);
            layoutBody.setVisibility(View.GONE);
        } else {
            showProgressToast("");
            getData();
        }
    }

    private void initialView(View view) {
        tv = (TextView) ViewFindUtils.find(view, R.id.textView8);
        tv.setText("夺宝码");
        layoutColumns = (LinearLayout) ViewFindUtils.find(view, R.id.layout_column);
        lvRefresh = (PullToRefreshListView) ViewFindUtils.find(view, R.id.lv_refresh);
        lvRefresh.setPullRefreshEnabled(true);
        lvRefresh.setPullLoadEnabled(false);
        lvRefresh.setScrollLoadEnabled(true);
        lvRefresh.setOnRefreshListener(this);
        lv = lvRefresh.getRefreshableView();
        adapter = new ZeroBuyInviteRecordAdapter(this);
        lv.setAdapter(adapter);
        lv.setDividerHeight(ResourceUtils.getXml_Dp(getApplicationContext(), R.dimen.half_dpi));
        layoutBody = (LinearLayout) ViewFindUtils.find(view, R.id.layout_body);
        layoutNoNetword = (RelativeLayout) ViewFindUtils.find(view, R.id.no_net_page);
        btNoNet = (Button) ViewFindUtils.find(view, R.id.no_net_btn);
        btNoNet.setOnClickListener(this);
    }

    private void getData() {
        IFreeBuy api = new FreeBuyImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        // page is read when the request is built, so the refresh callbacks must adjust it before
        // calling getData.
        params.put("page", String.valueOf(page));
        params.put("perpage", String.valueOf(HomeConfig.PAGE_SIZE));
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        params.put("pid", pid);
        api.freeBuyInviteList(params, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void result(Object... object) {
        hideProgressToast();
        // object[0] is the success flag; on success object[2] holds a map with the "rList" page,
        // and on failure it holds a message string.
        boolean isSuc = (Boolean) object[0];
        if (isSuc) {
            Map<String, Object> map = (Map<String, Object>) object[2];
            boolean hasMoreData = true;
            if (map != null && map.size() != 0) {
                ArrayList<InviteRecord> list;
                ArrayList<InviteRecord> rList = (ArrayList<InviteRecord>) map
                        .get("rList");
                // A missing page, or one shorter than PAGE_SIZE, is taken as the last page, so
                // load-more is switched off; a full page leaves it on even if nothing follows.
                if (rList == null || rList.size() < HomeConfig.PAGE_SIZE) {
                    hasMoreData = false;
                }
                // When mIsStart is true (first load, pull-down, or a retry before any pull-up),
                // the page replaces the whole list, and an empty first page shows the none-data
                // view instead of the body.
                if (mIsStart) {
                    list = rList;
                    layoutNoNetword.setVisibility(View.GONE);
                    if (rList == null || rList.size() == 0) {
                        layoutBody.setVisibility(View.GONE);
                        setNoneDataShow(true);
                    } else {
                        layoutBody.setVisibility(View.VISIBLE);
                        layoutColumns.setVisibility(View.VISIBLE);
                        setNoneDataShow(false);
                    }
                } else {
                    // Appending changes the adapter's own list in place, and setList then hands
                    // the same list back; if the adapter held nothing yet, the new page becomes
                    // the list.
                    list = (ArrayList<InviteRecord>) adapter.getList();
                    if (list != null && list.size() > 0) {
                        if (rList != null) {
                            list.addAll(rList);
                        }
                    } else {
                        list = rList;
                    }
                }
                adapter.setList(list);
            }
            // Both refresh indicators are finished whichever gesture started the request; a null
            // or empty map skips the list update but still reaches here.
            lvRefresh.onPullDownRefreshComplete();
            lvRefresh.onPullUpRefreshComplete();
            lvRefresh.setHasMoreData(hasMoreData);
            // Clearing the flag keeps the advanced page number once its data has loaded.
            mPageAdvanced = false;
        } else {
            // Undo the increment from onPullUpToRefresh so the next pull-up asks for the same page
            // again, e.g. page 2 goes to 3, the request fails, and page returns to 2.
            if (mPageAdvanced) {
                page--;
                mPageAdvanced = false;
            }
            lvRefresh.onPullDownRefreshComplete();
            lvRefresh.onPullUpRefreshComplete();
            String msg;
            // When offline, a fixed network error string is shown instead of the server message.
            if (!BaseApplication.getInstance().isNetworkAvailable()) {
                msg = getString(R.string.pull_to_refresh_network_error);
            } else {
                msg = (String) object[2];
            }
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onClick(View v) {
        // Retry resends whatever page and mIsStart currently hold; after a failed first load these
        // are still 1 and true.
        showProgressToast("");
        getData();
    }

    int page = 1;
    private boolean mIsStart = true;
    private boolean mPageAdvanced = false;

    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<ListView> refreshView) {
        // Without a network, page and mIsStart are left unchanged, but the request is still sent
        // and its failure is reported through result.
        if (BaseApplication.getInstance().isNetworkAvailable()) {
            mIsStart = true;
            page = 1;
        }
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // mPageAdvanced records whether page was incremented here, so result knows whether a
        // failure must undo it.
        mPageAdvanced = BaseApplication.getInstance().isNetworkAvailable();
        if (mPageAdvanced) {
            mIsStart = false;
            page++;
        }
        getData();
    }

}
