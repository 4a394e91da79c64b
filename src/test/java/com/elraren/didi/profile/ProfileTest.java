/*
 * Robolectric tests for the profile screens, run against the in-memory backend. They cover editing
 * user fields through child text screens, pop-ups and dialogs, the avatar pick-crop-upload flow,
 * the personal card, settings, the web pages and feedback. Screens are driven by clicking views.
 * Child activities are reached with TestSupport.next, and their results are fed back with answer,
 * since Robolectric returns no results by itself. Saves run asynchronously, so tests poll the
 * backend rows with waitFor, and settle waits for a screen's pending request to end before the
 * next action or the end of the test.
 */
package com.elraren.didi.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elraren.didi.R;
import com.elraren.didi.TestSupport;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.AboutUsActivity;
import com.elraren.didi.app.activity.AgreementActivity;
import com.elraren.didi.app.activity.EditTxtActivity;
import com.elraren.didi.app.activity.FeedbackActivity;
import com.elraren.didi.app.activity.HelpActivity;
import com.elraren.didi.app.activity.NewHelpActivity;
import com.elraren.didi.app.activity.PersonalInfoActivity;
import com.elraren.didi.app.activity.RelationMeActivity;
import com.elraren.didi.app.activity.SystemMsgActivity;
import com.elraren.didi.app.activity.EditUseInfoActivity;
import com.elraren.didi.app.activity.SettingActivity;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** Profile editing, the personal card, settings, the web pages and feedback. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Backend whose tables are read to confirm saves and changed to stage cases such as a newer
     * app version.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        // Unlike the red-packet tests, no sign-in happens here. Tests that need a user call signIn
        // themselves, so settings and feedback can also run as a guest.
        server = TestSupport.server();
    }

    @After
    public void tearDown() {
        TestSupport.finish();
    }

    // ---- helpers ---------------------------------------------------------------------------------------------

    /** Hands the finished child's result back to the screen that started it. */
    static void answer(Activity parent, Activity child) {
        // Only a finished child may answer. Its original intent, result code and result data go
        // back to the parent, as the system would deliver them.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Waits until the screen's pending request has answered (its progress toast is gone). */
    static void settle(Activity a) {
        // Polls a private progressToast field; a null value means no request is pending. The field
        // is looked up on BaseActivity itself because getDeclaredField does not search
        // superclasses.
        TestSupport.waitFor(() -> {
            try {
                java.lang.reflect.Field f = com.elraren.didi.app.activity.BaseActivity.class.getDeclaredField("progressToast");
                f.setAccessible(true);
                return f.get(a) == null;
            } catch (ReflectiveOperationException e) {
                // A missing field fails the test instead of leaving the wait to time out.
                throw new AssertionError(e);
            }
        });
    }

    static String toast() {
        // String.valueOf turns "no toast yet" into the text "null", so the equals checks never
        // meet a null.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static View byText(View root, String text) {
        // Depth-first search that returns the first TextView whose whole text equals the given
        // text, or null when none does.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = byText(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    static PopupWindow popup() {
        // The latest popup shown anywhere in the app, such as the sex picker or the feedback type
        // list.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Picks a row of the area dialog now showing by its name. */
    static void pickArea(String name) {
        // Called once for the province and again for the city, each time on whichever area dialog
        // is now the latest.
        Dialog d = ShadowDialog.getLatestDialog();
        ListView lv = d.findViewById(R.id.dialog_lv);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (name.equals(((com.elraren.didi.app.bean.Area) lv.getAdapter().getItem(i)).getName())) {
                // The item click passes a null view, with position and id both set to the row
                // index.
                lv.performItemClick(null, i, i);
                return;
            }
        }
        // A name missing from the list fails at once rather than leaving a later wait to time out.
        throw new AssertionError("no area " + name);
    }

    EditUseInfoActivity openProfile(String nickname) {
        // The edit screen is reached from the settings screen, so it is started the way a user
        // would start it.
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.layout_edit_useinfo).performClick();
        EditUseInfoActivity edit = (EditUseInfoActivity) TestSupport.next(setting);
        // The screen fills its fields from a request, so this waits until the expected nickname
        // shows before any edits start.
        TestSupport.waitFor(() -> nickname.equals(((TextView) edit.findViewById(R.id.tv_nickname)).getText().toString()));
        return edit;
    }

    /** Opens EditTxtActivity from a row, types, saves, and hands the answer back. */
    static void editText(EditUseInfoActivity edit, int row, String text) {
        // Each row opens the same text-editing screen.
        edit.findViewById(row).performClick();
        Activity txt = TestSupport.next(edit);
        assertTrue(txt instanceof EditTxtActivity);
        // The text screen shows either et_txt or et_txt2 depending on the row, so whichever is
        // visible gets the text.
        EditText et = txt.findViewById(R.id.et_txt).getVisibility() == View.VISIBLE
                ? txt.findViewById(R.id.et_txt) : txt.findViewById(R.id.et_txt2);
        et.setText(text);
        txt.findViewById(R.id.right_btn).performClick();
        // Saving may wait on the server, so the test polls until the screen closes before passing
        // its result back.
        TestSupport.waitFor(txt::isFinishing);
        answer(edit, txt);
    }

    Map<String, Object> user() {
        return server.state.find("users", "id", 1);
    }

    // ---- 1. edit profile -------------------------------------------------------------------------------------

    @Test
    public void profileTextsAndChoicesAreSavedAndShowAfterReopening() {
        TestSupport.signIn();
        EditUseInfoActivity edit = openProfile("夺宝达人");
        assertEquals("手机号(13800138000)", ((TextView) edit.findViewById(R.id.phone_num)).getText().toString());
        // With a phone number bound, the bind row is disabled.
        assertFalse(edit.findViewById(R.id.gobind).isEnabled());

        editText(edit, R.id.layout_nickname, "幸运星");
        editText(edit, R.id.layout_qq, "123456789");
        editText(edit, R.id.layout_sign, "每天都来夺宝");
        // A saved nickname also updates the app's in-memory user, not only the backend row.
        assertEquals("幸运星", BaseApplication.getInstance().user.getNickname());

        edit.findViewById(R.id.layout_sex).performClick();
        popup().getContentView().findViewById(R.id.btn_wonem).performClick();
        // The women's button is stored as sex code 2.
        TestSupport.waitFor(() -> num(user().get("sex")) == 2);
        settle(edit);
        // 改回原来的选择也会保存
        for (int[] pick : new int[][]{{R.id.btn_secrecy, 3}, {R.id.btn_wonem, 2}}) {
            // Each pair holds a button id and its stored code, 3 for secrecy and then 2 again.
            // Picking an earlier choice a second time must still save.
            edit.findViewById(R.id.layout_sex).performClick();
            popup().getContentView().findViewById(pick[0]).performClick();
            TestSupport.waitFor(() -> num(user().get("sex")) == pick[1]);
            settle(edit);
        }

        edit.findViewById(R.id.layout_birthday).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new java.util.ArrayList<>();
        // The pickers are collected in tree order, and the first three are set as year, month and
        // day. These values are stored as 1990-03-05.
        collect(picker.getWindow().getDecorView(), wheels);
        wheels.get(0).setValue(1990);
        wheels.get(1).setValue(3);
        wheels.get(2).setValue(5);
        byText(picker.getWindow().getDecorView(), "确定").performClick();
        TestSupport.waitFor(() -> "1990-03-05".equals(user().get("birthday")));
        settle(edit);

        edit.findViewById(R.id.layout_live_ads).performClick();
        pickArea("广东省");
        pickArea("深圳市");
        // The stored city is the code 4403, held as a Long, rather than the name shown on screen.
        TestSupport.waitFor(() -> Long.valueOf(4403).equals(user().get("now_city")));
        settle(edit);
        edit.findViewById(R.id.layout_hometown).performClick();
        pickArea("浙江省");
        pickArea("宁波市");
        TestSupport.waitFor(() -> Long.valueOf(3302).equals(user().get("old_city")));
        settle(edit);

        // A newly opened edit screen reads the saved values from the backend, so every field can
        // be checked after reopening.
        EditUseInfoActivity again = openProfile("幸运星");
        List<String> texts = TestSupport.texts(again.getWindow().getDecorView());
        for (String s : new String[]{"123456789", "每天都来夺宝", "女", "1990-03-05", "广东省 深圳市", "浙江省 宁波市"}) {
            assertTrue(s + " in " + texts, texts.contains(s));
        }
        settle(again);

        // 再改QQ：框里是原来的号码，不改就保存不会把它清掉
        again.findViewById(R.id.layout_qq).performClick();
        Activity qq = TestSupport.next(again);
        // The QQ screen opens filled with the saved number.
        assertEquals("123456789", ((EditText) qq.findViewById(R.id.et_txt)).getText().toString());
        qq.findViewById(R.id.right_btn).performClick();
        // Saving an unchanged number closes the screen and keeps the stored value.
        assertTrue(qq.isFinishing());
        assertEquals("123456789", user().get("qq"));
    }

    /**
     * Reads any stored numeric field as a long, so assertions can compare it with int literals.
     */
    static long num(Object v) {
        return com.elraren.didi.server.State.num(v);
    }

    static void collect(View v, List<NumberPicker> out) {
        // Recursively gathers every NumberPicker under the view, in child order.
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void avatarPickedCroppedIsUploadedAndServed() throws Exception {
        TestSupport.signIn();
        // External storage is marked as mounted before the avatar flow starts.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        EditUseInfoActivity edit = openProfile("夺宝达人");
        edit.findViewById(R.id.layout_head).performClick();
        popup().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        // Picking from the gallery starts an ACTION_PICK intent. Its answer is a file Uri to PNG
        // bytes written to a temp file.
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), png());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Once the pick is answered, the screen starts the system crop action.
        Intent crop = shadowOf(edit).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // 裁剪程序把结果写到应用指定的位置
        Files.write(new File(edit.cutUri.getPath()).toPath(), png());
        // The crop output has to exist at cutUri before the OK result arrives; the screen then
        // uploads it and shows "更新成功".
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
        TestSupport.waitFor(() -> "更新成功".equals(toast()));

        String avatar = String.valueOf(user().get("avatar"));
        // The stored avatar name starts with the user id 1, and the app's in-memory user holds the
        // same name.
        assertTrue(avatar, avatar.startsWith("avatar_1_"));
        assertEquals(avatar, BaseApplication.getInstance().user.getAvatar());
        Map<String, Object> upload = server.state.find("uploads", "name", avatar);
        // Fetching the served avatar URL must return exactly the bytes the backend stored for that
        // upload.
        try (InputStream in = new URL(HomeConfig.HOME_USER_IMG_WEBSITE + avatar).openStream()) {
            assertArrayEquals((byte[]) upload.get("bytes"), in.readAllBytes());
        }
    }

    @Test
    public void editTextRulesRefuseBadInput() {
        TestSupport.signIn();
        EditUseInfoActivity edit = openProfile("夺宝达人");
        edit.findViewById(R.id.layout_nickname).performClick();
        Activity nick = TestSupport.next(edit);
        EditText et = nick.findViewById(R.id.et_txt);
        et.setText("a");
        nick.findViewById(R.id.right_btn).performClick();
        // A single character is rejected for length.
        assertEquals("您输入的字符长度不对，请重新输入", toast());
        et.setText("一二三四五六七八九十十一");
        // Input is capped at ten characters, so the eleventh is dropped as it is typed.
        assertEquals("一二三四五六七八九十", et.getText().toString());
        et.setText("ab_1 2");
        nick.findViewById(R.id.right_btn).performClick();
        // By the time the save runs, the space has been stripped from "ab_1 2", leaving "ab_12".
        assertEquals("ab_12", et.getText().toString());
        TestSupport.waitFor(nick::isFinishing);

        edit.findViewById(R.id.layout_qq).performClick();
        Activity qq = TestSupport.next(edit);
        EditText q = qq.findViewById(R.id.et_txt);
        q.setText("1234");
        qq.findViewById(R.id.right_btn).performClick();
        // Four digits are refused on the screen itself, before any request is sent.
        assertEquals("请输入正确的QQ号码", toast());
        // 粘贴进来的非数字由后台拒绝
        ShadowToast.reset();
        q.setText("12345x");
        qq.findViewById(R.id.right_btn).performClick();
        TestSupport.waitFor(() -> "请输入正确的QQ号码".equals(toast()));
        assertFalse(qq.isFinishing());
        settle(qq);
        // After both refusals, the backend's qq field is still empty.
        assertEquals("", user().get("qq"));
    }

    // ---- 2. personal card and big avatar -----------------------------------------------------------------------

    @Test
    public void personalCardShowsTheUserAndOpensTheBigAvatar() {
        TestSupport.signIn();
        Intent card = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class)
                .putExtra("user", BaseApplication.getInstance().user);
        // The card gets the signed-in user through the "user" extra.
        Activity a = TestSupport.open(card);
        List<String> texts = TestSupport.texts(a.getWindow().getDecorView());
        // The card shows the phone number masked and the level together with the experience still
        // needed.
        for (String s : new String[]{"夺宝达人", "138****8000", "保密", "1200", "夺宝少校（还差800经验达到夺宝中校）"}) {
            assertTrue(s + " in " + texts, texts.contains(s));
        }
        a.findViewById(R.id.img_head).performClick();
        Intent big = shadowOf(a).getNextStartedActivity();
        // The big-avatar screen gets the original-size image URL, built from the original-image
        // base plus the user's file name.
        assertEquals(HomeConfig.HOME_USER_IMG_WEBSITE_ORG + "u1.jpg", big.getStringExtra("headUrl"));
        Activity pic = TestSupport.open(big);
        pic.findViewById(R.id.item_image).performClick();
        // Tapping the big image closes that screen.
        assertTrue(pic.isFinishing());
    }

    // ---- 3. settings ---------------------------------------------------------------------------------------------

    @Test
    public void settingsRowsCacheNoImagesAndUpdateCheck() throws Exception {
        Activity guest = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A guest sees none of the three account rows; after signing in, all three are visible.
        for (int id : new int[]{R.id.layout_edit_useinfo, R.id.layout_safe_setting, R.id.layout_logout}) {
            assertEquals(View.GONE, guest.findViewById(id).getVisibility());
        }
        TestSupport.signIn();
        Activity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        for (int id : new int[]{R.id.layout_edit_useinfo, R.id.layout_safe_setting, R.id.layout_logout}) {
            assertEquals(View.VISIBLE, s.findViewById(id).getVisibility());
        }

        File cached = new File(s.getCacheDir(), "pic.bin");
        // A 300 KB file in the cache directory. After clearing, the file is gone and the size
        // label no longer starts with 300.
        Files.write(cached.toPath(), new byte[300 * 1024]);
        s.findViewById(R.id.layout_clear_cache).performClick();
        byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "清除").performClick();
        assertFalse(cached.exists());
        assertFalse(((TextView) s.findViewById(R.id.tv_cache)).getText().toString().startsWith("300"));

        s.findViewById(R.id.sb_none_img).performClick();
        // The no-images switch writes its state to the system preferences.
        assertTrue(SystemPreferences.getBoolean(HomeConfig.KEY_IS_NONE_PIC, false));

        s.findViewById(R.id.layout_check_updates).performClick();
        TestSupport.waitFor(() -> "当前已是最新版本".equals(toast()));
        // Raising the stored version row's up_code to 2 makes the next check report an update with
        // its description.
        Map<String, Object> v = server.state.table("versions").get(0);
        v.put("up_code", 2L);
        v.put("up_des", "修复了一些问题");
        s.findViewById(R.id.layout_check_updates).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "修复了一些问题") != null);
        assertNotNull(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "暂不更新"));
        // Waits for the check request to end so cleanup does not run while a request is still
        // pending.
        settle(s);
    }

    // ---- 5. web pages ------------------------------------------------------------------------------------------

    @Test
    public void webPagesLoadTheirPagesAndShowTheNoNetworkPage() throws Exception {
        String token = TestSupport.signIn();
        // Each pair holds a screen class and the URL its web view must load. startsWith allows
        // extra query text after it.
        Object[][] pages = {
                {AboutUsActivity.class, HomeConfig.H5_ABOUT + "?vname=V1.0.0"},
                {AgreementActivity.class, HomeConfig.H5_AGREEMENT},
                {HelpActivity.class, HomeConfig.H5_HELP},
                {NewHelpActivity.class, HomeConfig.H5_NEW},
                {RelationMeActivity.class, HomeConfig.RELATIONME},
                {SystemMsgActivity.class, HomeConfig.H5_MSG_LIST + "?token=" + token},
        };
        for (Object[] p : pages) {
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) p[0]).setup().get();
            WebView web = a.findViewById(R.id.web);
            String url = shadowOf(web).getLastLoadedUrl();
            assertTrue(url, url.startsWith((String) p[1]));
            // Opens a real connection to the loaded URL, so each page must be served with status
            // 200.
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(url, 200, c.getResponseCode());
            WebViewClient client = shadowOf(web).getWebViewClient();
            // The RelationMe page skips the error checks below.
            if (p[0] == RelationMeActivity.class) continue;
            // Simulates a lookup failure through the screen's own WebViewClient; the screen then
            // shows its no-network page and title.
            client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_INTERNET_DISCONNECTED", url);
            assertEquals(p[0].toString(), View.VISIBLE, a.findViewById(R.id.no_net_page).getVisibility());
            assertEquals("找不到网页", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
            if (p[0] == AboutUsActivity.class) {
                // On the about page, the app_share address is intercepted and opens the share
                // popup instead of loading.
                assertTrue(client.shouldOverrideUrlLoading(web, HomeConfig.H5 + "app_share"));
                assertTrue(popup().isShowing());
            }
        }
    }

    @Test
    public void newHelpReadToTheEndCompletesTaskOne() {
        TestSupport.signIn();
        Activity a = Robolectric.buildActivity(NewHelpActivity.class).setup().get();
        ((WebView) a.findViewById(R.id.web)).scrollTo(0, 10);
        // Scrolling the page is expected to complete task 1, shown by a user_tasks row for that
        // task.
        TestSupport.waitFor(() -> !server.state.all("user_tasks", "task_id", 1).isEmpty());
        settle(a);
    }

    // ---- 6. feedback ---------------------------------------------------------------------------------------------

    @Test
    public void feedbackIsCheckedAndKept() {
        // Feedback is submitted without signing in, and each rule is checked with its own toast.
        Activity fb = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        View submit = fb.findViewById(R.id.tv_submit);
        submit.performClick();
        assertEquals("请选择问题类型", toast());
        fb.findViewById(R.id.layout_type).performClick();
        ListView types = (ListView) popup().getContentView();
        // Row 2 of the popup is the payment type, and it is stored as type 2.
        types.performItemClick(null, 2, 2);
        assertEquals("支付问题", ((TextView) fb.findViewById(R.id.tv_type_value)).getText().toString());
        submit.performClick();
        assertEquals("请输入您的联系方式", toast());
        EditText contact = fb.findViewById(R.id.et_contact_way), info = fb.findViewById(R.id.et_info);
        contact.setText("12345");
        submit.performClick();
        assertEquals("联系方式格式有误，请重新输入！", toast());
        contact.setText("lucky@example.com");
        info.setText("付款后没有收到夺宝号码");
        submit.performClick();
        // A valid contact passes, but this description is still refused as too short.
        assertEquals("请输入问题描述字数太少", toast());
        String content = "昨天用微信支付了一笔订单，钱已经扣了，但是我的夺宝记录里一直看不到这次购买的夺宝号码，请帮忙查一下是什么原因，谢谢。";
        info.setText(content);
        submit.performClick();
        TestSupport.waitFor(fb::isFinishing);
        assertEquals("提交成功，感谢您的反馈", toast());
        // The first stored feedback row must keep the chosen type, the contact and the full text.
        Map<String, Object> row = server.state.table("feedback").get(0);
        assertEquals(2L, num(row.get("type")));
        assertEquals("lucky@example.com", row.get("contact"));
        assertEquals(content, row.get("content"));
    }

    /** A small PNG to stand for a photo. */
    static byte[] png() throws Exception {
        // The PNG bytes are fetched from the backend's image address.
        try (InputStream in = new URL(HomeConfig.IMG + "photo.png").openStream()) {
            return in.readAllBytes();
        }
    }
}
