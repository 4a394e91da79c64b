/*
 * Exercises the home, newest, find and me tabs of TabHostActivity against BackendServer state:
 * home-grid orderings, paging and pull-to-refresh, banner links, the announced list with its
 * category filter, the find list, and the account view. Tests seed or edit server.state tables
 * (goods, periods, users, coupons, messages, orders) before opening the screen through
 * StartTest.tabs(), then poll the views until they match. Where order or count matters the helpers
 * read adapter items, not view text. announcedIn recomputes expected counts from the same server
 * tables, so those assertions follow the seed data rather than fixed numbers.
 */
package com.elraren.didi.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.TestSupport;
import com.elraren.didi.app.activity.AllGoodsActivity;
import com.elraren.didi.app.activity.BannerInfoActivity;
import com.elraren.didi.app.activity.GoodsInfoActivity;
import com.elraren.didi.app.activity.GoodsSearchActivity;
import com.elraren.didi.app.activity.UserLoginActivity;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.bean.AllGoods;
import com.elraren.didi.app.bean.Cart;
import com.elraren.didi.app.bean.FindBean;
import com.elraren.didi.app.bean.GoodsCat;
import com.elraren.didi.app.bean.PublishGoods;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.db.HomeDb;
import com.elraren.didi.app.fragment.HomePageFragment;
import com.elraren.didi.server.BackendServer;
import com.elraren.didi.server.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The home, latest-announced, find and me tabs against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * Backend for the current test; tests add and edit rows in its state before the screen loads
     * them.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // Same reset as StartTest: the local cart is emptied before each test.
        HomeDb.getInstance(RuntimeEnvironment.getApplication()).delDataAll(new Cart());
        HomeDb.setManagerNull();
    }

    @After
    public void tearDown() {
        TestSupport.finish();
    }

    /**
     * Clicks the tab, then idles the main looper so the fragment switch commits before the lookup.
     * The tag array is in tab-index order, 0 to 4, so the index picks the matching fragment, which
     * must already exist.
     */
    private static View tab(TabHostActivity a, int index) {
        ((TabHost) a.findViewById(R.id.tabhost)).getTabWidget().getChildAt(index).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentByTag(new String[]{"home", "news", "find", "cart", "my"}[index]).getView();
    }

    /**
     * Collects names of the grid's AllGoods items whose isOdd is -1. Other adapter items are
     * skipped, so sizes compared against this list count only those entries.
     */
    private static List<String> names(HomePageFragment home) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < home.gv.getAdapter().getCount(); i++) {
            Object g = home.gv.getAdapter().getItem(i);
            if (g instanceof AllGoods && ((AllGoods) g).isOdd == -1) out.add(((AllGoods) g).getName());
        }
        return out;
    }

    /** Waits for a condition on what shows, moving the clock on a frame at a time so that layout passes run. */
    static void waitFor(java.util.function.BooleanSupplier cond, java.util.function.Supplier<Object> seen) {
        // The deadline is 30 s of wall time, while each pass moves the test clock 16 ms. The real
        // sleep between passes lets work that runs off the main looper go on.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            TestSupport.idleFor(16);
            if (cond.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("not met; saw " + seen.get());
    }

    private static List<String> firstNames(HomePageFragment home, int n) {
        List<String> all = names(home);
        // Math.min keeps subList in range when fewer than n names have loaded yet; with none
        // loaded it returns an empty list.
        return all.subList(0, Math.min(n, all.size()));
    }

    /**
     * A downward drag at x = 100: down at y 20, moves at y 60, 100, … 380 (the step to 420 passes
     * 400 and stops the loop), then up at y 400. Event times are t plus y and t plus 500, so they
     * only move forward.
     */
    private static void pullDown(View pull) {
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 60; y <= 400; y += 40) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /**
     * Adds a goods row in category 4 with one period whose id is 400 plus the goods id; id 15
     * gives period 415, number 1, with the given sales.
     */
    private void addGoods(long id, String name, long price, long sales) {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("id", id);
        g.put("cat_id", 4L);
        g.put("name", name);
        g.put("price", price);
        g.put("buy_unit", 1L);
        g.put("limit_num", 0L);
        g.put("picture", "goods_" + id + ".jpg");
        server.state.table("goods").add(g);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", 400 + id);
        p.put("goods_id", id);
        p.put("period_number", 1L);
        p.put("sales", sales);
        server.state.table("periods").add(p);
    }

    @Test
    public void homeTabShowsBannersTickerAndTheGridInEachOrder() {
        TabHostActivity a = StartTest.tabs();
        HomePageFragment home = (HomePageFragment) a.getSupportFragmentManager().findFragmentByTag("home");
        View v = home.getView();
        // With the default seed data, the grid settles at 14 goods entries.
        TestSupport.waitFor(() -> names(home).size() == 14);
        // 人气：所有期参与人次之和
        assertEquals(List.of("智能手机 128G 全网通", "扫地机器人"), firstNames(home, 2));
        // 横幅：GET_BANNER_LIST 的前 5 个
        ViewGroup banner = v.findViewById(R.id.banner_view);
        // The banner view's first child is the ViewPager; its adapter is set only once the banner
        // reply arrives, hence the null check.
        TestSupport.waitFor(() -> ((ViewPager) banner.getChildAt(0)).getAdapter() != null
                && ((ViewPager) banner.getChildAt(0)).getAdapter().getCount() == 5);
        // 中奖滚动：最近揭晓的获奖者，点开那一期
        waitFor(() -> TestSupport.texts(v).contains("恭喜 幸运星 获得 机械键盘 青轴"), () -> TestSupport.texts(v));
        v.findViewById(R.id.layout_scroll_text).performClick();
        Intent period = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsInfoActivity.class.getName(), period.getComponent().getClassName());
        assertEquals("206", period.getStringExtra("pId"));
        assertEquals(1, period.getIntExtra("status", -1));

        // Each header click re-sorts the grid, proven by which goods come first.
        v.findViewById(R.id.tv_newest).performClick();
        TestSupport.waitFor(() -> firstNames(home, 1).equals(List.of("加油卡 200元")));
        assertEquals("购物卡 500元", names(home).get(1));
        v.findViewById(R.id.layout_progress).performClick();
        waitFor(() -> firstNames(home, 2).equals(List.of("加油卡 200元", "无线蓝牙耳机")), () -> names(home));
        v.findViewById(R.id.tv_all_person).performClick();
        TestSupport.waitFor(() -> firstNames(home, 1).equals(List.of("轻薄笔记本电脑 14英寸")));
        // A second click on the same header changes the order again, shown by a different first
        // item.
        v.findViewById(R.id.tv_all_person).performClick();
        TestSupport.waitFor(() -> firstNames(home, 1).equals(List.of("手机话费充值卡 100元")));
        // Re-sorting never changes how many goods are shown.
        assertEquals(14, names(home).size());
    }

    @Test
    public void homeGridLoadsTheNextPageReloadsOnPullDownAndOpensGoods() {
        // Goods 15 to 18 bring the total to 18; the first load shows 16 and the second page the
        // rest.
        for (int i = 15; i <= 18; i++) addGoods(i, "新品" + i, 100, 1);
        TabHostActivity a = StartTest.tabs();
        HomePageFragment home = (HomePageFragment) a.getSupportFragmentManager().findFragmentByTag("home");
        TestSupport.waitFor(() -> names(home).size() == 16);
        // 翻到最后一项时加载下一页
        home.gv.setSelection(home.gv.getAdapter().getCount() - 1);
        TestSupport.waitFor(() -> names(home).size() == 18);

        // 下拉刷新：重新取第一页
        home.gv.setSelection(0);
        TestSupport.idleFor(100);
        // Renaming goods 1 on the server before pulling proves the grid reloaded. The size falling
        // back to 16 shows the first page replaced the list rather than being appended to it.
        server.state.find("goods", "id", 1).put("name", "智能手机 256G 全网通");
        pullDown(home.getView().findViewById(R.id.gv_home));
        TestSupport.waitFor(() -> names(home).size() == 16 && names(home).get(0).equals("智能手机 256G 全网通"));

        // 点商品打开商品详情，带它的商品 id
        int second = 2 + 1;
        home.gv.performItemClick(null, second, 0);
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(((AllGoods) home.gv.getAdapter().getItem(second)).getProduct_id(), info.getStringExtra("goodsId"));
        assertEquals("7", info.getStringExtra("goodsId"));
        // Goods opened from the grid carry status 0, while opening an announced period carries 1.
        assertEquals(0, info.getIntExtra("status", -1));
    }

    @Test
    public void bannerLinksOpenTheirScreens() {
        TabHostActivity a = StartTest.tabs();
        HomePageFragment home = (HomePageFragment) a.getSupportFragmentManager().findFragmentByTag("home");
        ViewPager pager = (ViewPager) ((ViewGroup) home.getView().findViewById(R.id.banner_view)).getChildAt(0);
        TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        String[] opens = {BannerInfoActivity.class.getName(), GoodsInfoActivity.class.getName(),
                GoodsSearchActivity.class.getName(), AllGoodsActivity.class.getName(), AllGoodsActivity.class.getName()};
        List<Intent> started = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // No smooth scroll, so the page lands at once and its left edge equals the pager's
            // scrollX.
            pager.setCurrentItem(i, false);
            TestSupport.idleFor(50);
            for (int c = 0; c < pager.getChildCount(); c++) {
                // The pager keeps neighbouring pages as children too; only the child whose left
                // edge equals scrollX is on screen, and only that one is clicked.
                if (pager.getChildAt(c).getLeft() == pager.getScrollX()) pager.getChildAt(c).performClick();
            }
            // Taking the intent off the queue means each pass checks only the start caused by its
            // own click.
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(opens[i], intent.getComponent().getClassName());
            started.add(intent);
        }
        // Each banner link type passes its own extra: a url, a goods id, search keywords, a buy
        // unit or a limit.
        assertTrue(started.get(0).getStringExtra("url"), started.get(0).getStringExtra("url").endsWith("banner_activity"));
        assertEquals("1", started.get(1).getStringExtra("goodsId"));
        assertEquals("手机", started.get(2).getStringExtra("keywords"));
        assertEquals("10", started.get(3).getStringExtra("buyUnit"));
        assertEquals("1", started.get(4).getStringExtra("limit"));
    }

    /**
     * Keeps only PublishGoods items and formats each as the row text shows it, "(第N期)" plus the
     * name, so it can be compared with the expected strings.
     */
    private static List<String> announced(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (!(list.getAdapter().getItem(i) instanceof PublishGoods)) continue;
            PublishGoods p = (PublishGoods) list.getAdapter().getItem(i);
            out.add("(第" + p.getPeriod_number() + "期)" + p.getGoods_name());
        }
        return out;
    }

    /** How many of the stand-in's periods are announced, in a category (0 = all). */
    private int announcedIn(long cat) {
        int n = 0;
        for (Map<String, Object> p : server.state.table("periods")) {
            Map<String, Object> g = server.state.find("goods", "id", p.get("goods_id"));
            if (p.containsKey("draw_in") && State.num(p.get("draw_in")) < 0 && (cat == 0 || State.num(g.get("cat_id")) == cat)) n++;
        }
        return n;
    }

    @Test
    public void newestTabListsAnnouncedAndCountingDownPeriodsByCategory() {
        TabHostActivity a = StartTest.tabs();
        View v = tab(a, 1);
        // The pull-to-refresh wrapper holds the real ListView, and the adapter helpers read that.
        ListView list = ((PullToRefreshBase<ListView>) v.findViewById(R.id.lt_newest_goods)).getRefreshableView();
        // 已揭晓的期，最近揭晓的在前，每页 10 个
        waitFor(() -> announced(list).size() == 10, () -> announced(list));
        assertEquals(List.of("(第18期)加油卡 200元", "(第30期)机械键盘 青轴"), announced(list).subList(0, 2));
        // 揭晓倒计时的期在上面，最快揭晓的在前
        waitFor(() -> TestSupport.texts(v).indexOf("(第22期)购物卡 500元") >= 0
                && TestSupport.texts(v).indexOf("(第22期)购物卡 500元") < TestSupport.texts(v).indexOf("(第6期)扫地机器人"),
                () -> TestSupport.texts(v));
        // 翻到底加载下一页
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        waitFor(() -> announced(list).size() == announcedIn(0), () -> announced(list));

        // 分类筛选：手机数码
        v.findViewById(R.id.right_btn).performClick();
        ListView filter = v.findViewById(R.id.lt_filter);
        assertEquals(View.VISIBLE, filter.getVisibility());
        // Six entries: "all" first, then the categories.
        TestSupport.waitFor(() -> filter.getAdapter().getCount() == 6);
        assertEquals("全部商品", ((GoodsCat) filter.getAdapter().getItem(0)).getName());
        // Row 1 is category 1, so the list must shrink to announcedIn(1).
        filter.performItemClick(filter.getChildAt(1), 1, 1);
        assertEquals("手机数码", ((TextView) v.findViewById(R.id.right_tx)).getText().toString());
        assertEquals(View.GONE, filter.getVisibility());
        waitFor(() -> announced(list).size() == announcedIn(1), () -> announced(list));
        assertEquals(List.of("(第19期)无线蓝牙耳机", "(第11期)智能手机 128G 全网通"), announced(list).subList(0, 2));
        // After the filter, at the top, a countdown row from another category no longer shows.
        list.setSelection(0);
        waitFor(() -> TestSupport.texts(v).contains("(第19期)无线蓝牙耳机")
                && !TestSupport.texts(v).contains("(第22期)购物卡 500元"), () -> TestSupport.texts(v));

        // 点一行打开那一期
        list.performItemClick(null, 1, 0);
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("202", info.getStringExtra("pId"));
        assertEquals(1, info.getIntExtra("status", -1));
    }

    @Test
    public void findTabListsItemsAndLoggedOutATapOpensLogin() {
        TabHostActivity a = StartTest.tabs();
        View v = tab(a, 2);
        ListView list = v.findViewById(R.id.lv_find_fragment);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(((FindBean) list.getAdapter().getItem(i)).title);
        // 只列出上线的（status 1）
        assertEquals(List.of("每日签到", "邀请有礼", "晒单分享", "零元夺宝", "幸运转盘", "土豪榜", "我的任务"), titles);
        assertTrue(TestSupport.texts(list.getChildAt(0)).containsAll(List.of("每日签到", "签到领福分", "HOT")));
        // While logged out, tapping an entry sends the user to login instead of opening it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void meTabLoggedOutOffersLogin() {
        TabHostActivity a = StartTest.tabs();
        View v = tab(a, 4);
        assertEquals(View.VISIBLE, v.findViewById(R.id.layout_logout).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.layout_login).getVisibility());
        v.findViewById(R.id.tv_login).performClick();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void meTabLoggedInShowsTheAccountFromTheServer() {
        // Signs in as user 1, then sets its balance and points on the server before the tab loads
        // them.
        TestSupport.signIn();
        Map<String, Object> user = server.state.find("users", "id", 1);
        user.put("money", 1500L);
        user.put("point", 2600L);
        // Removes the user's existing coupons, so the count comes only from the four added below.
        server.state.table("coupons").removeIf(c -> State.same(c.get("user_id"), 1));
        // Of four coupons, number 3 is used and number 4 has expired, so two are usable, matching
        // the "2个可用红包" text.
        for (int i = 1; i <= 4; i++) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", (long) i);
            c.put("user_id", 1L);
            // 第 3 个已用，第 4 个未用但已过期
            c.put("status", i == 3 ? 1L : 0L);
            c.put("end_in", i == 4 ? -60L : 86400L);
            server.state.table("coupons").add(c);
        }
        // One unread message and one notified, unseen order on period 201 are seeded before the
        // tab opens; the test expects me_winning and img_notify_point to show and act_winning to
        // stay gone.
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("id", 1L);
        msg.put("user_id", 1L);
        msg.put("read", 0L);
        server.state.table("messages").add(msg);
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("id", 1L);
        order.put("user_id", 1L);
        order.put("period_id", 201L);
        order.put("seen", 0L);
        order.put("notified", 1L);
        server.state.table("orders").add(order);

        TabHostActivity a = StartTest.tabs();
        View v = tab(a, 4);
        assertEquals(View.VISIBLE, v.findViewById(R.id.layout_login).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.layout_logout).getVisibility());
        // The balance is waited for, since it comes from the server; name, level, experience and
        // points are then asserted right away.
        TestSupport.waitFor(() -> ((TextView) v.findViewById(R.id.tv_balance)).getText().toString().equals("1500"));
        assertEquals("夺宝达人", ((TextView) v.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("夺宝少校", ((TextView) v.findViewById(R.id.tv_level)).getText().toString());
        assertEquals("经验值：1200", ((TextView) v.findViewById(R.id.tv_value)).getText().toString());
        assertEquals("2600", ((TextView) v.findViewById(R.id.tv_integral)).getText().toString());
        // The level icon is checked by the drawable resource it was created from.
        assertEquals(R.drawable.v2, shadowOf(((android.widget.ImageView) v.findViewById(R.id.img_level)).getDrawable()).getCreatedFromResId());
        waitFor(() -> ((TextView) v.findViewById(R.id.textViewCoupon)).getText().toString().equals("2个可用红包"), () -> ((TextView) v.findViewById(R.id.textViewCoupon)).getText());
        TestSupport.waitFor(() -> v.findViewById(R.id.me_winning).getVisibility() == View.VISIBLE);
        TestSupport.waitFor(() -> v.findViewById(R.id.img_notify_point).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v.findViewById(R.id.act_winning).getVisibility());
    }
}
