/*
 * Shows a failed-recharge result screen built from Intent extras, choosing the icon, labels and
 * texts by the delivery_id code. It offers a help link that opens RelationMeActivity. Leaving by
 * back or by the title bar's left button always returns result code 133 to the caller.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elraren.didi.R;

public class AccountNumberFail extends BaseActivity implements View.OnClickListener {

    private RelativeLayout layoutName;
    private String name, account, faceValue;
    /**
     * Read with a default of -1, so a missing extra matches no case in initView.
     */
    private int delivery_id;
    private TextView tvName, title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_number_success);
        loadTitleBar(true, "充值失败", null);
        name = getIntent().getStringExtra("name");
        delivery_id = getIntent().getIntExtra("delivery_id", -1);
        account = getIntent().getStringExtra("account");
        faceValue = getIntent().getStringExtra("faceValue");
        initView();
    }

    private void initView() {
        ImageView icon = (ImageView) findViewById(R.id.iv_number_icon);
        ImageView hintIcon = (ImageView) findViewById(R.id.hint_icon);
        // Only the failure screen swaps in its own hint icon; the other view ids are the same ones
        // the success screen fills.
        hintIcon.setImageResource(R.drawable.cat_icon_03);
        TextView tit = (TextView) findViewById(R.id.tv_number_tit);
        TextView money = (TextView) findViewById(R.id.iv_number_money);
        TextView num = (TextView) findViewById(R.id.iv_number_num);
        TextView number = (TextView) findViewById(R.id.iv_number_number);
        TextView hint = (TextView) findViewById(R.id.hint);
        TextView hintTitle = (TextView) findViewById(R.id.hint_title);
        TextView hintFail = (TextView) findViewById(R.id.hint_fail);
        // The success screen uses the same layout but never touches this view; here it becomes a
        // tappable help link.
        hintFail.setVisibility(View.VISIBLE);
        //下划线
        hintFail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //抗锯齿
        hintFail.getPaint().setAntiAlias(true);
        hintFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), RelationMeActivity.class));
            }
        });
        tvName = (TextView) findViewById(R.id.iv_name_value);
        layoutName = (RelativeLayout) findViewById(R.id.layout_name);
        title = (TextView) findViewById(R.id.left_btn);
        title.setOnClickListener(this);
        // Codes 6 and 9 share the Q币 branch and 7 and 10 share the 话费 branch, with identical text;
        // only 5 also shows the account-name row. Any other code, including the -1 default, leaves
        // the layout's texts and icon unchanged.
        switch (delivery_id) {
            //支付宝充值
            case 5:
                layoutName.setVisibility(View.VISIBLE);
                tvName.setText(name);
                icon.setImageResource(R.drawable.recharge04);

                tit.setText("支付宝充值");
                // The face value gets the yuan suffix, so "50" becomes "50元".
                money.setText(faceValue + "元");
                num.setText("充值帐号");
                number.setText(account);
                hint.setText("请重新填写信息，如有疑问可");
                hintTitle.setText("抱歉，充值失败！");

                break;
            case 6:
            case 9:

                icon.setImageResource(R.drawable.recharge02);
                tit.setText("Q币充值");
                money.setText(faceValue + "元");
                num.setText("充值QQ号码");
                number.setText(account);

                hint.setText("请重新填写信息，如有疑问可");
                hintTitle.setText("抱歉，充值失败！");

                break;
            case 7:
            case 10:
                icon.setImageResource(R.drawable.recharge03);
                tit.setText("话费充值");
                money.setText(faceValue + "元");
                num.setText("充值手机号");
                number.setText(account);

                hint.setText("请重新填写信息，如有疑问可");
                hintTitle.setText("抱歉，充值失败！");

                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Result 133 is set before finish, so the caller's onActivityResult receives it whether
        // the user presses back or taps the left button.
        setResult(133);
        finish();
    }
}
