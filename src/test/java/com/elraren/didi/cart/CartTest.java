/*
 * Drives the cart tab of TabHostActivity against an in-process backend whose State tables the
 * tests read and edit directly. setUp takes the shared State and empties the local Cart store.
 * Each test then seeds either a local Cart row (guest) or server rows through serverRow, opens the
 * tab with openCart and re-enters it with reload to fetch again. Assertions check both the views
 * and the carts, periods and related tables. The static helpers are also used by PayTest, which is
 * why st is static and must be set before serverRow or soldOut run.
 */
package com.elraren.didi.cart;

import static com.elraren.didi.TestSupport.idleFor;
import static com.elraren.didi.TestSupport.texts;
import static com.elraren.didi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.TestSupport;
import com.elraren.didi.app.activity.PayOrderDetailsActivity;
import com.elraren.didi.app.activity.UserLoginActivity;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.bean.Cart;
import com.elraren.didi.app.db.HomeDb;
import com.elraren.didi.server.BackendServer;
import com.elraren.didi.server.CartArea;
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

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The cart tab: guest and server carts, quantities, delete, checkout. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /**
     * Static so the static helpers can reach it; setUp here and PayTest's setUp both assign it
     * before any helper runs.
     */
    static State st;
    /**
     * Set only by openCart; root, list, row and reload need openCart to have run first.
     */
    TabHostActivity tabs;
    TabHost host;

    @Before
    public void setUp() {
        st = TestSupport.server().state;
        // The local store outlives a single test in this process, so a guest cart left by an
        // earlier test would otherwise show up in this one.
        HomeDb.getInstance(RuntimeEnvironment.getApplication()).delDataAll(new Cart());
    }

    @After
    public void tearDown() {
        TestSupport.finish();
    }

    // ---- shared helpers (PayTest uses them too) ----

    /** A server cart row of the seed user: nums of the goods' current period, chosen for checkout when buy. */
    static Map<String, Object> serverRow(Object goodsId, long nums, boolean buy) {
        // The map returned is the live row in the carts table, so later puts on it change what the
        // server answers, as the period_id rewrite in the first test does.
        Map<String, Object> row = CartArea.putInCart(st, 1L, goodsId, nums);
        // Stored as 1 or 0; the checkout test counts rows whose is_buy is 1 to see which rows were
        // chosen.
        row.put("is_buy", buy ? 1L : 0L);
        return row;
    }

    /** Another buyer fills the period: it closes and the goods' next period opens. */
    static void soldOut(Object periodId) {
        Map<String, Object> p = st.find("periods", "id", periodId);
        // Sales are set to the goods' price, which is the total number of places (a price of 1290
        // shows as "总需1290人次"), so no places are left.
        p.put("sales", State.num(st.find("goods", "id", p.get("goods_id")).get("price")));
        // draw_in is what marks the period closed; the copy below removes it so the new period is
        // open.
        p.put("draw_in", 180L);
        // Copying keeps goods_id and the other fields. For example, period 114 with period_number
        // 19 yields a new row with a fresh id, period_number 20 and sales 0, which PayTest later
        // checks.
        Map<String, Object> next = new LinkedHashMap<>(p);
        next.remove("draw_in");
        next.put("id", st.nextId("periods"));
        next.put("period_number", State.num(p.get("period_number")) + 1);
        next.put("sales", 0L);
        st.table("periods").add(next);
    }

    /** Clicks the visible view showing exactly this text (or its clickable parent). */
    static void click(View root, String text) {
        // The assertion message lists every text under root, so a missing label shows what was
        // there instead.
        View v = find(root, text);
        assertNotNull("no view shows " + text + " in " + texts(root), v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    static View find(View v, String text) {
        // A GONE or INVISIBLE view prunes its whole subtree, so a hidden row's labels can never be
        // matched or clicked.
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        // Only a whole-text match counts: "删 除" (the swipe button) and "删除" (the edit-mode button)
        // are different targets.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static boolean shows(View root, String text) {
        return texts(root).contains(text);
    }

    /** The latest dialog's window. */
    static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails unless a dialog exists and is still showing, so a dismissed dialog cannot be read
        // by mistake.
        assertTrue(d != null && d.isShowing());
        return d.getWindow().getDecorView();
    }

    static String toast() {
        // Answers "" when no toast has appeared, so comparisons fail through assertEquals rather
        // than with a null pointer.
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
    }

    private void openCart() {
        // setup() takes the activity through create, start and resume. Tab 3 is the cart, the same
        // index the goods list sends to the tab host.
        tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        host = tabs.findViewById(R.id.tabhost);
        TestSupport.hostTabs(host);
        host.setCurrentTab(3);
        // Gives the cart's load time to run before the tests wait on its texts.
        idleFor(100);
    }

    private void reload() {
        // Leaving and re-entering tab 3 is what makes the cart fetch again after the tables
        // change.
        host.setCurrentTab(0);
        host.setCurrentTab(3);
        idleFor(100);
    }

    private View root() {
        return tabs.getWindow().getDecorView();
    }

    private ListView list() {
        return tabs.findViewById(R.id.lv_cart);
    }

    private View row(int i) {
        ListView lv = list();
        // A ListView creates its child views only during layout, so the list is measured and laid
        // out at 480×800 first. Only rows that fit in those 800 pixels exist, and i counts from
        // the first one shown.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        return lv.getChildAt(i);
    }

    private List<Map<String, Object>> serverCart() {
        // The rows come in table order, so index 1 is the second row serverRow added.
        return st.all("carts", "user_id", 1L);
    }

    // ---- jobs ----

    @Test
    public void cartTabShowsGuestCartThenUserCartThenEmpty() {
        // A guest row with buy_unit 10, which is why the ten-yuan badge must be visible on it.
        Cart local = new Cart();
        local.setProduct_id("3");
        local.setPeriod_id("103");
        local.setPeriod_number(20);
        local.setName("无线蓝牙耳机");
        local.setPrice("1290");
        local.setLeft_num(60);
        local.setBuy_unit(10);
        local.setNums(10);
        HomeDb.getInstance(RuntimeEnvironment.getApplication()).save(local);
        openCart();
        waitFor(() -> shows(root(), "(第20期)无线蓝牙耳机"));
        assertTrue(texts(root()).toString(), texts(root()).containsAll(List.of("购物车", "总需1290人次，", "剩余 60", "共1件商品，总计：", "10")));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.tv_ten_yuan).getVisibility());

        // Once the user is signed in, the tab shows the server cart instead of the local row.
        TestSupport.signIn();
        serverRow(5L, 2, false);
        // The row points at period 301; the tab is expected to move it to the goods' current
        // period, 113, and to show "已更新至(第23期)".
        serverRow(13L, 1, false).put("period_id", 301L); // a period that sold out since
        reload();
        waitFor(() -> shows(root(), "(第9期)平板电脑 10.9英寸"));
        // The total of 3 is the 2 + 1 places of the two server rows.
        assertTrue(texts(root()).toString(), texts(root()).containsAll(List.of("限购\n5人次", "已更新至(第23期)",
                "(第23期)购物卡 500元", "共2件商品，总计：", "3")));
        assertEquals("113", State.text(serverCart().get(1).get("period_id")));

        // With the server cart emptied, the empty layout appears, and its button switches back to
        // tab 0.
        st.table("carts").clear();
        reload();
        waitFor(() -> tabs.findViewById(R.id.layout_cart_none).getVisibility() == View.VISIBLE);
        tabs.findViewById(R.id.tv_none_to_buy).performClick();
        assertEquals(0, host.getCurrentTab());
    }

    @Test
    public void quantityChangesKeepLimitsAndReachTheServer() {
        TestSupport.signIn();
        // Starting at 4 against a limit of 5: one add reaches 5 and the server row follows, and a
        // second add is refused with the limit toast.
        Map<String, Object> server = serverRow(5L, 4, false); // limit 5
        openCart();
        waitFor(() -> shows(root(), "(第9期)平板电脑 10.9英寸"));
        View r = row(0);
        TextView count = r.findViewById(R.id.count);
        r.findViewById(R.id.add).performClick();
        assertEquals("5", count.getText().toString());
        waitFor(() -> State.num(server.get("nums")) == 5);
        assertEquals("5", ((TextView) tabs.findViewById(R.id.tv_cart_allprice)).getText().toString());
        r.findViewById(R.id.add).performClick();
        assertEquals("该商品限购5人次", toast());

        // While the field has focus, typed values are clamped at once: 9 becomes the limit of 5
        // and "01" becomes 1.
        count.requestFocus();
        count.setText("9"); // over the limit: clamped as typed
        assertEquals("5", count.getText().toString());
        count.setText("01");
        assertEquals("1", count.getText().toString());
        // Focus leaves before the wait for the server row to hold 1.
        count.clearFocus();
        waitFor(() -> State.num(server.get("nums")) == 1);
        // At 1 the subtract button refuses with its own toast and leaves the count alone.
        r.findViewById(R.id.subtract).performClick();
        assertEquals("受不了了，不能再减少啦", toast());
        assertEquals("1", count.getText().toString());
    }

    @Test
    public void quantityStopsAtWhatIsLeft() {
        TestSupport.signIn();
        // The cart already holds all 5 places left, so add hits the period's ceiling, with a toast
        // that differs from the limit toast, and the server keeps 5.
        serverRow(14L, 5, false); // 5 left in the period
        openCart();
        waitFor(() -> shows(root(), "(第19期)加油卡 200元"));
        row(0).findViewById(R.id.add).performClick();
        assertEquals("商品次数达到上限啦", toast());
        assertEquals(5, State.num(serverCart().get(0).get("nums")));
    }

    @Test
    public void swipeDeletesARowAndEditModeDeletesTheChosen() {
        TestSupport.signIn();
        serverRow(5L, 1, false);
        serverRow(9L, 1, false);
        serverRow(14L, 1, false);
        openCart();
        waitFor(() -> shows(root(), "共3件商品，总计："));
        View first = row(0); // newest first: goods 14
        long t = SystemClock.uptimeMillis();
        // Events go to the vertical middle of the row, so the whole swipe stays on that row.
        float y = first.getTop() + first.getHeight() / 2f;
        // The touch starts at x 400 and moves left in 40-pixel steps to 40, a 360-pixel drag that
        // must scroll the row open to reveal its delete button.
        list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        for (int x = 380; x >= 40; x -= 40) {
            list().dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 40, y, 0));
        assertTrue(first.getScrollX() > 0);
        // The delete removes goods 14's server row, and the footer then counts 2.
        click(first, "删 除");
        waitFor(() -> serverCart().size() == 2);
        assertTrue(shows(root(), "共2件商品，总计："));
        assertTrue(!shows(root(), "(第19期)加油卡 200元"));

        // In edit mode the title button reads "完成", a row tap checks that row, and "全选" checks
        // every row. "删除" then asks for confirmation before deleting the checked rows.
        click(root(), "编辑");
        assertTrue(shows(root(), "完成"));
        row(0).findViewById(R.id.layout_front).performClick(); // in edit mode a tap checks the row
        assertTrue(shows(root(), "已选中1件商品"));
        click(root(), "全选");
        assertTrue(shows(root(), "已选中2件商品"));
        click(root(), "删除");
        assertTrue(shows(dialog(), "确定要删除所选的商品？"));
        click(dialog(), "确定");
        waitFor(() -> serverCart().isEmpty());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.layout_cart_none).getVisibility());
    }

    @Test
    public void checkoutSendsGuestToLoginThenPaysOrReportsSoldOut() {
        Cart local = new Cart();
        local.setProduct_id("9");
        local.setName("智能电饭煲 4L");
        local.setLeft_num(349);
        local.setNums(1);
        HomeDb.getInstance(RuntimeEnvironment.getApplication()).save(local);
        openCart();
        waitFor(() -> shows(root(), "去结算"));
        click(root(), "去结算");
        // A guest's checkout starts the login screen rather than the pay screen.
        Intent login = shadowOf(tabs).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());

        TestSupport.signIn(); // the login (its own job) signs in and merges the cart
        serverRow(9L, 2, false);
        serverRow(14L, 3, false);
        // Handing the cart the login's result code 11 makes it reload, now showing the two server
        // rows.
        shadowOf(tabs).receiveResult(login, 11, null);
        waitFor(() -> shows(root(), "共2件商品，总计："));
        click(root(), "去结算");
        // Checkout marks both rows for buying (is_buy 1) before the pay screen starts.
        waitFor(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        assertEquals(PayOrderDetailsActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, serverCart().stream().filter(c -> State.num(c.get("is_buy")) == 1).count());

        soldOut(114L); // goods 14's period fills before the user pays
        click(root(), "去结算");
        // Checkout finds the closed period and asks whether to move on to the next period.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && shows(dialog(), "部分商品已售完，是否更新至下一期"));
        click(dialog(), "取消"); // no next period: the sold-out row goes
        waitFor(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        assertEquals(PayOrderDetailsActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        // Only the row whose period sold out is gone; the other row stays.
        assertEquals(1, serverCart().size());
        waitFor(() -> shows(root(), "共1件商品，总计："));
    }
}
