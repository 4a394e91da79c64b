/*
 * Entry screen for registration. The user accepts the agreement and enters a phone number,
 * checkAccount asks the server whether the number is taken, and an unregistered number opens
 * UserPhoneVerCodeActivity with flag 2, which sends and checks a code. The agreement choice is
 * kept as a Boolean tag on imgCheck and gates the Next button. onActivityResult passes a finished
 * registration up as 22 and closes this screen whenever the child returns.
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

/**  用户注册
 * @Title: UserRegisterActivity.java
 * @Package com.elraren.didi.app.activity
 */
public class UserRegisterActivity extends BaseActivity implements View.OnClickListener, IHttpResult {

    ClearEditText etPhone;
    ImageView imgCheck;
    TextView tvAgreement,tvNext;
    /**
     * Holds the validated number so that result can pass it to the code screen.
     */
    String strPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        loadTitleBar(true, "用户注册",null);
        initialView();
    }

    private void initialView(){
        etPhone = (ClearEditText) findViewById(R.id.et_phone);
        tvNext = (TextView) findViewById(R.id.tv_next);
        tvAgreement = (TextView) findViewById(R.id.tv_agreement);
        imgCheck = (ImageView) findViewById(R.id.img_check);
        // The Boolean tag is the only record of whether the agreement is accepted; onClick flips
        // it.
        imgCheck.setTag(true);  //默认已勾选
        imgCheck.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvNext.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.img_check:        //是否同意协议
                // Tag true means currently accepted, so this click unchecks it and disables Next;
                // false re-checks it and enables Next.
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

                // A valid number disables Next until a reply arrives. result enables Next again
                // after a failed request or a non-empty flag-1 reply.
                strPhone = etPhone.getText().toString();
                if(TextUtils.isEmpty(strPhone)){
                    Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                }else if(!StringUtil.isPhone(strPhone)){
                    // 1、判断格式是否正确
                    Toast.makeText(getApplicationContext(), getString(R.string.error_mobile_hint), Toast.LENGTH_SHORT).show();
                }else{
                    // 2、验证账号是否注册过、发送验证码
                    showProgressToast("正在发送...");
                    checkAccount(strPhone);
                    tvNext.setEnabled(false);
                }
                break;
            case R.id.tv_agreement:     //服务使用协议
                startActivity(new Intent(getApplicationContext(), AgreementActivity.class));
                break;
        }
    }

    /**
     * This uses IUser.checkAccount with the key "account", and result reads the reply's state
     * field instead of isRegister.
     */
    private void checkAccount(String phone) {
        // 1、判断是否注册过
        HashMap<String,String> params = new HashMap<String,String>();
        IUser api = new UserImpl();
        params.put("account", phone);
        api.checkAccount(params, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 3 is the code screen, which returns 33 when registration completes; this screen
        // passes that up as 22. Any return finishes this screen.
        if(requestCode == 3 && resultCode == 33){   //注册成功
            setResult(22);
        }
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }
    @SuppressWarnings("unchecked")
    @Override
    public void result(Object... object) {
        boolean isSuc = (Boolean) object[0];
        if(isSuc){
            int flag = (int) object[1];
            Map<String,Object> map = (Map<String, Object>) object[2];
            switch (flag) {
                case 1:     //验证账号是否存在
                    if(null != map && map.size() != 0){
                        // state 0 means unregistered; any other value is treated as already
                        // registered. Next is enabled again in both cases.
                        int state = (int) map.get("state");
                        if(state == 0){     // 未注册
                            startActivityForResult(
                                    new Intent(getApplicationContext(), UserPhoneVerCodeActivity.class)
                                    .putExtra("phone", strPhone).putExtra("flag", 2)
                                    , 3);// 发送短信验证码
                        }else{      //已注册
                            Toast.makeText(getApplicationContext(), "您的手机号已注册", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        tvNext.setEnabled(true);
                    }
                    break;

                default:
                    break;
            }
        }else{
            tvNext.setEnabled(true);
        }
        // Hides the progress toast for every reply, including flags the switch ignores.
        hideProgressToast();
    }
}
