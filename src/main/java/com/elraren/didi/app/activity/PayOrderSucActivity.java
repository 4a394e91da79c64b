/*
 * Shows the outcome of a paid order as up to three lists: fully successful, failed and partly
 * successful items. Each list is parsed from a JSON string extra into PayResult objects. A
 * section's count header and list are made visible only when its list is non-empty, and a headline
 * totals the successful and partly successful items. Tapping a successful or partly successful row
 * opens the detail screen for that row's period id. Leaving sets a result code first: 44 for
 * continue buying, 55 for the back button or back key, which the loading screen maps to its own
 * codes.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.adapter.PayResultAdapter;
import com.elraren.didi.app.bean.PayResult;
import com.elraren.didi.app.customView.MyListView;
import com.elraren.didi.app.utils.TextViewUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PayOrderSucActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    LinearLayout layoutSucNum, layoutFailNum, layoutSomeNum;//数量显示
    TextView tvSucNum, tvFailNum, tvSome;//成功 或 失败数量
    TextView tvFailHint, tvSomeHint;//失败部分数量与列表之间的间隔显示
    TextView tvBySucHint;//支付X件商品
    MyListView lvSuc, lvFail, lvSome;
    TextView leftBtn, tvRecord, tvComtinueBuy;
    /**
     * Each adapter gets 0, 1 or 2 for the success, fail and partial list it fills.
     */
    PayResultAdapter adapterSuc, adapterFail, adapterSome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payorder_suc);
        loadTitleBar(true, "支付成功", null);
        //获取成功,失败和部分成功列表
        String success = getIntent().getStringExtra("success");
        String fail = getIntent().getStringExtra("fail");
        String some = getIntent().getStringExtra("some");
        //初始化view
        initialView(success, fail, some);

    }

    private void initialView(String success, String fail, String some) {
        layoutSucNum = (LinearLayout) findViewById(R.id.layout_suc_num);
        layoutFailNum = (LinearLayout) findViewById(R.id.layout_fail_num);
        layoutSomeNum = (LinearLayout) findViewById(R.id.layout_some_num);
        tvFailHint = (TextView) findViewById(R.id.tv_fail_num_hint);
        tvSomeHint = (TextView) findViewById(R.id.tv_some_num_hint);
        tvBySucHint = (TextView) findViewById(R.id.tv_by_suc_hint);
        tvRecord = (TextView) findViewById(R.id.tv_record);
        tvComtinueBuy = (TextView) findViewById(R.id.tv_comtinue_buy);
        leftBtn = (TextView) findViewById(R.id.left_btn);
        tvRecord.setOnClickListener(this);
        tvComtinueBuy.setOnClickListener(this);
        leftBtn.setOnClickListener(this);

        tvSucNum = (TextView) findViewById(R.id.tv_suc_num);
        tvFailNum = (TextView) findViewById(R.id.tv_fail_num);
        tvSome = (TextView) findViewById(R.id.tv_some_num);
        //填充列表
        lvSuc = (MyListView) findViewById(R.id.lv_buy_suc);
        // Only the success and partial lists get a click listener, so failed rows open nothing.
        lvSuc.setOnItemClickListener(this);
        adapterSuc = new PayResultAdapter(this, 0);
        lvSuc.setAdapter(adapterSuc);
        lvFail = (MyListView) findViewById(R.id.lv_buy_fail);
        adapterFail = new PayResultAdapter(this, 1);
        lvFail.setAdapter(adapterFail);
        lvSome = (MyListView) findViewById(R.id.lv_buy_some);
        lvSome.setOnItemClickListener(this);
        adapterSome = new PayResultAdapter(this, 2);
        lvSome.setAdapter(adapterSome);
        //赋值数据
        int sucSize = 0;
        if (!TextUtils.isEmpty(success)) {//成功
            // Gson builds an ArrayList for a List type, which is why the cast to ArrayList holds.
            ArrayList<PayResult> successList = new Gson().fromJson(success, new TypeToken<List<PayResult>>() {
            }.getType());
            if (successList.size() > 0) {
                layoutSucNum.setVisibility(View.VISIBLE);
                lvSuc.setVisibility(View.VISIBLE);
                String strSuc = successList.size() + "件商品夺宝成功";
                // The span range is 0 to length minus 7, which is the count's digits because the
                // suffix after it is 7 characters; for 12 items the text has length 9, so 0..2
                // colours "12".
                tvSucNum.setText(TextViewUtil.setForegroundColorSpan(strSuc, 0, strSuc.length() - 7, getResources().getString(R.string.main_color)));
                //填充列表数据
                adapterSuc.setList(successList);
                sucSize += successList.size();
            }
        }
        if (!TextUtils.isEmpty(fail)) {//失败
            ArrayList<PayResult> failList = new Gson().fromJson(fail, new TypeToken<List<PayResult>>() {
            }.getType());
            if (failList.size() > 0) {
                layoutFailNum.setVisibility(View.VISIBLE);
                lvFail.setVisibility(View.VISIBLE);
                tvFailHint.setVisibility(View.VISIBLE);
                String strFail = failList.size() + "件商品夺宝失败";
                // Same colouring as the success count, since this suffix is also 7 characters
                // long.
                tvFailNum.setText(TextViewUtil.setForegroundColorSpan(strFail, 0, strFail.length() - 7, getResources().getString(R.string.main_color)));
                //填充列表数据
                adapterFail.setList(failList);
            }
        }
        if (!TextUtils.isEmpty(some)) {//部分
            ArrayList<PayResult> someList = new Gson().fromJson(some, new TypeToken<List<PayResult>>() {
            }.getType());
            if (someList.size() > 0) {
                layoutSomeNum.setVisibility(View.VISIBLE);
                lvSome.setVisibility(View.VISIBLE);
                tvSomeHint.setVisibility(View.VISIBLE);
                String strSome = someList.size() + "件商品部分夺宝成功";
                // The partial suffix is 9 characters, so length minus 9 again isolates the count
                // digits.
                tvSome.setText(TextViewUtil.setForegroundColorSpan(strSome, 0, strSome.length() - 9, getResources().getString(R.string.main_color)));
                //填充列表数据
                adapterSome.setList(someList);
                sucSize += someList.size();
            }
        }

        // Example: 2 successful, 1 failed and 1 partial item give sucSize 3; with no lists at all
        // the headline still shows 0.
        tvBySucHint.setText("成功支付" + sucSize + "件商品！");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_record://查看夺宝
                // Opening the buy record leaves this page open and sets no result.
                startActivity(new Intent(getApplicationContext(), MyBuyRecordActivity.class));
                break;
            case R.id.tv_comtinue_buy://继续购买
                // 44 makes the loading screen report 33 to its caller and close.
                toIntent(44);
                break;
            case R.id.left_btn:
                // 55 makes the loading screen report 44 and close, the same as pressing back
                // there.
                toIntent(55);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //页面跳转传值
        Intent intent = new Intent(getApplicationContext(), MyBuyRecordInfoActivity.class);
        // Sent as an empty id if the click comes from a list not matched below.
        String pId = "";
        switch (parent.getId()) {
            case R.id.lv_buy_suc:
                pId = ((PayResult) adapterSuc.getList().get(position)).getPeriod_id();
                break;
            case R.id.lv_buy_some:
                pId = ((PayResult) adapterSome.getList().get(position)).getPeriod_id();
                break;
        }
        intent.putExtra("pId", pId);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the left button, reporting 55 before closing.
        toIntent(55);
        super.onBackPressed();
    }

    /**
     * 设置返回结果并关闭页面
     *
     * @param result
     */
    private void toIntent(int result) {
        // The result is set before finish so the loading screen's onActivityResult receives it.
        setResult(result);
        finish();
    }
}
