/*
 * Shows the progress of one order: the goods summary, the delivery address or top-up account, the
 * order log, and for card-code goods (isVirtualGoods 3) the steps of choosing a card type,
 * dispatching it and revealing each code. onCreate reads the order parameters from the intent,
 * initialView binds the views and fixes which sections show for the starting status, and
 * afreshData sends the order, operator-list and card-code requests. Every response comes back
 * through result(), which switches on an integer flag and fills the views and adapters. Confirming
 * receipt, publishing a share or exchanging for coins sets flags and result codes that
 * onBackPressed passes to the caller.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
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
import com.elraren.didi.app.adapter.KamiAdapter;
import com.elraren.didi.app.adapter.OperatorsAdapter;
import com.elraren.didi.app.adapter.OrderLogsAdapter;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.IData;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IOrder;
import com.elraren.didi.app.api.IRecord;
import com.elraren.didi.app.api.impl.DataOperatorImpl;
import com.elraren.didi.app.api.impl.OrderImpl;
import com.elraren.didi.app.api.impl.RecordImpl;
import com.elraren.didi.app.bean.KaMiBean;
import com.elraren.didi.app.bean.OperatorsBean;
import com.elraren.didi.app.bean.OrderInfo;
import com.elraren.didi.app.bean.OrderLog;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.customView.MyListView;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.DialogUtil;
import com.elraren.didi.app.utils.ResourceUtils;
import com.elraren.didi.app.utils.TextViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单进度
 * 
 */
public class MyOrderProgressActivity extends BaseActivity implements
		View.OnClickListener, IHttpResult, AdapterView.OnItemClickListener,
		KamiAdapter.IClick, OrderLogsAdapter.ILogsClick {

	private TextView tvGoodsName;// 商品名称
	private TextView tvLuckyNo;// 幸运号码
	private TextView tvJoinNum;// 参与人数
	private TextView tvPublishTime;// 揭晓时间
	private ImageView imgGoods;// 商品图片
	private LinearLayout layout1;// 商品信息布局
	private ScrollView scroll;
	private MyListView lvDeliveryInfo;
	private OrderLogsAdapter adapter;

	/**
	 * Only used as the "periodId" extra when opening the share-publishing screen from
	 * adapterClick.
	 */
	private String period_id = "";// 期号ID
	private String orderId = "";// 订单ID
	private RelativeLayout mNoNetPage;// 无网络页面
	private RelativeLayout accountBox;

	int isVirtualGoods = 1;// 1=实物商品 2=直充虚拟商品 3=卡密虚拟商品
	private TextView tvAdsInfo;
	private View adLine;
	private TextView tvStatus;
	private TextView tvBackBtn;// 返回按钮
	private String gId;
	private boolean isAct = false;// 是否为活动订单
	private RelativeLayout layoutGoodsInfo;// 活动商品信息布局
	private LinearLayout llAds;

	/**
	 * At most one of these two is true, because each success path sets one and clears the other;
	 * onBackPressed checks isShaiDan first.
	 */
	private boolean isReceipt = false;// 是否确认收货
	private boolean isShaiDan = false;// 是否进行晒单操作

	private OrderInfo info;// 订单信息
	private int allowShare;// 是否允许晒单
	public int pos;// 卡密点击位置(当前点击的用于同步)
	/**
	 * Stays -1 when the intent has no "payValue"; certainHint then uses a generic title, while the
	 * flag-5 branch prints the value as it is.
	 */
	private int payValue;// 换取的夺宝币数量
	/**
	 * Starts from the intent (-1 if absent) and is overwritten by each order-info response;
	 * bombBox passes the current value back into initialView.
	 */
	private int status;// 订单状态
	private LinearLayout linearCardPwdCaMi;// 卡密的显示布局，已选类型，卡密开始派发需要该布局可见
	private TextView tvCardTitle3;

	/**
	 * 生成虚拟商品充值卡密布局部分 电话充值卡
	 */
	private View line3;
	private TextView raffTime;
	private TextView cardOperators;
	private TextView cardShowTime;
	private ListView kamiListView;
	private KamiAdapter mKamiAdapter;
	private Button btnDefinite;
	private OperatorsBean operatorsBean;
	/**
	 * Mirrors operatorsBean.type; the value "hgb" sends the confirm button through certainHint and
	 * makes a successful flag-4 response finish the screen instead of showing the dispatch dialog.
	 */
	private String type;
	private TextView huogouTitle;
	private LinearLayout huogouBi;
	private OperatorsAdapter operatorsAdapter;
	private TextView cardTitl;
	private RelativeLayout explanation;
	private LinearLayout checkAccountInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder_progress);
		loadTitleBar(true, "订单进度", null);

		isAct = getIntent().getBooleanExtra("isAct", false);// 判断是否为活动订单
		isVirtualGoods = getIntent().getIntExtra("isVirtualGoods",
				isVirtualGoods);// 获取商品状态
		orderId = getIntent().getStringExtra("orderId");
		status = getIntent().getIntExtra("status", -1);
		period_id = getIntent().getStringExtra("period_id");
		payValue = getIntent().getIntExtra("payValue", -1);
		allowShare = getIntent().getIntExtra("allowShare", -1);
		initialView(status);
		afreshData();
	}

	/**
	 * 重新加载页面
	 */
	public void afreshData() {
		// Without a network only the no-network page shows and no request is sent; the retry
		// button on that page calls this method again.
		if (!BaseApplication.getInstance().isNetworkAvailable()) {
			mNoNetPage.setVisibility(View.VISIBLE);
			accountBox.setVisibility(View.GONE);
		} else {
			mNoNetPage.setVisibility(View.GONE);
			accountBox.setVisibility(View.VISIBLE);
			// The three requests go out together and each reply reaches result() on its own; the
			// operator and card-code requests are sent whatever the goods type is.
			getData(orderId);
			// 生成充值卡密布局
			getOperators();
			getCardPwdCaMi();
		}
	}

	/**
	 * Binds views and creates fresh OperatorsAdapter and KamiAdapter instances, so calling it
	 * again (as bombBox does) drops any list already shown until result() refills the new
	 * adapters.
	 */
	private void initialView(int status) {
		tvBackBtn = (TextView) findViewById(R.id.left_btn);
		tvBackBtn.setOnClickListener(this);
		scroll = (ScrollView) findViewById(R.id.scrollView1);
		layout1 = (LinearLayout) findViewById(R.id.layout_1);
		tvAdsInfo = (TextView) findViewById(R.id.tv_ads);
		// 配送信息放置的布局
		llAds = (LinearLayout) findViewById(R.id.ll_ads);
		adLine = findViewById(R.id.ads_line);
		tvStatus = (TextView) findViewById(R.id.tv_ads_status);
		tvGoodsName = (TextView) findViewById(R.id.tv_newest_title);
		tvLuckyNo = (TextView) findViewById(R.id.tv_lucky_num);
		tvJoinNum = (TextView) findViewById(R.id.tv_join_num);
		tvPublishTime = (TextView) findViewById(R.id.tv_newest_publish_time);
		imgGoods = (ImageView) findViewById(R.id.img_newest_goods);
		/* 配送信息 */
		lvDeliveryInfo = (MyListView) findViewById(R.id.lv_delivery_info);

		adapter = new OrderLogsAdapter(this);
		adapter.adapterClick(this);
		lvDeliveryInfo.setAdapter(adapter);
		// The switch has only a default branch, so this block runs for every status value.
		switch (status) {
		default:
			LinearLayout myNewestGoods = (LinearLayout) findViewById(R.id.rl_my_newest_goods);
			myNewestGoods.setOnClickListener(this);
			// 电话充值卡部分
			View cardPwd = (View) findViewById(R.id.card_pwd);
			raffTime = (TextView) cardPwd.findViewById(R.id.tv_card_pwd_time);// 充值卡派送完成时间
			ListView cardListView = (ListView) findViewById(R.id.lv_card_pwd);
			operatorsAdapter = new OperatorsAdapter(this);
			operatorsAdapter.setPayValue(payValue);
			operatorsAdapter.selectIndex = 0;
			cardListView.setAdapter(operatorsAdapter);
			cardListView.setOnItemClickListener(this);
			linearCardPwdCaMi = (LinearLayout) findViewById(R.id.tv_card_pwd_cami);
			TextView caMiInstructions = (TextView) findViewById(R.id.kami_instructions);// 卡密操作说明
			caMiInstructions.setOnClickListener(this);
			cardTitl = (TextView) findViewById(R.id.card_title);
			kamiListView = (ListView) findViewById(R.id.kami_listview);
			mKamiAdapter = new KamiAdapter(this);
			kamiListView.setAdapter(mKamiAdapter);
			mKamiAdapter.adapterClick(this);
			cardShowTime = (TextView) findViewById(R.id.card_show_time);
			huogouBi = (LinearLayout) findViewById(R.id.huogou_currency);
			huogouTitle = (TextView) findViewById(R.id.huogou_title);
			checkAccountInfo = (LinearLayout) findViewById(R.id.check_account_info);
			checkAccountInfo.setOnClickListener(this);
			explanation = (RelativeLayout) findViewById(R.id.kami_explanation);// 卡密说明ID
			btnDefinite = (Button) findViewById(R.id.btn_card_definite);
			btnDefinite.setOnClickListener(this);
			cardOperators = (TextView) findViewById(R.id.tv_card_operators);
			ImageView imgFlag2 = (ImageView) findViewById(R.id.img_flag2);
			ImageView imgFlag3 = (ImageView) findViewById(R.id.img_flag3);
			TextView tvCardTitle2 = (TextView) findViewById(R.id.tv_card_pwd_title2);
			tvCardTitle3 = (TextView) findViewById(R.id.tv_card_pwd_title3);
			line3 = (View) findViewById(R.id.line3);
			// For card-code goods the logistics list is replaced by the card section; any other
			// goods type shows the delivery list instead.
			if (isVirtualGoods == 3) {
				lvDeliveryInfo.setVisibility(View.GONE);// 配送物流布局
				cardPwd.setVisibility(View.VISIBLE);// 充值卡部分
				// Status 0 means no card type has been picked yet: the type list and confirm
				// button show, step 3 is greyed, and the issued-codes area stays hidden. Statuses
				// 1, 4 and 8 show the chosen type with step 3 highlighted; any other status leaves
				// the layout defaults.
				if (status == 0) {
					cardListView.setVisibility(View.VISIBLE);
					btnDefinite.setVisibility(View.VISIBLE);
					cardOperators.setVisibility(View.GONE);
					imgFlag2.setImageResource(R.drawable.goods_04);
					imgFlag3.setImageResource(R.drawable.goods_04_pre);
					tvCardTitle2
							.setTextColor(android.graphics.Color
									.parseColor("#ef2828"));
					tvCardTitle3
							.setTextColor(android.graphics.Color
									.parseColor("#cccccc"));
					linearCardPwdCaMi.setVisibility(View.GONE);
					line3.setVisibility(View.INVISIBLE);
				} else if (status == 1 || status == 4 || status == 8) {
					cardListView.setVisibility(View.GONE);
					btnDefinite.setVisibility(View.GONE);
					cardOperators.setVisibility(View.VISIBLE);
					imgFlag2.setImageResource(R.drawable.goods_04_pre);
					imgFlag3.setImageResource(R.drawable.goods_04);
					tvCardTitle3
							.setTextColor(android.graphics.Color
									.parseColor("#ef2828"));
					tvCardTitle2
							.setTextColor(android.graphics.Color
									.parseColor("#333333"));
					linearCardPwdCaMi.setVisibility(View.VISIBLE);
				}
			} else {
				lvDeliveryInfo.setVisibility(View.VISIBLE);// 配送物流布局
				cardPwd.setVisibility(View.GONE);
				tvStatus.setText("配送信息：");
			}
			layoutGoodsInfo = (RelativeLayout) findViewById(R.id.layout_goods_info);
			// Activity orders have no lucky number, so that row is hidden and the publish time is
			// re-padded and re-centred to fill the space.
			if (isAct) {// 如果是活动
				layoutGoodsInfo.setPadding(20, 58, 20, 58);
				tvLuckyNo.setVisibility(View.GONE);
				layout1.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 26, 0, 0);
				tvPublishTime.setLayoutParams(params);
			}
			// Assigned here rather than at the top, yet before afreshData reads them.
			accountBox = (RelativeLayout) findViewById(R.id.myorder_progress_box);
			mNoNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
			Button mNoNetBtn = (Button) findViewById(R.id.no_net_btn);
			mNoNetBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {
					afreshData();
				}
			});
			break;
		}
	}

	/**
	 * Shows the loading toast that result() hides; activity orders use a separate endpoint, and
	 * the same id and token go to both.
	 */
	private void getData(String id) {
		showProgressToast("正在加载...");
		IOrder api = new OrderImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		if (!isAct) {// 不是活动的订单信息
			api.getOrderInfo(params, this);
		} else {// 活动订单信息
			api.getActOrdeInfo(params, this);
		}
	}

	// 数据运营商平台请求
	private void getOperators() {
		IData api = new DataOperatorImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("source", 4 + "");
		api.getOperatorList(params, MyOrderProgressActivity.this);

	}

	// 充值卡类型提交接口
	private void submitOperators() {
		// Requires operatorsBean to be non-null; the confirm click handler checks this before
		// either path reaches here.
		showProgressToast("正在加载...");
		IRecord api = new RecordImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", orderId);
		params.put("type", operatorsBean.type);
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.getCardOperators(params, MyOrderProgressActivity.this);
	}

	// 充值卡卡密信息
	private void getCardPwdCaMi() {
		// The reply arrives as flag 5 carrying "isCheck", "kaMi" and "type", which drive the
		// issued-codes area.
		IRecord api = new RecordImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", orderId);
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.getCardPwdCaMi(params, MyOrderProgressActivity.this);
	}

	// 确认收货
	private void submitGoods() {
		// 判断是否登录
		if (BaseApplication.getInstance().user == null) {
			startActivity(new Intent(MyOrderProgressActivity.this,
					UserLoginActivity.class));
		} else {
			showProgressToast("正在确认...");
			IRecord api = new RecordImpl();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
			params.put("id", orderId);
			if (!isAct) {
				api.submitGoods(params, MyOrderProgressActivity.this);
			} else {
				api.actSubmitGoods(params, MyOrderProgressActivity.this);
			}
		}

	}

	/**
	 * 查看卡密
	 */
	@Override
	public void showCardPwd(int position) {
		// Stored so the flag-6 reply knows which row of the code list receives the revealed
		// password.
		pos = position;
		showProgressToast("正在加载...");
		IRecord api2 = new RecordImpl();
		HashMap<String, String> params2 = new HashMap<String, String>();
		// Looks up the KaMiBean at the clicked position in the adapter's current list and sends
		// its id.
		params2.put("id", ((KaMiBean) mKamiAdapter.getList().get(position)).id);
		params2.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api2.showCardPwdCaMi(params2, MyOrderProgressActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kami_instructions:// 卡密操作说明
			if (!isAct) {// 判断是否为活动订单
				showProgressToast("正在加载...");
				startActivity(new Intent(getApplicationContext(),
						GoodsInfo_TextImgActivity.class).putExtra("gId", gId));
			}
			break;
		case R.id.rl_my_newest_goods:
			if (!isAct) {// 判断是否为活动订单
				Intent intent = new Intent(getApplicationContext(),
						GoodsInfoActivity.class);
				intent.putExtra("pId", info.getPeriodInfo().getPeriod_id());
				intent.putExtra("status", 2);// 用作判断是从什么地方进入商品详情界面
				startActivity(intent);
			}
			break;
		case R.id.left_btn:
			onBackPressed();
			break;
		case R.id.btn_card_definite:// 确定按钮
			// The button stays disabled until a reply or a cancel path re-enables it: the
			// missing-selection check below, the failure branch of result(), flag 4, a rejected
			// flag 5, or the dialog listener in certainHint.
			btnDefinite.setEnabled(false);
			if (operatorsBean == null) {
				Toast.makeText(getApplicationContext(), "请选择充值卡类型",
						Toast.LENGTH_SHORT).show();
				btnDefinite.setEnabled(true);
				return;
			}
			// "hgb" first asks for confirmation in a dialog; any other type is submitted at once.
			if ("hgb".equals(type)) {
				certainHint();
			} else {
				submitOperators();
			}

			break;
		case R.id.check_account_info:// 点击账户明细跳转到账户明细界面
			if (BaseApplication.getInstance().user == null) {
				startActivity(new Intent(MyOrderProgressActivity.this,
						UserLoginActivity.class));
			} else {
				// Started for result with request code 1, which onActivityResult does not handle.
				startActivityForResult(new Intent(MyOrderProgressActivity.this,
						MyAccountDetailsActivity.class), 1);
			}

			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Result codes tell the caller what changed: 33333 after a share, 33 after a confirmed
		// receipt; otherwise normal back handling keeps any result set earlier (for example 333,
		// 3333 or 333333).
		if (isShaiDan) {
			setResult(33333);
			finish();
		} else if (isReceipt) {
			setResult(33);
			finish();
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * 充值卡类型选择
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Selection is kept in three places that must agree: operatorsBean, the type field and the
		// adapter's selectIndex used for highlighting.
		operatorsBean = (OperatorsBean) operatorsAdapter.getList().get(position);
		type = operatorsBean.type;
		operatorsAdapter.selectIndex = position;
		operatorsAdapter.notifyDataSetChanged();

	}

	@SuppressWarnings("unchecked")
	@Override
	public void result(Object... object) {
		// Callback protocol: object[0] is the success Boolean; on success object[1] is an Integer
		// flag and object[2] a map of results, on failure object[2] is the error message.
		boolean isSuc = (Boolean) object[0];
		if (isSuc) {
			int callBackFlag = (Integer) object[1];
			Map<String, Object> map = (Map<String, Object>) object[2];
			switch (callBackFlag) {
			case 2: {
				// An empty or missing map leaves the views untouched and falls through to hiding
				// the progress toast.
				if (map == null || map.size() == 0)
					break;
				ArrayList<OperatorsBean> OperatorsList = (ArrayList<OperatorsBean>) map
						.get("operatorsList");// 获取系统返回的充值类型数据
				operatorsAdapter.setList(OperatorsList);
				if (operatorsAdapter.getList() != null
						&& operatorsAdapter.getList().size() != 0) {
					// Preselects the first entry to match selectIndex = 0, so confirm works
					// without a tap. The field type is set here as well, so the "hgb"
					// confirmation path is also taken for this default.
					operatorsBean = (OperatorsBean) operatorsAdapter.getList().get(0);
					type = operatorsBean.type;
				}
			}
				break;
			case 3: {
				if (map == null || map.size() == 0)
					break;
				info = (OrderInfo) map.get("orderInfo");
				// Overwrites status with the server's value, which later checks in this method and
				// adapter.setStatus use instead of the intent value.
				status = info.getStatus();// 订单状态
				String s = "";
				// Type 2 shows the top-up account as the address text; type 3 hides the address
				// area; any other type builds "name tel" on one line and "area addr" on the next.
				if (isVirtualGoods == 2) {// 充话费
					s = info.getAddressInfo().getAccount();
					tvAdsInfo.setVisibility(View.VISIBLE);
					adLine.setVisibility(View.VISIBLE);
					llAds.setVisibility(View.VISIBLE);
				} else if (isVirtualGoods == 3) {// 卡密
					tvAdsInfo.setVisibility(View.GONE);
					adLine.setVisibility(View.GONE);
					llAds.setVisibility(View.GONE);
					// The span starts 5 characters from the end: the string is 10 characters long,
					// so characters 5 to 10, the operator-choice part after the colon, are
					// coloured red at 12sp.
					if (status == 0) {
						String str = "商品状态：选择运营商";
						tvStatus
								.setText(TextViewUtil
										.setForegroundColorSpanAndSize(str, str
												.length() - 5, str.length(),
												"#ef2828",
												ResourceUtils.sp2px(this, 12.0F)));
					}
					// 卡密获奖时间
					String time = info.getPeriodInfo().getRaff_time();
					// Cuts everything from the last dot, e.g. "10:05:07.250" becomes "10:05:07"; a
					// time without a dot is shown unchanged.
					int index = time.lastIndexOf(".");
					if (index != -1) {
						time = time.substring(0, index);
					}
					raffTime.setText(time);
				} else {// 实物商品
					s = info.getShipInfo().getUsername() + " "// 姓名
							+ info.getShipInfo().getTel() + "\n"// 号码
							+ info.getShipInfo().getArea() + " "// 区域
							+ info.getShipInfo().getAddr();// 详细地址
					tvAdsInfo.setVisibility(View.VISIBLE);
					adLine.setVisibility(View.VISIBLE);
					llAds.setVisibility(View.VISIBLE);
				}
				// Top-up orders (type 2) check the account in s. Other orders check the
				// ship-info username.
				tvAdsInfo.setText(TextUtils.isEmpty(isVirtualGoods == 2 ? s : info
						.getShipInfo().getUsername()) ? "未填写收货地址！" : s);
				ImageLoader loader = ImageLoader.getInstance();
				String imgUrl = HomeConfig.HOME_IMG_WEBSITE
						+ info.getPeriodInfo().getGoods_picture();
				// The URL is kept in the view's tag so that a repeated response with the same
				// picture does not reload the image.
				if (!imgUrl.equals(imgGoods.getTag())) {
					imgGoods.setTag(imgUrl);
					loader.displayImage(imgUrl, imgGoods, BaseApplication
							.getInstance().getListOptions(
									R.drawable.ic_default_item));
				}
				// For period number 12 and name "Phone" this builds "(第12期)Phone".
				String goodsName = "(第" + info.getPeriodInfo().getPeriod_number()
						+ "期)" + info.getPeriodInfo().getGoods_name();
				tvGoodsName.setText(goodsName);
				String luckyNo = "幸运号码：" + info.getPeriodInfo().getLucky_code();
				String time = "揭晓时间：" + info.getPeriodInfo().getRaff_time();
				// Both labels have a 5-character prefix ending in the colon, so starting the
				// colour span at 5 colours just the value.
				tvLuckyNo.setText(TextViewUtil.setForegroundColorSpan(luckyNo,
						5, luckyNo.length(), getResources().getString(
								R.string.main_color)));
				tvPublishTime.setText(TextViewUtil.setForegroundColorSpan(
						time, 5, time.length(), getResources().getString(
								R.string.txt_color_black)));
				tvJoinNum.setText("参与人次：" + info.getPeriodInfo().getUser_buy_num());
				ArrayList<OrderLog> list = info.getOrderLogs();
				adapter.setList(list);
				// The status lets the log adapter decide which action, such as confirming receipt
				// or sharing, it offers; adapterClick receives it back.
				adapter.setStatus(status);
				scroll.setVisibility(View.VISIBLE);

				// Only this flag-3 branch sets gId; until it arrives, the instructions click
				// passes a null "gId" extra.
				gId = info.getPeriodInfo().getGoods_id();
			}
				break;
			case 4: {
				// Unlike the other branches, this one reads "isCheck" without checking the map
				// first.
				boolean isCheck = (Boolean) map.get("isCheck");
				if (isCheck) {
					// Reloads the order so the status and log reflect the dispatch.
					getData(orderId);
					// Relies on the type field still holding the selection made before the submit;
					// the coins case closes the screen with result 3333 instead of showing the
					// dispatch dialog.
					if ("hgb".equals(type)) {// 充值卡类型对应的为数据运营商平台兑换钱的type
						setResult(3333);
						finish();
						Toast.makeText(getApplicationContext(), "兑换成功",
								Toast.LENGTH_SHORT).show();
					} else {
						// The dialog is skipped once the activity is finishing, since showing it
						// would need a live window.
						if (!isFinishing()) {
							bombBox(isCheck);
						}
					}
				} else {// 派发提交失败
					if (!isFinishing()) {
						bombBox(isCheck);
					}
				}
				// Re-enabled after both success and failure, so the user can submit again.
				btnDefinite.setEnabled(true);
			}
				break;
			case 5: {
				if (map == null || map.size() == 0)
					break;
				// A false isCheck means no card has been issued yet, so only the confirm button is
				// released for a new choice.
				boolean isCheck = (Boolean) map.get("isCheck");
				if (isCheck) {
					ArrayList<KaMiBean> kaMi = (ArrayList<KaMiBean>) map
							.get("kaMi");
					// The title takes the count and face value from the list, e.g. 3 cards of 50
					// give "您获得3张50元话费充值卡"; the first entry's time is used for the whole batch.
					if (kaMi != null && kaMi.size() != 0) {
						cardShowTime.setText(kaMi.get(0).time);// 显示卡密读取时间
						// 设置卡密标题头部
						cardTitl.setText("您获得" + kaMi.size() + "张"
								+ kaMi.get(0).parvalue + "元话费充值卡");
						mKamiAdapter.setList(kaMi);
					}

					huogouTitle.setText("您已成功兑换" + payValue
							+ "个夺宝币，请到账户明细页面查看余额。");
					// This local hides the type field, so the field keeps the operator selection
					// while this value is only the server's display name.
					String type = (String) map.get("type");
					// For the coins type the code list and explanation are hidden and the coin
					// panel shown; the status span starts 6 from the end of the 11-character
					// string, covering the 6 characters after the colon.
					if ("夺宝币".equals(type)) {
						cardOperators.setText("已选择：兑换" + type);
						huogouBi.setVisibility(View.VISIBLE);
						tvCardTitle3.setText("兑换成功");
						cardTitl.setVisibility(View.GONE);
						explanation.setVisibility(View.GONE);
						kamiListView.setVisibility(View.GONE);
						String str = "商品状态：已兑换夺宝币";
						tvStatus.setText(TextViewUtil
								.setForegroundColorSpanAndSize(str, str
										.length() - 6, str.length(), "#ef2828",
										ResourceUtils.sp2px(this, 12.0F)));
					} else {
						huogouBi.setVisibility(View.GONE);
						cardOperators.setText("已选择：" + type);
						cardTitl.setVisibility(View.VISIBLE);
						explanation.setVisibility(View.VISIBLE);
						kamiListView.setVisibility(View.VISIBLE);

						// Uses status from the latest order-info reply; 0 means still waiting for
						// dispatch, anything else shows the dispatched text in green.
						if (status == 0) {
							tvCardTitle3.setText("等待商品派发");
						} else {
							tvCardTitle3.setText("卡密已派发");
							tvCardTitle3.setTextColor(android.graphics.Color
									.parseColor("#33bb00"));
						}
						// 卡密虚拟商品时更新商品状态
						if (isVirtualGoods == 3) {
							String str = "商品状态：卡密已发放";
							tvStatus
									.setText(TextViewUtil
											.setForegroundColorSpanAndSize(str, str
													.length() - 5, str.length(),
													"#ef2828",
													ResourceUtils.sp2px(this, 12.0F)));
						}
					}
				} else {
					btnDefinite.setEnabled(true);
				}
			}
				break;
			case 6: {
				if (map == null || map.size() == 0)
					break;
				boolean isCheck = (Boolean) map.get("isCheck");
				if (isCheck) {
					String result = (String) map.get("result");
					List<KaMiBean> list = mKamiAdapter.getList();
					// Writes the revealed password into the row stored in pos by showCardPwd and
					// redraws the list in place, without reloading it.
					list.get(pos).pwd = result;
					mKamiAdapter.notifyDataSetChanged();
					// Result 333333 stays as the activity result unless onBackPressed replaces it
					// or a later setResult call overwrites it.
					setResult(333333);
				}

			}
				break;
			case 9: {
				if (map == null || map.size() == 0)
					break;
				// Same role as flag 3 but reads productInfo rather than periodInfo, joins the
				// address parts with spaces only, and takes the picture from the zero-buy image
				// host.
				info = (OrderInfo) map.get("orderInfo");
				status = info.getStatus();// 订单状态
				String s = info.getShipInfo().getUsername() + " "// 姓名
						+ info.getShipInfo().getTel() + " "// 号码
						+ info.getShipInfo().getArea() + " "// 区域
						+ info.getShipInfo().getAddr();// 详细地址
				tvAdsInfo.setVisibility(View.VISIBLE);
				adLine.setVisibility(View.VISIBLE);
				llAds.setVisibility(View.VISIBLE);
				tvAdsInfo.setText(TextUtils.isEmpty(info.getShipInfo()
						.getUsername()) ? "未填写收货地址！" : s);
				// 显示图片
				ImageLoader loader = ImageLoader.getInstance();
				String imgUrl = HomeConfig.HOME_IMG_WEBSITE_OF_ZERO_BUY
						+ info.getProductInfo().getPicture();
				if (!imgUrl.equals(imgGoods.getTag())) {
					imgGoods.setTag(imgUrl);
					loader.displayImage(imgUrl, imgGoods, BaseApplication
							.getInstance().getListOptions(
									R.drawable.ic_default_item));
				}
				// 商品名称
				String goodsName = info.getProductInfo().getName();
				tvGoodsName.setText(goodsName);
				// 获奖时间
				String time = "获奖时间：" + info.getProductInfo().getRaff_time();
				tvPublishTime.setText(TextViewUtil.setForegroundColorSpan(
						time, 5, time.length(), getResources().getString(
								R.string.txt_color_black)));
				ArrayList<OrderLog> list = info.getOrderLogs();
				adapter.setList(list);
				adapter.setStatus(status);
				scroll.setVisibility(View.VISIBLE);
			}
				break;
			case 10: {// 确认收货结果
				// Reads "isSubmitSuc" and "msg" without checking the map; the message toast shows
				// on success and failure alike.
				boolean isSubmitSuc = (Boolean) map.get("isSubmitSuc");
				String msg = (String) map.get("msg");
				if (isSubmitSuc) {
					getData(orderId);
					// Marks the receipt as confirmed so that back returns 33, and clears any
					// earlier share flag.
					isReceipt = true;
					isShaiDan = false;
				}
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
						.show();
			}
				break;
			}
		} else {
			// When the network is down a fixed network-error text replaces the server message.
			if (!BaseApplication.getInstance().isNetworkAvailable()) {
				Toast.makeText(getApplicationContext(),
						R.string.pull_to_refresh_network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				String error = (String) object[2];
				Toast.makeText(getApplicationContext(), error,
						Toast.LENGTH_SHORT).show();
			}
			// Any failed request releases the confirm button, even one unrelated to card
			// submission.
			btnDefinite.setEnabled(true);
		}
		// Runs after every reply, so the loading toast can be hidden by whichever of the parallel
		// requests returns first.
		hideProgressToast();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 is the share screen opened from adapterClick; result 22 reloads the order
		// and switches the back result to 33333.
		if (requestCode == 2 && resultCode == 22) {// 晒单成功
			getData(orderId);
			isReceipt = false;
			isShaiDan = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 充值卡兑换为夺宝币确认对话框
	private void certainHint() {
		// With payValue 100 the title reads "你将得到100个夺宝币"; with -1 the generic text stays.
		String title = "换取等价夺宝币";
		if (payValue != -1) {
			title = "你将得到" + payValue + "个夺宝币";
		}
		final CustomDialog cDialog = backHintDialog(
				MyOrderProgressActivity.this, Effectstype.Fadein, null, title,
				300, "取消", "确定");
		// The listener set through setConfirmClick only dismisses and re-enables the confirm
		// button; the one set through setCancelClick dismisses and calls submitOperators.
		cDialog.setConfirmClick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cDialog.dismiss();
				btnDefinite.setEnabled(true);
			}
		}).setCancelClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cDialog.dismiss();
				submitOperators();
			}
		});
	}

	private CustomDialog mCustomDialog;

	/**
	 * Shows the dispatch-result dialog: a success or failure text and icon, a contact link shown
	 * only on failure, and a button that reloads the card section.
	 */
	public void bombBox(final Boolean isCheck) {
		// One CustomDialog is kept for the activity's lifetime and reused, while its content view
		// is inflated fresh on each call; onDestroy dismisses and clears it.
		if (mCustomDialog == null) {
			mCustomDialog = CustomDialog.getInstance(this);
		}
		View mMenuView = View.inflate(this,
				R.layout.popwindow_operators_check, null);// 获取弹出布局
		mCustomDialog.hideHorLine();
		mCustomDialog.withTitle(null)
				.withTitleColor(
						getResources().getColor(R.color.new_text_666666))
				.withDividerColor(getResources().getColor(R.color.light_gray))
				.withMessage(null)
				.withMessageColor(
						getResources().getColor(R.color.new_text_666666))
				.withDialogColor(getResources().getColor(R.color.white))
				.isCancelableOnTouchOutside(false).withDuration(300)
				.withEffect(Effectstype.Fadein).withButton1Text("")
				.withButton2Text("").setCustomView(mMenuView, this).show();
		TextView tvPrompt = (TextView) mMenuView
				.findViewById(R.id.tv_popwindow_operators_prompt);
		TextView tvPrompt2 = (TextView) mMenuView
				.findViewById(R.id.tv_popwindow_operators_prompt2);
		TextView relationMe = (TextView) mMenuView
				.findViewById(R.id.relation_me);
		relationMe.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		relationMe.getPaint().setAntiAlias(true);
		Button btn_cancel = (Button) mMenuView
				.findViewById(R.id.btn_popwindow_operators);
		ImageView imgPhoto = (ImageView) mMenuView
				.findViewById(R.id.btn_operators_photo);
		ImageView imgIcon = (ImageView) mMenuView.findViewById(R.id.iv_icon);
		// This image reloads the operator list and card codes and rebuilds the views whether the
		// dispatch succeeded or not.
		imgPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCustomDialog.dismiss();// 销毁弹出框
				getOperators();
				getCardPwdCaMi();
				initialView(status);
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only after a success does the button reload the card section and set result 333;
				// after a failure it only closes the dialog.
				if (isCheck) {
					getOperators();
					getCardPwdCaMi();
					initialView(status);
					setResult(333);
				}
				mCustomDialog.dismiss();
			}
		});
		if (isCheck) {
			tvPrompt.setText("派送成功");
			tvPrompt2.setText("您的充值卡已派发成功，可以前往充值啦~");
			imgIcon.setImageResource(R.drawable.cat_icon_02);
			relationMe.setVisibility(View.GONE);
			btn_cancel.setText("立即查看");
		} else {
			tvPrompt.setText("抱歉，派发失败！");
			tvPrompt2.setText("请点击重新派发，如有疑问可");
			relationMe.setVisibility(View.VISIBLE);
			imgIcon.setImageResource(R.drawable.cat_icon_03);
			btn_cancel.setText("重新派发");
		}
		relationMe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						RelationMeActivity.class));
			}
		});
		DialogUtil.show(mCustomDialog);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving its window once the activity is gone.
		super.onDestroy();
		DialogUtil.dismiss(mCustomDialog);
		mCustomDialog = null;
	}

	/**
	 * 订单日志操作：确认收货或晒单
	 */
	@Override
	public void adapterClick(int status) {
		// The log adapter passes 4 to confirm receipt and 5 to open the share screen; request code
		// 2 routes that screen's result to onActivityResult.
		if (status == 4) {
			submitGoods();
		} else if (status == 5) {
			startActivityForResult(new Intent(getApplicationContext(),
					ShaiDanPublishActivity.class)
					.putExtra("periodId", period_id).putExtra("orderId",
							orderId), 2);

		}
	}
}
