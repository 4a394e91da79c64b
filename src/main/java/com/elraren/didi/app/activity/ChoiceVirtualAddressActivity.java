/*
 * Lists the user's virtual accounts of the kind named by the "type" extra for the order in the
 * "goods" extra, and lets them pick, delete or add one. "tb", "qb" and "dh" choose the title,
 * button and empty-hint texts; any other value leaves all three empty. Picking an account either
 * opens SubmitAccountNumberActivity or submits the account directly through RecordImpl, and a
 * successful reply handled in result() opens ExchangeWebActivity. Every child screen uses request
 * code 8, and onActivityResult passes several of their result codes up and closes, or reloads the
 * list.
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
import com.elraren.didi.app.adapter.ChoiceVirAddressListAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IInfo;
import com.elraren.didi.app.api.IRecord;
import com.elraren.didi.app.api.impl.InfoImpl;
import com.elraren.didi.app.api.impl.RecordImpl;
import com.elraren.didi.app.bean.GetGoods;
import com.elraren.didi.app.bean.VirtualAddress;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChoiceVirtualAddressActivity extends BaseActivity implements
		View.OnClickListener, IHttpResult, ChoiceVirAddressListAdapter.ItemClick {
	private RelativeLayout mNoNetPage;
	private RelativeLayout layoutAdds;
	TextView tvAffirm, tvNoneAdd, tvNoneHint;
	/**
	 * Sent unchanged as the "type" list filter and as "VERTUAL_TYPE" to the editor.
	 */
	String type = "";
	ChoiceVirAddressListAdapter adapter;
	SwipeMenuListView lv;
	/**
	 * Order id copied from goods. It is used as "id" in submitData and passed as "rId" to
	 * ExchangeWebActivity.
	 */
	String rId;
	GetGoods goods = null;

	LinearLayout layoutNoneAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_goods_address);

		String title = "";
		String strBtn = "";
		String strNoneHint = "";
		type = (String) getIntent().getStringExtra("type");
		if ("tb".equals(type)) {
			title = "选择支付宝账号";
			strBtn = "添加支付宝账号";
			strNoneHint = "你还没有添加支付宝账号哦 ～";
		} else if ("qb".equals(type)) {
			title = "选择充值QQ号";
			strBtn = "添加QQ号码";
			strNoneHint = "你还没有添加QQ号码哦 ～";
		} else if ("dh".equals(type)) {
			title = "选择充值手机号";
			strBtn = "添加手机号";
			strNoneHint = "你还没有添加手机号哦 ～";
		}
		loadTitleBar(true, title, null);
		// goods is dereferenced immediately, so the caller must always supply a GetGoods "goods"
		// extra.
		goods = (GetGoods) getIntent().getSerializableExtra("goods");
		rId = goods.getOrder_id();

		lv = (SwipeMenuListView) findViewById(R.id.lv_adds);
		tvAffirm = (TextView) findViewById(R.id.tv_affirm);
		layoutAdds = (RelativeLayout) findViewById(R.id.layout_adds);
		tvAffirm.setText(strBtn);
		tvAffirm.setOnClickListener(this);
		adapter = new ChoiceVirAddressListAdapter(this);
		adapter.adapterItem(this);
		lv.setAdapter(adapter);
		layoutNoneAddress = (LinearLayout) findViewById(R.id.layout_not_address);
		tvNoneAdd = (TextView) findViewById(R.id.tv_add_address);
		tvNoneAdd.setOnClickListener(this);
		// Reuses the goods-address layout; its empty-state hint and button texts are overwritten
		// here for the chosen account type.
		tvNoneHint = (TextView) findViewById(R.id.textView1);
		tvNoneAdd.setText(strBtn);
		tvNoneHint.setText(strNoneHint);
		mNoNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
		Button mNoNetBtn = (Button) findViewById(R.id.no_net_btn);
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
						ChoiceVirtualAddressActivity.this);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem
						.setWidth(ResourceUtils.dip2px(
								ChoiceVirtualAddressActivity.this, 89));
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
				switch (index) {
				case 0:
					// delete
					if (BaseApplication.getInstance().user != null) {
						// The id is read before removal; the server delete is sent only when a
						// user is set, but the row is removed locally either way.
						String addressId = adapter.getList().get(position)
								.getId();
						deleteVirtualAddress(addressId);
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
	 * Also called directly from onActivityResult, so it opens its own progress toast even though
	 * afreshData has already opened one.
	 */
	private void getData() {
		showProgressToast("正在加载...");
		IInfo api = new InfoImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("page", "1");
		// The page size is sent as "2147483647", so every account comes back on page 1.
		params.put("perpage", Integer.MAX_VALUE + "");
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.getVirtualAdrs(params, this);
	}

	private void deleteVirtualAddress(String addressId) {
		showProgressToast("");
		HashMap<String, String> params = new HashMap<String, String>();
		IInfo api = new InfoImpl();
		params.put("addressId", addressId);
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.deleteVirtualAddress(params, this);
	}

	/**
	 * The reply goes to result() like the other requests and is handled according to its flag
	 * there.
	 */
	private void submitData(String orderId, String addressId) {
		showProgressToast("正在加载...");
		IRecord api = new RecordImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("addressId", addressId);
		params.put("id", orderId);
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.submitData(params, this);
	}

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
	public void onClick(View v) {
		// The clicked view is not checked, so both add buttons open the editor with request code
		// 8. Its result 444 reloads the list.
		startActivityForResult(
				new Intent(getApplicationContext(),
						EditVertualAddressActivity.class).putExtra(
						"VERTUAL_TYPE", type)
				.putExtra("goods", goods).putExtra("isChoiceAdd", true), 8);
	}

	@Override
	public void result(Object... object) {
		// Failed replies show no message here; only the progress toast is hidden.
		boolean isSuc = (Boolean) object[0];
		if (isSuc) {
			int callBackFlag = (Integer) object[1];
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) object[2];
			switch (callBackFlag) {
			case 1:
				if (map != null && map.size() != 0) {
					@SuppressWarnings("unchecked")
					ArrayList<VirtualAddress> vList = (ArrayList<VirtualAddress>) map
							.get("vList");
					adapter.setList(vList);
				}

				checkShow();

				break;
			case 9:
				if (map != null && map.size() != 0) {
					// Requires the map to hold a Boolean "isSuc"; it is unboxed directly.
					boolean is = (Boolean) map.get("isSuc");
					if (is) {
						String url = (String) map.get("url");
						String script = (String) map.get("script");
						String resultUrl = (String) map.get("resultUrl");
						// Request code 8 sends the web page's result codes through the same
						// forwarding in onActivityResult.
						startActivityForResult(
								new Intent(getApplicationContext(),
										ExchangeWebActivity.class).putExtra(
										"url", url).putExtra("rId", rId)
										.putExtra("js", script)
										.putExtra("rUrl", resultUrl), 8);
					} else {
						String msg = (String) map.get("msg");
						Toast.makeText(ChoiceVirtualAddressActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}

				}
				break;
			case 6:
				if (map != null && map.size() != 0) {
					boolean is = (Boolean) map.get("isSuc");
					String msg = (String) map.get("msg");
					// Shows the raw flag and message, for example "true---" followed by the server
					// text.
					Toast.makeText(this, is + "---" + msg, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}

		}
		hideProgressToast();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results 888, 122, 133 and 88 from request 8 are passed up unchanged and this screen
		// closes. 444 reloads the list, and anything else is ignored. super runs last, after the
		// handling.
		if (requestCode == 2 && resultCode == 22) {
			setResult(11);
			finish();
		} else if (requestCode == 8 && resultCode == 888) {
			setResult(888);
			finish();
		} else if (requestCode == 8 && resultCode == 122) {
			setResult(122);
			finish();
		} else if (requestCode == 8 && resultCode == 133) {
			setResult(133);
			finish();
		} else if (requestCode == 8 && resultCode == 88) {
			setResult(88);
			finish();
		} else if (requestCode == 8 && resultCode == 444) {
			getData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void adapterItem(int pos) {
		// The branches are checked in order. status_type "1", or delivery_id 9 or 10, opens the
		// account-submission screen; otherwise "2" submits directly. For example, status_type "2"
		// with delivery_id 9 still takes the first branch, and any other status_type does nothing.
		String status_type = goods.getStatus_type();
		final String addressId = adapter.getList().get(pos).getId();
		String account = adapter.getList().get(pos).getAccount();
		String name = adapter.getList().get(pos).getName();
		int delivery_id = goods.getDelivery_id();
		if ("1".equals(status_type) || delivery_id == 9 || delivery_id == 10) {
			String tips_content = goods.getTips_content();
			String getTips_img = goods.getTips_img();
			startActivityForResult(
					new Intent(getApplicationContext(),
							SubmitAccountNumberActivity.class)
							.putExtra("addressId", addressId)
							.putExtra("delivery_id", delivery_id)
							.putExtra("orderId", goods.getOrder_id())
							.putExtra("face_value", goods.getFace_value())
							.putExtra("tips_content", tips_content)
							.putExtra("getTips_img", getTips_img)
							.putExtra("accountText", account)
							.putExtra("nameText", name), 8);
		} else if ("2".equals(status_type)) {
			// 提交虚拟账号ID
			submitData(rId, addressId);
		}
	}
}
