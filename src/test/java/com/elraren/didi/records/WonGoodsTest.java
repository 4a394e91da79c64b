/*
 * Tests the won-goods list and the screens its rows lead to: address choice, order progress, card
 * codes, coin exchange, top-up and JD card progress, the outside exchange page and activity
 * prizes. Each test signs in, opens the list through wonGoods and taps rows with tap, then drives
 * the child screen. It passes the child's result code and intent back by calling receiveResult on
 * the list activity, then re-reads the row texts. The backend tables are edited before screens
 * load and checked afterwards through State.num. Dialog buttons are found by their label through
 * click and clickIn.
 */
package com.elraren.didi.records;

import static com.elraren.didi.TestSupport.next;
import static com.elraren.didi.TestSupport.open;
import static com.elraren.didi.TestSupport.server;
import static com.elraren.didi.TestSupport.signIn;
import static com.elraren.didi.TestSupport.texts;
import static com.elraren.didi.TestSupport.waitFor;
import static com.elraren.didi.records.RecordsTest.data;
import static com.elraren.didi.records.RecordsTest.row;
import static com.elraren.didi.records.RecordsTest.rowsText;
import static com.elraren.didi.records.RecordsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.TestSupport;
import com.elraren.didi.app.activity.ActPrizeActivity;
import com.elraren.didi.app.activity.ChoiceGoodsAddressActivity;
import com.elraren.didi.app.activity.ChoiceVirtualAddressActivity;
import com.elraren.didi.app.activity.ExchangeRecordActivity;
import com.elraren.didi.app.activity.ExchangeWebActivity;
import com.elraren.didi.app.activity.JDCardProgressActivity;
import com.elraren.didi.app.activity.MyGetGoodsActivity;
import com.elraren.didi.app.activity.MyOrderProgressActivity;
import com.elraren.didi.app.activity.QqTbHfOrderProgressActivity;
import com.elraren.didi.app.api.impl.RecordImpl;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.server.BackendServer;
import com.elraren.didi.server.State;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Won goods, order progress (goods and card codes), top-up and JD card progress, the outside exchange page, activity prizes. */
@RunWith(RobolectricTestRunner.class)
public class WonGoodsTest {

    @After
    public void tearDown() {
        TestSupport.finish();
    }

    @Test
    public void wonGoodsListCountsFiltersAndOpensEachStatesScreen() {
        server();
        signIn();
        MyGetGoodsActivity a = wonGoods();
        ListView lv = list(a);
        // The seeded user has 7 won goods; row 0 is still waiting for a delivery address.
        assertEquals(7, data(lv).getCount());
        assertTrue(row(lv, 0).toString(), row(lv, 0).containsAll(List.of("(第13期)智能电饭煲 4L", "幸运号码：10000188", "本期参与：30", "商品状态：等待填写收货地址")));

        assertEquals(ChoiceGoodsAddressActivity.class, tap(a, 0).getClass());
        // Result code 11 from the address screen moves row 0 on to waiting for dispatch.
        shadowOf(a).receiveResult(new Intent(a, ChoiceGoodsAddressActivity.class), 11, null);
        assertTrue(row(lv, 0).contains("商品状态：等待商品派发"));
        assertEquals(JDCardProgressActivity.class, tap(a, 1).getClass());
        assertEquals(MyOrderProgressActivity.class, tap(a, 2).getClass());
        Activity choice = tap(a, 3);
        assertEquals(ChoiceVirtualAddressActivity.class, choice.getClass());
        // Row 3 opens the virtual account choice with type "dh".
        assertEquals("dh", choice.getIntent().getStringExtra("type"));
        assertEquals(QqTbHfOrderProgressActivity.class, tap(a, 6).getClass());

        a.findViewById(R.id.right_btn).performClick();
        ((ListView) a.findViewById(R.id.lt_filter)).performItemClick(null, 2, 2);
        waitFor(() -> "您总共获得了4个商品".equals(text(a, R.id.tv_num)));
        assertEquals(4, data(lv).getCount());
    }

    @Test
    public void orderProgressConfirmsReceiptThenOffersShare() {
        BackendServer s = server();
        signIn();
        MyGetGoodsActivity a = wonGoods();
        Activity p = tap(a, 2);
        waitFor(() -> p.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE);
        // Name and phone, then the address, on two lines.
        assertEquals("张三 13800138000\n广东省广州市天河区 体育西路1号", text(p, R.id.tv_ads));
        ListView logs = p.findViewById(R.id.lv_delivery_info);
        assertEquals(3, data(logs).getCount());
        // The last of the 3 delivery logs carries the confirm-receipt button.
        View current = data(logs).getView(2, null, logs);
        TextView button = current.findViewById(R.id.tv_status_btn);
        assertEquals("确认收货", button.getText().toString());
        button.performClick();
        waitFor(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast()));
        // Confirming adds a 4th log whose button offers sharing, and sets order 12 to status 5.
        waitFor(() -> data(logs).getCount() == 4);
        assertEquals("去晒单", ((TextView) data(logs).getView(3, null, logs).findViewById(R.id.tv_status_btn)).getText().toString());
        assertEquals(5, State.num(s.state.find("orders", "id", 12).get("status")));

        p.onBackPressed();
        // Back from progress returns result code 33; passing it to the list sets row 2 to status 5
        // and its signed-for label.
        assertEquals(33, shadowOf(p).getResultCode());
        shadowOf(a).receiveResult(new Intent(a, MyOrderProgressActivity.class), 33, null);
        assertEquals(5, ((com.elraren.didi.app.bean.GetGoods) data(list(a)).getItem(2)).getStatus());
        assertTrue(row(list(a), 2).contains("商品状态：已签收"));

        // a second confirmation is refused with the server's message
        button.performClick();
        waitFor(() -> "该订单当前不能确认收货".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cardCodePrizeDealsCardsShowsCodesOrExchangesForCoins() {
        BackendServer s = server();
        signIn();
        MyGetGoodsActivity a = wonGoods();
        // Row 4 is a card-code prize with 4 operator kinds; the last kind swaps the cards for 100
        // coins.
        Activity p = tap(a, 4);
        ListView kinds = p.findViewById(R.id.lv_card_pwd);
        waitFor(() -> data(kinds).getCount() == 4);
        assertTrue(row(kinds, 3).contains("我要兑换100个夺宝币"));
        // Confirming with the default kind deals the cards; "view now" then shows 2 cards and sets
        // result code 333.
        p.findViewById(R.id.btn_card_definite).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains("派送成功"));
        click(ShadowDialog.getLatestDialog(), "立即查看");
        waitFor(() -> "您获得2张50元话费充值卡".equals(text(p, R.id.card_title)));
        assertEquals(333, shadowOf(p).getResultCode());
        ListView cards = p.findViewById(R.id.kami_listview);
        // Codes are masked with asterisks until "show" is tapped; then 18 digits appear and the
        // result code becomes 333333.
        assertTrue(row(cards, 0).toString(), row(cards, 0).stream().anyMatch(t -> t.matches("卡密：\\*+")));
        data(cards).getView(0, null, cards).findViewById(R.id.card_show_kami).performClick();
        waitFor(() -> row(cards, 0).stream().anyMatch(t -> t.matches("卡密：\\d{18}")));
        assertEquals(333333, shadowOf(p).getResultCode());
        assertEquals("已选择：中国移动", text(p, R.id.tv_card_operators));

        Activity coins = tap(a, 5);
        ListView kinds2 = coins.findViewById(R.id.lv_card_pwd);
        waitFor(() -> data(kinds2).getCount() == 4);
        // Row 5 is handled by picking kind 3, the coin swap, which asks for confirmation before
        // anything changes.
        kinds2.performItemClick(null, 3, 3);
        coins.findViewById(R.id.btn_card_definite).performClick();
        assertTrue(dialogTexts().contains("你将得到100个夺宝币"));
        click(ShadowDialog.getLatestDialog(), "确定");
        waitFor(coins::isFinishing);
        assertEquals(3333, shadowOf(coins).getResultCode());
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // The swap adds 100 coins to user 1: 1000 before, 1100 after; the screen finishes with
        // result code 3333.
        assertEquals(1100, State.num(s.state.find("users", "id", 1).get("money")));
    }

    @Test
    public void coinsListedFirstAreConfirmedBeforeTheExchange() {
        BackendServer s = server();
        signIn();
        List<Map<String, Object>> kinds = s.state.table("card_operators");
        // Moves the last operator kind, the coin swap, to the front of the table.
        kinds.add(0, kinds.remove(kinds.size() - 1));
        MyGetGoodsActivity a = wonGoods();
        Activity coins = tap(a, 5);
        ListView list = coins.findViewById(R.id.lv_card_pwd);
        waitFor(() -> data(list).getCount() == 4);
        // 不点选：默认的第一项（夺宝币）同样先弹确认
        coins.findViewById(R.id.btn_card_definite).performClick();
        assertTrue(dialogTexts().contains("你将得到100个夺宝币"));
        assertEquals(1000, State.num(s.state.find("users", "id", 1).get("money")));
    }

    @Test
    public void topUpAndJdCardProgressHandTheirStateBack() {
        BackendServer s = server();
        signIn();
        MyGetGoodsActivity a = wonGoods();
        Activity top = tap(a, 6);
        waitFor(() -> top.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE);
        assertEquals("充值信息：13800138000", text(top, R.id.tv_ads_status));
        assertEquals("话费将直接充值到您的手机号", text(top, R.id.tv_submit_hint));
        // The top-up progress shows the phone number and a processing entry; back returns result
        // code 99 with an intent.
        assertTrue(rowsText(top.findViewById(R.id.item_qq_progress)).contains("充值处理中"));
        top.onBackPressed();
        assertEquals(99, shadowOf(top).getResultCode());
        // The list gets the child's own result intent, and row 6 then reads as processing.
        shadowOf(a).receiveResult(new Intent(a, QqTbHfOrderProgressActivity.class), 99, shadowOf(top).getResultIntent());
        assertTrue(row(list(a), 6).contains("商品状态：充值处理中"));

        Activity jd = tap(a, 1);
        TextView get = jd.findViewById(R.id.tv_get);
        waitFor(() -> jd.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, get.getVisibility());
        // Claiming the JD card shows a success dialog; confirming hides the claim button and lists
        // 1 card.
        get.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains("恭喜您，领取成功"));
        click(ShadowDialog.getLatestDialog(), "确定");
        waitFor(() -> get.getVisibility() == View.GONE);
        ListView cards = jd.findViewById(R.id.kami_listview);
        waitFor(() -> data(cards).getCount() == 1);
        data(cards).getView(0, null, cards).findViewById(R.id.card_show_kami).performClick();
        // JD card codes show 16 digits once revealed.
        waitFor(() -> row(cards, 0).stream().anyMatch(t -> t.matches("卡密：\\d{16}")));
        jd.onBackPressed();
        // The list is handed code 111 with the JD screen's result intent, and row 1 turns to
        // claimed.
        shadowOf(a).receiveResult(new Intent(a, JDCardProgressActivity.class), 111, shadowOf(jd).getResultIntent());
        assertTrue(row(list(a), 1).toString(), row(list(a), 1).contains("商品状态：已领取"));

        // a second claim is refused
        get.performClick();
        waitFor(() -> dialogTexts().contains("抱歉，领取失败"));
        assertEquals(8, State.num(s.state.find("orders", "id", 15).get("status")));
    }

    @Test
    public void outsideExchangePageLoadsWithTokenAndShowsExchangeRecords() {
        BackendServer s = server();
        String token = signIn();
        // Adds account 901 owned by user 2, so handing order 16 to it is refused.
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("id", 901L);
        account.put("user_id", 2L);
        account.put("type", "dh");
        account.put("account", "13911112222");
        account.put("name", "");
        s.state.table("virtual_addresses").add(account);
        assertEquals("请选择充值账号", submitData("16", "901").get("msg"));
        // Once the account belongs to user 1, the hand-over succeeds and returns the page url, a
        // script and a result url.
        account.put("user_id", 1L);
        Map<String, Object> answer = submitData("16", "901");
        assertEquals(true, answer.get("isSuc"));

        Activity web = open(new Intent(RuntimeEnvironment.getApplication(), ExchangeWebActivity.class)
                .putExtra("url", (String) answer.get("url")).putExtra("rId", "16")
                .putExtra("js", (String) answer.get("script")).putExtra("rUrl", (String) answer.get("resultUrl")));
        WebView view = web.findViewById(R.id.web);
        assertEquals(BackendServer.BASE_URL + "h5/exchange?order_id=16&type=dh&token=" + token + "&tokenSource=__android__&source=4",
                shadowOf(view).getLastLoadedUrl());
        // Finishing the page load injects the form-filling script as a javascript: URL that
        // carries the account number.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript: (function() {var f=document.forms[0]"));
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("13911112222"));
        // Reaching the result URL opens the exchange records, which hold 2 rows, the first under
        // review.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, BackendServer.BASE_URL + "h5/exchange_result?ok=1");
        waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
        Activity records = next(web);
        assertTrue(records instanceof ExchangeRecordActivity);
        ListView lv = ((PullToRefreshListView) records.findViewById(R.id.lv_exchange_record)).getRefreshableView();
        waitFor(() -> data(lv).getCount() == 2);
        assertTrue(row(lv, 0).toString(), row(lv, 0).containsAll(List.of("话费充值", "200", "审核中", "13911112222")));
        web.onBackPressed();
        // Back returns result code 88, and order 16 now has the status name set by the exchange.
        assertEquals(88, shadowOf(web).getResultCode());
        assertEquals("信息审核中", s.state.find("orders", "id", 16).get("status_name"));

        // the order is handed over once
        assertEquals("该订单已提交", submitData("16", "901").get("msg"));
    }

    @Test
    public void activityPrizesShowStatesAndLeadToTheirScreens() {
        BackendServer s = server();
        signIn();
        // Marking act_order 21 unseen shows that listing the prizes sets seen back to 1.
        s.state.find("act_orders", "id", 21).put("seen", 0L);
        ActPrizeActivity a = Robolectric.buildActivity(ActPrizeActivity.class).setup().get();
        waitFor(() -> "您总共获得了3个商品".equals(text(a, R.id.tv_num)));
        ListView lv = list(a);
        assertTrue(row(lv, 1).toString(), row(lv, 1).contains("蓝牙音箱"));
        assertTrue(row(lv, 2).contains("商品状态：已过期"));
        assertEquals(1, State.num(s.state.find("act_orders", "id", 21).get("seen")));

        // The expired row only shows a toast; row 0 starts the address screen with order id 23 and
        // isAct set.
        lv.performItemClick(null, 2, 2);
        assertEquals("商品已过期", ShadowToast.getTextOfLatestToast());
        lv.performItemClick(null, 0, 0);
        Intent address = shadowOf(a).getNextStartedActivity();
        assertEquals("23", address.getStringExtra("orderId"));
        assertTrue(address.getBooleanExtra("isAct", false));

        // Row 1 opens delivery progress; confirming receipt there sets act_order 21 to status 5.
        lv.performItemClick(null, 1, 1);
        Activity p = next(a);
        waitFor(() -> p.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE);
        assertEquals("蓝牙音箱", text(p, R.id.tv_newest_title));
        ListView logs = p.findViewById(R.id.lv_delivery_info);
        data(logs).getView(2, null, logs).findViewById(R.id.tv_status_btn).performClick();
        waitFor(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, State.num(s.state.find("act_orders", "id", 21).get("status")));
        // Result code 33 makes the prize list show row 1 as signed for.
        shadowOf(a).receiveResult(new Intent(a, MyOrderProgressActivity.class), 33, null);
        assertTrue(row(lv, 1).contains("商品状态：已签收"));
    }

    // ---- helpers ----------------------------------------------------------------------------------------------

    private static MyGetGoodsActivity wonGoods() {
        MyGetGoodsActivity a = Robolectric.buildActivity(MyGetGoodsActivity.class).setup().get();
        // Returns only once the count line reads 7 goods, so the rows have loaded.
        waitFor(() -> "您总共获得了7个商品".equals(text(a, R.id.tv_num)));
        return a;
    }

    private static ListView list(Activity a) {
        // The pull-to-refresh wrapper's inner ListView, which holds the rows.
        return ((PullToRefreshListView) a.findViewById(R.id.lv_my_get_goods)).getRefreshableView();
    }

    /** Taps a won-goods row and opens the screen it starts. */
    private static Activity tap(Activity a, int i) {
        // Position and id are both i; next takes the screen the tap started, and it must exist.
        list(a).performItemClick(null, i, i);
        Activity next = next(a);
        assertNotNull(next);
        return next;
    }

    private static List<String> dialogTexts() {
        // Texts of the newest dialog; throws NullPointerException if no dialog has been shown.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static void click(Dialog d, String label) {
        clickIn(d.getWindow().getDecorView(), label);
    }

    private static boolean clickIn(View v, String label) {
        // A match needs exact text, visibility and a click listener, so labels without a listener
        // are passed over.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString()) && v.getVisibility() == View.VISIBLE
                && v.hasOnClickListeners()) {
            return v.performClick();
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            // Depth-first; stops at the first child that reports a click.
            for (int i = 0; i < g.getChildCount(); i++) if (clickIn(g.getChildAt(i), label)) return true;
        }
        return false;
    }

    /** The recharge hand-over as the account choice screen sends it (RecordImpl.submitData). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> submitData(String orderId, String addressId) {
        // Parameters as the account choice screen sends them, with the stored sign-in token.
        HashMap<String, String> params = new HashMap<>();
        params.put("addressId", addressId);
        params.put("id", orderId);
        params.put("token", com.elraren.didi.app.db.SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        Object[][] got = new Object[1][];
        new RecordImpl().submitData(params, r -> got[0] = r);
        waitFor(() -> got[0] != null);
        // Element 2 of the callback result must not be a String before it is cast to the answer
        // map.
        assertFalse(got[0][2] instanceof String);
        return (Map<String, Object>) got[0][2];
    }
}
