/*
 * Shows the progress of one order. The goods details and the prize hint come from Intent extras
 * and are drawn at once, while the recharge account and the log list are fetched from the server.
 * onCreate reads the extras, then initialView finds the views and fills the goods block. Next,
 * afreshData either shows the no-network page or calls getData, whose reply is handled in result.
 * result fills the recharge line and hands the logs and status to the adapter, and onBackPressed
 * returns that status to the caller with result code 99.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.adapter.QqOrderLogsAdapter;
import com.elraren.didi.app.api.IOrder;
import com.elraren.didi.app.api.impl.OrderImpl;
import com.elraren.didi.app.bean.AddressInfo;
import com.elraren.didi.app.bean.OrderInfo;
import com.elraren.didi.app.bean.OrderLog;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.TextViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * qq淘宝话费订单详情
 * 
 */
public class QqTbHfOrderProgressActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Sent as the id parameter of the order-info request. onCreate replaces it with the Intent
	 * extra, which is null if the caller did not put one.
	 */
	private String orderId = "";
	private String joinNum;
	private QqOrderLogsAdapter adapter;
	private TextView tvGoodsName;	// 商品标题
	private TextView tvLuckyNo;		// 幸运号码
	private TextView tvJoinNum;		// 参与人次
	private TextView tvPublishTime;	// 揭晓时间
	private ImageLoader loader;

	private String period_id;
	private String goods_picture;
	private String period_number;
	private OrderInfo info;
	/**
	 * Order status from the last successful load. It stays 0 until then, and onBackPressed sends
	 * it back to the caller.
	 */
	private int status;
	private String statusName;
	private String lucky_code;
	private String raff_time;
	private String goods_name;
	private ImageView imgGoods;
	private TextView ads;
	
	private RelativeLayout layoutFooter, layoutGoodsInfo;
	private LinearLayout layout1;
	private View line;
	private LinearLayout layoutAds;
	private ScrollView scroll;
	private RelativeLayout accountBox, mNoNetPage;
	
	private String tips_content;
	private String getTips_img;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qqtahforder_progress);
		loadTitleBar(true, "订单进度", null);
		
		loader = ImageLoader.getInstance();

		// All extras are read before initialView, because it writes them straight into the goods
		// block and the prize hint.
		joinNum = this.getIntent().getStringExtra("joinNum");
		orderId = this.getIntent().getStringExtra("orderId");
		period_id = this.getIntent().getStringExtra("period_id");
		goods_picture = this.getIntent().getStringExtra("goods_picture");
		period_number = this.getIntent().getStringExtra("period_number");
		goods_name = this.getIntent().getStringExtra("goods_name");
		lucky_code = this.getIntent().getStringExtra("lucky_code");
		raff_time = this.getIntent().getStringExtra("raff_time");
		
		tips_content = this.getIntent().getStringExtra("tips_content");
		getTips_img = this.getIntent().getStringExtra("getTips_img");
		
		// initialView must run before afreshData, which toggles mNoNetPage and accountBox, the
		// views that initialView looks up.
		initialView();
		this.afreshData();
	}

	/**
	 * The no-network button also calls this method to retry. With no network, only the no-network
	 * page shows and no request is made.
	 */
	public void afreshData() {
		if (!BaseApplication.getInstance().isNetworkAvailable()) {
			mNoNetPage.setVisibility(View.VISIBLE);
			accountBox.setVisibility(View.GONE);
		} else {
			mNoNetPage.setVisibility(View.GONE);
			accountBox.setVisibility(View.VISIBLE);
			this.getData(orderId);
		}
	}

	/**
	 * Shows the loading toast, which result hides on every outcome. The request carries the order
	 * id and the stored login token.
	 */
	private void getData(String orderId) {
		showProgressToast("正在加载...");
		IOrder api = new OrderImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", orderId);
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.getOrderInfo(params, this);
	}

	private void initialView() {
		layoutAds = (LinearLayout) findViewById(R.id.ll_ads);
		ads = (TextView) findViewById(R.id.tv_ads_status);
		
		//中奖提示语设置
		ImageView icon = (ImageView) findViewById(R.id.iv_submit_number);
		TextView submitHint = (TextView) findViewById(R.id.tv_submit_hint);
		submitHint.setText(tips_content);
		// loader must already be set in onCreate before initialView runs, or this call has no
		// loader to use.
		loader.displayImage(getTips_img, icon, BaseApplication.getInstance().getListOptions(R.drawable.prize_prompt));
		
		scroll = (ScrollView) findViewById(R.id.scrollView1);
		layout1 = (LinearLayout) findViewById(R.id.layout_1);
		line = findViewById(R.id.line);
		layoutFooter = (RelativeLayout) findViewById(R.id.layout_footer);
		// 商品信息
		tvGoodsName = (TextView) findViewById(R.id.tv_newest_title);
		tvLuckyNo = (TextView) findViewById(R.id.tv_lucky_num);
		tvPublishTime = (TextView) findViewById(R.id.tv_newest_publish_time);
		tvJoinNum = (TextView) findViewById(R.id.tv_join_num);
		imgGoods = (ImageView) findViewById(R.id.img_newest_goods);
		// The goods views must be found above, since setGoodData writes into them.
		this.setGoodData(goods_picture, period_number, goods_name, lucky_code, raff_time, joinNum);
		
		LinearLayout myNewestGoods = (LinearLayout) findViewById(R.id.rl_my_newest_goods);
		myNewestGoods.setOnClickListener(this);
		layoutGoodsInfo = (RelativeLayout) findViewById(R.id.layout_goods_info);

		accountBox = (RelativeLayout) findViewById(R.id.myorder_progress_box);
		mNoNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
		Button mNoNetBtn = (Button) findViewById(R.id.no_net_btn);
		mNoNetBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				afreshData();
			}
		});
		ListView listview = (ListView) this
				.findViewById(R.id.item_qq_progress);
		// The adapter starts empty, and result fills it with the order logs once they arrive.
		adapter = new QqOrderLogsAdapter(this);
		listview.setAdapter(adapter);

		TextView leftBtn = (TextView)findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(this);
	}

	private void setGoodData(String goods_picture, String period_number,
			String goods_name, String lucky_code, String raff_time,
			String joinNum) {
		// The stored picture path is appended to the image host base to form the full URL.
		String url1 = HomeConfig.HOME_IMG_WEBSITE + goods_picture;
		// 如果正在加载的地址，和传参的地址一致。不请求调用
		if (!url1.equals(imgGoods.getTag())) {
			imgGoods.setTag(url1);
			loader.displayImage(url1, imgGoods, BaseApplication.getInstance()
					.getListOptions(R.drawable.ic_default_item));
		}
		String temp = "(第" + period_number + "期)" + goods_name;
		tvGoodsName.setText(temp);

		temp = "幸运号码：" + lucky_code;
		String temp1 = "揭晓时间：" + raff_time;
		// Both labels are five characters long, so the span from index 5 colours only the value.
		// For lucky code 10000023 the text has 13 characters, and indices 5 to 13 cover the code.
		tvLuckyNo.setText(TextViewUtil.setForegroundColorSpan(temp, 5,
				temp.length(), this.getResources()
						.getString(R.string.main_color)));
		tvPublishTime.setText(TextViewUtil.setForegroundColorSpan(temp1, 5,
				temp1.length(), this.getResources().getString(
						R.string.txt_color_black)));

		tvJoinNum.setText("参与人次：" + joinNum);
	}

	@Override
	public void onClick(View v) {
		// The goods row opens the goods detail page for this period with status 2. The left title
		// button behaves like Back, so it also returns the status.
		switch (v.getId()) {
		case R.id.rl_my_newest_goods:
			Intent intent1 = new Intent(getApplicationContext(),
					GoodsInfoActivity.class);
			intent1.putExtra("pId", period_id);
			intent1.putExtra("status", 2);
			this.startActivity(intent1);
			break;
		case R.id.left_btn:
			this.onBackPressed();
			break;
			
		}
	}

	@Override
	public void result(Object... object) {
		// object[0] tells whether the call succeeded. On success, object[1] names the request (3
		// is the order-info reply) and object[2] holds the parsed map. On failure, object[2] holds
		// the error text.
		boolean isSuc = (Boolean) object[0];
		if (isSuc) {
			int callBackFlag = (Integer) object[1];
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) object[2];
			switch (callBackFlag) {
			case 3:
				if (map != null && map.size() != 0) {
					info = (OrderInfo) map.get("orderInfo");
					status = info.getStatus();
					statusName = info.getStatus_name();
					info.getDelivery_id();
					// An order with no address leaves the account and name empty, and an empty
					// account leaves the recharge line untouched.
					AddressInfo address = info.getAddressInfo();
					String accountText = "";
					String name = "";
					if (address != null) {
						accountText = address.getAccount();
						name = address.getName();
					}
					// The name is added in brackets only when present. For example, account 123456
					// and name A give 充值信息：123456(A).
					String str;
					if (!TextUtils.isEmpty(name)) {
						str = "充值信息：" + accountText + "(" + name
								+ ")";
					} else {
						str = "充值信息：" + accountText;
					}
					if (!TextUtils.isEmpty(accountText)) {
						// The span starts after the five-character label, so only the account and
						// name are coloured #333333.
						ads.setText(TextViewUtil.setForegroundColorSpan(str, 5,
								str.length(), "#333333"));
					}

					ArrayList<OrderLog> list = info.getOrderLogs();

					if ((status >= 1 && status < 4) || status != 8) {
					}

					// The adapter gets both the logs and the status. The scroll view is shown only
					// after a successful load.
					adapter.setList(list);
					adapter.setStatus(status);
					scroll.setVisibility(View.VISIBLE);
				}
				break;
			}
		} else {
			// Without network a fixed message is shown instead of the server's error text.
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

		// Runs for every reply, including unhandled flags, and balances the showProgressToast call
		// in getData.
		hideProgressToast();
	}

	@Override
	public void onBackPressed() {
		// Result code 99 carries the latest status and status name back. Before any successful
		// load these are 0 and null.
		setResult(99, new Intent().putExtra("status", status).putExtra("statusName", statusName));
		finish();
	}
	
}
