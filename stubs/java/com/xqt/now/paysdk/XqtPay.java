/*
 * Stands in for XqtPay of the XqtPay SDK (not served here): keeps the order fields the app sets, and
 * Transit answers success with a transaction number on the main thread. The payment itself then goes
 * through IpaynowPlugin, which answers cancelled unless a test says otherwise.
 */
package com.xqt.now.paysdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class XqtPay {

	public static String consumerId;
	public static String mhtOrderName;
	public static String mhtOrderAmt;
	public static String mhtOrderDetail;
	public static String notifyUrl;
	public static String superid;
	public static String mhtOrderNo;
	public static String payChannelType;
	public static String sign;

	public interface XqtPayListener {
		void success(String tn);

		void error(String err);
	}

	/** 取交易流水号 */
	public static void Transit(Activity activity, final XqtPayListener listener) {
		final String tn = "xqt" + mhtOrderNo;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.success(tn);
			}
		});
	}
}
