/*
 * Changes the login password. The title-bar save button and the back button share one click
 * handler. Back opens a confirm-to-leave dialog, and any other click validates the three password
 * fields in a fixed order, showing the first failure as a toast. The request is sent only when
 * every check passes, and its reply in result() closes the screen with code 33 on success.
 */
package com.elraren.didi.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IInfo;
import com.elraren.didi.app.api.impl.InfoImpl;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ClearEditText;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class UserEditPwActivity extends BaseActivity implements View.OnClickListener,IHttpResult {

	TextView tvAccount,tvBack,tvSave;
	ClearEditText etOldPw,etNewPw,etNewPwAgain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_editpw);
		
		tvSave=loadTitleBar(true, "登录密码修改", "保存");
		tvSave.setOnClickListener(this);
		
		intiaialView();
	}

	private void intiaialView() {
		tvBack=(TextView) findViewById(R.id.left_btn);
		tvBack.setOnClickListener(this);
		
		tvAccount=(TextView) findViewById(R.id.tv_account);
		String account=SystemPreferences.getString(HomeConfig.KEY_ACCOUNT);
		if (StringUtil.isEmail(account)) {
			// Emails and phone numbers are masked before display; any other stored account is
			// shown unchanged.
			account=StringUtil.emilHide(account);
		}else if (StringUtil.isPhone(account)) {
			account=StringUtil.phoneHide(account, 3, 7, 4);
		}
		tvAccount.setText("账户名："+account);
		etOldPw=(ClearEditText) findViewById(R.id.et_old_pw);
		etNewPw=(ClearEditText) findViewById(R.id.et_new_pw);
		etNewPwAgain=(ClearEditText) findViewById(R.id.et_new_pw_again);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			onBackPressed();
			break;
		// Any view other than the back button reaching this handler is the save button.
		default:
			String strOldPw=etOldPw.getText().toString();
			String strNewPw=etNewPw.getText().toString();
			String strNewPwAgain=etNewPwAgain.getText().toString();
			if (TextUtils.isEmpty(strOldPw)) {
				Toast.makeText(getApplicationContext(), getString(R.string.old_pwd_hint), Toast.LENGTH_SHORT).show();
			}else if (strOldPw.length()<8) {
				Toast.makeText(getApplicationContext(), "请输入8位以上密码", Toast.LENGTH_SHORT).show();
			}else if (TextUtils.isEmpty(strNewPw)) {
				Toast.makeText(getApplicationContext(), getString(R.string.new_pwd_hint), Toast.LENGTH_SHORT).show();
			}else if (strNewPw.length()<8) {
				Toast.makeText(getApplicationContext(), "请输入8位以上密码", Toast.LENGTH_SHORT).show();
			}else if (!StringUtil.verifyPwd(strNewPw)) {
				Toast.makeText(getApplicationContext(), "密码格式有误，请输入8-20位字母、数字或符号两种或以上组合",Toast.LENGTH_LONG).show();
			}else if (strOldPw.equals(strNewPw)) {
				Toast.makeText(getApplicationContext(), getString(R.string.new_old_pwd_agreed), Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(strNewPwAgain)){
				Toast.makeText(getApplicationContext(), getString(R.string.new_pwd_repeat_hint), Toast.LENGTH_SHORT).show();
			}else if (!strNewPw.equals(strNewPwAgain)) {
				Toast.makeText(getApplicationContext(), getString(R.string.check_pwd_repeat_hint), Toast.LENGTH_SHORT).show();
			}else {
				editUserPwd(strOldPw,strNewPw);
			}
			break;
		}
	}

	/**
	 * 编辑用户密码信息
	 * @param oldPwd
	 * @param newPwd
	 */
	private void editUserPwd(String oldPwd,String newPwd){
		showProgressToast("正在修改...");
		IInfo api=new InfoImpl();
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("oldPwd", oldPwd);
		params.put("newPwd", newPwd);
		// The confirmation field already equals newPwd at this point, so the same value is sent
		// for both keys.
		params.put("newPwdAgain", newPwd);
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.editLoginPwd(params, this);
	}

	@Override
	public void onBackPressed() {
		// The back key never leaves directly; it always asks through the dialog first.
		showDialog();
	}

	private void showDialog(){
		final CustomDialog cDialog=backHintDialog(this, Effectstype.Fadein, null, "放弃修改密码？", 300, "取消", "确定");
		// The confirm handler only closes the dialog and stays on the screen, while the cancel
		// handler closes the screen with result code 0.
		cDialog.setConfirmClick(new View.OnClickListener() {
			public void onClick(View v) {
				cDialog.dismiss();
			}
		}).setCancelClick(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(0);
				finish();
				cDialog.dismiss();
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void result(Object... object) {
		boolean isSuc=(Boolean) object[0];
		if (isSuc) {
			
			Map<String, Object> map=(Map<String, Object>) object[2];
			if (map!=null&&map.size()!=0) {
				// On success the screen finishes with code 33; the server message is toasted
				// whether or not the edit succeeded.
				boolean isEditSuc=(Boolean) map.get("isEditSuc");
				if (isEditSuc) {
					setResult(33);
					finish();
				}
				String str=(String) map.get("msg");
				Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
			}
		}else {
			// A failure while no network is available shows a fixed network-error text instead of
			// the returned error.
			if (!BaseApplication.getInstance().isNetworkAvailable()) {
				Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
			}else {
				String error=(String) object[2];
				Toast.makeText(getApplicationContext(), ""+error, Toast.LENGTH_SHORT).show();
			}
		}
		// The progress toast is hidden on every path through this method.
		hideProgressToast();
	}

}
