/*
 * Robolectric tests that drive the red-packet list screen against the in-memory backend state and
 * check both what the screens show and what the backend records. Each test opens the list activity
 * signed in and waits until the usable tab holds five rows and the used tab two. It then acts on
 * rows: exchanging a packet through its confirmation dialog, opening the detail screen, or
 * following the rules and empty-page links. The helpers reach through the ViewPager's fragments
 * into the pull-to-refresh list, so rows can be counted and a packet found by its name.
 */
package com.elraren.didi.money;

import static com.elraren.didi.TestSupport.open;
import static com.elraren.didi.TestSupport.signIn;
import static com.elraren.didi.TestSupport.texts;
import static com.elraren.didi.TestSupport.waitFor;
import static com.elraren.didi.money.MoneyTest.withText;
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
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.TestSupport;
import com.elraren.didi.app.activity.MyRedPacketActivity;
import com.elraren.didi.app.activity.RedPacketInfoActivity;
import com.elraren.didi.app.activity.RedPacketRegularWebActivity;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.bean.RedPacket;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.server.BackendServer;
import com.elraren.didi.server.State;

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

/** My red packets (two tabs, exchange, empty pages, rules page) and the red packet detail. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

    /**
     * Backend whose state tables the tests read and change directly, for example to mark a coupon
     * exchanged behind the screen's back.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // Every test starts signed in, so the list screens load this user's coupons.
        signIn();
    }

    @After
    public void tearDown() {
        // Runs TestSupport's cleanup after every test, whether it passed or failed.
        TestSupport.finish();
    }

    private Map<String, Object> user() {
        // The signed-in user's row; exchanges are checked through its money and point fields
        // rather than through the screen.
        return server.state.find("users", "id", 1);
    }

    private static MyRedPacketActivity openPackets() {
        return (MyRedPacketActivity) open(new Intent(RuntimeEnvironment.getApplication(), MyRedPacketActivity.class));
    }

    private static View page(Activity a, int index) {
        ViewPager vp = a.findViewById(R.id.vp);
        // Index 0 is the usable tab and index 1 the used tab. The view is the fragment's root,
        // which holds that tab's list.
        return ((FragmentPagerAdapter) vp.getAdapter()).getItem(index).getView();
    }

    private static ListView list(View page) {
        // The pull-to-refresh wrapper holds the real ListView, whose adapter and children the
        // helpers below use.
        return ((PullToRefreshListView) page.findViewById(R.id.lv_red_packet)).getRefreshableView();
    }

    private static int rows(View page) {
        ListView lv = list(page);
        // The adapter count includes footer views, so they are taken off to count only packet
        // rows. For example, five packets plus one footer gives 6 - 1 = 5.
        return lv.getAdapter().getCount() - lv.getFooterViewsCount();
    }

    private static int position(View page, String name) {
        ListView lv = list(page);
        // Scans only the data rows and returns the adapter position of the first packet with this
        // exact name, or -1 when none matches. Callers use -1 to show that a packet has left the
        // list.
        for (int i = 0; i < rows(page); i++) {
            if (name.equals(((RedPacket) lv.getAdapter().getItem(i)).getName())) return i;
        }
        return -1;
    }

    /** Taps the dialog's button with this text (the exchange confirmation). */
    private static void dialogButton(String text) {
        // The confirmation dialog may appear only after an asynchronous step, so this polls until
        // a dialog is actually showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        withText(d.getWindow().getDecorView(), text).performClick();
    }

    @Test
    public void myRedPacketsAndExchangeForCoins() {
        MyRedPacketActivity a = openPackets();
        View usable = page(a, 0), used = page(a, 1);
        // Both tabs load separately, so the test waits for both counts before reading any texts.
        waitFor(() -> rows(usable) == 5 && rows(used) == 2);
        List<String> shown = texts(usable);
        assertTrue(shown.toString(), shown.contains("满100\n减10") && shown.contains("8\n折")
                && shown.contains("200\n福分") && shown.contains("20\n夺宝币") && shown.contains("红包使用规则"));
        // Scrolling to the fifth row makes it render so its text can be read. Scrolling back to
        // the top then keeps the coins row among the on-screen children used below.
        list(usable).setSelection(4);
        waitFor(() -> texts(usable).contains("5元\n直减"));
        list(usable).setSelection(0);
        waitFor(() -> texts(usable).contains("20\n夺宝币"));
        List<String> old = texts(used);
        assertTrue(old.toString(), old.contains("已用红包") && old.contains("过期红包"));

        // exchange the coins packet: its 兑换 asks first, then the balance rises and the list reloads
        ListView lv = list(usable);
        // getChildAt takes an on-screen index, so the first visible position is subtracted from
        // the adapter position. Position 3 with first visible 0 gives child 3.
        View row = lv.getChildAt(position(usable, "夺宝币红包") - lv.getFirstVisiblePosition());
        row.findViewById(R.id.tv_exchange).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("20夺宝币直接充值进您的账户中"));
        dialogButton("兑换");
        // A row count of 4 shows that the list has reloaded without the exchanged packet. Only
        // after that are the toast and the stored balance checked.
        waitFor(() -> rows(usable) == 4);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, position(usable, "夺宝币红包"));
        assertEquals(1020, State.num(user().get("money")));
    }

    @Test
    public void exchangeRefusedEmptyPagesAndRules() {
        MyRedPacketActivity a = openPackets();
        View usable = page(a, 0), used = page(a, 1);
        waitFor(() -> rows(usable) == 5 && rows(used) == 2);
        // the packet was exchanged meanwhile: the server refuses and the list stays
        server.state.find("coupons", "id", 4).put("status", 1L);
        ListView lv = list(usable);
        lv.getChildAt(position(usable, "福分红包") - lv.getFirstVisiblePosition()).findViewById(R.id.tv_exchange).performClick();
        dialogButton("兑换");
        waitFor(() -> "该红包已兑换".equals(ShadowToast.getTextOfLatestToast()));
        // A refused exchange must leave the stored points unchanged.
        assertEquals(2500, State.num(user().get("point")));

        // the rules page loads the rules address (its web screen lets only that one through)
        withText(usable, "红包使用规则").performClick();
        // Clicking only records the start intent; open turns it into a running activity so its web
        // view can be inspected.
        Activity rules = open(shadowOf(a).getNextStartedActivity());
        assertTrue(rules instanceof RedPacketRegularWebActivity);
        assertEquals(HomeConfig.RED_PACK_HELP, shadowOf((WebView) rules.findViewById(R.id.web)).getLastLoadedUrl());

        // no packets: both tabs show their empty pages; 获取红包 goes to the find tab
        server.state.table("coupons").clear();
        // A fresh list screen is opened after the table is emptied, so both of its tabs load with
        // no packets.
        MyRedPacketActivity none = openPackets();
        View empty = page(none, 0), emptyOld = page(none, 1);
        waitFor(() -> empty.findViewById(R.id.no_net_page).getVisibility() == View.VISIBLE
                && emptyOld.findViewById(R.id.no_net_page).getVisibility() == View.VISIBLE);
        assertTrue(texts(empty).contains("您暂无可用红包哦~"));
        assertTrue(texts(emptyOld).contains("您没有红包记录哦~"));
        withText(empty, "获取红包").performClick();
        Intent tabs = shadowOf(none).getNextStartedActivity();
        assertEquals(TabHostActivity.class.getName(), tabs.getComponent().getClassName());
        // The index extra 2 selects the find tab in the tab host.
        assertEquals(2, tabs.getIntExtra("index", -1));
    }

    @Test
    public void redPacketDetailAndExchangeForPoints() {
        MyRedPacketActivity a = openPackets();
        View usable = page(a, 0), used = page(a, 1);
        waitFor(() -> rows(usable) == 5 && rows(used) == 2);
        int pos = position(usable, "福分红包");
        ListView lv = list(usable);
        // Clicking an item passes the row view, its position and an id.
        lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, pos);

        // The detail screen is started for a result, so its intent is kept to return that result
        // to the list later.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        Activity info = open(started.intent);
        assertTrue(info instanceof RedPacketInfoActivity);
        List<String> shown = texts(info.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("红包详情") && shown.contains("200\n福分") && shown.contains("余额：200福分")
                && shown.contains("福分红包") && shown.contains("兑换后得到200福分") && shown.contains("点击兑换"));

        info.findViewById(R.id.tv_red_packet_exchange_info).performClick();
        dialogButton("兑换");
        waitFor(info::isFinishing);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // The stored points rise by the packet's 200, from 2500 to 2700.
        assertEquals(2700, State.num(user().get("point")));
        // the list screen gets 11 and reloads: the packet has left 可使用
        shadowOf(a).receiveResult(started.intent, shadowOf(info).getResultCode(), null);
        waitFor(() -> rows(usable) == 4);
        assertEquals(-1, position(usable, "福分红包"));

        // an amount-off packet cannot be exchanged; no description shows "暂无说明"
        pos = position(usable, "满减红包");
        // Opens a second detail screen, for the amount-off packet this time.
        lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, pos);
        Activity other = open(shadowOf(a).getNextStartedActivityForResult().intent);
        // Only the coins and points packets are exchanged here; for the amount-off packet the
        // exchange button is disabled.
        assertFalse(other.findViewById(R.id.tv_red_packet_exchange_info).isEnabled());
        assertTrue(texts(other.getWindow().getDecorView()).contains("暂无说明"));
    }
}
