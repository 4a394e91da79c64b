/*
 * Collects a new payment password twice, checks it on the device, then sends it with the stored
 * login token to the info API. The API answers through result() on this activity. Empty entries,
 * entries under six characters and mismatched pairs are stopped with a toast before any request
 * goes out. When the server reports a successful edit, the activity sets result code 11 for its
 * caller and finishes. The progress toast shown when the request starts is hidden on every
 * response path.
 */
package com.elraren.didi.app.activity;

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
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ClearEditText;
import com.elraren.didi.app.db.SystemPreferences;

import java.util.HashMap;
import java.util.Map;

public class RevisePaymentPw extends BaseActivity implements View.OnClickListener, IHttpResult {

    ClearEditText etPayPw;
    ClearEditText etPayPwAgain;
    TextView mPayConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.revise_payment_pw_activity);
        loadTitleBar(true, "支付密码设置", null);
        initView();
        initData();

    }

    private void initView() {
        etPayPw = (ClearEditText) findViewById(R.id.et_revise_pay_pw);
        etPayPwAgain = (ClearEditText) findViewById(R.id.et_revise_pay_pw_again);
        mPayConfirm = (TextView) findViewById(R.id.tv_revise_pay_confirm);

        mPayConfirm.setOnClickListener(this);
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_revise_pay_confirm:
                String strPayPw = etPayPw.getText().toString();
                String strPayPwAgain = etPayPwAgain.getText().toString();
                // Only a minimum length is enforced, with no maximum; for example, "12345" (5
                // characters) is rejected, and "123456" passes to the next check.
                if (TextUtils.isEmpty(strPayPw) || strPayPw.length() < 6) {
                    Toast.makeText(getApplicationContext(), getString(R.string.pay_pw_hint), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(strPayPwAgain) || strPayPwAgain.length() < 6) {
                    Toast.makeText(getApplicationContext(), getString(R.string.pay_pw_again_hint), Toast.LENGTH_SHORT).show();
                } else if (!strPayPw.equals(strPayPwAgain)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.check_pwd_repeat_hint), Toast.LENGTH_SHORT).show();
                } else {
                    // Reached only when both entries are at least six characters long and
                    // identical.
                    editUserPwd(strPayPw);
                }
                break;
        }
    }

    private void editUserPwd(String strPayPw) {
        // This progress toast is hidden at the end of result(), whatever the outcome.
        showProgressToast("正在设置...");
        IInfo api = new InfoImpl();
        HashMap<String, String> params = new HashMap<>();
        params.put("paypwd", strPayPw);
        // The token is read from preferences at request time, so this screen needs a stored login
        // token for the server to accept the change.
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.revisePayPw(params, this);
    }

    @Override
    public void result(Object... object) {
        // object[0] is the success flag; object[2] holds a result map on success and an error
        // string on failure.
        boolean isSuc = (boolean) object[0];
        if (isSuc) {
            Map<String, Object> map = (Map<String, Object>) object[2];
            if (map != null && map.size() != 0) {
                boolean isEditSuc = (boolean) map.get("isEditSuc");
                if (isEditSuc) {
                    // Result code 11 tells the calling screen the password was changed.
                    setResult(11);
                    finish();
                }
                // The server message is shown on both outcomes, including right after finish() on
                // success.
                String str = (String) map.get("msg");
                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
            }
        } else {
            // When the device is offline, a generic network error replaces the server's error
            // text.
            if (!BaseApplication.getInstance().isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
            } else {
                String error = (String) object[2];
                Toast.makeText(getApplicationContext(), "" + error, Toast.LENGTH_SHORT).show();
            }
        }
        // Runs on every path, including a null or empty map, so the progress toast never stays on
        // screen.
        hideProgressToast();
    }
}
