/*
 * Edits one profile text field, either nickname, QQ number or signature, chosen by the integer
 * "flag" extra and pre-filled from the "txt" extra. onCreate shows and configures one of two edit
 * boxes for that flag. The title-bar save button triggers onClick, which checks the text and
 * passes it to editProfile; editProfile sends a full profile map to InfoImpl with only the edited
 * field filled in. The reply arrives in result(), which on success hands the new text back to the
 * caller and finishes. For nicknames, the byte-weighted filter and onTextChanged together limit
 * what can stay in the box.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IInfo;
import com.elraren.didi.app.api.impl.InfoImpl;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ClearEditText;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class EditTxtActivity extends BaseActivity implements View.OnClickListener, TextWatcher, IHttpResult {

    ClearEditText etTxt;
    EditText etTxt2;
    TextView tvFinish;
    TextView tvHint;
    String txt = "";
    /**
     * Picks the mode for onCreate, onClick and result: 1 uses etTxt as a nickname box, 2 uses
     * etTxt as a QQ box, 3 uses etTxt2 as a signature box.
     */
    int flag = 0;
    // 1 昵称 2 QQ 3,签名
    final int maxLen = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_txt);
        etTxt2 = (EditText) findViewById(R.id.et_txt2);
        etTxt = (ClearEditText) findViewById(R.id.et_txt);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        txt = getIntent().getStringExtra("txt");
        flag = getIntent().getIntExtra("flag", 0);
        String title = "";
        switch (flag) {
            case 1:
                etTxt.setVisibility(View.VISIBLE);
                title = "修改昵称";
                // Replaces any earlier filters on etTxt, so the byte-weighted limit below is the
                // only one on the nickname box.
                etTxt.setFilters(new InputFilter[] { filter });
                tvHint.setText("昵称长度为2-" + maxLen + "字符，由汉字、字母、数字及下划线组成");
                etTxt.addTextChangedListener(this);
                tvHint.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(txt)) {
                    // The placeholder value stands for an unset field, so the box starts empty
                    // instead of showing that text.
                    if ("未填写".equals(txt)) {
                        etTxt.setText("");
                    } else {
                        etTxt.setText(txt);
                    }
                }
                break;
            case 2:
                etTxt.setVisibility(View.VISIBLE);
                title = "修改QQ";
                etTxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
                etTxt.setInputType(InputType.TYPE_CLASS_NUMBER);
                if (!TextUtils.isEmpty(txt)) {
                    if ("未填写".equals(txt)) {
                        etTxt.setText("");
                    } else {
                        etTxt.setText(txt);
                    }
                }
                break;
            case 3:
                etTxt2.setVisibility(View.VISIBLE);
                title = "修改签名";
                etTxt2.setHint("输入个性签名，让人更了解你");
                etTxt2.setEms(5);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.y462));
                etTxt2.setPadding(20, 20, 20, 20);
                etTxt2.setLayoutParams(p);
                etTxt2.setGravity(Gravity.TOP | Gravity.LEFT);
                etTxt2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(120) });
                if (!TextUtils.isEmpty(txt)) {
                    if ("未填写".equals(txt)) {
                        etTxt2.setText("");
                    } else {
                        etTxt2.setText(txt);
                    }
                }
                break;
        }
        // Runs after the switch so the title matches the flag; the returned view is the save
        // button.
        tvFinish = loadTitleBar(true, title, "保存");
        tvFinish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String str = "";
        switch (flag) {
            case 1:
            case 2:
                str = etTxt.getText().toString();
                break;
            case 3:
                str = etTxt2.getText().toString();
                break;
        }
        // Unchanged text needs no request, so the activity closes without setting a result.
        if (txt.equals(str)) {
            finish();
        } else {
            switch (flag) {
                case 1:
                    int minLen = 2;
                    // This checks the character count, while the input filter counts ASCII as 1
                    // and other characters as 2. For example, 10 Chinese characters pass here (10
                    // ≤ 20) and also fit the filter exactly (weight 20).
                    if (str.length() < minLen || str.length() > maxLen) {
                        Toast.makeText(getApplicationContext(), "您输入的字符长度不对，请重新输入", Toast.LENGTH_SHORT).show();
                    } else {
                        if (str.contains(" ")) {
                            Toast.makeText(getApplicationContext(), "不能包含空格", Toast.LENGTH_SHORT).show();
                        } else {
                            editProfile(str, "", "");
                        }
                    }
                    break;
                case 2:
                    if (!TextUtils.isEmpty(str)) {
                        if (str.length() < 5) {
                            Toast.makeText(getApplicationContext(), "请输入正确的QQ号码", Toast.LENGTH_SHORT).show();
                        } else {
                            editProfile("", str, "");
                        }
                    } else {
                        editProfile("", str, "");
                    }
                    break;
                case 3:
                    editProfile("", "", str);
                    break;
            }

        }
    }

    /**
     * The other profile keys are sent as empty strings. The session token comes from
     * SystemPreferences.
     */
    private void editProfile(String nickName, String qQ, String sign) {
        showProgressToast("正在提交...");
        Log.d("cyd", nickName);
        IInfo info = new InfoImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("nickname", nickName);
        params.put("backup_phone", "");
        params.put("sex", "");
        params.put("birthday", "");
        params.put("constellation", "");
        params.put("now_province", "");
        params.put("now_city", "");
        params.put("old_province", "");
        params.put("old_city", "");
        params.put("qq", qQ);
        params.put("monthly_income", "");
        params.put("intro", sign);
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        info.editProfile(params, this);
    }

    /**
     * The result code equals the flag (1, 2 or 3), so the caller can tell which field the "txt"
     * extra updates.
     */
    private void setIntentData(int rst, String v) {
        setResult(rst, new Intent().putExtra("txt", v));
        finish();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String input = etTxt.getText().toString();
        String output = StringUtil.stringFilter(input);
        if (!input.equals(output)) {
            etTxt.setText(output);
            etTxt.setSelection(etTxt.length());
        }
    }

    @Override
    public void result(Object... params) {
        // params[0] is the success flag. params[2] is a response map on success and a message
        // string on failure.
        boolean isSuc = (Boolean) params[0];
        if (isSuc) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) params[2];
            if (map != null && map.size() != 0) {
                boolean is = (Boolean) map.get("isSuc");
                // The text is read again from the box, which still holds what was submitted.
                if (is) {
                    String str = "";
                    switch (flag) {
                        case 1:
                            str = etTxt.getText().toString();
                            setIntentData(1, str);
                            break;
                        case 2:
                            str = etTxt.getText().toString();
                            setIntentData(2, str);
                            break;
                        case 3:
                            str = etTxt2.getText().toString();
                            setIntentData(3, str);
                            break;
                    }
                }
                // The server message is shown whether or not the save succeeded.
                String msg = (String) map.get("msg");
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Offline is reported with a fixed string resource rather than the server message.
            if (!BaseApplication.getInstance().isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
            } else {
                String msg = (String) params[2];
                Toast.makeText(getApplicationContext(), msg + "", Toast.LENGTH_SHORT).show();
            }

        }
        // Reached on every path, so the progress toast from editProfile is always dismissed.
        hideProgressToast();
    }

    /**
     * 按字节长度限制输入，ASCII字符计1，其他字符计2
     */
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // count accumulates the weight of the existing text, then of the incoming text,
            // against maxLen.
            int count = 0;
            int i = 0;
            while (count <= maxLen && i < dest.length()) {
                if (dest.charAt(i++) < 128) { // 判断单字节
                    count++; // 单字节+1
                } else {
                    count += 2; // 双字节+2
                }
            }
            // The existing text alone already overshoots, so the prefix before the character that
            // crossed the limit is returned.
            if (count > maxLen) { // 超过长度
                return dest.subSequence(0, i - 1); // 截取
            }
            int j = 0;
            // Example: dest holds 9 Chinese characters, so count is 18. Typing "abc" gives count
            // 19 at j=1, 20 at j=2, then 21 at j=3 and the loop stops.
            while (count <= maxLen && j < source.length()) {
                if (source.charAt(j++) < 128) { // 判断单字节
                    count++; // 单字节+1

                } else {
                    count += 2; // 双字节+2
                }
            }
            if (count > maxLen) { // 总长度超过长度
                // Continuing the example, this returns "ab", dropping the character that pushed
                // count past 20.
                return source.subSequence(0, j - 1);
            }
            // The whole source fits within maxLen, so all of it is accepted.
            return source.subSequence(0, j);
        }
    };
}
