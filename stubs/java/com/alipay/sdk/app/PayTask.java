/*
 * Stands in for PayTask of the Alipay SDK (not served here). pay() answers unpaid, in Alipay's result
 * string: resultStatus 6001 (user cancelled). A test may set the next answer with setNextResult.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

	private static String nextResult;

	public PayTask(Activity activity) {
	}

	/** 测试用：下一次 pay 的答复（只用一次） */
	public static synchronized void setNextResult(String result) {
		nextResult = result;
	}

	public String pay(String orderInfo) {
		synchronized (PayTask.class) {
			String result = nextResult == null ? CANCELLED : nextResult;
			nextResult = null;
			return result;
		}
	}
}
