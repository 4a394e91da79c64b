/*
 * Loads and pages the winning records for the id passed in the launching intent, switching between
 * the record list and a placeholder page. onCreate reads the id, builds the pull-to-refresh list,
 * then afreshNewData either shows the no-network page or requests page one through getData.
 * Responses arrive in result, which replaces the adapter list on a fresh load or appends to it on
 * a load-more. page and mIsStart are shared between the refresh callbacks and result: the
 * callbacks set them before each request, and result reads them to merge rows or undo a failed
 * page step.
 */
package com.elraren.didi.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.adapter.WinningRecordAdapter;
import com.elraren.didi.app.api.IActive;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.impl.ActiveImpl;
import com.elraren.didi.app.bean.WinningRecordBean;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 中奖记录
 * 
 * 
 */
public class WinningRecordActivity extends BaseActivity implements
		IHttpResult, PullToRefreshBase.OnRefreshListener<ListView> {

	private PullToRefreshListView lvRecord;
	private LinearLayout mBox;
	/**
	 * One-based page number sent with each request; pull-down resets it to 1, load-more adds one,
	 * and a failed load-more takes that step back.
	 */
	private int page = 1;
	/**
	 * True when the next response should replace the list, false when it should be appended to the
	 * rows already shown.
	 */
	private boolean mIsStart = true;
	private String id;

	private ListView lv;
	private WinningRecordAdapter adapter;

	private RelativeLayout mNoNetPage;
	private TextView mNopackHint;
	private ImageView mNopackImg;
	private Button mNoNetBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_winning_record);
		loadTitleBar(true, "中奖记录", null);
		// Sent unchanged as the "id" request parameter, including when the extra is absent.
		id = getIntent().getStringExtra("id");
		initView();
		afreshNewData();
	}

	private void initView() {
		lvRecord = (PullToRefreshListView) findViewById(R.id.lv_winning_record);
		// Pull-down refresh is on, and the next two calls choose scroll loading over a pull
		// gesture for further pages; both report to this activity as the refresh listener.
		lvRecord.setPullRefreshEnabled(true);
		lvRecord.setPullLoadEnabled(false);
		lvRecord.setScrollLoadEnabled(true);
		lvRecord.setOnRefreshListener(this);
		lv = lvRecord.getRefreshableView();
		adapter = new WinningRecordAdapter(this);
		lv.setAdapter(adapter);
		lv.setDividerHeight(ResourceUtils.getXml_Dp(this, R.dimen.half_dpi));

		mBox = (LinearLayout) findViewById(R.id.ll_winning_record_box);
		mNoNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
		mNopackHint = (TextView) findViewById(R.id.no_net_title);
		mNopackImg = (ImageView) findViewById(R.id.no_net_img);
		mNoNetBtn = (Button) findViewById(R.id.no_net_btn);

		// The placeholder text, image and retry button are chosen once here from the network
		// state; afreshData later resets them to the empty-record version.
		if (!BaseApplication.getInstance().isNetworkAvailable()) {
			mNopackHint.setText("没有网络，请检查网络设置~");
			mNopackImg.setImageResource(R.drawable.no_network);
			mNoNetBtn.setVisibility(View.VISIBLE);
			mNoNetBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					afreshNewData();
				}
			});
		} else {
			mNopackHint.setText("您还没有中奖记录哦~");
			mNopackImg.setImageResource(R.drawable.award_icon_wu);
			mNoNetBtn.setVisibility(View.GONE);
		}
	}

	// 最新
	private void afreshNewData() {
		// Entry point for first load and for the retry button, so it re-checks the network each
		// time instead of trusting initView's check.
		if (!BaseApplication.getInstance().isNetworkAvailable()) {
			mNoNetPage.setVisibility(View.VISIBLE);
			mBox.setVisibility(View.GONE);
		} else {
			mNoNetPage.setVisibility(View.GONE);
			mBox.setVisibility(View.VISIBLE);
			showProgressToast("正在加载...");
			getData();
		}
	}

	private void getData() {
		IActive api = new ActiveImpl();

		HashMap<String, String> params = new HashMap<>();
		params.put("id", id);
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		params.put("page", "" + page);
		params.put("perpage", "" + HomeConfig.PAGE_SIZE);
		// The response comes back asynchronously through result with this activity as the
		// callback.
		api.getWinningRecordData(params, this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void result(Object... objs) {
		// Callback contract: objs[0] is the success flag, objs[1] a request code, and objs[2] the
		// result map on success or an error string on failure.
		boolean isTrue = (Boolean) objs[0];
		if (isTrue) {
			int flag = (Integer) objs[1];
			Map<String, Object> map = null;
			switch (flag) {
			case 1:
				map = (Map<String, Object>) objs[2];
				boolean hasMoreData = true;
				if (null != map && map.size() != 0) {
					ArrayList<WinningRecordBean> wList = (ArrayList<WinningRecordBean>) map
							.get("wList");
					// A short page ends paging; with PAGE_SIZE 10, a reply of 7 rows or a missing
					// list sets hasMoreData false.
					if (wList == null || wList.size() < HomeConfig.PAGE_SIZE) {
						hasMoreData = false;
					}

					ArrayList<WinningRecordBean> data;
					if (mIsStart) {
						data = wList;
						lv.setVisibility(View.VISIBLE);
					} else {
						// Appends in place to the adapter's own list and hands the same list back;
						// an empty or null current list is replaced by the new page.
						data = (ArrayList<WinningRecordBean>) adapter.getList();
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
				// Both completion calls are made because either a pull-down or a load-more may be
				// the request in flight.
				lvRecord.onPullDownRefreshComplete();
				lvRecord.onPullUpRefreshComplete();
				lvRecord.setHasMoreData(hasMoreData);
				// Runs after every successful reply, so the placeholder also appears when a reply
				// leaves the adapter without rows.
				afreshData();
				break;
			}
		} else {
			lvRecord.onPullDownRefreshComplete();
			lvRecord.onPullUpRefreshComplete();
			if (!BaseApplication.getInstance().isNetworkAvailable()) {
				Toast.makeText(getApplicationContext(),
						R.string.pull_to_refresh_network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				// Only a failed load-more made with a network present is rolled back, so the next
				// scroll asks for the same page again.
				if (!mIsStart && page > 1) {
					page--;
				}
				String error = (String) objs[2];
				Toast.makeText(getApplicationContext(), "" + error,
						Toast.LENGTH_SHORT).show();
			}
		}
		// Reached on every path, including request codes other than 1, so the loading toast never
		// stays up.
		hideProgressToast();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Without a network the page and mode are left as they are, but the request is still sent
		// so its failure reaches result and shows the network toast.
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

	/**
	 * Chooses between list and placeholder purely from the adapter's current rows.
	 */
	private void afreshData() {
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
		// Always switches the placeholder to the empty-record state, because it only runs after a
		// successful reply.
		mNopackHint.setText("您还没有中奖记录哦~");
		mNopackImg.setImageResource(R.drawable.award_icon_wu);
		mNoNetBtn.setVisibility(View.GONE);
	}
}
