/*
 * Screen for small password-free payments. It shows whether a limit is on, lets the user turn it
 * off through a confirmation dialog, and requires an SMS code sent to the bound phone before the
 * limit can be turned on. The limit comes from the serialized bean extra and is copied to
 * mNoPwSet, which sets the starting switch state and decides which container the switch reveals.
 * Every network call passes this activity as its IHttpResult, so result() dispatches on a flag for
 * sending, verifying and closing. A verified code opens OpenSmallpay, and the reset row opens
 * SmallpayPwSendCodeActivity; success from either of them, or from closing, finishes this screen
 * with result 55.
 */
package com.elraren.didi.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IInfo;
import com.elraren.didi.app.api.IUser;
import com.elraren.didi.app.api.impl.InfoImpl;
import com.elraren.didi.app.api.impl.UserImpl;
import com.elraren.didi.app.bean.SecutitySettingMsgBean;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ClearEditText;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.customView.switchbutton.SwitchButton;
import com.elraren.didi.app.db.SystemPreferences;

import java.util.HashMap;
import java.util.Map;

public class NoPwSetActivity extends BaseActivity implements View.OnClickListener,IHttpResult {
	private TextView tvHotLine;//热线号码
	
	private SwitchButton mPaymentPwSwitch;
	/**
	 * Current limit from the bean. It stays 0 when the bean is absent, and any value above 0 is
	 * treated as enabled.
	 */
	int mNoPwSet;
	
	private LinearLayout mLlContainer;//手机验证码容器
	private RelativeLayout mRlContainer;//重新设置小额免密容器
	
	TextView tvHint;
	TextView tvHintPhone;//手机号码提示文本
	ClearEditText etVerCode;//验证码编辑文本
	TextView tvVerify;//验证按钮
	TextView tvRetry;//重新发送按钮
	TextView tvServiceTel;//客服电话
	
	String verCode="";//验证码
	SecutitySettingMsgBean bean;//安全设置实例
	/**
	 * Countdown length in seconds; countDown goes back to this value after every completed
	 * countdown and before every new one.
	 */
	final int TIME=HomeConfig.GET_VERCODE_TIME;//获取验证码时间/s
	int countDown=TIME;//倒计时
	/**
	 * Drives the resend countdown with one message per second. While countDown is positive, each
	 * message shows the seconds left, decrements the count and schedules the next message.
	 * Starting from 2, it shows 2 and then 1, and the third message restores the button's text,
	 * background and enabled state and resets countDown to TIME.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(countDown>0){
				tvRetry.setText(countDown+"秒后重发");
				countDown--;
				handler.sendEmptyMessageDelayed(1, 1000);
			}else{
				tvRetry.setText("重新发送");
				tvRetry.setBackgroundResource(R.drawable.selector_getvercode_btn_bg);
				tvRetry.setEnabled(true);
				countDown=TIME;
			}
			super.handleMessage(msg);
		}
	}; 
	
	/**
	 * Set when the close dialog is confirmed, so the dismiss listener leaves the switch off.
	 */
	boolean isClickCancel=false;//是否点击确认按钮 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_pw_set_activity);
		loadTitleBar(true, "小额免密支付", null);
		
		bean=(SecutitySettingMsgBean) getIntent().getSerializableExtra("bean");
		if(bean!=null){
			mNoPwSet=bean.smallPayMoney;
		}
		initView();
		initData();
	}

	private void initView() {
		tvHotLine=(TextView) findViewById(R.id.tv_no_pw_hint);
		mPaymentPwSwitch=(SwitchButton) findViewById(R.id.iv_no_pw_switch);
		mLlContainer=(LinearLayout) findViewById(R.id.ll_no_pw);
		mRlContainer=(RelativeLayout) findViewById(R.id.rl_no_pw);
		
		tvHintPhone=(TextView) findViewById(R.id.tv_no_pw_phone_hint);
		etVerCode=(ClearEditText) findViewById(R.id.et_no_pw_phone_vercode);
		tvVerify=(TextView) findViewById(R.id.tv_no_pw_verify);
		tvRetry=(TextView) findViewById(R.id.tv_no_pw_retry);
		
		tvVerify.setOnClickListener(this);
		tvRetry.setOnClickListener(this);
		
		// The reset row is shown only when a limit already exists.
		if(mNoPwSet>0){
			mRlContainer.setVisibility(View.VISIBLE);
		}else{
			mRlContainer.setVisibility(View.GONE);
		}
		// Animation is turned off around the first setChecked so the starting state appears
		// without a slide. The change listener is attached later in initData, so this call does
		// not run its logic.
		mPaymentPwSwitch.setAnimationDuration(0);
		mPaymentPwSwitch.setChecked(mNoPwSet>0);
		mPaymentPwSwitch.setAnimationDuration(250);
	}

	private void initData() {
		tvHotLine.setText("客服电话："+getString(R.string.hot_line_no));
		mPaymentPwSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
					    // Turning on with an existing limit shows the reset row; turning on
					    // without one shows the phone verification block. Turning off with a limit
					    // asks for confirmation; turning off without one only hides the
					    // verification block.
					    if (isChecked) {
					    	if(mNoPwSet>0){
					    		mRlContainer.setVisibility(View.VISIBLE);
								mLlContainer.setVisibility(View.GONE);
							}else{
								mRlContainer.setVisibility(View.GONE);
								mLlContainer.setVisibility(View.VISIBLE);
							}
					    }else{
					    	 //弹出确认对话框
					    	if(mNoPwSet>0){
					    		showDialog();
					    	}else{
					    		mLlContainer.setVisibility(View.GONE);
					    	}
					    }
				}
			});
		mRlContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opened under request code 3 with the current limit; onActivityResult closes this
				// screen when it returns 33.
				Intent noPwSetintent = new Intent(getApplicationContext(),SmallpayPwSendCodeActivity.class);
				noPwSetintent.putExtra("noPwSet", mNoPwSet);
				startActivityForResult(noPwSetintent, 3);
			}
		});
		// hideStr keeps bean.phone.phone and is sent as the account in code requests, while the
		// hint shows bean.phone.val. With no phone, hideStr stays null and the hint ends after the
		// colon.
		String src="";
		if(!TextUtils.isEmpty(bean.phone.phone)){
			hideStr=bean.phone.phone;
			src=bean.phone.val;
		}
		String phone="已绑定的手机号码:"+src;
		tvHintPhone.setText(phone);

	}
	private String hideStr;
	/**
	 * 显示关闭确认对话框
	 */
	private void showDialog() {
		// Confirming sets result 0, calls closeSmallPayPw with the stored token, and marks
		// isClickCancel before dismissing. The reply is handled by the close branch of result().
		final CustomDialog cDialog=backHintDialog(NoPwSetActivity.this, Effectstype.Fadein, null, "确认关闭小额免密？", 300, "确定", null);
		cDialog.setConfirmClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NoPwSetActivity.this.setResult(0);
				
				showProgressToast("正在关闭...");
				IInfo api = new InfoImpl();
				HashMap<String,String> params = new HashMap<String,String>();
				params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
				api.closeSmallPayPw(params, NoPwSetActivity.this);
				showProgressToast("正在发送...");
				
				isClickCancel=true;
				cDialog.dismiss();
			}
		});
		cDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Dismissing without confirming puts the switch back on, because the limit is
				// still active.
				if(!isClickCancel){
					mPaymentPwSwitch.setChecked(true);
					isClickCancel=false;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_no_pw_verify://验证
			// Empty input is refused locally with a toast; otherwise the code is checked with type
			// 35.
			verCode=etVerCode.getText().toString();
			if(TextUtils.isEmpty(verCode)){
				Toast.makeText(getApplicationContext(), getString(R.string.none_vercode_hint), Toast.LENGTH_SHORT).show();
			}else{
				verifyCode("35", verCode);
			}
			
			
			break;
		case R.id.tv_no_pw_retry://重新发送
			// Resend uses the same type 35 as verification.
			bindSendMsg("35");
			break;
		default:
			break;
		}
	}

	
	
	/**
	 * 验证验证码
	 * 
	 * @param type
	 * @param code
	 */
	private void verifyCode(String type, String code) 
	{
		// Sends token, type, code and the bound phone from hideStr as the account. The reply is
		// handled by the verify branch of result().
		IUser api = new UserImpl();
		HashMap<String,String> params = new HashMap<String,String>();
		
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		params.put("type", type);
		params.put("code", code);
		params.put("account", hideStr);	
		
		api.checkSendCode(params, this);
		showProgressToast("正在验证...");	
	}
	
	/**
	 * 发送绑定短信
	 * 
	 * @param type
	 */
	private void bindSendMsg(String type) 
	{
		// Requests a new code for the bound phone. A successful reply starts the countdown in
		// result().
		IUser api = new UserImpl();
		HashMap<String,String> params = new HashMap<String,String>();
		
		params.put("account", hideStr);
		params.put("type", type);
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		
		api.sendCode(params, this);
		showProgressToast("正在发送...");
	}
	@SuppressWarnings("unchecked")
	@Override
	public void result(Object... params) {
		// params[0] is the success flag. On success, params[1] picks the branch and params[2]
		// holds a reply map; on failure, params[2] holds an error string. The progress toast is
		// hidden at the end on every path.
		boolean isSuc = (Boolean)params[0];
		if(isSuc)
		{
			int callBackFlag = (Integer)params[1];
			Map<String,Object> map = null;
			switch(callBackFlag)
			{
			case 1://发送验证码
			{
				map = (Map<String,Object>)params[2];
				if(null != map && map.size() != 0) 
				{
					boolean isSendSuc = (Boolean)map.get("isSendSuc");
					if(isSendSuc)
					{
						// A successful send enables verification, clears any pending tick,
						// restarts the countdown from TIME and disables resend until the handler
						// enables it again.
						tvVerify.setEnabled(true);
						tvVerify.setBackgroundResource(R.drawable.selector_main_color_bt_bg);
						handler.removeMessages(1);
						countDown=TIME;
						handler.sendEmptyMessage(1);
						tvRetry.setBackgroundResource(R.drawable.shape_getvercode_btn_none);
			    		tvRetry.setEnabled(false);
						Toast.makeText(getApplicationContext(), R.string.send_mag_card, Toast.LENGTH_SHORT).show();
					}else
					{
						String msg = (String)map.get("msg");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
				break;
			case 2://验证验证码
			{
				map = (Map<String,Object>)params[2];
				if(null != map && map.size() != 0) 
				{
					boolean isVerifySuc = (Boolean)map.get("isVerifySuc");
					if(isVerifySuc)
					{
						// A verified code opens OpenSmallpay under request code 2; its result 22
						// finishes this screen.
						startActivityForResult(new Intent(getApplicationContext(),OpenSmallpay.class),2);
					}
					String msg = (String)map.get("msg");
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
			}
				
				break;
			case 3://关闭免密支付	
			{
				map = (Map<String,Object>)params[2];
				if(null != map && map.size() != 0) 
				{
					boolean isEditSuc= (Boolean)map.get("isEditSuc");
					if(isEditSuc)
					{
						// Result 55 tells the caller that the setting changed.
						setResult(55);
						finish();
					}
					String msg = (String)map.get("msg");
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
			}
				break;
			default:
				break;
			}
		}else
		{
			// When offline, a network message is shown; otherwise the error string from params[2]
			// is shown.
			if(!BaseApplication.getInstance().isNetworkAvailable())
    		{
    			Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
    		}else
    		{
    			String error = (String)params[2];
    			Toast.makeText(getApplicationContext(),""+error, Toast.LENGTH_SHORT).show();
    		}
		}
		hideProgressToast();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both child flows report success with their own code, and each is turned into 55 for this
		// screen's caller.
		if(requestCode==2&&resultCode==22){
			setResult(55);
			finish();
		}
		if(requestCode==3&&resultCode==33){
			setResult(55);
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		// Removing all pending ticks stops the countdown from touching views after the screen is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
