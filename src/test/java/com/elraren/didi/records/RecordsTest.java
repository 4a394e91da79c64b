/*
 * Tests the buy records list, the record detail page, the win announcement at start-up and the
 * winning history, each against the test backend after server() and signIn(). The helpers at the
 * end unwrap list adapters past the load-more footer and render rows off-screen to gather their
 * texts. They also reach fragments inside the view pager and spin the main looper for a fixed
 * time. data, row, rowsText and text are package-visible and WonGoodsTest reuses them.
 */
package com.elraren.didi.records;

import static com.elraren.didi.TestSupport.next;
import static com.elraren.didi.TestSupport.open;
import static com.elraren.didi.TestSupport.server;
import static com.elraren.didi.TestSupport.signIn;
import static com.elraren.didi.TestSupport.texts;
import static com.elraren.didi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.TestSupport;
import com.elraren.didi.app.activity.FindWedActivity;
import com.elraren.didi.app.activity.GoodsInfoActivity;
import com.elraren.didi.app.activity.MyBuyRecordActivity;
import com.elraren.didi.app.activity.MyBuyRecordInfoActivity;
import com.elraren.didi.app.activity.MyGetGoodsActivity;
import com.elraren.didi.app.activity.WinningActivity;
import com.elraren.didi.app.activity.WinningRecordActivity;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.server.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/** Buy records, record detail, the win check and announcement, winning history. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    @After
    public void tearDown() {
        TestSupport.finish();
    }

    @Test
    public void buyRecordsShowTabsPagesFilterAndOpenDetail() {
        server();
        signIn();
        MyBuyRecordActivity a = Robolectric.buildActivity(MyBuyRecordActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.myViewPager);
        // The pager turns visible once the first load has answered.
        waitFor(() -> pager.getVisibility() == View.VISIBLE);
        ListView all = tab(pager, 0);
        // The first page of the "all" tab holds 10 records.
        assertEquals(10, data(all).getCount());
        List<String> first = row(all, 0);
        assertTrue(first.toString(), first.containsAll(List.of("(第12期)智能手机 128G 全网通", "本期参与：8人次", "总需5888人次", "剩余2678")));

        // Selecting the last of the 10 rows scrolls to the end, which loads the next page: 10 + 9
        // gives the 19 awaited below.
        all.setSelection(9);
        waitFor(() -> data(all).getCount() == 19);
        assertTrue(rowsText(all).contains("正在揭晓，请稍候…"));
        assertTrue(rowsText(all).contains("获得者：幸运星"));

        // Tapping the third title moves the pager to item 2, whose list holds only records with a
        // winner.
        tabTitle(a, 2).performClick();
        assertEquals(2, pager.getCurrentItem());
        ListView done = tab(pager, 2);
        assertEquals(10, data(done).getCount());
        for (int i = 0; i < 10; i++) assertTrue(row(done, i).toString(), row(done, i).stream().anyMatch(t -> t.startsWith("获得者：")));

        a.findViewById(R.id.right_btn).performClick();
        ListView filter = a.findViewById(R.id.lt_filter);
        // Filter entry 1 relabels the right button as today's filter and leaves tab 2 with no
        // records, so its empty layout shows.
        filter.performItemClick(null, 1, 1);
        assertEquals("今天", ((TextView) a.findViewById(R.id.right_btn)).getText().toString());
        View empty = fragment(pager, 2).findViewById(R.id.layout_no_buy_record);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertTrue(texts(empty).contains("您还没有夺宝记录哦~"));

        tabTitle(a, 0).performClick();
        // Back on tab 0, the first row opens the detail for period 101.
        all.performItemClick(null, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(MyBuyRecordInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("pId"));
    }

    @Test
    public void recordDetailShowsHeaderCodesPageAndAddsToCart() {
        server();
        String token = signIn();
        // Period 101 is still running, so the page shows the join counts and an add-more hint
        // instead of a winner.
        Activity d = open(new Intent(RuntimeEnvironment.getApplication(), MyBuyRecordInfoActivity.class).putExtra("pId", "101"));
        TextView title = d.findViewById(R.id.tv_title);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("(第12期)智能手机 128G 全网通", title.getText().toString());
        assertEquals("本期参与：8人次", text(d, R.id.tv_join_person));
        assertEquals("总需5888人次", text(d, R.id.tv_num_all));
        WebView web = d.findViewById(R.id.web_code);
        // The codes page URL carries period_id, the signed-in token, the tokenSource marker and
        // source=4.
        assertEquals(HomeConfig.MY_CODES + "?period_id=101&token=" + token + "&tokenSource=__android__&source=4",
                shadowOf(web).getLastLoadedUrl());
        String codes = TestSupport.page(web);
        // Both groups of lucky codes must appear in the loaded page.
        assertTrue(codes, codes.contains("10000011 10000012 10000013 10000014 10000015") && codes.contains("10000021 10000022 10000023"));

        TextView more = d.findViewById(R.id.tv_status_hint);
        assertEquals("追加夺宝", more.getText().toString());
        more.performClick();
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent cart = shadowOf(d).getNextStartedActivity();
        assertEquals(TabHostActivity.class.getName(), cart.getComponent().getClassName());
        // Adding more puts period 101 in the cart and starts the tab host at index 3; the cart row
        // is then looked up in the backend state.
        assertEquals(3, cart.getIntExtra("index", -1));
        assertNotNull(BackendServer.start().state.find("carts", "period_id", 101));

        // Period 201 is already won: the page names the winner and the hint links to the running
        // period, which opens goods 1.
        Activity won = open(new Intent(RuntimeEnvironment.getApplication(), MyBuyRecordInfoActivity.class).putExtra("pId", "201"));
        TextView winner = won.findViewById(R.id.tv_get_name);
        waitFor(() -> winner.getText().length() > 0);
        assertEquals("获奖用户：幸运星", winner.getText().toString());
        TextView current = won.findViewById(R.id.tv_status_hint);
        assertEquals("第12期正在进行", current.getText().toString());
        current.performClick();
        Intent goods = shadowOf(won).getNextStartedActivity();
        assertEquals(GoodsInfoActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("1", goods.getStringExtra("goodsId"));
    }

    @Test
    public void winCheckAtStartAnnouncesOneOrSeveralWinsOnce() {
        BackendServer s = server();
        signIn();
        // Clearing notified on order 12 gives the start-up check exactly one win to announce.
        s.state.find("orders", "id", 12).put("notified", 0L);
        Activity tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        waitFor(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        Activity one = next(tabs);
        assertTrue(one instanceof WinningActivity);
        // A single win shows a count of one, the period line and the goods name.
        assertEquals("1件商品", text(one, R.id.winning_goods_num));
        assertEquals("(第5期)", text(one, R.id.winning_period));
        assertEquals("扫地机器人", text(one, R.id.winning_goods_name));
        one.findViewById(R.id.winning_share).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        one.findViewById(R.id.immediately_getgoods).performClick();
        assertEquals(MyGetGoodsActivity.class.getName(), shadowOf(one).getNextStartedActivity().getComponent().getClassName());
        // Going to claim the goods starts the won-goods screen and finishes the announcement.
        assertTrue(one.isFinishing());

        Activity again = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        // A second launch idles for a fixed time and must start nothing, since order 12 was
        // already announced.
        idle(again);
        assertEquals(null, shadowOf(again).peekNextStartedActivity());

        // Two unannounced orders switch the screen to list form: two rows shown and the
        // single-period line hidden.
        s.state.find("orders", "id", 13).put("notified", 0L);
        s.state.find("orders", "id", 15).put("notified", 0L);
        Activity third = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        waitFor(() -> shadowOf(third).peekNextStartedActivity() != null);
        Activity two = next(third);
        assertEquals("2件商品", text(two, R.id.winning_goods_num));
        ListView list = two.findViewById(R.id.winning_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, two.findViewById(R.id.winning_period).getVisibility());
    }

    @Test
    public void winningHistoryOpensFromFindPageLink() {
        server();
        signIn();
        Activity find = open(new Intent(RuntimeEnvironment.getApplication(), FindWedActivity.class)
                .putExtra("url", BackendServer.BASE_URL + "h5/find_lottery"));
        WebView web = find.findViewById(R.id.web);
        // The type=2 link with id=5 opens the winning history for that id, which has 3 rows.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BackendServer.BASE_URL + "h5/find_lottery?type=2&id=5"));
        Activity history = next(find);
        assertTrue(history instanceof WinningRecordActivity);
        ListView lv = ((PullToRefreshListView) history.findViewById(R.id.lv_winning_record)).getRefreshableView();
        waitFor(() -> data(lv).getCount() == 3);
        assertTrue(row(lv, 0).toString(), row(lv, 0).contains("U盘 32G"));

        // Id 1 has no wins, so only the empty-state text shows.
        Activity none = open(new Intent(RuntimeEnvironment.getApplication(), WinningRecordActivity.class).putExtra("id", "1"));
        waitFor(() -> texts(none.getWindow().getDecorView()).contains("您还没有中奖记录哦~"));
    }

    // ---- helpers ----------------------------------------------------------------------------------------------

    static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The data adapter of a list (without the load-more footer). */
    static BaseAdapter data(ListView lv) {
        ListAdapter ad = lv.getAdapter();
        // ListView wraps its adapter in HeaderViewListAdapter once a header or footer is added, so
        // unwrap to reach the rows alone.
        if (ad instanceof HeaderViewListAdapter) ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
        return (BaseAdapter) ad;
    }

    /** The visible texts of one row as the list draws it. */
    static List<String> row(ListView lv, int i) {
        // A null convertView makes the adapter build a fresh row, independent of what is on
        // screen.
        View v = data(lv).getView(i, null, lv);
        // 0 is MeasureSpec UNSPECIFIED with size 0 in both directions, so the row measures at its
        // natural size before its texts are read.
        v.measure(0, 0);
        return texts(v);
    }

    static List<String> rowsText(ListView lv) {
        List<String> out = new ArrayList<>();
        // Texts of all rows in order, one row after the other.
        for (int i = 0; i < data(lv).getCount(); i++) out.addAll(row(lv, i));
        return out;
    }

    private static View fragment(ViewPager pager, int i) {
        // Asks the pager adapter for the support fragment at position i and returns its root view.
        return ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
    }

    private static ListView tab(ViewPager pager, int i) {
        return ((PullToRefreshListView) fragment(pager, i).findViewById(R.id.lv_my_record)).getRefreshableView();
    }

    private static View tabTitle(Activity a, int i) {
        // The sliding layout's first child holds one title view per tab, in pager order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.sliding_layout)).getChildAt(0);
        return strip.getChildAt(i);
    }

    private static void idle(Activity a) {
        // Runs whatever is due on the main looper for 1.5 seconds of wall time, with no early
        // exit; used where nothing is expected to happen.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }
}
