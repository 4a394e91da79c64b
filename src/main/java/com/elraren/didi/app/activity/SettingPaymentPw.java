/*
 * Lets the user type a payment password twice, checks both entries on the device, and sends the
 * password with the stored token to the server through InfoImpl.openPayPw. onClick runs the checks
 * in order and stops at the first failure with a toast. Only when all checks pass does editUserPwd
 * show a progress toast and start the request, with this activity as the callback. result reads
 * the answer, closes the screen with result code 22 when the map reports isEditSuc, and hides the
 * progress toast whenever it runs to its end.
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

public class SettingPaymentPw extends BaseActivity implements View.OnClickListener,IHttpResult{
    ClearEditText etPayPw;
    ClearEditText etPayPwAgain;
    TextView mPayConfirm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.revise_payment_pw_activity);
        loadTitleBar(true,"支付密码设置",null);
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
        switch (v.getId()){
            case R.id.tv_revise_pay_confirm:
                String strPayPw = etPayPw.getText().toString();
                String strPayPwAgain = etPayPwAgain.getText().toString();
                // Rejects an empty field or one shorter than six characters. For example "12345"
                // fails here, so the second field and the match check are never looked at.
                if (TextUtils.isEmpty(strPayPw) || strPayPw.length() < 6){
                    Toast.makeText(getApplicationContext(), getString(R.string.pay_pw_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(strPayPwAgain) || strPayPwAgain.length() < 6){
                    Toast.makeText(getApplicationContext(), getString(R.string.pay_pw_again_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reached only after both lengths pass, so a mismatch toast means both entries
                // were at least six characters long.
                if (!strPayPw.equals(strPayPwAgain)){
                    Toast.makeText(getApplicationContext(), getString(R.string.check_pwd_repeat_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
                editUserPwd(strPayPw);
                break;
        }
    }

    private void editUserPwd(String strPayPw) {
        showProgressToast("正在设置...");
        IInfo api = new InfoImpl();
        HashMap<String,String> params = new HashMap<>();
        params.put("paypwd",strPayPw);
        // The token is read from SystemPreferences at send time, not when the screen opens.
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.openPayPw(params,this);
    }

    @Override
    public void result(Object... object) {
        // object[0] tells whether the call succeeded. On success object[2] is a result map; on
        // failure it is an error message string.
        boolean isSuc = (boolean) object[0];
        if (isSuc){
            Map<String,Object> map = (Map<String, Object>) object[2];
            if (map != null && map.size() != 0){
                boolean isEditSuc = (boolean) map.get("isEditSuc");
                if (isEditSuc){
                    setResult(22);
                    finish();
                }
                // The server's msg is shown whatever isEditSuc was, so a success also shows its
                // message as the screen closes.
                String str = (String) map.get("msg");
                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
            }
        }else{
            // Connectivity is checked again here, so an offline failure shows the network toast
            // instead of the server's error text.
            if (!BaseApplication.getInstance().isNetworkAvailable()){
                Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
            }else{
                String error = (String) object[2];
                Toast.makeText(getApplicationContext(), "" + error, Toast.LENGTH_SHORT).show();
            }
        }
        hideProgressToast();
    }
}
