/*
 * Sends push messages as broadcasts to the app, and checks which screen each message type opens,
 * both with the tab screen running and with no screens open. Whether the app counts as running is
 * taken from AppManager's activity stack, which setUp empties before every test. The other tests
 * check that the pushed web page loads and that its back button opens the tabs, and that the
 * hot-line row starts the chat screen with its greeting. Started intents are read from the
 * application's or an activity's shadow, one at a time and in start order.
 */
package com.elraren.didi.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TabHost;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.TestSupport;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.GoodsInfoActivity;
import com.elraren.didi.app.activity.GoodsSearchActivity;
import com.elraren.didi.app.activity.MyGetGoodsActivity;
import com.elraren.didi.app.activity.WelcomeActivity;
import com.elraren.didi.app.activity.WelcomeWebActivity;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.bean.StartPage;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.AppManager;
import com.elraren.didi.udesk.UdeskChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;

/** Push messages (GeTuiReceiver), the push/start web page and the customer-service chat. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Robolectric's application, used to send the broadcasts and to read which activities were
     * started.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // 上个测试留下的界面不算“应用在运行”
        Field stack = AppManager.class.getDeclaredField("activityStack");
        // getDeclaredField together with setAccessible reads the stack whatever its access
        // modifier; a null stack means nothing to clear.
        stack.setAccessible(true);
        Collection<?> activities = (Collection<?>) stack.get(AppManager.getAppManager());
        if (activities != null) activities.clear();
    }

    @After
    public void tearDown() {
        TestSupport.finish();
    }

    /** Sends a Getui pass-through message as the push service broadcasts it. */
    private void push(String json) {
        // Action and package name are built from the app's own package, and setPackage limits
        // delivery to this app's receivers.
        Intent intent = new Intent("com.igexin.sdk.action." + app.getPackageName());
        intent.setPackage(app.getPackageName());
        // These are the extras the receiver reads; the JSON goes in as UTF-8 bytes under payload.
        intent.putExtra("action", 10001);
        intent.putExtra("taskid", "task1");
        intent.putExtra("messageid", "msg1");
        intent.putExtra("payload", json.getBytes(StandardCharsets.UTF_8));
        app.sendBroadcast(intent);
        // Runs the queued main-looper work, so the receiver has handled the message before push
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        // Pops the oldest started intent not yet read; null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private static TabHostActivity tabs() {
        TabHostActivity a = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        // Hosts the tab contents through TestSupport, so tab switching and the rows inside the
        // tabs work.
        TestSupport.hostTabs((TabHost) a.findViewById(R.id.tabhost));
        return a;
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertNotNull(screen.getSimpleName(), intent);
        // A null intent fails with the screen's simple name as the message, before the class-name
        // comparison.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void pushMessagesOpenTheirScreensWhileTheAppRuns() throws Exception {
        TestSupport.signIn();
        TabHostActivity a = tabs();
        // 个推初始化后广播 clientid，保存下来供登录时上送
        TestSupport.waitFor(() -> !SystemPreferences.getString(HomeConfig.KEY_CID).isEmpty());
        TestSupport.idleFor(500);
        // Drops the starts made while the tabs came up, so each started() below sees only the
        // push's result.
        shadowOf(app).clearNextStartedActivities();

        push("{\"type\":\"product\",\"msg\":\"新品\",\"id\":\"3\"}");
        Intent goods = started();
        assertOpens(GoodsInfoActivity.class, goods);
        assertEquals("3", goods.getStringExtra("goodsId"));
        assertEquals(0, goods.getIntExtra("status", -1));
        // With the app running, the goods screen opens with isFirst false; the next test expects
        // true when nothing is running.
        assertFalse(goods.getBooleanExtra("isFirst", false));

        push("{\"type\":\"search\",\"msg\":\"\",\"id\":\"手机\"}");
        Intent search = started();
        assertOpens(GoodsSearchActivity.class, search);
        assertEquals("手机", search.getStringExtra("keywords"));

        push("{\"type\":\"url\",\"msg\":\"\",\"id\":\"" + HomeConfig.H5 + "notice\"}");
        Intent web = started();
        assertOpens(WelcomeWebActivity.class, web);
        assertEquals(HomeConfig.H5 + "notice", ((StartPage) web.getSerializableExtra("StartPage")).getLink());

        push("{\"type\":\"icon_prize\",\"msg\":\"\",\"id\":\"\"}");
        assertOpens(MyGetGoodsActivity.class, started());

        // app 与其他类型：应用已在运行时什么也不做
        push("{\"type\":\"app\",\"msg\":\"\",\"id\":\"\"}");
        push("{\"type\":\"news\",\"msg\":\"\",\"id\":\"\"}");
        // Both types leave nothing started.
        assertNull(started());

        // 下线通知：系统级对话框，确定后退出登录并回到首页
        push("{\"type\":\"logout\",\"msg\":\"您的账号已在别处登录\",\"id\":\"\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, dialog.getWindow().getAttributes().type);
        // 清单给了悬浮窗权限，目标版本低于 26 时该窗口类型可用
        assertTrue(List.of(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains(Manifest.permission.SYSTEM_ALERT_WINDOW));
        assertTrue(app.getApplicationInfo().targetSdkVersion < 26);
        assertTrue(TestSupport.texts(dialog.getWindow().getDecorView()).contains("您的账号已在别处登录"));
        // The button text contains a space between its two characters, and is matched exactly.
        click(dialog.getWindow().getDecorView(), "确 定");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(BaseApplication.getInstance().user);
        assertEquals("", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        assertEquals("", SystemPreferences.getString(HomeConfig.KEY_USER));
        // The home intent is started from the tab activity, so it is read from that activity's
        // shadow, not the app's.
        Intent home = shadowOf(a).getNextStartedActivity();
        assertOpens(TabHostActivity.class, home);
        assertEquals(0, home.getIntExtra("index", -1));
    }

    @Test
    public void pushMessagesStartTheAppWhenItIsNotRunning() {
        TestSupport.signIn();
        // No tabs are built here, and setUp emptied the stack, so the app counts as not running.
        push("{\"type\":\"product\",\"msg\":\"\",\"id\":\"3\"}");
        Intent goods = started();
        assertOpens(GoodsInfoActivity.class, goods);
        assertTrue(goods.getBooleanExtra("isFirst", false));

        push("{\"type\":\"search\",\"msg\":\"\",\"id\":\"手机\"}");
        assertTrue(started().getBooleanExtra("isFirst", false));

        push("{\"type\":\"icon_prize\",\"msg\":\"\",\"id\":\"\"}");
        // With the app not running, icon_prize and unknown types open the welcome screen instead
        // of their targets.
        assertOpens(WelcomeActivity.class, started());
        push("{\"type\":\"news\",\"msg\":\"\",\"id\":\"\"}");
        assertOpens(WelcomeActivity.class, started());

        // 下线通知：不弹框，直接清掉登录信息
        push("{\"type\":\"logout\",\"msg\":\"下线\",\"id\":\"\"}");
        // Logout clears the user and token without starting anything.
        assertNull(started());
        assertNull(BaseApplication.getInstance().user);
        assertEquals("", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        // 不是 JSON 的消息被忽略
        push("not json");
        // The non-JSON message above leaves nothing started.
        assertNull(started());
    }

    @Test
    public void pushedPageLoadsAndBackOpensTheTabs() throws Exception {
        String link = HomeConfig.H5 + "notice";
        push("{\"type\":\"url\",\"msg\":\"\",\"id\":\"" + link + "\"}");
        Intent intent = started();
        // No screens are open, so the web page is marked isFirst.
        assertTrue(intent.getBooleanExtra("isFirst", false));
        Activity web = TestSupport.open(intent);
        WebView view = web.findViewById(R.id.web);
        assertEquals(link, shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The pushed link is left to load normally (null), while a request to another host gets a
        // non-null response from the client instead.
        assertNull(client.shouldInterceptRequest(view, link));
        assertNotNull(client.shouldInterceptRequest(view, "http://elsewhere.example/a.js"));
        // The link answers 200, so the page has something real to load.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(link).openConnection()).getResponseCode());

        web.findViewById(R.id.left_btn).performClick();
        // Because the page was opened as isFirst, back starts the tabs and finishes the page.
        assertOpens(TabHostActivity.class, shadowOf(web).getNextStartedActivity());
        assertTrue(web.isFinishing());
    }

    @Test
    public void hotLineOpensTheChatWithTheUserInfo() {
        TestSupport.signIn();
        TabHostActivity a = tabs();
        ((TabHost) a.findViewById(R.id.tabhost)).setCurrentTab(4);
        // Idles 500 so the tab switched to above has shown its rows before the hot-line row is
        // tapped.
        TestSupport.idleFor(500);
        a.findViewById(R.id.layout_hot_line).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        // Skips any other intents this activity started; if the chat never started the loop ends
        // at null and assertOpens fails.
        while (chat != null && !UdeskChatActivity.class.getName().equals(chat.getComponent().getClassName())) {
            chat = shadowOf(a).getNextStartedActivity();
        }
        assertOpens(UdeskChatActivity.class, chat);
        Activity screen = TestSupport.open(chat);
        // The chat screen is opened for real, and its view tree must contain the greeting text.
        assertTrue(TestSupport.texts(screen.getWindow().getDecorView()).contains("您好，夺宝达人，有什么可以帮您？"));
    }

    /** Clicks the visible view under root that shows the text. */
    static void click(View root, String text) {
        // Asserts with the text as the message, so a missing view names what was looked for.
        View v = find(root, text);
        assertNotNull(text, v);
        v.performClick();
    }

    static View find(View v, String text) {
        // Depth-first; any view that is not VISIBLE (INVISIBLE or GONE) is skipped with its whole
        // subtree.
        if (v.getVisibility() != View.VISIBLE) return null;
        // Matches only the whole text exactly; the first match in child order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
