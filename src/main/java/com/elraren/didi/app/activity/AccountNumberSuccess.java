/*
 * Shows the result screen after a recharge order, filling the shared layout from Intent extras by
 * delivery_id. Codes 9 and 10 are treated as completed recharges, and 5, 6 and 7 as orders
 * awaiting review. That split decides the title bar, the hint texts, whether the status row is
 * shown and the result code sent back on leaving.
 */
package com.elraren.didi.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elraren.didi.R;

public class AccountNumberSuccess extends BaseActivity implements View.OnClickListener {
    private RelativeLayout layoutName;
    private String name, account, faceValue;
    private int delivery_id;
    private TextView tvName, tvStatus, tvBack, tvTitle;
    private RelativeLayout layoutStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_number_success);

        // Extras are read before loadTitleBar because the title depends on delivery_id; a missing
        // id becomes -1 and gets the "下单成功" title.
        delivery_id = getIntent().getIntExtra("delivery_id", -1);
        account = getIntent().getStringExtra("account");
        faceValue = getIntent().getStringExtra("faceValue");
        name = getIntent().getStringExtra("name");
        if (delivery_id == 9 || delivery_id == 10) {
            loadTitleBar(true, "充值成功", null);
        } else {
            loadTitleBar(true, "下单成功", null);
        }
        initView();
    }

    private void initView() {
        ImageView icon = (ImageView) findViewById(R.id.iv_number_icon);
        TextView tit = (TextView) findViewById(R.id.tv_number_tit);
        TextView money = (TextView) findViewById(R.id.iv_number_money);
        TextView num = (TextView) findViewById(R.id.iv_number_num);
        TextView number = (TextView) findViewById(R.id.iv_number_number);
        TextView hint = (TextView) findViewById(R.id.hint);
        tvStatus = (TextView) findViewById(R.id.iv_number_starts_val);
        tvName = (TextView) findViewById(R.id.iv_name_value);
        layoutName = (RelativeLayout) findViewById(R.id.layout_name);
        layoutStatus = (RelativeLayout) findViewById(R.id.ll_starts);
        tvTitle = (TextView) findViewById(R.id.hint_title);
        tvBack = (TextView) findViewById(R.id.left_btn);
        tvBack.setOnClickListener(this);
        // The status row is made visible only for the pending codes 5, 6 and 7; for 9 and 10 it
        // stays as the layout defines it.
        switch (delivery_id) {
            //支付宝充值
            case 5:
                // Only code 5 shows the account holder's name row.
                layoutName.setVisibility(View.VISIBLE);
                layoutStatus.setVisibility(View.VISIBLE);
                tvName.setText(name);
                icon.setImageResource(R.drawable.recharge04);

                tit.setText("支付宝充值");
                money.setText(faceValue + "元");
                num.setText("充值帐号");
                number.setText(account);
                hint.setText("订单审核完成后将充值至您所填写的帐号");
                tvTitle.setText("恭喜您，下单已成功!");

                break;
            case 6:
            case 9:

                icon.setImageResource(R.drawable.recharge02);
                tit.setText("Q币充值");
                money.setText(faceValue + "元");
                num.setText("充值QQ号码");
                number.setText(account);
                // Codes 6 and 9 share the icon and labels; this inner test picks the
                // review-pending or completed texts.
                if (delivery_id == 6) {
                    hint.setText("订单审核完成后将充值至您所填写的QQ号码");
                    layoutStatus.setVisibility(View.VISIBLE);
                    tvTitle.setText("恭喜您，下单已成功!");
                } else if(delivery_id == 9){
                    hint.setText("已成功充值至您所填写的QQ号码");
                    tvTitle.setText("恭喜您，充值成功!");
                }

                break;
            case 7:
            case 10:
                icon.setImageResource(R.drawable.recharge03);
                tit.setText("话费充值");
                money.setText(faceValue + "元");
                num.setText("充值手机号");
                number.setText(account);
                // Same split as above: 7 is pending and 10 is completed.
                if (delivery_id == 7) {
                    hint.setText("订单审核完成后将充值至您所填写的手机号");
                    layoutStatus.setVisibility(View.VISIBLE);
                    tvTitle.setText("恭喜您，下单已成功!");

                } else if (delivery_id == 10) {
                    hint.setText("已成功充值至您所填写的手机号");
                    tvTitle.setText("恭喜您，充值成功!");
                }
                break;

        }
    }


    @Override
    public void onClick(View view) {
        // The left title button goes through onBackPressed, so it returns the same result code as
        // the back key.
        switch (view.getId()){
            case R.id.left_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Returns 122 for codes 9 and 10 and 888 for every other code, including -1, so the caller
        // can tell them apart in onActivityResult.
        if (delivery_id == 9 || delivery_id == 10) {
            setResult(122);

            finish();
        } else {
            setResult(888);
            finish();
        }
    }
}
