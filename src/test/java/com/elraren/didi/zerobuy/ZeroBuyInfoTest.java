/*
 * Drives the item-detail screen and the screens it starts against the BackendServer, then checks
 * both what the views show and what the server's in-memory tables hold. Every test restarts the
 * server's seed data with server() and calls signIn() before opening anything, so user 1 is the
 * signed-in user. The helpers open a detail and wait until it has loaded, list a user's codes in a
 * period, insert a code row directly, and wait for the next screen a given activity starts.
 * Between taps the tests edit s.state directly to steer what the server answers next.
 */
package com.elraren.didi.zerobuy;

import static com.elraren.didi.TestSupport.idleFor;
import static com.elraren.didi.TestSupport.open;
import static com.elraren.didi.TestSupport.server;
import static com.elraren.didi.TestSupport.signIn;
import static com.elraren.didi.TestSupport.texts;
import static com.elraren.didi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.TestSupport;
import com.elraren.didi.app.activity.GoodsInfo_TextImgActivity;
import com.elraren.didi.app.activity.ZeroBuyInfoActivity;
import com.elraren.didi.app.activity.ZeroBuyInviteRecordActivity;
import com.elraren.didi.app.activity.ZeroBuyMyCodeActivity;
import com.elraren.didi.server.BackendServer;
import com.elraren.didi.server.State;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The item detail: joining, sharing, my codes, the points exchange, invite records, the draw (J4–J8). */
@RunWith(RobolectricTestRunner.class)
public class ZeroBuyInfoTest {

    /**
     * Runs after every test so that requests still in flight are cancelled and the queue is
     * stopped while this test's Application exists; otherwise a late reply could land in the next
     * test's screens.
     */
    @After
    public void tearDown() {
        TestSupport.finish();
    }

    /**
     * Callers pass 1 as the status for a running period and 2 for a revealed one. The footer bar
     * turning visible is taken as the sign that the detail reply has been applied, and the extra
     * 100 ms on the looper clock lets work posted after that run.
     */
    static Activity detail(String id, int status) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ZeroBuyInfoActivity.class).putExtra("id", id).putExtra("status", status);
        Activity a = open(i);
        waitFor(() -> a.findViewById(R.id.layout_footer_bar).getVisibility() == View.VISIBLE);
        idleFor(100);
        return a;
    }

    static String buyText(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_buy)).getText().toString();
    }

    /** The user's codes in a period, as the stand-in keeps them. */
    static List<String> codes(BackendServer s, long period, long user) {
        // Matches the user id with State.same and keeps the table's order, so after joining and
        // sharing on two platforms the result reads ["10000002", "10000003", "10000004"].
        List<String> out = new ArrayList<>();
        for (Map<String, Object> c : s.state.all("free_codes", "period_id", period)) {
            if (State.same(c.get("user_id"), user)) out.add(State.text(c.get("code")));
        }
        return out;
    }

    /**
     * Puts a code row straight into free_codes, so the detail screen treats user 1 as already
     * joined without a join request. The id comes from nextId("free_codes"), and the numbers are
     * stored as longs.
     */
    static void joined(BackendServer s, long period, long user, String code) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", s.state.nextId("free_codes"));
        c.put("period_id", period);
        c.put("user_id", user);
        c.put("code", code);
        c.put("pay_type", 1L);
        s.state.table("free_codes").add(c);
    }

    /** Waits for the screen that `from` starts next, of the given type. */
    static Intent started(Activity from, Class<?> type) {
        // A one-element array lets the lambda hand the intent out. getNextStartedActivity takes
        // the intent off the shadow's queue, so it must be kept the first time it appears.
        Intent[] got = new Intent[1];
        waitFor(() -> (got[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), got[0].getComponent().getClassName());
        return got[0];
    }

    /**
     * Used for the share board that tv_buy opens once the user holds a code in the period.
     */
    static PopupWindow board() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void detailShowsTheItemAndJoiningHandsOutOneCode() {
        BackendServer s = server();
        signIn();
        Activity a = detail("1", 1);
        List<String> shown = texts(a.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("商品详情", "¥0  原价：¥199.00", "1 人", "立即参与")));
        assertTrue(((TextView) a.findViewById(R.id.tv_info_des)).getText().toString().contains("小米手环 4分享好友多得夺宝号码"));
        // The banner's first child is the picture pager; its adapter arrives only after the reply,
        // hence the wait for two pictures.
        ViewPager pictures = (ViewPager) ((ViewGroup) a.findViewById(R.id.banner_view)).getChildAt(0);
        waitFor(() -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 2);
        assertEquals(BackendServer.BASE_URL + "h5/zero_buy_desc?id=1", shadowOf((WebView) a.findViewById(R.id.web)).getLastLoadedUrl());
        a.findViewById(R.id.layout_img_txt_info).performClick();
        Intent text = started(a, GoodsInfo_TextImgActivity.class);
        assertEquals("1", text.getStringExtra("gId"));
        // The text-and-picture page is fetched over HTTP from the URL the web view last loaded, so
        // the assertion checks the server's real answer.
        String page = TestSupport.page(open(text).findViewById(R.id.web_txt_img));
        assertTrue(page, page.contains("分享好友多得夺宝号码") && page.contains("zb_band_2.jpg"));

        // The first tap joins: the server hands out exactly one code, the button text changes and
        // the my-codes screen is started.
        a.findViewById(R.id.tv_buy).performClick();
        Intent mine = started(a, ZeroBuyMyCodeActivity.class);
        assertEquals(List.of("10000002"), codes(s, 1, 1));
        assertEquals("分享得夺宝号码", buyText(a));
        Activity m = open(mine);
        waitFor(() -> texts(m.getWindow().getDecorView()).contains("10000002"));
        assertTrue(texts(m.getWindow().getDecorView()).contains("恭喜您，参与成功"));

        // 已参与：按钮改为分享，不再参与
        a.findViewById(R.id.tv_buy).performClick();
        // Once joined, the tap opens the share board instead of joining again; the 100 ms idle
        // gives any stray request time to run before the count is checked again.
        assertTrue(board().isShowing());
        idleFor(100);
        assertEquals(1, codes(s, 1, 1).size());
    }

    @Test
    public void sharingToMomentsOrQZoneHandsOutACodeOncePerPlatform() {
        BackendServer s = server();
        signIn();
        // With a code already held, the button offers sharing from the start.
        joined(s, 1, 1, "10000002");
        Activity a = detail("1", 1);
        assertEquals("分享得夺宝号码", buyText(a));
        a.findViewById(R.id.tv_buy).performClick();
        // The wechat button yields no code: after 500 ms the count is still 1.
        board().getContentView().findViewById(R.id.wechat).performClick();
        idleFor(500);
        assertEquals(1, codes(s, 1, 1).size());

        a.findViewById(R.id.tv_buy).performClick();
        // wechat_circle yields the next code, 10000003, and opens the my-codes screen with the
        // sharing message.
        board().getContentView().findViewById(R.id.wechat_circle).performClick();
        Activity m = open(started(a, ZeroBuyMyCodeActivity.class));
        waitFor(() -> texts(m.getWindow().getDecorView()).contains("10000003"));
        assertTrue(texts(m.getWindow().getDecorView()).contains("恭喜您，分享成功"));

        a.findViewById(R.id.tv_buy).performClick();
        // A second share on the same platform is refused with a toast and adds no code, while
        // qzone still yields one, giving the three codes checked at the end.
        board().getContentView().findViewById(R.id.wechat_circle).performClick();
        waitFor(() -> "您已通过该平台分享获得过夺宝号码".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.tv_buy).performClick();
        board().getContentView().findViewById(R.id.qzone).performClick();
        started(a, ZeroBuyMyCodeActivity.class);
        assertEquals(List.of("10000002", "10000003", "10000004"), codes(s, 1, 1));
    }

    @Test
    public void myCodesShowTheCodesTheDrawTimeAndTheInviteCount() {
        server();
        signIn();
        // Period 4 is opened as revealed (status 2), so the winner line shows.
        Activity a = detail("4", 2);
        assertTrue(texts(a.getWindow().getDecorView()).contains("获奖者：夺宝达人"));
        a.findViewById(R.id.tv_my_code).performClick();
        Activity m = open(started(a, ZeroBuyMyCodeActivity.class));
        waitFor(() -> texts(m.getWindow().getDecorView()).contains("10000003"));
        List<String> shown = texts(m.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("查看夺宝号码", "10000001", "(已成功邀请1位好友注册，", "查看邀请记录)")));
        assertTrue(shown.stream().anyMatch(t -> t.matches("请于\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d登录滴滴夺宝，查看开奖结果。")));
        // On a revealed period the exchange buttons and the success hint stay hidden.
        assertEquals(View.GONE, m.findViewById(R.id.layout_btn).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.layout_buy_suc_hint).getVisibility());
        m.findViewById(R.id.tv_invite_record).performClick();
        assertEquals("4", started(m, ZeroBuyInviteRecordActivity.class).getStringExtra("pid"));
    }

    @Test
    public void exchangingThirtyPointsHandsOutACode() {
        BackendServer s = server();
        signIn();
        joined(s, 1, 1, "10000002");
        Activity a = detail("1", 1);
        a.findViewById(R.id.tv_my_code).performClick();
        Activity m = open(started(a, ZeroBuyMyCodeActivity.class));
        assertEquals(View.VISIBLE, m.findViewById(R.id.layout_btn).getVisibility());
        // The tap is repeated until the dialog shows the points, because the dialog shows the
        // user's current points only after those have arrived; each pass idles the looper first.
        waitFor(() -> {
            m.findViewById(R.id.tv_point_exchange).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            return d.isShowing() && texts(d.getWindow().getDecorView()).contains("您的可使用福分为：2500");
        });
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).containsAll(List.of("兑换夺宝币", "您确定用30福分兑换1个夺宝币吗？", "暂不兑换", "立即兑换")));
        d.findViewById(R.id.tv_right_btn).performClick();
        // The exchange hands out the next code after 10000002, and 30 points are taken: 2500 - 30
        // = 2470.
        waitFor(() -> texts(m.getWindow().getDecorView()).contains("10000003"));
        assertTrue(texts(m.getWindow().getDecorView()).contains("恭喜您，兑换成功"));
        assertEquals(2470L, State.num(s.state.find("users", "id", 1).get("point")));
    }

    @Test
    public void refusalsShowTheirMessages() {
        BackendServer s = server();
        signIn();
        joined(s, 1, 1, "10000002");
        Map<String, Object> user = s.state.find("users", "id", 1);
        // 20 points is below the 30 an exchange costs, so the dialog shows the shortfall, hides
        // the confirm button and offers one button that closes it.
        user.put("point", 20L);
        Activity a = detail("1", 1);
        a.findViewById(R.id.tv_my_code).performClick();
        Activity m = open(started(a, ZeroBuyMyCodeActivity.class));
        waitFor(() -> {
            m.findViewById(R.id.tv_point_exchange).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            return d.isShowing() && texts(d.getWindow().getDecorView()).contains("您的可使用福分为：20");
        });
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("您的福分不足，加油赚取福分吧"));
        assertEquals(View.GONE, d.findViewById(R.id.tv_right_btn).getVisibility());
        d.findViewById(R.id.tv_single_btn).performClick();
        assertTrue(!d.isShowing());

        // 页面显示时还够，兑换时已不足：服务端拒绝
        user.put("point", 2500L);
        // A fresh my-codes screen from a copy of the same intent picks up 2500 points; the points
        // are then cut to 10 before confirming, so the server refuses, a toast shows and no code
        // is added.
        Activity m2 = open(new Intent(m.getIntent()));
        waitFor(() -> {
            m2.findViewById(R.id.tv_point_exchange).performClick();
            return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您的可使用福分为：2500");
        });
        user.put("point", 10L);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_btn).performClick();
        waitFor(() -> "您的福分不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, codes(s, 1, 1).size());

        // 详情打开后活动结束：参与被拒
        s.state.table("free_codes").removeIf(c -> State.same(c.get("user_id"), 1));
        Activity b = detail("1", 1);
        assertEquals("立即参与", buyText(b));
        s.state.find("free_periods", "id", 1).put("end_in", -1L);
        b.findViewById(R.id.tv_buy).performClick();
        waitFor(() -> "活动已结束".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void whenTheCountdownEndsTheDrawPicksAWinnerAmongTheCodes() throws Exception {
        BackendServer s = server();
        signIn();
        joined(s, 1, 1, "10000002");
        Map<String, Object> p = s.state.find("free_periods", "id", 1);
        // end_in counts seconds from the seed time, so this ends the period 2 s from now: 5 s
        // after seeding gives 5 + 2 = 7.
        p.put("end_in", (System.currentTimeMillis() - s.state.seededAt) / 1000 + 2);
        Activity a = detail("1", 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_countdown).getVisibility());
        // The real sleep lets the server's clock pass the end, and idleFor moves the looper clock
        // so the screen's countdown finishes and reloads.
        Thread.sleep(3000);
        idleFor(4000);
        waitFor(() -> texts(a.getWindow().getDecorView()).contains("获奖者：夺宝达人"));
        assertTrue(texts(a.getWindow().getDecorView()).containsAll(List.of("10000002", "参与更多0元夺宝")));
        assertEquals("10000002", p.get("lucky_code"));
        assertEquals(1L, State.num(p.get("winner_id")));
    }

    @Test
    public void inviteRecordsListTheFriendsAndTheirCodes() {
        server();
        signIn();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ZeroBuyInviteRecordActivity.class).putExtra("pid", "4");
        Activity r = open(i);
        ListView lv = ((com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView) r.findViewById(R.id.lv_refresh)).getRefreshableView();
        // Rows exclude the list's footer views; pid 4 has one invite record.
        waitFor(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == 1);
        assertEquals("夺宝码", ((TextView) r.findViewById(R.id.textView8)).getText().toString());
        // A fresh row view holds the friend's name, the invite time split over two lines, and the
        // friend's code.
        assertEquals(List.of("李四", "2024-04-27\n12:00:00", "10000003"), texts(lv.getAdapter().getView(0, null, lv)));

        Activity none = open(new Intent(i).putExtra("pid", "1"));
        waitFor(() -> texts(none.getWindow().getDecorView()).contains("您还未邀请过好友，快去邀请吧"));
    }
}
