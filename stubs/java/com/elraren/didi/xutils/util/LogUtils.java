/*
 * Stands in for LogUtils of the app's vendored xUtils copy (not in the first commit): error logging
 * through android.util.Log, tagged with the calling class.
 */
package com.elraren.didi.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void e(String content) {
		Log.e(callerTag(), content);
	}

	public static void e(String content, Throwable tr) {
		Log.e(callerTag(), content, tr);
	}

	private static String callerTag() {
		String className = new Throwable().getStackTrace()[2].getClassName();
		return className.substring(className.lastIndexOf('.') + 1);
	}
}
