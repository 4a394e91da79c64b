/*
 * Lets the user turn the payment password on or off after confirming an SMS code sent to the bound
 * phone. The intent's SecutitySettingMsgBean supplies the current state and phone number. A switch
 * toggles between a row that opens PaymentPwSendCodeActivity and a code-entry form. Send and
 * verify requests share one callback, result(), which uses the reply flag to start a resend
 * countdown. After that it opens SettingPaymentPw when the password is off, or sends a close
 * request when it is on. A completed change from this page or either opened screen is reported to
 * the caller as result 44 before finishing.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IInfo;
import com.elraren.didi.app.api.IUser;
import com.elraren.didi.app.api.impl.InfoImpl;
import com.elraren.didi.app.api.impl.UserImpl;
import com.elraren.didi.app.bean.SecutitySettingMsgBean;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ClearEditText;
import com.elraren.didi.app.customView.switchbutton.SwitchButton;
import com.elraren.didi.app.db.SystemPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付密码设置
 */
public class PaymentPwActivity extends BaseActivity implements View.OnClickListener, IHttpResult {

    private SwitchButton mPaymentPwSwitch;
    private LinearLayout mLlContainer;
    private RelativeLayout mRlContainer;
    /**
     * Password state when the page opened; it is not updated afterwards, so every branch compares
     * against the original state rather than the switch.
     */
    private boolean mPaymentPw;
    private SecutitySettingMsgBean bean;
    TextView tvHintHotLine, tvHintPhone, tvVerify, tvRetry;
    ClearEditText etVerCode;
    String verCode = "";
    /**
     * Account value for the send and verify requests.
     */
    private String hideStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_pw_activity);
        loadTitleBar(true, "支付密码设置", null);

        // The caller must pass a non-null bean with a non-null phone under "bean", since both are
        // read without checks.
        bean = (SecutitySettingMsgBean) getIntent().getSerializableExtra("bean");
        mPaymentPw = bean.payPwd;
        initView();
        initData();
    }

    private void initView() {
        tvHintHotLine = (TextView) findViewById(R.id.tv_payment_pw_hint);
        mPaymentPwSwitch = (SwitchButton) findViewById(R.id.sb_payment_pw);
        mRlContainer = (RelativeLayout) findViewById(R.id.rl_payment_pw);
        mLlContainer = (LinearLayout) findViewById(R.id.ll_payment_pw);
        tvHintPhone = (TextView) findViewById(R.id.tv_payment_pw_phone_hint);
        etVerCode = (ClearEditText) findViewById(R.id.et_payment_pw_phone_vercode);
        tvVerify = (TextView) findViewById(R.id.tv_payment_pw_verify);
        tvRetry = (TextView) findViewById(R.id.tv_payment_pw_retry);
        tvVerify.setOnClickListener(this);
        tvRetry.setOnClickListener(this);

        // The row is shown at start only when the password is on; the code form keeps its layout
        // visibility until the switch moves.
        if (mPaymentPw) {
            mRlContainer.setVisibility(View.VISIBLE);
        } else {
            mRlContainer.setVisibility(View.GONE);
        }
        // Duration 0 sets the starting state without animating, and the listener is attached only
        // after setChecked, so this first call triggers none of the visibility changes below.
        mPaymentPwSwitch.setAnimationDuration(0);
        mPaymentPwSwitch.setChecked(mPaymentPw);
        mPaymentPwSwitch.setAnimationDuration(250L);
        mPaymentPwSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Example: with the password on, turning the switch off shows the code form and
                // turning it back on restores the row; with it off, turning the switch on shows
                // the code form and turning it back off hides both.
                if (isChecked) {
                    if (mPaymentPw) {
                        mLlContainer.setVisibility(View.GONE);
                        mRlContainer.setVisibility(View.VISIBLE);
                    } else {
                        mLlContainer.setVisibility(View.VISIBLE);
                        mRlContainer.setVisibility(View.GONE);
                    }
                } else {
                    if (mPaymentPw) {
                        mLlContainer.setVisibility(View.VISIBLE);
                        mRlContainer.setVisibility(View.GONE);
                    } else {
                        mLlContainer.setVisibility(View.GONE);
                        mRlContainer.setVisibility(View.GONE);
                    }
                }
            }
        });
        tvHintHotLine.setText("手机更换或遗失？请联系客服申诉解除绑定。客服电话：" + getString(R.string.hot_line_no));
    }

    private void initData() {
        mRlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 3; a result of 33 from that screen closes this page with 44.
                startActivityForResult(new Intent(getApplicationContext(), PaymentPwSendCodeActivity.class), 3);
            }
        });
        // TextUtils.isEmpty also covers null, so hideStr stays null when this field is absent and
        // null is then put as the account parameter.
        if (!TextUtils.isEmpty(bean.phone.phone)) {
            hideStr = bean.phone.phone;
        }
        // The shown number comes from phone.val, a different field from the phone.phone value sent
        // as account.
        String phone = "您当前绑定的手机号码:"+bean.phone.val;
        tvHintPhone.setText(phone);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_payment_pw_retry://重新发送
                // The code type follows the password state at open time, 34 when on and 8 when
                // off; verify makes the same choice, so both requests match.
                bindSendMsg(mPaymentPw ? "34" : "8");
                break;
            case R.id.tv_payment_pw_verify://验证code
                verCode = etVerCode.getText().toString();
                // An empty code stops here with a toast, before any request or progress toast.
                if (TextUtils.isEmpty(verCode)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.none_vercode_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
                verifyCode(mPaymentPw ? "34" : "8", verCode);
                break;
        }
    }

    /**
     * 验证验证码
     *
     * @param type
     */
    private void verifyCode(String type, String code) {
        IUser api = new UserImpl();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        params.put("type", type);
        params.put("code", code);
        params.put("account", hideStr);
        api.checkSendCode(params, this);
        showProgressToast("正在验证...");
    }

    /**
     * 绑定发送验证码
     */
    private void bindSendMsg(String type) {
        IUser api = new UserImpl();
        HashMap<String, String> params = new HashMap<>();
        params.put("account", hideStr);
        params.put("type", type);
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.sendCode(params, this);
        showProgressToast("正在发送...");
    }

    /**
     * TIME is the countdown start in seconds; countDown is reset to it when a run ends and before
     * each restart.
     */
    final int TIME = HomeConfig.GET_VERCODE_TIME;
    int countDown = TIME;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message shows the remaining seconds, decrements and reposts itself 1000 ms
            // later; with TIME 3 it shows 3, 2, 1, and the fourth message, about 3 s after the
            // start, re-enables retry and resets countDown.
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
        }
    };

    @Override
    public void result(Object... object) {
        // Runs at the start of every response, success or failure, so the progress toast of the
        // finished request is always hidden here.
        hideProgressToast();
        boolean isSuc = (boolean) object[0];
        if (isSuc) {
            int callBackFlag = (int) object[1];
            Map<String, Object> map = (Map<String, Object>) object[2];
            switch (callBackFlag) {
                case 1://重发验证码

                    if (map != null && map.size() != 0) {
                        boolean isSendSuc = (boolean) map.get("isSendSuc");
                        if (isSendSuc) {
                            // A successful send enables the verify button.
                            tvVerify.setEnabled(true);
                            tvVerify.setBackgroundResource(R.drawable.selector_main_color_bt_bg);
                            // Removing queued ticks first keeps a resend from running two
                            // countdowns at once that both decrement countDown.
                            handler.removeMessages(1);
                            countDown = TIME;
                            handler.sendEmptyMessage(1);
                            // Retry stays disabled until the countdown's final message enables it
                            // again.
                            tvRetry.setBackgroundResource(R.drawable.shape_getvercode_btn_none);
                            tvRetry.setEnabled(false);
                            Toast.makeText(getApplicationContext(), R.string.send_mag_card, Toast.LENGTH_SHORT).show();
                        } else {
                            String msg = (String) map.get("msg");
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 2:
                    if (map != null && map.size() != 0) {
                        // Flag 2 is the verify reply; the server message is shown as a toast
                        // whether or not verification passed.
                        boolean isVerifySuc = (boolean) map.get("isVerifySuc");
                        if (isVerifySuc) {
                            if (!mPaymentPw) {
                                // Request code 2; SettingPaymentPw returning 22 closes this page
                                // with 44.
                                startActivityForResult(new Intent(getApplicationContext(), SettingPaymentPw.class), 2);
                            } else {
                                // This progress toast stays up until the close reply reaches
                                // result(), whose first line hides it.
                                showProgressToast("正在关闭...");
                                IInfo api = new InfoImpl();
                                HashMap<String, String> params = new HashMap<>();
                                params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
                                // Passing this as callback routes the close reply back into this
                                // same result() method.
                                api.closePayPw(params, this);
                            }
                        }
                        String msg = (String) map.get("msg");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                    }
                    break;
                case 3:
                    if (map != null && map.size() != 0) {
                        // On a successful edit the page finishes with 44; the message toast is
                        // still shown after finish is called.
                        boolean isSendSuc = (boolean) map.get("isEditSuc");
                        if (isSendSuc) {
                            setResult(44);
                            finish();
                        }
                        String msg = (String) map.get("msg");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        } else {
            // On failure object[2] holds an error string instead of a map; with no network a fixed
            // message is shown instead.
            if (!BaseApplication.getInstance().isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
            } else {
                String error = (String) object[2];
                Toast.makeText(getApplicationContext(), "" + error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both child screens' success codes become the single code 44 for this page's caller.
        if (requestCode == 2 && resultCode == 22) {
            setResult(44);
            finish();
        } else if (requestCode == 3 && resultCode == 33) {
            setResult(44);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears pending countdown ticks so the handler does not update tvRetry after the page is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
