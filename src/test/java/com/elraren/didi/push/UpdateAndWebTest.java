/*
 * Checks the app update prompt, its download list, the banner web page and the find web page,
 * running real screens under Robolectric against the test backend. setUp uses reflection to reset
 * the static download manager and activity stack, and deletes any saved package, so each test
 * starts from nothing. The update tests seed the versions table through newVersion and build the
 * tab host with tabs. They then find the update dialog by its title text and follow its buttons
 * through intents, list rows, the saved file and the process-kill record. The web tests call the
 * page's WebViewClient callbacks directly and check which screen each link starts, with which
 * extras.
 */
package com.elraren.didi.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.elraren.didi.R;
import com.elraren.didi.TestSupport;
import com.elraren.didi.app.activity.ActPrizeActivity;
import com.elraren.didi.app.activity.BannerInfoActivity;
import com.elraren.didi.app.activity.FindWedActivity;
import com.elraren.didi.app.activity.GoodsInfoActivity;
import com.elraren.didi.app.activity.GoodsSearchActivity;
import com.elraren.didi.app.activity.MyAccountRechargeActivity;
import com.elraren.didi.app.activity.PersonalCenterActivity;
import com.elraren.didi.app.activity.WinningRecordActivity;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.download.DownloadInfo;
import com.elraren.didi.app.download.DownloadListActivity;
import com.elraren.didi.app.download.DownloadManager;
import com.elraren.didi.app.download.DownloadService;
import com.elraren.didi.app.fragment.FindFragment;
import com.elraren.didi.app.utils.AppManager;
import com.elraren.didi.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** App update and its download list, the banner web page and the find web page. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndWebTest {

    /**
     * Test backend; tests edit its in-memory tables before a screen loads and read them back
     * afterwards.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // 下载管理器与界面堆栈是静态的：每个测试从新的开始
        Field manager = DownloadService.class.getDeclaredField("DOWNLOAD_MANAGER");
        // setAccessible lets the reflective write go through even if the field is not public.
        manager.setAccessible(true);
        // A null receiver works only because the field is static.
        manager.set(null, null);
        Field stack = AppManager.class.getDeclaredField("activityStack");
        stack.setAccessible(true);
        // The stack is read from the singleton and cleared in place, not replaced; the null check
        // covers a stack that was never created.
        Collection<?> activities = (Collection<?>) stack.get(AppManager.getAppManager());
        if (activities != null) activities.clear();
        // Removes a package left by an earlier test, so the later length check measures only this
        // run's download; delete just returns false when there is no file.
        new File(DownloadManager.savePath).delete();
    }

    @After
    public void tearDown() {
        TestSupport.finish();
    }

    /** Moves the looper clock on (posted refreshes) until the condition holds. */
    private static void waitClock(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 30 seconds of wall time; each round idles 200 ms on the test clock and
        // sleeps 30 ms of real time, so work off the main thread can move on.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            TestSupport.idleFor(200);
            Thread.sleep(30);
        }
        // Checked once more after the loop, so a timeout fails with this message instead of
        // returning quietly.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    private void newVersion(int isAuto) {
        // Edits the first versions row in place to code 2 and name 1.1; updateDialog finds the
        // dialog by the title text for 1.1. isAuto 1 gives the forced dialog with a quit button
        // and 0 the optional one, as the two update tests show.
        Map<String, Object> row = server.state.table("versions").get(0);
        row.put("up_code", 2L);
        row.put("up_name", "1.1");
        row.put("up_des", "修复问题");
        // The cast stores a Long, matching the 2L stored for up_code.
        row.put("up_isauto", (long) isAuto);
    }

    private static TabHostActivity tabs() {
        // setup() takes the activity through create, start, resume and visible, so the start-up
        // version check runs here.
        TabHostActivity a = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        TestSupport.hostTabs((TabHost) a.findViewById(R.id.tabhost));
        return a;
    }

    private static Dialog updateDialog() {
        // One-slot array so the lambda can hand the match out, because captured locals must be
        // effectively final.
        Dialog[] found = new Dialog[1];
        TestSupport.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Skips dialogs that are no longer showing; if several match, the last one listed
                // wins.
                if (d.isShowing() && TestSupport.texts(d.getWindow().getDecorView()).contains("检测到新版本1.1")) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // Asserts non-null first, so a missing start fails with the screen's short name, then
        // compares the full class name of the target.
        assertNotNull(screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void newerVersionDownloadsShowsProgressInstallsAndDeletes() throws Exception {
        newVersion(0);
        TabHostActivity a = tabs();
        Dialog dialog = updateDialog();
        assertTrue(TestSupport.texts(dialog.getWindow().getDecorView()).contains("修复问题"));
        dialog.findViewById(R.id.tv_right).performClick();
        // The download list is started from the tab activity, so it is read from that activity's
        // shadow.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertOpens(DownloadListActivity.class, intent);
        DownloadListActivity list = (DownloadListActivity) TestSupport.open(intent);
        ListView rows = list.findViewById(R.id.download_list);
        // 列表随下载刷新，结束时显示完成与 100%
        waitClock(() -> rows.getChildCount() == 1 && TestSupport.texts(rows.getChildAt(0)).contains("下载完成"));
        assertTrue(TestSupport.texts(rows.getChildAt(0)).contains("100%"));
        File apk = new File(DownloadManager.savePath);
        // A non-empty file at savePath, which setUp emptied, shows this download wrote the package
        // there.
        assertTrue(apk.length() > 0);

        // 点一下已下完的包即安装
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent install = shadowOf(app).getNextStartedActivity();
        // The install intent must be ACTION_VIEW with the package-archive MIME type and must point
        // at the same file checked above.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());

        // 长按删除：记录与文件都去掉
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        Dialog delete = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.texts(delete.getWindow().getDecorView()).contains("确定删除下载？"));
        PushTest.click(delete.getWindow().getDecorView(), "删除");
        // An adapter count of 0 together with the missing file shows that delete removes both the
        // record and the package.
        assertEquals(0, rows.getAdapter().getCount());
        assertFalse(apk.exists());
    }

    @Test
    public void forcedUpdateLeavesOnlyUpdatingOrQuitting() throws Exception {
        newVersion(1);
        TabHostActivity a = tabs();
        Dialog dialog = updateDialog();
        assertTrue(TestSupport.texts(dialog.getWindow().getDecorView()).contains("退出应用"));
        // The forced dialog must ignore outside touches; the full back press below must not close
        // it either.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        // 下载列表里返回也是退出
        dialog.findViewById(R.id.tv_right).performClick();
        DownloadListActivity list = (DownloadListActivity) TestSupport.open(shadowOf(a).getNextStartedActivity());
        DownloadInfo info = DownloadService.getDownloadManager(app).getDownloadInfoList().get(0);
        // Polls the manager's first DownloadInfo directly until it reaches STATE_SUCCESS.
        waitClock(() -> info.getState() == DownloadInfo.STATE_SUCCESS);
        // Nothing has killed the process yet, so the next kill is tied to the back button.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        list.findViewById(R.id.left_btn).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Clears the recorded kill so the dialog's quit button is checked on its own.
        ShadowProcess.clearKilledProcesses();
        dialog.findViewById(R.id.tv_left).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void bannerPageLoadsOpensGoodsAndRetriesOffline() throws Exception {
        TabHostActivity a = tabs();
        View banner = a.findViewById(R.id.banner_view);
        // The banner's first child is its ViewPager; this waits until it holds at least one page.
        TestSupport.waitFor(() -> ((ViewPager) ((ViewGroup) banner).getChildAt(0)).getChildCount() > 0);
        ViewPager pager = (ViewPager) ((ViewGroup) banner).getChildAt(0);
        pager.getChildAt(0).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertOpens(BannerInfoActivity.class, intent);
        Activity page = TestSupport.open(intent);
        WebView web = page.findViewById(R.id.web);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(HomeConfig.H5 + "mall-one.example/banner_activity", url);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning null lets WebView load the page's own URL normally, while any other H5 URL
        // gets a response from the client.
        assertNull(client.shouldInterceptRequest(web, url));
        assertNotNull(client.shouldInterceptRequest(web, HomeConfig.H5 + "other"));

        // 页内商品链接打开商品详情
        assertTrue(client.shouldOverrideUrlLoading(web, HomeConfig.H5 + "mall-one.example/goods?type=1&go=product&goid=2"));
        Intent goods = shadowOf(page).getNextStartedActivity();
        assertOpens(GoodsInfoActivity.class, goods);
        assertEquals("2", goods.getStringExtra("goodsId"));

        // 断网页与重试
        client.onReceivedError(web, -2, "net", url);
        View noNet = page.findViewById(R.id.no_net_page);
        assertEquals(View.VISIBLE, noNet.getVisibility());
        assertTrue(TestSupport.texts(page.getWindow().getDecorView()).contains("找不到网页"));
        page.findViewById(R.id.no_net_btn).performClick();
        // Retry reloads exactly once and disables the button until onPageFinished hides the error
        // page again.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertFalse(page.findViewById(R.id.no_net_btn).isEnabled());
        client.onPageFinished(web, url);
        assertEquals(View.GONE, noNet.getVisibility());
    }

    @Test
    public void findPageCarriesTheTokenOpensLinksAndReloadsAfterSharing() {
        // The returned token must appear in the find page URL below.
        String token = TestSupport.signIn();
        TabHostActivity a = tabs();
        ((TabHost) a.findViewById(R.id.tabhost)).setCurrentTab(2);
        // Tab 2 hosts the fragment tagged "find"; the idle lets the tab switch attach it.
        TestSupport.idleFor(100);
        FindFragment find = (FindFragment) a.getSupportFragmentManager().findFragmentByTag("find");
        // Waits for the find list's seven entries, then idles longer so starts posted during
        // loading have happened.
        TestSupport.waitFor(() -> find.mLvFind.getAdapter() != null && find.mLvFind.getAdapter().getCount() == 7);
        TestSupport.idleFor(500);
        // Drops starts queued while the tabs came up, so the next read returns the one from the
        // list click.
        shadowOf(a).clearNextStartedActivities();
        find.mLvFind.performItemClick(null, 4, 0);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertOpens(FindWedActivity.class, intent);
        FindWedActivity page = (FindWedActivity) TestSupport.open(intent);
        WebView web = page.findViewById(R.id.web);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL carries the token, the tokenSource marker and source=4 as query parameters.
        assertEquals(HomeConfig.H5 + "find_lottery?token=" + token + "&tokenSource=__android__&source=4", url);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertNull(client.shouldInterceptRequest(web, url));

        // Each type value starts its own screen: 2 winning record with id, 4 recharge, 5 personal
        // center with home_id, 6 goods search with the URL-decoded keyword, 7 activity prizes, 3
        // the share board.
        String base = HomeConfig.H5 + "find_lottery?";
        assertTrue(client.shouldOverrideUrlLoading(web, base + "type=2&id=7"));
        // opened consumes starts in order, so the link calls and the checks must pair one to one.
        assertEquals("7", opened(page, WinningRecordActivity.class).getStringExtra("id"));
        assertTrue(client.shouldOverrideUrlLoading(web, base + "type=4"));
        opened(page, MyAccountRechargeActivity.class);
        // Recharge is also recorded as started for a result, with request code 1.
        assertEquals(1, shadowOf(page).getNextStartedActivityForResult().requestCode);
        assertTrue(client.shouldOverrideUrlLoading(web, base + "type=5&home_id=1000001&user_id=1"));
        assertEquals("1000001", opened(page, PersonalCenterActivity.class).getStringExtra("home_id"));
        assertTrue(client.shouldOverrideUrlLoading(web, base + "type=6&search=%E6%89%8B%E6%9C%BA"));
        assertEquals("手机", opened(page, GoodsSearchActivity.class).getStringExtra("keywords"));
        assertTrue(client.shouldOverrideUrlLoading(web, base + "type=7"));
        opened(page, ActPrizeActivity.class);

        // 充值回来（结果 11）刷新页面；分享成功后也刷新
        shadowOf(page).receiveResult(new Intent(page, MyAccountRechargeActivity.class), 11, null);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertTrue(client.shouldOverrideUrlLoading(web, base + "type=3"));
        // type=3 starts no screen; it opens the share board as a popup window.
        PopupWindow board = shadowOf(app).getLatestPopupWindow();
        assertTrue(board.isShowing());
        board.getContentView().findViewById(R.id.wechat).performClick();
        // Sharing to WeChat leads to a second reload, a success toast and one row in web_shares.
        TestSupport.waitFor(() -> shadowOf(web).getReloadInvocations() == 2);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.state.table("web_shares").size());
    }

    /**
     * Takes the next started intent from the activity and checks its target screen, failing if
     * none was started.
     */
    private static Intent opened(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertOpens(screen, intent);
        return intent;
    }
}
