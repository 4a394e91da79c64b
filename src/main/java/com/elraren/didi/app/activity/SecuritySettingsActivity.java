/*
 * Shows the account's security state and opens the screen that changes each item. The settings
 * bean comes from the launching intent's "SecutitySettingMsgBean" extra or, when that is absent,
 * from the server through reload, whose answer arrives in result. showSetting renders whatever
 * bean holds. Each row click starts a sub-screen for a result with its own request code.
 * onActivityResult reloads from the server only when that sub-screen reports a result code listed
 * for it. Clicks do nothing while bean is still null.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IInfo;
import com.elraren.didi.app.api.impl.InfoImpl;
import com.elraren.didi.app.bean.SecutitySettingMsgBean;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.db.SystemPreferences;

import java.util.HashMap;

/**
 * 安全设置：登录密码、手机/邮箱绑定、支付密码、小额免密、登录保护
 */
public class SecuritySettingsActivity extends BaseActivity implements View.OnClickListener,
		IHttpResult {

	/** 请求码：修改登录密码 */
	private static final int REQUEST_LOGIN_PWD = 1;
	/** 请求码：手机号绑定 */
	private static final int REQUEST_BIND_PHONE = 2;
	/** 请求码：邮箱绑定 */
	private static final int REQUEST_BIND_EMAIL = 3;
	/** 请求码：支付密码 */
	private static final int REQUEST_PAY_PWD = 4;
	/** 请求码：小额免密支付 */
	private static final int REQUEST_SMALL_PAY = 5;
	/** 请求码：登录保护 */
	private static final int REQUEST_LOGIN_PROTECT = 6;

	/** 安全设置信息 */
	private SecutitySettingMsgBean bean;

	TextView tvLoginPwd; // 登录密码状态
	TextView tvBindPhone; // 绑定的手机号
	TextView tvBindEmail; // 绑定的邮箱
	TextView tvPayPwd; // 支付密码状态
	TextView tvSmallPay; // 小额免密状态
	TextView tvLoginProtect; // 登录保护状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_settings);
		loadTitleBar(true, "安全设置", null);
		// initialView must run before showSetting, which writes into the TextViews looked up
		// there.
		initialView();

		// A caller that already holds the settings can pass them here, and the first network
		// request is then skipped.
		bean = (SecutitySettingMsgBean) getIntent().getSerializableExtra("SecutitySettingMsgBean");
		if (bean == null) {
			reload();
		} else {
			showSetting();
		}
	}

	private void initialView() {
		tvLoginPwd = (TextView) findViewById(R.id.tv_security_login_pwd);
		tvBindPhone = (TextView) findViewById(R.id.tv_security_bind_phone);
		tvBindEmail = (TextView) findViewById(R.id.tv_security_bind_email);
		tvPayPwd = (TextView) findViewById(R.id.tv_security_pay_pwd);
		tvSmallPay = (TextView) findViewById(R.id.tv_security_small_pay);
		tvLoginProtect = (TextView) findViewById(R.id.tv_security_login_protect);

		findViewById(R.id.layout_security_login_pwd).setOnClickListener(this);
		findViewById(R.id.layout_security_bind_phone).setOnClickListener(this);
		findViewById(R.id.layout_security_bind_email).setOnClickListener(this);
		findViewById(R.id.layout_security_pay_pwd).setOnClickListener(this);
		findViewById(R.id.layout_security_small_pay).setOnClickListener(this);
		findViewById(R.id.layout_security_login_protect).setOnClickListener(this);
	}

	/**
	 * 显示各项设置的状态
	 */
	private void showSetting() {
		// isTrue treats null Boolean fields as false, so missing fields show the unset text
		// instead of failing on unboxing.
		tvLoginPwd.setText(isTrue(bean.loginPwd) ? "修改" : "未设置");
		// isPhoneBound checks bean.phone for null before the flag, so bean.phone.val is read only
		// when phone exists and its flag is TRUE.
		tvBindPhone.setText(isPhoneBound() ? bean.phone.val : "未绑定");
		tvBindEmail.setText(isEmailBound() ? bean.email.val : "未绑定");
		tvPayPwd.setText(isTrue(bean.payPwd) ? "已开启" : "未开启");
		// Any smallPayMoney above zero counts as enabled. Zero or a negative value shows it as
		// off.
		tvSmallPay.setText(bean.smallPayMoney > 0 ? "已开启" : "未开启");
		tvLoginProtect.setText(isTrue(bean.loginRemind) ? "已开启" : "未开启");
	}

	/**
	 * Boolean.TRUE.equals returns false for both null and FALSE, so callers never unbox.
	 */
	private static boolean isTrue(Boolean b) {
		return Boolean.TRUE.equals(b);
	}

	/** 是否已绑定手机 */
	private boolean isPhoneBound() {
		return bean.phone != null && isTrue(bean.phone.flag);
	}

	/** 是否已绑定邮箱 */
	private boolean isEmailBound() {
		return bean.email != null && isTrue(bean.email.flag);
	}

	@Override
	public void onClick(View v) {
		// 设置信息未到时不响应
		if (bean == null) {
			// bean is null while the first reload is pending or after it failed, and every branch
			// below reads it.
			return;
		}
		switch (v.getId()) {
		case R.id.layout_security_login_pwd: // 登录密码
			startActivityForResult(new Intent(getApplicationContext(), UserEditPwActivity.class),
					REQUEST_LOGIN_PWD);
			break;
		case R.id.layout_security_bind_phone: // 手机号绑定
			// A bound phone goes to the verification screen with the bean and flag 0. An unbound
			// phone goes to the bind screen.
			if (isPhoneBound()) {
				startActivityForResult(new Intent(getApplicationContext(),
						BindVerifyPhoneCodeActivity.class).putExtra("bean", bean).putExtra("flag", 0),
						REQUEST_BIND_PHONE);
			} else {
				startActivityForResult(new Intent(getApplicationContext(),
						UserLoginBindActivity.class), REQUEST_BIND_PHONE);
			}
			break;
		case R.id.layout_security_bind_email: // 邮箱绑定
			// The email row needs both phone and email sub-objects, otherwise the click is
			// ignored. It opens the same verification screen as the phone row but with flag 1.
			if (bean.phone == null || bean.email == null) {
				break;
			}
			startActivityForResult(new Intent(getApplicationContext(),
					BindVerifyPhoneCodeActivity.class).putExtra("bean", bean).putExtra("flag", 1),
					REQUEST_BIND_EMAIL);
			break;
		case R.id.layout_security_pay_pwd: // 支付密码，需先绑定手机
			// Payment password and small-amount payment both require a bound phone, otherwise a
			// toast is shown and nothing opens.
			if (!isPhoneBound()) {
				Toast.makeText(getApplicationContext(), "请先绑定手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			startActivityForResult(new Intent(getApplicationContext(), PaymentPwActivity.class)
					.putExtra("bean", bean), REQUEST_PAY_PWD);
			break;
		case R.id.layout_security_small_pay: // 小额免密支付，需先绑定手机
			if (!isPhoneBound()) {
				Toast.makeText(getApplicationContext(), "请先绑定手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			startActivityForResult(new Intent(getApplicationContext(), NoPwSetActivity.class)
					.putExtra("bean", bean), REQUEST_SMALL_PAY);
			break;
		case R.id.layout_security_login_protect: // 登录保护
			// Only the current login-remind state is passed, not the whole bean.
			startActivityForResult(new Intent(getApplicationContext(),
					EntryProtectionActivity.class).putExtra("loginRemind", isTrue(bean.loginRemind)),
					REQUEST_LOGIN_PROTECT);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// isChanged stays false for unknown request codes and for result codes not listed, so
		// those returns make no network call.
		boolean isChanged = false;
		switch (requestCode) {
		case REQUEST_LOGIN_PWD:
			isChanged = resultCode == 33;
			break;
		case REQUEST_BIND_PHONE: // 验证后换绑返回11，新绑定返回33
			isChanged = resultCode == 11 || resultCode == 33;
			break;
		case REQUEST_BIND_EMAIL:
			isChanged = resultCode == 11;
			break;
		case REQUEST_PAY_PWD:
			isChanged = resultCode == 44;
			break;
		case REQUEST_SMALL_PAY: // 关闭小额免密时返回0，所以每次返回都重新加载
			// Always true, so every return from this screen reloads, including back.
			isChanged = true;
			break;
		case REQUEST_LOGIN_PROTECT:
			isChanged = resultCode == 66;
			break;
		}
		if (isChanged) {
			reload();
		}
	}

	/**
	 * 重新获取安全设置信息
	 */
	private void reload() {
		// result hides this progress toast on both the success and the failure path.
		showProgressToast("正在加载……");
		IInfo api = new InfoImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		// The token is read from preferences on each call, so a newly saved token is used.
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.SecuritySettingUserMsg(params, this);
	}

	@Override
	public void result(Object... object) {
		hideProgressToast();
		boolean isSuc = (Boolean) object[0];
		if (isSuc) {
			int flag = (Integer) object[1];
			if (flag == 2 && object[2] != null) {
				bean = (SecutitySettingMsgBean) object[2];
				// 保存用户手机号和邮箱
				if (BaseApplication.getInstance().user != null) {
					if (bean.phone != null && !TextUtils.isEmpty(bean.phone.phone)) {
						BaseApplication.getInstance().user.setPhone(bean.phone.phone);
					}
					if (bean.email != null && !TextUtils.isEmpty(bean.email.email)) {
						BaseApplication.getInstance().user.setEmail(bean.email.email);
					}
				}
				showSetting();
			}
		} else {
			if (!BaseApplication.getInstance().isNetworkAvailable()) {
				Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				// String concatenation turns whatever object[2] holds into text for the toast.
				Toast.makeText(getApplicationContext(), "" + object[2], Toast.LENGTH_SHORT).show();
			}
		}
	}
}
