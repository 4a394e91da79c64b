/*
 * Drives the security settings screen and each of its rows end to end against the test backend,
 * with the user signed in under the account PHONE. Each test opens Settings, taps a row and walks
 * the chain of screens it starts: send a code, type the code the backend stored, verify, then
 * enter the new value. Every child's result is handed back to its parent in reverse order before
 * the security row's label is checked. The backend's state tables are read directly, both to fetch
 * sent codes and to confirm what was saved, so the asserts follow what the server stored rather
 * than only what the UI shows.
 */
package com.elraren.didi.profile;

import static com.elraren.didi.profile.ProfileTest.answer;
import static com.elraren.didi.profile.ProfileTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.TestSupport;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.BindEmailChangeActivity;
import com.elraren.didi.app.activity.BindPhoneNumChangeActivity;
import com.elraren.didi.app.activity.BindVerifyPhoneCodeActivity;
import com.elraren.didi.app.activity.EntryProtectionActivity;
import com.elraren.didi.app.activity.NoPwSetActivity;
import com.elraren.didi.app.activity.OpenSmallpay;
import com.elraren.didi.app.activity.PaymentPwActivity;
import com.elraren.didi.app.activity.PaymentPwSendCodeActivity;
import com.elraren.didi.app.activity.RevisePaymentPw;
import com.elraren.didi.app.activity.SecuritySettingsActivity;
import com.elraren.didi.app.activity.SettingActivity;
import com.elraren.didi.app.activity.SettingPaymentPw;
import com.elraren.didi.app.activity.SmallpayPwSendCodeActivity;
import com.elraren.didi.app.activity.UserEditPwActivity;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.server.BackendServer;
import com.elraren.didi.server.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** Security settings (from Settings) and each of its rows. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    /**
     * Account saved as the signed-in login in setUp and used as the account codes are looked up
     * under; the screens show it masked as 138****8000.
     */
    private static final String PHONE = "13800138000";
    /**
     * Backend created fresh in setUp; its state holds the users and codes tables the helpers read.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        // Server first, then sign-in, then the saved account: the helpers and screens below rely
        // on all three being in place.
        server = TestSupport.server();
        TestSupport.signIn();
        SystemPreferences.save(HomeConfig.KEY_ACCOUNT, PHONE);
    }

    @After
    public void tearDown() {
        TestSupport.finish();
    }

    /**
     * The signed-in user's row, found by id 1 in the users table; tests put into or read from this
     * map directly.
     */
    Map<String, Object> user() {
        return server.state.find("users", "id", 1);
    }

    /** The newest unused code sent to an account for a purpose, as the user reads it in the SMS or e-mail. */
    String code(String account, String type) {
        // Holds the state object's monitor for the whole scan, so it does not interleave with any
        // other code that synchronizes on the same object.
        synchronized (server.state) {
            String code = null;
            // Keeps overwriting code with each unused row of the matching type, so the last one in
            // the order all() returns wins; null when no such row exists.
            for (Map<String, Object> c : server.state.all("codes", "account", account)) {
                if (State.same(c.get("type"), type) && State.num(c.get("used")) == 0) code = State.text(c.get("code"));
            }
            return code;
        }
    }

    /** Settings → 安全设置: fetches the settings and opens the security screen with them. */
    static SecuritySettingsActivity security() {
        // Opens Settings for real and taps its security row; the security screen is only started
        // once that tap's work completes, so it is awaited rather than taken at once.
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.layout_safe_setting).performClick();
        return (SecuritySettingsActivity) started(setting);
    }

    /** Waits for the screen that an activity starts (after a reply) and opens it. */
    static Activity started(Activity from) {
        // Polls until the activity has queued a start, then hands the started screen over via
        // TestSupport.next.
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return TestSupport.next(from);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Sends the code (retry), types what arrived for the account and verifies. */
    void sendAndVerify(Activity a, int retry, int field, int verify, String account, String type) {
        // Tapping retry sends the code request; the verify button turning enabled is taken as the
        // sign that the send came back.
        a.findViewById(retry).performClick();
        try {
            TestSupport.waitFor(() -> a.findViewById(verify).isEnabled());
        } catch (AssertionError e) {
            // On timeout, the latest toast goes into the failure message, so a refused send says
            // why.
            throw new AssertionError("not sent: " + toast(), e);
        }
        // Settles the screen before the stored code is read, so the code row for this send is the
        // one found.
        ProfileTest.settle(a);
        // Types exactly what the backend stored for this account and type, so only the server's
        // own check decides the outcome.
        type(a, field, code(account, type));
        a.findViewById(verify).performClick();
    }

    /** Hands a child's result back once it has finished. */
    static void back(Activity parent, Activity child) {
        // A child returns its result only when it finishes; handing it to the parent earlier would
        // deliver nothing.
        TestSupport.waitFor(child::isFinishing);
        answer(parent, child);
    }

    void waitShown(SecuritySettingsActivity sec, int id, String text) {
        // Polls because the security screen updates its labels only after the returned result
        // triggers a refresh.
        TestSupport.waitFor(() -> text.equals(text(sec, id)));
    }

    // ---- login password ----------------------------------------------------------------------------------------

    @Test
    public void loginPasswordIsChangedFromTheSecurityScreen() {
        SecuritySettingsActivity sec = security();
        // Captured before the change so the check below covers every address sent during it.
        java.util.List<String> urls = TestSupport.sentUrls();
        assertEquals("修改", text(sec, R.id.tv_security_login_pwd));
        assertEquals("138****8000", text(sec, R.id.tv_security_bind_phone));
        sec.findViewById(R.id.layout_security_login_pwd).performClick();
        Activity pw = TestSupport.next(sec);
        assertTrue(pw instanceof UserEditPwActivity);
        assertEquals("账户名：138****8000", text(pw, R.id.tv_account));
        type(pw, R.id.et_old_pw, "test1234");
        type(pw, R.id.et_new_pw, "lucky2024");
        type(pw, R.id.et_new_pw_again, "lucky2024");
        pw.findViewById(R.id.right_btn).performClick();
        back(sec, pw);
        assertEquals("密码修改成功", toast());
        assertEquals("lucky2024", user().get("password"));
        // A password appearing in any sent address, query string included, fails the test.
        assertFalse(urls.toString().contains("lucky2024")); // the passwords go in the body, not the address
        ProfileTest.settle(sec);
    }

    @Test
    public void loginPasswordRulesAndWrongOldPasswordAreRefused() {
        SecuritySettingsActivity sec = security();
        sec.findViewById(R.id.layout_security_login_pwd).performClick();
        Activity pw = TestSupport.next(sec);
        // Each row is old password, new, repeated new, and the toast expected. The cases cover:
        // too short; 8 letters with no second kind of character; new equal to old; repeat not
        // matching. All are refused locally, so the toast is read at once without waiting.
        String[][] cases = {
                {"test1234", "short1", "short1", "请输入8位以上密码"},
                {"test1234", "abcdefgh", "abcdefgh", "密码格式有误，请输入8-20位字母、数字或符号两种或以上组合"},
                {"test1234", "test1234", "test1234", pw.getString(R.string.new_old_pwd_agreed)},
                {"test1234", "lucky2024", "lucky2025", pw.getString(R.string.check_pwd_repeat_hint)},
        };
        for (String[] c : cases) {
            type(pw, R.id.et_old_pw, c[0]);
            type(pw, R.id.et_new_pw, c[1]);
            type(pw, R.id.et_new_pw_again, c[2]);
            pw.findViewById(R.id.right_btn).performClick();
            assertEquals(c[3], toast());
        }
        // Passes the local rules, so the refusal has to come from the server; hence the wait for
        // the toast, and the stored password is unchanged.
        type(pw, R.id.et_old_pw, "wrong1234");
        type(pw, R.id.et_new_pw, "lucky2024");
        type(pw, R.id.et_new_pw_again, "lucky2024");
        pw.findViewById(R.id.right_btn).performClick();
        TestSupport.waitFor(() -> "原密码错误".equals(toast()));
        assertTrue(!pw.isFinishing());
        assertEquals("test1234", user().get("password"));
    }

    // ---- phone and e-mail ---------------------------------------------------------------------------------------

    @Test
    public void boundPhoneIsVerifiedThenChanged() {
        SecuritySettingsActivity sec = security();
        sec.findViewById(R.id.layout_security_bind_phone).performClick();
        Activity verify = TestSupport.next(sec);
        assertTrue(verify instanceof BindVerifyPhoneCodeActivity);
        assertEquals("您当前绑定的手机号码:138****8000", text(verify, R.id.tv_phone_hint));
        // First step, with type 3: proves control of the current phone before a new number can be
        // entered.
        sendAndVerify(verify, R.id.tv_retry, R.id.et_phone_vercode, R.id.tv_verify, PHONE, "3");
        // The change screen is started only after the verify reply arrives, so it is awaited.
        Activity change = started(verify);
        assertTrue(change instanceof BindPhoneNumChangeActivity);
        type(change, R.id.et_phone_num, "13600136000");
        // Second step, with type 4: the code is sent to, and looked up under, the new number, not
        // the old account.
        sendAndVerify(change, R.id.tv_retry, R.id.et_phone_vercode, R.id.tv_submit, "13600136000", "4");
        // 等验证结果时又改了输入框：记下的仍是验证过的号码
        type(change, R.id.et_phone_num, "13600136001");
        // The change screen's result reaches the verify screen first; the app's user must already
        // hold the verified number, not the text typed afterwards.
        back(verify, change);
        assertEquals("13600136000", BaseApplication.getInstance().user.getPhone());
        back(sec, verify);
        // The label shows the new number masked the same way, with the first three and last four
        // digits kept.
        waitShown(sec, R.id.tv_security_bind_phone, "136****6000");
        assertEquals("13600136000", user().get("phone"));
    }

    @Test
    public void emailIsBoundAfterVerifyingThePhone() {
        SecuritySettingsActivity sec = security();
        assertEquals("未绑定", text(sec, R.id.tv_security_bind_email));
        sec.findViewById(R.id.layout_security_bind_email).performClick();
        Activity verify = TestSupport.next(sec);
        assertEquals("您当前绑定的手机号码:138****8000", text(verify, R.id.tv_phone_hint));
        // Binding an e-mail also starts by verifying the phone, using type 6, and the e-mail's own
        // code is looked up with the same type under the address.
        sendAndVerify(verify, R.id.tv_retry, R.id.et_phone_vercode, R.id.tv_verify, PHONE, "6");
        Activity change = started(verify);
        assertTrue(change instanceof BindEmailChangeActivity);
        type(change, R.id.et_email, "lucky@example.com");
        sendAndVerify(change, R.id.tv_retry, R.id.et_email_vercode, R.id.tv_submit, "lucky@example.com", "6");
        back(verify, change);
        back(sec, verify);
        // E-mail masking keeps the first two characters of the local part and the whole domain.
        waitShown(sec, R.id.tv_security_bind_email, "lu****@example.com");
    }

    @Test
    public void wrongCodesAndTakenPhonesAreRefused() {
        // Copies the signed-in user into a second row with a fresh id and another phone, so that
        // number is already taken when the change screen offers it.
        Map<String, Object> other = new java.util.LinkedHashMap<>(user());
        other.put("id", server.state.nextId("users"));
        other.put("phone", "13700137000");
        server.state.table("users").add(other);
        SecuritySettingsActivity sec = security();
        sec.findViewById(R.id.layout_security_bind_phone).performClick();
        Activity verify = TestSupport.next(sec);
        verify.findViewById(R.id.tv_retry).performClick();
        TestSupport.waitFor(() -> verify.findViewById(R.id.tv_verify).isEnabled());
        // Picks a code that must differ from the stored one: 111111 if the real code happens to be
        // 000000, else 000000.
        type(verify, R.id.et_phone_vercode, "000000".equals(code(PHONE, "3")) ? "111111" : "000000");
        verify.findViewById(R.id.tv_verify).performClick();
        TestSupport.waitFor(() -> "验证码错误".equals(toast()));
        // A wrong code leaves the verify screen where it is, with nothing started.
        assertEquals(null, shadowOf(verify).peekNextStartedActivity());

        // A second send then verifies properly, so the change screen is reached with the correct
        // code.
        sendAndVerify(verify, R.id.tv_retry, R.id.et_phone_vercode, R.id.tv_verify, PHONE, "3");
        Activity change = started(verify);
        type(change, R.id.et_phone_num, "13700137000");
        change.findViewById(R.id.tv_retry).performClick();
        // The taken number is refused already at the send step.
        TestSupport.waitFor(() -> "该手机号已被其他账号绑定".equals(toast()));

        // 支付密码等需要先绑定手机
        user().put("phone", "");
        // Cleared on the server row, so the freshly opened screen fetches settings with no phone
        // and blocks the payment password row.
        SecuritySettingsActivity noPhone = security();
        noPhone.findViewById(R.id.layout_security_pay_pwd).performClick();
        assertEquals("请先绑定手机号", toast());
    }

    // ---- payment password ---------------------------------------------------------------------------------------

    @Test
    public void paymentPasswordIsSetChangedAndTurnedOff() {
        SecuritySettingsActivity sec = security();
        java.util.List<String> urls = TestSupport.sentUrls();
        assertEquals("未开启", text(sec, R.id.tv_security_pay_pwd));
        sec.findViewById(R.id.layout_security_pay_pwd).performClick();
        Activity pay = TestSupport.next(sec);
        assertTrue(pay instanceof PaymentPwActivity);
        // Turning the switch on asks for phone verification, type 8, on the same screen before the
        // set screen starts.
        pay.findViewById(R.id.sb_payment_pw).performClick();
        sendAndVerify(pay, R.id.tv_payment_pw_retry, R.id.et_payment_pw_phone_vercode, R.id.tv_payment_pw_verify, PHONE, "8");
        Activity set = started(pay);
        assertTrue(set instanceof SettingPaymentPw);
        type(set, R.id.et_revise_pay_pw, "123456");
        type(set, R.id.et_revise_pay_pw_again, "123456");
        set.findViewById(R.id.tv_revise_pay_confirm).performClick();
        back(pay, set);
        back(sec, pay);
        // Both the label and the stored pay_password confirm the switch was turned on.
        waitShown(sec, R.id.tv_security_pay_pwd, "已开启");
        assertEquals("123456", user().get("pay_password"));

        // 修改：验证手机后设新密码
        sec.findViewById(R.id.layout_security_pay_pwd).performClick();
        pay = TestSupport.next(sec);
        // Changing goes through a separate send-code screen, type 9, and a revise screen, so three
        // results are handed back, innermost first.
        pay.findViewById(R.id.rl_payment_pw).performClick();
        Activity send = TestSupport.next(pay);
        assertTrue(send instanceof PaymentPwSendCodeActivity);
        sendAndVerify(send, R.id.tv_payment_pw_retry_send_code, R.id.et_payment_pw_phone_vercode_send_code,
                R.id.tv_payment_pw_verify_send_code, PHONE, "9");
        Activity revise = started(send);
        assertTrue(revise instanceof RevisePaymentPw);
        type(revise, R.id.et_revise_pay_pw, "654321");
        type(revise, R.id.et_revise_pay_pw_again, "654321");
        revise.findViewById(R.id.tv_revise_pay_confirm).performClick();
        back(send, revise);
        back(pay, send);
        back(sec, pay);
        // Polled because the stored value only changes once the last result round-trip finishes.
        TestSupport.waitFor(() -> "654321".equals(user().get("pay_password")));
        // Neither the first nor the changed payment password may appear in any sent address.
        assertFalse(urls.toString().contains("123456") || urls.toString().contains("654321"));
        ProfileTest.settle(sec);

        // 关闭
        sec.findViewById(R.id.layout_security_pay_pwd).performClick();
        Activity off = TestSupport.next(sec);
        off.findViewById(R.id.sb_payment_pw).performClick();
        // Turning the switch off needs only a verification on the same screen, type 34, with no
        // child screen.
        sendAndVerify(off, R.id.tv_payment_pw_retry, R.id.et_payment_pw_phone_vercode, R.id.tv_payment_pw_verify, PHONE, "34");
        back(sec, off);
        waitShown(sec, R.id.tv_security_pay_pwd, "未开启");
    }

    // ---- small no-password payment -------------------------------------------------------------------------------

    @Test
    public void smallNoPasswordPaymentIsTurnedOnChangedAndOff() {
        SecuritySettingsActivity sec = security();
        sec.findViewById(R.id.layout_security_small_pay).performClick();
        Activity set = TestSupport.next(sec);
        assertTrue(set instanceof NoPwSetActivity);
        // Turning the switch on verifies the phone with type 35, then starts the amount screen.
        set.findViewById(R.id.iv_no_pw_switch).performClick();
        sendAndVerify(set, R.id.tv_no_pw_retry, R.id.et_no_pw_phone_vercode, R.id.tv_no_pw_verify, PHONE, "35");
        Activity open = started(set);
        assertTrue(open instanceof OpenSmallpay);
        open.findViewById(R.id.radio_100).performClick();
        open.findViewById(R.id.open_smallpay_confirm).performClick();
        back(set, open);
        back(sec, set);
        waitShown(sec, R.id.tv_security_small_pay, "已开启");
        // The 100 option is stored as small_free 100.
        assertEquals(100L, State.num(user().get("small_free")));

        // 修改金额：自定义
        sec.findViewById(R.id.layout_security_small_pay).performClick();
        set = TestSupport.next(sec);
        set.findViewById(R.id.rl_no_pw).performClick();
        Activity send = TestSupport.next(set);
        assertTrue(send instanceof SmallpayPwSendCodeActivity);
        sendAndVerify(send, R.id.tv_payment_pw_retry_send_code, R.id.et_payment_pw_phone_vercode_send_code,
                R.id.tv_payment_pw_verify_send_code, PHONE, "37");
        Activity change = started(send);
        change.findViewById(R.id.other_money).performClick();
        // Choosing the custom amount with an empty field is refused locally with a toast and
        // nothing is sent; 300 is then accepted.
        type(change, R.id.open_smallpay_money, "");
        change.findViewById(R.id.open_smallpay_confirm).performClick();
        assertEquals("不能为空", toast());
        type(change, R.id.open_smallpay_money, "300");
        change.findViewById(R.id.open_smallpay_confirm).performClick();
        back(send, change);
        back(set, send);
        back(sec, set);
        TestSupport.waitFor(() -> State.num(user().get("small_free")) == 300);
        ProfileTest.settle(sec);

        // 关闭：确认对话框
        sec.findViewById(R.id.layout_security_small_pay).performClick();
        Activity off = TestSupport.next(sec);
        off.findViewById(R.id.iv_no_pw_switch).performClick();
        // Switching off needs no code, only the confirm dialog; the dialog's button is found by
        // its text in the latest dialog's view tree.
        ProfileTest.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        // Waits for the server to store 0 before the result is handed back, so the security
        // screen's refresh reads the turned-off state.
        TestSupport.waitFor(() -> State.num(user().get("small_free")) == 0);
        ProfileTest.settle(off);
        back(sec, off);
        waitShown(sec, R.id.tv_security_small_pay, "未开启");
    }

    // ---- login protection ---------------------------------------------------------------------------------------

    @Test
    public void loginProtectionIsTurnedOnAndOff() {
        SecuritySettingsActivity sec = security();
        // Two passes toggle the same switch: the first expects the label 已开启 and the second 未开启,
        // so the state starts off and each tap flips it.
        for (String shown : List.of("已开启", "未开启")) {
            sec.findViewById(R.id.layout_security_login_protect).performClick();
            Activity p = TestSupport.next(sec);
            assertTrue(p instanceof EntryProtectionActivity);
            p.findViewById(R.id.sb_protection).performClick();
            back(sec, p);
            waitShown(sec, R.id.tv_security_login_protect, shown);
        }
    }
}
