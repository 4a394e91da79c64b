/*
 * First step of password recovery. It checks that the entered account is a phone number or an
 * email, asks the server to send a verification code, and on success opens the code-entry screen
 * with request code 2. Whenever that screen returns, this one finishes too, passing result code 11
 * upward only when the code screen reported 22.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IUser;
import com.elraren.didi.app.api.impl.UserImpl;
import com.elraren.didi.app.customView.ClearEditText;
import com.elraren.didi.app.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class UserForgetPwActivity extends BaseActivity implements View.OnClickListener,IHttpResult {

	ClearEditText etPhone;
	TextView tvNext;
	String strPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_forgetpw);

		loadTitleBar(true, "找回密码", null);

		initialView();
	}

	private void initialView() {
		etPhone=(ClearEditText) findViewById(R.id.et_phone);

		tvNext=(TextView) findViewById(R.id.tv_next);
		tvNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the next button is given this listener, so any click starts the check.
		strPhone=etPhone.getText().toString();
		if (TextUtils.isEmpty(strPhone)) {
			Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
		}else if (!StringUtil.isPhone(strPhone)&&!StringUtil.isEmail(strPhone)) {
			Toast.makeText(getApplicationContext(), "正确的手机号或邮箱", Toast.LENGTH_SHORT).show();
		}else {
			sendMsg(strPhone);
		}
	}

	/**
	 * 发送验证码
	 * @param phone
	 */
	private void sendMsg(String phone){
		IUser api=new UserImpl();
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("account", phone);
		api.userFindPassword(params, this);
		showProgressToast("正在发送...");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==2&&resultCode==22) {
			setResult(11);
		}
		// Finishes on any returned result, including a cancelled code screen.
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void result(Object... object) {
		Boolean isSuc=(Boolean) object[0];
		if (isSuc) {
			Map<String, Object> map=(Map<String, Object>) object[2];
			if (map!=null&&map.size()!=0) {
				String msg;
				// When sending fails, the server's message is toasted instead of the success text.
				boolean isSend=(Boolean) map.get("isSend");
				if (isSend) {
					msg=getString(R.string.send_vercode_suc);
					startActivityForResult(new Intent(getApplicationContext(),
							UserPhoneVerCodeActivity.class).putExtra("phone", strPhone).putExtra("flag", 1), 2);
				}else {
					msg=(String) map.get("msg");
				}
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		}
		// A failed request shows no message; only the progress toast is closed.
		hideProgressToast();
	}
}
