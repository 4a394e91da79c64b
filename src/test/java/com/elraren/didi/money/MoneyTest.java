/*
 * Robolectric tests for recharging, account details, transfers, moving commission into the account
 * and withdrawals, run against the backend from TestSupport.server() with user 1 signed in. A pay
 * SDK screen is answered by opening the activity the host started for a result and feeding that
 * activity's result back through receiveResult, as answerPayScreen does. Balances are read from
 * the server's users table through user and money, so each test checks the server's effect as well
 * as the toast or result code the screen gives. User 1 starts with 1000 and 150.50 commission, and
 * user 2 with 200.
 */
package com.elraren.didi.money;

import static com.elraren.didi.TestSupport.open;
import static com.elraren.didi.TestSupport.signIn;
import static com.elraren.didi.TestSupport.texts;
import static com.elraren.didi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.TestSupport;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.CommissionDetailActivity;
import com.elraren.didi.app.activity.IntoHomeAccoutActivity;
import com.elraren.didi.app.activity.MyAccountDetailsActivity;
import com.elraren.didi.app.activity.MyAccountRechargeActivity;
import com.elraren.didi.app.activity.WithdrawToCardActivity;
import com.elraren.didi.app.activity.WithdrawalRecordActivity;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.app.customView.tablayout.SlidingTabLayout;
import com.elraren.didi.server.BackendServer;
import com.elraren.didi.server.State;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Recharge online and by card, account details with transfers, transfer, commission and withdrawals. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        signIn();
    }

    @After
    public void tearDown() {
        TestSupport.finish();
    }

    /**
     * Row of the users table with this id. Tests change fields such as pay_password on it
     * directly.
     */
    private Map<String, Object> user(int id) {
        return server.state.find("users", "id", id);
    }

    /**
     * Balance of the user as a number. The transfer test shows the starting values: 300 moved
     * takes user 1 from 1000 to 700 and user 2 from 200 to 500.
     */
    private long money(int id) {
        return State.num(user(id).get("money"));
    }

    private static Activity start(Class<? extends Activity> type) {
        return open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The visible TextView under root whose text is exactly this, or null. */
    static TextView withText(View root, String text) {
        // Invisible views and all their children are skipped, so text on a hidden view, such as an
        // unselected channel row's hidden parts, is not matched.
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        // Searches depth-first through the children in order and returns the first match.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void waitToast(String text) {
        // Polls until the latest toast has exactly this text; it is used for toasts that appear
        // only after a server reply.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the screen the host started for a result (a pay SDK's screen) and hands its answer back. */
    private static void answerPayScreen(Activity host) {
        // Waits for the pay start, removes it from the queue, and opens it as an activity so that
        // its own code sets a result. That result is then delivered to host as if the pay screen
        // had finished.
        waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        Activity pay = open(started.intent);
        shadowOf(host).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
    }

    private static MyAccountRechargeActivity openRecharge() {
        MyAccountRechargeActivity a = (MyAccountRechargeActivity) start(MyAccountRechargeActivity.class);
        ListView channels = a.findViewById(R.id.lv_pay_type);
        // The channel list loads asynchronously; the UnionPay entry's label shows once it is
        // ready.
        waitFor(() -> withText(channels, "银联支付") != null);
        return a;
    }

    /** Opens the account details once its three pages (recharges, spends, transfers) have their lists. */
    private static MyAccountDetailsActivity openDetails() {
        MyAccountDetailsActivity a = (MyAccountDetailsActivity) start(MyAccountDetailsActivity.class);
        // Ready once recharges show 10 rows, spends show the 135 total and transfers show the
        // outgoing row.
        waitFor(() -> rows(page(a.pager, 0)) == 10 && texts(page(a.pager, 1)).contains("135 夺宝币")
                && texts(page(a.pager, 2)).contains("13900139000[转出]"));
        return a;
    }

    /** A page's root view in a fragment pager. */
    private static View page(ViewPager pager, int index) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /**
     * Rows in the page's list minus its footer views, which is the number of records loaded so
     * far.
     */
    private static int rows(View page) {
        ListView lv = ((PullToRefreshListView) page.findViewById(R.id.lv_my_account_details)).getRefreshableView();
        return lv.getAdapter().getCount() - lv.getFooterViewsCount();
    }

    @Test
    public void rechargeOnlineUnpaidThenPaid() {
        MyAccountRechargeActivity a = openRecharge();
        // Chooses 50, then selects UnionPay by clicking the parent row of the view that holds its
        // label.
        a.findViewById(R.id.tv_fifty).performClick();
        ((View) withText(a.findViewById(R.id.lv_pay_type), "银联支付").getParent()).performClick();

        // the UnionPay stand-in answers unpaid: the app says so and the balance stays
        a.findViewById(R.id.tv_recharge).performClick();
        answerPayScreen(a);
        waitToast("取消支付");
        // An unpaid answer leaves the recharge screen open.
        assertFalse(a.isFinishing());
        assertEquals(1000, money(1));
        // the Alipay stand-in answers unpaid too: the handler says the payment failed
        ((View) withText(a.findViewById(R.id.lv_pay_type), "支付宝支付").getParent()).performClick();
        a.findViewById(R.id.tv_recharge).performClick();
        waitToast("支付失败");
        assertEquals(1000, money(1));
        ((View) withText(a.findViewById(R.id.lv_pay_type), "银联支付").getParent()).performClick();

        // a paid answer: RECHARGE_RESULT confirms it, the balance rises and the screen returns 11
        UPPayAssistEx.setNextResult("success");
        a.findViewById(R.id.tv_recharge).performClick();
        answerPayScreen(a);
        waitFor(a::isFinishing);
        assertEquals(11, shadowOf(a).getResultCode());
        assertEquals(1050, money(1));
    }

    @Test
    public void rechargeAmountRules() {
        MyAccountRechargeActivity a = openRecharge();
        // With no amount chosen, recharge is refused before any request.
        a.findViewById(R.id.tv_recharge).performClick();
        assertEquals("请选择充值的金额", ShadowToast.getTextOfLatestToast());

        EditText other = a.findViewById(R.id.et_other);
        other.requestFocus();
        // Typed amounts are corrected as they are entered: 6000 is capped to 5000, and 0 clears
        // the field.
        other.setText("6000");
        assertEquals("5000", other.getText().toString());
        other.setText("0");
        assertEquals("", other.getText().toString());
        // the first channel (WeChat) is chosen and has a 3000 limit
        other.setText("3500");
        a.findViewById(R.id.tv_recharge).performClick();
        assertEquals("微信支付单笔不能超过3000元", ShadowToast.getTextOfLatestToast());

        // the WeChat channel's stand-in answers cancelled too
        other.setText("30");
        a.findViewById(R.id.tv_recharge).performClick();
        answerPayScreen(a);
        waitToast("取消支付");
        assertEquals(1000, money(1));
    }

    @Test
    public void rechargeWithCard() {
        MyAccountRechargeActivity a = openRecharge();
        // The card tab moves the pager to page 1 and changes the hint text.
        a.findViewById(R.id.tv_card).performClick();
        assertEquals(1, a.pager.getCurrentItem());
        assertEquals("请输入充值卡信息", ((TextView) a.findViewById(R.id.tv_hint)).getText().toString());

        a.findViewById(R.id.tv_recharge).performClick();
        // The card form is checked in order, number first and then password, each with its own
        // toast before any request.
        assertEquals("请输入充值卡号", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_card_no)).setText("DD20260001");
        a.findViewById(R.id.tv_recharge).performClick();
        assertEquals("请输入充值卡密码", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_card_pw)).setText("000000");
        a.findViewById(R.id.tv_recharge).performClick();
        // The server rejects the wrong password. The next password is accepted, which adds 100
        // (1000 to 1100) and finishes the screen with result 11.
        waitToast("充值失败");

        ((EditText) a.findViewById(R.id.et_card_pw)).setText("518888");
        a.findViewById(R.id.tv_recharge).performClick();
        waitFor(a::isFinishing);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        assertEquals(11, shadowOf(a).getResultCode());
        assertEquals(1100, money(1));
    }

    @Test
    public void accountDetailsWithFilterPagingAndTransfers() {
        MyAccountDetailsActivity a = openDetails();
        // The tab strip's first child holds one view per tab: three tabs, the third being transfer
        // records.
        ViewGroup tabs = (ViewGroup) ((SlidingTabLayout) a.findViewById(R.id.sliding_layout)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("转账记录", ((TextView) tabs.getChildAt(2)).getText().toString());

        View recharges = page(a.pager, 0);
        // 11 recharges: the first page holds 10, scrolling to its end loads the 11th
        waitFor(() -> rows(recharges) == 10);
        ListView lv = ((PullToRefreshListView) recharges.findViewById(R.id.lv_my_account_details)).getRefreshableView();
        // Selecting row 9, the last row of the first page, triggers the next load, which brings
        // the rows to 11.
        lv.setSelection(9);
        waitFor(() -> rows(recharges) == 11);
        List<String> shown = texts(recharges);
        // The total line sums all recharges, 1390, and the rows show signed amounts, channel and
        // status.
        assertTrue(shown.toString(), shown.contains("总充值金额：") && shown.contains("1390 夺宝币"));
        assertTrue(shown.contains("+100 夺宝币") && shown.contains("银联支付") && shown.contains("成功"));
        View spends = page(a.pager, 1);
        waitFor(() -> texts(spends).contains("135 夺宝币"));
        assertTrue(texts(spends).contains("-25 夺宝币"));

        // filter: today only
        a.tvFilter.performClick();
        ((ListView) a.findViewById(R.id.lt_filter)).performItemClick(null, 1, 1);
        // Filter item 1 is today. Only one recharge is from today, worth 100, so the page reloads
        // to that single row.
        assertEquals("今天", a.tvFilter.getText().toString());
        waitFor(() -> texts(recharges).contains("100 夺宝币") && rows(recharges) == 1);

        // the transfer page: in and out totals, rows with the other account
        tabs.getChildAt(2).performClick();
        // Clicking the third tab moves the pager to page 2. Its totals show 30 in and 50 out, and
        // its rows show signed amounts with the other account.
        assertEquals(2, a.pager.getCurrentItem());
        View transfers = page(a.pager, 2);
        waitFor(() -> texts(transfers).contains("13900139000[转出]"));
        List<String> t = texts(transfers);
        assertTrue(t.toString(), t.contains("转入总额：") && t.contains("30 夺宝币") && t.contains("转出总额：")
                && t.contains("50 夺宝币") && t.contains("-50 夺宝币") && t.contains("+30 夺宝币"));
    }

    @Test
    public void transferToAnotherUser() {
        // With a payment password set, the transfer button starts the transfer screen; without one
        // it shows a dialog, as transferChecks shows.
        user(1).put("pay_password", "123456");
        MyAccountDetailsActivity a = openDetails();
        a.findViewById(R.id.tv_transfer_btn).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The transfer screen is opened from the started intent so that it runs as a real activity
        // and sets its own result.
        Activity t = open(started.intent);
        assertEquals("您的账户余额：1000 夺宝币", ((TextView) t.findViewById(R.id.current_money)).getText().toString());

        EditText amount = t.findViewById(R.id.et_transfer_money);
        // Amounts above the balance are capped as typed: 2000 becomes the 1000 available.
        amount.setText("2000");
        assertEquals("1000", amount.getText().toString());
        amount.setText("300");
        ((EditText) t.findViewById(R.id.et_transfer_account)).setText("13900139000");
        ((EditText) t.findViewById(R.id.et_transfer_remark)).setText("午饭钱");
        ((EditText) t.findViewById(R.id.et_transfer_pwd)).setText("111111");
        t.findViewById(R.id.tv_transfer_confirm).performClick();
        // The server rejects the wrong payment password and no money moves.
        waitToast("支付密码错误");

        ((EditText) t.findViewById(R.id.et_transfer_pwd)).setText("123456");
        t.findViewById(R.id.tv_transfer_confirm).performClick();
        waitFor(t::isFinishing);
        assertEquals("转账成功", ShadowToast.getTextOfLatestToast());
        // 300 moved: user 1 goes from 1000 to 700 and user 2 from 200 to 500.
        assertEquals(700, money(1));
        assertEquals(500, money(2));
        // Handing the transfer screen's result to the details screen makes it finish with result
        // 11.
        shadowOf(a).receiveResult(started.intent, shadowOf(t).getResultCode(), null);
        assertTrue(a.isFinishing());
        assertEquals(11, shadowOf(a).getResultCode());
    }

    @Test
    public void transferChecks() {
        MyAccountDetailsActivity a = openDetails();
        // no payment password: the dialog says what is missing
        a.findViewById(R.id.tv_transfer_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("未设置密码"));
        d.dismiss();
        // Without a payment password, dismissing the dialog leaves no screen started.
        assertEquals(null, shadowOf(a).peekNextStartedActivityForResult());

        user(1).put("pay_password", "123456");
        a.findViewById(R.id.tv_transfer_btn).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Activity t = open(shadowOf(a).getNextStartedActivityForResult().intent);
        View ok = t.findViewById(R.id.tv_transfer_confirm);
        // The client checks run in this order: amount, account format, payment password. Only
        // after them does the server answer, here refusing an unknown account while the balance
        // stays at 1000.
        ok.performClick();
        assertEquals("请填写转账金额", ShadowToast.getTextOfLatestToast());
        ((EditText) t.findViewById(R.id.et_transfer_money)).setText("10");
        ((EditText) t.findViewById(R.id.et_transfer_account)).setText("abc");
        ok.performClick();
        assertEquals(t.getString(R.string.error_account_hint), ShadowToast.getTextOfLatestToast());
        ((EditText) t.findViewById(R.id.et_transfer_account)).setText("13700137000");
        ok.performClick();
        assertEquals("请填写支付密码", ShadowToast.getTextOfLatestToast());
        ((EditText) t.findViewById(R.id.et_transfer_pwd)).setText("123456");
        ok.performClick();
        waitToast("收款账号不存在");
        assertFalse(t.isFinishing());
        assertEquals(1000, money(1));
    }

    @Test
    public void commissionIntoAccountAndWithdrawalToCard() {
        // the commission as GET_MONEY leaves it in the app (我的, invite tab)
        BaseApplication.getInstance().commission = State.text(user(1).get("commission"));
        Activity into = start(IntoHomeAccoutActivity.class);
        assertEquals("佣金余额：150.50 元", ((TextView) into.findViewById(R.id.tv_balance)).getText().toString());
        EditText price = into.findViewById(R.id.et_money);
        // An empty amount is refused. Amounts above the commission are capped at its whole part,
        // so 200 becomes 150 from 150.50.
        into.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        price.setText("200");
        assertEquals("150", price.getText().toString());
        price.setText("50");
        into.findViewById(R.id.tv_submit).performClick();
        // Moving 50 raises the balance to 1050, leaves 100.50 commission and finishes with result
        // 22, the code InviteTest feeds back to the history page.
        waitFor(into::isFinishing);
        assertEquals("转入成功", ShadowToast.getTextOfLatestToast());
        assertEquals(22, shadowOf(into).getResultCode());
        assertEquals(1050, money(1));
        assertEquals("100.50", user(1).get("commission"));

        // The app's copy of the commission is set to match the server's 100.50 before the
        // withdrawal.
        BaseApplication.getInstance().commission = "100.50";
        Activity w = start(WithdrawToCardActivity.class);
        View submit = w.findViewById(R.id.tv_submit);
        ((EditText) w.findViewById(R.id.et_money)).setText("99");
        submit.performClick();
        // 99 is below the minimum. 100 passes, and the form then asks in turn for the holder's
        // name and a valid mobile number.
        assertEquals("提现金额应大于100", ShadowToast.getTextOfLatestToast());
        ((EditText) w.findViewById(R.id.et_money)).setText("100");
        submit.performClick();
        assertEquals("请输入开户人", ShadowToast.getTextOfLatestToast());
        ((EditText) w.findViewById(R.id.et_name)).setText("张三");
        ((EditText) w.findViewById(R.id.et_bank_name)).setText("中国银行");
        ((EditText) w.findViewById(R.id.et_bank_branch)).setText("深圳分行");
        ((EditText) w.findViewById(R.id.et_card_num)).setText("6217000010001234567");
        ((EditText) w.findViewById(R.id.et_tel_num)).setText("12345");
        submit.performClick();
        assertEquals(w.getString(R.string.error_mobile_hint), ShadowToast.getTextOfLatestToast());
        ((EditText) w.findViewById(R.id.et_tel_num)).setText("13800138000");
        submit.performClick();
        // Withdrawing 100 leaves 0.50 commission, finishes with result 11 and adds a record shown
        // as under review.
        waitFor(w::isFinishing);
        assertEquals("提现申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        assertEquals(11, shadowOf(w).getResultCode());
        assertEquals("0.50", user(1).get("commission"));

        Activity records = start(WithdrawalRecordActivity.class);
        waitFor(() -> texts(records.getWindow().getDecorView()).contains("100 夺宝币"));
        assertTrue(texts(records.getWindow().getDecorView()).contains("审核中"));
    }

    @Test
    public void withdrawalRecordsAndCommissionDetailsWithEmptyPages() {
        Activity records = start(WithdrawalRecordActivity.class);
        // With no withdrawals, the empty view and its text show.
        waitFor(() -> records.findViewById(R.id.layout_none_data).getVisibility() == View.VISIBLE);
        assertTrue(texts(records.getWindow().getDecorView()).contains("暂无提现记录"));

        Activity details = start(CommissionDetailActivity.class);
        // Commission details list each invited user with their spend and the commission earned.
        waitFor(() -> texts(details.getWindow().getDecorView()).contains("追梦人"));
        List<String> shown = texts(details.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("小明同学") && shown.contains("2000") && shown.contains("100.00"));

        // With commissions cleared, a newly opened detail screen shows its empty state.
        server.state.table("commissions").clear();
        Activity none = start(CommissionDetailActivity.class);
        waitFor(() -> none.findViewById(R.id.layout_none_data).getVisibility() == View.VISIBLE);
        assertTrue(texts(none.getWindow().getDecorView()).contains("暂无佣金明细"));
    }
}
