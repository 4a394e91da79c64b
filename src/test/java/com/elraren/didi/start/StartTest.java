/*
 * Drives the app's start path and its tab shell under Robolectric against a BackendServer from
 * TestSupport. The paths covered are splash to guide or straight to the tabs, tab switching,
 * back-key exit, and the cart badge and cart tab fed from the local HomeDb. Each test gets its own
 * server and an emptied local cart in setUp, and TestSupport.finish runs after each. Time is moved
 * on through TestSupport.idleFor and polled through TestSupport.waitFor, so the durations asserted
 * are in the test clock. The static tabs() helper is also used by TabsTest to open the tab screen.
 */
package com.elraren.didi.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.TestSupport;
import com.elraren.didi.app.activity.GoodsInfoActivity;
import com.elraren.didi.app.activity.GuidanceActivity;
import com.elraren.didi.app.activity.WelcomeActivity;
import com.elraren.didi.app.activity.WelcomeWebActivity;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.bean.Cart;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.db.HomeDb;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.fragment.HomePageFragment;
import com.elraren.didi.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The start (splash, first-run guide), the tab shell and the guest cart tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Backend for the current test; its state tables are read back in assertions, such as the
     * devices row written on the first start.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        // A new server per test, so rows added by one test do not leak into the next.
        server = TestSupport.server();
        // DbUtils keeps its open database between tests: start from an empty local cart
        HomeDb.getInstance(RuntimeEnvironment.getApplication()).delDataAll(new Cart());
        HomeDb.setManagerNull();
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones.
        TestSupport.finish();
    }

    /** Opens the tab screen as the start does and puts its tab views in place. */
    static TabHostActivity tabs() {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // fragments exist when this returns.
        TabHostActivity a = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        TestSupport.hostTabs((TabHost) a.findViewById(R.id.tabhost));
        return a;
    }

    @Test
    public void firstStartShowsTheGuideThenTheTabs() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // 启动图来自 APP_OPENPIC，停留其 time 秒（3 秒）
        android.widget.ImageView img = welcome.findViewById(R.id.img_welcome_start);
        // The wait for the image comes before the clock starts, so the idles below are measured
        // from the picture's arrival.
        TestSupport.waitFor(() -> img.getDrawable() != null);
        // At 2.5 s nothing has been started yet, and at 3.5 s the guide has, which brackets the
        // 3-second stay between the two idles.
        TestSupport.idleFor(2500);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        TestSupport.idleFor(1000);
        Activity guide = TestSupport.next(welcome);
        assertTrue(guide instanceof GuidanceActivity);
        // The welcome screen hands over by finishing itself, so back from the guide cannot return
        // to it.
        assertTrue(welcome.isFinishing());

        ViewPager pager = guide.findViewById(R.id.viewpage);
        View start = guide.findViewById(R.id.tv_start);
        // Four guide pages; the loop checks pages 0, 1 and 2 before moving on, so the start button
        // must stay hidden until the last page (index 3).
        assertEquals(4, pager.getAdapter().getCount());
        for (int i = 1; i < 4; i++) {
            assertTrue(start.getVisibility() != View.VISIBLE);
            pager.setCurrentItem(i);
        }
        assertEquals(View.VISIBLE, start.getVisibility());
        // On the last page the indicator dots are hidden while the start button shows.
        assertEquals(View.GONE, guide.findViewById(R.id.guidance_point_layout).getVisibility());
        start.performClick();
        Activity tabs = TestSupport.next(guide);
        assertTrue(tabs instanceof TabHostActivity);
        // The default passed is true, so a missing key would fail this check; the flag has to be
        // written as false.
        assertFalse(SystemPreferences.getBoolean(HomeConfig.KEY_IS_FIRST, true));
        // “开始”向后台报告本机的启动
        TestSupport.waitFor(() -> !server.state.table("devices").isEmpty());
        Map<String, Object> device = server.state.table("devices").get(0);
        assertEquals("dididuobao", device.get("package"));
    }

    @Test
    public void laterStartsGoStraightToTheTabsAndTheStartPageLinkOpens() {
        // Marks the first start as done, so the guide is skipped.
        SystemPreferences.save(HomeConfig.KEY_IS_FIRST, false);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // 启动图的回复到了（图已显示）再走时钟：它从收到时起重新计时
        android.widget.ImageView img = welcome.findViewById(R.id.img_welcome_start);
        TestSupport.waitFor(() -> img.getDrawable() != null);
        // 3.5 s is past the 3-second stay, measured from when the picture arrived.
        TestSupport.idleFor(3500);
        assertTrue(TestSupport.next(welcome) instanceof TabHostActivity);

        // 非首次启动时点启动图打开它的链接，返回时进入主页
        Activity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Clicks on every poll, because a tap does nothing until the picture's link is there; the
        // loop ends once a start is recorded.
        TestSupport.waitFor(() -> {
            again.findViewById(R.id.img_welcome_start).performClick();
            return shadowOf(again).peekNextStartedActivity() != null;
        });
        // peekNextStartedActivity left the intent queued; getNextStartedActivity takes it off.
        Intent web = shadowOf(again).getNextStartedActivity();
        assertEquals(WelcomeWebActivity.class.getName(), web.getComponent().getClassName());
        // The default passed is false, so only an explicit true extra passes.
        assertTrue(web.getBooleanExtra("isFirst", false));
    }

    @Test
    public void tabShellSwitchesFiveTabsAndCountsTheLocalCart() {
        TabHostActivity a = tabs();
        TabHost host = a.findViewById(R.id.tabhost);
        List<String> texts = TestSupport.texts(host.getTabWidget());
        assertTrue(texts.toString(), texts.containsAll(List.of("首页", "最新揭晓", "发现", "购物车", "我的")));
        String[] tags = {"home", "news", "find", "cart", "my"};
        String[] shows = {"人气", "最新揭晓", "发现", "购物车", "登录"};
        // Goes from the last tab back to the first, so every click is a real switch from the tab
        // before it, and the loop ends on the home tab.
        for (int i = 4; i >= 0; i--) {
            host.getTabWidget().getChildAt(i).performClick();
            TestSupport.idleFor(100);
            Fragment f = a.getSupportFragmentManager().findFragmentByTag(tags[i]);
            assertTrue(tags[i], f != null && f.isVisible());
            // currentIndex follows the tab index, checked after each switch.
            assertEquals(i, a.currentIndex);
        }

        // 购物车角标：本地购物车有几行就显示几
        TextView badge = host.getTabWidget().getChildAt(3).findViewById(R.id.tab_text_read_bg);
        // The badge for the cart tab (index 3) is hidden while the local cart is empty.
        assertTrue(badge.getVisibility() != View.VISIBLE);
        HomePageFragment home = (HomePageFragment) a.getSupportFragmentManager().findFragmentByTag("home");
        // More than four grid items guarantees that child 2 exists before it is clicked.
        TestSupport.waitFor(() -> home.gv.getAdapter().getCount() > 4);
        View cell = home.gv.getChildAt(2);
        cell.findViewById(R.id.img_item_home_cart).performClick();
        // Gives the add-to-cart step and the badge refresh time to run.
        TestSupport.idleFor(2000);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // One cart row added, so the badge reads "1".
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void backGoesToTheHomeTabThenTwiceExits() {
        TabHostActivity a = tabs();
        TabHost host = a.findViewById(R.id.tabhost);
        host.setCurrentTab(2);
        // Back from a non-home tab only returns to tab 0; the activity stays open.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, host.getCurrentTab());
        assertEquals(0, a.currentIndex);
        assertFalse(a.isFinishing());

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second back, already on home, shows the exit-confirmation toast and keeps the
        // activity.
        assertEquals("再按一次退出程序", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A third back within the toast window both finishes the activity and kills its process,
        // as ShadowProcess records.
        assertTrue(a.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void guestCartTabListsTheLocalCartRows() {
        HomeDb<Cart> db = HomeDb.getInstance(RuntimeEnvironment.getApplication());
        // The two rows hold 3 and 10 pieces, yet the badge below reads "2": it counts rows, not
        // pieces.
        db.save(cart("7", "扫地机器人", 7, 1999, 3));
        db.save(cart("3", "无线蓝牙耳机", 20, 1290, 10));
        TabHostActivity a = tabs();
        TextView badge = ((TabHost) a.findViewById(R.id.tabhost)).getTabWidget().getChildAt(3).findViewById(R.id.tab_text_read_bg);
        // The rows are saved before tabs() opens the screen, so the badge is filled when the shell
        // is created.
        assertEquals("2", badge.getText().toString());
        ((TabHost) a.findViewById(R.id.tabhost)).setCurrentTab(3);
        TestSupport.idleFor(100);
        View cart = a.getSupportFragmentManager().findFragmentByTag("cart").getView();
        List<String> texts = TestSupport.texts(cart);
        assertTrue(texts.toString(), texts.contains("(第20期)无线蓝牙耳机"));
        assertTrue(texts.toString(), texts.contains("(第7期)扫地机器人"));
        // The summary line counts the two rows.
        assertTrue(texts.toString(), texts.contains("共2件商品，总计："));
        ListView list = cart.findViewById(R.id.lv_cart);
        // 最新加入的在最前
        assertTrue(TestSupport.texts(list.getChildAt(0)).contains("(第20期)无线蓝牙耳机"));
        // Row 1 is the older row, product "7", so its front layout opens goods info for id "7".
        list.getChildAt(1).findViewById(R.id.layout_front).performClick();
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("7", info.getStringExtra("goodsId"));
    }

    /**
     * Builds a local cart row from a few numbers. period_id is 100 plus the id ("7" gives "107"),
     * left_num is price minus 100 (1999 gives 1899), and buy_unit is 10 only when nums is exactly
     * 10, else 1.
     */
    static Cart cart(String id, String name, int period, int price, int nums) {
        Cart c = new Cart();
        c.setProduct_id(id);
        c.setPeriod_id(String.valueOf(100 + Integer.parseInt(id)));
        c.setName(name);
        c.setPeriod_number(period);
        c.setPrice(String.valueOf(price));
        c.setLeft_num(price - 100);
        c.setNums(nums);
        c.setBuy_unit(nums == 10 ? 10 : 1);
        c.setPicture("goods_" + id + ".jpg");
        return c;
    }
}
