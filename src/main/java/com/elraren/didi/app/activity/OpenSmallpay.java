/*
 * Lets the user pick or type the small password-free payment limit and submits it. The chosen
 * amount is kept in smallpay. isChecked tells whether that amount came from one of four radio
 * presets (50, 100, 200, 500) or must be read from the free-entry field at confirm time. An
 * existing limit passed as the noPwSet extra preselects a preset or fills the field, and it also
 * decides whether confirm opens the limit or updates it. Server replies come back through
 * result(), which finishes with 22 after opening and 33 after updating.
 */
package com.elraren.didi.app.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IInfo;
import com.elraren.didi.app.api.impl.InfoImpl;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ClearEditText;
import com.elraren.didi.app.db.SystemPreferences;

import java.util.HashMap;
import java.util.Map;

public class OpenSmallpay extends BaseActivity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener, IHttpResult {
	private TextView mTV;

	private RelativeLayout otherMoney;
	
	private TextView mOpenSmallpayConfirm;
	RadioGroup mRGroup;
	ClearEditText mOpenSmallpayMoney;
	/**
	 * Amount sent on confirm. It is set by a preset or, when isChecked is false, taken from the
	 * text field.
	 */
	String smallpay ;
	private Boolean isChecked = false;
	/**监听判断选择哪个按钮
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each preset sets smallpay and marks isChecked, and the "other amount" icon goes back to
		// its normal drawable. A cleared group arrives with checkedId -1 and falls to default,
		// which leaves smallpay as it was.
		switch(checkedId){
		case R.id.radio_50:
			smallpay = "50";
			isChecked = true;
			break;
		case R.id.radio_100:
			smallpay = "100";
			isChecked = true;
			break;
		case R.id.radio_200:
			smallpay = "200";
			isChecked = true;
			break;
		case R.id.radio_500:
			smallpay = "500";
			isChecked = true;
			break;
		default:
			break;
		}
		Drawable drawable = getResources().getDrawable(R.drawable.ic_select_normal);
		// setCompoundDrawables draws with the bounds the drawable already has, so they are set to
		// its natural size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	    mTV.setCompoundDrawables(null, null, drawable, null);
	}
	int mNoPwSet;
	private String mPayNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_smallpay_activity);
		loadTitleBar(true, "小额免密支付", null);
		
		 // 0 means there is no existing limit.
		 mNoPwSet = getIntent().getIntExtra("noPwSet", 0);
		
		initView();
		initData();
	}

	private void initView() {
		mRGroup = (RadioGroup) findViewById(R.id.radioGroup_open_smallpay);
		mOpenSmallpayConfirm = (TextView) findViewById(R.id.open_smallpay_confirm);
		mOpenSmallpayMoney = (ClearEditText) findViewById(R.id.open_smallpay_money);
		otherMoney = (RelativeLayout) findViewById(R.id.other_money);
		mTV =(TextView) findViewById(R.id.tv);

	}

	private void initData() {
		// A limit that matches a preset checks it and records it. Any other nonzero limit, for
		// example 80, goes into the text field with the orange icon and isChecked false, so
		// confirm reads it from the field.
		if(mNoPwSet!=0){
			switch(mNoPwSet){
			case 50:
				mRGroup.check(R.id.radio_50);
				smallpay = "50";
				isChecked = true;
				break;
			case 100:
				mRGroup.check(R.id.radio_100);
				smallpay = "100";
				isChecked = true;
				break;
			case 200:
				mRGroup.check(R.id.radio_200);
				smallpay = "200";
				isChecked = true;
				break;
			case 500:
				mRGroup.check(R.id.radio_500);
				smallpay = "500";
				isChecked = true;
				break;
			default:
				mOpenSmallpayMoney.setText(mNoPwSet+"");
				Drawable drawable = getResources().getDrawable(R.drawable.ic_select_click_orange);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			    mTV.setCompoundDrawables(null, null, drawable, null);
				isChecked = false;
				break;
			}
		}
		// Listeners are attached only after preselection, so the check() and setText() calls above
		// do not run their handlers.
		mRGroup.setOnCheckedChangeListener(this);
		mOpenSmallpayConfirm.setOnClickListener(this);
		otherMoney.setOnClickListener(this);
		
		mOpenSmallpayMoney.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// When a preset was checked, clearCheck fires onCheckedChanged with -1, which sets
				// the normal icon. That is why the orange icon is set after it.
				mRGroup.clearCheck();
				Drawable drawable = getResources().getDrawable(R.drawable.ic_select_click_orange);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			    mTV.setCompoundDrawables(null, null, drawable, null);
				isChecked = false;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 确认设置
		case R.id.open_smallpay_confirm: {			
			// With no preset selected, the typed text becomes smallpay, and empty text is refused.
			// When mNoPwSet is 0 the limit is opened; otherwise it is updated.
			mPayNum = mOpenSmallpayMoney.getText().toString();
			if(!isChecked){
				if(TextUtils.isEmpty(mPayNum)){
					Toast.makeText(getApplicationContext(), "不能为空", Toast.LENGTH_SHORT).show();
					return;
				}else{
					smallpay =mPayNum;
				}
			}
			showProgressToast("正在设置...");
			IInfo api = new InfoImpl();
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("smallpay", smallpay);
			params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
			if(mNoPwSet==0){
				api.openSmallPayPw(params, this);
			}else{
				api.updataSmallPayPw(params, this);
			}
		}
			break;
		case R.id.other_money: {
			// Choosing "other amount" has the same effect as typing: presets are cleared and the
			// field's value will be used.
			mRGroup.clearCheck();
			Drawable drawable = getResources().getDrawable(R.drawable.ic_select_click_orange);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		    mTV.setCompoundDrawables(null, null, drawable, null);
			isChecked = false;
		}
			break;
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	public void result(Object... params) {
		// params[0] is the success flag. On success, params[1] picks the branch and params[2]
		// holds a reply map; on failure, params[2] holds an error string.
		boolean isSuc = (Boolean)params[0];
		if(isSuc)
		{
			int callBackFlag = (Integer)params[1];
			Map<String,Object> map = null;
			switch(callBackFlag)
			{
			case 1://打开免密支付
			{
				map = (Map<String,Object>)params[2];
				if(null != map && map.size() != 0) 
				{
					boolean isEditSuc = (Boolean)map.get("isEditSuc");
					if(isEditSuc)
					{
						// 22 marks a newly opened limit; NoPwSetActivity finishes when it receives
						// 22 for request 2.
						setResult(22);
						finish();
					}
					String str = (String)map.get("msg");
                    Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
				}
			}
				break;
			case 2://更新免密支付	
			{
				map = (Map<String,Object>)params[2];
				if(null != map && map.size() != 0) 
				{
					boolean isEditSuc= (Boolean)map.get("isEditSuc");
					if(isEditSuc)
					{
						// 33 marks an updated limit.
						setResult(33);
						finish();
					}
					String str = (String)map.get("msg");
                    Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
				}
			}
				
				break;
			default:
				break;
			}
		}else
		{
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
	public boolean onTouchEvent(MotionEvent event) {
		// A touch outside the input hides the keyboard for the focused view. The event counts as
		// consumed only if the keyboard was actually hidden; with no focused view, default
		// handling applies.
		if(getCurrentFocus()!=null){
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
}
