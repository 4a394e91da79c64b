/*
 * Shows the user's withdrawal history as a paged pull-to-refresh list fetched through
 * getMentionList. onCreate registers an empty-data text and image with the base activity, builds
 * the views, and then either shows the no-network page or loads page one. result decides
 * visibility only on a first-page reply: a reply with no rows shows the base empty view, otherwise
 * the column header and body. Later pages are appended to the adapter's list, and page and
 * mIsStart coordinate this the same way across the refresh callbacks, the retry button and result.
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
import com.elraren.didi.app.adapter.WithdrawalRecordAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IInvite;
import com.elraren.didi.app.api.impl.InviteImpl;
import com.elraren.didi.app.bean.WithdrawalRecord;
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
 * 
 * 提现记录
 * 
 */
public class WithdrawalRecordActivity extends BaseActivity implements
		IHttpResult, View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	LinearLayout layoutColumns;
	LinearLayout layoutBody;

	PullToRefreshListView lvRefresh;
	ListView lv;
	WithdrawalRecordAdapter adapter;
	/**
	 * One-based page number; reset by pull-down, incremented by load-more, and decremented again
	 * when a load-more fails with a network present.
	 */
	int page = 1;
	private boolean mIsStart = true;

	RelativeLayout layoutNoNetword;
	Button btNoNet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawal_record);
		loadTitleBar(true, "提现记录", null);
		// Registered before the views exist; setNoneDataShow in result later toggles this empty
		// view.
		setNoneData("暂无提现记录", R.drawable.none_cash);
		View decorView = getWindow().getDecorView();
		initialView(decorView);
		// With no network at launch no request is made; the retry button's onClick starts the
		// first load.
		if (!BaseApplication.getInstance().isNetworkAvailable()) {
			layoutBody.setVisibility(View.GONE);
			layoutNoNetword.setVisibility(View.VISIBLE);
		} else {
			showProgressToast("");
			getData();
		}
	}

	private void initialView(View view) {
		layoutColumns = (LinearLayout) ViewFindUtils.find(view,
				R.id.layout_column);
		lvRefresh = (PullToRefreshListView) ViewFindUtils.find(view,
				R.id.lv_refresh);
		lvRefresh.setPullRefreshEnabled(true);
		// Further pages come from scrolling rather than a pull gesture, and either way reach
		// onPullUpToRefresh.
		lvRefresh.setPullLoadEnabled(false);
		lvRefresh.setScrollLoadEnabled(true);
		lvRefresh.setOnRefreshListener(this);
		lv = lvRefresh.getRefreshableView();
		adapter = new WithdrawalRecordAdapter(this);
		lv.setAdapter(adapter);
		lv.setDividerHeight(ResourceUtils.getXml_Dp(getApplicationContext(),
				R.dimen.half_dpi));

		layoutBody = (LinearLayout) ViewFindUtils.find(view, R.id.layout_body);
		layoutNoNetword = (RelativeLayout) ViewFindUtils.find(view,
				R.id.no_net_page);
		btNoNet = (Button) ViewFindUtils.find(view, R.id.no_net_btn);
		// The retry button is the only view wired to this activity's onClick.
		btNoNet.setOnClickListener(this);
	}

	// 获取数据
	private void getData() {
		IInvite api = new InviteImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("perpage", String.valueOf(HomeConfig.PAGE_SIZE));
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.getMentionList(params, this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void result(Object... objs) {
		// Hidden first, so it runs before every outcome below.
		hideProgressToast();
		boolean isSuc = (Boolean) objs[0];
		if (isSuc) {
			// The request code in objs[1] is not checked; any successful reply is read as a list
			// page.
			Map<String, Object> map = (Map<String, Object>) objs[2];
			boolean hasMoreData = true;
			if (null != map && map.size() != 0) {
				ArrayList<WithdrawalRecord> wList = (ArrayList<WithdrawalRecord>) map
						.get("wList");
				if (wList == null || wList.size() < HomeConfig.PAGE_SIZE) {
					hasMoreData = false;
				}

				ArrayList<WithdrawalRecord> data;
				// Only a first-page reply changes visibility; it also hides the no-network page
				// left over from a retry.
				if (mIsStart) {
					data = wList;
					layoutNoNetword.setVisibility(View.GONE);
					if (wList == null || wList.size() == 0) {
						layoutBody.setVisibility(View.GONE);
						setNoneDataShow(true);
					} else {
						layoutColumns.setVisibility(View.VISIBLE);
						layoutBody.setVisibility(View.VISIBLE);
						setNoneDataShow(false);
					}
				} else {
					// Appends the new rows in place to the adapter's list; an empty current list
					// is replaced by the page instead.
					data = (ArrayList<WithdrawalRecord>) adapter.getList();
					if (data != null && data.size() > 0) {
						if (wList != null) {
							data.addAll(wList);
						}
					} else {
						data = wList;
					}
				}
				adapter.setList(data);
			}
			lvRefresh.onPullDownRefreshComplete();
			lvRefresh.onPullUpRefreshComplete();
			lvRefresh.setHasMoreData(hasMoreData);
		} else {
			lvRefresh.onPullDownRefreshComplete();
			lvRefresh.onPullUpRefreshComplete();
			String msg;
			if (!BaseApplication.getInstance().isNetworkAvailable()) {
				msg = getString(R.string.pull_to_refresh_network_error);
			} else {
				msg = (String) objs[2];
				// Undoes the page step from onPullUpToRefresh so the same page is asked for again.
				if (!mIsStart && page > 1) {
					page--;
				}
			}
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onClick(View v) {
		// Retries with the current page and mode, which are still page 1 and a fresh load when the
		// first launch had no network.
		showProgressToast("");
		getData();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Without a network the state is kept and the request still goes out, so its failure shows
		// the network message.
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
