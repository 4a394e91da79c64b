/*
 * Collects a phone number to bind, asks the server whether it is already registered, and then
 * takes one of two paths. An unregistered number gets an SMS code and opens
 * UserPhoneVerCodeActivity with flag 3. A registered number opens UserLoginBindInputPwdActivity,
 * but only when the launching intent carries an openid. onClick validates the input and starts
 * checkAccount, and result chains sendCode after an unregistered check. The agreement choice is
 * kept as a Boolean tag on imgCheck. Both children use request code 4.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IUser;
import com.elraren.didi.app.api.impl.UserImpl;
import com.elraren.didi.app.customView.ClearEditText;
import com.elraren.didi.app.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**  绑定手机号，填写账号
 * @Title: UserLoginBindActivity.java
 * @Package com.elraren.didi.app.activity
 */
public class UserLoginBindActivity extends BaseActivity implements View.OnClickListener,IHttpResult{
    public static int TYPE_BIND = 1;
    ClearEditText etPhone;
    ImageView imgCheck;
    TextView tvAgreement,tvNext;
    /**
     * Set when Next passes validation; sendCode and both child intents read it, so it must still
     * hold the checked number when the replies arrive.
     */
    String strPhone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login_bind);
        loadTitleBar(true, "绑定手机",null);
        initialView();
    }

    private void initialView(){
        etPhone = (ClearEditText) findViewById(R.id.et_phone);
        tvNext = (TextView) findViewById(R.id.tv_next);
        tvNext.setOnClickListener(this);
        tvAgreement = (TextView) findViewById(R.id.tv_agreement);
        imgCheck = (ImageView) findViewById(R.id.img_check);
        // The Boolean tag is the only record of whether the agreement is accepted; onClick flips
        // it and result reads it to decide whether Next may be enabled again.
        imgCheck.setTag(true);  //默认已勾选
        imgCheck.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.img_check:        //是否同意协议
                // Tag true means currently accepted, so this click unchecks it, disabling and
                // greying Next; false re-checks it and enables Next. The tag is flipped after the
                // visuals so it matches the icon now shown.
                boolean isCheck = (boolean) v.getTag();
                if(isCheck){
                    tvNext.setEnabled(false);
                    imgCheck.setImageResource(R.drawable.logged_09_grey);
                    tvNext.setBackgroundResource(R.drawable.shape_border_small_light_gray);
                }else{
                    tvNext.setEnabled(true);
                    imgCheck.setImageResource(R.drawable.logged_09);
                    tvNext.setBackgroundResource(R.drawable.selector_main_color_bt_bg);
                }
                imgCheck.setTag(!isCheck);
                break;
            case R.id.tv_next:          //点击下一步

                // Empty input and numbers that StringUtil.isPhone rejects only show a toast. A
                // valid number starts the check and disables Next, so a second tap cannot start
                // another request while this one is pending.
                strPhone = etPhone.getText().toString();
                if(TextUtils.isEmpty(strPhone)){
                    Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                }else if(!StringUtil.isPhone(strPhone)){
                    Toast.makeText(getApplicationContext(), getString(R.string.error_mobile_hint), Toast.LENGTH_SHORT).show();
                }else{
                    showProgressToast("正在发送...");
                    checkAccount(strPhone);    //验证账号是否注册过
                    tvNext.setEnabled(false);
                }
                break;
            case R.id.tv_agreement:     //服务使用协议
                startActivity(new Intent(getApplicationContext(), AgreementActivity.class));
                break;
        }
    }

    /**
     * The registration check goes through IUser.checkPhone with the key "phone", and its reply
     * comes back to result under flag 1.
     */
    private void checkAccount(String phone) {
        HashMap<String,String> params = new HashMap<String,String>();
        IUser api = new UserImpl();
        params.put("phone", phone);
        api.checkPhone(params, this);
    }

    /**
     * Requests an SMS code for strPhone with type "1", and the reply comes back to result as flag
     * 2. It is called only from result after the number was found unregistered, so the progress
     * toast from onClick stays up across both requests.
     */
    private void sendCode() {
        HashMap<String,String> params = new HashMap<String,String>();
        IUser api = new UserImpl();
        params.put("account", strPhone);
        params.put("type", "1");
        api.appSendCode(params, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void result(Object... object) {
        // Replies arrive as [success, request flag, map]. Flag 1 answers checkPhone and flag 2
        // answers appSendCode. A reply that ends the request hides the progress toast, and Next
        // comes back only while the agreement is checked.
        boolean isSuc = (Boolean) object[0];
        if(isSuc){
            int flag = (int) object[1];
            Map<String,Object> map = (Map<String, Object>) object[2];
            switch (flag) {
                case 1:     //验证账号是否存在
                    if(null != map && map.size() != 0){
                        // isRegister false continues to SMS sending without hiding the progress. A
                        // registered number proceeds only when this screen was opened with an
                        // openid extra: the caller's extras plus the account go to the password
                        // screen, and Next stays disabled while that screen is open.
                        boolean isRegister = (boolean) map.get("isRegister");
                        if(!isRegister){
                            sendCode();      //发送短信验证码
                        }else if(getIntent().hasExtra("openid")){
                            hideProgressToast();
                            startActivityForResult(new Intent(getApplicationContext(), UserLoginBindInputPwdActivity.class)
                                    .putExtras(getIntent()).putExtra("account", strPhone), 4);
                        }else{
                            hideProgressToast();
                            Toast.makeText(getApplicationContext(), "账号已注册", Toast.LENGTH_SHORT).show();
                            tvNext.setEnabled((Boolean) imgCheck.getTag());
                        }
                    }else{
                        hideProgressToast();
                        tvNext.setEnabled((Boolean) imgCheck.getTag());
                    }
                    break;
                case 2:     //发送验证码短信
                    if(null != map && map.size() != 0){
                        String msg;
                        // isSend true opens the code screen with flag 3, and false means the
                        // server refused a repeat send. putExtras runs after phone and flag, so an
                        // extra of the same name in this screen's intent would replace them.
                        boolean isSend = (boolean) map.get("isSend");
                        if(isSend){
                            msg = getString(R.string.send_vercode_suc);
                            startActivityForResult(
                                    new Intent(getApplicationContext(), UserPhoneVerCodeActivity.class)
                                    .putExtra("phone", strPhone).putExtra("flag", 3).putExtras(getIntent())
                                    , 4);
                        }else{
                            msg = getString(R.string.send_vercode_repeat);
                        }
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        hideProgressToast();
                        tvNext.setEnabled((Boolean) imgCheck.getTag());
                    }else{
                        hideProgressToast();
                        tvNext.setEnabled((Boolean) imgCheck.getTag());
                    }
                    break;
                default:
                    break;
            }
        }else{
            hideProgressToast();
            tvNext.setEnabled((Boolean) imgCheck.getTag());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 44 from either child becomes 33 for this screen's caller. Any other return still
        // finishes this screen, so backing out of a child also closes the bind step.
        if(requestCode == 4 && resultCode == 44){    //绑定成功
            setResult(33);
        }
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }
}
