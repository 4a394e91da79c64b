/*
 * Stands in for IpaynowPlugin of the ipaynow SDK (not served here). pay() opens IpaynowPayActivity for a
 * result; it hands back respCode "02" (cancelled). A test may set the next answer with setNextResult
 * ("00" paid, "01" failed, "02" cancelled, "03" unknown).
 */
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.content.Intent;

public class IpaynowPlugin {

	private static final int REQUEST_CODE = 10;

	private static String nextCode;
	private static String nextMsg;

	/** 测试用：下一次支付的 respCode 和 respMsg（只用一次） */
	public static synchronized void setNextResult(String respCode, String respMsg) {
		nextCode = respCode;
		nextMsg = respMsg;
	}

	public static void pay(Activity activity, String tn) {
		Intent intent = new Intent(activity, IpaynowPayActivity.class);
		synchronized (IpaynowPlugin.class) {
			intent.putExtra("respCode", nextCode == null ? "02" : nextCode);
			intent.putExtra("respMsg", nextCode == null ? "用户取消" : nextMsg);
			nextCode = null;
			nextMsg = null;
		}
		intent.putExtra("tn", tn);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
