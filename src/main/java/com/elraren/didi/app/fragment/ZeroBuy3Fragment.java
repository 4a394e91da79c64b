/*
 * Shows a paged list of share posts. The first page loads when the view is first created,
 * pull-down reloads page 1, and reaching the end loads the next page. result() replaces or extends
 * the adapter data. page and mIsStart are set before getData and read again when the result
 * arrives, so they decide how that result is applied. Tapping a row opens its detail screen with
 * the post's id.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.BaseActivity;
import com.elraren.didi.app.activity.ShaiDanShareInfoActivity;
import com.elraren.didi.app.adapter.ShaiDanShareListAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IShare;
import com.elraren.didi.app.api.impl.ShareImpl;
import com.elraren.didi.app.bean.ShaiDan;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.ResourceUtils;
import com.elraren.didi.app.utils.ViewFindUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 0元夺宝：获奖晒单列表（下拉刷新、滚动加载下一页）
 */
public class ZeroBuy3Fragment extends Fragment implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, IHttpResult {

	/**
	 * The root view is cached for the fragment's lifetime, so the list and its data survive when
	 * the view is asked for again.
	 */
	private View view;
	private Activity mActivity;

	/** 下拉刷新列表 */
	PullToRefreshListView lvRefresh;
	ListView lv;
	/** 无数据提示 */
	TextView tvNone;
	/** 晒单列表适配器 */
	ShaiDanShareListAdapter adapter;

	/** 当前页码，从1开始 */
	private int page = 1;
	/** true为加载第一页，false为加载下一页 */
	private boolean mIsStart = true;

	public static ZeroBuy3Fragment newInstance() {
		return new ZeroBuy3Fragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 根视图只创建一次，首次创建时加载第一页
		if (view == null) {
			mActivity = getActivity();
			view = inflater.inflate(R.layout.fragment_zero_buy_shaidan, container, false);
			initialView();
			((BaseActivity) mActivity).showProgressToast("正在加载...");
			getData();
		}
		// 缓存的根视图需先从原父视图移除
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initialView() {
		tvNone = (TextView) ViewFindUtils.find(view, R.id.tv_zero_buy_shaidan_none);
		lvRefresh = (PullToRefreshListView) ViewFindUtils.find(view, R.id.lv_zero_buy_shaidan);
		lvRefresh.setPullRefreshEnabled(true);
		// Pull-up is off and scroll loading is on: reaching the bottom calls onPullUpToRefresh.
		lvRefresh.setPullLoadEnabled(false);
		lvRefresh.setScrollLoadEnabled(true);
		lvRefresh.setOnRefreshListener(this);
		lv = lvRefresh.getRefreshableView();
		adapter = new ShaiDanShareListAdapter(mActivity);
		lv.setAdapter(adapter);
		lv.setDividerHeight(ResourceUtils.getXml_Dp(mActivity, R.dimen.half_dpi));
		lv.setSelector(R.drawable.selector_listitem_bg);
		lv.setOnItemClickListener(this);
	}

	/**
	 * 获取晒单列表
	 */
	private void getData() {
		IShare api = new ShareImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		// The server page is 1-based and sized by HomeConfig.PAGE_SIZE.
		params.put("page", String.valueOf(page));
		params.put("perpage", String.valueOf(HomeConfig.PAGE_SIZE));
		params.put("catId", "0");
		params.put("orderFlag", "10");
		// If no installation id has been saved, SystemPreferences returns "" and the request sends
		// an empty deviceId.
		params.put("deviceId", SystemPreferences.getString(HomeConfig.KEY_INSTALLTION_ID));
		// Passes this fragment as the callback; the response arrives in result().
		api.getShareTopicList(params, this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// When offline, the page and mode are left alone but the request is still sent, so its
		// failure shows the network toast.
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
			// Advances before the request; a failed load rolls the page back in result().
			page++;
		}
		getData();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void result(Object... object) {
		// A null activity means onCreateView never ran, so there are no views to update.
		if (mActivity == null) {
			return;
		}
		((BaseActivity) mActivity).hideProgressToast();
		// Both indicators are completed, because the result does not say which gesture started the
		// request.
		lvRefresh.onPullDownRefreshComplete();
		lvRefresh.onPullUpRefreshComplete();
		// As read here: element 0 is the success flag. On success, element 1 is a status flag and
		// element 2 is a map holding "sList"; on failure, element 2 is the message to show.
		boolean isSuc = (Boolean) object[0];
		if (isSuc) {
			int flag = (Integer) object[1];
			if (flag != 1) {
				// Any status other than 1 leaves the list and the loading state untouched.
				return;
			}
			Map<String, Object> map = (Map<String, Object>) object[2];
			ArrayList<ShaiDan> sList = map == null ? null : (ArrayList<ShaiDan>) map.get("sList");
			// 不足一页说明没有更多
			boolean hasMoreData = sList != null && sList.size() >= HomeConfig.PAGE_SIZE;
			List<ShaiDan> data;
			if (mIsStart) {
				data = sList;
			} else {
				// The next page is appended in place to the adapter's current list.
				data = adapter.getList();
				if (sList != null) {
					data.addAll(sList);
				}
			}
			adapter.setList(data);
			// 列表保持可见，空时在其上显示提示，仍可下拉刷新
			tvNone.setVisibility(adapter.getList().isEmpty() ? View.VISIBLE : View.GONE);
			lvRefresh.setHasMoreData(hasMoreData);
		} else {
			if (!BaseApplication.getInstance().isNetworkAvailable()) {
				Toast.makeText(mActivity, R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mActivity, "" + object[2], Toast.LENGTH_SHORT).show();
				// 加载下一页失败时回退页码，下次重新加载该页
				if (!mIsStart && page > 1) {
					page--;
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores clicks whose position has no matching item in the adapter.
		if (position < 0 || position >= adapter.getCount()) {
			return;
		}
		String sId = adapter.getList().get(position).getId();
		startActivity(new Intent(mActivity, ShaiDanShareInfoActivity.class).putExtra("sId", sId));
	}
}
