/*
 * Lets the signed-in user confirm a payment-password change with an SMS code: it shows the bound
 * phone number in masked form, asks the server to send a code to it and checks the code the user
 * types. Both requests pass this activity as the IHttpResult listener, so every reply arrives in
 * result(), which tells them apart by the flag in args[1]. A successful send starts a one-second
 * Handler countdown that keeps the retry button disabled until it runs out. A successful check
 * opens RevisePaymentPw for a result, and when that returns 11 this screen returns 33 to its own
 * caller and closes.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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

/**
 * 功能：用于发送验证码
 */
public class PaymentPwSendCodeActivity extends BaseActivity implements View.OnClickListener,IHttpResult{
    TextView tvHotLine;
    TextView tvHintPhone;
    ClearEditText etVerCode;
    TextView tvVerify;
    TextView tvRetry;
    /**
     * Full bound phone number of the current user, set in initData. Only the label shows the
     * masked form, while both requests send this raw value as the account.
     */
    private String hideStr;//用于接口请求传递的Str
    String verCode = "";
    final int TIME = HomeConfig.GET_VERCODE_TIME;
    /**
     * Seconds left on the resend countdown. It is reset to TIME before each new countdown and
     * again when one ends, so each send starts from the full value.
     */
    int countDown=TIME;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_pw_send_code_activity);
        loadTitleBar(true, "修改支付密码", null);
        initView();
        initData();
    }

    private void initView() {
        tvHotLine = (TextView)findViewById(R.id.tv_payment_pw_service_tel_send_code);
        tvHintPhone = (TextView)findViewById(R.id.tv_payment_pw_phone_hint_send_code);
        etVerCode = (ClearEditText)findViewById(R.id.et_payment_pw_phone_vercode_send_code);
        tvVerify = (TextView)findViewById(R.id.tv_payment_pw_verify_send_code);
        tvRetry = (TextView)findViewById(R.id.tv_payment_pw_retry_send_code);

        tvVerify.setOnClickListener(this);
        tvRetry.setOnClickListener(this);
    }
    private void initData(){
        hideStr = BaseApplication.getInstance().user.getPhone();
        String phone = "";
        if(!TextUtils.isEmpty(hideStr)){
            phone = StringUtil.phoneHide(hideStr,3,7,4);
        }
        phone = "您当前绑定的手机号码:" + phone;
        tvHintPhone.setText(phone);
        tvHotLine.setText("客服电话："+getString(R.string.hot_line_no));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_payment_pw_retry_send_code:
                bindSendMsg("9");//type=9:修改支付密码
                break;
            case R.id.tv_payment_pw_verify_send_code:
                verCode = etVerCode.getText().toString();
                // An empty code stops here with a toast, so checkSendCode is never called without
                // a code.
                if(TextUtils.isEmpty(verCode)){
                    Toast.makeText(getApplicationContext(), getString(R.string.none_vercode_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
                verifyCode("9", verCode);
                break;
        }
    }

    private void verifyCode(String type, String code) {
        IUser api = new UserImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        params.put("type", type);
        params.put("code", code);
        params.put("account", hideStr);
        api.checkSendCode(params, this);
        showProgressToast("正在验证...");
    }

    private void bindSendMsg(String type) {
        IUser api = new UserImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("account", hideStr);
        params.put("type", type);
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.sendCode(params, this);
        showProgressToast("正在发送...");
    }

    @Override
    public void result(Object... args) {
        // args[0] tells success or failure. On success args[1] is the callback flag and args[2] a
        // result map; on failure args[2] is read as the error text.
        boolean isSuc=(Boolean)args[0];
        if(isSuc){
            int callBackFlag=(Integer)args[1];
            Map<String, Object> map=(Map<String, Object>)args[2];
            switch (callBackFlag){
                // Flag 1 is the reply that carries isSendSuc. An empty map does nothing here but
                // still reaches hideProgressToast below.
                case 1:
                    if(map==null||map.size()==0)
                        break;
                    boolean isSendSuc=(Boolean)map.get("isSendSuc");
                    if(isSendSuc){
                        tvVerify.setEnabled(true);
                        tvVerify.setBackgroundResource(R.drawable.selector_main_color_bt_bg);
                        // A pending tick is dropped before restarting. Otherwise a second send
                        // during a countdown would run two tick chains, and the counter would drop
                        // twice per second.
                        handler.removeMessages(1);
                        countDown=TIME;
                        handler.sendEmptyMessage(1);
                        tvRetry.setBackgroundResource(R.drawable.shape_getvercode_btn_none);
                        tvRetry.setEnabled(false);
                        Toast.makeText(getApplicationContext(), R.string.send_mag_card, Toast.LENGTH_SHORT).show();
                    }else{
                        String msg = (String)map.get("msg");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Flag 2 carries isVerifySuc. A failed check only closes the progress toast, while
                // success opens the password form with request code 1, the code onActivityResult
                // waits for.
                case 2:
                    if(map==null||map.size()==0)
                        break;
                    boolean isVerifySuc=(Boolean)map.get("isVerifySuc");
                    if(isVerifySuc) {
                        startActivityForResult(new Intent(getApplicationContext(), RevisePaymentPw.class), 1);
                    }
                    break;
            }
        }else
        {
            // The network state picks the message. With no network the fixed network error is
            // shown; otherwise the server text is shown, and concatenating it with "" turns a null
            // into "null".
            if(!BaseApplication.getInstance().isNetworkAvailable()){
                //加载网络出错
                Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
            }else{
                String error=(String)args[2];
                Toast.makeText(getApplicationContext(), ""+error, Toast.LENGTH_SHORT).show();
            }
            //net work err
        }
        hideProgressToast();
    }

    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Each tick shows the current value, decrements it and schedules the next tick one
            // second later. With a TIME of 3 the button reads 3, 2, 1, and on the fourth tick it
            // becomes an enabled resend button again.
            if(countDown>0){
                tvRetry.setText(countDown+"秒后重发");
                countDown--;
                handler.sendEmptyMessageDelayed(1, 1000);
            }
            else
            {
                tvRetry.setText("重新发送");
                tvRetry.setBackgroundResource(R.drawable.selector_getvercode_btn_bg);
                tvRetry.setEnabled(true);
                countDown=TIME;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    // Only result 11 from the password form is handled: this screen then returns
                    // 33 and finishes. Any other result leaves it open.
                    case 11:
                        setResult(33);
                        finish();
                        break;

                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing all pending ticks stops the countdown from touching views after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
