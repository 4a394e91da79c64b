/*
 * Collects a recharge card number and password, checks both are filled in, and sends them with the
 * stored login token to the recharge API. result handles the answer: on flag 2 with a true
 * isCheckSuc value the host activity receives result code 11 and finishes, otherwise a toast
 * reports failure, missing network or the server's error text. cardNoRecharge is public and starts
 * the request when called.
 */
package com.elraren.didi.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.BaseActivity;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IRecharge;
import com.elraren.didi.app.api.impl.RechargeImpl;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ClearEditText;
import com.elraren.didi.app.db.SystemPreferences;

import java.util.HashMap;
import java.util.Map;

public class RechargeForCardFragment extends Fragment implements IHttpResult {

    private View view;

    private Activity mActivity;// Fragment所属Activity

    private ClearEditText etNo;
    private ClearEditText etPw;

    private String type;

    /**
     * Puts type into the arguments so it survives recreation; onCreate reads it back and depends
     * on these arguments being present.
     */
    public static RechargeForCardFragment newInstance(String type) {
        RechargeForCardFragment fragment = new RechargeForCardFragment();
        Bundle b = new Bundle();
        b.putString("type", type);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getString("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates; later calls reuse the view and detach it from its old
        // parent before returning it.
        if (view == null) {
            mActivity = getActivity();

            view = inflater.inflate(R.layout.fragment_recharge_forcard, container, false);
            initialView();
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initialView() {
        etNo = (ClearEditText) view.findViewById(R.id.et_card_no);
        etPw = (ClearEditText) view.findViewById(R.id.et_card_pw);
    }

    /**
     * The number is checked before the password, so only the first missing field is reported, and
     * nothing is sent until both are non-empty.
     */
    public void cardNoRecharge() {
        String strNo = etNo.getText().toString();
        String strPw = etPw.getText().toString();
        if (TextUtils.isEmpty(strNo)) {
            Toast.makeText(mActivity, "请输入充值卡号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(strPw)) {
            Toast.makeText(mActivity, "请输入充值卡密码", Toast.LENGTH_SHORT).show();
        } else {
            IRecharge api = new RechargeImpl();
            HashMap<String, String> params = new HashMap<>();
            params.put("card", strNo);
            params.put("password", strPw);
            params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
            api.rechargeForCard(params, this);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void result(Object... object) {
        // On success object[1] is the request flag and object[2] a result map; on failure
        // object[2] is read as the error text.
        boolean isSuc = (Boolean) object[0];
        if (isSuc) {
            int flag = (Integer) object[1];
            Map<String, Object> map = (Map<String, Object>) object[2];
            switch (flag) {
                case 2:
                    if (map != null && map.size() != 0) {
                        boolean createIsSuc = (Boolean) map.get("isCheckSuc");
                        if (createIsSuc) {
                            Toast.makeText(mActivity, "充值成功", Toast.LENGTH_SHORT).show();
                            // Result code 11 tells the starting activity the recharge succeeded
                            // before this activity closes.
                            mActivity.setResult(11);
                            mActivity.finish();
                            ((BaseActivity) mActivity).hideProgressToast();
                        } else {
                            Toast.makeText(mActivity, "充值失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        } else {
            // Without network a generic network-error message is shown instead of the error text
            // from the request.
            if (!BaseApplication.getInstance().isNetworkAvailable()) {
                Toast.makeText(mActivity, R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
            } else {
                String error = (String) object[2];
                Toast.makeText(mActivity, "" + error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
