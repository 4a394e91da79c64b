/*
 * Moves part of the user's commission balance into the account. The balance comes from
 * BaseApplication.commission and is shown with the amount colored, and its integer value caps what
 * can be typed. The TextWatcher keeps the amount field at or below that cap and strips leading
 * zeros. Submitting sends the amount, the stored token and a fixed source code through
 * InviteImpl.mentionRecharge. When the reply says the transfer succeeded, result finishes the
 * activity with result code 22.
 */
package com.elraren.didi.app.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IInvite;
import com.elraren.didi.app.api.impl.InviteImpl;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ClearEditText;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.TextViewUtil;
import com.elraren.didi.app.utils.ViewFindUtils;

import java.util.HashMap;
import java.util.Map;

public class IntoHomeAccoutActivity extends BaseActivity implements View.OnClickListener,TextWatcher,IHttpResult {

    TextView tvBalance,tvSubmit;
    ClearEditText etMoney;
    /**
     * Upper bound for the typed amount. It stays 0 when no commission string is set, so typing 5
     * would reset the field to 0.
     */
    int intCommission = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_into_home_accout);
        loadTitleBar(true,"充值到夺宝账户",null);
        View view = getWindow().getDecorView();
        initialView(view);
    }

    private void initialView(View view) {
        tvBalance = (TextView) ViewFindUtils.find(view,R.id.tv_balance);
        tvSubmit = (TextView) ViewFindUtils.find(view,R.id.tv_submit);
        etMoney = (ClearEditText) ViewFindUtils.find(view,R.id.et_money);
        tvSubmit.setOnClickListener(this);
        etMoney.addTextChangedListener(this);
        if(!TextUtils.isEmpty(BaseApplication.getInstance().commission)){
            String commision = BaseApplication.getInstance().commission;
            String strBalance = "佣金余额：" + commision + " 元";
            // Colors from index 5, just after the five-character label, up to but not including
            // the last character, so the amount is highlighted and the trailing unit is not.
            tvBalance.setText(TextViewUtil.setForegroundColorSpan(strBalance, 5, strBalance.length()-1, "#ef2828"));
            intCommission = getIntBalance(commision);
        }
    }

    @Override
    public void onClick(View v) {
        String strMoney = etMoney.getText().toString();
        // Only emptiness is checked here; the upper bound is enforced while typing.
        if(TextUtils.isEmpty(strMoney)){
            Toast.makeText(getApplicationContext(),"请输入提现金额",Toast.LENGTH_SHORT).show();
        }else{
            submitData(strMoney);
        }
    }

    private void submitData(String price) {
        showProgressToast("");
        IInvite api = new InviteImpl();
        HashMap<String,String> params = new HashMap<>();
        params.put("price",price);
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        params.put("source","4");
        api.mentionRecharge(params, this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String str = s.toString();
        // Calling setText inside this callback fires the watcher again, but the second pass sees a
        // value within the cap and stops. For example, with a cap of 50, typing 80 rewrites the
        // field to 50 and puts the cursor at the end.
        if(!TextUtils.isEmpty(s) && Integer.parseInt(str) > intCommission){
            String balance = String.valueOf(intCommission);
            etMoney.setText(balance);
            etMoney.setSelection(balance.length());
        }else if(!TextUtils.isEmpty(s) && str.startsWith("0") && str.length() >1 ){
            String text = str.replaceFirst("^0*","");
            etMoney.setText(text);
            etMoney.setSelection(text.length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void result(Object... object) {
        boolean isSuc = (Boolean)object[0];
        int flag = (Integer)object[1];
        if(isSuc){//成功
            switch (flag) {
                case 1:
                    Map<String,Object> map = (Map<String,Object>)object[2];
                    if(map != null && map.size() != 0){
                        // isRechargeSuc must be present in a non-empty reply. The toast below
                        // still shows after finish, because finish does not end this method.
                        boolean isRechargeSuc = (Boolean)map.get("isRechargeSuc");
                        String msg = isRechargeSuc ? "转入成功" : "转入失败";
                        if(isRechargeSuc){
                            // Result code 22 goes back to the caller only after a successful
                            // transfer.
                            setResult(22);
                            finish();
                        }
                        Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }else{//失败
            if(!BaseApplication.getInstance().isNetworkAvailable()){//没网
                Toast.makeText(getApplicationContext(),R.string.pull_to_refresh_network_error,Toast.LENGTH_SHORT).show();
            }else{//异常
                String error = (String)object[2];
                Toast.makeText(getApplicationContext(),error,Toast.LENGTH_SHORT).show();
            }
        }
        // Closes the progress toast on every path, including after finish.
        hideProgressToast();
    }
}
