/*
 * Lets the user set a new password after a phone verification step. The phone number and
 * verification code arrive as intent extras. On submit the two typed passwords are validated and
 * sent with them through IUser.userFindPassword, with this activity as the callback. The reply
 * arrives in result, which on success finishes with result code 33, while giving up through the
 * back dialog finishes with 333; both codes go back to the caller through setResult.
 */
package com.elraren.didi.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IUser;
import com.elraren.didi.app.api.impl.UserImpl;
import com.elraren.didi.app.customView.ClearEditText;
import com.elraren.didi.app.customView.CustomDialog;

import java.util.HashMap;
import java.util.Map;

public class UserForgetSettingPwActivity extends BaseActivity implements View.OnClickListener, IHttpResult {
    ClearEditText etPw;
    ClearEditText etPwRepeat;
    TextView tvSubmit;
    TextView tvBack;

    /**
     * Both fields are filled from the "strPhone" and "verCode" extras in onCreate and sent
     * unchanged as "account" and "code" in setFindPw. If an extra is absent, getStringExtra leaves
     * the field null rather than "".
     */
    String strPhone = "";
    String verCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userforget_settingpw);
        loadTitleBar(true, "设置密码", null);
        strPhone = getIntent().getStringExtra("strPhone");
        verCode = getIntent().getStringExtra("verCode");
        initialView();
        // The back button goes to onClick's left_btn case and from there to the confirmation
        // dialog, so it never finishes the activity directly.
        tvBack = (TextView) findViewById(R.id.left_btn);
        tvBack.setOnClickListener(this);
    }

    private void initialView() {
        etPw = (ClearEditText) findViewById(R.id.et_pw);
        etPwRepeat = (ClearEditText) findViewById(R.id.et_pw_repeat);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // Both entries are trimmed, so surrounding spaces never count toward the length or
                // the match. Checks run in order and only the first failure is shown: a trimmed
                // length of 7 stops here, while 8 moves on to the repeat checks.
                String pw = etPw.getText().toString().trim();
                String pwRepeat = etPwRepeat.getText().toString().trim();
                if (TextUtils.isEmpty(pw)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.new_pwd_hint), Toast.LENGTH_SHORT).show();
                } else if (pw.length() < 8) {
                    Toast.makeText(getApplicationContext(), "请输入8~20位密码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(pwRepeat)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.new_pwd_repeat_hint), Toast.LENGTH_SHORT).show();
                } else if (!pw.equals(pwRepeat)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.check_pwd_repeat_hint), Toast.LENGTH_SHORT).show();
                } else {
                    setFindPw(pw);
                }
                break;
            case R.id.left_btn:
                onBackPressed();
                break;
        }
    }

    private void setFindPw(String pwd) {
        // The progress toast stays up until result hides it.
        showProgressToast("正在提交...");
        IUser api = new UserImpl();
        HashMap<String, String> params = new HashMap<>();
        params.put("account", strPhone);
        params.put("code", verCode);
        params.put("pwd", pwd);
        api.userFindPassword(params, this);
    }

    /**
     * Sets the code the caller receives and closes: 33 after a successful reset, 333 when the user
     * gives up.
     */
    private void toIntentLogin(int resultCode) {
        setResult(resultCode);
        finish();
    }

    @Override
    public void onBackPressed() {
        showDialog();
    }

    private void showDialog() {
        final CustomDialog cDialog = backHintDialog(UserForgetSettingPwActivity.this, Effectstype.Fadein, null, "放弃设置密码？", 300, "取消", "确定");
        // The confirm listener only closes the dialog and keeps the user here; the cancel listener
        // returns 333 and finishes.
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
    public void result(Object... object) {
        // object[0] is the success flag and object[2] the reply map; the flag in object[1] is not
        // read. When isSend is true the success text is shown and the activity finishes with 33.
        // Otherwise the server's "msg" is shown and the user stays on the page. On failure, or
        // with an empty map, only the progress toast is hidden.
        hideProgressToast();
        boolean isSuc = (boolean) object[0];
        if (isSuc) {
            Map<String, Object> map = (Map<String, Object>) object[2];
            if (map != null && map.size() != 0) {
                String msg;
                boolean isSend = (boolean) map.get("isSend");
                if (isSend) {
                    msg = getString(R.string.reset_pw_suc);
                    toIntentLogin(33);
                } else {
                    msg = (String) map.get("msg");
                }
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
