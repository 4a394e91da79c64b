/*
 * Static helpers that read and write the application's SharedPreferences. The preferences are
 * fetched from BaseApplication on every call, with the default preferences as a fallback. Writes
 * use apply(), so new values are visible to reads at once and are written to disk asynchronously.
 */
package com.elraren.didi.app.db;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elraren.didi.app.BaseApplication;

/**
 * 系统设置的读写：应用默认的 SharedPreferences（与 BaseApplication 读 KEY_USER 的是同一个）
 */
public class SystemPreferences {

	/**
	 * Only static methods; no instances.
	 */
	private SystemPreferences() {
	}

	/**
	 * 应用的默认偏好设置；BaseApplication.init() 之后即可使用
	 */
	private static SharedPreferences getPreferences() {
		BaseApplication app = BaseApplication.getInstance();
		if (app == null) {
			// Any helper called before the application object exists fails here.
			throw new IllegalStateException("BaseApplication has not been created yet");
		}
		SharedPreferences sp = app.getPreferences();
		// Falls back to the package's default preferences when the application has not set its
		// own.
		return sp != null ? sp : PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * 读取字符串；没有该键时返回 ""（不返回 null），存的不是字符串时返回它的文字
	 */
	public static String getString(String key) {
		SharedPreferences sp = getPreferences();
		try {
			String value = sp.getString(key, "");
			return value == null ? "" : value;
		} catch (ClassCastException e) {
			// getString throws when the key holds another type. For example, a stored int 5 is
			// read from getAll and returned as "5".
			Object value = sp.getAll().get(key);
			return value == null ? "" : String.valueOf(value);
		}
	}

	/**
	 * 读取整数；没有该键时返回 defValue
	 */
	public static int getInt(String key, int defValue) {
		// SharedPreferences throws ClassCastException if the key holds a non-int value.
		return getPreferences().getInt(key, defValue);
	}

	/**
	 * 读取布尔值；没有该键时返回 defValue
	 */
	public static boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	/**
	 * 保存字符串；value 可以为 null（读出时为 ""）
	 */
	public static void save(String key, String value) {
		// Storing null removes the key, which is why getString then returns "".
		getPreferences().edit().putString(key, value).apply();
	}

	public static void save(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).apply();
	}

	public static void save(String key, int value) {
		getPreferences().edit().putInt(key, value).apply();
	}

	/**
	 * 删除一个键
	 */
	public static void remove(String key) {
		getPreferences().edit().remove(key).apply();
	}
}
