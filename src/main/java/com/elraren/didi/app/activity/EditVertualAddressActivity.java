/*
 * Lets the user add or edit a saved account entry of one of three types: "tb" (an account plus the
 * holder's name), "qb" (a QQ number) or "dh" (a phone number). onCreate reads the extras, then
 * initView and switchType set up the form; a tap on confirm runs the validation chain in onClick
 * and sends the entry through editVertualAddress. In edit mode a delete action in the title bar
 * opens a dialog that calls deleteVirtualAddress. Every server reply comes back to result(), which
 * branches on the reply flag. When the screen was opened while choosing an account for an order, a
 * successful save carries on with that order; otherwise the screen closes with result code 11.
 */
package com.elraren.didi.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IInfo;
import com.elraren.didi.app.api.IRecord;
import com.elraren.didi.app.api.impl.AddressData;
import com.elraren.didi.app.api.impl.InfoImpl;
import com.elraren.didi.app.api.impl.RecordImpl;
import com.elraren.didi.app.bean.Address;
import com.elraren.didi.app.bean.GetGoods;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.DialogUtil;
import com.elraren.didi.app.utils.StringUtil;
import com.elraren.didi.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditVertualAddressActivity extends BaseActivity implements
		View.OnClickListener, IHttpResult {
	/**
	 * 添加虚拟地址的类型
	 */
	private String vertualType;

	/**
	 * Intent extra key for the entry type, whose values are the three constants below; onClick
	 * compares against the same strings written as literals. The extra must be present, since
	 * switchType switches on it directly.
	 */
	public static final String VERTUAL_TYPE = "VERTUAL_TYPE";

	public static final String VERTUAL_ALI = "tb";

	public static final String VERTUAL_QQ = "qb";

	public static final String VERTUAL_PHONE = "dh";

	public static final String VERTUAL_NAME = "VERTUAL_NAME";

	public static final String VERTUAL_VALUE = "VERTUAL_VALUE";

	Button confrim;
	TextView tvDelete;

	EditText etAccount;
	
	EditText etName;

	TextView tvAccountText;
	
	TextView tvNameText;

	private String value;

	private String name;

	Intent resultIntent = new Intent();

	int resultCode;

	RelativeLayout layout2;
	
	/**
	 * True when the screen is opened while choosing an account for an order; only then is goods
	 * read, and a successful save then continues the order flow instead of just closing.
	 */
	boolean isChoiceAdd = false;

	GetGoods goods = null;
	Address address = null;
	/**
	 * Passing a null address opens the screen in add mode. This intent never sets isChoiceAdd, so
	 * screens started this way only save and close.
	 */
	public static Intent newIntent(Context context, String type, Address address) {
		Intent intent = new Intent(context, EditVertualAddressActivity.class);
		intent.putExtra(VERTUAL_TYPE, type);
		intent.putExtra("address", address);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_vertual_address);
		isChoiceAdd = getIntent().getBooleanExtra("isChoiceAdd", false);
		if (isChoiceAdd) {
			goods = (GetGoods) getIntent().getSerializableExtra("goods");
		}
		// A non-null address puts the screen into edit mode: switchType fills the form from it and
		// adds the delete action, and the duplicate checks in onClick are skipped.
		address = (Address) getIntent().getSerializableExtra("address");
		vertualType = getIntent().getStringExtra(VERTUAL_TYPE);
		// initView has to run before switchType, because switchType writes into the views that
		// initView looks up.
		initView();
		switchType();
	}

	public void initView() {
		confrim = (Button) findViewById(R.id.confirm);
		confrim.setOnClickListener(this);
		tvAccountText = (TextView) findViewById(R.id.value_label);
		tvNameText = (TextView) findViewById(R.id.name_label);
		etAccount = (EditText) findViewById(R.id.value);
		etName = (EditText) findViewById(R.id.name);
		layout2 = (RelativeLayout) findViewById(R.id.layout_2);
	}

	/**
	 * 根据不同的类型设置不同的信息
	 */
	public void switchType() {
		String title="";
		// Only the three known types set a title and labels; any other value leaves the title
		// empty and the layout's default labels in place.
		switch (vertualType) {

		case VERTUAL_ALI:
			title = "添加支付宝账号";
			tvAccountText.setText("支付宝账号");
			etAccount.setHint("请填写邮箱地址/手机号");
			tvNameText.setText("支付宝姓名");
			etName.setHint("请填写账号认证的对应姓名");
			layout2.setVisibility(View.VISIBLE);

			break;
		case VERTUAL_QQ:
			title = "添加充值QQ号";
			tvAccountText.setText("充值QQ号");
			etAccount.setHint("请输入QQ号");
			// QQ and phone entries have no holder name, so the name row is hidden and the account
			// field is limited to one line of numeric input.
			layout2.setVisibility(View.GONE);
			etAccount.setSingleLine();
			etAccount.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case VERTUAL_PHONE:
			title = "添加充值手机号";
			tvAccountText.setText("充值手机号");
			etAccount.setHint("请输入手机号");
			layout2.setVisibility(View.GONE);
			etAccount.setSingleLine();
			etAccount.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		}
		if (address != null)
		{
			// In edit mode the title's "添加" becomes "编辑", and the title bar's right text becomes
			// the delete button, handled in the default branch of onClick.
			title = title.replace("添加", "编辑");
			tvDelete = loadTitleBar(true, title, "删除");
			tvDelete.setOnClickListener(this);
			if (!TextUtils.isEmpty(address.account))
			{
				etAccount.setText(address.account);
			}
			if (!TextUtils.isEmpty(address.getName()))
			{
				etName.setText(address.getName());
			}
			
		} else {
			loadTitleBar(true, title, null);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The checks run in order and the first one that fails shows a toast and stops: an empty
		// account, then the type-specific format, then a duplicate. Duplicates are only checked
		// when adding (address == null), so an edited entry may keep its own account.
		case R.id.confirm:
			value = etAccount.getText().toString();
			name = etName.getText().toString();
			if (TextUtils.isEmpty(value)) {
				Toast.makeText(getApplicationContext(), etAccount.getHint(),
						Toast.LENGTH_SHORT).show();
			} else {
				// The name is trimmed only for this emptiness test; the untrimmed text is what
				// gets sent.
				if (vertualType.equals("tb") && TextUtils.isEmpty(name.trim())) {
					Toast.makeText(getApplicationContext(), etName.getHint(),
							Toast.LENGTH_SHORT).show();
				} else if (vertualType.equals("tb")
						&& !(StringUtil.isPhone(value) || StringUtil.isEmail(value))) {
					// A "tb" account must pass StringUtil.isPhone or StringUtil.isEmail.
					Toast.makeText(getApplicationContext(), getString(R.string.error_account_hint),
							Toast.LENGTH_SHORT).show();

				} else if (vertualType.equals("tb")
						&& AddressData.getInstance().isContainALipayAccout(value)
						&& address == null) {
					Toast.makeText(getApplicationContext(), "该支付宝账号已存在",
							Toast.LENGTH_SHORT).show();
				} else if (vertualType.equals("dh")
						&& !StringUtil.isPhone(value)) {
					Toast.makeText(getApplicationContext(), "请输入正确的手机号",
							Toast.LENGTH_SHORT).show();
				} else if (vertualType.equals("dh")
						&& AddressData.getInstance().isContainMobile(value) && address == null) {
					Toast.makeText(getApplicationContext(), "该手机号已存在",
							Toast.LENGTH_SHORT).show();
				}
				else if (vertualType.equals("qb")){
						LogUtils.e("VERTUAL_QQ");
						 // A QQ entry passes if it is 5 to 12 digits or an email, so "12345" is
						 // accepted and "1234" is rejected unless it is an email.
						 if (!isQQ(value) && !StringUtil.isEmail(value)){
							Toast.makeText(getApplicationContext(), "请输入正确的QQ号",
									Toast.LENGTH_SHORT).show();
						 }
						else if (AddressData.getInstance().isContainQQ(value) && address == null) {
							Toast.makeText(getApplicationContext(), "该QQ号已存在",
									Toast.LENGTH_SHORT).show();
						} else {
							// "0" asks the server to create a new entry; in edit mode the existing
							// id is sent so that entry is updated.
							String addressId = "0";
							if (address != null)
							{
								addressId = address.getId();
							}
							editVertualAddress(value, name, addressId);
						}
					} 

				
				else {
					String addressId = "0";
					if (address != null)
					{
						addressId = address.getId();
					}
					editVertualAddress(value, name, addressId);
				}
			}
			break;

		default:
			// Apart from confirm, the only view this activity listens to is the delete text in the
			// title bar, so every other click opens the delete dialog.
			showDeleteDialog();
			break;
			
		}

	}

	private CustomDialog mCustomDialog;
	
	
	private void showDeleteDialog() {
		// One dialog instance is reused across calls, but its content view and click handlers are
		// rebuilt each time the dialog is shown.
		if (mCustomDialog == null) {
			mCustomDialog = CustomDialog.getInstance(this);
		}
		View cView = LinearLayout.inflate(this,
				R.layout.dialog_address_delete, null);
		TextView tvLeft = (TextView) cView.findViewById(R.id.tv_left);
		TextView tvRight = (TextView) cView.findViewById(R.id.tv_right);
		mCustomDialog.hideHorLine();
		mCustomDialog
				.withTitle(null)
				.withMessage(null)
				.withDialogColor(getResources().getColor(R.color.white))
				.isCancelableOnTouchOutside(true).withDuration(300)
				.withEffect(Effectstype.Fadein).withButton1Text(null)
				.withButton2Text(null)
				.setCustomView(cView, this);
		tvLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCustomDialog.dismiss();
			}
		});
		tvRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// address is non-null here, because the delete action only exists in edit mode.
				deleteVirtualAddress(address.getId());
				mCustomDialog.dismiss();
			}
		});
		DialogUtil.show(mCustomDialog);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing and dropping the dialog here keeps its window from outliving the activity.
		DialogUtil.dismiss(mCustomDialog);
		mCustomDialog = null;
	}
	
	/**
	 * Sends the entry id and the user token; the reply is handled in result().
	 */
	private void deleteVirtualAddress(String addressId) {
		showProgressToast("正在删除...");
		HashMap<String, String> params = new HashMap<>();
		IInfo api = new InfoImpl();
		params.put("addressId", addressId);
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.deleteVirtualAddress(params, this);
	}
	/**
	 * 添加或者编辑虚拟地址
	 */
	public void editVertualAddress(String value, String name, String addressId) {
		showProgressToast("正在保存...");
		IInfo api = new InfoImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("addressId", addressId);
		params.put("account", value);
		params.put("name", name);
		params.put("type", vertualType);
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.addVirtualAddress(params, this);
	}

	// 提交订单对应的地址
	private void submitData(String orderId, String addressId) {
		showProgressToast("正在加载...");
		IRecord api = new RecordImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("addressId", addressId);
		params.put("id", orderId);
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.submitData(params, this);
	}
	/**
	 * 通过验证返回true
	 */
	public static boolean isQQ(String number) {
		String pattern = "^\\d{5,12}$";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(number);
		return m.matches();
	}
	@Override
	public void result(Object... object) {
		// The progress toast is hidden before any branching, so it closes whatever the reply is.
		hideProgressToast();
		int flag = (Integer) object[1];
		Map<String, Object> map = (Map<String, Object>) object[2];
		switch (flag) {
		// Flag 4 is the add/edit reply; on success "id" holds the id of the saved entry, which the
		// order flow then uses.
		case 4:
			if ((Boolean) map.get("isAddSuc")) {
				String id = (String) map.get("id");
				// In the order flow, status_type "1" opens SubmitAccountNumberActivity with the
				// entered texts (request code 8), and "2" submits the order at once. Any other
				// status, or missing goods, leaves the screen open.
				if (isChoiceAdd) {
					if (goods != null) {
						String status_type = goods.getStatus_type();
						if ("1".equals(status_type)) {
							String tips_content = goods.getTips_content();
							String getTips_img = goods.getTips_img();
							startActivityForResult(new Intent(
									getApplicationContext(), SubmitAccountNumberActivity.class)
									.putExtra("addressId", id)
									.putExtra("delivery_id", goods.getDelivery_id())
									.putExtra("orderId", goods.getOrder_id())
									.putExtra("face_value",
											goods.getFace_value())
									.putExtra("tips_content", tips_content)
									.putExtra("getTips_img", getTips_img)
									.putExtra("accountText", value)
									.putExtra("nameText", name)
									.putExtra("isAddIntent", true), 8);
						} else if ("2".equals(status_type)) {
							submitData(goods.getOrder_id(), id);
						}
					}
				} else {
					Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
					// Outside the order flow, a save returns result code 11 to the caller.
					setResult(11);
					finish();
				}
			} else {
				String msg = (String) map.get("msg");
				if (!TextUtils.isEmpty(msg)) {
					Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_SHORT).show();
				}
			}

			break;
			
		// Flag 2: on success the screen closes with code 11, otherwise the server message is
		// shown.
		case 2:
			boolean is = (Boolean) map.get("isSuc");
			if (is) {
				setResult(11);
				finish();
			} else {
				String msg = (String) map.get("msg");
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
						.show();
			}
			break;
			
		// Flag 9: on success ExchangeWebActivity opens with the returned url, script and result
		// url plus the order id from goods, under request code 8.
		case 9:
			if (map != null && map.size() != 0) {
				is = (Boolean) map.get("isSuc");
				if (is) {
					String url = (String) map.get("url");
					String script = (String) map.get("script");
					String resultUrl = (String) map.get("resultUrl");
					startActivityForResult(new Intent(getApplicationContext(), ExchangeWebActivity.class).putExtra("url", url)
							.putExtra("rId", goods.getOrder_id()).putExtra("js", script).putExtra("rUrl", resultUrl), 8);
				} else {
					String msg = (String) map.get("msg");
					if (!TextUtils.isEmpty(msg)) {
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			break;

		default:
			break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results 88, 888, 122, 133 and 444 from request 8 are passed on to this screen's caller,
		// and this screen closes. Any other result leaves it open.
		if(requestCode == 8 && resultCode == 88){
			setResult(88);
			finish();
		} else if(requestCode == 8 && resultCode == 888){
			setResult(888);
			finish();
		}else if(requestCode == 8 && resultCode == 122){
			setResult(122);
			finish();
		}else if(requestCode == 8 && resultCode == 133){
			setResult(133);
			finish();
		}else if(requestCode == 8 && resultCode == 444){
			setResult(444);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
