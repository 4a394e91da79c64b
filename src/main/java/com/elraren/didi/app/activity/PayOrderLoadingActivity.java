/*
 * Shows a waiting screen while an order is paid, then opens a success or failure screen. On create
 * it clears the cart, starts the spinner GIF and sends the pay request for the "orderNo" extra.
 * result() then chains the replies. The pay reply triggers a status check, and a processing status
 * triggers another check. A success status stores three item lists and sends a login request, and
 * the success screen opens after that. Polling pauses while the page is hidden, and results from
 * the success screen (request code 4) are turned into this page's own result codes for its caller.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IPay;
import com.elraren.didi.app.api.IUser;
import com.elraren.didi.app.api.impl.PayImpl;
import com.elraren.didi.app.api.impl.UserImpl;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.fragment.CartFragment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class PayOrderLoadingActivity extends BaseActivity implements IHttpResult, View.OnClickListener {
    TextView tvBack;
    GifImageView gifview;
    /**
     * Read once from the "orderNo" intent extra in onCreate and sent as the "o" parameter by both
     * the pay and the check requests.
     */
    String orderNo = "";
    /**
     * These three stay empty strings until a code 100 status fills them from the reply map; they
     * are passed on unchanged as extras to the success screen.
     */
    String success = "";//成功支付数组
    String fail = "";//支付失败数组
    String some = "";//部分支付成功数组
    /**
     * Cleared in onPause so "still processing" responses stop re-polling once the page is hidden.
     * onResume sets it back and starts a new poll if one was held back while hidden.
     */
    boolean isShow = true;
    boolean pollPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payorder_loading);
        loadTitleBar(true, "支付中", null);
        CartFragment.clearCart();
        //初始化
        tvBack = (TextView) findViewById(R.id.left_btn);
        tvBack.setOnClickListener(this);
        gifview = (GifImageView) findViewById(R.id.gifimg_progress);
        // A missing or unreadable GIF is only logged; the page still works without the animation.
        try {
            GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.gif_progress);
            gifview.setImageDrawable(gifDrawable);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //获取支付信息
        orderNo = getIntent().getStringExtra("orderNo");
        //调用接口
        payOrder();
    }

    /**
     * 支付
     */
    private void payOrder() {
        IPay api = new PayImpl();
        HashMap<String, String> params = new HashMap<>();
        params.put("o", orderNo);
        api.payOrder(params, this);
    }

    /**
     * 支付结果
     */
    private void payCheck() {
        IPay api = new PayImpl();
        HashMap<String, String> params = new HashMap<>();
        params.put("o", orderNo);
        // Unlike the pay request, the status check also sends the saved login token.
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.payResult(params, this);
    }

    /**
     * 登录
     */
    private void userLogin() {
        HashMap<String, String> params = new HashMap<>();
        IUser api = new UserImpl();
        params.put("account", SystemPreferences.getString(HomeConfig.KEY_ACCOUNT));
        params.put("password", SystemPreferences.getString(HomeConfig.KEY_PW));
        api.userLogin(params, this);
    }

    @Override
    public void result(Object... object) {
        // Element 0 says whether the request succeeded; a failed reply falls through with nothing
        // done, so no further request is sent from here.
        boolean isSuc = (boolean) object[0];
        if (isSuc) {
            // Element 1 is the flag naming which request replied and element 2 its parsed map; per
            // the inline labels, 2 is the pay reply and 3 the status reply.
            int flag = (int) object[1];
            Map<String, Object> map = (Map<String, Object>) object[2];
            switch (flag) {
                case 2://支付接口
                    payCheck();
                    break;
                case 3://支付结果
                    if (map != null && map.size() != 0) {
                        int code = (int) map.get("code");
                        if (code == 100) {//成功
                            success = (String) map.get("success");
                            fail = (String) map.get("fail");
                            some = (String) map.get("some");
                            userLogin();
                        } else if (code == 201) {//支付失败
                            startActivityForResult(new Intent(getApplicationContext(), PayFailureActivity.class), 4);
                        } else if (code == 0) {//处理中
                            // Code 0 re-sends the check at once with no delay between polls, so
                            // polling goes on while the server reports processing and the page is
                            // visible; while hidden the poll is only recorded, and onResume sends
                            // it.
                            if (isShow)
                                payCheck();
                            else
                                pollPending = true;
                        }

                    }
                    break;
                // Uses the success, fail and some strings stored by the code 100 branch; if this
                // flag arrived before that branch ran, the success screen would receive empty
                // strings.
                case 1:
                    //清除购物车
                    delCartGoods();
                    startActivityForResult(new Intent(getApplicationContext(), PayOrderSucActivity.class)
                            .putExtra("success", success)
                            .putExtra("fail", fail)
                            .putExtra("some", some), 4);
                    break;

            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        isShow = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShow = true;
        if (pollPending) {
            pollPending = false;
            payCheck();
        }
    }

    @Override
    public void onBackPressed() {
        // Backing out reports 44 to the caller, the same code this page sends when the success
        // screen returns 55.
        setResult(44);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The success screen returns 44 for continue buying and 55 for its back button and back
        // key; these become 33 and 44 for this page's caller, and any other result code leaves
        // this page open.
        if (requestCode == 4 && resultCode == 44) {//继续购买
            setResult(33);
            finish();
        } else if (requestCode == 4 && resultCode == 55) {
            setResult(44);
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        // The only click listener registered is the title bar's back button.
        onBackPressed();
    }
}
