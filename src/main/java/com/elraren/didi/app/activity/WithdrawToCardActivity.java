/*
 * Collects a withdrawal request for paying commission to a bank card and submits it. The
 * commission balance held by the application is shown with its amount coloured, and its integer
 * value becomes the cap that the text watcher enforces on the amount field. Pressing submit
 * validates the fields in a fixed order, and the first failure shows a toast and stops. A full
 * pass sends them through mentionApply, and result finishes the screen with code 11 when the
 * server accepts the request.
 */
package com.elraren.didi.app.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IInvite;
import com.elraren.didi.app.api.impl.InviteImpl;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ClearEditText;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.StringUtil;
import com.elraren.didi.app.utils.TextViewUtil;
import com.elraren.didi.app.utils.ViewFindUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 提现 到银行卡
 * 
 * 
 */
public class WithdrawToCardActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher, IHttpResult {

	ClearEditText etMoney;
	ClearEditText etName;
	ClearEditText etBankName;
	ClearEditText etBankBranch;
	ClearEditText etCardNum;
	ClearEditText etTelNum;
	TextView tvBalance;
	TextView tvSubmit;

	/**
	 * Cap on the amount field; it stays 0 when the application holds no commission string, so any
	 * nonzero amount typed is reset to "0".
	 */
	int intCommission = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_to_card);
		loadTitleBar(true, "提现到银行卡", null);
		View decorView = getWindow().getDecorView();
		initialView(decorView);
	}

	private void initialView(View view) {
		etMoney = (ClearEditText) ViewFindUtils.find(view, R.id.et_money);
		etName = (ClearEditText) ViewFindUtils.find(view, R.id.et_name);
		etBankName = (ClearEditText) ViewFindUtils.find(view, R.id.et_bank_name);
		etBankBranch = (ClearEditText) ViewFindUtils.find(view, R.id.et_bank_branch);
		etCardNum = (ClearEditText) ViewFindUtils.find(view, R.id.et_card_num);
		etTelNum = (ClearEditText) ViewFindUtils.find(view, R.id.et_tel_num);
		tvBalance = (TextView) ViewFindUtils.find(view, R.id.tv_balance);
		tvSubmit = (TextView) ViewFindUtils.find(view, R.id.tv_submit);
		tvSubmit.setOnClickListener(this);
		etMoney.addTextChangedListener(this);
		if (!TextUtils.isEmpty(BaseApplication.getInstance().commission)) {
			String commission = BaseApplication.getInstance().commission;
			String balanceText = "佣金余额："+commission+" 元";
			// Colours from index 5, just after the five-character label, up to length-1, so the
			// amount and the space are coloured but the final character is not.
			tvBalance.setText(TextViewUtil.setForegroundColorSpan(balanceText, 5, balanceText.length()-1, "#ef2828"));
			intCommission = getIntBalance(commission);
		}
	}

	@Override
	public void onClick(View v) {
		// Checks run top to bottom and only the first failing one is reported.
		String strMoney = etMoney.getText().toString();
		String strName = etName.getText().toString();
		String strBankName = etBankName.getText().toString();
		String strBankBranch = etBankBranch.getText().toString();
		String strCardNum = etCardNum.getText().toString();
		String strTelNum = etTelNum.getText().toString();
		if (TextUtils.isEmpty(strMoney)) {
			Toast.makeText(getApplicationContext(), "请输入提现金额", Toast.LENGTH_SHORT)
					.show();
		} else if (Integer.parseInt(strMoney) < 100) {
			// Amounts below 100 are rejected, and 100 itself passes this check.
			Toast.makeText(getApplicationContext(), "提现金额应大于100",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(strName)) {
			Toast.makeText(getApplicationContext(), "请输入开户人", Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(strBankName)) {
			Toast.makeText(getApplicationContext(), "请输入银行名称", Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(strBankBranch)) {
			Toast.makeText(getApplicationContext(), "请输入支行名称", Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(strCardNum)) {
			Toast.makeText(getApplicationContext(), "请输入银行卡号", Toast.LENGTH_SHORT)
					.show();
		}  else if (TextUtils.isEmpty(strTelNum)) {
			Toast.makeText(getApplicationContext(), "请输入联系电话", Toast.LENGTH_SHORT)
					.show();
		}  else if (!StringUtil.isPhone(strTelNum)) {
			// Format is judged by StringUtil.isPhone once the field is known to be non-empty.
			Toast.makeText(getApplicationContext(),
					getString(R.string.error_mobile_hint), Toast.LENGTH_SHORT)
					.show();
		} else {
			submitData(strMoney, strName, strBankName, strBankBranch, strCardNum, strTelNum);
		}
	}

	// 提交数据
	private void submitData(String money, String account, String bank, String branch, String bank_number, String phone) {
		// The progress toast shown here is hidden in result whatever the outcome.
		showProgressToast("");
		IInvite api = new InviteImpl();
		HashMap<String, String> params = new HashMap<>();
		params.put("money", money);
		// The "account" parameter carries the holder name from etName.
		params.put("account", account);
		params.put("bank", bank);
		params.put("branch", branch);
		params.put("bank_number", bank_number);
		params.put("phone", phone);
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.mentionApply(params, this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String text = s.toString();
		// Typing past the cap replaces the text with the cap, for example cap 250 and input 2503
		// become "250" with the cursor at the end. setText calls this watcher again with the new
		// text, which then passes both checks.
		if (!TextUtils.isEmpty(s) && Integer.parseInt(text) > intCommission) {
			String strCommission = String.valueOf(intCommission);
			etMoney.setText(strCommission);
			etMoney.setSelection(strCommission.length());
		} else if (!TextUtils.isEmpty(s) && text.startsWith("0")
				&& text.length() > 1) {
			// Strips leading zeros, so "007" becomes "7" and "00" becomes empty; a lone "0" is
			// left alone by the length check.
			String strCommission = text.replaceFirst("^0*", "");
			etMoney.setText(strCommission);
			etMoney.setSelection(strCommission.length());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void result(Object... objs) {
		// objs[0] is the success flag, objs[1] the request code, and objs[2] a map on success or
		// an error string on failure.
		boolean isSuc= (Boolean) objs[0];
		int flag = (Integer) objs[1];
		if (isSuc) {
			Map<String, Object> map;
			switch (flag) {
			case 1:
				map = (Map<String, Object>) objs[2];
				if (null != map && map.size() != 0) {
					// The server's message is toasted whether or not the application was accepted;
					// the application context keeps the toast valid after finish.
					boolean isApplySuc = (Boolean) map.get("isApplySuc");
					String msg = (String) map.get("msg");
					if (isApplySuc) {
						// Result code 11 tells the calling screen that the withdrawal application
						// went through.
						setResult(11);
						finish();
					}
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		} else {
			if (!BaseApplication.getInstance().isNetworkAvailable()) {
				Toast.makeText(getApplicationContext(),
						R.string.pull_to_refresh_network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				String error = (String) objs[2];
				Toast.makeText(getApplicationContext(), error,
						Toast.LENGTH_SHORT).show();
			}
		}
		// Runs on every path so the progress toast from submitData is always closed.
		hideProgressToast();
	}

}
