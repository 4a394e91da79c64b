/*
 * Stands in for UPPayAssistEx of the UnionPay SDK (not served here). startPayByJAR opens the given pay
 * activity for a result; it hands back "pay_result" = "cancel" (unpaid). A test may set the next answer
 * ("success", "fail" or "cancel") with setNextResult.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	private static final int REQUEST_CODE = 10;

	private static String nextResult;

	/** 测试用：下一次支付的 pay_result（只用一次） */
	public static synchronized void setNextResult(String payResult) {
		nextResult = payResult;
	}

	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String orderInfo, String mode) {
		String payResult;
		synchronized (UPPayAssistEx.class) {
			payResult = nextResult == null ? "cancel" : nextResult;
			nextResult = null;
		}
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", orderInfo);
		intent.putExtra("pay_result", payResult);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
