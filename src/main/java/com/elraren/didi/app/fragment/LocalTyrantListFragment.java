/*
 * Shows a ranking list for the "day" or "month" period named in the fragment arguments, filled
 * from one richDetail request. On first onCreateView the layout is inflated, the ranking and
 * explanation adapters are wired, a period-specific description page is loaded into a web view,
 * and the request is sent with the period and the saved token. The result callback fills both
 * lists, the title image and a separate row for the current user's own entry, then hides the
 * host's progress indicator. Taps on that row's avatar, its recharge text or a ranking row open
 * the personal center or recharge screens.
 */
package com.elraren.didi.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.BaseActivity;
import com.elraren.didi.app.activity.LocalTyrantListActivity;
import com.elraren.didi.app.activity.MyAccountRechargeActivity;
import com.elraren.didi.app.activity.PersonalCenterActivity;
import com.elraren.didi.app.adapter.LocalTyrantListAdapter;
import com.elraren.didi.app.adapter.SignBoardContentAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IRich;
import com.elraren.didi.app.api.impl.RichImpl;
import com.elraren.didi.app.bean.LocalTyrant;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.MyListView;
import com.elraren.didi.app.customView.ObservableWebView;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.ViewFindUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocalTyrantListFragment extends Fragment implements IHttpResult,
		View.OnClickListener, LocalTyrantListAdapter.IClick {

	/** 时日 或 月 */
	private String status;

	/** Activity */
	private Activity mActivity;

	/** view */
	private View view;
	RelativeLayout layoutBody;
	ImageView imgTitle;
	ObservableWebView web;
	MyListView lv;
	MyListView lvExplain;
	LocalTyrantListAdapter adapter;
	private SignBoardContentAdapter explainAdapter;

	/** 当前用户本地土豪信息 */
	private LinearLayout mNoLocal;
	private ImageView mNoLocalSort;
	private ImageView mNoLocalHead;
	private TextView mNoLocalName;
	private TextView mNoLocalMoney;
	private TextView mNoLocalRecharge;

	/**
	 * The period is stored in the arguments Bundle so onCreate can read it back, including when
	 * the system recreates the fragment.
	 */
	public static LocalTyrantListFragment newInstance(String status) {
		LocalTyrantListFragment fragment = new LocalTyrantListFragment();

		Bundle b = new Bundle();
		b.putString("status", status);

		fragment.setArguments(b);

		return fragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments is only filled when the fragment is built through newInstance.
		status = this.getArguments().getString("status");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept in a field, so inflation and the network request happen only
		// on the first call and later calls reuse it.
		if (null == view) {
			mActivity = this.getActivity();
			view = inflater.inflate(R.layout.fragment_local_tyrant_list,
					container, false);
			initialView(view);
			((BaseActivity) mActivity).showProgressToast("");
			getData();
		}

		// A reused view can still be attached to its old container, and adding a view that has a
		// parent throws, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;

	}

	private void initialView(View view) {
		layoutBody = (RelativeLayout) ViewFindUtils.find(view, R.id.layout_body);
		imgTitle = (ImageView) ViewFindUtils.find(view, R.id.img_title);
		lv = (MyListView) ViewFindUtils.find(view, R.id.lv);
		lvExplain = (MyListView) ViewFindUtils.find(view, R.id.lv_explain);

		adapter = new LocalTyrantListAdapter(mActivity);
		adapter.status = status;
		// Registers this fragment so taps on ranking rows come back through enterHeart.
		adapter.adapterClick(this);
		lv.setAdapter(adapter);

		explainAdapter = new SignBoardContentAdapter(mActivity, 2);
		lvExplain.setAdapter(explainAdapter);

		mNoLocal = (LinearLayout) ViewFindUtils.find(view, R.id.ll_local_tyrant_no);
		mNoLocalSort = (ImageView) ViewFindUtils.find(view, R.id.iv_sort);
		mNoLocalHead = (ImageView) ViewFindUtils.find(view, R.id.img_head);
		mNoLocalHead.setOnClickListener(this);
		mNoLocalName = (TextView) ViewFindUtils.find(view, R.id.tv_name);
		mNoLocalMoney = (TextView) ViewFindUtils.find(view, R.id.tv_money);
		mNoLocalRecharge = (TextView) ViewFindUtils.find(view, R.id.item_local_recharge);
		mNoLocalRecharge.setOnClickListener(this);

		web = (ObservableWebView) ViewFindUtils.find(view, R.id.web);
		// The description page is chosen by period.
		if ("day".equals(status)) {
			web.loadUrl(HomeConfig.RICH_DAY_DESC);
		} else if ("month".equals(status)) {
			web.loadUrl(HomeConfig.RICH_MONTH_DESC);
		}

		// A default WebViewClient keeps page navigation inside this WebView instead of handing it
		// to another app.
		web.setWebViewClient(new WebViewClient());
		// 拦截触摸事件，说明页不可交互
		web.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch event, so the page cannot be scrolled or
				// clicked.
				return true;
			}
		});

	}

	private void getData() {

		((BaseActivity) mActivity).showProgressToast("");

		// Each call builds a new RichImpl, and the reply arrives in result on this fragment.
		IRich api = new RichImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", status);
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.richDetail(params, this);

	}

	@Override
	public void result(Object... object) {

		// The callback passes the success flag in slot 0 and the payload in slot 2: a map on
		// success, an error string on failure.
		boolean isSuc = (Boolean) object[0];
		if (isSuc) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) object[2];
			// A null or empty map leaves every view unchanged, but the progress indicator is still
			// hidden below.
			if (map != null && map.size() != 0) {
				String[] desc = (String[]) map.get("desc");
				@SuppressWarnings("unchecked")
				ArrayList<LocalTyrant> lList = (ArrayList<LocalTyrant>) map
						.get("lList");
				explainAdapter.setList(desc);
				adapter.setList(lList);

				ImageLoader loader = ImageLoader.getInstance();

				String img = (String) map.get("img");
				if (!TextUtils.isEmpty(img)) {
					// The map holds only a file name, which is appended to the base title-image
					// address; an empty name keeps the current image.
					String imgUrl = HomeConfig.RICH_TITLE_IMG + img;
					loader.displayImage(imgUrl, imgTitle, BaseApplication
							.getInstance().getListOptions(
									R.drawable.ic_default_item));
				}

				// "append" holds the current user's own entry; without it the row is hidden.
				LocalTyrant tyrant = (LocalTyrant) map.get("append");
				if (null != tyrant) {
					mNoLocal.setVisibility(View.VISIBLE);
					mNoLocalName.setText(tyrant.getUsername());
					// For "day" the label shows a single-payment amount and uses the x193 width;
					// every other period uses the total label and the x211 width.
					if ("day".equals(status)) {
						mNoLocalMoney.setText("单笔消费：" + tyrant.getMoney());
						mNoLocalMoney.getLayoutParams().width = mActivity
								.getResources().getDimensionPixelOffset(
										R.dimen.x193);
					} else {
						mNoLocalMoney.setText("消费：" + tyrant.getMoney());
						mNoLocalMoney.getLayoutParams().width = mActivity
								.getResources().getDimensionPixelOffset(
										R.dimen.x211);
					}
					loader.displayImage(tyrant.getAvatar(), mNoLocalHead,
							BaseApplication.getInstance().getListOptions(
									R.drawable.ic_default_item));
				} else {
					mNoLocal.setVisibility(View.GONE);
				}
			}
		} else {
			// With no network, a fixed message is shown instead of the string in slot 2.
			if (!BaseApplication.getInstance().isNetworkAvailable()) {
				Toast.makeText(mActivity, R.string.pull_to_refresh_network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				String error = (String) object[2];
				Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
			}
		}

		((LocalTyrantListActivity) mActivity).hideProgress();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.img_head: {
			// A tap does nothing unless a user object is loaded.
			if (BaseApplication.getInstance().user != null) {
				String homeId = BaseApplication.getInstance().user.getHome_id();
				String uId = BaseApplication.getInstance().user.getId();
				startActivity(new Intent(mActivity,
						PersonalCenterActivity.class).putExtra("home_id",
						homeId).putExtra("id", uId));
			}
		}
			break;
		case R.id.item_local_recharge: {
			startActivity(new Intent(mActivity,
					MyAccountRechargeActivity.class));
		}
			break;
		default:

			break;
		}
	}

	@Override
	public void enterHeart(int pos) {
		// The position is treated as one more than the list index, so position 1 reads element 0.
		String homeId = ((LocalTyrant) adapter.getList().get(pos - 1)).getHome_id();
		String id = ((LocalTyrant) adapter.getList().get(pos - 1)).getUser_id();
		startActivity(new Intent(mActivity,
				PersonalCenterActivity.class).putExtra("home_id", homeId)
				.putExtra("id", id));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the WebView's resources when the fragment's view hierarchy is torn down.
		web.destroy();
	}
}
