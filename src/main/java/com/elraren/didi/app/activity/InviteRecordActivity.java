/*
 * Shows the user's invite records in a pull-to-refresh list that loads one page at a time.
 * onCreate either shows the no-network page or requests page 1, pull-down resets to page 1,
 * pull-up moves to the next page, and the retry button re-requests the current page. Each answer
 * arrives in result, which replaces the adapter's list when mIsStart is true and otherwise appends
 * to it. page and mIsStart are shared between the refresh callbacks and result, and a failed
 * load-more steps page back.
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
import com.elraren.didi.app.adapter.InviteRecordAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IInvite;
import com.elraren.didi.app.api.impl.InviteImpl;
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

/**
 * 邀请记录
 * 
 */
public class InviteRecordActivity extends BaseActivity implements IHttpResult,
				View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	
	RelativeLayout layoutNoNetword;
	Button btNoNet;
	LinearLayout layoutBody;
	LinearLayout layoutColumns;
	PullToRefreshListView lvRefresh;
	ListView lv;
	InviteRecordAdapter adapter;
	
	/**
	 * One-based page number sent to the server; it changes only in the refresh callbacks and in
	 * the rollback in result.
	 */
	int page = 1;
	/**
	 * True when the next answer is a first page that should replace the list; false when it should
	 * be appended.
	 */
	private boolean mIsStart = true;  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_record);
		loadTitleBar(true, "邀请记录", null);
		View contentView = (View) getWindow().getDecorView();
		setNoneData("您还未邀请过好友，快去邀请吧", R.drawable.none_invite_friends);
		initialView(contentView);
		//请求数据 -获取邀请记录
		if (!BaseApplication.getInstance().isNetworkAvailable()) {
			layoutNoNetword.setVisibility(View.VISIBLE);
			layoutBody.setVisibility(View.GONE);
		} else {
			showProgressToast("");
			getData();
		}
	}

	private void initialView(View v) {
		layoutColumns = (LinearLayout) ViewFindUtils.find(v, R.id.layout_column);
		lvRefresh = (PullToRefreshListView) ViewFindUtils.find(v, R.id.lv_refresh);
		// Pull-down refreshes, and loading more happens by scrolling to the bottom instead of a
		// pull-up gesture.
		lvRefresh.setPullRefreshEnabled(true);  
		lvRefresh.setPullLoadEnabled(false);  
		lvRefresh.setScrollLoadEnabled(true);  
		lvRefresh.setOnRefreshListener(this);
		lv = lvRefresh.getRefreshableView();
		adapter = new InviteRecordAdapter(this);
		lv.setAdapter(adapter);
		lv.setDividerHeight(ResourceUtils.getXml_Dp(getApplicationContext(), R.dimen.half_dpi));
		
		layoutBody = (LinearLayout) ViewFindUtils.find(v, R.id.layout_body);
		layoutNoNetword = (RelativeLayout) ViewFindUtils.find(v, R.id.no_net_page);
		btNoNet = (Button) ViewFindUtils.find(v, R.id.no_net_btn);
		btNoNet.setOnClickListener(this);
		
	}
	
	private void getData() {
		IInvite api = new InviteImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("perpage", String.valueOf(HomeConfig.PAGE_SIZE));
		params.put("token",SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.getInviteList( params, this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void result(Object... object) {
		hideProgressToast();
		// object[0] is the success flag; object[2] holds the result map on success or the error
		// message on failure.
		boolean isSuc = (Boolean) object[0];
		if (isSuc) {
			Map<String, Object> map = (Map<String, Object>) object[2];
			boolean isLoadMore = true;
			if (map != null && map.size() != 0) {
				ArrayList<InviteRecord> rList = (ArrayList<InviteRecord>) map.get("rList");
				// A page shorter than HomeConfig.PAGE_SIZE, or no list at all, is taken as the
				// last page, so scroll loading stops.
				if (rList == null || rList.size() < HomeConfig.PAGE_SIZE ) {
					isLoadMore = false;
				}
				ArrayList<InviteRecord> list = null;
				// A first page also decides between the empty-state view and the list with its
				// column header.
				if (mIsStart) {
					list = rList;
					layoutNoNetword.setVisibility(View.GONE);
					if (rList == null ||rList.size() == 0) {
						layoutBody.setVisibility(View.GONE);
						setNoneDataShow(true);
					} else {
						layoutBody.setVisibility(View.VISIBLE);
						layoutColumns.setVisibility(View.VISIBLE);
						setNoneDataShow(false);
					}
				} else {
					// When the adapter has nothing yet, the new page is used alone; otherwise it
					// is added after the rows already shown.
					list = (ArrayList<InviteRecord>) adapter.getList();
					if (list == null || list.size() <= 0 ) {
						list = rList;
					} else if (rList != null) {
						list.addAll(rList);
					}
				}
				adapter.setList(list);
			}
			// Both refresh states are closed whatever the direction, because the same callback
			// serves pull-down and scroll loading.
			lvRefresh.onPullDownRefreshComplete();
			lvRefresh.onPullUpRefreshComplete();
			lvRefresh.setHasMoreData(isLoadMore);
		} else{
			lvRefresh.onPullDownRefreshComplete();
			lvRefresh.onPullUpRefreshComplete();
			String errMsg = null;
			if (!BaseApplication.getInstance().isNetworkAvailable()) {
				errMsg = getString(R.string.pull_to_refresh_network_error);
				
			} else {
				errMsg = (String) object[2];
				// Undoes the page advance from onPullUpToRefresh so the next scroll asks for the
				// same page again; for example a failed page 3 sets page back to 2, and the next
				// load requests 3 again.
				if (!mIsStart && page > 1) {
					page = page - 1;
				}
			}
			Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		showProgressToast("");
		getData();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Without a network, page and mIsStart stay as they are, so the request fails in result
		// with the network message and nothing is rolled back.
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
			page = page + 1;
		} 
		getData();
	}
}
