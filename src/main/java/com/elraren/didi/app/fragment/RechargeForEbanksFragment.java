/*
 * Lets the user pick a recharge amount and a payment channel, creates a recharge order on the
 * server, hands it to a payment routine on the hosting BaseActivity, then asks the server for the
 * order's result. onClick, onFocusChange and initialSelect record the amount choice in selectMoney
 * and selectView. getPayType loads the channel list, and returnPosition keeps payPos pointing at
 * the chosen entry. ebanksRecharge is public and not called within this class; it checks the
 * amount against the channel limit and then calls createOrder. Server replies arrive in result,
 * keyed by flag: 7 for the channel list, 2 for the created order and 4 for the result check.
 * Payment outcomes come back through mHandler.
 */
package com.elraren.didi.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.BaseActivity;
import com.elraren.didi.app.adapter.PayTypeListAdapter;
import com.elraren.didi.app.api.IApp;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IPay;
import com.elraren.didi.app.api.IRecharge;
import com.elraren.didi.app.api.impl.AppImpl;
import com.elraren.didi.app.api.impl.PayImpl;
import com.elraren.didi.app.api.impl.RechargeImpl;
import com.elraren.didi.app.bean.PayType;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.MyListView;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.pay.alipay.PayResult;
import com.iapppay.sdk.main.IAppPay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @title：充值（网银充值）
 */
public class RechargeForEbanksFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher, IHttpResult, PayTypeListAdapter.IReturnPosition {

    private MyListView lvPayType;
    PayTypeListAdapter payTypeAdapter;
    /**
     * Index into payTypeAdapter's list of the chosen channel. It stays 0, the first entry, which
     * result marks checked, until returnPosition reports another.
     */
    int payPos = 0;
    private TextView tvTwenty, tvFifty, tvOneHundred, tvTwoHundred, tvFiveHundred;
    private EditText etOther;
    /**
     * Amount as a decimal string, set by the preset buttons. When the custom field is selected,
     * the value is read from etOther only when ebanksRecharge runs.
     */
    private String selectMoney;
    /**
     * Channel code of the last order sent. result uses it to decide which payment routine takes
     * the created order.
     */
    private String payBank = "";
    /**
     * The amount view currently highlighted, either a preset TextView or etOther. initialSelect
     * resets the previous one when another is chosen.
     */
    private View selectView = null;
    /**
     * Inflated once and kept across view recreations so the wired fields and the loaded list
     * survive. onCreateView detaches it from an old parent before returning it.
     */
    private View view;
    private String type;

    /**
     * Order id from the last successful create reply. CheckResult sends it as the "o" parameter.
     */
    String orderid = "";

    /**
     * Passes type through the arguments Bundle so it survives fragment recreation; onCreate reads
     * it back from there.
     */
    public static RechargeForEbanksFragment newInstance(String type) {
        RechargeForEbanksFragment rechargeFragment = new RechargeForEbanksFragment();

        Bundle b = new Bundle();
        b.putString("type", type);
        rechargeFragment.setArguments(b);

        return rechargeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getString("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires the views and starts the channel request. Later
        // calls reuse view as it is.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_recharge_forebanks, container, false);
            initialView();
        }

        // A View can have only one parent, so the cached view is removed from the container it was
        // attached to before. Adding it to the new container would otherwise throw.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }


    private void initialView() {

        lvPayType = (MyListView)view.findViewById(R.id.lv_pay_type);
        payTypeAdapter = new PayTypeListAdapter(getActivity());
        lvPayType.setAdapter(payTypeAdapter);
        // Registers this fragment so the adapter reports the tapped row through returnPosition.
        payTypeAdapter.payTypeReturnPos(this);

        tvTwenty = (TextView) view.findViewById(R.id.tv_twenty);
        tvFifty = (TextView) view.findViewById(R.id.tv_fifty);
        tvOneHundred = (TextView) view.findViewById(R.id.tv_one_hundred);
        tvTwoHundred = (TextView) view.findViewById(R.id.tv_two_hundred);
        tvFiveHundred = (TextView) view.findViewById(R.id.tv_five_hundred);
        etOther = (EditText) view.findViewById(R.id.et_other);

        tvTwenty.setOnClickListener(this);
        tvFifty.setOnClickListener(this);
        tvOneHundred.setOnClickListener(this);
        tvTwoHundred.setOnClickListener(this);
        tvFiveHundred.setOnClickListener(this);
        etOther.addTextChangedListener(this);
        // Focusing the custom field makes it the selected amount through onFocusChange.
        etOther.setOnFocusChangeListener(this);
        // 快捷支付初始化
        IAppPay.init(getActivity(), 1,
                "YOUR_IAPP_APP_ID");
        // 获取支付方式
        getPayType();
    }

    /**
     * @introduce 获取支付方式
     */
    private void getPayType() {
        ((BaseActivity) getActivity()).showProgressToast("正在加载...");
        // The reply returns to result with flag 7, and the progress toast stays up until then.
        IApp api = new AppImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("source", "4");
        api.getPayList(params, this);
    }

    @Override
    public void onClick(View v) {
        // Each preset button stores its amount as a string and highlights itself. etOther is not
        // handled here because it becomes selected through focus.
        switch (v.getId()) {

            case R.id.tv_twenty:
                //【20元】
                this.selectMoney = "20";
                initialSelect(v);
                break;
            case R.id.tv_fifty:
                //【50元】
                this.selectMoney = "50";
                initialSelect(v);
                break;
            case R.id.tv_one_hundred:
                //【100元】
                this.selectMoney = "100";
                initialSelect(v);
                break;
            case R.id.tv_two_hundred:
                //【200元】
                this.selectMoney = "200";
                initialSelect(v);
                break;
            case R.id.tv_five_hundred:
                //【500元】
                this.selectMoney = "500";
                initialSelect(v);
                break;
        }
    }

    /**
     * @introduce 初始化选充值项
     */
    private void initialSelect(View v) {

        // Both branches set the same highlight colour; the check only decides which cast is used.
        if (v instanceof EditText) {
            EditText et = (EditText) v;
            et.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            TextView tv = (TextView) v;
            tv.setTextColor(getResources().getColor(R.color.main_color));
        }

        v.setBackgroundResource(R.drawable.shape_choice_money_click);

        // The old selection is reset only when it differs from v, so tapping the same button twice
        // keeps it highlighted.
        if (selectView != null && selectView != v) {
            selectView.setBackgroundResource(R.drawable.shape_choice_money);

            if (selectView instanceof EditText) {
                EditText et = (EditText) selectView;
                et.setTextColor(getResources().getColor(R.color.txt_color_black));
                // Leaving the custom field drops its focus and hides the keyboard, so tapping it
                // again fires onFocusChange and selects it anew.
                et.clearFocus();
                ((BaseActivity) getActivity()).hideSoftInput(et);
            } else {
                TextView tv = (TextView) selectView;
                tv.setTextColor(getResources().getColor(R.color.txt_color_black));
            }
        }

        selectView = v;

    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Only gaining focus selects. Losing focus leaves selectView unchanged until another
        // amount is chosen.
        if (hasFocus) {
            initialSelect(v);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Keeps the custom amount between 1 and 5000. A value of 0 (also "00") clears the field,
        // and a larger value is replaced by 5000 with the cursor at its end. Example: typing 6000
        // leaves "5000". Each setText calls this method again, which then changes nothing, since
        // "" is skipped and 5000 is not above the cap.
        if (!TextUtils.isEmpty(s.toString())) {

            int intNum = Integer.parseInt(s.toString());
            if (intNum == 0) {
                etOther.setText("");
            } else if (intNum > 5000) {
                etOther.setText("5000");
                etOther.setSelection("5000".length());
            }

        }
    }

    /**
     * @introduce 充值
     */
    public void ebanksRecharge() {

        // When the custom field is the selection, its current text replaces any earlier preset
        // amount.
        if (selectView instanceof EditText) {
            selectMoney = etOther.getText().toString();
        }
        if (TextUtils.isEmpty(selectMoney)) {
            Toast.makeText(getActivity(),"请选择充值的金额",Toast.LENGTH_SHORT).show();
        } else if (payTypeAdapter.getList() == null || payTypeAdapter.getList().size() == 0) {
            return;
        } else {
            PayType payType = (PayType) payTypeAdapter.getList().get(payPos);
            // sdk_limit is the channel's maximum amount, and an empty value or "0" means no limit.
            // Example: a limit of "200" with amount "500" shows sdk_limit_title and creates no
            // order, while "100" goes on to createOrder.
            String strlimitMoney = payType.getSdk_limit();
            int limitMoney = 0;
            if(!TextUtils.isEmpty(strlimitMoney))
                limitMoney = Integer.parseInt(strlimitMoney);
            String limitMsg = payType.getSdk_limit_title();
            if (limitMoney != 0 && Integer.parseInt(selectMoney) > limitMoney) {
                Toast.makeText(getActivity(),limitMsg,Toast.LENGTH_SHORT).show();
            }else {
                // payBank is kept in the field because result needs it when the create reply
                // arrives.
                payBank = payType.getSdk_type();
                createOrder(payBank);
            }
        }
    }

    /**
     * @introduce 生成充值订单
     */
    private void createOrder(String payBank) {

        ((BaseActivity) getActivity()).showProgressToast("正在提交...");
        IPay api = new PayImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        // The reply comes to result with flag 2. integral is always sent empty from here.
        params.put("payType", "recharge");
        params.put("payName", "platform");
        params.put("payBank", payBank);
        params.put("integral",  "");
        params.put("payMoney",  selectMoney);
        params.put("userSource",  "4");

        api.createOrder(params, this);
    }


    /**
     * @introduce 查询充值结果
     */
    private void CheckResult() {

        // The reply comes to result with flag 4. The token is read from stored preferences.
        IRecharge apiCheck = new RechargeImpl();
        HashMap<String, String> paramsCheck = new HashMap<String, String>();
        paramsCheck.put("o", orderid);
        paramsCheck.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        apiCheck.rechargeResult(paramsCheck, this);
        ((BaseActivity) getActivity()).showProgressToast("");
    }

    /**
     * Receives outcomes from the payment routines on BaseActivity, which get this handler in
     * result. It is bound to the looper of the thread that constructs the fragment.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 carries a result string that PayResult parses. Its status only picks a
                // toast, and no server check follows.
                case 1:
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(getActivity(), "支付成功",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(getActivity(), "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(getActivity(), "支付失败",
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                // Messages 2 to 4 all lead to a server-side query of the order held in orderid.
                case 2:
                case 3:
                case 4:
                    //刷新支付信息状态
                    CheckResult();
                    break;
            }
        }

        ;
    };

    // 网络请求回调
    @Override
    public void result(Object... object) {
        // object[0] is the success flag. On success, object[1] is the request flag and object[2] a
        // map; on failure, object[2] is an error message.
        boolean isSuc = (boolean) object[0];
        if (isSuc) {
            int flag = (int) object[1];
            Map<String, Object> map = (Map<String, Object>) object[2];
            switch (flag) {
                case 2://充值信息生成

                    if (map == null || map.size() == 0) {
                        break;
                    }
                    // The map's own flag separates a created order from one the server rejected.
                    boolean createIsSuc = (boolean) map.get("flag");

                    if (createIsSuc) {
                        String transdata = (String) map.get("transdata");
                        String orderid = (String) map.get("orderid");
                        this.orderid = orderid;

                        // The payment routine is chosen by the channel code sent with the order. A
                        // code matching none of the four branches starts no payment and leaves the
                        // progress toast showing.
                        if ("zhifukachat".equals(payBank)) {
                            // 盟宝充值
                            String orderName = (String) map.get("orderName");
                            String orderDetail = (String) map.get("orderDetail");
                            String orderAmount = (String) map.get("orderAmount");
                            String notifyUrl = (String) map.get("notifyUrl");
                            String channelType = (String) map.get("channelType");
                            String customerId = (String) map.get("customerId");
                            String key = (String) map.get("key");

                            // 充值
                            ((BaseActivity) getActivity()).XqtPay(mHandler, orderid, orderName, orderDetail, orderAmount, notifyUrl, channelType, customerId, key);

                        } else if ("union".equals(payBank)) {
                            // 银联支付
                            ((BaseActivity) getActivity()).hideProgressToast();
                            String tn = (String) map.get("tn");
                            ((BaseActivity) getActivity()).unionPay(tn,mHandler);

                        } else if ("iapp".equals(payBank)) {
                            // 快捷支付
                            ((BaseActivity) getActivity()).hideProgressToast();
                            ((BaseActivity) getActivity()).IAppPay(transdata,mHandler);
                        } else if ("alipay".equals(payBank)) {
                            // 支付宝
                            ((BaseActivity) getActivity()).hideProgressToast();
                            ((BaseActivity) getActivity()).aliPay(transdata, mHandler);
                        }
                    } else {
                        // For a rejected order, the server's errorMsg is shown and loading ends.
                        String msg = (String) map.get("errorMsg");
                        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        ((BaseActivity) getActivity()).hideProgressToast();
                    }
                    break;

                case 4://确认充值结果
                    if (map == null || map.size() == 0) {
                        break;
                    }
                    // A false result queries again at once, so checks repeat until success is
                    // reported or a request fails.
                    boolean isCheckSuc = (boolean) map.get("isCheckSuc");
                    if (isCheckSuc) {//充值成功
                        // Result code 11 tells the calling activity that the recharge succeeded
                        // before this screen closes.
                        getActivity().setResult(11);
                        getActivity().finish();
                        ((BaseActivity) getActivity()).hideProgressToast();
                    } else {
                        CheckResult();
                    }
                    break;
                case 7:
                    if (map != null && map.size() != 0) {
                        ArrayList<PayType> payList = (ArrayList<PayType>) map.get("payList");
                        if (payList != null && payList.size() != 0) {
                            // The first channel is shown checked, matching payPos's starting value
                            // of 0.
                            payList.get(0).setCheck(true);
                            payTypeAdapter.setList(payList);

                        }
                    }

                    // The view is made visible whether or not a list came back.
                    view.setVisibility(View.VISIBLE);
                    ((BaseActivity) getActivity()).hideProgressToast();
                    break;
            }
        } else {
            // Any failed request, including the repeated result checks, ends loading and shows
            // either the network error or the server's message.
            if (!BaseApplication.getInstance().isNetworkAvailable()) {
                Toast.makeText(getActivity(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
            } else {
                String errorMsg = (String) object[2];
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            }
            ((BaseActivity) getActivity()).hideProgressToast();
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void returnPosition(int pos) {
        // Only stores the index; ebanksRecharge reads it at the next recharge.
        this.payPos = pos;
    }
}
