/*
 * Robolectric tests that drive the invite, rich-list, ranking-rule and points screens against the
 * backend from TestSupport.server(). They check what each screen shows and which screen it starts.
 * setUp calls signIn() after taking the server, and the tests then read and change rows for user
 * id 1 in s.state before or after opening a screen. Screens open through start and pager pages are
 * reached through page. Every asynchronous load is awaited with waitFor polling a condition, never
 * assumed finished. The static helpers start, page, text and popup are also used by SignTaskTest.
 */
package com.elraren.didi.invite;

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
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.TestSupport;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.BaseActivity;
import com.elraren.didi.app.activity.HonourRuleActivity;
import com.elraren.didi.app.activity.IntoHomeAccoutActivity;
import com.elraren.didi.app.activity.InviteHonorRollWebActivity;
import com.elraren.didi.app.activity.InviteRecordActivity;
import com.elraren.didi.app.activity.LocalTyrantListActivity;
import com.elraren.didi.app.activity.MyIntegralActivity;
import com.elraren.didi.app.activity.MyInviteActivity;
import com.elraren.didi.app.activity.MyTaskActivity;
import com.elraren.didi.app.activity.WithdrawToCardActivity;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.bean.FindBean;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.server.BackendServer;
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

/** Invites and commission, the rich list and its way in, ranking rules, my points. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /**
     * Backend whose state tables the tests seed, clear and check; assigned in setUp before each
     * test.
     */
    private BackendServer s;

    @Before
    public void setUp() {
        s = server();
        signIn();
    }

    @After
    public void tearDown() {
        TestSupport.finish();
    }

    /**
     * Opens an activity of this class through TestSupport.open, using an explicit intent on the
     * application context; callers cast the result to the concrete screen type they need.
     */
    static Activity start(Class<? extends Activity> type) {
        return open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Root view of the page at index, taken from the fragment that the pager's
     * FragmentPagerAdapter returns from getItem. The tests read and click views in it, so they
     * rely on getItem handing back the fragment the pager shows. A pager with another adapter type
     * fails with ClassCastException.
     */
    static View page(ViewPager pager, int index) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /**
     * Text of the TextView with this id under root. A missing id ends in a NullPointerException
     * and a view of another type in a ClassCastException, either of which fails the calling test.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Latest PopupWindow Robolectric recorded for the application. It reaches the share board and
     * the withdraw chooser right after the click that opens them.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void inviteTabShowsTheLinkItsQrCodeCopiesOnceSharesAndOpensTheHonourRoll() throws Exception {
        MyInviteActivity a = (MyInviteActivity) start(MyInviteActivity.class);
        View one = page(a.findViewById(R.id.vp), 0);
        // Expected invite link: the server's base URL plus the h5 invite path with code 1000001.
        // Both the link text on the page and the clipboard must match it.
        String link = BackendServer.BASE_URL + "h5/invite?code=1000001";
        // the page shows once its banner has loaded
        waitFor(() -> one.findViewById(R.id.layout_all).getVisibility() == View.VISIBLE);
        assertEquals("邀请好友注册夺宝 " + link, text(one, R.id.tv_link));
        assertTrue(texts(one.findViewById(R.id.lv_invite_explain)).contains("好友每次消费，你可获得5%的佣金"));
        // the history page asks with the screen too
        waitFor(() -> text(page(a.findViewById(R.id.vp), 1), R.id.tv_suc_invite).equals("4位会员"));

        // The QR dialog's bitmap width is derived from the window width as getWindowWidth() / 10 *
        // 5 with integer division. For example, a 480 px window gives 48 * 5 = 240 px, and a 485
        // px window gives the same 240.
        one.findViewById(R.id.tv_create_code).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        ImageView code = qr.findViewById(R.id.img_qrcode);
        assertEquals(((BaseActivity) a).getWindowWidth() / 10 * 5, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
        qr.dismiss();

        // The first copy puts the bare link on the clipboard and toasts success. After
        // ShadowToast.reset a second tap raises no toast at all, which is the copy-once rule the
        // test name refers to.
        one.findViewById(R.id.tv_copy_link).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clip.getText().toString());
        ShadowToast.reset();
        one.findViewById(R.id.tv_copy_link).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());

        // the share board carries the server's invite share, with the user's id on its link
        waitFor(() -> {
            // The share settings arrive asynchronously, so each poll taps the share button again.
            // The poll ends when the latest popup's private mTargetUrls, read by reflection
            // through field, ends with the invite path for user id 1.
            one.findViewById(R.id.img_invite_btn).performClick();
            return String.valueOf(field(popup(), "mTargetUrls")).endsWith("h5/invite?id=1");
        });
        // Title held by the same share popup, also read reflectively from a private field.
        assertEquals("邀请好友一起夺宝", field(popup(), "mTitle"));
        // Sharing to WeChat from the board makes the server record one user_tasks row for user 1,
        // which the next line awaits.
        popup().getContentView().findViewById(R.id.wechat).performClick();
        waitFor(() -> s.state.all("user_tasks", "user_id", 1).size() == 1);

        // The honour-roll button starts InviteHonorRollWebActivity and passes
        // HomeConfig.INVITE_HONOR_ROLL as its url extra.
        one.findViewById(R.id.img_invite_fx).performClick();
        Intent roll = shadowOf(a).getNextStartedActivity();
        assertEquals(InviteHonorRollWebActivity.class.getName(), roll.getComponent().getClassName());
        assertEquals(HomeConfig.INVITE_HONOR_ROLL, roll.getStringExtra("url"));
    }

    @Test
    public void inviteTabOpenedOfflineLoadsAndSharesOnRefreshAndShowsWithoutABanner() {
        // Offline is simulated by clearing the connectivity manager's active network info. The
        // original info is kept so it can be restored before the retry.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MyInviteActivity a = (MyInviteActivity) start(MyInviteActivity.class);
        View one = page(a.findViewById(R.id.vp), 0);
        // With no active network the first page shows its no-network view instead of requesting
        // data.
        assertEquals(View.VISIBLE, one.findViewById(R.id.no_net_page).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        // After the network is restored, the retry button loads the page and, as the poll below
        // checks, the share settings as well.
        one.findViewById(R.id.no_net_btn).performClick();
        waitFor(() -> one.findViewById(R.id.layout_all).getVisibility() == View.VISIBLE);
        // the share settings come with the refresh too
        waitFor(() -> {
            one.findViewById(R.id.img_invite_btn).performClick();
            return String.valueOf(field(popup(), "mTargetUrls")).endsWith("h5/invite?id=1");
        });

        // no banner set: the page shows without one
        s.state.find("active_texts", "kind", "invite").remove("img");
        View bare = page(start(MyInviteActivity.class).findViewById(R.id.vp), 0);
        waitFor(() -> bare.findViewById(R.id.layout_all).getVisibility() == View.VISIBLE);
    }

    @Test
    public void historyTabShowsCountsRecordsAndTheWithdrawMinimums() {
        // the 我的 tab's balance call leaves the commission here
        BaseApplication.getInstance().commission = "150.50";
        MyInviteActivity a = (MyInviteActivity) start(MyInviteActivity.class);
        View two = page(a.findViewById(R.id.vp), 1);
        waitFor(() -> text(two, R.id.tv_suc_invite).equals("4位会员"));
        // The member counts and points come from the server's history data. The two money lines
        // format the commission read from BaseApplication, here 150.50, with the unit added.
        assertEquals("3位会员", text(two, R.id.tv_join_buy));
        assertEquals("150分", text(two, R.id.tv_get_point));
        assertEquals("150.50元", text(two, R.id.tv_get_money));
        assertEquals("您的佣金余额：150.50 元", text(two, R.id.my_commission_money));
        // the invite page asks with the screen too
        waitFor(() -> page(a.findViewById(R.id.vp), 0).findViewById(R.id.layout_all).getVisibility() == View.VISIBLE);

        // The withdraw popup has two choices: btn_take_photo leads to withdrawing to a card, and
        // btn_pick_photo leads to moving commission into the account.
        two.findViewById(R.id.tv_apply_withdraw).performClick();
        popup().getContentView().findViewById(R.id.btn_take_photo).performClick();
        assertEquals(WithdrawToCardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // At 99.99 the card choice is refused by the 100 minimum, while the account choice is
        // still allowed and is started for a result.
        BaseApplication.getInstance().commission = "99.99";
        two.findViewById(R.id.tv_apply_withdraw).performClick();
        popup().getContentView().findViewById(R.id.btn_take_photo).performClick();
        assertEquals("佣金满100元才可提现", ShadowToast.getTextOfLatestToast());
        two.findViewById(R.id.tv_apply_withdraw).performClick();
        popup().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        Intent into = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(IntoHomeAccoutActivity.class.getName(), into.getComponent().getClassName());
        // back from the recharge with 22: the balance is asked anew
        s.state.find("users", "id", 1).put("commission", "9.99");
        // (handed to the fragment itself: Robolectric's receiveResult doesn't reach a support-v4 fragment here)
        ((FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.vp)).getAdapter()).getItem(1).onActivityResult(2, 22, new Intent());
        waitFor(() -> text(two, R.id.my_commission_money).equals("您的佣金余额：9.99 元"));

        // Drains the queued started activity so that the assertNull below sees only what the next
        // click starts.
        shadowOf(a).getNextStartedActivity();
        // Below the 1 minimum the account choice is refused with a toast and no activity is
        // started.
        BaseApplication.getInstance().commission = "0.99";
        two.findViewById(R.id.tv_apply_withdraw).performClick();
        popup().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        assertEquals("佣金满1元才可充值", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // The record screen lists the four invites the server holds; each of the first two rows
        // carries a name and its spend status.
        two.findViewById(R.id.layout_invite_record).performClick();
        Activity records = TestSupport.next(a);
        ListView lv = ((PullToRefreshListView) records.findViewById(R.id.lv_refresh)).getRefreshableView();
        waitFor(() -> lv.getChildCount() == 4);
        assertTrue(texts(lv.getChildAt(0)).containsAll(List.of("新来的", "未消费")));
        assertTrue(texts(lv.getChildAt(1)).containsAll(List.of("小明同学", "已消费")));

        // With invites cleared, a newly opened record screen shows its empty-state text.
        s.state.table("invites").clear();
        Activity none = start(InviteRecordActivity.class);
        waitFor(() -> texts(none.getWindow().getDecorView()).contains("您还未邀请过好友，快去邀请吧"));
    }

    @Test
    public void findTabOpensTheRichListAndTheTaskHub() {
        // The tab host is built through Robolectric's activity controller with setup(), and
        // TestSupport.hostTabs prepares its TabHost before the third tab is clicked.
        TabHostActivity a = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        TestSupport.hostTabs((TabHost) a.findViewById(R.id.tabhost));
        ((TabHost) a.findViewById(R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
        // Idling the main looper runs the pending fragment work, so the find fragment exists under
        // its tag before its list is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = a.getSupportFragmentManager().findFragmentByTag("find").getView().findViewById(R.id.lv_find_fragment);
        // The find list counts as ready once its adapter holds 7 entries.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
        // Only the rich-list and my-task entries are checked and every other title is skipped. A
        // click on a checked entry must start its mapped activity.
        Map<String, Class<?>> opens = Map.of("土豪榜", LocalTyrantListActivity.class, "我的任务", MyTaskActivity.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Class<?> target = opens.get(((FindBean) list.getAdapter().getItem(i)).title);
            if (target == null) continue;
            list.performItemClick(null, i, 0);
            assertEquals(target.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void richListRanksTodayAndThisMonthWithTheUsersOwnRow() {
        // Buys are reset so that the rankings rest only on three buys made now: user 2 spends 30,
        // and user 1 spends 5 and then 8.
        s.state.table("buys").clear();
        buy(2, 30, 0);
        buy(1, 5, 0);
        buy(1, 8, 0);
        LocalTyrantListActivity a = (LocalTyrantListActivity) start(LocalTyrantListActivity.class);
        ViewPager pager = a.findViewById(R.id.pager_account_details);
        waitFor(() -> pager.getVisibility() == View.VISIBLE);
        View day = page(pager, 0), month = page(pager, 1);
        ListView dayList = day.findViewById(R.id.lv);
        // The day page ranks by largest single buy, so its two rows are user 2 with 30 and then
        // user 1 with 8, and user 1's own row shows 8. The month page sums a user's buys, giving 5
        // + 8 = 13 for user 1.
        assertEquals(2, dayList.getAdapter().getCount());
        assertTrue(texts(dayList.getChildAt(0)).containsAll(List.of("幸运星", "单笔消费：30元")));
        assertTrue(texts(dayList.getChildAt(1)).containsAll(List.of("夺宝达人", "单笔消费：8元")));
        assertEquals("单笔消费：8元", text(day.findViewById(R.id.ll_local_tyrant_no), R.id.tv_money));
        assertTrue(texts(day.findViewById(R.id.lv_explain)).contains("每日单笔消费最高的10位用户上榜"));
        assertEquals("消费：13元", text(month.findViewById(R.id.ll_local_tyrant_no), R.id.tv_money));
        assertTrue(texts(((ListView) month.findViewById(R.id.lv)).getChildAt(1)).contains("消费：13元"));

        // a user who spent nothing this month has no own row
        s.state.table("buys").removeIf(b -> State.same(b.get("user_id"), 1));
        LocalTyrantListActivity again = (LocalTyrantListActivity) start(LocalTyrantListActivity.class);
        ViewPager p2 = again.findViewById(R.id.pager_account_details);
        waitFor(() -> p2.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page(p2, 1).findViewById(R.id.ll_local_tyrant_no).getVisibility());
    }

    @Test
    public void rankingRulesListTheRulesAndTheirText() {
        Activity a = start(HonourRuleActivity.class);
        // The rule text loads asynchronously. Once it shows, the rule list holds three entries,
        // and the second one names the top-spending rule.
        waitFor(() -> texts(a.getWindow().getDecorView()).contains("荣誉榜按每期商品的参与情况评出，揭晓后公布。"));
        ListView rules = a.findViewById(R.id.lv_rule);
        assertEquals(3, rules.getAdapter().getCount());
        assertTrue(texts(rules.getChildAt(1)).containsAll(List.of("土豪", "每期参与人次最多的用户")));
    }

    @Test
    public void myPointsShowTheTotalTheCashLineAndColouredRowsPageByPage() {
        Activity a = start(MyIntegralActivity.class);
        PullToRefreshListView ptr = a.findViewById(R.id.lv_my_integral_details);
        ListView lv = ptr.getRefreshableView();
        // Rows are counted without footer views; the first page of point records holds ten.
        waitFor(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == 10);
        // The total is 2500 points. The cash line uses 100 points per yuan, so it shows 2500 / 100
        // = 25 as the amount the points can cover.
        assertEquals("2500", text(a.getWindow().getDecorView(), R.id.tv_total_integral));
        assertEquals("100福分=1元,支付时可抵现金25夺宝币", text(a.getWindow().getDecorView(), R.id.tv_integral_title));
        TextView plus = lv.getChildAt(0).findViewById(R.id.item_money), minus = lv.getChildAt(1).findViewById(R.id.item_money);
        assertTrue(texts(lv.getChildAt(0)).contains("签到奖励"));
        assertEquals("+100", plus.getText().toString());
        assertEquals("-200", minus.getText().toString());
        // Gains (+100) and spends (-200) must be drawn in different text colours.
        assertFalse(plus.getCurrentTextColor() == minus.getCurrentTextColor());
        // Selecting the last real row triggers the next page load, which brings the rows to 12.
        lv.setSelection(lv.getCount() - 1 - lv.getFooterViewsCount());
        waitFor(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == 12);
    }

    /**
     * Appends a buys row for user with nums as its amount, on period 101 and goods 1, with no
     * codes and created agoMs before now. Its id comes from the table's nextId. Every call here
     * passes 0, so each buy counts as both today and this month.
     */
    private void buy(int user, long nums, long agoMs) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("id", s.state.nextId("buys"));
        b.put("user_id", (long) user);
        b.put("period_id", 101L);
        b.put("goods_id", 1L);
        b.put("nums", nums);
        b.put("codes", List.of());
        b.put("created_at", System.currentTimeMillis() - agoMs);
        s.state.table("buys").add(b);
    }

    /**
     * Reads a field declared on the object's own class by reflection, so fields inherited from a
     * superclass are not found. Any reflection failure becomes an AssertionError that fails the
     * calling test.
     */
    static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
