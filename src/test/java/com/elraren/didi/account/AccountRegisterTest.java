/*
 * Covers registration, password reset and binding a phone to a signed-in account, driving real
 * screens under Robolectric against a freshly reset BackendServer. Flows reuse AccountLoginTest's
 * helpers. Screens are opened as they are started, verification codes are read straight from the
 * server's codes table, and results are handed back up the chain innermost first. Refusals are
 * read from the latest toast, and each test ends with TestSupport.finish so no reply spills into
 * the next one. Screens for a late step are sometimes built directly with intent extras, so their
 * rules can be checked without walking the earlier steps.
 */
package com.elraren.didi.account;

import static com.elraren.didi.TestSupport.server;
import static com.elraren.didi.TestSupport.waitFor;
import static com.elraren.didi.account.AccountLoginTest.bindNewPhone;
import static com.elraren.didi.account.AccountLoginTest.click;
import static com.elraren.didi.account.AccountLoginTest.code;
import static com.elraren.didi.account.AccountLoginTest.handBack;
import static com.elraren.didi.account.AccountLoginTest.loginScreen;
import static com.elraren.didi.account.AccountLoginTest.signInAs;
import static com.elraren.didi.account.AccountLoginTest.started;
import static com.elraren.didi.account.AccountLoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.TestSupport;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.AgreementActivity;
import com.elraren.didi.app.activity.EditUseInfoActivity;
import com.elraren.didi.app.activity.UserForgetPwActivity;
import com.elraren.didi.app.activity.UserForgetSettingPwActivity;
import com.elraren.didi.app.activity.UserLoginActivity;
import com.elraren.didi.app.activity.UserLoginBindActivity;
import com.elraren.didi.app.activity.UserPhoneVerCodeActivity;
import com.elraren.didi.app.activity.UserRegisterActivity;
import com.elraren.didi.app.activity.UserRegisterSettingPwActivity;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.server.BackendServer;
import com.elraren.didi.server.State;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, forgot password and binding a phone to a logged-in account. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest {

    @After
    public void tearDown() {
        TestSupport.finish();
    }

    @Test
    public void registerWithSmsCodeLogsTheNewUserIn() {
        BackendServer s = server();
        UserLoginActivity login = loginScreen();
        click(login, R.id.tv_register_user);
        UserRegisterActivity reg = (UserRegisterActivity) started(login);
        type(reg, R.id.et_phone, "13700137000");
        click(reg, R.id.tv_next);
        UserPhoneVerCodeActivity ver = (UserPhoneVerCodeActivity) started(reg);
        // Waiting for the code-sent toast makes sure the server has stored the code before code()
        // reads it.
        waitFor(() -> getString(R.string.send_mag_card).equals(ShadowToast.getTextOfLatestToast()));
        type(ver, R.id.et_phone_vercode, code("13700137000", "1"));
        click(ver, R.id.tv_verify);
        UserRegisterSettingPwActivity pw = (UserRegisterSettingPwActivity) started(ver);
        type(pw, R.id.et_pw, "abc12345");
        type(pw, R.id.et_pw_repeat, "abc12345");
        click(pw, R.id.tv_submit);
        waitFor(pw::isFinishing);

        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13700137000", BaseApplication.getInstance().user.getPhone());
        // The token saved by registration maps on the server to the new phone's user row.
        assertEquals(s.state.find("users", "phone", "13700137000"), s.state.user(SystemPreferences.getString(HomeConfig.KEY_TOKEN)));
        handBack(ver, pw);
        handBack(reg, ver);
        handBack(login, reg);
        // Once login gets reg's result it finishes itself with result code 11, the same as after a
        // password login.
        assertTrue(login.isFinishing());
        assertEquals(11, shadowOf(login).getResultCode());
    }

    @Test
    public void registerRulesAgreementRegisteredPhoneWrongCodeAndPasswords() {
        server();
        UserRegisterActivity reg = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        // The agreement checkbox toggles the next button: disabled after the first click, enabled
        // again after the second.
        click(reg, R.id.img_check);
        assertFalse(reg.findViewById(R.id.tv_next).isEnabled());
        click(reg, R.id.img_check);
        assertTrue(reg.findViewById(R.id.tv_next).isEnabled());
        click(reg, R.id.tv_agreement);
        // getNextStartedActivity also removes that intent, so the later null checks see only what
        // the phone steps start.
        assertEquals(AgreementActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());

        type(reg, R.id.et_phone, "13800138000");
        click(reg, R.id.tv_next);
        waitFor(() -> "您的手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // A registered phone is refused by the server and no code screen opens.
        assertEquals(null, shadowOf(reg).getNextStartedActivity());

        type(reg, R.id.et_phone, "13700137000");
        click(reg, R.id.tv_next);
        UserPhoneVerCodeActivity ver = (UserPhoneVerCodeActivity) started(reg);
        waitFor(() -> getString(R.string.send_mag_card).equals(ShadowToast.getTextOfLatestToast()));
        // Picks a code that differs from the real one: 000000, or 111111 when 000000 happens to be
        // the code sent.
        type(ver, R.id.et_phone_vercode, "000000".equals(code("13700137000", "1")) ? "111111" : "000000");
        click(ver, R.id.tv_verify);
        waitFor(() -> getString(R.string.check_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(ver).getNextStartedActivity());

        // Built directly with phone and code extras; each case is asserted right after the click
        // with no wait, so every refusal must be local.
        UserRegisterSettingPwActivity pw = Robolectric.buildActivity(UserRegisterSettingPwActivity.class,
                new Intent().putExtra("strPhone", "13700137000").putExtra("verCode", "1")).setup().get();
        // Six characters is too short, letters only is one kind of character, and the third pair
        // differs only in its repeat.
        String[][] cases = {{"abc123", "abc123", "请输入8~20位密码"},
                {"abcdefgh", "abcdefgh", "密码格式有误，请输入8-20位字母、数字或符号两种或以上组合"},
                {"abc12345", "abc12346", getString(R.string.check_pwd_repeat_hint)}};
        for (String[] c : cases) {
            type(pw, R.id.et_pw, c[0]);
            type(pw, R.id.et_pw_repeat, c[1]);
            click(pw, R.id.tv_submit);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the cases may finish the screen.
        assertFalse(pw.isFinishing());
    }

    @Test
    public void forgotPasswordByEmailSetsANewOneThatLogsIn() {
        server();
        // Recording starts before the first screen opens so the reset request is captured too.
        List<String> urls = TestSupport.sentUrls();
        UserForgetPwActivity forget = Robolectric.buildActivity(UserForgetPwActivity.class).setup().get();
        type(forget, R.id.et_phone, "lisi@example.com");
        click(forget, R.id.tv_next);
        UserPhoneVerCodeActivity ver = (UserPhoneVerCodeActivity) started(forget);
        // started() already pumped the looper until the code screen opened, and the toast is
        // expected to be in place by then.
        assertEquals(getString(R.string.send_vercode_suc), ShadowToast.getTextOfLatestToast());
        // An email account switches the hint to the mailbox wording.
        assertTrue(text(ver, R.id.tv_phone_hint).endsWith("的邮箱验证码"));
        // Reset codes are stored under type find, not under the registration type.
        type(ver, R.id.et_phone_vercode, code("lisi@example.com", "find"));
        click(ver, R.id.tv_verify);
        UserForgetSettingPwActivity pw = (UserForgetSettingPwActivity) started(ver);
        type(pw, R.id.et_pw, "newpass99");
        type(pw, R.id.et_pw_repeat, "newpass99");
        click(pw, R.id.tv_submit);
        waitFor(pw::isFinishing);
        assertEquals(getString(R.string.reset_pw_suc), ShadowToast.getTextOfLatestToast());
        assertFalse(urls.toString().contains("newpass99")); // the password goes in the body, not the address

        UserLoginActivity login = loginScreen();
        type(login, R.id.et_username, "lisi@example.com");
        type(login, R.id.et_password, "abcd1234");
        click(login, R.id.tv_login);
        // The previous password must now be refused.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.et_password, "newpass99");
        click(login, R.id.tv_login);
        waitFor(login::isFinishing);
        // The email account is seeded as user 20.
        assertEquals("20", BaseApplication.getInstance().user.getId());
    }

    @Test
    public void forgotPasswordRefusesUnknownAccountAndWrongCode() {
        server();
        UserForgetPwActivity forget = Robolectric.buildActivity(UserForgetPwActivity.class).setup().get();
        type(forget, R.id.et_phone, "13911112222");
        click(forget, R.id.tv_next);
        // An unknown account is refused by the server before any code screen opens.
        waitFor(() -> "该账号未注册".equals(ShadowToast.getTextOfLatestToast()));
        type(forget, R.id.et_phone, "13800138000");
        click(forget, R.id.tv_next);
        UserPhoneVerCodeActivity ver = (UserPhoneVerCodeActivity) started(forget);
        // Same choice of a code that cannot match the one sent.
        type(ver, R.id.et_phone_vercode, "000000".equals(code("13800138000", "find")) ? "111111" : "000000");
        click(ver, R.id.tv_verify);
        waitFor(() -> getString(R.string.check_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(ver).getNextStartedActivity());

        // a code gone stale by the last step: the refusal shows and the progress goes
        UserForgetSettingPwActivity pw = Robolectric.buildActivity(UserForgetSettingPwActivity.class, new Intent()
                .putExtra("strPhone", "13800138000").putExtra("verCode", "stale")).setup().get();
        type(pw, R.id.et_pw, "newpass99");
        type(pw, R.id.et_pw_repeat, "newpass99");
        click(pw, R.id.tv_submit);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog opened for the request must be gone once the refusal arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bindPhoneToLoggedInAccountShowsItInProfile() {
        BackendServer s = server();
        // User 20 is signed in from its seeded row, with no phone bind yet made in this test.
        signInAs(20);
        EditUseInfoActivity info = Robolectric.buildActivity(EditUseInfoActivity.class).setup().get();
        waitFor(() -> "李四".equals(text(info, R.id.tv_nickname))); // the profile's own reply, before it can rewrite the phone row
        click(info, R.id.gobind);
        UserLoginBindActivity bind = (UserLoginBindActivity) started(info);
        type(bind, R.id.et_phone, "13800138000");
        click(bind, R.id.tv_next);
        // A phone already in use is refused by the server, and no code is sent.
        waitFor(() -> "账号已注册".equals(ShadowToast.getTextOfLatestToast()));

        // Here the profile screen is the opener, so the final result lands on it and it shows the
        // new phone.
        bindNewPhone(info, bind, "13700137000");
        assertEquals("手机号(13700137000)", text(info, R.id.phone_num));
        assertEquals("13700137000", s.state.find("users", "id", 20).get("phone"));

        // a code gone stale by the last step is refused there, and the phone stays
        UserRegisterSettingPwActivity pw = Robolectric.buildActivity(UserRegisterSettingPwActivity.class, new Intent()
                .putExtra("strPhone", "13600136000").putExtra("verCode", "stale").putExtra("isbind", true)).setup().get();
        type(pw, R.id.et_pw, "abc12345");
        type(pw, R.id.et_pw_repeat, "abc12345");
        click(pw, R.id.tv_submit);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pw.isFinishing());
        // The server row keeps the phone bound just before.
        assertEquals("13700137000", s.state.find("users", "id", 20).get("phone"));
    }

    private static String getString(int id) {
        // Strings are read from the test Application's resources, so assertions follow the app's
        // own texts.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
