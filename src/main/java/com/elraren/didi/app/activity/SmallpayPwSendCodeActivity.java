/*
 * Asks for an SMS code before the user may change the small-amount no-password payment setting.
 * The screen shows the bound phone masked, sends or resends a code through sendCode, and checks
 * the typed code through checkSendCode, both with type "37". Both calls answer through result:
 * flag 1 is the send and flag 2 is the verify. A Handler runs the resend cooldown, one message per
 * second. After a successful check it opens OpenSmallpay with the incoming noPwSet value, and a 33
 * returned from there is passed on to this screen's caller.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IUser;
import com.elraren.didi.app.api.impl.UserImpl;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ClearEditText;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class SmallpayPwSendCodeActivity extends BaseActivity implements OnClickListener, IHttpResult{

	TextView tvHintPhone;
	ClearEditText etVerCode;
	TextView tvVerify;
	TextView tvRetry;
	
	String verCode = "";
	/**
	 * Full, unmasked phone from the shared application user. It is sent as "account" in both
	 * requests, while only the masked form is displayed.
	 */
	private String hideStr;
	
	/**
	 * countDown starts at TIME. The handler decrements it, and it is reset to TIME when the
	 * countdown ends or when a new send succeeds.
	 */
	final int TIME = HomeConfig.GET_VERCODE_TIME;
	int countDown = TIME;
	/**
	 * Read from the "noPwSet" extra (0 when absent) and only forwarded to OpenSmallpay.
	 */
	int mNoPwSet;
	
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Each message shows the remaining seconds, decrements the counter and schedules the
			// next message 1000 ms later. For example, with TIME at 3 the text reads 3, 2, 1, and
			// the fourth message restores the enabled "resend" button.
			if(countDown>0){
				tvRetry.setText(countDown+"秒后重发");
				countDown--;
				handler.sendEmptyMessageDelayed(1, 1000);
			}else{
				tvRetry.setText("重新发送");
				tvRetry.setBackgroundResource(R.drawable.selector_getvercode_btn_bg);
				tvRetry.setEnabled(true);
				// Reset here so the next countdown starts from the full value.
				countDown = TIME;
			}
			super.handleMessage(msg);
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_pw_send_code_activity);
		loadTitleBar(true, "修改小额免密", null);
		mNoPwSet = getIntent().getIntExtra("noPwSet", 0);
		initView();
		initData();
	}

	private void initView() {
		tvHintPhone = (TextView) findViewById(R.id.tv_payment_pw_phone_hint_send_code);
		etVerCode = (ClearEditText) findViewById(R.id.et_payment_pw_phone_vercode_send_code);
		tvVerify = (TextView) findViewById(R.id.tv_payment_pw_verify_send_code);
		tvRetry = (TextView) findViewById(R.id.tv_payment_pw_retry_send_code);
		
		tvVerify.setOnClickListener(this);
		tvRetry.setOnClickListener(this);
	}

	private void initData() {
		hideStr = BaseApplication.getInstance().user.getPhone();
		String phone = "";
		if(!TextUtils.isEmpty(hideStr)){
			// Only a non-empty phone is masked. An empty one leaves just the label in the hint.
			phone = StringUtil.phoneHide(hideStr,3,7,4);
		}
		
		phone = "已绑定的手机号码:"+phone;
		tvHintPhone.setText(phone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_payment_pw_retry_send_code:
			//重发
			bindSendMsg("37");
			break;
		case R.id.tv_payment_pw_verify_send_code:
			//验证
			verCode = etVerCode.getText().toString();
			// Empty input is rejected locally and no request is made.
			if(TextUtils.isEmpty(verCode)){
				Toast.makeText(getApplicationContext(), getString(R.string.none_vercode_hint), Toast.LENGTH_SHORT).show();
			}else{//校验验证码接口
				verifyCode("37",verCode);
			}
			break;
		}
	}
	
	
	private void verifyCode(String type,String code){
		IUser api = new UserImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		params.put("type", type);
		params.put("code", code);
		params.put("account", hideStr);
		api.checkSendCode(params, this);
		// The progress toast is shown after the request starts and is hidden at the end of result.
		showProgressToast("正在验证...");
	}
	
	private void bindSendMsg(String type){
		IUser api = new UserImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("account", hideStr);
		params.put("type", type);
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.sendCode(params, this);
		showProgressToast("正在发送...");
	}

	@Override
	public void result(Object... object) {
		// Contract of the callback: object[0] is the success flag, object[1] the callback flag,
		// and object[2] is a map on success or an error string on failure.
		boolean isSuc = (Boolean) object[0];
		if(isSuc){
			int callBackFlag = (Integer) object[1];
			Map<String, Object> map = (Map<String, Object>)object[2];
			switch (callBackFlag) {
			case 1://验证码回调
				// A null or empty map shows nothing, but the progress toast is still hidden below.
				if(map != null && map.size() != 0){
					boolean isSendSuc = (Boolean) map.get("isSendSuc");
					if(isSendSuc){//重发成功
						tvVerify.setEnabled(true);
						tvVerify.setBackgroundResource(R.drawable.selector_main_color_bt_bg);
						// Pending ticks are cleared before restarting. Otherwise two chains would
						// run and the counter would drop twice per second.
						handler.removeMessages(1);
						countDown = TIME;
						handler.sendEmptyMessage(1);
						tvRetry.setBackgroundResource(R.drawable.shape_getvercode_btn_none);
						// The retry button stays disabled until the handler reaches zero and
						// re-enables it.
						tvRetry.setEnabled(false);
						Toast.makeText(getApplicationContext(), R.string.send_mag_card, Toast.LENGTH_SHORT).show();
					}else{
						String msg = (String) map.get("msg");
						Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 2://验证回调
				if(map != null && map.size() != 0){
					boolean isVerifySuc = (Boolean) map.get("isVerifySuc");
					if(isVerifySuc){//验证成功
						//跳转到设置小额免密界面
						Intent noPwSetintent = new Intent(getApplicationContext(),OpenSmallpay.class);
						noPwSetintent.putExtra("noPwSet", mNoPwSet);
						startActivityForResult(noPwSetintent,3);
					}
					// The server message is shown whether verification succeeded or not.
					String msg = (String) map.get("msg");
					Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}else{
			// When the network is down, the generic network error is shown instead of the error
			// text in object[2].
			if(!BaseApplication.getInstance().isNetworkAvailable()){
				Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
			}else{
				String error = (String) object[2];
				Toast.makeText(getApplicationContext(), ""+error, Toast.LENGTH_SHORT).show();
			}
		}
		hideProgressToast();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the pair (3, 33) is forwarded. Any other result leaves this screen open.
		if(requestCode==3&&resultCode==33){//设置密码成功
			setResult(33);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Drops any pending countdown ticks so the handler no longer touches the views after the
		// screen is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
