/*
 * Covers the zero-buy host screen reached from the find tab, and its three pages (open periods,
 * revealed periods, winners' posts), against the BackendServer. host() signs in, builds the tab
 * screen, moves its tab views into place with hostTabs, opens the find tab and taps its fourth
 * item, returning the ZeroBuyActivity that tap starts. The remaining helpers reach into the
 * pager's fragments and their pull-to-refresh lists, count rows without footers, and build period
 * rows that tests add to free_periods to change what the server lists. Each test restarts the seed
 * data with server() before host().
 */
package com.elraren.didi.zerobuy;

import static com.elraren.didi.TestSupport.idleFor;
import static com.elraren.didi.TestSupport.next;
import static com.elraren.didi.TestSupport.open;
import static com.elraren.didi.TestSupport.server;
import static com.elraren.didi.TestSupport.signIn;
import static com.elraren.didi.TestSupport.texts;
import static com.elraren.didi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.TestSupport;
import com.elraren.didi.app.activity.AddressInfoActivity;
import com.elraren.didi.app.activity.ShaiDanShareInfoActivity;
import com.elraren.didi.app.bean.ShaiDan;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.activity.UserLoginBindActivity;
import com.elraren.didi.app.activity.ZeroBuyActivity;
import com.elraren.didi.app.activity.ZeroBuyInfoActivity;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.fragment.FindFragment;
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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The zero-buy host, its open and revealed lists (J1–J3). */
@RunWith(RobolectricTestRunner.class)
public class ZeroBuyTest {

    /**
     * Cancels in-flight requests and stops the queue so that no reply lands in the next test.
     */
    @After
    public void tearDown() {
        TestSupport.finish();
    }

    /** Signs in, opens the find tab and taps its 零元夺宝 item. */
    static ZeroBuyActivity host() {
        signIn();
        TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        TestSupport.hostTabs((TabHost) tabs.findViewById(R.id.tabhost));
        ((TabHost) tabs.findViewById(R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FindFragment find = (FindFragment) tabs.getSupportFragmentManager().findFragmentByTag("find");
        ListView lv = find.getView().findViewById(R.id.lv_find_fragment);
        // The find list is complete once it holds seven items.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 7);
        // Clears anything started so far, so next(tabs) returns the screen the item tap starts.
        shadowOf(tabs).clearNextStartedActivities();
        lv.performItemClick(lv.getChildAt(3), 3, 3);
        return (ZeroBuyActivity) next(tabs);
    }

    /**
     * Page 0 lists the open periods, 1 the revealed ones and 2 the winners' posts, matching the
     * tab titles.
     */
    static View page(ZeroBuyActivity a, int i) {
        ViewPager vp = a.findViewById(R.id.vp);
        Fragment f = ((FragmentPagerAdapter) vp.getAdapter()).getItem(i);
        return f.getView();
    }

    @SuppressWarnings("unchecked")
    static ListView list(View page) {
        return ((PullToRefreshBase<ListView>) page.findViewById(R.id.lv_refresh)).getRefreshableView();
    }

    /** The data rows shown (the list's children without its footer). */
    static int rows(ListView lv) {
        // The loading footer is counted by the adapter, so for example a count of 11 with one
        // footer view gives 10 data rows.
        return lv.getAdapter().getCount() - lv.getFooterViewsCount();
    }

    static List<String> row(ListView lv, int i) {
        // Idles first so replies already delivered reach the adapter before the row view is built.
        shadowOf(Looper.getMainLooper()).idle();
        View v = lv.getAdapter().getView(i, null, lv);
        return texts(v);
    }

    static void tapRow(ListView lv, int i) {
        // Builds a fresh view for position i instead of using an on-screen child, so rows that are
        // not laid out can be tapped as well.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    /**
     * start_in and end_in are offsets in seconds from the seed time: a negative start_in has
     * already started, and a positive end_in has not yet ended.
     */
    static Map<String, Object> period(long id, long goodsId, long startIn, long endIn) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", id);
        p.put("goods_id", goodsId);
        p.put("period_number", id);
        p.put("start_in", startIn);
        p.put("end_in", endIn);
        return p;
    }

    @Test
    public void findItemOpensTheHostWithItsThreeTabs() {
        server();
        ZeroBuyActivity a = host();
        assertEquals("0元夺宝", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
        // The first child of the sliding layout is the strip that holds one view per tab title.
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.sliding_layout)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) titles.addAll(texts(strip.getChildAt(i)));
        assertEquals(List.of("0元夺宝", "往期揭晓", "获奖晒单"), titles);
        ViewPager vp = a.findViewById(R.id.vp);
        strip.getChildAt(1).performClick();
        assertEquals(1, vp.getCurrentItem());
        // Clicking the strip's second title moves the pager there, and that page loads the two
        // seeded revealed periods.
        waitFor(() -> rows(list(page(a, 1))) == 2);
    }

    @Test
    public void openItemsCountDownRefuseNotStartedAndOpenTheRunningOnesDetail() {
        server();
        ZeroBuyActivity a = host();
        ListView lv = list(page(a, 0));
        waitFor(() -> rows(lv) == 2);
        assertTrue(row(lv, 0).toString(), row(lv, 0).containsAll(List.of("小米手环 4", "原价:¥199.00", "1人已参加", "剩余时间：", "0元夺宝")));
        assertTrue(row(lv, 1).toString(), row(lv, 1).containsAll(List.of("蓝牙耳机", "开始时间：", "0人已参加")));
        assertFalse(row(lv, 1).contains("0元夺宝"));

        // The second row has not started: a tap shows a toast and starts nothing.
        tapRow(lv, 1);
        assertEquals("活动尚未开始", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // The row's own button opens the running period's detail with id "1" and status 1.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_btn).performClick();
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(ZeroBuyInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("1", info.getStringExtra("id"));
        assertEquals(1, info.getIntExtra("status", 0));
    }

    @Test
    public void withoutPhoneOrAddressATapOffersToBindOrFillThenReloads() {
        BackendServer s = server();
        Map<String, Object> user = s.state.find("users", "id", 1);
        user.put("phone", "");
        // The address rows are copied before removal so they can be put back after the fill step.
        List<Map<String, Object>> addresses = new ArrayList<>(s.state.all("addresses", "user_id", 1));
        s.state.table("addresses").removeAll(addresses);
        ZeroBuyActivity a = host();
        ListView lv = list(page(a, 0));
        waitFor(() -> rows(lv) == 2);

        tapRow(lv, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).containsAll(List.of("未绑定手机号码", "您还未绑定手机号码哦~", "放弃", "前往绑定")));
        d.findViewById(R.id.tv_right_btn).performClick();
        // The bind screen is started for a result; the phone is set on the server before the
        // result comes back, so the reload that follows passes the phone check and stops at the
        // address check.
        Intent bind = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(UserLoginBindActivity.class.getName(), bind.getComponent().getClassName());
        user.put("phone", "13800138000");
        shadowOf(a).receiveResult(bind, 33, null);
        waitFor(() -> {
            tapRow(lv, 0);
            Dialog x = ShadowDialog.getLatestDialog();
            return x.isShowing() && texts(x.getWindow().getDecorView()).contains("未填写收货地址");
        });
        Dialog d2 = ShadowDialog.getLatestDialog();
        d2.findViewById(R.id.tv_right_btn).performClick();
        Intent fill = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(AddressInfoActivity.class.getName(), fill.getComponent().getClassName());
        // The address screen is opened with flag 2; once the addresses are restored and its result
        // arrives, a tap reaches the detail.
        assertEquals(2, fill.getIntExtra("flag", 0));
        s.state.table("addresses").addAll(addresses);
        shadowOf(a).receiveResult(fill, 11, null);
        waitFor(() -> {
            tapRow(lv, 0);
            Intent next = shadowOf(a).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(ZeroBuyInfoActivity.class.getName());
        });
    }

    @Test
    public void openListLoadsTheNextPageShowsEmptyAndOfflinePages() {
        BackendServer s = server();
        // Eleven running periods join the two seeded ones, 13 in all, and the first page shows 10.
        for (long i = 0; i < 11; i++) s.state.table("free_periods").add(period(100 + i, 3, -60, 3600 + i));
        ZeroBuyActivity a = host();
        View page = page(a, 0);
        ListView lv = list(page);
        waitFor(() -> rows(lv) == 10);
        // Selecting near the end of the list loads the next page, bringing the list to 13 rows.
        lv.setSelection(lv.getCount() - 2);
        waitFor(() -> rows(lv) == 13);
        assertEquals(View.GONE, page.findViewById(R.id.layout_none_data).getVisibility());

        // 无可夺宝商品：空页
        s.state.table("free_periods").removeIf(p -> State.num(p.get("end_in")) > 0);
        page.findViewById(R.id.no_net_btn).performClick();
        waitFor(() -> rows(lv) == 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_none_data).getVisibility());
        assertTrue(texts(page).contains("暂无可夺宝商品"));

        // 断网：断网页，恢复后重新加载
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network before the activity is built, the page shows the offline view;
        // after the network is restored and a period is added, retry loads that one row and hides
        // the offline view.
        shadowOf(cm).setActiveNetworkInfo(null);
        ZeroBuyActivity off = Robolectric.buildActivity(ZeroBuyActivity.class).setup().get();
        View offPage = page(off, 0);
        assertEquals(View.VISIBLE, offPage.findViewById(R.id.no_net_page).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        s.state.table("free_periods").add(period(200, 1, -60, 3600));
        offPage.findViewById(R.id.no_net_btn).performClick();
        waitFor(() -> rows(list(offPage)) == 1);
        assertEquals(View.GONE, offPage.findViewById(R.id.no_net_page).getVisibility());
    }

    @Test
    public void revealedItemsShowEndedRowsAndOpenThePeriodsDetail() {
        server();
        ZeroBuyActivity a = host();
        ListView lv = list(page(a, 1));
        waitFor(() -> rows(lv) == 2);
        assertTrue(row(lv, 0).toString(), row(lv, 0).containsAll(List.of("移动电源 10000mAh", "已结束", "查看详情", "原价:¥99.00", "2人已参加")));
        assertTrue(row(lv, 1).contains("小米手环 4"));
        tapRow(lv, 0);
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(ZeroBuyInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("3", info.getStringExtra("id"));
        // Revealed rows open the detail with status 2, here for period 3.
        assertEquals(2, info.getIntExtra("status", 0));

        Activity detail = open(info);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("10000002"));
        List<String> shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("获奖者：幸运星", "来自：浙江省杭州市", "参与更多0元夺宝")));
        detail.findViewById(R.id.tv_buy).performClick();
        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals(ZeroBuyActivity.class.getName(), back.getComponent().getClassName());
        // On a revealed detail tv_buy goes back to the host with CLEAR_TOP instead of joining; the
        // idle runs the work posted after that before teardown.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        idleFor(100);
    }

    @Test
    public void winnersPostsTabListsThePostsAndARowOpensThePost() {
        server();
        ZeroBuyActivity a = host();
        ((ViewPager) a.findViewById(R.id.vp)).setCurrentItem(2);
        // Idling after the page change lets the posts fragment attach and start loading.
        shadowOf(Looper.getMainLooper()).idle();
        View page = page(a, 2);
        @SuppressWarnings("unchecked")
        ListView lv = ((PullToRefreshBase<ListView>) page.findViewById(R.id.lv_zero_buy_shaidan)).getRefreshableView();
        waitFor(() -> rows(lv) > 0);
        ShaiDan first = (ShaiDan) lv.getAdapter().getItem(0);
        assertTrue(row(lv, 0).toString(), row(lv, 0).contains(first.getTitle()));
        tapRow(lv, 0);
        Intent post = shadowOf(a).getNextStartedActivity();
        assertEquals(ShaiDanShareInfoActivity.class.getName(), post.getComponent().getClassName());
        // The tap opens the post screen and passes the post id as "sId".
        assertEquals(first.getId(), post.getStringExtra("sId"));
    }
}
