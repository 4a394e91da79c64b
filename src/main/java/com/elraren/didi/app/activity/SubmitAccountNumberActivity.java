/*
 * Lets the user confirm or edit the account that a virtual reward is paid into before the order is
 * submitted. The delivery_id extra picks the variant: 5, 6 or 9, or 7 or 10. It sets the title,
 * input type, labels and whether a name row appears. Submit validates the input and opens a
 * confirmation dialog. Confirming submits at once when account and name equal the values passed
 * in; otherwise it first updates the virtual address and submits only if that update succeeds. All
 * requests answer through result: flag 2 is delete, 4 is the address update and 9 is the submit.
 * Submit outcomes open follow-up screens whose result codes are passed back to the caller.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IInfo;
import com.elraren.didi.app.api.IRecord;
import com.elraren.didi.app.api.impl.InfoImpl;
import com.elraren.didi.app.api.impl.RecordImpl;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ClearEditText;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.DialogUtil;
import com.elraren.didi.app.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class SubmitAccountNumberActivity extends BaseActivity implements OnClickListener, IHttpResult{

	private TextView tvBack;
	private ClearEditText etNum;
	private ClearEditText etName;
	private TextView tvNum;
	private TextView tvName;
	private TextView tvHint;
	private TextView tvSubmit;
	/**
	 * Assigned only for delivery_id 5, 6, 7, 9 or 10. initView uses it right away, so the caller
	 * must pass one of these ids.
	 */
	private TextView tvDelete;//标题栏删除按钮
	/**
	 * One dialog instance is shared by the delete and confirm dialogs. Each show call replaces its
	 * custom view.
	 */
	private CustomDialog mCustomDialog;
	private LinearLayout llSubmitNumber;
	private String tipsContent;
	private String getTipsImg;
	private ImageLoader loader;
	private View line1;
	private String orderId;
	private String addressId;
	/**
	 * Defaults to -1 when the extra is absent.
	 */
	private int delivery_id;
	/**
	 * Set to the validated number when the confirm dialog is requested. It is later passed to the
	 * success and failure screens.
	 */
	private String account;
	private String faceValue;
	private boolean isAddIntent = false;//是否是新增修改进入
	private String accountText;//从正在充值跳转进来账户
	private String nameText;//从正在充值跳转进来姓名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_account_number);
		isAddIntent = this.getIntent().getBooleanExtra("isAddIntent", false);
		loader = ImageLoader.getInstance();
		delivery_id = this.getIntent().getIntExtra("delivery_id", -1);
		addressId = this.getIntent().getStringExtra("addressId");
		orderId = this.getIntent().getStringExtra("orderId");
		faceValue = this.getIntent().getStringExtra("face_value");
		tipsContent = this.getIntent().getStringExtra("tips_content");
		getTipsImg = this.getIntent().getStringExtra("getTips_img");
		accountText = this.getIntent().getStringExtra("accountText");
		nameText = this.getIntent().getStringExtra("nameText");
		
		// 6 and 9 share the same title, and so do 7 and 10.
		switch (delivery_id) {
		case 5://支付宝
			tvDelete = loadTitleBar(true,"确认支付宝帐号", "删除");
			break;
		case 6://qq币
		case 9:
			tvDelete = loadTitleBar(true,"确认QQ号", "删除");
			break;
		case 7://手机话费
		case 10:
			tvDelete = loadTitleBar(true,"确认手机号", "删除");
			break;
		}
		initView();
		
	}

	private void initView() {
		tvDelete.setOnClickListener(this);
		tvBack = (TextView) findViewById(R.id.left_btn);
		tvBack.setOnClickListener(this);
		line1 = (View) findViewById(R.id.line1);
		
		ImageView iv = (ImageView) findViewById(R.id.iv_submit_number);
		TextView tvSubmitHint = (TextView) findViewById(R.id.tv_submit_hint);
		tvSubmitHint.setText(tipsContent);
		// The tip image loads with the application's list options built around the prize_prompt
		// drawable.
		loader.displayImage(getTipsImg, iv,BaseApplication.getInstance().getListOptions(R.drawable.prize_prompt));
		
		llSubmitNumber = (LinearLayout) findViewById(R.id.ll_submit_number);
		tvNum = (TextView) findViewById(R.id.tv_num);
		tvName = (TextView) findViewById(R.id.tv_name);
		etNum = (ClearEditText) findViewById(R.id.et_num);
		etName = (ClearEditText) findViewById(R.id.et_name);
		tvHint = (TextView) findViewById(R.id.tv_hint);
		tvSubmit = (TextView) findViewById(R.id.tv_submit);
		
		tvSubmit.setOnClickListener(this);
		
		switch (delivery_id) {
		case 5://支付宝
			// Type 5 accepts an email address or a phone number, so an email keyboard is used.
			etNum.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			tvNum.setText("支付宝账号 ");
			// Five ems fit this longer label. The other types use four.
			tvNum.setEms(5);
			etNum.setHint("邮箱地址/手机号");
			if(!TextUtils.isEmpty(accountText)){
				etNum.setText(accountText);
			}
			
			tvName.setText("支付宝姓名 ");
			tvName.setEms(5);
			etName.setHint("账号认证的对应姓名");
			if(!TextUtils.isEmpty(nameText)){
				etName.setText(nameText);
			}
			
			// The name row, hint and separator are shown only for type 5. Types 6/9 and 7/10 hide
			// them.
			tvHint.setVisibility(View.VISIBLE);
			llSubmitNumber.setVisibility(View.VISIBLE);
			line1.setVisibility(View.VISIBLE);
			break;
		case 6://qq币
		case 9:
			etNum.setInputType(InputType.TYPE_CLASS_NUMBER);
			tvNum.setText("Q Q号码 ");
			tvNum.setEms(4);
			etNum.setHint("请输入QQ号码");
			if(!TextUtils.isEmpty(accountText)){
				etNum.setText(accountText);
			}
			tvHint.setVisibility(View.GONE);
			llSubmitNumber.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			break;
		case 7://手机话费
		case 10:
			etNum.setInputType(InputType.TYPE_CLASS_PHONE);
			tvNum.setText("手机号码 ");
			tvNum.setEms(4);
			etNum.setHint("请输入手机号码");
			if(!TextUtils.isEmpty(accountText)){
				etNum.setText(accountText);
			}
			
			tvHint.setVisibility(View.GONE);
			llSubmitNumber.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			switch (delivery_id) {
			case 5://支付宝
				// Checks run in order: empty account, empty name, then format, where a phone
				// number or an email passes.
				String num = etNum.getText().toString();
				String name = etName.getText().toString();
				
				if(TextUtils.isEmpty(num)){
					Toast.makeText(getApplicationContext(), "请填写付宝帐号", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(name)){
					Toast.makeText(getApplicationContext(), "请填写付宝姓名", Toast.LENGTH_SHORT).show();
				}else if(!StringUtil.isPhone(num)&&!StringUtil.isEmail(num)){
					//判断号码格式
					Toast.makeText(getApplicationContext(), getString(R.string.error_account_hint), Toast.LENGTH_SHORT).show();
				}else{
					//判断号码、姓名是否跟刚进页面时一致
					//如果一致 则直接提交
					//不一致，走编辑地址接口，然后才提交
					if(!isFinishing()){
						// Skipped while the activity is finishing, so no dialog is attached to a
						// closing window.
						showExChange(num,name,faceValue,"tb");
					}
					// The account is recorded once validation passes, even if no dialog was shown.
					account = num;
				}
				break;
			case 6://qq币
			case 9:
				String qqNum = etNum.getText().toString();
				if(TextUtils.isEmpty(qqNum)){
					Toast.makeText(getApplicationContext(), "请填写qq号", Toast.LENGTH_SHORT).show();
				}else{
					if(!isFinishing()){
						showExChange(qqNum,"",faceValue,"qb");
					}
					account = qqNum;
				}
				break;
			case 7://手机话费
			case 10:
				String phoneNum = etNum.getText().toString();
				if(TextUtils.isEmpty(phoneNum)){
					Toast.makeText(getApplicationContext(), "请填写手机号", Toast.LENGTH_SHORT).show();
				}else if(!StringUtil.isPhone(phoneNum)){
					Toast.makeText(getApplicationContext(), "请填写正确的手机号", Toast.LENGTH_SHORT).show();
				}else{
					if(!isFinishing()){
						showExChange(phoneNum,"",faceValue,"dh");
					}
					account = phoneNum;
				}
				break;
			}
			break;
		case R.id.left_btn:
			//返回
			onBackPressed();
			break;
		// Any click other than submit or back lands here, which is how the title-bar delete button
		// is handled.
		default://删除按钮
			showDeleteDialog();
			break;
		}
		
	}
	
	private void showDeleteDialog() {
		if(mCustomDialog==null){
			mCustomDialog = CustomDialog.getInstance(this);
		}
		
		// Left button only closes the dialog. Right button deletes the address, and its outcome
		// returns with flag 2.
		View cView = LinearLayout.inflate(this, R.layout.dialog_address_delete, null);
		TextView tvLeft = (TextView) cView.findViewById(R.id.tv_left);
		TextView tvRight = (TextView) cView.findViewById(R.id.tv_right);
		mCustomDialog.hideHorLine();
		mCustomDialog.withTitle(null).withMessage(null).withDialogColor(getResources().getColor(R.color.white))
		.isCancelableOnTouchOutside(true).withDuration(300).withEffect(Effectstype.Fadein)
		.withButton1Text(null).withButton2Text(null).setCustomView(cView, this);
		tvLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCustomDialog.dismiss();
				
			}
		});
		tvRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteVirtualAddress(addressId);
				mCustomDialog.dismiss();
			}
		});
		DialogUtil.show(mCustomDialog);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed and released here so the dialog does not outlive the activity.
		DialogUtil.dismiss(mCustomDialog);
		mCustomDialog = null;
	}
	
	@Override
	public void onBackPressed() {
		// Result 444 is set only when the screen was opened from the add/edit flow. Otherwise it
		// finishes with no result set.
		if(isAddIntent){//判断从哪里进入页面，如果从新增修改进入，则返回444
			setResult(444);
		}
		finish();
	}
	
	/**
	 * Submits the order with its address. The answer arrives in result with flag 9.
	 */
	private void submitData(){
		showProgressToast("正在加载...");
		IRecord api = new RecordImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", orderId);
		params.put("addressId", addressId);
		params.put("token",  SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.submitData(params, this);
	}
	
	private void deleteVirtualAddress(String addressId){
		showProgressToast("正在删除...");
		HashMap<String, String> params = new HashMap<String, String>();
		IInfo api = new InfoImpl();
		params.put("addressId", addressId);
		params.put("token",  SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.deleteVirtualAddress(params, this);
	}
	
	/*
	 * 更新虚拟地址
	 */
	public void editVertualAddress(String account,String name,String vertualType,String addressId) {
		showProgressToast("");
		IInfo api = new InfoImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("addressId", addressId);
		params.put("account", account);
		params.put("name", name);
		params.put("type", vertualType);
		params.put("token",  SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		// The update is sent through addVirtualAddress with the existing addressId. Its answer
		// arrives with flag 4.
		api.addVirtualAddress(params, this);
	}
	
	@Override
	public void result(Object... object) {
		// Same callback contract as the other requests: success flag, callback flag, then a map or
		// an error string.
		boolean isTrue = (Boolean) object[0];
		if(isTrue){
			int flag = (Integer) object[1];
			Map<String, Object> map = (Map<String, Object>)object[2];
			switch (flag) {
			case 2:
				if(map != null && map.size() != 0){
					boolean isSuc = (Boolean) map.get("isSuc");
					String msg = (String) map.get("msg");
					if(isSuc){
						// A successful delete returns 444 and closes. The server message is shown
						// in both cases.
						setResult(444);
						finish();
					}
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
				break;
			case 4://添加虚拟地址回调
				if(map != null && map.size() != 0){
					boolean isAddSuc = (Boolean) map.get("isAddSuc");
					if(isAddSuc){
						submitData();
						// Returning here skips hideProgressToast. The progress toast stays up
						// across submitData until the submit result hides it.
						return;
					}else{
						String msg = (String) map.get("msg");
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 9://提交数据
				boolean is = (Boolean) map.get("isSuc");
				// On failure, type 9 opens the failure screen. Other types only show a non-empty
				// server message.
				if(!is){
					if(delivery_id == 9){//QB
						startActivityForResult(new Intent(getApplicationContext(), AccountNumberFail.class)
						.putExtra("name", etName.getText().toString())
						.putExtra("account", account)
						.putExtra("faceValue", faceValue)
						.putExtra("delivery_id", delivery_id),8);
					}else{
						String msg = (String)map.get("msg");
						if(!TextUtils.isEmpty(msg)){
							Toast.makeText(getApplicationContext(), ""+msg, Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					// Both follow-up screens use request code 8, whose result codes are handled in
					// onActivityResult.
					startActivityForResult(new Intent(getApplicationContext(), AccountNumberSuccess.class)
					.putExtra("name", etName.getText().toString())
					.putExtra("account", account)
					.putExtra("faceValue", faceValue)
					.putExtra("delivery_id", delivery_id),
					8);
				}
				break;
			}
		}else{
			// A network problem takes priority over the error text in object[2].
			if(!BaseApplication.getInstance().isNetworkAvailable()){
				Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
			}else{
				String error = (String) object[2];
				Toast.makeText(getApplicationContext(), ""+error, Toast.LENGTH_SHORT).show();
			}
		}
		hideProgressToast();
		
	}
	
	private void showExChange(String num,String name,String faceValue,String type){
		if(mCustomDialog==null){
			mCustomDialog = CustomDialog.getInstance(this);
		}
		
		View cView = LinearLayout.inflate(this, R.layout.dialog_submit_account_number, null);
		TextView tvDesc = (TextView) cView.findViewById(R.id.tv_desc);
		TextView tvDescHint = (TextView) cView.findViewById(R.id.tv_desc_hint);
		TextView tvValueHint = (TextView) cView.findViewById(R.id.tv_value_hint);
		TextView tvNameHint = (TextView) cView.findViewById(R.id.tv_name_hint);
		TextView tvLeftBtn = (TextView) cView.findViewById(R.id.tv_left_btn);
		TextView tvRightBtn = (TextView) cView.findViewById(R.id.tv_right_btn);
		mCustomDialog.hideHorLine();
		// Unlike the delete dialog, this one cannot be dismissed by tapping outside, so the user
		// must pick a button.
		mCustomDialog.withTitle(null).withMessage(null).withDialogColor(getResources().getColor(R.color.white))
		.isCancelableOnTouchOutside(false).withDuration(300).withEffect(Effectstype.Fadein)
		.withButton1Text(null).withButton2Text(null).setCustomView(cView, this);
		tvLeftBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCustomDialog.dismiss();
				
			}
		});
		tvRightBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog closes before either request starts.
				mCustomDialog.dismiss();
				//判断号码、姓名是否跟刚进页面时一致
				//如果一致 则直接提交提交接口
				//不一致，走编辑地址接口，然后才提交提交接口
				if((num.equals(accountText))&&(name.equals(nameText))){
					submitData();
				}else{
					editVertualAddress(num, name, type,addressId);
				}
			}
		});
		
		// "tb" shows account, name and an amount in yuan. "qb" shows a count without a unit. "dh"
		// shows a face value in yuan.
		switch (type) {
		case "tb":
			tvDesc.setText("您确定充值到此账户吗？");
			tvDescHint.setText("账户："+num);
			tvNameHint.setText("姓名："+name);
			tvValueHint.setText("充值金额："+faceValue+"元");
			tvNameHint.setVisibility(View.VISIBLE);
			break;
		case "qb":
			tvDesc.setText("您确定充值到此号码吗？");
			tvDescHint.setText("Q Q号："+num);
			tvValueHint.setText("充值个数："+faceValue);
			tvNameHint.setVisibility(View.GONE);
			break;
		case "dh":
			tvDesc.setText("您确定充值到此号码吗？");
			tvDescHint.setText("手机号："+num);
			tvValueHint.setText("充值面额："+faceValue+"元");
			tvNameHint.setVisibility(View.GONE);
			break;
		}
		
		DialogUtil.show(mCustomDialog);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Each of 888, 122 and 133 from the follow-up screens is returned unchanged and this
		// screen closes. Other codes leave it open.
		if(requestCode==8&&resultCode==888){//充值成功
			setResult(888);
			finish();
		}
		
		if(requestCode==8&&resultCode==122){//充值错误页面
			setResult(122);
			finish();
		}
		if(requestCode==8&&resultCode==133){
			setResult(133);
			finish();
		}
	}
}
