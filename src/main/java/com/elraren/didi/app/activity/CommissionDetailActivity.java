/*
 * Shows a paged list of commission records in a pull-to-refresh list. onCreate either shows the
 * no-network page or requests page 1. A pull-down resets to page 1 in replace mode, and a pull-up
 * moves to the next page in append mode. result() fills the adapter from the reply. It decides
 * whether more pages exist by comparing the page length with HomeConfig.PAGE_SIZE. The retry
 * button re-sends the request with whatever page and mode are current.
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
import com.elraren.didi.app.adapter.CommissionDetailAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IInvite;
import com.elraren.didi.app.api.impl.InviteImpl;
import com.elraren.didi.app.bean.Commission;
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
 * @ClassName: CommissionDetailActivity
 * @Description: 佣金明细页面
 */
public class CommissionDetailActivity extends BaseActivity implements IHttpResult, View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	PullToRefreshListView lvRefresh;
	ListView lv;
	LinearLayout layoutColumn;
	LinearLayout layoutBody;
	RelativeLayout layoutNoNetword;
	Button btNoNet;
	CommissionDetailAdapter adapter;

	// 分页
	int page = 1;
	/**
	 * True means the next reply replaces the list and toggles the empty state; false means it is
	 * appended to the adapter's current rows.
	 */
	private boolean mIsStart = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commission_detail);

		loadTitleBar(true, "佣金明细", null);
		setNoneData("暂无佣金明细", R.drawable.none_commission);

		View v = getWindow().getDecorView();
		this.initialView(v);

		// When offline, no request is sent: the body is hidden and the no-network page with its
		// retry button is shown.
		if (!BaseApplication.getInstance().isNetworkAvailable()) {
			layoutBody.setVisibility(View.GONE);
			layoutNoNetword.setVisibility(View.VISIBLE);
		} else {
			showProgressToast("");
			getData();
		}
	}

	private void initialView(View v) {
		layoutColumn = (LinearLayout) ViewFindUtils.find(v, R.id.layout_column);
		lvRefresh = (PullToRefreshListView) ViewFindUtils.find(v, R.id.lv_refresh);
		lvRefresh.setPullRefreshEnabled(true);
		// Pull-down refresh stays on, but the next page is loaded by scrolling, not by a pull-up
		// gesture.
		lvRefresh.setPullLoadEnabled(false);
		lvRefresh.setScrollLoadEnabled(true);
		lvRefresh.setOnRefreshListener(this);
		lv = lvRefresh.getRefreshableView();

		layoutBody = (LinearLayout) ViewFindUtils.find(v, R.id.layout_body);
		layoutNoNetword = (RelativeLayout) ViewFindUtils.find(v, R.id.no_net_page);
		btNoNet = (Button) ViewFindUtils.find(v, R.id.no_net_btn);

		adapter = new CommissionDetailAdapter(this);

		lv.setAdapter(adapter);
		lv.setDividerHeight(ResourceUtils.getXml_Dp(getApplicationContext(), R.dimen.half_dpi));
		btNoNet.setOnClickListener(this);
	}

	private void getData() {
		IInvite api = new InviteImpl();
		HashMap<String, String> params = new HashMap<>();
		// page is 1-based and is sent together with the fixed page size and the saved login token.
		params.put("page", String.valueOf(page));
		params.put("perpage", String.valueOf(HomeConfig.PAGE_SIZE));
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.getCommissionList(params, this);
	}

	@Override
	public void result(Object... object) {
		hideProgressToast();
		// object[0] is the success flag; object[2] holds the payload map on success or the error
		// message on failure.
		boolean isSuc = (boolean) object[0];
		if (isSuc) {
			Map<String, Object> map = (Map<String, Object>) object[2];
			boolean hasMoreData = true;
			if (map != null && map.size() != 0) {
				ArrayList<Commission> cList = (ArrayList<Commission>) map.get("cList");
				// A short page is taken as the last one. With a page size of 10, a reply of 7
				// items (or a null list) sets hasMoreData to false, while exactly 10 items keeps
				// it true.
				if (cList == null || cList.size() < HomeConfig.PAGE_SIZE) {
					hasMoreData = false;
				}

				ArrayList<Commission> data;
				// On the first page the reply replaces the list, and an empty or null list
				// switches to the "none" view instead of the body.
				if (mIsStart) {
					data = cList;
					layoutNoNetword.setVisibility(View.GONE);
					if (cList != null && cList.size() != 0) {
						layoutColumn.setVisibility(View.VISIBLE);
						layoutBody.setVisibility(View.VISIBLE);
						setNoneDataShow(false);
					} else {
						layoutBody.setVisibility(View.GONE);
						setNoneDataShow(true);
					}
				} else {
					// The new page is appended in place to the adapter's existing list. If the
					// adapter holds nothing yet, the new page is used as is.
					data = (ArrayList<Commission>) adapter.getList();
					if (data != null && data.size() > 0) {
						if (cList != null) {
							data.addAll(cList);
						}
					} else {
						data = cList;
					}
				}
				adapter.setList(data);

			}
			// Both completion calls are made, whichever gesture started the load, so neither
			// indicator is left spinning.
			lvRefresh.onPullDownRefreshComplete();
			lvRefresh.onPullUpRefreshComplete();
			lvRefresh.setHasMoreData(hasMoreData);

		} else {
			lvRefresh.onPullDownRefreshComplete();
			lvRefresh.onPullUpRefreshComplete();
			String msg = "";
			if (!BaseApplication.getInstance().isNetworkAvailable()) {
				msg = getString(R.string.pull_to_refresh_network_error);
			} else {
				msg = (String) object[2];
				// A failed load-more rolls the page back so the next pull-up asks for the same
				// page. For example, if page 3 fails, page goes back to 2, and the next pull-up
				// increments it to 3 again.
				if (!mIsStart && page > 1) {
					page--;
				}
			}
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		showProgressToast("");
		getData();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// When offline, page and mode are left unchanged, so the request repeats the previous
		// page. Its failure then takes the network-error branch, which does not roll page back.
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
