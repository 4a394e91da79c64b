/*
 * Payment-failure screen that closes with a result code. The retry action returns 44, while the
 * title-bar back button and system back both return 55 through toIntent.
 */
package com.elraren.didi.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elraren.didi.R;

public class PayFailureActivity extends BaseActivity implements View.OnClickListener{
	TextView tvBack;//返回
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_failure);
		loadTitleBar(true,"支付失败",null);
		tvBack=(TextView) this.findViewById(R.id.left_btn);
		tvBack.setOnClickListener(this);
	}
	
	/**
	 * 重新支付
	 * @param view
	 */
	public void afreshPay(View view){
		// The View parameter matches the signature of a layout onClick handler.
		toIntent(44);
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}
	
	/**
	 * 返回
	 */
	@Override
	public void onBackPressed() {
		// Overriding back replaces the plain finish, so the caller gets 55 instead of the default
		// result.
		toIntent(55);
	}
	

	/**
	 *  销毁该activity并返回结果
	 * @param id 55表示返回，44表示重新支付
	 */
	private void toIntent(int id){
		setResult(id);
		finish();
	}
}
