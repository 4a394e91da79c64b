/*
 * Shows the user's saved delivery addresses for an order and lets them pick one, delete one by
 * swiping, or add a new one. onCreate wires the views and a one-item swipe menu, then calls
 * afreshData, which shows either the no-network page or requests the address list. Server replies
 * arrive in result(), where object[1] selects the handling: 1 fills the adapter, 2 is a delete
 * reply. Row taps and both add buttons open AddressInfoActivity with request code 1, and
 * onActivityResult either closes this screen or reloads the list.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.adapter.RealAddressListAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IInfo;
import com.elraren.didi.app.api.impl.InfoImpl;
import com.elraren.didi.app.bean.Address;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.Logger;
import com.elraren.didi.app.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChoiceGoodsAddressActivity extends BaseActivity implements
		View.OnClickListener, IHttpResult,
		RealAddressListAdapter.IClick {
	private RelativeLayout mNoNetPage;
	private RelativeLayout layoutAdds;
	TextView tvAffirm, tvNoneAdd;
	/**
	 * Replaced in onCreate by the "orderId" extra, which is null if the caller did not set it, and
	 * forwarded unchanged to AddressInfoActivity.
	 */
	String orderId = "";
	RealAddressListAdapter adapter;
	SwipeMenuListView lv;
	LinearLayout layoutNoneAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_goods_address);
		loadTitleBar(true, "选择收货地址", null);
		orderId = (String) getIntent().getStringExtra("orderId");
		lv = (SwipeMenuListView) findViewById(R.id.lv_adds);
		tvAffirm = (TextView) findViewById(R.id.tv_affirm);
		tvAffirm.setOnClickListener(this);
		layoutAdds = (RelativeLayout) findViewById(R.id.layout_adds);
		adapter = new RealAddressListAdapter(this, true);
		// Registers this activity so that row taps reach AdatperClick(int) below.
		adapter.AdatperClick(this);
		lv.setAdapter(adapter);
		layoutNoneAddress = (LinearLayout) findViewById(R.id.layout_not_address);
		tvNoneAdd = (TextView) findViewById(R.id.tv_add_address);
		tvNoneAdd.setOnClickListener(this);

		mNoNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
		Button mNoNetBtn = (Button) findViewById(R.id.no_net_btn);
		// Retry reruns afreshData, so the network is checked again before any request is sent.
		mNoNetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				afreshData();
			}
		});
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						ChoiceGoodsAddressActivity.this);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem
						.setWidth(ResourceUtils.dip2px(
								ChoiceGoodsAddressActivity.this, 89));
				deleteItem.setTitle("删 除");
				deleteItem.setTitleSize(20);
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		lv.setMenuCreator(creator);
		// step 2. listener item click event
		lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// index is the item's place in the swipe menu; create adds only the delete item,
				// so 0 is the only case.
				switch (index) {
				case 0:
					// delete
					if (BaseApplication.getInstance().user != null) {
						// The id is read before mList.remove, because removing shifts every later
						// row down by one.
						String addressId = adapter.getList().get(position)
								.getId();
						delAddress(addressId);
					}
					adapter.mList.remove(position);
					adapter.notifyDataSetChanged();

					checkShow();
					break;
				}
				return false;
			}
		});

		// set SwipeListener
		lv.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
			@Override
			public void onMenuOpen(int position) {
			}

			@Override
			public void onMenuClose(int position) {
			}
		});
		afreshData();
	}

	/**
	 * When offline, both the list layout and the empty layout are hidden so only the no-network
	 * page shows. When online, checkShow makes one of them visible again after the reply arrives.
	 */
	private void afreshData() {
		if (!BaseApplication.getInstance().isNetworkAvailable()) {
			mNoNetPage.setVisibility(View.VISIBLE);
			layoutAdds.setVisibility(View.GONE);
			layoutNoneAddress.setVisibility(View.GONE);
		} else {
			mNoNetPage.setVisibility(View.GONE);
			showProgressToast("正在加载...");
			getData();
		}
	}

	/**
	 * Always asks for page 1 with HomeConfig.PAGE_SIZE rows. Passing this activity as the callback
	 * routes the reply to result().
	 */
	private void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		IInfo api = new InfoImpl();
		params.put("page", "1");
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		params.put("perpage", "" + HomeConfig.PAGE_SIZE);
		api.getAddressList(params, this);
	}

	/**
	 * Fire-and-forget from the swipe handler; the outcome is handled only in result().
	 */
	private void delAddress(String addressId) {
		IInfo api = new InfoImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("addressId", addressId);
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.delAddress(params, this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons open the editor in new-address mode (flag 2) with request code 1. "isAct"
		// is copied from this screen's own intent and defaults to false.
		case R.id.tv_affirm:
		case R.id.tv_add_address:
			startActivityForResult(
					new Intent(getApplicationContext(),
							AddressInfoActivity.class)
							.putExtra("flag", 2)
							.putExtra("isConfirmAdrs", true)
							.putExtra("orderId", orderId)
							.putExtra("isAct",
									getIntent().getBooleanExtra("isAct", false)),
					1);
			break;

		default:
			break;
		}
	}

	/**
	 * A null or empty list shows the empty-address layout; anything else shows the list.
	 */
	private void checkShow() {
		if (adapter.getList() == null || adapter.getList().size() == 0) {
			layoutAdds.setVisibility(View.GONE);
			layoutNoneAddress.setVisibility(View.VISIBLE);
		} else {
			layoutAdds.setVisibility(View.VISIBLE);
			layoutNoneAddress.setVisibility(View.GONE);
		}
	}

	@Override
	public void result(Object... object) {
		// object[0] is the success flag and object[1] the request flag. object[2] is a payload map
		// on success and an error string on failure.
		boolean isTrue = (Boolean) object[0];
		if (isTrue) {
			int flag = (Integer) object[1];
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) object[2];
			switch (flag) {
			case 1:
				// A null or empty map leaves the adapter's previous rows in place, but checkShow
				// still runs so the layout matches what the adapter holds.
				if (map != null && map.size() != 0) {
					@SuppressWarnings("unchecked")
					ArrayList<Address> addsList = (ArrayList<Address>) map
							.get("addsList");
					adapter.setList(addsList);
				}

				checkShow();

				break;
			// The row was already removed when the delete was sent; a failed delete (flag 2)
			// reloads the list so the row comes back.
			case 2:
				// Boolean.TRUE.equals turns a missing or non-Boolean "isSuc" into false instead of
				// throwing.
				boolean isSuc = Boolean.TRUE.equals(map.get("isSuc"));
				String msg = (String) map.get("msg");
				Logger.i("ads_del", msg);
				if (!isSuc) {
					if (msg != null) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
					getData();
				}
				break;

			default:
				break;
			}
		} else {
			// On failure, an offline device gets a generic network message; otherwise the server's
			// error text is shown.
			if (!BaseApplication.getInstance().isNetworkAvailable()) {
				Toast.makeText(getApplicationContext(),
						R.string.pull_to_refresh_network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				String error = (String) object[2];
				Toast.makeText(getApplicationContext(), error,
						Toast.LENGTH_SHORT).show();
			}
		}
		// Runs after every reply, success or failure, so the progress toast opened before each
		// request is always closed.
		hideProgressToast();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked. Editor result 22 is passed up to this screen's caller as 11
		// and this screen closes. Result 11 reloads the list, and any other code, such as plain
		// back, changes nothing.
		if (resultCode == 22) {
			setResult(11);
			finish();
		} else if (resultCode == 11) {
			showProgressToast("正在加载...");
			getData();
		}
	}

	@Override
	public void AdatperClick(int pos) {
		Address adds = adapter.getList().get(pos);
		startActivityForResult(
				new Intent(getApplicationContext(), AddressInfoActivity.class)
						.putExtra("adds", adds).putExtra("flag", 1)
						.putExtra("isAct", getIntent().getBooleanExtra("isAct", false))
						.putExtra("isConfirmAdrs", true)
						.putExtra("orderId", orderId), 1);
	}
}
