/*
 * Drives PayOrderDetailsActivity and the screens it leads to (loading, success, failure,
 * red-packet choice, recharge and outside payment activities) against the backend State. setUp
 * shares the State with CartTest.st so serverRow and soldOut write into the same tables, empties
 * the local cart, signs in and stores the account and password preferences. Each test seeds cart
 * rows with is_buy 1, tunes the user's point and money, opens the pay screen with openPay and
 * follows each started intent by hand, since Robolectric only records started activities. Results
 * are read from the user row and from the pay_orders, buys, periods, money_log and coupons tables.
 */
package com.elraren.didi.cart;

import static com.elraren.didi.TestSupport.texts;
import static com.elraren.didi.TestSupport.waitFor;
import static com.elraren.didi.cart.CartTest.click;
import static com.elraren.didi.cart.CartTest.dialog;
import static com.elraren.didi.cart.CartTest.serverRow;
import static com.elraren.didi.cart.CartTest.shows;
import static com.elraren.didi.cart.CartTest.soldOut;
import static com.elraren.didi.cart.CartTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.elraren.didi.R;
import com.elraren.didi.TestSupport;
import com.elraren.didi.app.activity.CalInfoActivity;
import com.elraren.didi.app.activity.ChoiceRedPackActivity;
import com.elraren.didi.app.activity.MyAccountRechargeActivity;
import com.elraren.didi.app.activity.MyBuyRecordActivity;
import com.elraren.didi.app.activity.MyBuyRecordInfoActivity;
import com.elraren.didi.app.activity.PayFailureActivity;
import com.elraren.didi.app.activity.PayOrderDetailsActivity;
import com.elraren.didi.app.activity.PayOrderLoadingActivity;
import com.elraren.didi.app.activity.PayOrderSucActivity;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.db.HomeDb;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.server.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Paying the order: the pay screen, points and balance, outside channels, red packets. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    State st;
    /**
     * The live row of user 1: putting point, money or pay_password on it changes what the server
     * answers, so tests do so before opening the pay screen.
     */
    Map<String, Object> user;
    Activity pay;

    @Before
    public void setUp() {
        st = TestSupport.server().state;
        // Must come before any serverRow or soldOut call, which read CartTest.st.
        CartTest.st = st;
        HomeDb.getInstance(RuntimeEnvironment.getApplication()).delDataAll(new com.elraren.didi.app.bean.Cart());
        user = st.find("users", "id", 1L);
        TestSupport.signIn();
        SystemPreferences.save(HomeConfig.KEY_ACCOUNT, "13800138000"); // kept by a password login
        SystemPreferences.save(HomeConfig.KEY_PW, "test1234");
    }

    @After
    public void tearDown() {
        TestSupport.finish();
    }

    /** The pay screen for the chosen cart rows (checkout opens it; its own test). */
    private View openPay() {
        // Waits until the scroll view is shown and the red-packet line has loaded ("您共有..."), so
        // both loads have finished before any assertion.
        pay = Robolectric.buildActivity(PayOrderDetailsActivity.class).setup().get();
        waitFor(() -> pay.findViewById(R.id.scroll).getVisibility() == View.VISIBLE
                && ((android.widget.TextView) pay.findViewById(R.id.tv_my_red_pack)).getText().toString().startsWith("您共有"));
        return pay.getWindow().getDecorView();
    }

    private Intent started(Activity from, Class<?> type) {
        // getNextStartedActivity consumes the intent, so successive calls see successive starts
        // and must follow the order the app starts them.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    private View payRow(int i) {
        // Rows of the outside-channel list. The tests use row 0 for 微信 (chosen first), 1 for 银联, 2
        // for 爱贝 and 3 for 支付宝.
        return item(pay.findViewById(R.id.lv_pay_type), i);
    }

    /** Lays a list out (as a frame would) and answers its i-th row. */
    static View item(ListView lv, int i) {
        // Height AT_MOST 2000 lets the list take its full content height, so every row gets a
        // child view; CartTest's fixed 800-pixel layout would cut longer lists off.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        lv.layout(0, 0, 480, lv.getMeasuredHeight());
        return lv.getChildAt(i);
    }

    private Map<String, Object> lastOrder() {
        List<Map<String, Object>> orders = st.table("pay_orders");
        // null when no order exists, which is how the tests prove a refused payment created none.
        return orders.isEmpty() ? null : orders.get(orders.size() - 1);
    }

    @Test
    public void payOrderAsksThePaymentPasswordAndRefusesAWrongOne() {
        // With a payment password set, paying asks for it in a dialog, and a wrong entry leaves no
        // order behind.
        user.put("pay_password", "123456");
        serverRow(9L, 10, true);
        View root = openPay();
        // The seed user has 2500 points and 1000 coins; the 10-coin order is covered by points
        // alone.
        assertTrue(texts(root).toString(), texts(root).containsAll(List.of("支付订单", "10 夺宝币", "您的可用福分为2500",
                "您的账户余额为1000 夺宝币", "-10 夺宝币")));
        assertEquals(View.GONE, pay.findViewById(R.id.layout_other_pay).getVisibility());
        click(root, "立即支付");
        Dialog pwd = ShadowDialog.getLatestDialog();
        assertTrue(pwd.isShowing());
        EditText input = findEdit(pwd.getWindow().getDecorView());
        input.setText("111111");
        waitFor(() -> "支付密码错误，请重新输入！".equals(toast()));
        assertNull(lastOrder());
        input.setText("123456");
        Intent loading = started(pay, PayOrderLoadingActivity.class);
        Map<String, Object> order = lastOrder();
        assertEquals(order.get("order_no"), loading.getStringExtra("orderNo"));
        // 10 coins paid from points is 1000 points, 100 points a coin, with nothing taken from the
        // balance.
        assertEquals(1000L, order.get("points"));
        assertEquals(0L, order.get("balance"));
    }

    @Test
    public void pointsAndBalanceTogglesFollowTheirRules() {
        serverRow(9L, 10, true);
        View root = openPay();
        // Choosing the balance drops the points deduction, and the balance line then covers the
        // whole 10.
        click(root, "您的账户余额为1000 夺宝币"); // points alone cover it: balance replaces points
        assertEquals(View.GONE, pay.findViewById(R.id.tv_point_deduct_money).getVisibility());
        assertTrue(shows(root, "可使用余额支付10 夺宝币"));
        click(root, "立即支付");
        assertTrue(shows(dialog(), "您确定使用账户余额支付？"));
        // Cancelling the confirmation creates no order.
        click(dialog(), "取消");
        assertNull(lastOrder());

        user.put("point", 50L);
        user.put("money", 0L);
        root = openPay();
        // With 50 points and no money, neither covers the order, so the outside channels appear;
        // each toggle answers with a dialog instead, and the balance one can lead to recharge.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.layout_other_pay).getVisibility());
        click(root, "您的可用福分为50");
        assertTrue(shows(dialog(), "您的福分不足，加油赚取福分吧"));
        click(dialog(), "确定");
        click(root, "您的账户余额为0 夺宝币");
        assertTrue(shows(dialog(), "您的余额不足快去充值吧"));
        click(dialog(), "去充值");
        started(pay, MyAccountRechargeActivity.class);
    }

    @Test
    public void payingWithPointsAndBalanceListsWhatSucceededFailedAndPartlySucceeded() {
        serverRow(9L, 30, true);  // 349 left: all bought
        serverRow(14L, 8, true);  // 5 left: partly
        serverRow(12L, 10, true); // sold out before paying
        View root = openPay();
        // The total is 30 + 8 + 10 = 48. The 2500 points give 25 coins at 100 a coin, and the
        // balance covers the other 23.
        assertTrue(texts(root).containsAll(List.of("48 夺宝币", "-25 夺宝币", "-23 夺宝币")));
        click(root, "立即支付");
        assertTrue(shows(dialog(), "您确定使用账户余额、福分支付？"));
        click(dialog(), "确定");
        Intent loadingIntent = started(pay, PayOrderLoadingActivity.class);
        // The loading intent exists before goods 12's period closes, so the order is processed
        // against a period that has no places left.
        soldOut(112L);
        Activity loading = TestSupport.open(loadingIntent);
        Activity suc = TestSupport.open(started(loading, PayOrderSucActivity.class));
        View sucRoot = suc.getWindow().getDecorView();
        assertTrue(texts(sucRoot).toString(), texts(sucRoot).containsAll(List.of("支付成功", "1件商品夺宝成功", "1件商品夺宝失败",
                "1件商品部分夺宝成功", "成功支付2件商品！", "(第15期)智能电饭煲 4L", "参与人次：30人次",
                "参与人次：0人次，10夺宝币已返回您的夺宝账户", "参与人次：5人次，3夺宝币已返回您的夺宝账户")));
        // All points are spent. Money is 1000 − 23 + 10 + 3 = 990: the sold-out row's 10 and the
        // partly bought row's 3 come back.
        assertEquals(0L, user.get("point"));
        assertEquals(990L, user.get("money"));
        assertEquals(80L, st.find("periods", "id", 109L).get("sales"));
        // Its 5 places were bought, so the period is closed like soldOut does and period_number 20
        // opens for goods 14.
        assertTrue(st.find("periods", "id", 114L).containsKey("draw_in")); // filled: closed, the next one opens
        // its calculation page adds the buys' values up to the lucky code it was drawn with
        Activity cal = TestSupport.open(new Intent(pay, CalInfoActivity.class).putExtra("pid", "114").putExtra("pnum", "19"));
        // TestSupport.page reads the web view's content; the check is only that the formula ends
        // with the period's stored lucky_code.
        String shown = TestSupport.page(cal.findViewById(R.id.web));
        assertTrue(shown, shown.endsWith("% 210 + 10000001 = " + st.find("periods", "id", 114L).get("lucky_code") + "</p></body></html>"));
        List<Map<String, Object>> periods14 = st.all("periods", "goods_id", 14L);
        assertEquals(20L, periods14.get(periods14.size() - 1).get("period_number"));
        List<Map<String, Object>> log = st.table("money_log");
        assertEquals(-35L, log.get(log.size() - 1).get("money")); // 30 + 5 joined
        // Every paid row leaves the cart, including the one that sold out.
        assertTrue(st.all("carts", "user_id", 1L).isEmpty());
        Map<String, Object> buy = st.all("buys", "period_id", 109L).get(0);
        // One code per place bought: 30 places, 30 codes.
        assertEquals(30, ((List<?>) buy.get("codes")).size());

        ListView lvSuc = suc.findViewById(R.id.lv_buy_suc);
        // The first success row opens the buy record of period 109, and "继续夺宝" finishes the screen
        // with result code 44.
        lvSuc.performItemClick(item(lvSuc, 0), 0, 0);
        assertEquals("109", started(suc, MyBuyRecordInfoActivity.class).getStringExtra("pId"));
        suc.findViewById(R.id.tv_record).performClick();
        started(suc, MyBuyRecordActivity.class);
        suc.findViewById(R.id.tv_comtinue_buy).performClick();
        assertEquals(44, shadowOf(suc).getResultCode());

        TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        TabHost host = tabs.findViewById(R.id.tabhost);
        TestSupport.hostTabs(host);
        // Tab 4 shows the balance from the server, which must read the 990 left after payment.
        host.setCurrentTab(4);
        waitFor(() -> "990".equals(((android.widget.TextView) tabs.findViewById(R.id.tv_balance)).getText().toString()));
    }

    @Test
    public void aPaymentWhoseFundsAreGoneFails() {
        serverRow(9L, 10, true);
        // With no points, the balance pays all 10 once the user confirms.
        user.put("point", 0L);
        View root = openPay();
        click(root, "立即支付");
        click(dialog(), "确定");
        Intent loadingIntent = started(pay, PayOrderLoadingActivity.class);
        // The money drops after the order is made but before the loading screen runs, so
        // processing finds too little.
        user.put("money", 5L); // spent elsewhere meanwhile
        Activity loading = TestSupport.open(loadingIntent);
        Activity failure = TestSupport.open(started(loading, PayFailureActivity.class));
        assertTrue(shows(failure.getWindow().getDecorView(), "支付失败"));
        // The failed payment leaves the money and the cart row as they were.
        assertEquals(5L, user.get("money"));
        assertEquals(1, st.all("carts", "user_id", 1L).size());
    }

    @Test
    public void outsideChannelsAnswerUnpaid() {
        // With no points and no money, the outside channels must pay the whole order.
        user.put("point", 0L);
        user.put("money", 0L);
        serverRow(9L, 10, true);
        int buys = st.table("buys").size();
        View root = openPay();
        assertTrue(shows(root, "-10 夺宝币"));
        assertTrue(shows(root, "支付宝支付"));
        click(root, "立即支付"); // 微信支付 (ipaynow through XqtPay), chosen first
        Intent now = started(pay, com.ipaynow.plugin.api.IpaynowPayActivity.class);
        // The result echoes the request's extras back with RESULT_OK, and the app answers with the
        // cancel toast.
        shadowOf(pay).receiveResult(now, Activity.RESULT_OK, new Intent().putExtras(now));
        assertEquals("取消支付", toast());
        // Reset so each following wait sees only the newest toast.
        ShadowToast.reset();

        payRow(1).findViewById(R.id.item_pay_rl).performClick(); // 银联支付
        click(root, "立即支付");
        Intent union = started(pay, com.unionpay.uppay.PayActivity.class);
        shadowOf(pay).receiveResult(union, Activity.RESULT_OK, new Intent().putExtras(union));
        waitFor(() -> "取消支付".equals(toast()) && "union".equals(lastOrder().get("pay_bank")));
        ShadowToast.reset();

        payRow(2).findViewById(R.id.item_pay_rl).performClick(); // 爱贝支付: cancelled, says nothing
        // The next IAppPay result is primed before the tap, and its message is expected as the
        // toast.
        com.iapppay.sdk.main.IAppPay.setNextResult(2, null, "银行卡余额不足");
        click(root, "立即支付");
        waitFor(() -> "银行卡余额不足".equals(toast()));
        ShadowToast.reset();

        payRow(3).findViewById(R.id.item_pay_rl).performClick(); // 支付宝支付 (G1 joined)
        click(root, "立即支付");
        // No activity starts, no buy is recorded and the pay screen stays open, so the user can
        // choose another channel.
        waitFor(() -> "支付失败".equals(toast()) && "alipay".equals(lastOrder().get("pay_bank")));
        assertNull(shadowOf(pay).peekNextStartedActivity());
        assertEquals(buys, st.table("buys").size());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void aChannelRefusesMoreThanItsLimit() {
        user.put("point", 0L);
        user.put("money", 0L);
        // 3500 coins exceed the 3000 cap of the channel chosen first, so the refusal comes before
        // any order is made.
        serverRow(4L, 3500, true);
        View root = openPay();
        click(root, "立即支付");
        assertEquals("微信支付单笔不能超过3000元", toast());
        assertNull(lastOrder());
    }

    @Test
    public void chosenRedPacketsTakeTheirDeductionOffTheOrder() {
        serverRow(9L, 100, true);
        View root = openPay();
        assertTrue(shows(root, "您共有5个红包，其中可使用3个"));
        click(root, "您共有5个红包，其中可使用3个");
        Intent choiceIntent = started(pay, ChoiceRedPackActivity.class);
        Activity choice = TestSupport.open(choiceIntent);
        ListView lv = choice.findViewById(R.id.lv_available_red_pack);
        // Laying the list out first creates its row views, which texts(lv) reads.
        item(lv, 0);
        assertTrue(texts(lv).containsAll(List.of("新人红包", "满减红包", "折扣红包")));
        int first = indexOf(lv, "新人红包"), second = indexOf(lv, "满减红包");
        lv.performItemClick(item(lv, first), first, first); // type 1
        lv.performItemClick(item(lv, first), first, first); // unchosen
        lv.performItemClick(item(lv, first), first, first); // chosen again
        lv.performItemClick(item(lv, second), second, second); // also type 1: replaces it
        // Only one packet of a type can be chosen: the second of type 1 replaced the first, so
        // only its tick shows.
        assertEquals(View.GONE, item(lv, first).findViewById(R.id.iv_red_packet_use).getVisibility());
        assertEquals(View.VISIBLE, item(lv, second).findViewById(R.id.iv_red_packet_use).getVisibility());
        choice.findViewById(R.id.tv_pay).performClick();
        // The choice screen ends with result 55, and its intent is handed back to the pay screen
        // by hand.
        assertEquals(55, shadowOf(choice).getResultCode());
        shadowOf(pay).receiveResult(choiceIntent, 55, shadowOf(choice).getResultIntent());
        // Lays out the pay screen's packet list so the chosen packet's row exists for texts.
        item(pay.findViewById(R.id.lv_red_packet), 0);
        // 100 - 10 (满100减10) = 90: 25 from points, 65 from the balance
        assertTrue(texts(root).toString(), texts(root).containsAll(List.of("满减红包", "-10夺宝币", "-25 夺宝币", "-65 夺宝币")));
        click(root, "立即支付");
        Activity loading = TestSupport.open(started(pay, PayOrderLoadingActivity.class));
        started(loading, PayOrderSucActivity.class);
        // 1000 − 65 from the balance = 935. Only coupon 2 is marked used (status 1), and coupon 1
        // stays at 0.
        assertEquals(935L, user.get("money"));
        assertEquals(1L, st.find("coupons", "id", 2L).get("status"));
        assertEquals(0L, State.num(st.find("coupons", "id", 1L).get("status")));
    }

    @Test
    public void noUsablePacketSaysSo() {
        // With the coupons table empty, the line reads 0 of 0, and tapping it explains why in a
        // dialog.
        st.table("coupons").clear();
        serverRow(9L, 10, true);
        View root = openPay();
        click(root, "您共有0个红包，其中可使用0个");
        assertTrue(shows(dialog(), "您无可用红包，加油获取红包吧"));
    }

    private static int indexOf(ListView lv, String name) {
        // Each row is laid out afresh before its texts are read; a missing name fails with that
        // name.
        for (int i = 0; i < lv.getCount(); i++) {
            if (texts(item(lv, i)).contains(name)) return i;
        }
        throw new AssertionError(name);
    }

    /**
     * Depth-first, the first EditText found, with no visibility check; null when there is none.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
