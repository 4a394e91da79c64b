/*
 * Moves coin balance from the logged-in user to another account identified by a phone number or an
 * email. Confirming runs local checks, then a two-step server exchange: checkPpwd verifies the
 * payment password, and only when that reply says it passed does confirm() send the transfer with
 * the fields saved in onClick. Both replies arrive through result() and are told apart by a flag
 * value. The confirm button stays disabled from the click until the exchange ends. A text watcher
 * keeps the amount field a whole number no larger than the current balance.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IPay;
import com.elraren.didi.app.api.IRecharge;
import com.elraren.didi.app.api.impl.PayImpl;
import com.elraren.didi.app.api.impl.RechargeImpl;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.StringUtil;
import com.elraren.didi.app.utils.TextViewUtil;

import java.util.HashMap;
import java.util.Map;

public class TransferActivity extends BaseActivity implements View.OnClickListener, IHttpResult, TextWatcher {

    private EditText etMoney;
    private EditText etAccount;
    private EditText etRemark;
    private EditText etPwd;
    private TextView transferConfirm;
    private TextView forgetPwd;
    private TextView currentMoney;
    /**
     * These four values are captured on each confirm click and reused by confirm() after the
     * password check replies.
     */
    private String money;
    private String account;
    private String remark;
    private String pwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);

        loadTitleBar(true, "转帐", null);
        initView();

    }

    private void initView() {
        etMoney = (EditText) findViewById(R.id.et_transfer_money);
        etAccount = (EditText) findViewById(R.id.et_transfer_account);
        etRemark = (EditText) findViewById(R.id.et_transfer_remark);
        etPwd = (EditText) findViewById(R.id.et_transfer_pwd);
        currentMoney = (TextView) findViewById(R.id.current_money);
        // Span start 7 is the length of the fixed label before the balance, so only the balance
        // and its unit get the main colour.
        String str = "您的账户余额：" + BaseApplication.getInstance().user.getMoney() + " 夺宝币";
        currentMoney.setText(TextViewUtil.setForegroundColorSpan(str, 7, str.length(), getString(R.string.main_color)));
        forgetPwd = (TextView) findViewById(R.id.et_transfer_forget_pwd);
        forgetPwd.setOnClickListener(this);
        transferConfirm = (TextView) findViewById(R.id.tv_transfer_confirm);
        transferConfirm.setOnClickListener(this);
        etMoney.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_transfer_forget_pwd:
                // Request code 3 opens the payment-password reset flow.
                startActivityForResult(new Intent(getApplicationContext(), PaymentPwSendCodeActivity.class), 3);
                break;
            case R.id.tv_transfer_confirm:
                // Disabled to block repeat submissions; each early exit below re-enables it, and
                // otherwise result() re-enables it when the exchange ends.
                transferConfirm.setEnabled(false);
                money = etMoney.getText().toString().trim();
                account = etAccount.getText().toString().trim();
                remark = etRemark.getText().toString().trim();
                pwd = etPwd.getText().toString().trim();
                if (TextUtils.isEmpty(money)) {
                    Toast.makeText(getApplicationContext(), "请填写转账金额", Toast.LENGTH_SHORT).show();
                    transferConfirm.setEnabled(true);
                    break;
                }
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(getApplicationContext(), "请填写收款账号", Toast.LENGTH_SHORT).show();
                    transferConfirm.setEnabled(true);
                    break;
                }
                // The payee must match either the phone-number check or the email check.
                if (!StringUtil.isPhone(account) && !StringUtil.isEmail(account)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_account_hint), Toast.LENGTH_SHORT).show();
                    transferConfirm.setEnabled(true);
                    break;
                }
                if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(getApplicationContext(), "请填写支付密码", Toast.LENGTH_SHORT).show();
                    transferConfirm.setEnabled(true);
                    break;
                }
                // The transfer is not sent here; it waits for the password-check reply handled in
                // result().
                CheckPayPwd(pwd);
                break;
            default:
                break;
        }

    }

    private void CheckPayPwd(String pwd) {
        if (BaseApplication.getInstance().user == null) {
            startActivity(new Intent(this, UserLoginActivity.class));
        }
        IPay api = new PayImpl();
        HashMap<String, String> params = new HashMap<>();
        params.put("pwd", pwd);
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.checkPpwd(params, this);
        showProgressToast("正在转帐...");
    }

    private void confirm() {
        if (BaseApplication.getInstance().user == null) {
            startActivity(new Intent(this, UserLoginActivity.class));
        }
        IRecharge api = new RechargeImpl();
        HashMap<String, String> params = new HashMap<>();
        // The amount is sent under the "account" key and the payee under "username".
        params.put("account", money);
        params.put("username", account);
        params.put("comment", remark);
        params.put("paypwd", pwd);
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.rechargeTransfer(params, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void result(Object... object) {
        // object[0] is the success flag. On success, object[1] is the request flag and object[2] a
        // result map; on failure, object[2] is the error text.
        boolean isSuc = (Boolean) object[0];
        if (isSuc) {
            int flag = (Integer) object[1];
            Map<String, Object> map = (Map<String, Object>) object[2];
            switch (flag) {
                // Flag 1 is the transfer reply. When isTransfer is true the screen finishes with
                // result code 11, and the server message is toasted either way.
                case 1:
                    if (map != null && map.size() != 0) {
                        boolean isTransfer = (Boolean) map.get("isTransfer");
                        if (isTransfer) {
                            setResult(11);
                            finish();
                        }
                        String msg = (String) map.get("msg");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Flag 5 is the password-check reply; only a passed check continues to the
                // transfer request.
                case 5:
                    if (map != null && map.size() != 0) {
                        boolean isPass = (Boolean) map.get("isPass");
                        if (isPass) {
                            confirm();
                            // Returning early keeps the progress toast up and the button disabled
                            // while the transfer request runs.
                            return;
                        } else {
                            Toast.makeText(getApplicationContext(), "支付密码错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            String error = (String) object[2];
            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
        }
        // Reached for every reply except a passed password check, which hands off to confirm()
        // instead.
        hideProgressToast();
        transferConfirm.setEnabled(true);

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each correction goes through setMoney, whose setText fires this watcher again on the new
        // text, so corrections settle over repeated passes.
        String text = s.toString();
        long money = 0;
        if (!TextUtils.isEmpty(text)) {
            try {
                money = Long.parseLong(text);
            } catch (NumberFormatException e) {
                // Text too long to parse as a long counts as above any balance, so the balance
                // branch below cuts it down.
                money = Long.MAX_VALUE;
            }
        }
        // Example: "0" becomes "1" and "007" becomes "7"; "00" loses all its zeros and becomes
        // empty, which the re-run then leaves alone.
        if ("0".equals(text)) {
            text = "1";
            setMoney(text);
        }else if (text.startsWith("0") && text.length() > 1) {
            text = text.replaceFirst("^0*", "");
            setMoney(text);
        }else if (money > Long.parseLong(BaseApplication.getInstance().user.getMoney())) {
            text = BaseApplication.getInstance().user.getMoney();
            setMoney(text);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private void setMoney(String text){
        etMoney.setText(text);
        // Places the cursor after the replaced text so typing continues at the end.
        etMoney.setSelection(text.length());
    }
}
