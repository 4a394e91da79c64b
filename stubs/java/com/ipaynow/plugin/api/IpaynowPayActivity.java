/*
 * Part of the stand-in for the ipaynow SDK: the pay screen opened by IpaynowPlugin.pay. It returns at
 * once with the respCode and respMsg it was started with.
 */
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class IpaynowPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("respCode", getIntent().getStringExtra("respCode"));
		data.putExtra("respMsg", getIntent().getStringExtra("respMsg"));
		setResult(RESULT_OK, data);
		finish();
	}
}
