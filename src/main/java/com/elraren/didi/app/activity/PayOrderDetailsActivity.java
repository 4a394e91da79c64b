/*
 * Runs the checkout screen for the current cart. It loads the cart, the payment channels, the
 * user's points and balance, and the usable red packets through a chain of server requests. It
 * then splits the total among red packets, points (100 points per coin), balance and an external
 * channel. Every server reply arrives in result() keyed by an integer flag, and several replies
 * start the next request. calDeductMoney turns the check states set by initialStatus and the click
 * handlers into the fields that createOrder sends. After an order is created, payBank picks how
 * payment continues, and outcomes come back through mHandler or onActivityResult.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.adapter.PayOrderDetailsGoodsListAdapter;
import com.elraren.didi.app.adapter.PayTypeListAdapter;
import com.elraren.didi.app.adapter.PayTypeListAdapter.IReturnPosition;
import com.elraren.didi.app.adapter.SelectedRedPacketListAdapter;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.IApp;
import com.elraren.didi.app.api.ICart;
import com.elraren.didi.app.api.ICoupons;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IPay;
import com.elraren.didi.app.api.IRecharge;
import com.elraren.didi.app.api.IUser;
import com.elraren.didi.app.api.impl.AppImpl;
import com.elraren.didi.app.api.impl.CartImpl;
import com.elraren.didi.app.api.impl.CouponsImpl;
import com.elraren.didi.app.api.impl.PayImpl;
import com.elraren.didi.app.api.impl.RechargeImpl;
import com.elraren.didi.app.api.impl.UserImpl;
import com.elraren.didi.app.bean.Cart;
import com.elraren.didi.app.bean.PayType;
import com.elraren.didi.app.bean.RedPacket;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.customView.MyListView;
import com.elraren.didi.app.customView.PayPassWordDialog;
import com.elraren.didi.app.customView.gridpasswordview.GridPasswordView.OnPasswordChangedListener;
import com.elraren.didi.app.db.HomeDb;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.Arithmetic;
import com.elraren.didi.pay.alipay.PayResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iapppay.sdk.main.IAppPay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PayOrderDetailsActivity extends BaseActivity implements OnClickListener, IHttpResult,
		OnPasswordChangedListener, IReturnPosition, OnItemClickListener {

	private MyListView lvGoods, lvRedPacket;

	private LinearLayout layoutOtherPay;
	private RelativeLayout layoutPoint, layoutRedPack, layoutBalance, layoutArrows;

	private ImageView imgArrows, imgPoint, imgBalance;
	private TextView tvMyPoint, tvMyBalance, tvOtherMoney, tvTotalPrice, tvPointDeduct, tvBalanceDeduct, tvPay,
			tvRedPacketNum;
	private TextView tvPointHint, tvBalanceHint;
	private View viewLine;
	private PayOrderDetailsGoodsListAdapter adapter;
	private SelectedRedPacketListAdapter selectedAdapter;
	/**
	 * allPrice is the amount still owed after red-packet deductions, initAllPrice is the cart
	 * total before them, and money is the account balance; all are shown in 夺宝币.
	 */
	private long allPrice = 0, initAllPrice = 0, money;
	private ArrayList<Cart> carts, newCarts;
	/**
	 * isPointEnough and isBalanceEnough mean that source alone covers allPrice; isCheckPoint and
	 * isCheckBalance mirror the check icons and decide what calDeductMoney deducts.
	 */
	private boolean isShowGoods = false, isCheckPoint = false, isCheckBalance = false, isPointEnough = false,
			isBalanceEnough = false;
	/**
	 * calDeductMoney rewrites payName ("balance" or "platform"), integral (points to spend, coins
	 * times 100) and payMoney (the whole-coin remainder for the external channel); payBank names
	 * the chosen external channel and is cleared when none is used.
	 */
	private String payType = "consume", payName = "balance", payBank = "", integral = "", payMoney = "0",
			source = "4";
	private boolean isOpenPwd = false;// 是否设置了支付密码
	/**
	 * newPoint is the points converted to whole coins, truncated, so 250 points give 2.
	 */
	private int free = 0, newPoint;// 免密支付额度
	private RotateAnimation mArrowAnim; // 箭头显示动画
	private RotateAnimation mArrowReverseAnim; // 箭头隐藏动画
	private HomeDb db;
	private PayPassWordDialog payPassDialog = null;
	/**
	 * Holds the password between CheckPayPwd and the successful check reply so createOrder can
	 * send it.
	 */
	private String ppwd = "";
	private ScrollView scroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_order_details);
		loadTitleBar(true, "支付订单", null);
		db = HomeDb.getInstance(this);
		initialView();
		showProgressToast("正在加载...");
		// Starts the load chain; the scroll view stays hidden until the balance reply or a failure
		// makes it visible.
		getCartData();
	}

	private void initialView() {
		scroll = (ScrollView) findViewById(R.id.scroll);
		layoutOtherPay = (LinearLayout) findViewById(R.id.layout_other_pay);
		layoutArrows = (RelativeLayout) findViewById(R.id.layout_arrows);
		layoutPoint = (RelativeLayout) findViewById(R.id.layout_my_point);
		layoutRedPack = (RelativeLayout) findViewById(R.id.layout_my_red_pack);
		tvRedPacketNum = (TextView) findViewById(R.id.tv_my_red_pack);
		layoutBalance = (RelativeLayout) findViewById(R.id.layout_my_balance);
		tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
		tvPay = (TextView) findViewById(R.id.tv_pay);
		tvMyPoint = (TextView) findViewById(R.id.tv_my_point);
		tvMyBalance = (TextView) findViewById(R.id.tv_my_balance);
		tvOtherMoney = (TextView) findViewById(R.id.tv_other_money);
		imgPoint = (ImageView) findViewById(R.id.img_my_point);
		imgBalance = (ImageView) findViewById(R.id.img_my_balance);
		imgArrows = (ImageView) findViewById(R.id.img_arrows_bottom);
		tvPointDeduct = (TextView) findViewById(R.id.tv_point_deduct_money);
		tvPointHint = (TextView) findViewById(R.id.tv_point_hint);
		tvBalanceHint = (TextView) findViewById(R.id.tv_balance_hint);
		tvBalanceDeduct = (TextView) findViewById(R.id.tv_balance_deduct_money);
		lvGoods = (MyListView) findViewById(R.id.lv_goods);
		lvPayType = (MyListView) findViewById(R.id.lv_pay_type);
		lvRedPacket = (MyListView) findViewById(R.id.lv_red_packet);
		viewLine = (View) findViewById(R.id.red_packet_line);

		payTypeAdapter = new PayTypeListAdapter(this);
		lvPayType.setAdapter(payTypeAdapter);
		// Registers this activity as the adapter's position callback, so returnPosition keeps
		// payPos in step with the ticked channel.
		payTypeAdapter.payTypeReturnPos(this);
		lvPayType.setOnItemClickListener(this);

		layoutArrows.setOnClickListener(this);
		layoutPoint.setOnClickListener(this);
		layoutRedPack.setOnClickListener(this);
		layoutBalance.setOnClickListener(this);
		tvPay.setOnClickListener(this);

		selectedAdapter = new SelectedRedPacketListAdapter(this);
		lvRedPacket.setAdapter(selectedAdapter);

		adapter = new PayOrderDetailsGoodsListAdapter(this);
		lvGoods.setAdapter(adapter);

		// 箭头显示动画
		Interpolator interpolator = new LinearInterpolator();
		// A zero duration with fillAfter flips the arrow at once and keeps it flipped while the
		// full goods list is shown.
		mArrowAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mArrowAnim.setInterpolator(interpolator);
		mArrowAnim.setDuration(0);
		mArrowAnim.setFillAfter(true);

		// 箭头隐藏动画
		mArrowReverseAnim = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mArrowReverseAnim.setInterpolator(interpolator);
		mArrowReverseAnim.setDuration(0);
		mArrowReverseAnim.setFillAfter(true);

		payPassDialog = PayPassWordDialog.getInstance(this);
		payPassDialog.isCancelableOnTouchOutside(false);
		payPassDialog.withEffect(Effectstype.Fadein);
		// The dialog's cancel click lands in onClick's default branch, which dismisses it; a
		// finished password arrives in onInputFinish.
		payPassDialog.setCancelClick(this);
		payPassDialog.setChangedListener(this);

		try {
			IAppPay.init(this, 1, "IAPPPAY_APP_ID");
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_pay:
			if (BaseApplication.getInstance().user != null) {

				// 若使用外部支付方式，判断金额是否超出限制
				if (layoutOtherPay.getVisibility() == View.VISIBLE && payTypeAdapter.getList() != null
						&& payTypeAdapter.getList().size() != 0) {
					PayType payType = (PayType) payTypeAdapter.getList().get(payPos);
					String strlimitMoney = payType.getSdk_limit();
					int limitMoney = 0;
					if (!TextUtils.isEmpty(strlimitMoney)) {
						limitMoney = Integer.parseInt(strlimitMoney);
					}
					String limitMsg = payType.getSdk_limit_title();
					if (limitMoney != 0 && Integer.parseInt(payMoney) > limitMoney) {
						Toast.makeText(getApplicationContext(), limitMsg, Toast.LENGTH_SHORT).show();
						break;
					}
					// payBank is only taken from the selected channel here; calDeductMoney clears
					// it whenever no external payment is needed.
					payBank = payType.getSdk_type();
				}
				if (isOpenPwd) {
					// The password is asked only when the total exceeds the free limit and points
					// or balance are involved; with free 50 and allPrice 30 the order goes
					// straight out with an empty password.
					if (allPrice > free && (layoutOtherPay.getVisibility() != View.VISIBLE || isCheckPoint || isCheckBalance)) {
						payPassDialog.show();
					} else {
						createOrder("");
					}
				} else {
					// 使用外部支付时
					if (layoutOtherPay.getVisibility() == View.VISIBLE) {
						createOrder("");
					} else {
						// 不使用外部支付时，是否有红包
						if (selectedAdapter.getList() != null && selectedAdapter.getList().size() != 0) {
							createOrder("");
						} else {
							String title = "";
							if (isCheckPoint && isCheckBalance) {
								title = "您确定使用账户余额、福分支付？";
							} else if (isCheckPoint) {
								title = "您确定使用福分支付？";
							} else if (isCheckBalance) {
								title = "您确定使用账户余额支付？";
							}
							payDialogHint(title);
						}
					}
				}
			} else {
				startActivity(new Intent(getApplicationContext(), UserLoginActivity.class));
			}
			break;
		case R.id.layout_arrows:
			// Switches the goods list between the first three items and the full list, flipping
			// the arrow to match.
			if (isShowGoods) {
				adapter.setList(newCarts);
				imgArrows.clearAnimation();
				imgArrows.startAnimation(mArrowReverseAnim);
			} else {
				adapter.setList(carts);
				imgArrows.clearAnimation();
				imgArrows.startAnimation(mArrowAnim);
			}
			isShowGoods = !isShowGoods;
			break;
		case R.id.layout_my_red_pack:
			int coupon = 0;
			ArrayList<RedPacket> pList = null;
			// The tag holds the usable packet list stored by result case 9; every choice flag is
			// reset, then packets whose user_code_id matches a currently selected one are
			// re-marked, so the chooser opens with the present selection ticked.
			if (v.getTag() != null) {
				// 将choice置空
				pList = (ArrayList<RedPacket>) v.getTag();
				coupon = pList.size();
				for (int i = 0; i < coupon; i++) {
					pList.get(i).setIsChoice(false);
				}
			}
			if (coupon > 0) {
				ArrayList<RedPacket> choices = (ArrayList<RedPacket>) selectedAdapter.getList();

				// 给选中的赋值
				if (choices != null && choices.size() != 0) {
					for (int i = 0; i < choices.size(); i++) {
						String user_code_id = choices.get(i).getUser_code_id();
						for (int j = 0; j < coupon; j++) {
							if (user_code_id.equals(pList.get(j).getUser_code_id())) {
								pList.get(j).setIsChoice(true);
							}
						}
					}
				}

				String strPList = new Gson().toJson(pList);
				// Request code 5; the chooser's answer is handled in onActivityResult with result
				// code 55.
				startActivityForResult(
						new Intent(getApplicationContext(), ChoiceRedPackActivity.class).putExtra("strPList", strPList),
						5);
			} else {
				noneRedPacket();
			}
			break;
		case R.id.layout_my_point:
			// Points can be toggled only when they are worth at least one coin (100 points); when
			// points alone cover the total, ticking points unticks balance, and the balance branch
			// below does the reverse, so the two exclude each other only in that case.
			if (newPoint >= 1) {
				if (isCheckPoint) {
					imgPoint.setImageResource(R.drawable.ic_select_normal);
				} else {
					imgPoint.setImageResource(R.drawable.ic_select_click);
					if (isPointEnough) {
						imgBalance.setImageResource(R.drawable.ic_select_normal);
						isCheckBalance = false;
					}
				}
				isCheckPoint = !isCheckPoint;
				calDeductMoney();
			} else {
				nonePointDialog();
			}
			break;
		case R.id.layout_my_balance:
			if (money >= 1) {
				if (isCheckBalance) {
					imgBalance.setImageResource(R.drawable.ic_select_normal);
				} else {
					imgBalance.setImageResource(R.drawable.ic_select_click);
					if (isPointEnough) {
						imgPoint.setImageResource(R.drawable.ic_select_normal);
						isCheckPoint = false;
					}
				}
				isCheckBalance = !isCheckBalance;
				calDeductMoney();
			} else {
				noneBalanceDialog();
			}
			break;

		default:
			payPassDialog.dismiss();
			break;
		}
	}

	/**
	 * Shows a confirmation with the given title; of its two listeners, only the one set through
	 * setCancelClick calls createOrder.
	 */
	private void payDialogHint(String title) {
		final CustomDialog cDialog = backHintDialog(this, Effectstype.Fadein, null, title, 300, "取消", "确定");
		cDialog.setConfirmClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cDialog.dismiss();

			}
		}).setCancelClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				createOrder("");
				cDialog.dismiss();
			}
		});
	}

	private void nonePointDialog() {
		final CustomDialog cDialog = backHintDialog(this, Effectstype.Fadein, null, "您的福分不足，加油赚取福分吧", 300, "确定",
				null);

		cDialog.setConfirmClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cDialog.dismiss();
			}
		});
	}

	private void noneBalanceDialog() {
		final CustomDialog cDialog = backHintDialog(this, Effectstype.Fadein, null, "您的余额不足快去充值吧", 300, "取消", "去充值");
		cDialog.setConfirmClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cDialog.dismiss();
			}
		}).setCancelClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cDialog.dismiss();
				// Request code 1; a recharge answering with result code 11 makes onActivityResult
				// reload the balance.
				startActivityForResult(new Intent(getApplicationContext(), MyAccountRechargeActivity.class), 1);
			}
		});
	}

	private void noneRedPacket() {
		final CustomDialog cDialog = backHintDialog(this, Effectstype.Fadein, null, "您无可用红包，加油获取红包吧", 300, "确 定", null);
		cDialog.setConfirmClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cDialog.dismiss();
			}
		});
	}

	/**
	 * Keeps the full list in carts, computes the total, and shows all items when there are three
	 * or fewer, otherwise only the first three, copied into newCarts, with the expand arrow
	 * visible.
	 */
	private void initialGoodsList(ArrayList<Cart> carts) {
		this.carts = carts;
		if (carts != null && carts.size() != 0) {
			calAllPirce(carts);
			if (carts.size() <= 3) {
				layoutArrows.setVisibility(View.GONE);
				adapter.setList(carts);
			} else {
				newCarts = new ArrayList<>();
				for (int i = 0; i < 3; i++) {
					newCarts.add(carts.get(i));
					adapter.setList(newCarts);
				}
				layoutArrows.setVisibility(View.VISIBLE);
			}
		}
	}

	private void getPayType() {
		IApp api = new AppImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		// Sends the same source value "4" that createOrder sends as userSource.
		params.put("source", "4");
		api.getPayList(params, this);
	}

	private void getMoney() {
		HashMap<String, String> params = new HashMap<String, String>();
		IUser api = new UserImpl();
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.getMoney(params, this);
	}

	/**
	 * Sends the values last computed by calDeductMoney plus the coupons string built in
	 * onActivityResult; ppwd is empty when no password check was needed.
	 */
	private void createOrder(String ppwd) {
		showProgressToast("正在下订单...");
		IPay api = new PayImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("payType", payType);
		params.put("payName", payName);
		params.put("payBank", payBank);
		params.put("integral", integral);
		params.put("payMoney", payMoney);
		params.put("userSource", source);
		params.put("ppwd", ppwd);
		params.put("coupons", coupons);
		api.createOrder(params, this);
	}

	/**
	 * coupons has the form userCodeId_couponCode joined by commas; orderid keeps the last created
	 * order for CheckResult.
	 */
	String coupons = "";
	String orderid = "";

	/**
	 * Message 1 carries a result string that PayResult parses, and its status "9000" or "8000"
	 * selects the success or pending toast, with anything else shown as failure; messages 2 to 4
	 * ask the server about the order through CheckResult.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(getApplicationContext(), "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 2:
			case 3:
			case 4:
				CheckResult();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Asks about the last created order; result case 4, which reads isCheckSuc, calls this again
	 * while isShow is true, so the check repeats until it succeeds or the screen pauses.
	 */
	private void CheckResult() {
		IRecharge api = new RechargeImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("o", orderid);
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.rechargeResult(params, this);
		showProgressToast("");
	}

	/**
	 * Stores the password first so the success branch of result case 5 can pass it to createOrder.
	 */
	private void CheckPayPwd(String pwd) {
		this.ppwd = pwd;
		IPay api = new PayImpl();
		HashMap<String, String> params = new HashMap<>();
		params.put("pwd", pwd);
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.checkPpwd(params, this);
		showProgressToast("检验支付密码...");
	}

	private void getCartData() {
		showProgressToast("");
		ICart api = new CartImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		params.put("is_buy", "1");
		params.put("check", "1");
		api.getCartList(params, this);
	}

	private void getUseRedPack() {
		ICoupons api = new CouponsImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "use");
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.getUserCouponsList(params, this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void result(Object... object) {
		// object[0] is the success Boolean; on success object[1] is the reply flag and object[2]
		// its map, on failure object[2] is the error text.
		boolean isSuc = (Boolean) object[0];
		if (isSuc) {
			int flag = (Integer) object[1];
			Map<String, Object> map = (Map<String, Object>) object[2];
			switch (flag) {
			case 1:
				// 获取积分、余额
				if (map != null && map.size() != 0) {
					isOpenPwd = (Boolean) map.get("isOpenPwd");
					// free, point and money keep their earlier values when the reply omits them.
					if (map.get("free") != null) {
						free = (int) map.get("free");
					}
					long point = 0;
					if (map.get("point") != null) {
						point = (long) map.get("point");
					}
					if (map.get("money") != null) {
						money = (long) map.get("money");
					}

					tvMyPoint.setText("您的可用福分为" + point);
					tvMyBalance.setText("您的账户余额为" + money + " 夺宝币");

					newPoint = (int) (point / 100);
					// Requests the red packets, then sets the default ticks and deductions from
					// the fresh points and balance.
					getUseRedPack();
					initialStatus();
					calDeductMoney();
				}
				scroll.setVisibility(View.VISIBLE);
				hideProgressToast();
				break;
			case 2:

				if (map != null && map.size() != 0) {
					if (map != null && map.size() != 0) {
						boolean createIsSuc = (boolean) map.get("flag");
						if (createIsSuc) {
							String transdata = (String) map.get("transdata");
							String orderid = (String) map.get("orderid");
							// Stored on the activity so later CheckResult calls query this order.
							this.orderid = orderid;

							// payBank, set when pay was tapped, picks the launcher; an empty
							// payBank (points, balance or red packets only) opens the loading
							// screen with request code 3. The first branch leaves the progress
							// toast showing.
							if ("zhifukachat".equals(payBank)) {
								String orderName = (String) map.get("orderName");
								String orderDetail = (String) map.get("orderDetail");
								String orderAmount = (String) map.get("orderAmount");
								String notifyUrl = (String) map.get("notifyUrl");
								String channelType = (String) map.get("channelType");
								String customerId = (String) map.get("customerId");
								String key = (String) map.get("key");
								XqtPay(mHandler, orderid, orderName, orderDetail, orderAmount, notifyUrl, channelType,
										customerId, key);
							} else if ("alipay".equals(payBank)) {
								// 支付宝
								hideProgressToast();
								aliPay(transdata, mHandler);
							} else if ("union".equals(payBank)) {
								// 银联
								hideProgressToast();
								String tn = (String) map.get("tn");
								unionPay(tn, mHandler);
							} else if ("iapp".equals(payBank)) {
								hideProgressToast();
								IAppPay(transdata, mHandler);
							} else {
								// 余额支付
								hideProgressToast();

								startActivityForResult(
										new Intent(this, PayOrderLoadingActivity.class).putExtra("orderNo", orderid),
										3);
							}
						} else {
							String msg = (String) map.get("errorMsg");
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							hideProgressToast();
						}
					}
				}

				break;
			case 4:

				// 判断是否为空
				if (map != null && map.size() != 0) {
					boolean isCheckSuc = (boolean) map.get("isCheckSuc");
					// On success the loading screen opens for the returned order number; otherwise
					// the check repeats only while the screen is in the foreground.
					if (isCheckSuc) {
						String order = (String) map.get("order");
						startActivityForResult(
								new Intent(getApplicationContext(), PayOrderLoadingActivity.class).putExtra("orderNo",
										order), 3);
						hideProgressToast();
					} else {
						if (isShow) {
							CheckResult();
						}
					}
				}
				break;
			case 5:
				if (map != null && map.size() != 0) {
					boolean isPass = (boolean) map.get("isPass");
					// A correct password closes the keyboard and dialog and places the order with
					// the stored password; a wrong one clears the input so it can be typed again.
					if (isPass) {
						hideSoftInput(scroll);
						payPassDialog.dismiss();
						createOrder(ppwd);
					} else {
						Toast.makeText(getApplicationContext(), "支付密码错误，请重新输入！", Toast.LENGTH_SHORT).show();
						payPassDialog.clearPassword();
						hideProgressToast();
					}
				} else {
					hideProgressToast();
				}
				break;
			case 7:
				// 获取支付方式列表
				if (map != null && map.size() != 0) {
					ArrayList<PayType> payList = (ArrayList<PayType>) map.get("payList");
					if (payList != null && payList.size() != 0) {
						// The first channel starts ticked, matching the default payPos of 0.
						payList.get(0).setCheck(true);
						payTypeAdapter.setList(payList);
					}
				}
				// Runs even when no channel list came back, so the load chain continues.
				getMoney();
				break;
			case 9:
				// 获取可用红包
				if (map != null && map.size() != 0) {
					ArrayList<RedPacket> pList = (ArrayList<RedPacket>) map.get("pList");
					// The total packet count comes from BaseApplication and shows as 0 when blank;
					// the tag is set only for a non-empty usable list, so tapping the row with
					// none opens the no-packet dialog.
					String strCoupon = BaseApplication.getInstance().coupon;
					if (TextUtils.isEmpty(strCoupon)) {
						strCoupon = "0";
					}
					if (pList != null && pList.size() != 0) {
						layoutRedPack.setTag(pList);
						tvRedPacketNum.setText("您共有" + strCoupon + "个红包，其中可使用" + pList.size() + "个");
					} else {
						tvRedPacketNum.setText("您共有" + strCoupon + "个红包，其中可使用0个");
					}

				}
				break;
			case 10:
				if (map != null && map.size() != 0) {
					ArrayList<Cart> cartList = (ArrayList<Cart>) map.get("cartList");
					if (cartList != null && cartList.size() != 0) {
						// Loads channels, then shows the cart in reversed order; an empty or
						// missing cart closes the screen.
						getPayType();
						Collections.reverse(cartList);
						initialGoodsList(cartList);
					} else {
						finish();
					}
				} else {
					finish();
				}
				break;
			}
		} else {
			// Failure path: a network hint when offline, otherwise the server's error text; the
			// content is shown either way.
			if (!BaseApplication.getInstance().isNetworkAvailable()) {
				Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT)
						.show();
			} else {
				String error = (String) object[2];
				Toast.makeText(getApplicationContext(), "" + error, Toast.LENGTH_SHORT).show();
			}
			scroll.setVisibility(View.VISIBLE);
			hideProgressToast();
		}
	}

	/**
	 * Adds each cart's getNums to initAllPrice, starting from its current value, then copies it
	 * into allPrice; quantities 2 and 3 give a total of 5.
	 */
	public void calAllPirce(ArrayList<Cart> carts) {
		for (int i = 0; i < carts.size(); i++) {
			initAllPrice = initAllPrice + carts.get(i).getNums();
		}
		allPrice = initAllPrice;
		tvTotalPrice.setText(allPrice + " 夺宝币");
	}

	/**
	 * With allPrice 10 and newPoint 12, points are enough, points are ticked and balance unticked;
	 * with newPoint 3 and money 20, both are ticked and balance counts as enough.
	 */
	private void initialStatus() {
		if (newPoint >= allPrice) {
			isPointEnough = true;
			isCheckPoint = true;
			imgPoint.setImageResource(R.drawable.ic_select_click);
		} else {
			isPointEnough = false;
			if (newPoint >= 1) {
				isCheckPoint = true;
				imgPoint.setImageResource(R.drawable.ic_select_click);
			} else {
				isCheckPoint = false;
			}
		}
		if (money >= allPrice) {
			isBalanceEnough = true;
			if (!isPointEnough) {
				isCheckBalance = true;
				imgBalance.setImageResource(R.drawable.ic_select_click);
			} else {
				isCheckBalance = false;
				imgBalance.setImageResource(R.drawable.ic_select_normal);
			}
		} else {
			isBalanceEnough = false;
			if (!isPointEnough) {
				if (money >= 1) {
					isCheckBalance = true;
					imgBalance.setImageResource(R.drawable.ic_select_click);
				} else {
					isCheckBalance = false;
				}
			} else {
				isCheckBalance = false;
				imgBalance.setImageResource(R.drawable.ic_select_normal);
			}
		}
		// When red packets bring the total to zero, nothing is deducted and both rows are
		// disabled.
		if (allPrice <= 0) {
			isCheckPoint = false;
			isCheckBalance = false;
			imgPoint.setImageResource(R.drawable.ic_select_normal);
			imgBalance.setImageResource(R.drawable.ic_select_normal);
			layoutPoint.setEnabled(false);
			layoutBalance.setEnabled(false);
		} else {
			layoutPoint.setEnabled(true);
			layoutBalance.setEnabled(true);
		}
	}

	/**
	 * Example: allPrice 10, newPoint 3, money 5, both ticked and neither enough; points take 3,
	 * balance takes min(5, 7) = 5, so the external channel shows and payMoney becomes "2".
	 */
	private void calDeductMoney() {

		int deductPoint = 0, deductBalance = 0;
		if (isCheckPoint) {
			if (!isPointEnough) {
				deductPoint = newPoint;
			} else {
				deductPoint = (int) allPrice;
			}
			tvPointDeduct.setVisibility(View.VISIBLE);
			tvPointDeduct.setText("-" + deductPoint + " 夺宝币");
			// integral is the points spent, coins times 100, so 3 coins send "300".
			integral = "" + (int) Arithmetic.mul(deductPoint, 100.0);
			tvPointHint.setText("可使用" + deductPoint * 100 + "福分抵扣" + deductPoint + " 夺宝币");
		} else {
			tvPointDeduct.setVisibility(View.GONE);
			integral = "";
		}
		if (isCheckBalance) {
			if (!isBalanceEnough) {
				if (isCheckPoint) {
					// Balance covers what points leave, capped by the available money.
					int balance = (int) (allPrice - (deductPoint));
					if (money > balance) {
						deductBalance = balance;
					} else {
						deductBalance = (int) money;
					}
				} else {
					deductBalance = (int) money;
				}
			} else {
				if (isCheckPoint) {
					deductBalance = (int) (allPrice - (deductPoint));
				} else {
					deductBalance = (int) allPrice;
				}
			}
			tvBalanceDeduct.setText("-" + deductBalance + " 夺宝币");
			tvBalanceDeduct.setVisibility(View.VISIBLE);
			tvBalanceHint.setText("可使用余额支付" + deductBalance + " 夺宝币");
		} else {
			tvBalanceDeduct.setVisibility(View.GONE);
		}

		// The external channel hides only when the ticked sources cover the total, or when the
		// total is zero.
		if ((isCheckPoint || isCheckBalance || allPrice == 0) && (deductPoint + deductBalance >= allPrice)) {
			layoutOtherPay.setVisibility(View.GONE);
		} else {
			layoutOtherPay.setVisibility(View.VISIBLE);
		}

		// Paying is allowed when an external channel takes the rest or when the deductions exactly
		// equal the total.
		if (layoutOtherPay.getVisibility() == View.VISIBLE || deductPoint + deductBalance == allPrice) {
			tvPay.setEnabled(true);
			tvPay.setBackgroundResource(R.drawable.selector_main_color_bt_bg);
		} else {
			tvPay.setEnabled(false);
			tvPay.setBackgroundResource(R.drawable.shape_border_small_light_gray);
		}

		if (layoutOtherPay.getVisibility() == View.VISIBLE) {
			tvOtherMoney.setVisibility(View.VISIBLE);
			payName = "platform";
			payMoney = String.valueOf((int) (allPrice - (deductPoint + deductBalance)));
			tvOtherMoney.setText("-" + payMoney + " 夺宝币");
		} else {
			// Clearing payBank sends orders without an external channel to the loading-screen
			// branch of result case 2.
			payName = "balance";
			payMoney = "0";
			payBank = "";
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 充值成功后，重新查询用户信息
		if (requestCode == 1 && resultCode == 11) {
			getMoney();
		} else if (requestCode == 3 && resultCode == 33) {
			setResult(22);
			finish();

		} else if (requestCode == 3 && resultCode == 44) {
			setResult(33);
			finish();
		} else if (requestCode == 4 && resultCode == 44) {
			finish();
		} else if (requestCode == 5 && resultCode == 55) {
			int deductMoney = 0;
			coupons = "";
			// Deductions always restart from initAllPrice, so picking packets again does not
			// stack; deductions of 3 and 4 on a total of 5 clamp allPrice to 0.
			allPrice = initAllPrice;
			if (intent != null) {
				String strChoice = intent.getStringExtra("strChoice");
				ArrayList<RedPacket> choices = null;
				if (!TextUtils.isEmpty(strChoice)) {
					choices = new Gson().fromJson(strChoice, new TypeToken<ArrayList<RedPacket>>() {
					}.getType());

					if (choices != null && choices.size() != 0) {
						viewLine.setVisibility(View.VISIBLE);
						StringBuilder strCoupons = new StringBuilder();
						for (int i = 0; i < choices.size(); i++) {
							deductMoney += choices.get(i).getDeduction();
							strCoupons.append(choices.get(i).getUser_code_id());
							strCoupons.append("_");
							strCoupons.append(choices.get(i).getCoupon_code());
							if (i != choices.size() - 1) {
								strCoupons.append(",");
							}
						}
						coupons = strCoupons.toString();
					} else {
						viewLine.setVisibility(View.GONE);
					}
				}

				// choices stays null when strChoice is blank, so the selected list is cleared
				// while the divider line is left as it was.
				selectedAdapter.setList(choices);
				if (allPrice >= deductMoney) {
					allPrice = allPrice - deductMoney;
				} else {
					allPrice = 0;
				}

				// The ticks and deductions are recalculated because the total owed has changed.
				initialStatus();
				calDeductMoney();

			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void testFailure(View v) {
	}

	@Override
	public void onTextChanged(String psw) {

	}

	@Override
	public void onInputFinish(String psw) {
		// A fully typed password is checked with the server before any order is placed.
		CheckPayPwd(psw);

	}

	PayTypeListAdapter payTypeAdapter;
	private MyListView lvPayType;
	int payPos = 0;

	@Override
	public void returnPosition(int pos) {
		// payPos indexes payTypeAdapter's list when pay is tapped to read the channel's limit and
		// type.
		this.payPos = pos;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Forwards the row tap to its check view so the adapter's own click handling does the
		// selection.
		view.findViewById(R.id.img_check).performClick();
	}

	/**
	 * Cleared in onPause and set in onResume; result case 4 polls again only while it is true.
	 */
	boolean isShow = true;

	@Override
	protected void onPause() {
		super.onPause();
		isShow = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShow = true;
	}
}
