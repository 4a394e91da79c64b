/*
 * Final step of binding a third-party login to a registered account. The user enters a password,
 * and bind sends openid, thirdtype, account and pwd through IUser.bindThird; the reply lands in
 * result. A successful bind returns 44 to the caller and finishes, while a failure shows the
 * server's message. The back key is intercepted by a dialog, one of whose buttons finishes the
 * screen with 333.
 */
package com.elraren.didi.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IUser;
import com.elraren.didi.app.api.impl.UserImpl;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ClearEditText;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**  设置密码，绑定并登录
 * @Title: UserLoginBindInputPwdActivity.java
 */
public class UserLoginBindInputPwdActivity extends BaseActivity implements View.OnClickListener, IHttpResult {

    ClearEditText etPwd, etAccount;
    TextView tvBind;
    /**
     * The empty-string defaults are replaced in onCreate from the launching intent, and a missing
     * extra makes the field null.
     */
    String openid = "", account = "", thirdtype = "", verCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_bind_inputpwd);
        loadTitleBar(true, "绑定并登录", null);
        // openid and thirdtype are read from the extras Bundle, which UserLoginBindActivity
        // forwards from its own intent; account is the phone number that screen validated.
        openid = getIntent().getExtras().getString("openid");
        thirdtype = getIntent().getExtras().getString("thirdtype");
        account = getIntent().getStringExtra("account");

        etPwd = (ClearEditText) findViewById(R.id.et_pw);
        etAccount = (ClearEditText) findViewById(R.id.et_username);
        // The field only shows the account. bind sends the account read from the intent, so edits
        // made in etAccount are not sent.
        etAccount.setText(account);
        tvBind = (TextView) findViewById(R.id.tv_bind);
        tvBind.setOnClickListener(this);
    }

    /**
     * 设置密码
     *
     * @param pwd
     */
    private void bind(String pwd) {
        // The progress toast shown here is hidden in result on every reply, whether or not it
        // succeeded.
        showProgressToast("正在绑定...");
        HashMap<String, String> params = new HashMap<String, String>();
        IUser api = new UserImpl();
        params.put("openid", openid);
        params.put("thirdtype", thirdtype);
        params.put("account", account);
        params.put("pwd", pwd);
        // The reply arrives in result, which reads only the success flag at index 0 and the map at
        // index 2.
        api.bindThird(params, this);
    }

    /**
     * 绑定第三方账号  绑定并登录
     *
     * @param pwd
     */
    public void bindThird(String pwd) {
        showProgressToast("正在绑定...");
        final HashMap<String, String> params = new HashMap<>();
        params.put("token", SystemPreferences.getString("token"));
        params.put("phone", account);
        params.put("password", pwd);
        params.put("confirmPassword", pwd);
        params.put("thirdtype", thirdtype);
        params.put("smscode", verCode);
        String newUrl = StringUtil.appendGetUrl(null, HomeConfig.BIND_PHONE);

        StringRequest request = new StringRequest(Request.Method.POST, newUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("cyd", "response" + s);
                hideProgressToast();
                // Only a reply with code 100 counts as bound; the screen then returns 55 and finishes.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject.optInt("code") != 100) {
                    Toast.makeText(UserLoginBindInputPwdActivity.this, jsonObject.optString("msg", "绑定失败"), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(UserLoginBindInputPwdActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                toIntentLogin(55);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgressToast();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return StringUtil.postParams(params);
            }
        };
        BaseApplication.getInstance().addToRequestQueue(request);
    }


    /**
     * Sets the given code as this screen's result and closes it. The dialog uses this with 333
     * when the user gives up.
     */
    private void toIntentLogin(int resultCode) {
        setResult(resultCode);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; the dialog decides whether the screen closes.
        showDialog();
    }

    private void showDialog() {
        // The listener set through setCancelClick finishes with result 333, while the one set
        // through setConfirmClick only dismisses the dialog and keeps the screen open.
        final CustomDialog cDialog = backHintDialog(mContext, Effectstype.Fadein, null,
                "放弃设置密码？", 300, "取消", "确定");
        cDialog.setConfirmClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cDialog.dismiss();
            }
        }).setCancelClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toIntentLogin(333);
                cDialog.dismiss();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The click listener is set only on tvBind, so every click here is a bind attempt. Only an
        // empty password is rejected locally; any other value goes straight to bind.
        String pwd = etPwd.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(getApplicationContext(), "请输入您的密码", Toast.LENGTH_SHORT).show();
        } else {
            bind(pwd);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void result(Object... object) {
        // The request flag at index 1 is not read, because bind is the only IHttpResult request
        // this screen makes.
        Boolean isSuc = (Boolean) object[0];
        if (isSuc) {
            Map<String, Object> map = (Map<String, Object>) object[2];
            if (map != null && map.size() != 0) {
                // isBindSuc true sets result 44 and finishes, and UserLoginBindActivity turns that
                // into 33. When isBindSuc is false, the server's msg is shown if it is present.
                boolean isBindSuc = (boolean) map.get("isBindSuc");
                String msg = "";
                if (isBindSuc) {
                    msg = "绑定成功";
                    setResult(44);
                    finish();
                } else {
                    String ss = (String) map.get("msg");
                    if (!TextUtils.isEmpty(ss)) {
                        msg = ss;
                    }
                }

                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }
        // Runs on every reply, so the progress toast ends with each response, including failed
        // requests and empty maps.
        hideProgressToast();
    }

}
