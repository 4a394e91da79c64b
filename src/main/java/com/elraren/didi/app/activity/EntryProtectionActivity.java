/*
 * Shows a switch that turns login protection on or off for the signed-in user. The switch starts
 * from the "loginRemind" extra. Each toggle disables the switch and sends the token with open "1"
 * through openProtection, or open "0" through closeProtection. result() turns the switch back on
 * and shows the server message, and on success it closes the screen with result code 66.
 */
package com.elraren.didi.app.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IInfo;
import com.elraren.didi.app.api.impl.InfoImpl;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.switchbutton.SwitchButton;
import com.elraren.didi.app.db.SystemPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 *     desc   : 登录保护界面
 * </pre>
 */

public class EntryProtectionActivity extends BaseActivity implements IHttpResult {
    private SwitchButton entryProtection;

    /**
     * Starting state of the switch; it is false when the extra is missing.
     */
    Boolean mLoginRemind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_protection_activity);
        loadTitleBar(true, "登录保护", null);
        mLoginRemind = getIntent().getBooleanExtra("loginRemind",false);
        initialView();
    }

    private void initialView() {
        entryProtection = (SwitchButton) findViewById(R.id.sb_protection);
        // The checked state is set before the listener is attached, so setting up the screen does
        // not send a request.
        entryProtection.setChecked(mLoginRemind);
        entryProtection.setAnimationDuration(0L);
        entryProtection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch stays disabled until result() runs, and result() turns it back on
                // whether the request worked or failed.
                entryProtection.setEnabled(false);//防止连续点击
                if (isChecked) {
                    showProgressToast("正在开启...");
                    IInfo api = new InfoImpl();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
                    params.put("open", "1");
                    api.openProtection(params, EntryProtectionActivity.this);
                } else {
                    showProgressToast("正在关闭...");
                    IInfo api = new InfoImpl();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
                    params.put("open", "0");
                    api.closeProtection(params, EntryProtectionActivity.this);
                }
            }
        });
    }

    @Override
    public void result(Object... object) {
        // object[0] tells whether the request worked, object[1] is the callback flag, and
        // object[2] is a map on success or an error string on failure.
        boolean isSuc = (Boolean) object[0];
        entryProtection.setEnabled(true);
        if (isSuc) {
            int callBackFlag = (int) object[1];
            Map<String, Object> map = (Map<String, Object>) object[2];
            switch (callBackFlag) {
                // Flags 1 and 2 are handled the same way. When isSendSuc is true the screen sets
                // 66 and finishes, and the message toast is still shown because finish() does not
                // return early.
                case 1:
                    if (map != null && map.size() != 0) {
                        boolean isSendSuc = (boolean) map.get("isSendSuc");
                        if (isSendSuc) {
                            setResult(66);
                            finish();
                        }
                        String msg = (String) map.get("msg");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                    }
                    break;
                case 2:
                    if (map != null && map.size() != 0) {
                        boolean isSendSuc = (boolean) map.get("isSendSuc");
                        if (isSendSuc) {
                            setResult(66);
                            finish();
                        }
                        String msg = (String) map.get("msg");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                    }
                    break;

                default:
                    break;
            }
        } else {
            // With no network the screen also closes with 66. Otherwise the error text is shown,
            // and it reads "null" if none came back.
            if (!BaseApplication.getInstance().isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
                setResult(66);
                finish();
            } else {
                String error = (String) object[2];
                Toast.makeText(getApplicationContext(), error + "", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
