/*
 * Lets the user pick one of three virtual account kinds and opens the edit screen for that kind,
 * then passes result code 11 back to its own caller. onClick maps the tapped row to an
 * EditVertualAddressActivity type constant and starts that screen for a result under REQUEST_ADD.
 * onActivityResult forwards the code and closes this screen.
 */
package com.elraren.didi.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elraren.didi.R;

/**
 * 添加虚拟地址：选择账号类型（支付宝、充值手机号、充值QQ号）后进入填写页，添加成功返回11
 */
public class AddVertualAddress extends BaseActivity implements View.OnClickListener {

	/** 请求码：填写虚拟账号 */
	private static final int REQUEST_ADD = 1;

	/**
	 * Builds the launching intent with no extras, because the account type is chosen on this
	 * screen.
	 */
	public static Intent newIntent(Context context) {
		return new Intent(context, AddVertualAddress.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_vertual_address);
		loadTitleBar(true, "选择账号类型", null);
		findViewById(R.id.tv_add_vertual_ali).setOnClickListener(this);
		findViewById(R.id.tv_add_vertual_phone).setOnClickListener(this);
		findViewById(R.id.tv_add_vertual_qq).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// type stays null for any other view id, so no screen is opened.
		String type = null;
		switch (v.getId()) {
		case R.id.tv_add_vertual_ali:
			type = EditVertualAddressActivity.VERTUAL_ALI;
			break;
		case R.id.tv_add_vertual_phone:
			type = EditVertualAddressActivity.VERTUAL_PHONE;
			break;
		case R.id.tv_add_vertual_qq:
			type = EditVertualAddressActivity.VERTUAL_QQ;
			break;
		}
		if (type != null) {
			// Starting for a result brings the edit screen's outcome back to onActivityResult
			// under REQUEST_ADD.
			startActivityForResult(EditVertualAddressActivity.newIntent(this, type, null), REQUEST_ADD);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 添加成功，通知地址管理页刷新
		if (requestCode == REQUEST_ADD && resultCode == 11) {
			// Only code 11 from this request is forwarded. Any other result, including back, keeps
			// this screen open so the user can pick again.
			setResult(11);
			finish();
		}
	}
}
