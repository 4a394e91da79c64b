/*
 * Drives the goods category list, the goods list (AllGoodsActivity, chosen by catId, limit and
 * buyUnit extras), adding to the cart from a row, and search, against the backend State, which the
 * tests edit through TestSupport.server(). Activities open through TestSupport.open, and each
 * started intent is read with getNextStartedActivity. Goods rows are read from the adapter (goods,
 * row, rowTexts) rather than from laid-out children, so rows below the screen count too. clickCart
 * and assertRefusal wrap a cart-icon tap with idling and toast checks. localCart reads the
 * on-device store that a guest's adds write to.
 */
package com.elraren.didi.goods;

import static com.elraren.didi.TestSupport.open;
import static com.elraren.didi.TestSupport.signIn;
import static com.elraren.didi.TestSupport.texts;
import static com.elraren.didi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.TestSupport;
import com.elraren.didi.app.activity.AllGoodsActivity;
import com.elraren.didi.app.activity.GoodsCatlistActivity;
import com.elraren.didi.app.activity.GoodsInfoActivity;
import com.elraren.didi.app.activity.GoodsSearchActivity;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.bean.AllGoods;
import com.elraren.didi.app.bean.Cart;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.app.db.HomeDb;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.server.BackendServer;
import com.elraren.didi.server.State;

import org.junit.After;
import org.junit.Before;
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

/** Goods browsing: the category list, a zone's goods list, adding to the cart from a row, and search. */
@RunWith(RobolectricTestRunner.class)
public class GoodsBrowseTest {

    @Before
    public void emptyLocalCart() {
        // the local store outlives a test in this process: start each with an empty cart
        HomeDb.getInstance(RuntimeEnvironment.getApplication()).delDataAll(new Cart());
    }

    @After
    public void tearDown() {
        TestSupport.finish();
    }

    @Test
    public void categoryRowsOpenTheirZoneOrCategory() {
        TestSupport.server();
        Activity a = open(new Intent(RuntimeEnvironment.getApplication(), GoodsCatlistActivity.class));
        ListView lv = a.findViewById(R.id.lv_catlist);
        // The adapter only appears once the categories have loaded, so the wait also demands all 8
        // rows.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 8);
        assertEquals(List.of("全部商品", "限购专区", "十元专区", "手机数码", "电脑办公", "家用电器", "食品饮料", "虚拟卡券"),
                rowTexts(lv));
        // Each entry is {catId, limit, buyUnit} for the row of the same index in rows. Row 0 sends
        // limit "all", row 1 limit "1", and row 2 catId "0", limit "0" and buyUnit "10"; rows 3
        // and 7 send their category ids 1 and 5.
        String[][] expected = {{null, "all", null}, {null, "1", null}, {"0", "0", "10"}, {"1", "0", null}, {"5", "0", null}};
        int[] rows = {0, 1, 2, 3, 7};
        for (int i = 0; i < rows.length; i++) {
            click(lv, rows[i]);
            // Consumed here, so the next loop pass reads only its own row's intent.
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(AllGoodsActivity.class.getName(), next.getComponent().getClassName());
            // empty() makes a missing extra and an empty one compare the same.
            assertEquals(expected[i][0], empty(next.getStringExtra("catId")));
            assertEquals(expected[i][1], next.getStringExtra("limit"));
            assertEquals(expected[i][2], empty(next.getStringExtra("buyUnit")));
        }
        a.findViewById(R.id.right_btn1).performClick();
        assertEquals(GoodsSearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // the zones and a category open with their titles and goods
        Activity ten = openList(next(a, 2));
        assertEquals("十元专区(4)", title(ten));
        Activity cat = openList(next(a, 3));
        assertEquals("手机数码(3)", title(cat));
        Activity limited = openList(next(a, 1));
        assertEquals("限购专区(4)", title(limited));
    }

    @Test
    public void goodsListShowsRowsPagesRefreshesAndOpens() {
        BackendServer server = TestSupport.server();
        // Goods 15 has no period row, so its list row shows as coming soon.
        server.state.table("goods").add(goods(15, 1, "新品相机", 3999)); // no period yet: coming soon

        AllGoodsActivity a = openList(new Intent().putExtra("limit", "all"));
        assertEquals("全部商品(15)", title(a));
        PullToRefreshListView ptr = a.findViewById(R.id.lt_goods);
        ListView lv = ptr.getRefreshableView();
        // The first page holds 10 goods; selecting near the end loads the next page, giving all
        // 15.
        assertEquals(10, goods(lv).size());
        lv.setSelection(lv.getCount() - 2);
        TestSupport.idleFor(500);
        waitFor(() -> goods(lv).size() == 15);

        // badges: the limit on goods 5, ten-yuan on goods 3; the coming goods without progress or cart button
        View limited = row(lv, "5");
        assertEquals("限购\n5人次", ((TextView) limited.findViewById(R.id.tv_limit_num)).getText().toString());
        assertEquals(View.VISIBLE, row(lv, "3").findViewById(R.id.tv_ten_yuan).getVisibility());
        assertEquals(View.GONE, limited.findViewById(R.id.tv_ten_yuan).getVisibility());
        View coming = row(lv, "15");
        assertEquals(View.VISIBLE, coming.findViewById(R.id.layout_goods_none).getVisibility());
        assertEquals(View.GONE, coming.findViewById(R.id.img_goods_cart).getVisibility());
        // The coming goods shows its price with two decimals, unlike open goods.
        assertEquals("总需3999.00人次", ((TextView) coming.findViewById(R.id.tv_goodslist_all_none)).getText().toString());
        View first = row(lv, "5");
        // Goods 5's period needs 3288 places and has 188 left.
        assertEquals("总需3288人次", ((TextView) first.findViewById(R.id.tv_goodslist_all)).getText().toString());
        assertEquals("188", ((TextView) first.findViewById(R.id.tv_goodslist_residue)).getText().toString());

        // pull-down reloads what is shown
        lv.setSelection(0);
        TestSupport.idleFor(100);
        // Setting sales to 3200 leaves 3288 − 3200 = 88, which the refreshed row must show.
        server.state.find("periods", "id", 105).put("sales", 3200L);
        pullDown(ptr);
        waitFor(() -> "88".equals(((TextView) row(lv, "5").findViewById(R.id.tv_goodslist_residue)).getText().toString()));

        // a row opens its goods detail; the cart icon the cart tab
        int pos = goods(lv).indexOf(find(lv, "7"));
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7", detail.getStringExtra("goodsId"));
        // An open goods opens its detail with status 0.
        assertEquals(0, detail.getIntExtra("status", -1));
        a.findViewById(R.id.img_cart).performClick();
        Intent tab = shadowOf(a).getNextStartedActivity();
        assertEquals(TabHostActivity.class.getName(), tab.getComponent().getClassName());
        // Index 3 is the cart tab.
        assertEquals(3, tab.getIntExtra("index", -1));

        // an empty category shows its empty view
        server.state.table("goods").removeIf(g -> State.num(g.get("cat_id")) == 4);
        AllGoodsActivity none = openList(new Intent().putExtra("catId", "4").putExtra("limit", "0"));
        assertEquals(View.VISIBLE, none.findViewById(R.id.layout_all_goods_record).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.layout_cart).getVisibility());
    }

    @Test
    public void guestAddsToLocalCartAndBadgeCountsRows() {
        TestSupport.server();
        AllGoodsActivity a = openList(new Intent().putExtra("catId", "1").putExtra("limit", "0"));
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lt_goods)).getRefreshableView();
        clickCart(lv, "3");
        clickCart(lv, "3");
        clickCart(lv, "1");
        // The badge counts rows, not places: goods 3 twice and goods 1 once make 2.
        assertEquals("2", a.badgeView.getText().toString());
        Map<String, Integer> nums = localCart();
        // Each tap adds a fixed step per goods: 10 for goods 3 (two taps give 20) and 5 for goods
        // 1.
        assertEquals(Integer.valueOf(20), nums.get("3"));
        assertEquals(Integer.valueOf(5), nums.get("1"));
    }

    @Test
    public void signedInAddGoesToServerCartAndRefusalsToast() {
        BackendServer server = TestSupport.server();
        signIn();
        AllGoodsActivity a = openList(new Intent().putExtra("limit", "all"));
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lt_goods)).getRefreshableView();
        clickCart(lv, "1");
        // A signed-in add also shows up in the local store, and the server row holds 5.
        waitFor(() -> localCart().containsKey("1"));
        assertEquals("1", a.badgeView.getText().toString());
        Map<String, Object> row = server.state.find("carts", "user_id", 1);
        assertEquals("1", State.text(row.get("goods_id")));
        assertEquals(5L, State.num(row.get("nums")));

        // goods 5 is limited to 5 and the user has bought 3 of its period
        assertRefusal(lv, "5", "已超出限购数量");
        // the period fills before the tap: the list reloads without places left
        server.state.find("periods", "id", 102).put("sales", 2288L);
        assertRefusal(lv, "2", "此商品已被抢光啦");
        waitFor(() -> find(lv, "2").getLeft_num() == 0);
        // The frozen flag stays set, but with an unknown token the refusal becomes the generic
        // failure toast.
        server.state.find("users", "id", 1).put("frozen", 1L);
        assertRefusal(lv, "7", "账户已冻结，如有疑问请联系示例商城客服");
        SystemPreferences.save(HomeConfig.KEY_TOKEN, "no-such-token");
        assertRefusal(lv, "7", "加入购物车失败");
        // None of the refusals added a local row.
        assertEquals(1, localCart().size());
    }

    @Test
    public void searchSavesHistoryPagesAndShowsNoResult() {
        BackendServer server = TestSupport.server();
        // Eleven goods sharing a name in category 3, each with an open first period, fill one page
        // of 10 and spill one row onto a second.
        for (long i = 0; i < 11; i++) {
            server.state.table("goods").add(goods(100 + i, 3, "保温杯 " + i + "号", 100));
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("id", 900 + i);
            p.put("goods_id", 100 + i);
            p.put("period_number", 1L);
            p.put("sales", i);
            server.state.table("periods").add(p);
        }
        GoodsSearchActivity a = (GoodsSearchActivity) open(new Intent(RuntimeEnvironment.getApplication(), GoodsSearchActivity.class));
        EditText et = a.findViewById(R.id.et_search);
        // Searching with empty text is refused with a toast.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());

        et.setText("电脑");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TextView header = a.findViewById(R.id.tv_search_num);
        waitFor(() -> header.getText().toString().equals("搜索结果 电脑(2)"));
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lt_refresh_search)).getRefreshableView();
        // Goods 5 comes before goods 4; the tap on position 1 therefore opens goods 4.
        assertEquals(List.of("5", "4"), ids(lv));
        int pos = 1;
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals("4", detail.getStringExtra("goodsId"));

        // a hot word finds nothing
        a.findViewById(R.id.tv_iphone).performClick();
        waitFor(() -> header.getText().toString().equals("搜索结果 iPhone(0)"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_none_search).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_cart).getVisibility());
        // Each keyword is kept in the preference with a trailing comma, in search order.
        assertEquals("电脑,iPhone,", SystemPreferences.getString(HomeConfig.KEY_HISTORY_SEARCH));

        // back to the history; a history row searches again, and pages on scrolling
        a.findViewById(R.id.img_back).performClick();
        ListView history = a.findViewById(R.id.lv_history);
        assertEquals(List.of("电脑", "iPhone"), rowTexts(history));
        et.setText("保温杯");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> header.getText().toString().equals("搜索结果 保温杯(11)"));
        assertEquals(10, ids(lv).size());
        lv.setSelection(lv.getCount() - 2);
        TestSupport.idleFor(500);
        waitFor(() -> ids(lv).size() == 11);
        a.findViewById(R.id.img_back).performClick();
        click(history, 0);
        waitFor(() -> header.getText().toString().equals("搜索结果 电脑(2)"));
        // Searching "电脑" again from the history neither repeats nor moves it in the stored list.
        assertEquals("电脑,iPhone,保温杯,", SystemPreferences.getString(HomeConfig.KEY_HISTORY_SEARCH));

        // clearing the history asks first
        a.findViewById(R.id.img_back).performClick();
        a.findViewById(R.id.tv_history_clear).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains("清除历史记录"));
        byText(dialog, "确定").performClick();
        // Confirming the dialog empties the stored history and hides the history section.
        assertEquals("", SystemPreferences.getString(HomeConfig.KEY_HISTORY_SEARCH));
        assertEquals(View.GONE, a.findViewById(R.id.rl_history_search).getVisibility());
    }

    // ---- helpers --------------------------------------------------------------------------------------------------

    private static Map<String, Object> goods(long id, long cat, String name, long price) {
        // A goods row with a buy unit of 1, limit_num 0 and a picture name built from its id;
        // callers add a period row themselves when it should be open.
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("id", id);
        g.put("cat_id", cat);
        g.put("name", name);
        g.put("price", price);
        g.put("buy_unit", 1L);
        g.put("limit_num", 0L);
        g.put("picture", "g" + id + ".jpg");
        return g;
    }

    private static AllGoodsActivity openList(Intent extras) {
        // The given intent only supplies extras; the target is always AllGoodsActivity.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AllGoodsActivity.class).putExtras(extras);
        AllGoodsActivity a = (AllGoodsActivity) open(i);
        // The title ends with ")" once the count has loaded, so the list holds its first page on
        // return.
        waitFor(() -> ((TextView) a.findViewById(R.id.title_tv)).getText().toString().endsWith(")"));
        return a;
    }

    /** The extras the category list gives a row. */
    private static Intent next(Activity cats, int row) {
        click((ListView) cats.findViewById(R.id.lv_catlist), row);
        return shadowOf(cats).getNextStartedActivity();
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title_tv)).getText().toString();
    }

    private static String empty(String s) {
        // Treats null and "" alike, so a missing extra and an empty one both compare as null.
        return s == null || s.isEmpty() ? null : s;
    }

    private static void click(ListView lv, int pos) {
        // The row view passed is freshly drawn by the adapter; only the position and id matter to
        // the click listener.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
    }

    @SuppressWarnings("unchecked")
    static List<AllGoods> goods(ListView lv) {
        List<AllGoods> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            // Any item that isn't an AllGoods is skipped.
            if (o instanceof AllGoods) out.add((AllGoods) o);
        }
        return out;
    }

    private static List<String> ids(ListView lv) {
        List<String> out = new ArrayList<>();
        for (AllGoods g : goods(lv)) out.add(g.getProduct_id());
        return out;
    }

    private static AllGoods find(ListView lv, String id) {
        // Fails with the goods id when the list has no row for it.
        for (AllGoods g : goods(lv)) if (g.getProduct_id().equals(id)) return g;
        throw new AssertionError("no row for goods " + id);
    }

    /** A goods' row as the list's adapter draws it. */
    private static View row(ListView lv, String id) {
        int pos = goods(lv).indexOf(find(lv, id));
        // A fresh view from getView with no view to reuse, not attached to the list, so its text
        // and click listeners can be used without layout.
        return lv.getAdapter().getView(pos, null, lv);
    }

    private static void clickCart(ListView lv, String id) {
        row(lv, id).findViewById(R.id.img_goods_cart).performClick();
        // Gives the add request time to finish before the caller checks the badge, store or
        // tables.
        TestSupport.idleFor(1000);
    }

    private static void assertRefusal(ListView lv, String id, String toast) {
        // Clearing earlier toasts makes the wait depend on the toast this tap produces.
        ShadowToast.reset();
        clickCart(lv, id);
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Map<String, Integer> localCart() {
        Map<String, Integer> out = new LinkedHashMap<>();
        ArrayList<Cart> rows = HomeDb.getInstance(RuntimeEnvironment.getApplication()).queryAll(new Cart());
        // queryAll may answer null, which yields an empty map; keys are goods ids and values their
        // places.
        if (rows != null) for (Cart c : rows) out.put(c.getProduct_id(), c.getNums());
        return out;
    }

    private static List<String> rowTexts(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Every text of each adapter row in order, including rows not on screen.
            out.addAll(texts(lv.getAdapter().getView(i, null, lv)));
        }
        return out;
    }

    static View byText(View root, String text) {
        // isShown requires the view and all its ancestors to be visible and attached, a stricter
        // check than CartTest.find's own-visibility test.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = byText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** A pull-down on the pull-to-refresh view while its list is at the top. */
    static void pullDown(View ptr) {
        long t = SystemClock.uptimeMillis();
        // Down at y 20, nine moves in 40-pixel steps from 60 to 400, then up at 400: a 380-pixel
        // downward drag, every event stamped with the same time.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 60; y <= 400; y += 40) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
    }
}
