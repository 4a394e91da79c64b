/*
 * Stands in for Config of the Umeng share SDK (not served here): the loading dialog the app hands over.
 */
package com.umeng.socialize;

import android.app.Dialog;

public class Config {

	public static Dialog dialog;
}
