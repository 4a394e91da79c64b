/*
 * Binds an email address to the signed-in account in two steps. The first request sends a
 * verification code; the second checks the code the user typed. Both requests carry the saved
 * token, and both replies arrive in result, told apart by the flag in args[1]. A successful send
 * starts a once-per-second countdown on the handler, which keeps the retry button disabled until
 * it ends. A successful check stores the address on the user object and in preferences, then
 * closes the screen. Every back press goes through a confirm dialog.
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

/**
 * 绑定邮箱页面
 * 
 */
public class BindEmailChangeActivity extends BaseActivity implements View.OnClickListener, IHttpResult {

    TextView tvSubmit, tvBack, tvRetry;
    ClearEditText etEmail, etVerCode;
    // 重新获取验证码的时间(秒)
    final int TIME = HomeConfig.GET_VERCODE_TIME;
    /**
     * Counts down from TIME while the retry button is locked; it is reset to TIME when the
     * countdown ends or a new send succeeds.
     */
    int countDown = TIME;
    // 正在验证的邮箱
    String verifyingEmail;
    /**
     * Each tick shows the remaining seconds, decrements, and posts the next tick one second later.
     * With TIME = 60, the first tick shows 60 and the tick that sees 1 posts one more. That last
     * tick, about 60 seconds after the start, restores and enables the retry button and resets the
     * counter.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (countDown > 0) {
                tvRetry.setText(countDown + "秒后重发");
                countDown--;
                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                tvRetry.setText("重新发送");
                tvRetry.setBackgroundResource(R.drawable.selector_getvercode_btn_bg);
                tvRetry.setEnabled(true);
                countDown = TIME;
            }
            super.handleMessage(msg);
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_email_change);
        loadTitleBar(true, "绑定邮箱", null);
        initialView();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending tick so the countdown stops touching the views once the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initialView() {
        etEmail = (ClearEditText) findViewById(R.id.et_email);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(this);

        tvBack = (TextView) findViewById(R.id.left_btn);
        tvBack.setOnClickListener(this);

        etVerCode = (ClearEditText) findViewById(R.id.et_email_vercode);
        tvRetry = (TextView) findViewById(R.id.tv_retry);
        tvRetry.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The email text is read once and shared by both the send and the submit branches.
        final String strEmail = etEmail.getText().toString();

        switch (v.getId()) {
            case R.id.tv_retry:// 发送邮箱验证码
                if (TextUtils.isEmpty(strEmail))
                    Toast.makeText(getApplicationContext(), "请输入邮箱号码", Toast.LENGTH_SHORT).show();
                else
                    bindSendMsg(strEmail);
                break;
            case R.id.tv_submit:
                // 绑邮箱，提交邮箱，请求参数包括：type=6、code 和 email
                String verCode = etVerCode.getText().toString();
                // Submit asks for the email first and the code second, and sends nothing until
                // both are non-empty.
                if (TextUtils.isEmpty(strEmail))
                    Toast.makeText(getApplicationContext(), "请输入邮箱号码", Toast.LENGTH_SHORT).show();
                else if (TextUtils.isEmpty(verCode))
                    Toast.makeText(getApplicationContext(), getString(R.string.none_vercode_hint), Toast.LENGTH_SHORT)
                            .show();
                else
                    verifyCode(verCode, strEmail);
                break;
            case R.id.left_btn:
                onBackPressed();
                break;
        }
    }

    // 绑邮箱，发送邮箱验证码，请求参数包括：type=6、f=1 和 email
    private void bindSendMsg(String email) {
        IInfo api = new InfoImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("f", "1");
        params.put("email", email);
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        params.put("type", "6"); // 绑定邮箱为6
        api.bindSendMsg(params, this);
        // The progress toast is closed by hideProgressToast at the end of result, whatever the
        // reply.
        showProgressToast("正在发送...");
    }

    // 绑邮箱，验证验证码是否有效，请求参数包括：type=6、code、f=1 和 email
    private void verifyCode(String code, String email) {
        IInfo api = new InfoImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("f", "1");
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        params.put("type", "6");
        params.put("code", code);
        // Remembered so that result saves the address that was actually verified, even if the
        // field changes before the reply.
        verifyingEmail = email;
        api.bindValidMsg(params, this);
        showProgressToast("正在验证...");
    }

    @Override
    public void onBackPressed() {
        // The system back key never closes the screen directly; only the dialog's cancel listener
        // does.
        showDialog();
    }

    private void showDialog() {
        final CustomDialog cDialog = backHintDialog(this, Effectstype.Fadein, null, "放弃绑定邮箱？", 300, "取消", "确定");
        // The confirm listener only closes the dialog and stays on the page. The cancel listener
        // returns RESULT_CANCELED and finishes.
        cDialog.setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
            }
        }).setCancelClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
                cDialog.dismiss();
            }
        });
    }

    @Override
    public void result(Object... args) {
        boolean isSuc = (Boolean) args[0];
        if (isSuc) {
            int callBackFlag = (Integer) args[1];
            Map<String, Object> map = (Map<String, Object>) args[2];
            switch (callBackFlag) {
                case 1:// 发送邮箱有效性验证的验证码
                    if (map != null && map.size() != 0) {
                        // A successful send enables submit, starts the countdown and disables
                        // retry until the countdown ends. On failure the toast shows the server
                        // message.
                        boolean isSendSuc = (Boolean) map.get("isSendSuc");
                        if (isSendSuc) {
                            tvSubmit.setEnabled(true);
                            tvSubmit.setBackgroundResource(R.drawable.selector_main_color_bt_bg);
                            // Pending ticks are removed before restarting, so a second successful
                            // send does not run two tick loops that would count down twice as
                            // fast.
                            handler.removeMessages(1);
                            countDown = TIME;
                            handler.sendEmptyMessage(1);
                            tvRetry.setBackgroundResource(R.drawable.shape_getvercode_btn_none);
                            tvRetry.setEnabled(false);
                        }
                        String s = (String) map.get("msg");
                        if (isSendSuc)
                            Toast.makeText(getApplicationContext(), R.string.send_mail_mag_card, Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:// 邮箱有效性验证验证码的验证结果
                    if (map != null && map.size() != 0) {
                        String msg;
                        boolean isVerifySuc = (Boolean) map.get("isVerifySuc");
                        if (isVerifySuc) {
                            // The address saved is the one sent with the verify request. The
                            // caller receives result code 33 on success. The
                            // toast after finish() still shows because it uses the application
                            // context.
                            String email = verifyingEmail;
                            BaseApplication.getInstance().user.setEmail(email);
                            SystemPreferences.save(HomeConfig.KEY_BIND_EMAIL, email);
                            setResult(33);
                            finish();
                            msg = "绑定成功";
                        } else {
                            msg = (String) map.get("msg");
                        }
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        } else {// 请求失败
            // With no network the standard network-error toast is shown; otherwise the error text
            // from args[2] is shown.
            if (!BaseApplication.getInstance().isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT)
                        .show();
            } else {
                String error = (String) args[2];
                Toast.makeText(getApplicationContext(), "" + error, Toast.LENGTH_SHORT).show();
            }
        }
        // Runs for every reply, success or failure, including after finish() has been called.
        hideProgressToast();
    }
}
