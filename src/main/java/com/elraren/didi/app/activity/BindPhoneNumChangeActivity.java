/*
 * Lets a signed-in user bind a phone number in two steps: the number typed in is sent to the
 * server to request a verification code, and the code typed in is then sent with that number to be
 * checked. Both requests go through InfoImpl with this activity as the IHttpResult callback, and
 * result tells the replies apart by the flag in object[1]. A successful code request enables
 * submit and starts a one-second countdown on the handler that keeps the retry button disabled
 * until it runs out. A successful check stores the number on the application's user and finishes
 * with result code 22, while backing out through the dialog finishes with result code 0.
 */
package com.elraren.didi.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IInfo;
import com.elraren.didi.app.api.impl.InfoImpl;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ClearEditText;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.db.SystemPreferences;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneNumChangeActivity extends BaseActivity implements View.OnClickListener, IHttpResult{


    TextView tvSubmit,tvRetry;
    final int TIME = HomeConfig.GET_VERCODE_TIME; // 再次获取时间
    /**
     * Seconds left before retry is enabled again; the handler counts it down, and it is reset to
     * TIME when it reaches zero or a new code is sent.
     */
    int countDown = TIME;
    ClearEditText etPhone,etVerCode;
    TextView tvBack,tvServiceTel;
    /**
     * Set by verifyCode before the request goes out, and read back in result when the check
     * succeeds.
     */
    private String submittedPhone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phonenum_change);
        loadTitleBar(true,"绑定手机",null);
        initialView();
    }

    private void initialView() {
        this.tvServiceTel=(TextView) findViewById(R.id.tv_service_tel);
        this.tvServiceTel.setText("客服电话:"+getString(R.string.hot_line_no));
        this.etPhone = (ClearEditText) findViewById(R.id.et_phone_num);
        this.etVerCode = (ClearEditText) findViewById(R.id.et_phone_vercode);
        this.tvSubmit = (TextView) findViewById(R.id.tv_submit);
        this.tvRetry = (TextView) findViewById(R.id.tv_retry);
        this.tvBack = (TextView) findViewById(R.id.left_btn);
        this.tvBack.setOnClickListener(this);
        this.tvSubmit.setOnClickListener(this);
        this.tvRetry.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read once for both buttons; the back case does not use it.
        String strPhoneNum = this.etPhone.getText().toString();
        switch(v.getId()){
            case R.id.left_btn:
                onBackPressed();
                break;
            case R.id.tv_retry:
                if(TextUtils.isEmpty(strPhoneNum)){
                    Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                bindSendMsg(strPhoneNum);
                break;
            case R.id.tv_submit:
                String verCode = this.etVerCode.getText().toString();
                if(TextUtils.isEmpty(strPhoneNum)){
                    Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(verCode)) {// 验证码不能为空
                    Toast.makeText(getApplicationContext(), getString(R.string.none_vercode_hint),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                verifyCode(verCode,strPhoneNum);
                break;
        }
    }
    /**
     * Requests a code for the given number with type 4, f 0 and the stored token; result handles
     * the reply.
     */
    private void bindSendMsg(String phone) {
        IInfo api = new InfoImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("f","0");
        params.put("phone",phone);
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        params.put("type","4");
        api.bindSendMsg(params, this);
        showProgressToast("正在发送...");
    }

    /**
     * Sends the code with the same type and f values that bindSendMsg used, so the check matches
     * the request that produced the code.
     */
    private void verifyCode(String code,String phone) {
        IInfo api = new InfoImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone",phone);
        params.put("f","0");
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        params.put("type","4");
        params.put("code", code);
        submittedPhone = phone;
        api.bindValidMsg(params, this);
        showProgressToast("正在验证...");
    }


    /**
     * Drives the retry countdown. Each message shows the remaining seconds, decrements countDown
     * and posts message 1 again after 1000 ms. With TIME 3 the button reads 3, 2 and 1 over three
     * seconds, and the fourth message restores the text, background and enabled state and resets
     * countDown to TIME for the next send.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (countDown > 0) {
                tvRetry.setText(countDown + "秒后重发");
                countDown--;

                // Reposting itself is what keeps the countdown going; nothing else schedules the
                // later ticks.
                handler.sendEmptyMessageDelayed(1, 1000);
            }else {
                tvRetry.setText("重新发送");
                tvRetry.setBackgroundResource(R.drawable.selector_getvercode_btn_bg);
                tvRetry.setEnabled(true);
                countDown = TIME;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it asks for confirmation first.
        showDialog();
    }
    private void showDialog(){
        final CustomDialog cDialog =backHintDialog(this, Effectstype.Fadein,null,"放弃绑定手机号？",300,"取消","确定");
        // The listener given to setConfirmClick only closes the dialog and leaves the user on this
        // screen.
        cDialog.setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
            }
        }).setCancelClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindPhoneNumChangeActivity.this.setResult(0);
                BindPhoneNumChangeActivity.this.finish();
                cDialog.dismiss();
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void result(Object... object) {
        // object[0] is the success flag. On failure object[2] holds the error text and object[1]
        // is not read.
        boolean isSuc = (Boolean) object[0];
        if (! isSuc) {
            // With no network, the generic network error replaces the server text; ""+error turns
            // a null error into the text null.
            if(! BaseApplication.getInstance().isNetworkAvailable()){
                Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error,Toast.LENGTH_SHORT).show();
            }else{
                String error = (String) object[2];
                Toast.makeText(getApplicationContext(), ""+error,Toast.LENGTH_SHORT).show();
            }
            hideProgressToast();
            return ;
        }
        int callBackFlag = (Integer) object[1];
        Map<String, Object> map = null;
        switch(callBackFlag){
            case 1://绑定发送验证码
                map = (Map<String, Object>) object[2];
                // An empty or missing map skips the UI update, but the progress toast is still
                // hidden after the switch.
                if(map == null || map.size() == 0){
                    break;
                }
                boolean isSendSuc = (Boolean) map.get("isSendSuc");
                if(isSendSuc){
                    this.tvSubmit.setEnabled(true);
                    this.tvSubmit.setBackgroundResource(R.drawable.selector_main_color_bt_bg);
                    // Dropping any pending tick before restarting keeps a single countdown chain;
                    // two chains would each decrement countDown, and the display would skip
                    // seconds.
                    handler.removeMessages(1);
                    countDown = TIME;
                    handler.sendEmptyMessage(1);
                    this.tvRetry.setBackgroundResource(R.drawable.shape_getvercode_btn_none);
                    this.tvRetry.setEnabled(false);
                    String msg = getResources().getString(R.string.send_mag_card);
                    Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
                }else{
                    String msg = (String) map.get("msg");
                    Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                map = (Map<String, Object>) object[2];
                if(map == null || map.size() == 0){
                    break;
                }
                String msg = null;
                boolean b = (Boolean) map.get("isVerifySuc");
                if(b){
                    // The number is the one that was sent with the code for checking.
                    String account = submittedPhone;
                    BaseApplication.getInstance().user.setPhone(account);
                    // BindVerifyPhoneCodeActivity pairs this 22 with its request code 2 to report
                    // success. The toast below is still shown after finish.
                    setResult(22);
                    finish();
                    msg = "绑定成功";
                }else{
                    msg = (String) map.get("msg");
                }
                Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
                break;
        }
        hideProgressToast();
    }

    @Override
    protected void onDestroy() {
        // Removing all pending ticks stops the handler from touching the views once the activity
        // is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
