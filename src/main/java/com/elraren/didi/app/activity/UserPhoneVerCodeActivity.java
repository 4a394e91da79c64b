/*
 * Checks a code sent to a phone number or email, in one of three flows chosen by the flag extra: 2
 * registers, 3 binds, and any other value (default 0) resets a forgotten password. Register and
 * bind use appSendCode and checkCode; the reset flow sends and checks through userFindPassword.
 * onClick sends or resends a code and submits the typed one. result handles each reply by its
 * request flag and, after a passing check, opens the matching password screen. A Handler counts
 * down from HomeConfig.GET_VERCODE_TIME once per second and keeps retry disabled until it reaches
 * zero. onActivityResult translates each child's result code before finishing.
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
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IUser;
import com.elraren.didi.app.api.impl.UserImpl;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ClearEditText;
import com.elraren.didi.app.utils.StringUtil;
import com.elraren.didi.app.utils.TextViewUtil;

import java.util.HashMap;
import java.util.Map;

/**   手机获取验证码
 * @Title: UserPhoneVerCodeActivity.java
 * @Package com.elraren.didi.app.activity
 */
public class UserPhoneVerCodeActivity extends BaseActivity implements View.OnClickListener, IHttpResult{
    TextView tvHintPhone,tvVerify,tvRetry;
    ClearEditText etVerCode;
    /**
     * countDown runs from TIME down to 0 and is reset to TIME when the countdown ends. Once the
     * first tick has run, countDown != TIME means a countdown is in progress.
     */
    final int TIME = HomeConfig.GET_VERCODE_TIME;
    int countDown = TIME;
    int flag = 0;                   //0：默认（忘记密码）   2：注册   3：绑定
    String strPhone = "", verCode = "";
    /**
     * Tells result which reset request a flag-1 reply belongs to: true for a resend via sendMsg,
     * false for a check via checkMsg. Both use userFindPassword and reply under the same flag.
     */
    boolean isSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_phonevercode);
        loadTitleBar(true, "验证手机",null);
        // A missing flag extra gives 0, which takes the forgotten-password path.
        flag = getIntent().getIntExtra("flag", 0);
        strPhone = getIntent().getStringExtra("phone");
        String hideStr = strPhone;
        // Emails are masked by emilHide and phones by phoneHide with 3, 7, 4, and the masked value
        // is then wrapped in a fixed prefix and suffix.
        if(StringUtil.isEmail(strPhone)){
            hideStr = StringUtil.emilHide(strPhone);
            hideStr = "请输入发送到"+hideStr+"的邮箱验证码";
        }else{
            hideStr = StringUtil.phoneHide(strPhone, 3, 7, 4);
            hideStr = "请输入发送到"+hideStr+"的短信验证码";
        }
        initialView(hideStr);

        // Registration arrives with no code sent yet, so it triggers the retry click to send one.
        // Other flags treat a code as already sent, so only the countdown starts and retry stays
        // disabled.
        if(flag == 2){
            tvRetry.performClick();
        }else{
            tvRetry.setBackgroundResource(R.drawable.shape_border_small_light_gray);
            handler.sendEmptyMessage(1);    //开始倒计时
            tvRetry.setEnabled(false);
        }
    }
    private void initialView(String hideStr){
        tvHintPhone = (TextView) findViewById(R.id.tv_phone_hint);
        etVerCode = (ClearEditText) findViewById(R.id.et_phone_vercode);
        tvVerify = (TextView) findViewById(R.id.tv_verify);
        tvRetry = (TextView) findViewById(R.id.tv_retry);
        tvVerify.setOnClickListener(this);
        tvRetry.setOnClickListener(this);
        // The prefix and both suffixes built in onCreate are six characters each, so the arguments
        // 6 and length-6 line up with the masked value between them.
        tvHintPhone.setText(
                TextViewUtil.setForegroundColorSpan(hideStr, 6, hideStr.length()-6, getString(R.string.main_color))
                 );
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.tv_retry:             // 重发验证码
                // Retry stays disabled until a reply arrives. result re-enables it on a refusal or
                // a failure, and after a successful send the countdown re-enables it.
                showProgressToast("正在发送...");
                if(flag == 2 || flag == 3){      //注册/绑定
                    sendCode();
                }else{
                    // isSend must be set before sendMsg because its reply shares flag 1 with a
                    // code check.
                    isSend = true;
                    sendMsg();
                }
                tvRetry.setEnabled(false);
                break;
            case R.id.tv_verify:            // 验证码
                verCode = etVerCode.getText().toString();
                if(TextUtils.isEmpty(verCode)){
                    Toast.makeText(getApplicationContext(), getString(R.string.none_vercode_hint), Toast.LENGTH_SHORT).show();
                }else{
                    showProgressToast("正在验证...");
                    // Register and bind check through checkCode, whose reply is flag 3. Other
                    // flags use checkMsg after clearing isSend, so result reads the flag-1 reply
                    // as a check.
                    if(flag == 2 || flag == 3){      //注册/绑定
                        checkCode(verCode);
                    }else{
                        isSend = false;
                        checkMsg(verCode);
                    }
                }
                break;

        }
    }

    /**
     *验证校验码
     * @param code
     */
    private void checkCode(String code) {
        // Sends type "1", the same type that sendCode here and in UserLoginBindActivity uses when
        // requesting the code.
        HashMap<String,String> params = new HashMap<String,String>();
        IUser api = new UserImpl();
        params.put("account", strPhone);
        params.put("type", "1");
        params.put("code", code);
        api.checkCode(params, this);
    }
    private void sendCode() {
        HashMap<String,String> params = new HashMap<String,String>();
        IUser api = new UserImpl();
        params.put("account", strPhone);
        params.put("type", "1");
        api.appSendCode(params, this);
    }

    /**
     * 发送短信验证码
     */
    private void sendMsg(){
        // Calls the same API as checkMsg but sends only the account, with no code.
        IUser api = new UserImpl();
        HashMap<String , String> params = new HashMap<String, String>();
        params.put("account", strPhone);
        api.userFindPassword(params, this);
    }

    /**
     * 验证短信验证码
     * @param msg
     */
    private void checkMsg(String msg){
        IUser api = new UserImpl();
        HashMap<String , String> params = new HashMap<String, String>();
        params.put("account", strPhone);
        params.put("code", msg);
        api.userFindPassword(params, this);
    }

    /**
     * Each tick shows the remaining seconds, decrements countDown and schedules the next tick one
     * second later. At zero it restores and enables retry and resets countDown. With TIME 3, for
     * example, ticks show 3, 2 and 1, and the fourth tick enables retry.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (countDown > 0) {
                tvRetry.setText(countDown +"秒后重发");
                countDown--;
                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                tvRetry.setText("重新发送");
                tvRetry.setBackgroundResource(R.drawable.selector_main_color_bt_bg);
                tvRetry.setEnabled(true);
                countDown = TIME;
            }
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    public void result(Object... object) {
        boolean isSuc = (Boolean) object[0];
        if(isSuc){
            // Flag 1 comes from userFindPassword, and isSend tells a send from a check. Flag 2
            // comes from appSendCode and flag 3 from checkCode.
            int httpFlag = (int) object[1];
            Map<String, Object> map = (Map<String, Object>) object[2];
            switch (httpFlag) {
                case 1:     // 发送/验证短信验证码
                    if(null != map && map.size() != 0){
                        if(isSend){             //重发
                            String msg;
                            // For a resend, a true isSend in the map starts the countdown. False
                            // means a repeat send was refused, and retry is enabled at once.
                            boolean isSend0 = (boolean) map.get("isSend");
                            if(isSend0){
                                msg = getString(R.string.send_mag_card);
                                handler.sendEmptyMessage(1);        //开始倒计时
                                tvRetry.setBackgroundResource(R.drawable.shape_border_small_light_gray);
                            }else{
                                msg = getString(R.string.send_vercode_repeat);
                                tvRetry.setEnabled(true);
                            }
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }else{          //验证
                            String msg;
                            // For a reset check, the map's isSend key carries the pass result. A
                            // pass opens the reset-password screen with the phone and code under
                            // request 3.
                            boolean isSend0 = (boolean) map.get("isSend");
                            if(isSend0){
                                msg = getString(R.string.check_suc);
                                startActivityForResult(
                                        new Intent(getApplicationContext(), UserForgetSettingPwActivity.class)
                                        .putExtra("strPhone", strPhone).putExtra("verCode", verCode)
                                        , 3);
                            }else{
                                msg = getString(R.string.check_fail);
                            }
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 2:     // 发送手机验证码
                    if(null != map && map.size() != 0){
                        String msg;
                        boolean isSend0 = (boolean) map.get("isSend");
                        if(isSend0){
                            msg = getString(R.string.send_mag_card);
                            handler.sendEmptyMessage(1);        //开始倒计时
                            tvRetry.setBackgroundResource(R.drawable.shape_border_small_light_gray);
                        }else{
                            msg = getString(R.string.send_vercode_repeat);
                            tvRetry.setEnabled(true);
                        }
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:     //手机验证码验证
                    if(null != map && map.size() != 0){
                        String msg;
                        // A true isPass opens UserRegisterSettingPwActivity. Registration uses
                        // request 4 with isbind false. Binding uses request 5 and forwards this
                        // screen's extras after adding isbind true to its own intent.
                        boolean isSend0 = (boolean) map.get("isPass");
                        if(isSend0){
                            msg = getString(R.string.check_suc);
                            if(flag == 2){  //注册
                                startActivityForResult(
                                        new Intent(getApplicationContext(), UserRegisterSettingPwActivity.class)
                                        .putExtra("strPhone", strPhone).putExtra("verCode", verCode).putExtra("isbind", false)
                                        , 4);
                            }else if(flag == 3){  //绑定
                                startActivityForResult(
                                        new Intent(getApplicationContext(), UserRegisterSettingPwActivity.class)
                                        .putExtra("strPhone", strPhone).putExtra("verCode", verCode).putExtras(getIntent().putExtra("isbind", true))
                                        , 5);
                            }
                        }else{
                            msg = getString(R.string.check_fail);
                        }
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
        else if(!handler.hasMessages(1)){
            tvRetry.setEnabled(true);
        }
        // Hidden for every reply, whatever its flag or outcome.
        hideProgressToast();
    }

    @Override
    protected void onPause() {
        // Pending ticks are dropped so none run while paused. onResume restarts a running countdown.
        handler.removeMessages(1);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // countDown != TIME means a countdown was cut off in onPause, so ticking resumes from the
        // saved value; at TIME nothing restarts.
        if(countDown != TIME && !handler.hasMessages(1)){
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Child codes map to this screen's own: from request 3, 33 becomes 22 and 333 becomes 222;
        // from request 4, 44 becomes 33; from request 5, 55 becomes 44, which
        // UserLoginBindActivity then turns into 33. Any other return still finishes this screen.
        if(requestCode == 3 && resultCode == 33){   //忘记密码成功
            setResult(22);
        }else if(requestCode == 3 && resultCode == 333){
            setResult(222);
        }else if(requestCode == 4 && resultCode == 44){ //设置密码成功
            setResult(33);
        }else if(requestCode == 5 && resultCode == 55){ //设置密码成功
            setResult(44);
        }

        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

}
