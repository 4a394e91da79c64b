/*
 * Shows a list of discovery entries fetched from the server and opens the matching screen when one
 * is tapped. onCreateView inflates the layout once and keeps it. onResume calls afreshData while
 * the adapter holds no items, and afreshData either shows the no-network page or starts
 * initialData, whose request reports back through result to fill the adapter. A tap needs a
 * logged-in user; it then appends the URL-encoded stored token to the entry's url and, by the
 * entry's type, opens either a web page or a native screen chosen by a type query parameter.
 */
package com.elraren.didi.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.BaseActivity;
import com.elraren.didi.app.activity.FindWedActivity;
import com.elraren.didi.app.activity.LocalTyrantListActivity;
import com.elraren.didi.app.activity.MyInviteActivity;
import com.elraren.didi.app.activity.MyTaskActivity;
import com.elraren.didi.app.activity.ShaiDanShareActivity;
import com.elraren.didi.app.activity.SignBoardActivity;
import com.elraren.didi.app.activity.UserLoginActivity;
import com.elraren.didi.app.activity.ZeroBuyActivity;
import com.elraren.didi.app.adapter.FindAdapter;
import com.elraren.didi.app.api.IActive;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.impl.ActiveImpl;
import com.elraren.didi.app.bean.FindBean;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.AppManager;
import com.elraren.didi.app.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FindFragment extends Fragment implements IHttpResult {

	/**
	 * Root view cached across view re-creation, so the layout and adapter are built only once per
	 * fragment instance.
	 */
	private View view;
	public Activity mActivity;
	public ListView mLvFind;
	public FindAdapter mFindAdapter;

	private RelativeLayout mNoNetPage;//无网络页面

	public static FindFragment newInstance() {
		FindFragment mFragment = new FindFragment();
		return mFragment;
	}

	public FindFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Only the first call inflates; later calls reuse the cached view and the list contents
		// already loaded into it.
		if (null == view) {
			mActivity = getActivity();
			view = inflater.inflate(R.layout.fragment_find, container, false);
			initialView();
		}
		// A cached view may still be attached to the previous container, and adding a view that
		// already has a parent throws, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		//只要列表中数据获取成功，第二次不再重新获取数据；否则每次获取
		if (mFindAdapter.getList() == null || mFindAdapter.getList().size() == 0) {
			// A null or empty list means no load has succeeded yet, so each resume retries until
			// items arrive; result stores only non-empty lists.
			afreshData();
		}
		super.onResume();
	}

	/**
	 * 重新加载数据
	 */
	private void afreshData() {
		// When offline, the no-network page is shown only if the adapter's list is null; if a list
		// object exists the list view stays visible, even when it is empty.
		if (!BaseApplication.getInstance().isNetworkAvailable()) {
			if (mFindAdapter == null || mFindAdapter.getList() == null) {
				mNoNetPage.setVisibility(View.VISIBLE);
				mLvFind.setVisibility(View.GONE);
			} else {
				mNoNetPage.setVisibility(View.GONE);
				mLvFind.setVisibility(View.VISIBLE);
			}
		} else {
			mNoNetPage.setVisibility(View.GONE);
			mLvFind.setVisibility(View.VISIBLE);
			((BaseActivity) mActivity).showProgressToast("正在加载...");
			// The progress toast shown just before is hidden at the end of result, which runs for
			// both success and failure.
			initialData();
		}
	}

	/**
	 * view的初始化
	 */
	private void initialView() {
		TextView tvTitle = (TextView) view.findViewById(R.id.title_tv);

		TextView tvBack = (TextView) view.findViewById(R.id.left_btn);
		tvBack.setVisibility(View.GONE);
		tvTitle.setText("发现");

		mLvFind = (ListView) view.findViewById(R.id.lv_find_fragment);
		mFindAdapter = new FindAdapter(mActivity);
		mLvFind.setAdapter(mFindAdapter);
		mLvFind.setOnItemClickListener(new LvFindOnItemClickListener());

		//无网络页面处理
		mNoNetPage = (RelativeLayout) view.findViewById(R.id.no_net_page);
		Button mNoNetBtn = (Button) view.findViewById(R.id.no_net_btn);
		mNoNetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//重新加载数据
				afreshData();
			}
		});
	}

	/**
	 * Sends source fixed at "4" and v as the app's version code in string form; result reads the
	 * returned list under flag 1.
	 */
	private void initialData() {
		IActive api = new ActiveImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("source", "4");
		params.put("v", AppManager.getVersionCode(mActivity) + "");
		api.getFindList(params, this);
	}

	@Override
	public void result(Object... object) {
		// Callback contract as read here: object[0] is the success flag; on success object[1] is a
		// request flag and object[2] a map, and on failure object[2] is an error message string.
		boolean isTrue = (Boolean) object[0];
		if (isTrue) {
			int flag = (Integer) object[1];
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) object[2];
			switch (flag) {
				case 1:
					//获取列表
					ArrayList<FindBean> findList = (ArrayList<FindBean>) map.get("findList");
					// A missing or empty list keeps the previous adapter contents, so a later
					// onResume tries again.
					if (findList != null && findList.size() > 0) {
						//更新列表
						mFindAdapter.setList(findList);
					}
					break;
				default:
					break;
			}
		} else {
			// When offline, a fixed network-error string is shown instead of the server message.
			if (!BaseApplication.getInstance().isNetworkAvailable()) {
				Toast.makeText(mActivity,
						R.string.pull_to_refresh_network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				String error = (String) object[2];
				Toast.makeText(mActivity, error + "", Toast.LENGTH_SHORT).show();
			}
		}
		((BaseActivity) mActivity).hideProgressToast();
	}

	//点击列表
	public class LvFindOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//没登录，跳转到登录
			if (BaseApplication.getInstance().user == null) {
				// Without a logged-in user the tap only opens login and nothing else runs.
				Intent intent = new Intent(mActivity, UserLoginActivity.class);
				startActivity(intent);
			} else {
				if (mFindAdapter.getList() != null) {
					FindBean findBean = mFindAdapter.getList().get(position);
					//token进行url编码后拼接到链接中
					String common_token = SystemPreferences
							.getString(HomeConfig.KEY_TOKEN);
					try {
						// Encoding keeps characters such as & or = inside the token from splitting
						// the query string; if encoding fails, the raw token is used.
						common_token = URLEncoder.encode(common_token, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// These parameters are appended after encoding so they stay separate query
					// parameters; a token "a b" becomes "a+b&tokenSource=__android__&source=4".
					common_token += "&tokenSource=__android__&source=4";
					String url = findBean.url;
					// Entries without a url are ignored for every type.
					if (TextUtils.isEmpty(url)) {
						return;
					}
					//防止服务端未设置url参数中是否含有"?"
					if (url.contains("?")) {
						// For example "page?x=1" becomes "page?x=1&token=..." while "page" becomes
						// "page?token=...".
						url += "&token=" + common_token;
					} else {
						url += "?token=" + common_token;
					}
					int type = findBean.type;
					if (!TextUtils.isEmpty(url)) {
						//跳转到html
						if (type == 1) {
							// Type 1 gives the web screen the full url, token included, together
							// with the entry's title.
							startActivity(new Intent(mActivity, FindWedActivity.class)
									.putExtra("title", findBean.title)
									.putExtra("url", url));
						}
						//跳转APK
						else if (type == 2) {
							// Type 2 parses the text between the first and second "?", which also
							// holds the token parameters appended above, and uses its type value
							// to pick a native screen; nothing happens if there is no query or no
							// type parameter.
							String[] strs = url.split("\\?");
							if (strs.length > 1) {
								Map<String, String> map = StringUtil
										.getUrlParams(strs[1]);
								if (map.get("type") != null) {
									//对应服务端内容类型（1签到,2土豪榜,3邀请,4晒单,5我的任务,7零元购）
									int types = Integer.parseInt(map.get("type"));
									// Any value not listed here, such as 6, falls to default and
									// opens nothing.
									switch (types) {
										case 1://1签到
											startActivity(new Intent(mActivity,
													SignBoardActivity.class));
											break;
										case 3://3邀请
											startActivity(new Intent(mActivity,
													MyInviteActivity.class));
											break;
										case 2://2土豪榜
											startActivity(new Intent(mActivity,
													LocalTyrantListActivity.class));
											break;
										case 5://5我的任务
											startActivity(new Intent(mActivity,
													MyTaskActivity.class));
											break;
										case 4://4晒单
											startActivity(new Intent(mActivity,
													ShaiDanShareActivity.class));
											break;
										case 7://7零元购
											startActivity(new Intent(mActivity,
													ZeroBuyActivity.class));
											break;
										default:
											break;
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
