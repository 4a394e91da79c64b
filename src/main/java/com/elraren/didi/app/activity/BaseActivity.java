/*
 * Base activity that the app's screens extend. It registers each instance with AppManager, reports
 * page start and end to MobclickAgent, and keeps the application's isBackground flag up to date
 * across stop and restart. It also gives subclasses shared helpers for the title bar, the
 * empty-data view, the progress toast, the alert dialog, the soft keyboard, and camera, gallery
 * and crop requests. Several payment SDKs are launched from here. Their outcomes reach one
 * caller-supplied Handler, through the IAppPay callback, onActivityResult (steered by payFlag) or
 * a worker thread. Cart additions animate an image into the cart icon and are stored in the local
 * HomeDb when no user is logged in, or sent to the server otherwise, with server replies arriving
 * in result().
 */
package com.elraren.didi.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.IActive;
import com.elraren.didi.app.api.ICart;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.impl.ActiveImpl;
import com.elraren.didi.app.api.impl.CartImpl;
import com.elraren.didi.app.bean.AllGoods;
import com.elraren.didi.app.bean.Cart;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.config.JobExecutor;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.customView.CustomProgressToast;
import com.elraren.didi.app.db.HomeDb;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.service.IsLoginService;
import com.elraren.didi.app.utils.AppManager;
import com.elraren.didi.app.utils.CommonUtil;
import com.elraren.didi.app.utils.DialogUtil;
import com.elraren.didi.app.utils.Logger;
import com.elraren.didi.app.utils.MsgUtil;
import com.elraren.didi.app.utils.ResourceUtils;
import com.elraren.didi.app.utils.StatusBarUtil;
import com.elraren.didi.app.utils.TextViewUtil;
import com.elraren.didi.xutils.db.sqlite.Selector;
import com.elraren.didi.xutils.db.sqlite.WhereBuilder;
import com.elraren.didi.xutils.util.LogUtils;
import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.xqt.now.paysdk.XqtPay;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends FragmentActivity implements IHttpResult {

	/************************** 模拟器机判断 **********************/
	private static String[] known_imsi_ids = { "310260000000000",
			"460071768325417" };

	/**
	 * Static reference to whichever BaseActivity resumed most recently; it is reassigned in every
	 * onResume and never cleared here.
	 */
	public static Activity mContext;

	private FrameLayout animation_viewGroup;
	private AppManager appManager;
	private HomeDb db;

	private Intent loginservice;

	/**
	 * Created lazily by showProgressToast and set back to null by hideProgressToast, so each show
	 * after a hide builds a fresh toast.
	 */
	private CustomProgressToast progressToast = null;
	/**
	 * Read in onStop: when a subclass sets it to false before leaving, that one stop marks the app
	 * as foreground; onRestart sets it back to true.
	 */
	protected boolean isShowNotification = true; // 是否弹出通知

	/**
	 * Caller-supplied Handler that receives payment outcomes; replaced by each IAppPay, unionPay
	 * and XqtPay call, and onActivityResult ignores payment data while it is null.
	 */
	Handler mHandler = null;
	/**
	 * Message codes sent to mHandler: 1 carries the PayTask result string in obj, 2 is union
	 * success, 3 is IAppPay success, 4 is XqtPay success.
	 */
	int payFlag = -1;// 支付标记 0->爱贝 1->先锋 2->银联

	/**
	 * Result callback handed to IAppPay.startPay; it uses mHandler as stored by IAppPay() just
	 * before the start call.
	 */
	IPayResultCallback iPayResultCallback = new IPayResultCallback() {
		@Override
		public void onPayResult(int resultCode, String signvalue,
				String resultInfo) {
			// Code 0 posts message 3 to the caller, code 4 is dropped silently, and any other code
			// shows the SDK's resultInfo text as a long toast.
			switch (resultCode) {
			case 0:
				Message aiPayMeg = Message.obtain();
				aiPayMeg.what = 3;
				mHandler.sendMessage(aiPayMeg);
				break;
			case 4:
				break;
			default:
				Toast.makeText(BaseActivity.this, resultInfo, Toast.LENGTH_LONG)
						.show();
			}
			payFlag = -1;
			Logger.i("爱贝支付", "requestCode:" + resultCode + ",signvalue:"
					+ signvalue + ",resultInfo:" + resultInfo);
		}
	};

	private CustomDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only the welcome screen checks for an upgrade, so the check runs once per cold start and
		// not on every activity.
		if (this instanceof WelcomeActivity) {
			int code = AppManager.getVersionCode(this);
			int oldCode = SystemPreferences.getInt(
					HomeConfig.KEY_SET_VERSION_CODE, 0);
			// The database file is deleted only when a version was stored before and it is lower
			// than the current one, e.g. stored 5 and current 6; a stored 0 (nothing saved yet)
			// never triggers the delete. The stored version is not rewritten here.
			if (oldCode < code && oldCode != 0) {
				File file = this.getDatabasePath("huogou_db");
				if (file.exists()) {
					file.delete();
					// Runs after the file is removed and before HomeDb.getInstance below, which
					// then opens the database for this activity.
					HomeDb.setManagerNull();
				}
			}
		}
		// Registration pairs with appManager.finishActivity in onDestroy.
		appManager = AppManager.getAppManager();
		appManager.addActivity(this);
		db = HomeDb.getInstance(this);

		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
	}

	protected void setStatusBar() {
		StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.tab_footer_bg));
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Set before the analytics calls so static users of mContext see the activity now in
		// front.
		mContext = this;
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onBackPressed() {
		// The toast is hidden before the default back handling finishes the activity, so it does
		// not outlive the screen.
		hideProgressToast();
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.e("onPause");
		hideProgressToast();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Recomputes the flag on return because onStop may have forced it to false.
		BaseApplication.getInstance().isBackground = MsgUtil
				.isAppOnBackground();
		isShowNotification = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isShowNotification) {
			BaseApplication.getInstance().isBackground = MsgUtil
					.isAppOnBackground();
		} else {
			BaseApplication.getInstance().isBackground = false;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState,
			PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		LogUtils.e("onSaveInstanceState");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed and nulled here because backHintDialog reuses a single instance
		// for the activity's lifetime.
		appManager.finishActivity(this);
		DialogUtil.dismiss(mDialog);
		mDialog = null;
	}

	/**
	 * Sets payFlag to 0 and stores the handler before starting, because iPayResultCallback reads
	 * mHandler when the result arrives.
	 */
	public void IAppPay(String param, Handler mHandler) {
		payFlag = 0;
		this.mHandler = mHandler;
		IAppPay.startPay(this, param, iPayResultCallback);
	}

	/**
	 * 调用支付宝支付
	 * 
	 * @param payInfo
	 *            后台处理好的字符串
	 * @param mHandler
	 *            处理支付结果的Handler
	 */
	public void aliPay(final String payInfo, final Handler mHandler) {
		// PayTask.pay blocks until the payment finishes, so it runs on a JobExecutor thread; the
		// result string reaches the caller as message 1 on the handler's own thread. payFlag and
		// mHandler are not touched by this path.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(BaseActivity.this);
				String result = alipay.pay(payInfo);
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		JobExecutor.getInstance().execute(payRunnable);
	}

	/**
	 * 调用微信支付
	 * 
	 * @param req
	 *            后台处理好的微信支付请求
	 */
	public void wxPay(PayReq req) {
		// Nothing is sent back to a handler here; this method only registers the app and sends the
		// request.
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
		msgApi.sendReq(req);
	}

	/**
	 * 调用银联支付
	 * 
	 * @param tn
	 *            后台提交订单返回的流水号
	 */
	public void unionPay(String tn, Handler mHandler) {
		String serverMode = "00"; // "00"-正式环境
		// The union result comes back through onActivityResult, which reads the "pay_result" extra
		// when payFlag is 2.
		this.mHandler = mHandler;
		payFlag = 2;
		UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, tn,
				serverMode);
	}

	/************************** 先锋网通支付 **********************/
	public void XqtPay(Handler mHandler, String orderNo, String orderName,
			String orderDetail, String orderAmount, String notifyUrl,
			String channel_id, String customerId, String key) {
		payFlag = 1;
		this.mHandler = mHandler;
		// XqtPay's fields are static, so these values are shared process-wide until the next call
		// overwrites them.
		XqtPay.consumerId = orderNo;
		XqtPay.mhtOrderName = orderName;
		XqtPay.mhtOrderAmt = orderAmount;
		XqtPay.mhtOrderDetail = orderDetail;
		XqtPay.notifyUrl = notifyUrl;
		XqtPay.superid = "100000";
		XqtPay.mhtOrderNo = orderNo;
		XqtPay.payChannelType = channel_id;
		// This second assignment to consumerId wins, so consumerId holds customerId, not orderNo,
		// and that is the value Sign reads.
		XqtPay.consumerId = customerId;
		// Must run after the static fields above are set, because Sign builds its source string
		// from them.
		XqtPay.sign = Sign(key);
		final Activity activity = this;
		// Once Transit reports a transaction number, IpaynowPlugin.pay takes over, and its result
		// returns through onActivityResult with payFlag 1. The progress toast is hidden on both
		// outcomes.
		XqtPay.Transit(this, new XqtPay.XqtPayListener() {
			@Override
			public void success(String tn) {
				hideProgressToast();
				IpaynowPlugin.pay(activity, tn);
			}

			@Override
			public void error(String err) {
				hideProgressToast();
			}
		});
	}

	/**
	 * The key is appended straight after the amount with no separator. The MD5 of the whole string
	 * is then upper-cased into 32 hex characters.
	 */
	private String Sign(String key) {
		String source = "customerid=" + XqtPay.consumerId + "&sdcustomno="
				+ XqtPay.mhtOrderNo + "&orderAmount=" + XqtPay.mhtOrderAmt
				+ key;
		return getMD5(source).toUpperCase();
	}

	/**
	 * Returns 32 lowercase hex characters, or null if the MD5 algorithm is unavailable.
	 * content.getBytes() uses the platform default charset, so non-ASCII input hashes differently
	 * on devices with different defaults.
	 */
	public static String getMD5(String content) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(content.getBytes());
			return getHashString(digest);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each byte becomes two hex digits, high nibble first. For byte -1 (0xFF), b >> 4 sign-extends
	 * to -1 and & 0xf gives 15, so "ff" is appended; masking keeps negative bytes from producing
	 * long hex strings.
	 */
	private static String getHashString(MessageDigest digest) {
		StringBuilder builder = new StringBuilder();
		for (byte b : digest.digest()) {
			builder.append(Integer.toHexString((b >> 4) & 0xf));
			builder.append(Integer.toHexString(b & 0xf));
		}
		return builder.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data Intent is the only case passed to the superclass; every other result is
		// treated as a possible payment result below.
		if (data == null) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// Without a handler there is nowhere to deliver a payment result, so payFlag keeps its
		// current value.
		if (mHandler == null) {
			return;
		}
		if (payFlag == 1) {
			// Only codes 00 to 03 are handled; for any other code no toast is shown and payFlag is
			// reset below.
			String respCode = data.getExtras().getString("respCode");
			if ("00".equals(respCode) || "01".equals(respCode)
					|| "02".equals(respCode) || "03".equals(respCode)) {
				String respMsg = data.getExtras().getString("respMsg");
				StringBuilder temp = new StringBuilder();
				// Success posts message 4 and returns before the reset at the end of the method.
				if (respCode.equals("00")) {
					Message xqtPayMeg = Message.obtain();
					xqtPayMeg.what = 4;
					mHandler.sendMessage(xqtPayMeg);
					return;
				}
				if (respCode.equals("02"))
					temp.append("取消支付");
				if (respCode.equals("01"))
					temp.append("支付失败").append("\n").append("原因:" + respMsg);
				if (respCode.equals("03"))
					temp.append("未知").append("\n").append("原因:" + respMsg);
				Toast.makeText(getApplicationContext(), temp.toString(),
						Toast.LENGTH_SHORT).show();
			}
		} else if (payFlag == 2) {
			String msg = "";
			// Success posts message 2 and returns early. An unrecognised result shows a toast with
			// an empty message.
			String payResult = data.getExtras().getString("pay_result");
			if (payResult.equalsIgnoreCase("success")) {
				Message unionMeg = Message.obtain();
				unionMeg.what = 2;
				mHandler.sendMessage(unionMeg);
				return;
			} else if (payResult.equalsIgnoreCase("fail")) {
				msg = "支付失败";
			} else if (payResult.equalsIgnoreCase("cancel")) {
				msg = "取消支付";
			}
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
					.show();
		}
		// Reached only by the non-success outcomes and when payFlag is neither 1 nor 2; the two
		// success branches return before this line.
		payFlag = -1;
	}

	/**
	 * 加载标题栏
	 */
	public TextView loadTitleBar(boolean isBack, String title, String rightTitle) {

		// The back button is used without a null check, so every layout using this overload must
		// contain left_btn; tapping it finishes the activity and hides the progress toast.
		TextView backBtn = (TextView) findViewById(R.id.left_btn);
		backBtn.setVisibility(isBack ? View.VISIBLE : View.GONE);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				hideProgressToast();
			}
		});
		TextView titleTX = (TextView) findViewById(R.id.title_tv);
		if (titleTX != null) {
			
			// A null title hides the text but keeps its space (INVISIBLE), an empty title leaves
			// the view exactly as the layout had it, and anything else shows the given text.
			if (title == null) {
				titleTX.setVisibility(View.INVISIBLE);
			} else if (!title.equals("")) {
				titleTX.setVisibility(View.VISIBLE);
				titleTX.setText(title);
			}
		}
		TextView rightBtn = (TextView) findViewById(R.id.right_btn);
		if (rightBtn != null) {
			// A null rightTitle hides the button, but setText still runs with null. The returned
			// view is null when the layout has no right_btn.
			if (rightTitle == null)
				rightBtn.setVisibility(View.GONE);
			else
				rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setText(rightTitle);
		}
		return rightBtn;
	}

	public ImageView loadTitleBar(boolean isBack, String title, int rightImgId) {

		TextView backBtn = (TextView) findViewById(R.id.left_btn);
		backBtn.setVisibility(isBack ? View.VISIBLE : View.GONE);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				hideProgressToast();
			}
		});
		TextView titleTX = (TextView) findViewById(R.id.title_tv);
		if (titleTX != null) {
			if (title == null) {
				titleTX.setVisibility(View.INVISIBLE);
			} else if (!title.equals("")) {
				titleTX.setVisibility(View.VISIBLE);
				titleTX.setText(title);
			}
		}
		ImageView rightImgBtn = (ImageView) findViewById(R.id.right_btn1);
		if (rightImgBtn != null) {
			// A resource id of 0 hides the image button; it is still passed to setImageResource.
			if (rightImgId == 0)
				rightImgBtn.setVisibility(View.GONE);
			else
				rightImgBtn.setVisibility(View.VISIBLE);
			rightImgBtn.setImageResource(rightImgId);
		}
		return rightImgBtn;
	}

	/**
	 * 无数据时显示
	 * 
	 * @param hint
	 *            无数据提示
	 * @param id
	 *            标记图片
	 */
	public void setNoneData(String hint, int id) {
		TextView tv_none = (TextView) findViewById(R.id.tv_none);
		ImageView img_none = (ImageView) findViewById(R.id.img_none);
		tv_none.setText(hint);
		img_none.setImageResource(id);
	}

	/**
	 * 是否显示无数据视图
	 * 
	 * @param isShow
	 */
	public void setNoneDataShow(boolean isShow) {
		LinearLayout layout_none_data = (LinearLayout) findViewById(R.id.layout_none_data);
		layout_none_data.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * 显示加载提示
	 * 
	 * @param msg
	 *            提示信息
	 */
	public void showProgressToast(String msg) {
		// Centred once when the toast is created; later calls only change the message.
		if (progressToast == null) {
			progressToast = CustomProgressToast.makeText(this);
			progressToast.setGravity(Gravity.CENTER, 0, 0);
		}
		try {
			progressToast.show(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏ProgressToast
	 */
	public void hideProgressToast() {
		// Nulling the field makes the next showProgressToast build a new toast instead of reusing
		// one that was hidden.
		if (progressToast != null) {
			progressToast.hide();
			progressToast = null;
		}
	}

	/**
	 * 得到屏幕宽度
	 * 
	 * @return
	 */
	public int getWindowWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 得到屏幕高度
	 * 
	 * @return
	 */
	public int getWindowHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * 显示键盘
	 * 
	 * @param view
	 */
	public void showSoftInput(View view) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param view
	 */
	public void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public CustomDialog backHintDialog(Activity activity, Effectstype effect,
			String title, String message, int duration, String bt1, String bt2) {
		// The same dialog is reused and every call sets all of its fields again, so no setting
		// from an earlier call carries over. Text colours come from the activity argument, but the
		// icon comes from this activity's resources.
		if (mDialog == null)
			mDialog = CustomDialog.getInstance(activity);
		mDialog.withTitle(title)
				.withTitleColor(activity.getResources().getColor(R.color.white))
				.withDividerColor(
						activity.getResources().getColor(R.color.light_gray))
				.withMessage(message)
				.withMessageColor(
						activity.getResources().getColor(
								R.color.new_text_666666))
				.withDialogColor(
						activity.getResources().getColor(R.color.white))
				.withIcon(
						getResources().getDrawable(
								android.R.drawable.ic_dialog_alert))
				.isCancelableOnTouchOutside(true).withDuration(duration)
				.withEffect(effect).withButton1Text(bt1).withButton2Text(bt2);
		DialogUtil.show(mDialog);
		return mDialog;
	}

	public String getUpdateTime() {
		// Yields month-day hours:minutes, for example "03-07 14:05", with no year.
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String time = mDateFormat.format(new Date(System.currentTimeMillis()));
		return time;
	}

	/*************************** 调用摄像头功能 ***************************/

	// 用来标识请求照相功能的activity
	public final int PHOTO_REQUEST_TAKEPHOTO = 111;
	// 用来标识请求gallery的activity
	public final int PHOTO_REQUEST_GALLERY = 222;
	// 用来标识请求裁剪图片后的activity
	public final int PHOTO_REQUEST_CUT = 333;

	// 拍照保存的文件
	public File tempFile = null;
	// 动画执行的时间
	private int AnimationDuration = 800;
	// 正在执行的动画数
	private int number = 0;
	/**
	 * Set by takePhoto to the capture file; the camera writes its image there.
	 */
	public Uri imageUri;
	public Uri cutUri;
	/**
	 * Set while the animation overlay holds finished views that still need removing; doAnim,
	 * myHandler and onLowMemory read and reset it.
	 */
	private boolean isClean = false;

	public void takePhoto() {
		// Uses one fixed file name in the external storage root. An existing file is deleted and
		// recreated first, so each capture replaces the previous one.
		tempFile = new File(Environment.getExternalStorageDirectory(),
				"output_image" + ".jpg");
		try {
			if (tempFile.exists())
				tempFile.delete();
			tempFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		imageUri = Uri.fromFile(tempFile);
		// 调用照相功能
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定调用相机拍照后照片的储存路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
	}

	public void pickPhoto() {
		if (CommonUtil.isSDCardEnable()) {
			try {
				// 调用相册功能
				Intent getAlbum = new Intent(Intent.ACTION_PICK);
				// Reports failure by toast when no app can handle the pick Intent; the picked
				// image comes back with request code 222.
				getAlbum.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(getAlbum, PHOTO_REQUEST_GALLERY);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(BaseActivity.this, "打开相册失败",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(BaseActivity.this, "没有sd卡", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param imageUri
	 *            待裁剪的图片
	 * @param outUri
	 *            裁剪结果的输出位置
	 */
	public void startPhotoZoom(Uri imageUri, Uri outUri) {
		// Requests a square 1:1 crop scaled to 300 by 300 pixels, written to outUri, with the
		// result arriving under request code 333.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageUri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 使用当前系统时间作为上传图片的名称
	 * 
	 * @return
	 */
	public String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text, so names take the form IMG_yyyyMMdd_HHmmss.jpg; two
		// calls within the same second return the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	// 从返回的Intent中取出图片
	protected Bitmap getBitmapFromImage(Intent data) {
		Bitmap bm = null;
		if (data != null) {
			// A content Uri in the result is loaded at full size through MediaStore; if that load
			// throws, the method returns null.
			Uri mImageCaptureUri = data.getData();
			if (mImageCaptureUri != null) {
				try {
					bm = MediaStore.Images.Media.getBitmap(getContentResolver(),
							mImageCaptureUri);
				} catch (Exception e) {
					bm = null;
					e.printStackTrace();
				}
			} else {
				// Without a Uri it falls back to a Bitmap parcelable under the "data" extra; if
				// the extras or that entry are missing, the result stays null.
				Bundle extras = data.getExtras();
				if (extras != null) {
					bm = (Bitmap) extras.getParcelable("data");
				}
			}
		}
		return bm;
	}

	/**
	 * Activity whose handler receives cart refreshes; it is overwritten by each doAnim and
	 * AddToCart call.
	 */
	private Activity mActivity;

	/**
	 * 设置动画
	 * @param drawable
	 * @param start_location
	 * @param end_location
	 * @param mActivity
	 * @param goods
	 */
	public void doAnim(Drawable drawable, int[] start_location,
			int[] end_location, Activity mActivity, AllGoods goods) {
		// 售罄时
		int leftNum = goods.getLeft_num();
		// Sold-out goods are neither added nor animated. Only GoodsInfoActivity is also told,
		// through message 1 on its handler.
		if(leftNum==0){
			Toast.makeText(mActivity, "该商品已满人次", Toast.LENGTH_SHORT).show();
			if(mActivity instanceof GoodsInfoActivity)
				((GoodsInfoActivity)mActivity).handler.sendEmptyMessage(1);
			return;
		}
			
		// The overlay layer is created once per activity and reused for every later animation.
		this.mActivity = mActivity;
		if (animation_viewGroup == null)
			animation_viewGroup = createAnimLayout();
		// When isClean is true, views left from finished animations are removed first. The finally
		// block sets isClean back to true whether or not adding and animating succeed.
		if (!isClean) {
			// 添加商品到购物车
			AddToCart(goods, mActivity);
			setAnim(drawable, start_location, end_location, goods);// 开始执行动画
		} else {
			try {
				animation_viewGroup.removeAllViews();
				isClean = false;
				// 添加商品到购物车
				AddToCart(goods, mActivity);
				setAnim(drawable, start_location, end_location, goods);// 开始执行动画
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				isClean = true;
			}
			return;
		}
	}

	/**
	 * Adding a transparent, full-size FrameLayout to the window's decor view lets the flying image
	 * draw above the activity's content.
	 */
	private FrameLayout createAnimLayout() {
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		FrameLayout animLayout = new FrameLayout(this);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	@SuppressLint("NewApi")
	private void setAnim(Drawable drawable, int[] start_location,
			int[] end_location, AllGoods goods) {
		// Shrinks from 1.5 times to nothing around a pivot 10% in from the view's top-left corner;
		// fill-after keeps the final state instead of snapping back.
		Animation mScaleAnimation = new ScaleAnimation(1.5f, 0.0f, 1.5f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF,
				0.1f);
		/* 动画执行车的时间 */
		mScaleAnimation.setDuration(AnimationDuration);
		/* 动画播放完后，对象的状态 */
		mScaleAnimation.setFillAfter(true);
		/* 建立一个ImageView来装载原始图片 */
		ImageView iview = new ImageView(BaseActivity.this);
		iview.setImageDrawable(drawable);

		/* 将ImageView加至动画层中 */
		final View view = addViewToAnimLayout(animation_viewGroup, iview,
				start_location);
		// The image is drawn at 60% opacity while it flies.
		view.setAlpha(0.6f);
		// 平移动画
		int endX = end_location[0] - start_location[0] + 20;// 动画目标X坐标
		int endY = end_location[1] - start_location[1];// 动画目标Y坐标
		Animation mTranslateAnimation = new TranslateAnimation(0, endX, 0, endY);
		Animation mRotateAnimation = new RotateAnimation(0, 180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateAnimation.setDuration(AnimationDuration);
		mTranslateAnimation.setDuration(AnimationDuration);
		// Passing true makes rotation, scale and translation share one interpolator so they run in
		// step.
		AnimationSet mAnimationSet = new AnimationSet(true);
		mAnimationSet.setFillAfter(true);
		// 添加动画
		mAnimationSet.addAnimation(mRotateAnimation);
		mAnimationSet.addAnimation(mScaleAnimation);
		mAnimationSet.addAnimation(mTranslateAnimation);
		mAnimationSet.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// number counts animations still running, so overlapping taps clear the overlay
				// only after the last one ends.
				number++;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				number--;
				// When the last running animation ends, the overlay is marked for cleaning and
				// myHandler message 0 removes its views.
				if (number == 0) {
					isClean = true;
					myHandler.sendEmptyMessage(0);
				}
				// For a logged-out user on one of these four screens, the cart count is refreshed
				// again after the animation. AddCartData has already sent one refresh before the
				// animation starts.
				if ((mActivity instanceof TabHostActivity
						|| mActivity instanceof GoodsInfoActivity
						|| mActivity instanceof GoodsSearchActivity || mActivity instanceof AllGoodsActivity)
						&& BaseApplication.getInstance().user == null) {
					notifyData(1);
				}
			}
		});
		view.startAnimation(mAnimationSet);
	}

	/**
	 * 添加商品到购物车
	 * 
	 * @param goods
	 */
	public void AddToCart(AllGoods goods,Activity mActivity) {
		// A logged-in user's addition goes to the server and its reply arrives in result();
		// otherwise the local HomeDb cart table is changed directly.
		this.mActivity = mActivity;
		if (BaseApplication.getInstance().user != null)
			AddCartForSerVer(goods);
		else
			AddCartData(goods);
	}

	/**
	 * A new row gets 10 when buy_unit is 10, otherwise min(left_num, 5). For example, left_num 3
	 * gives 3 and left_num 40 gives 5.
	 */
	private void AddCartData(AllGoods goods) {
		int leftNum = goods.getLeft_num();
		int buyUnit = goods.getBuy_unit();
		// Returns before notifyData, so no refresh is sent when nothing is left.
		if (leftNum == 0)
			return;
		Cart cart = new Cart();
		cart.setProduct_id(goods.getProduct_id());
		cart.setPeriod_id(goods.getPeriod_id());
		cart.setLimit_num(goods.getLimit_num());
		cart.setBuy_unit(buyUnit);
		ArrayList<Cart> entitys = db.queryAllOfWhere(new Cart(), Selector
				.from(Cart.class).where(
						WhereBuilder.b("product_id", "=",
								goods.getProduct_id())));
		if (entitys == null || entitys.size() == 0) {
			cart.setPeriod_number(goods.getPeriod_number());
			cart.setLeft_num(goods.getLeft_num());
			cart.setPrice(goods.getPrice());
			cart.setName(goods.getName());
			cart.setPicture(goods.getPicture());
			if (buyUnit == 10)
				cart.setNums(10);
			else {
				int num = leftNum <= 5 ? leftNum : 5;
				cart.setNums(num);
			}
			db.save(cart);
		} else {
			Cart oldCart = entitys.get(0);
			int num = oldCart.getNums();
			int limitNum = goods.getLimit_num();
			// Adding is allowed while the current count is below left_num and, when limit_num is
			// nonzero, also below limit_num. For example, nums 5, left 20 and limit 0 allow an add
			// to 10; nums 5 with limit 5 blocks it.
			boolean isAdd = (limitNum == 0 && num < leftNum)
					|| (limitNum != 0 && num < limitNum && num < leftNum);

			if (isAdd) {
				if (buyUnit == 10)
					num += 10;
				else {
					if (leftNum <= 5)
						num += leftNum;
					else
						num += 5;
				}
				// The new Cart object carries the new count, and only the "nums" column of rows
				// matching product_id is written, so the other stored fields stay unchanged.
				cart.setNums(num);
				db.update(cart,
						WhereBuilder.b("product_id", "=", cart.getProduct_id()),
						"nums");
			}
		}
		notifyData(1);
	}

	/**
	 * 通知刷新
	 * 
	 * @param what
	 */
	private void notifyData(int what) {
		// Code 1 also recomputes the tab badge from the number of cart rows, not the sum of their
		// quantities.
		if (mActivity instanceof TabHostActivity) {
			if (what == 1) {
				int count = getCartNum();
				TabHostActivity.setCartCount(count);
			}
			((TabHostActivity) mActivity).handler.sendEmptyMessage(what);
		}
		if (mActivity instanceof GoodsInfoActivity) {
			((GoodsInfoActivity) mActivity).handler.sendEmptyMessage(what);
		}
		if (mActivity instanceof GoodsSearchActivity) {
			((GoodsSearchActivity) mActivity).handler.sendEmptyMessage(what);
		}
		if (mActivity instanceof AllGoodsActivity) {
			((AllGoodsActivity) mActivity).handler.sendEmptyMessage(what);
		}
		// Every matching screen's handler also receives codes 99 to 102, before any toast is
		// shown.
		if (mActivity instanceof MyBuyRecordInfoActivity)
			((MyBuyRecordInfoActivity) mActivity).handler
					.sendEmptyMessage(what);

		// Codes 99 to 102 come from server add failures in result() and are shown to the user as
		// short toasts.
		if (what == 99 || what == 100 || what == 101 || what == 102) {
			String text = "";
			if (what == 99)
				text = "此商品已被抢光啦";
			else if (what == 100)
				text = "加入购物车失败";
			else if (what == 101)
				text = "已超出限购数量";
			else if (what == 102)
				text = "账户已冻结，如有疑问请联系示例商城客服";
			Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
		}
	}

	public void AddCartForSerVer(AllGoods goods) {
		String periodId = goods.getPeriod_id();
		int leftNum = goods.getLeft_num();
		// The server request uses min(left_num, 5) and ignores buy_unit. The reply comes to
		// result(), because this activity is passed as the callback.
		int num = leftNum <= 5 ? leftNum : 5;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("periodid", periodId);
		params.put("num", String.valueOf(num));
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		ICart api = new CartImpl();
		api.cartAdd(params, this);
	}

	public void ChangeCartNumForSerVer(Cart cart, int num) {
		HashMap<String, String> params = new HashMap<String, String>();
		ICart api = new CartImpl();
		params.put("pid", cart.getProduct_id());
		params.put("num", String.valueOf(num));
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.cartChangenum(params);
	}

	/**
	 * 修改购物车中商品数量
	 * 
	 * @param cart
	 * @param num
	 */
	public void ChangeCartNum(Cart cart, int num) {
		// The local row gets the cart's own nums value; num is used only for the server request,
		// which is sent only when a user is logged in.
		db.update(cart,
				WhereBuilder.b("product_id", "=", cart.getProduct_id()), "nums");
		if (BaseApplication.getInstance().user != null)
			ChangeCartNumForSerVer(cart, num);
	}

	public int getCartNum() {
		// Returns the number of cart rows, that is distinct stored products, and 0 when the query
		// returns null.
		ArrayList<Cart> carts = db.queryAll(new Cart());
		return carts == null ? 0 : carts.size();
	}

	public void delCartGoods() {
		db.delDataAll(new Cart());
	};

	@Override
	public void onLowMemory() {
		// When no animation has run yet, the overlay is null and the exception is caught; either
		// way isClean ends as false.
		isClean = true;
		try {
			animation_viewGroup.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		isClean = false;
		super.onLowMemory();
	}

	/**
	 * Created without an explicit Looper while the activity is constructed, so messages are
	 * handled on that thread. Message 0 clears the animation overlay; other codes are ignored.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				try {
					if (animation_viewGroup != null) {
						animation_viewGroup.removeAllViews();
					}
				} catch (Exception e) {
				}
				isClean = false;
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 将view添加到动画层
	 * 
	 * @param vg
	 * @param view
	 * @param location
	 * @return
	 */
	private View addViewToAnimLayout(ViewGroup vg, View view, int[] location) {
		int x = location[0];
		int y = location[1];
		vg.addView(view);
		// Each flying image is a 90 dp square placed at the start location by its left and top
		// margins; the padding is 5 raw pixels, not dp.
		LayoutParams lp = new LayoutParams(dip2px(this, 90.0f),
				dip2px(this, 90.0f));
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setPadding(5, 5, 5, 5);
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * dip转为PX
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 90 dp at density
		// 1.5 is 135.5, which becomes 135, and at density 2.0 it is 180.5, which becomes 180.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 启动登录验证的服务
	 */
	public void startLoginService() {
		// The Intent is built once and reused, so start and stop target the same service.
		if (loginservice == null)
			loginservice = new Intent(this, IsLoginService.class);
		startService(loginservice);
	}

	/**
	 * 停止登录验证的服务
	 */
	public void stopLoginService() {
		if (loginservice == null)
			loginservice = new Intent(this, IsLoginService.class);
		stopService(loginservice);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void result(Object... args) {
		// Expects args[0] to be a Boolean success flag, args[1] an Integer request flag and
		// args[2] a map. Failed calls and any flag other than 100 are ignored here.
		boolean isSuc = (boolean) args[0];
		if (isSuc) {
			int flag = (int) args[1];
			Map<String, Object> map = (Map<String, Object>) args[2];

			switch (flag) {
			case 100:
				if (map != null && map.size() != 0) {
					int code = (int) map.get("code");
					if (code == 100) {
						String productId = (String) map.get("productId");
						if (!TextUtils.isEmpty(productId)) {
							ArrayList<Cart> entitys = db.queryAllOfWhere(
									new Cart(),
									Selector.from(Cart.class).where(
											WhereBuilder.b("product_id", "=",
													productId)));
							Cart cart = new Cart();
							// A product not yet stored locally is saved with only its product_id
							// and a quantity of 1.
							if (entitys == null || entitys.size() == 0) {
								cart.setProduct_id(productId);
								cart.setNums(1);
								db.save(cart);
							} else {
								Cart oldCart = entitys.get(0);
								int num = oldCart.getNums();
								// An existing row grows by 10 when its buy_unit is 10, otherwise
								// by 1, and only its "nums" column is updated.
								if (oldCart.getBuy_unit() == 10)
									num += 10;
								else
									num++;
								cart.setNums(num);
								db.update(cart, WhereBuilder.b("product_id",
										"=", productId), "nums");
							}
						}
						// Server codes map to refresh codes: 101 and 102 become 99, 103 becomes
						// 100, 104 and 105 become 101, and 10099 becomes 102.
						notifyData(1);
					} else if (code == 101 || code == 102)
						notifyData(99);
					else if (code == 103)
						notifyData(100);
					else if (code == 104 || code == 105)
						notifyData(101);
					else if (code == 10099)
						notifyData(102);
				}
				break;
			}
		}
	}

	/**
	 * 提示电脑版购买
	 * @param lv
	 */
	public void addFooterHint(ListView lv) {
		TextView footerView = new TextView(this);
		String hint = "前往电脑版www.shop.example查看更多信息";
		// The highlight runs from index 5 up to six characters before the end of the hint, in the
		// given colour; the padding is 38 raw pixels above and below.
		footerView.setText(TextViewUtil.setForegroundColorSpan(hint, 5,
				hint.length() - 6, "#15a2eb"));
		footerView
				.setTextColor(getResources().getColor(R.color.new_text_999999));
		footerView.setPadding(0, 38, 0, 38);
		footerView.setTextSize(ResourceUtils.getXml_Sp(this,
				R.dimen.new_small_size));
		footerView.setBackgroundResource(R.color.main_color_bg);
		footerView.setGravity(Gravity.CENTER);
		footerView.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		lv.addFooterView(footerView);
	}

	/**
	 * 将String 的余额转化为int
	 * 
	 * @param balance
	 * @return
	 */
	public int getIntBalance(String balance) {
		int intBalance = 0;
		// Null or empty input gives 0. A decimal is floored before casting, so "12.75" gives 12
		// and "-1.5" gives -2; other non-numeric text throws NumberFormatException.
		if (!TextUtils.isEmpty(balance))
			if (balance.contains(".")) {
				double dd = Math.floor(Double.parseDouble(balance));
				intBalance = (int) dd;
			} else
				intBalance = Integer.parseInt(balance);
		return intBalance;
	}

	/**
	 * 完成活动任务
	 * 
	 * @param taskId
	 *            任务ID
	 */
	public void completeTask(String taskId) {
		IActive api = new ActiveImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("task_id", taskId);
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.completeTask(params, this);
	}

	/**
	 * 检查模拟器
	 * @param context
	 * @return
	 */
	public static Boolean CheckImsiIDS(Context context) {
		// Reading the subscriber id requires the READ_PHONE_STATE permission.
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi_ids = telephonyManager.getSubscriberId();
		Boolean b = false;
		for (String know_imsi : known_imsi_ids) {
			// Returns true only when the device's subscriber id matches an entry in
			// known_imsi_ids, ignoring case; a null id matches nothing, so the result is false.
			if (know_imsi.equalsIgnoreCase(imsi_ids)) {
				b = true;
				break;
			}
		}
		return b;
	}
}
