/*
 * Confirmation screen shown after a share-order edit is submitted. Its button closes it and
 * returns to the screen below.
 */
package com.elraren.didi.app.activity;

import android.os.Bundle;
import android.view.View;

import com.elraren.didi.R;

/**
 * 晒单修改提交成功页：提示等待审核，点按钮返回
 */
public class ShareEditSubmitSuccess extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_edit_submit_success);
		loadTitleBar(true, "提交成功", null);
		findViewById(R.id.bt_share_edit_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// This listener is registered only on the back button, so any click here closes the
		// screen.
		finish();
	}
}
