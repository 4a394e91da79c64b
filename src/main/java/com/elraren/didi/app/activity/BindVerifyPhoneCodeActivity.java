/*
 * Confirms the user's current binding before letting them change it. The launching intent supplies
 * flag, 0 for phone and 1 for email, and a SecutitySettingMsgBean; the bean's masked value of the
 * bound phone or email is shown, and its full value is copied onto the application's user. The
 * user requests a code and enters it, and the type and f parameters of both requests are derived
 * from flag, from whether the user has a phone, and from isNewBindEmail. A successful check opens
 * BindPhoneNumChangeActivity or BindEmailChangeActivity for a result. When that screen returns,
 * this one finishes too, passing result code 11 on when the child reported success.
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
import com.elraren.didi.app.api.IInfo;
import com.elraren.didi.app.api.impl.InfoImpl;
import com.elraren.didi.app.bean.SecutitySettingMsgBean;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ClearEditText;
import com.elraren.didi.app.db.SystemPreferences;

import java.util.HashMap;
import java.util.Map;

public class BindVerifyPhoneCodeActivity extends BaseActivity implements View.OnClickListener, IHttpResult{


    TextView tvVerify,tvRetry,tvHint;
    TextView tvHintPhone,tvServiceTel;
    final int TIME = HomeConfig.GET_VERCODE_TIME; // 再次获取时间
    int countDown = TIME;
    ClearEditText etVerCode;
    SecutitySettingMsgBean bean;
    String verCode = "";

    /**
     * 0 selects the phone path and 1 the email path. Any other value leaves the title and hints
     * empty, and the click handlers treat every value other than 0 like 1.
     */
    int flag = -1;
    /**
     * Stays true unless flag is 1 and the bean shows an email already bound. It picks type 6 over
     * 5, and f 0 over 1, for the email requests.
     */
    boolean isNewBindEmail = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phonenum);

        this.flag = getIntent().getIntExtra("flag",-1);
        bean = (SecutitySettingMsgBean) getIntent().getSerializableExtra("bean");
        String title="";
        String hideStr="";
        String hint="";
       // With flag 0 a bound phone takes precedence over a bound email for the hint, and with flag
       // 1 the order is reversed. If neither is bound, both strings stay empty.
       switch (flag){
           case 0:
               title="绑定手机";
               if (BaseApplication.getInstance().user!= null){
                   if (bean.phone.flag){
                       // Setting the user's phone here matters later, because onClick,
                       // bindSendMsg, verifyCode and result all branch on whether user.getPhone()
                       // is null.
                       BaseApplication.getInstance().user.setPhone(bean.phone.phone);
                       hideStr= "您当前绑定的手机号码:"+bean.phone.val;
                       hint="手机更换或遗失？请联系客服申诉解除绑定。";
                   }else if(bean.email.flag){
                       BaseApplication.getInstance().user.setEmail(bean.email.email);
                       hideStr= "您当前绑定的邮箱:"+bean.email.val;
                       hint="邮箱更换或遗失？请联系客服申诉解除绑定。";
                   }
               }
               break;
           case 1:
               title="绑定邮箱";
               if (bean.email.flag){
                   BaseApplication.getInstance().user.setEmail(bean.email.email);
                   hideStr= "已绑定的邮箱:"+bean.email.val;
                   isNewBindEmail=false;
                   hint="邮箱更换或遗失？请联系客服申诉解除绑定。";
               }else if(bean.phone.flag){
                   BaseApplication.getInstance().user.setPhone(bean.phone.phone);
                   hideStr= "您当前绑定的手机号码:"+bean.phone.val;
                   hint="手机更换或遗失？请联系客服申诉解除绑定。";
               }
               break;
       }
        loadTitleBar(true,title,null);
        initialView(hideStr,hint);
    }

    private void initialView(String phone,String hint) {
        this.tvHint= (TextView) findViewById(R.id.tv_hint);
        this.tvHint.setText(hint);
        this.tvServiceTel=(TextView) findViewById(R.id.tv_service_tel);
        this.tvServiceTel.setText("客服电话:"+getString(R.string.hot_line_no));
        this.tvHintPhone=(TextView) findViewById(R.id.tv_phone_hint);
        this.etVerCode=(ClearEditText) findViewById(R.id.et_phone_vercode);
        this.tvVerify = (TextView) findViewById(R.id.tv_verify);
        this.tvRetry = (TextView) findViewById(R.id.tv_retry);
        this.tvVerify.setOnClickListener(this);
        this.tvRetry.setOnClickListener(this);
        this.tvHintPhone.setText(phone);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_retry:
                // On the phone path, type is 4 when the user has no phone and 3 when one is bound.
                // On the email path it is 6 for a new binding and 5 when an email is already
                // bound. On the phone path with no user, nothing is sent.
                if (flag==0){
                    if (BaseApplication.getInstance().user!=null) {
                        if (BaseApplication.getInstance().user.getPhone() == null) {
                            bindSendMsg("4");
                        } else {
                            bindSendMsg("3");
                        }
                    }
                }else{
                    if (isNewBindEmail){
                        bindSendMsg("6");
                    }else{
                        bindSendMsg("5");
                    }
                }
                break;
            case R.id.tv_verify:
                 verCode = this.etVerCode.getText().toString();
                if (TextUtils.isEmpty(verCode)) {// 验证码不能为空
                    Toast.makeText(getApplicationContext(), getString(R.string.none_vercode_hint),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // verifyCode gets the same type the code request used, so the check matches the
                // code that was sent.
                if (flag==0){
                    if (BaseApplication.getInstance().user!=null) {
                        if (BaseApplication.getInstance().user.getPhone() == null) {
                            verifyCode("4", verCode);
                        } else {
                            verifyCode("3", verCode);
                        }
                    }
                }else{
                    if (isNewBindEmail){
                        verifyCode("6", verCode);
                    }else{
                        verifyCode("5", verCode);
                    }
                }
                break;

        }
    }

    private void bindSendMsg(String type) {
        IInfo api = new InfoImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        // f follows the same branches as type: on the phone path 1 with no phone and 0 otherwise,
        // on the email path 0 for a new binding and 1 when one exists. For example, flag 1 with an
        // email bound gives type 5 and f 1.
        if (flag==0){
        if (BaseApplication.getInstance().user!=null) {
            if (BaseApplication.getInstance().user.getPhone() == null) {
                params.put("f", "1");
            } else {
                params.put("f", "0");
            }
        }
        }else{
            if (isNewBindEmail){
                params.put("f", "0");
            }else{
                params.put("f", "1");
            }
        }
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        params.put("type",type);
        api.bindSendMsg(params, this);
        showProgressToast("正在发送...");
    }

    private void verifyCode(String type,String code) {
        IInfo api = new InfoImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        if (flag==0){
            if (BaseApplication.getInstance().user!=null) {
                if (BaseApplication.getInstance().user.getPhone() == null) {
                    params.put("f", "1");
                } else {
                    params.put("f", "0");
                }
            }
        }else{
            if (isNewBindEmail){
                params.put("f", "0");
            }else{
                params.put("f", "1");
            }
        }
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        params.put("type",type);
        params.put("code", code);
        api.bindValidMsg(params, this);
        showProgressToast("正在验证...");
    }


    /**
     * Same one-second countdown as the change screen. Each tick shows and decrements countDown and
     * reposts message 1; at zero it restores the retry button and resets countDown to TIME.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (countDown > 0) {
                tvRetry.setText(countDown + "秒后重发");
                countDown--;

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2 with 22 and request 3 with 33 are the success pairs from the two change
        // screens; BindPhoneNumChangeActivity returns 22 on success and 0 when abandoned.
        if(requestCode == 2 && resultCode == 22 ||
                requestCode == 3 && resultCode == 33 ) {
            setResult(11);
        }
        // finish runs whenever a child returns, so abandoning the change also closes this screen,
        // in that case without setting result 11.
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void result(Object... object) {
        boolean isSuc = (Boolean) object[0];
        if (! isSuc) {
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
                if(map == null || map.size() == 0){
                    break;
                }
                boolean isSendSuc = (Boolean) map.get("isSendSuc");
                if(isSendSuc){
                    this.tvVerify.setEnabled(true);
                    this.tvVerify.setBackgroundResource(R.drawable.selector_main_color_bt_bg);
                    // Cancelling pending ticks first keeps a single countdown chain running when a
                    // code is sent again.
                    handler.removeMessages(1);
                    countDown = TIME;
                    handler.sendEmptyMessage(1);
                    this.tvRetry.setBackgroundResource(R.drawable.shape_getvercode_btn_none);
                    this.tvRetry.setEnabled(false);
                }
                String s = (String) map.get("msg");
                // The toast is chosen by binding kind, whatever isSendSuc was. On the phone path
                // it depends on whether the user has a phone, and on the email path on whether a
                // bound email is stored in preferences.
                if(this.flag == 0){
                    if(BaseApplication.getInstance().user.getPhone()!=null){
                        Toast.makeText(getApplicationContext(),R.string.send_mag_card, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getApplicationContext(),R.string.send_mail_mag_card, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    String bindEmail = SystemPreferences.getString(HomeConfig.KEY_BIND_EMAIL);
                    if(!TextUtils.isEmpty(bindEmail)){
                        Toast.makeText(getApplicationContext(),R.string.send_mail_mag_card, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getApplicationContext(),R.string.send_mag_card, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 2:
                map = (Map<String, Object>) object[2];
                if(map == null || map.size() == 0){
                    break;
                }
                boolean b = (Boolean) map.get("isVerifySuc");
                if(b){
                    // The request code given here is what onActivityResult pairs with the returned
                    // result code.
                    switch (flag){
                        case 0:
                            startActivityForResult(new Intent(getApplicationContext(), BindPhoneNumChangeActivity.class),2);
                            break;
                        case 1:
                            startActivityForResult(new Intent(getApplicationContext(), BindEmailChangeActivity.class),3);
                            break;
                    }
                }
                // The server's msg is shown whether the check passed or failed.
                String msg = (String) map.get("msg");
                Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
                break;
        }
        hideProgressToast();
    }

    @Override
    protected void onDestroy() {
        // Clearing pending ticks keeps the handler from updating views after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
