/*
 * Robolectric tests that drive the goods detail screen and the screens it links to, against the
 * local BackendServer from TestSupport. Most tests first edit that server's seeded tables through
 * server.state, then open a screen and poll its views with waitFor until the answers have arrived.
 * Links are checked by taking each started Intent from the activity's shadow in click order, so
 * every performClick that starts a screen is followed by exactly one started() call. The local
 * cart store and ShaiDanPublishActivity.loadImgNames are process-wide, so tests reset them before
 * relying on them.
 */
package com.elraren.didi.goods;

import static com.elraren.didi.TestSupport.open;
import static com.elraren.didi.TestSupport.texts;
import static com.elraren.didi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.TestSupport;
import com.elraren.didi.app.activity.CalInfoActivity;
import com.elraren.didi.app.activity.GoodsInfoActivity;
import com.elraren.didi.app.activity.GoodsInfo_TextImgActivity;
import com.elraren.didi.app.activity.HistoryPeriodListActivity;
import com.elraren.didi.app.activity.HonourRuleActivity;
import com.elraren.didi.app.activity.PeriodListActivity;
import com.elraren.didi.app.activity.PersonalCenterActivity;
import com.elraren.didi.app.activity.ShaiDanForGoodsActivity;
import com.elraren.didi.app.activity.ShaiDanPublishActivity;
import com.elraren.didi.app.activity.ShowBigPicActivity;
import com.elraren.didi.app.activity.ShowGalleryOfBigPicActivity;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.bean.Cart;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.MyListView;
import com.elraren.didi.app.customView.gestureimage.GestureImageView;
import com.elraren.didi.app.customView.gestureimage.MyViewPager;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshGridView;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.app.db.HomeDb;
import com.elraren.didi.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Goods and period detail, past periods, the period picker, the web pages, the picture viewers and the 最新揭晓 rows. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {

    /**
     * JUnit runs this before every test; the cart test below expects exactly one entry and a badge
     * of "1", which holds only if the store starts empty.
     */
    @Before
    public void emptyLocalCart() {
        // the local store outlives a test in this process: start each with an empty cart
        HomeDb.getInstance(RuntimeEnvironment.getApplication()).delDataAll(new Cart());
    }

    @After
    public void tearDown() {
        TestSupport.finish();
    }

    /**
     * Opening with goodsId and status 0, without a pId, shows the goods' current period.
     */
    @Test
    public void currentPeriodDetailShowsProgressHonourAndJoinRecords() {
        // The server is fetched before the screen opens; its seededAt is read below to build the
        // expected start time.
        BackendServer server = TestSupport.server();
        GoodsInfoActivity a = detail(new Intent().putExtra("goodsId", "1").putExtra("status", 0));
        assertTrue(text(a, R.id.tv_info_des).contains("(第12期)  智能手机 128G 全网通全面屏 长续航"));
        assertEquals("总需5888人次", text(a, R.id.tv_num_all));
        assertEquals("2678", text(a, R.id.tv_num_residue));
        // The expected start is 36000_000 ms (10 hours) before seeding, formatted to the minute in
        // the default time zone. For example, seeding at 20:30 gives "(于…10:30开始)".
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(server.state.seededAt - 36000_000L));
        assertEquals("(于" + start + "开始)", text(a, R.id.tv_11));
        // honour: the first buyer, the one who bought most (8) and no one yet at the end
        waitFor(() -> "夺宝达人".equals(text(a, R.id.tv_rich)));
        assertEquals("小明同学", text(a, R.id.tv_first));
        assertEquals("参与8人次", text(a, R.id.tv_tuhao_num));
        assertEquals("虚位以待", text(a, R.id.tv_end));
        // join records, newest first, ten a page
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_goods_info)).getRefreshableView();
        // rows() drops the header and footer, so 10 means one full page of records.
        waitFor(() -> rows(lv).getCount() == 10);
        assertTrue(texts(rows(lv).getView(0, null, lv)).contains("夺宝达人"));
        // Selecting the second-to-last row brings the list end into view; after idling, 12 rows
        // mean a second page of 2 more records was appended.
        lv.setSelection(lv.getCount() - 2);
        TestSupport.idleFor(500);
        waitFor(() -> rows(lv).getCount() == 12);

        // links: honour row, past periods, share posts, rule page, the banner's picture-and-text page
        a.findViewById(R.id.layout_first).performClick();
        // Each started() call takes the next pending Intent, so the clicks and the checks must
        // stay in this order.
        Intent person = started(a, PersonalCenterActivity.class);
        assertEquals("1000003", person.getStringExtra("home_id"));
        a.findViewById(R.id.layout_publish).performClick();
        assertEquals("1", started(a, HistoryPeriodListActivity.class).getStringExtra("goodsId"));
        a.findViewById(R.id.layout_shaidan).performClick();
        assertEquals("1", started(a, ShaiDanForGoodsActivity.class).getStringExtra("pId"));
        a.findViewById(R.id.tv_rule).performClick();
        started(a, HonourRuleActivity.class);
        // The banner's first child holds its pages, which appear only after the banner data
        // arrives, hence the wait before clicking page 0.
        ViewGroup pager = (ViewGroup) ((ViewGroup) a.findViewById(R.id.banner_view)).getChildAt(0);
        waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        assertEquals("1", started(a, GoodsInfo_TextImgActivity.class).getStringExtra("gId"));

        // add to cart (guest), then buy now: the cart tab
        a.findViewById(R.id.tv_add_cart).performClick();
        // Adding to the cart writes to the local HomeDb; idling gives that work time to finish
        // before the store is read.
        TestSupport.idleFor(1000);
        ArrayList<Cart> carts = HomeDb.getInstance(a).queryAll(new Cart());
        assertEquals(1, carts.size());
        // One cart row holding 5 units, while the badge below counts cart rows and shows "1".
        assertEquals(5, carts.get(0).getNums());
        assertEquals("1", a.badgeView.getText().toString());
        a.findViewById(R.id.tv_go_buy).performClick();
        TestSupport.idleFor(100);
        // Buy now opens the tab screen with index 3.
        assertEquals(3, started(a, TabHostActivity.class).getIntExtra("index", -1));
    }

    /**
     * Goods 9 is left without an open period, so the detail should show the sold-out state.
     */
    @Test
    public void goodsWithoutPeriodIsSoldOutAndUnknownGoodsCloses() {
        BackendServer server = TestSupport.server();
        // Ids in the tables are Long values, so the test compares with 9L; Long.equals with an int
        // 9 would be false and nothing would be removed. Only periods without draw_in are removed,
        // which keeps the drawn ones.
        server.state.table("periods").removeIf(p -> p.get("goods_id").equals(9L) && !p.containsKey("draw_in"));
        Activity a = open(new Intent(RuntimeEnvironment.getApplication(), GoodsInfoActivity.class)
                .putExtra("goodsId", "9").putExtra("status", 0));
        waitFor(() -> a.findViewById(R.id.tv_soldout).isShown());
        assertTrue(text(a, R.id.tv_info_des).contains("智能电饭煲 4L"));
        assertEquals(View.GONE, a.findViewById(R.id.layout_footer_bar).getVisibility());
        // The wait for records matters as well, because the detail goes on to load records for the
        // period it shows.
        waitFor(() -> records(a).getCount() == 1);

        // Goods 999 is absent from the data, so the screen toasts and finishes itself.
        Activity none = open(new Intent(RuntimeEnvironment.getApplication(), GoodsInfoActivity.class)
                .putExtra("goodsId", "999").putExtra("status", 0));
        waitFor(none::isFinishing);
        assertEquals("没有该商品！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void announcedPeriodShowsWinnerCodesAndCurrentPeriod() {
        TestSupport.server();
        // Status 1 with a pId opens an already announced period.
        GoodsInfoActivity a = detail(new Intent().putExtra("pId", "205").putExtra("status", 1));
        waitFor(() -> a.findViewById(R.id.layout_publish_getinfo).isShown());
        assertEquals("获奖者：阿飞", text(a, R.id.tv_info_user));
        assertEquals("来自：湖北省武汉市", text(a, R.id.tv_info_user_ads));
        assertEquals("本期参与：5次", text(a, R.id.tv_info_join_num));
        assertEquals("10000131", text(a, R.id.tv_info_lucky_num));
        assertEquals("第40期正在火热进行中…", text(a, R.id.tv_goods_info_current_number));
        waitFor(() -> "快乐每一天".equals(text(a, R.id.tv_end)));
        assertEquals("阿飞", text(a, R.id.tv_rich));
        waitFor(() -> records(a).getCount() == 3);

        // all the winner's codes
        a.findViewById(R.id.tv_check_codes).performClick();
        TestSupport.idleFor(100);
        GridView codes = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_codes);
        waitFor(() -> codes.getAdapter().getCount() == 5);
        List<String> shown = new ArrayList<>();
        // Each grid cell yields its texts, so five cells give the five codes in ascending order,
        // the winning one in the middle.
        for (int i = 0; i < 5; i++) shown.addAll(texts(codes.getAdapter().getView(i, null, codes)));
        assertEquals(List.of("10000129", "10000130", "10000131", "10000132", "10000133"), shown);

        // The calculation page gets the pid and the period number as Strings.
        a.findViewById(R.id.tv_info_calinfo).performClick();
        Intent cal = started(a, CalInfoActivity.class);
        assertEquals("205", cal.getStringExtra("pid"));
        assertEquals("39", cal.getStringExtra("pnum"));
        a.findViewById(R.id.tv_info_user).performClick();
        assertEquals("1000006", started(a, PersonalCenterActivity.class).getStringExtra("home_id"));
        // The link to the running period passes the goods id with status 0, not a pId.
        a.findViewById(R.id.tv_to_go).performClick();
        Intent current = started(a, GoodsInfoActivity.class);
        assertEquals("10", current.getStringExtra("goodsId"));
        assertEquals(0, current.getIntExtra("status", -1));
    }

    @Test
    public void countdownEndsAndReloadsTheDrawnPeriod() throws Exception {
        BackendServer server = TestSupport.server();
        // Seconds since seeding plus 2, truncated: if 100.4 s have passed, drawIn is 102, so the
        // draw falls between 1 and 2 s from now.
        long drawIn = (System.currentTimeMillis() - server.state.seededAt) / 1000 + 2;
        // find returns the stored map, so put changes the period the server will serve.
        server.state.find("periods", "id", 301).put("draw_in", drawIn);
        GoodsInfoActivity a = detail(new Intent().putExtra("pId", "301").putExtra("status", 2));
        // Status 2 means the period is counting down, so the in-progress layout shows and the
        // result layout does not.
        waitFor(() -> "夺宝达人".equals(text(a, R.id.tv_rich)) && records(a).getCount() == 1);
        assertTrue(a.findViewById(R.id.layout_publish_ing).isShown());
        assertFalse(a.findViewById(R.id.layout_publish_getinfo).isShown());
        // The draw time is based on the wall clock, so real time must pass; the idleFor calls then
        // run the screen's scheduled countdown and reload work.
        Thread.sleep(2500);
        TestSupport.idleFor(3000);
        TestSupport.idleFor(3100);
        waitFor(() -> a.findViewById(R.id.layout_publish_getinfo).isShown());
        assertEquals("10000419", text(a, R.id.tv_info_lucky_num));
        assertEquals("获奖者：阿飞", text(a, R.id.tv_info_user));
        waitFor(() -> records(a).getCount() == 1);
    }

    @Test
    public void webPagesLoadTheirAddresses() {
        TestSupport.server();
        Activity t = open(new Intent(RuntimeEnvironment.getApplication(), GoodsInfo_TextImgActivity.class).putExtra("gId", "4"));
        // The picture-and-text address is HomeConfig.H5 plus "text_img?id=" and the goods id.
        assertEquals(HomeConfig.H5 + "text_img?id=4", shadowOf((WebView) t.findViewById(R.id.web_txt_img)).getLastLoadedUrl());
        // The assertion message is the page content, so a failure shows what was loaded.
        String shown = TestSupport.page(t.findViewById(R.id.web_txt_img));
        assertTrue(shown, shown.contains("16G内存 512G固态") && shown.contains("goods_4_b.jpg"));
        Activity c = open(new Intent(RuntimeEnvironment.getApplication(), CalInfoActivity.class)
                .putExtra("pid", "205").putExtra("pnum", "39"));
        // The calculation address puts pnum before pid.
        assertEquals(HomeConfig.H5_COMPUTE + "pnum=39&pid=205", shadowOf((WebView) c.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void pastPeriodsPageOpenAndShowEmpty() {
        BackendServer server = TestSupport.server();
        for (int i = 0; i < 8; i++) {
            // Copying into a new LinkedHashMap leaves period 1104 itself unchanged.
            Map<String, Object> p = new LinkedHashMap<>(server.state.find("periods", "id", 1104));
            p.put("id", 5000L + i);
            p.put("period_number", 76L + i);
            // Negative draw_in values are offsets earlier than seeding, so each copy counts as
            // already drawn, each slightly earlier than the one before.
            p.put("draw_in", -2000000L - i);
            server.state.table("periods").add(p);
        }
        Activity a = open(new Intent(RuntimeEnvironment.getApplication(), HistoryPeriodListActivity.class).putExtra("goodsId", "12"));
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lt_history_publish)).getRefreshableView();
        // The adapter is null until the first answer, so the wait checks it before counting rows.
        waitFor(() -> lv.getAdapter() != null && rows(lv).getCount() == 10);
        List<String> first = texts(lv.getAdapter().getView(0, null, lv));
        // The newest past period, 87, comes first.
        assertTrue(first.toString(), first.get(0).startsWith("(第87期)  揭晓时间："));
        assertTrue(first.toString(), first.contains("获奖者：快乐每一天"));
        lv.setSelection(lv.getCount() - 2);
        TestSupport.idleFor(500);
        waitFor(() -> rows(lv).getCount() == 12);
        // Row 1 is period 86, which opens as announced (status 1) with pId 208.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        Intent period = started(a, GoodsInfoActivity.class);
        assertEquals("208", period.getStringExtra("pId"));
        assertEquals(1, period.getIntExtra("status", -1));

        // Goods 4 has no past periods, so the list shows its empty layout.
        Activity none = open(new Intent(RuntimeEnvironment.getApplication(), HistoryPeriodListActivity.class).putExtra("goodsId", "4"));
        waitFor(() -> none.findViewById(R.id.layout_none_data).isShown());
        assertEquals("暂无往期揭晓记录哦~", text(none, R.id.tv_none));
    }

    @Test
    public void periodPickerReloadsTheDetailOnThePickedPeriod() {
        TestSupport.server();
        GoodsInfoActivity a = detail(new Intent().putExtra("goodsId", "12").putExtra("status", 0));
        waitFor(() -> "夺宝达人".equals(text(a, R.id.tv_rich)) && records(a).getCount() == 1);
        a.findViewById(R.id.tv_info_des).performClick();
        // The picker receives the number of the period on screen, here the current period 88.
        Intent pick = started(a, PeriodListActivity.class);
        assertEquals(88, pick.getIntExtra("periodNum", 0));
        PeriodListActivity list = (PeriodListActivity) open(pick);
        GridView gv = grid(list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 5; i++) shown.addAll(texts(gv.getAdapter().getView(i, null, gv)));
        // The grid lists periods newest first and marks only the running one.
        assertEquals(List.of("第88期(进行中)", "第87期", "第86期", "第85期", "第84期"), shown);

        // Picking period 86 finishes the picker with result code 11 and the chosen pId.
        gv.performItemClick(gv.getAdapter().getView(2, null, gv), 2, 2);
        assertTrue(list.isFinishing());
        assertEquals(11, shadowOf(list).getResultCode());
        Intent answer = shadowOf(list).getResultIntent();
        assertEquals("208", answer.getStringExtra("pId"));
        // The result is fed back by hand, since the shadow does not deliver it to the detail
        // screen on its own.
        shadowOf(a).receiveResult(pick, 11, answer);
        waitFor(() -> a.findViewById(R.id.layout_publish_getinfo).isShown());
        assertTrue(text(a, R.id.tv_info_des).contains("(第86期)"));
        assertEquals("10000099", text(a, R.id.tv_info_lucky_num));
        waitFor(() -> "夺宝达人".equals(text(a, R.id.tv_end)) && records(a).getCount() == 1);

        // back to the current period, and picking the shown one changes nothing
        a.findViewById(R.id.tv_info_des).performClick();
        pick = started(a, PeriodListActivity.class);
        // periodNum now follows the shown period, 86, not the running one.
        assertEquals(86, pick.getIntExtra("periodNum", 0));
        PeriodListActivity again = (PeriodListActivity) open(pick);
        GridView gv2 = grid(again);
        gv2.performItemClick(gv2.getAdapter().getView(0, null, gv2), 0, 0);
        // Picking the running period answers with the goods id rather than a pId.
        assertEquals("12", shadowOf(again).getResultIntent().getStringExtra("goodsId"));
        shadowOf(a).receiveResult(pick, 11, shadowOf(again).getResultIntent());
        waitFor(() -> text(a, R.id.tv_info_des).contains("(第88期)"));
        waitFor(() -> records(a).getCount() == 1);
        // The same Intent, still carrying periodNum 86, opens a third picker; picking 86 again
        // finishes with no result Intent, so nothing reloads.
        PeriodListActivity same = (PeriodListActivity) open(pick);
        GridView gv3 = grid(same);
        gv3.performItemClick(gv3.getAdapter().getView(2, null, gv3), 2, 2);
        assertTrue(same.isFinishing());
        assertNull(shadowOf(same).getResultIntent());
    }

    @Test
    public void picturesOpenAndPage() {
        Activity big = open(new Intent(RuntimeEnvironment.getApplication(), ShowBigPicActivity.class)
                .putExtra("headUrl", HomeConfig.HOME_USER_IMG_WEBSITE_ORG + "u1.jpg"));
        View image = big.findViewById(R.id.item_image);
        assertTrue(image instanceof GestureImageView);
        // A click on the big picture closes the screen.
        image.performClick();
        assertTrue(big.isFinishing());

        // The gallery removes deleted names from this static map, so it is replaced first to keep
        // earlier tests' entries out.
        ShaiDanPublishActivity.loadImgNames = new HashMap<>();
        for (String n : List.of("a.jpg", "b.jpg", "c.jpg")) ShaiDanPublishActivity.loadImgNames.put(n, n);
        // The names list has an extra empty entry that the URL list lacks; the result below shows
        // that it is kept after a deletion.
        ArrayList<String> names = new ArrayList<>(List.of("a.jpg", "b.jpg", "c.jpg", ""));
        ArrayList<String> urls = new ArrayList<>();
        for (String n : List.of("a.jpg", "b.jpg", "c.jpg")) urls.add(HomeConfig.HOME_USER_SHARE_WEBSITE + n);
        Activity g = open(new Intent(RuntimeEnvironment.getApplication(), ShowGalleryOfBigPicActivity.class)
                .putExtra("pos", 1).putStringArrayListExtra("imgList", urls).putStringArrayListExtra("backCallUrls", names));
        MyViewPager pager = g.findViewById(R.id.image_viewpager);
        // The title is the 1-based position over the picture count: pos 1 of 3 shows "2/3".
        assertEquals("2/3", text(g, R.id.title_tv));
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertEquals("3/3", text(g, R.id.title_tv));
        g.findViewById(R.id.img_whirl).performClick();
        // Deleting asks for confirmation in a dialog first; the picture goes only after the
        // confirm button.
        g.findViewById(R.id.img_del).performClick();
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains("要删除这张照片吗？"));
        GoodsBrowseTest.byText(dialog, "确定").performClick();
        // Deleting the third picture leaves 2, and the current position becomes the new last,
        // "2/2".
        assertEquals("2/2", text(g, R.id.title_tv));
        assertFalse(ShaiDanPublishActivity.loadImgNames.containsKey("c.jpg"));
        g.onBackPressed();
        // Back returns result code 11 with the remaining names.
        assertEquals(11, shadowOf(g).getResultCode());
        assertEquals(List.of("a.jpg", "b.jpg", ""), shadowOf(g).getResultIntent().getStringArrayListExtra("backCallUrls"));
    }

    @Test
    public void newestTabRowsOpenTheirPeriod() {
        TestSupport.server();
        // setup() runs the activity through create, start and resume, so its tabs exist.
        TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        TabHost host = tabs.findViewById(R.id.tabhost);
        TestSupport.hostTabs(host);
        host.setCurrentTab(1);
        TestSupport.idleFor(100);
        ListView lt = ((PullToRefreshListView) tabs.findViewById(R.id.lt_newest_goods)).getRefreshableView();
        // Idling inside the condition keeps the looper moving on every poll, so the list and its
        // head keep loading while the wait repeats.
        waitFor(() -> {
            TestSupport.idleFor(50);
            return lt.getAdapter().getCount() > 2 && headList(lt) != null && headList(lt).getAdapter().getCount() == 3;
        });
        while (shadowOf(tabs).getNextStartedActivity() != null) {
            // the screens the tab screen started on its own
        }
        // Row 1 of the main list is the announced period 207.
        lt.performItemClick(lt.getAdapter().getView(1, null, lt), 1, 1);
        Intent announced = started(tabs, GoodsInfoActivity.class);
        assertEquals("207", announced.getStringExtra("pId"));
        assertEquals(1, announced.getIntExtra("status", -1));
        ListView head = headList(lt);
        // Row 0 of the head list is period 301, still counting down (status 2).
        head.performItemClick(head.getAdapter().getView(0, null, head), 0, 0);
        Intent counting = started(tabs, GoodsInfoActivity.class);
        assertEquals("301", counting.getStringExtra("pId"));
        assertEquals(2, counting.getIntExtra("status", -1));
        GoodsInfoActivity d = (GoodsInfoActivity) open(counting);
        waitFor(() -> d.findViewById(R.id.layout_publish_ing).isShown());
        waitFor(() -> "夺宝达人".equals(text(d, R.id.tv_rich)) && records(d).getCount() == 1);
    }

    // ---- helpers --------------------------------------------------------------------------------------------------

    private static GoodsInfoActivity detail(Intent extras) {
        // The given extras are copied onto an explicit Intent; the wait ends once the description
        // shows a period number such as "(第12期)".
        GoodsInfoActivity a = (GoodsInfoActivity) open(new Intent(RuntimeEnvironment.getApplication(), GoodsInfoActivity.class).putExtras(extras));
        waitFor(() -> text(a, R.id.tv_info_des).contains("期)"));
        return a;
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the view is not a TextView, which fails the test.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The screen a screen started last, checked to be of the given type. */
    private static Intent started(Activity a, Class<?> type) {
        // The call removes one Intent from the shadow's record, so calling again returns the
        // following one; if none was started, i is null and the next line throws, failing the
        // test.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The picker's grid once its periods are in. */
    private static GridView grid(PeriodListActivity list) {
        GridView gv = ((PullToRefreshGridView) list.findViewById(R.id.gv_period)).getRefreshableView();
        // The tests read the first five cells, so the wait asks for at least five.
        waitFor(() -> gv.getAdapter() != null && gv.getAdapter().getCount() >= 5);
        return gv;
    }

    /** A list's own rows, without its header and footer. */
    private static ListAdapter rows(ListView lv) {
        ListAdapter adapter = lv.getAdapter();
        // With headers or footers the ListView wraps its adapter in a HeaderViewListAdapter, so
        // counts on it would include those rows.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** A detail screen's join records: none until they have answered, one empty row for a period no one joined. */
    private static ListAdapter records(Activity a) {
        return rows(((PullToRefreshListView) a.findViewById(R.id.lv_goods_info)).getRefreshableView());
    }

    /** The countdown list at the head of the 最新揭晓 list. */
    private static ListView headList(ListView lt) {
        // Only attached child views are scanned, so this returns null until the head list has been
        // laid out; callers wait on it.
        for (int i = 0; i < lt.getChildCount(); i++) {
            if (lt.getChildAt(i) instanceof MyListView) return (ListView) lt.getChildAt(i);
        }
        return null;
    }
}
