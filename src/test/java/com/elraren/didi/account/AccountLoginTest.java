/*
 * Drives the account screens end to end under Robolectric against an in-process BackendServer.
 * Each test resets the server through TestSupport.server(), fills fields, clicks, and then pumps
 * the main looper with waitFor until the reply shows, as a toast, a finishing screen or a started
 * screen. Chains of screens opened for a result are walked forward with started(), which opens
 * each started intent. They are walked back with handBack(), innermost first. Assertions check the
 * app side (Application user, preferences, local cart table) and the server side (sessions and
 * rows in s.state). The package-private helpers are shared with AccountRegisterTest.
 */
package com.elraren.didi.account;

import static com.elraren.didi.TestSupport.next;
import static com.elraren.didi.TestSupport.server;
import static com.elraren.didi.TestSupport.signIn;
import static com.elraren.didi.TestSupport.texts;
import static com.elraren.didi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.TestSupport;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.SettingActivity;
import com.elraren.didi.app.activity.UserLoginActivity;
import com.elraren.didi.app.activity.UserLoginBindActivity;
import com.elraren.didi.app.activity.UserLoginBindInputPwdActivity;
import com.elraren.didi.app.activity.UserPhoneVerCodeActivity;
import com.elraren.didi.app.activity.UserRegisterSettingPwActivity;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.bean.Cart;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.db.HomeDb;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.server.BackendServer;
import com.elraren.didi.server.State;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Password login, QQ/WeChat login (bound, and unbound joined to binding), binding with a password, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @After
    public void tearDown() {
        TestSupport.finish();
    }

    @Test
    public void passwordLoginSavesUserMergesGuestCartAndShowsOnMeTab() {
        // The server is reset first so the seeded user 1 and its password are in place; the guest
        // cart row is then saved locally before login so the login has something to merge.
        BackendServer s = server();
        guestCart("1", 3);
        UserLoginActivity login = loginScreen();
        type(login, R.id.et_username, "13800138000");
        type(login, R.id.et_password, "test1234");
        click(login, R.id.tv_login);
        // Login is asynchronous: isFinishing turns true only once the reply was handled, so every
        // assertion below runs after it.
        waitFor(login::isFinishing);

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(11, shadowOf(login).getResultCode());
        assertEquals("1", BaseApplication.getInstance().user.getId());
        assertEquals("13800138000", SystemPreferences.getString(HomeConfig.KEY_ACCOUNT));
        // The token saved in preferences must resolve to a live server session for user 1, so the
        // app kept the token the server issued.
        assertEquals(1, State.num(s.state.user(SystemPreferences.getString(HomeConfig.KEY_TOKEN)).get("id")));
        // The guest row (goods 1, 3 pieces) must now be on the server under user 1 and gone from
        // the local table, so the merge moves it rather than copying it.
        Map<String, Object> cart = s.state.find("carts", "user_id", 1);
        assertEquals("1", State.text(cart.get("goods_id")));
        assertEquals(3, State.num(cart.get("nums")));
        assertTrue(localCart().isEmpty());

        // meTab builds a fresh tab screen, so these texts come from the saved user and not from
        // the login screen.
        List<String> me = meTab();
        assertTrue(me.toString(), me.contains("夺宝达人"));
        assertTrue(me.toString(), me.contains("夺宝少校"));
    }

    @Test
    public void loginRefusesMissingOrMalformedAccountsAndWrongPasswords() {
        server();
        UserLoginActivity login = loginScreen();
        // The first three refusals are asserted straight after the click with no wait, so they
        // must come from local checks that send no request.
        type(login, R.id.et_username, "");
        click(login, R.id.tv_login);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_username, "1380013");
        click(login, R.id.tv_login);
        assertEquals("请输入正确的手机号或邮箱", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_username, "13800138000");
        type(login, R.id.et_password, "");
        click(login, R.id.tv_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        // Wrong password and unknown account reach the server, so their toasts are awaited.
        type(login, R.id.et_password, "wrong123");
        click(login, R.id.tv_login);
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.et_username, "13911112222");
        click(login, R.id.tv_login);
        waitFor(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal may leave a user set or close the screen.
        assertNull(BaseApplication.getInstance().user);
        assertTrue(!login.isFinishing());
    }

    @Test
    public void qqLoginOfBoundAccountLogsIn() {
        BackendServer s = server();
        UserLoginActivity login = loginScreen();
        click(login, R.id.img_qq);
        // No binding screen is expected here: the test relies on the QQ identity on the server
        // already belonging to user 1.
        waitFor(login::isFinishing);

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", BaseApplication.getInstance().user.getId());
        assertEquals(1, State.num(s.state.user(SystemPreferences.getString(HomeConfig.KEY_TOKEN)).get("id")));
    }

    @Test
    public void wechatFirstLoginBindsNewPhoneThenLogsIn() {
        BackendServer s = server();
        UserLoginActivity login = loginScreen();
        click(login, R.id.img_wx);
        // An unbound WeChat identity opens the binding screen instead of logging in, and its
        // openid travels along as an extra.
        UserLoginBindActivity bind = (UserLoginBindActivity) started(login);
        assertEquals("openid_weixin", bind.getIntent().getStringExtra("openid"));

        bindNewPhone(login, bind, "13700137000");
        // bindNewPhone ends by handing bind's result to login; the wait covers the login request
        // that follows.
        waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13700137000", BaseApplication.getInstance().user.getPhone());
        Map<String, Object> user = s.state.find("users", "phone", "13700137000");
        // The new row's nickname comes from the third-party side, and the saved token must map to
        // exactly that row.
        assertEquals("微信用户", user.get("nickname"));
        assertEquals(user, s.state.user(SystemPreferences.getString(HomeConfig.KEY_TOKEN)));
    }

    @Test
    public void thirdPartyLoginWithRegisteredPhoneBindsWithItsPassword() {
        BackendServer s = server();
        UserLoginActivity login = loginScreen();
        // Recording starts before the first click so every request of this flow is captured.
        List<String> urls = TestSupport.sentUrls();
        click(login, R.id.img_wx);
        UserLoginBindActivity bind = (UserLoginBindActivity) started(login);
        type(bind, R.id.et_phone, "13800138000");
        click(bind, R.id.tv_next);
        // A phone that is already registered leads to the password screen with the phone filled
        // in, instead of to an SMS code screen.
        UserLoginBindInputPwdActivity input = (UserLoginBindInputPwdActivity) started(bind);
        assertEquals("13800138000", ((EditText) input.findViewById(R.id.et_username)).getText().toString());

        type(input, R.id.et_pw, "wrong123");
        click(input, R.id.tv_bind);
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password keeps this screen open for another try.
        assertTrue(!input.isFinishing());
        type(input, R.id.et_pw, "test1234");
        click(input, R.id.tv_bind);
        waitFor(input::isFinishing);
        assertEquals(44, shadowOf(input).getResultCode());
        assertFalse(urls.toString().contains("test1234")); // the password goes in the body, not the address

        // Results go up innermost first, as the system delivers them when each screen finishes;
        // login's own finish is awaited only after bind's result reaches it.
        handBack(bind, input);
        handBack(login, bind);
        waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", BaseApplication.getInstance().user.getId());
        // The third-party row for the WeChat openid now points at user 1.
        assertEquals(1, State.num(s.state.find("third_accounts", "openid", "openid_weixin").get("user_id")));
    }

    @Test
    public void logoutClearsUserTokenAndCartAndReturnsToTabsLoggedOut() {
        BackendServer s = server();
        String token = signIn();
        // The cart row is saved after signIn so the logout has local data to clear.
        guestCart("2", 1);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.tv_logout);
        // Logout asks for confirmation in a dialog; its button is found by text in the dialog's
        // view tree and clicked.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出");
        // The wait covers the server call that ends the session; the screen starts the tab screen
        // once it is done.
        waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null);

        Intent tabs = shadowOf(setting).getNextStartedActivity();
        assertEquals(TabHostActivity.class.getName(), tabs.getComponent().getClassName());
        assertEquals(0, tabs.getIntExtra("index", -1));
        assertNull(BaseApplication.getInstance().user);
        assertEquals("", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        assertEquals("", SystemPreferences.getString(HomeConfig.KEY_USER));
        assertTrue(localCart().isEmpty());
        // The old token no longer maps to any user on the server.
        assertNull(s.state.user(token));
        assertTrue(meTab().contains("登录/注册"));
    }

    // ---- helpers (also for AccountRegisterTest) ----------------------------------------------------------------

    static UserLoginActivity loginScreen() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // Returns only once the QQ button is visible, pumping the main looper meanwhile, so tests
        // start from a screen whose buttons can be clicked.
        waitFor(() -> login.findViewById(R.id.img_qq).getVisibility() == View.VISIBLE);
        return login;
    }

    /**
     * Only the field's text is set; no key events are sent.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        // performClick runs the listener at once; any request it queues is answered only when the
        // main looper is pumped, as waitFor does.
        a.findViewById(id).performClick();
    }

    /** Waits for the screen the given one starts next, and opens it. */
    static Activity started(Activity from) {
        // peek leaves the intent in place for next() to take; the wait covers screens that start
        // the next one only after a server reply.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from);
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    static void handBack(Activity parent, Activity child) {
        // The child's launch intent is given as the one the parent started it with, so the
        // parent's onActivityResult gets the child's result code and data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The newest unused code the stand-in sent to the account, as the user reads it from the SMS or mail. */
    /**
     * On the binding screen: a new phone, its code, a password ("完成绑定"); then the answers handed back up to the
     * screen that opened the binding.
     */
    static void bindNewPhone(Activity opener, UserLoginBindActivity bind, String phone) {
        // Recording starts here so the final check covers every request of the binding.
        List<String> urls = TestSupport.sentUrls();
        type(bind, R.id.et_phone, phone);
        click(bind, R.id.tv_next);
        UserPhoneVerCodeActivity ver = (UserPhoneVerCodeActivity) started(bind);
        // Binding codes are read under type 1, the same type the registration flow uses.
        type(ver, R.id.et_phone_vercode, code(phone, "1"));
        click(ver, R.id.tv_verify);
        UserRegisterSettingPwActivity pw = (UserRegisterSettingPwActivity) started(ver);
        // The password screen is shared with registration; in the binding chain its submit button
        // carries the binding label.
        assertEquals("完成绑定", ((TextView) pw.findViewById(R.id.tv_submit)).getText().toString());
        type(pw, R.id.et_pw, "abc12345");
        type(pw, R.id.et_pw_repeat, "abc12345");
        click(pw, R.id.tv_submit);
        waitFor(pw::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertFalse(urls.toString().contains("abc12345"));
        // Results go back up innermost first, the last one reaching the screen that opened the
        // binding.
        handBack(ver, pw);
        handBack(bind, ver);
        handBack(opener, bind);
    }

    /**
     * Every code row for the account is scanned and the last unused one of the given type in table
     * order is kept, so with several codes sent the later row wins; the test fails if none
     * matches.
     */
    static String code(String account, String type) {
        String code = null;
        for (Map<String, Object> c : BackendServer.start().state.all("codes", "account", account)) {
            if (State.same(c.get("type"), type) && State.num(c.get("used")) == 0) code = State.text(c.get("code"));
        }
        assertNotNull("no code sent to " + account, code);
        return code;
    }

    /** Signs in the stand-in's user of that id, as a finished login leaves the app. */
    static void signInAs(long id) {
        Map<String, Object> row = BackendServer.start().state.find("users", "id", id);
        SystemPreferences.save(HomeConfig.KEY_TOKEN, BackendServer.start().state.login(row));
        SystemPreferences.save(HomeConfig.KEY_USER, new Gson().toJson(row));
        // The row goes to JSON and back so the Application's User holds the same fields as the
        // preferences.
        BaseApplication.getInstance().user = new Gson().fromJson(new Gson().toJson(row), com.elraren.didi.app.bean.User.class);
    }

    static void clickText(View v, String text) {
        // Fails with the text in the message when no TextView under v shows exactly that text.
        assertTrue("no view shows " + text, findText(v, text));
    }

    /**
     * Depth-first in child order: the first matching TextView is clicked and the search stops
     * there.
     */
    private static boolean findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            v.performClick();
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (findText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static void guestCart(String productId, int nums) {
        Cart cart = new Cart();
        cart.setProduct_id(productId);
        cart.setNums(nums);
        // Saved through HomeDb with no user, as a guest's cart row.
        HomeDb.getInstance(RuntimeEnvironment.getApplication()).save(cart);
    }

    @SuppressWarnings("unchecked")
    private static List<Cart> localCart() {
        List<Cart> rows = HomeDb.getInstance(RuntimeEnvironment.getApplication()).queryAll(new Cart());
        // A null from queryAll becomes an empty list so callers can test isEmpty().
        return rows == null ? new java.util.ArrayList<>() : rows;
    }

    /** The texts of the 我的 tab of a newly opened tab screen. */
    private static List<String> meTab() {
        TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        TabHost host = (TabHost) tabs.findViewById(R.id.tabhost);
        // hostTabs makes the tabs clickable; tab 4 is then selected and the clock moved 500 ms so
        // what the tab schedules has run before the texts are read.
        TestSupport.hostTabs(host);
        host.setCurrentTab(4);
        TestSupport.idleFor(500);
        return texts(tabs.getWindow().getDecorView());
    }
}
