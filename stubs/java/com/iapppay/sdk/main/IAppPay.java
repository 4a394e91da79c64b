/*
 * Stands in for IAppPay of the iAppPay SDK (not served here). startPay answers unpaid on the main
 * thread: result code 4 (cancelled), "支付取消". A test may set the next answer with setNextResult
 * (code 0 is paid).
 */
package com.iapppay.sdk.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {

	private static final int PAY_CANCEL = 4;

	private static String appId;

	private static boolean hasNext;
	private static int nextCode;
	private static String nextSign;
	private static String nextInfo;

	/** 保存应用 id */
	public static void init(Activity activity, int mode, String appId) {
		IAppPay.appId = appId;
	}

	/** 测试用：下一次支付的答复（只用一次） */
	public static synchronized void setNextResult(int resultCode, String signvalue, String resultInfo) {
		hasNext = true;
		nextCode = resultCode;
		nextSign = signvalue;
		nextInfo = resultInfo;
	}

	public static void startPay(Activity activity, String transdata, final IPayResultCallback callback) {
		final int code;
		final String sign;
		final String info;
		synchronized (IAppPay.class) {
			code = hasNext ? nextCode : PAY_CANCEL;
			sign = hasNext ? nextSign : null;
			info = hasNext ? nextInfo : "支付取消";
			hasNext = false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onPayResult(code, sign, info);
			}
		});
	}
}
