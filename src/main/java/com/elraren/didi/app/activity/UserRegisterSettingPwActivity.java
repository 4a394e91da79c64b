/*
 * Collects a new password twice, validates it, then either registers the phone account or binds
 * the phone to a third-party login, depending on the "isbind" extra. Registration goes through
 * IUser.userRegister with this activity as the IHttpResult callback, so its outcome arrives in
 * result(). Binding posts directly with a Volley StringRequest and handles the reply in its own
 * listeners. Both paths show a progress toast first and hide it when their reply arrives. Success
 * closes the activity with setResult code 44 or 55, and giving up through the back dialog closes
 * it with 333.
 */
package com.elraren.didi.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IUser;
import com.elraren.didi.app.api.impl.UserImpl;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ClearEditText;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UserRegisterSettingPwActivity extends BaseActivity implements OnClickListener,IHttpResult {

	TextView tvBack,tvSubmit;
	ClearEditText etPw,etPwRepeat;
	
	/**
	 * Phone number and SMS code come from the previous screen's intent extras and are reused by
	 * every request path below.
	 */
	String strPhone = "";
	String verCode = "";
	private String openid = "";
	private String thirdtype = "";
	private String smscode;
	/**
	 * Set once in onCreate; it picks the submit label, which request the submit button sends, and
	 * whether openid and thirdtype are read.
	 */
	private boolean isBind = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userregister_settingpw);
		loadTitleBar(true, "设置密码", null);
		strPhone = getIntent().getStringExtra("strPhone");
		verCode = getIntent().getStringExtra("verCode");
		isBind = getIntent().getBooleanExtra("isbind",false);
		// Must run before the isBind block, because that block changes tvSubmit's text.
		initialView();
		if(isBind){
			// openid and thirdtype are read only in bind mode, so in register mode they keep their
			// empty-string defaults.
			openid = getIntent().getExtras().getString("openid");
			thirdtype = getIntent().getExtras().getString("thirdtype");
			tvSubmit.setText("完成绑定");
		}
		tvBack = (TextView) findViewById(R.id.left_btn);
		tvBack.setOnClickListener(this);
	}

	private void initialView() {
		etPw = (ClearEditText) findViewById(R.id.et_pw);
		etPwRepeat = (ClearEditText) findViewById(R.id.et_pw_repeat);
		tvSubmit = (TextView) findViewById(R.id.tv_submit);
		tvSubmit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			
			// Checks run in order: empty, shorter than 8, StringUtil.verifyPwd, empty repeat,
			// mismatch. Each failure toasts and breaks out of the switch without sending anything.
			// Only the lower length bound is checked here. For example, "abc12345" repeated as
			// "abc1234" passes the length check (8 characters) and, if verifyPwd accepts it, stops
			// at the equals check.
			String pw = etPw.getText().toString();
			String pwRepeat = etPwRepeat.getText().toString();
			
			if(TextUtils.isEmpty(pw)){
				Toast.makeText(getApplicationContext(), getString(R.string.new_pwd_hint), Toast.LENGTH_SHORT).show();
				break;
			}
			if (pw.length() < 8) {
				Toast.makeText(getApplicationContext(), "请输入8~20位密码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!StringUtil.verifyPwd(pw)) {
				Toast.makeText(getApplicationContext(), "密码格式有误，请输入8-20位字母、数字或符号两种或以上组合", Toast.LENGTH_LONG).show();
				break;
			}
			if(TextUtils.isEmpty(pwRepeat)){
				Toast.makeText(getApplicationContext(), getString(R.string.new_pwd_repeat_hint), Toast.LENGTH_SHORT).show();
				break;
			}
			if(!pw.equals(pwRepeat)){
				Toast.makeText(getApplicationContext(), getString(R.string.check_pwd_repeat_hint), Toast.LENGTH_SHORT).show();
				break;
			}
			if (isBind) {
				//绑定手机号码
				bindThird(pw);
			} else {
				//注册手机号码
				register(pw);
			}
			break;

		case R.id.left_btn:
			onBackPressed();
			break;
		}
	}

	/**
	 * Sends the account, password and SMS code with fixed "from" 2 and "source" 4, plus the client
	 * id, package name and device id kept in SystemPreferences. The reply comes back through
	 * result() under flag 5.
	 */
	private void register(String password) {
		
		if(isBind){
			showProgressToast("正在绑定...");
		}else{
			showProgressToast("正在注册...");
		}
		HashMap<String, String> params = new HashMap<String, String>();
		IUser api = new UserImpl();
		params.put("from", "2");
		params.put("password", password);
		params.put("account", strPhone);
		params.put("smscode", verCode);//手机验证码
		params.put("clientid", SystemPreferences.getString(HomeConfig.KEY_CID));
		params.put("source","4");
		params.put("package",SystemPreferences.getString(HomeConfig.KEY_PACKAGE_NAME));
		params.put("code",SystemPreferences.getString(HomeConfig.KEY_DEVICE_ID));
		api.userRegister(params, this);
	}

	/**
	 * Reads the password straight from etPw instead of taking a parameter, and sends it under
	 * "pwd". Its reply arrives in result() under flag 1.
	 */
	private void bind() {
		HashMap<String, String> params = new HashMap<String, String>();
		IUser api = new UserImpl();
		params.put("from", "2");
		params.put("openid",openid);
		params.put("thirdtype", thirdtype);
		params.put("account", strPhone);
		params.put("pwd", etPw.getText().toString());
		api.bindThird(params, this);
	}

	/**第三方绑定手机
	 *
	 */
	public void bindThird(String pwd) {
		// Posts a form with the stored token, the phone number, the password twice (password and
		// confirmPassword), thirdtype and the SMS code. openid is not part of this request.
		showProgressToast("正在绑定...");

		final HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", SystemPreferences.getString("token"));
        params.put("phone", strPhone);
        params.put("password", pwd);
        params.put("confirmPassword", pwd);
        params.put("thirdtype", thirdtype);
        params.put("smscode", verCode);
        String newUrl = StringUtil.appendGetUrl(null, HomeConfig.BIND_PHONE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, newUrl, new Response.Listener<String>() {
          @Override
          public void onResponse(String s) {
                // If the body is not valid JSON, json stays an empty object, optInt("code") gives
                // 0, and the failure branch shows the default "绑定失败" message.
                JSONObject json = new JSONObject();
                try {
                    json = new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only code 100 counts as success. Any other code shows the server's msg, or the
                // default text.
                if (json.optInt("code") != 100) {
                    hideProgressToast();
                    Toast.makeText(UserRegisterSettingPwActivity.this, json.optString("msg", "绑定失败"), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(UserRegisterSettingPwActivity.this,"绑定成功",Toast.LENGTH_SHORT).show();
                // The cached user object is updated only when someone is logged in, but the phone
                // is saved to preferences either way.
                if (BaseApplication.getInstance().user != null) {
                    BaseApplication.getInstance().user.setPhone(strPhone);
                }
                SystemPreferences.save("phone", strPhone);
                hideProgressToast();
                toIntentLogin(55);
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError volleyError) {
            hideProgressToast();
            Toast.makeText(UserRegisterSettingPwActivity.this,"绑定失败",Toast.LENGTH_SHORT).show();
          }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body, so the final params map
                // captured above becomes the form content.
                return StringUtil.postParams(params);
            }
        };
        // Queued on the application-wide request queue. Volley delivers both listeners on the main
        // thread, so they can touch views and toasts.
        BaseApplication.getInstance().addToRequestQueue(stringRequest);
	}
	private void toIntentLogin(int resultCode) {
		// setResult must come before finish so the calling activity receives the code.
		setResult(resultCode);
		finish();
	}
	@Override
	public void onBackPressed() {
		// Back never leaves directly: the user must confirm in the dialog first.
		showDialog();
	}
	/**
	 * 返回提示dialog
	 */
	private void showDialog() {
		final CustomDialog cDialog = backHintDialog(this, Effectstype.Fadein, null, "放弃设置密码？", 300, "取消", "确定");
		// The confirm listener only closes the dialog. The cancel listener ends the activity with
		// result 333.
		cDialog.setConfirmClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cDialog.dismiss();
			}
		}).setCancelClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toIntentLogin(333);
				cDialog.dismiss();
			}
		});
	}

	@Override
	public void result(Object... object) {
		// Expects object[0] to be a non-null Boolean. On success, object[1] holds the Integer
		// request flag and object[2] the parsed reply map.
		boolean isTrue = (Boolean) object[0];
		if(isTrue){
			int flag = (Integer) object[1];
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) object[2];
			switch (flag) {
			case 5://用户注册
				if (map != null && map.size()!=0) {
					// On a successful registration, the account and the typed password are saved
					// to preferences before branching on bind mode.
					boolean isSuc = (Boolean) map.get("flag");
					if (isSuc) {
						SystemPreferences.save(HomeConfig.KEY_ACCOUNT, strPhone);
						SystemPreferences.save(HomeConfig.KEY_PW, etPw.getText().toString());

						if(isBind){
							bind();
						}else{
							// After registering, the activity finishes with 44 and calls the
							// inherited delCartGoods before the toast.
							toIntentLogin(44);
							delCartGoods();
							Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
							hideProgressToast();
						}
					} else {
						// A failed registration shows the server's errorMsg from the map.
						String errorMsg = (String) map.get("errorMsg");
						Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
						hideProgressToast();
					}
				} 	
				break;
			case 1:
				if(map != null && map.size()!=0){
					// Bind outcome. When it fails and the map has no msg, msg stays empty and an
					// empty toast is shown.
					boolean isBindSuc = (Boolean)map.get("isBindSuc");
					String msg = "";
					if(isBindSuc){
						msg = "绑定成功";
						toIntentLogin(55);
					}else{
						String ss = (String)map.get("msg");
						if(!TextUtils.isEmpty(ss)){
							msg = ss;
						}
					}
					
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
				hideProgressToast();
				break;
		}
		}else{
			// A failed call only hides the progress toast; no message is shown.
			hideProgressToast();
		}
	}
}
