/*
 * Drives the share-post publishing and editing screens, the list of one's own posts and the user
 * home pages under Robolectric, against the BackendServer that server() returns. Each test checks
 * both what the screens show and what ends up in the backend tables under s.state. Tests open an
 * activity from an intent and act on its views. They follow each launch through the shadow's next
 * started activity, and hand results back with receiveResult because Robolectric does not deliver
 * them on its own. addPhoto plays the camera or gallery reply, MediaScanner answers the media
 * provider call, and click presses a dialog button found by its label.
 */
package com.elraren.didi.share;

import static com.elraren.didi.TestSupport.open;
import static com.elraren.didi.TestSupport.server;
import static com.elraren.didi.TestSupport.signIn;
import static com.elraren.didi.TestSupport.texts;
import static com.elraren.didi.TestSupport.waitFor;
import static com.elraren.didi.share.ShareTest.data;
import static com.elraren.didi.share.ShareTest.list;
import static com.elraren.didi.share.ShareTest.row;
import static com.elraren.didi.share.ShareTest.started;
import static com.elraren.didi.share.ShareTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elraren.didi.R;
import com.elraren.didi.TestSupport;
import com.elraren.didi.app.activity.MyOrderProgressActivity;
import com.elraren.didi.app.activity.MyShaiDanActivity;
import com.elraren.didi.app.activity.PersonalCenterActivity;
import com.elraren.didi.app.activity.PersonalInfoActivity;
import com.elraren.didi.app.activity.ShaiDanPublishActivity;
import com.elraren.didi.app.activity.ShaiDanShareInfoActivity;
import com.elraren.didi.app.activity.ShareEditSubmitSuccess;
import com.elraren.didi.app.activity.ShowGalleryOfBigPicActivity;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.server.BackendServer;
import com.elraren.didi.server.RecordArea;
import com.elraren.didi.server.State;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** Publishing and editing a post, my posts and the user home page. */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    /**
     * One fixed review text that passes the content-length checks: one copy is long enough, and
     * the rules test shows that eight copies exceed the maximum.
     */
    private static final String CONTENT = "这次中奖的扫地机器人已经收到了，包装完好，物流很快。用了一个星期，激光导航很准，不会乱撞家具，"
            + "扫拖一体省了不少事，噪音也不大，充一次电能把整个家打扫两遍。一元就换来这么好的东西，真是太幸运了，推荐大家都来试一试！";

    @After
    public void tearDown() {
        TestSupport.finish();
    }

    @Test
    public void publishFromReceivedGoodsUploadsPhotosAndShowsInMyPosts() throws Exception {
        BackendServer s = server();
        signIn();
        // Storage state and the MediaStore provider are set before the publish screen opens,
        // because the camera branch of addPhoto goes through them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        // Registers MediaScanner under MediaStore.AUTHORITY, so calls to the media authority reach
        // it and not a missing provider.
        Robolectric.buildContentProvider(MediaScanner.class).create(media);
        // Moves order 12 to status 5 with a new log entry; with it the progress list reaches four
        // rows, and the fourth carries the 去晒单 button.
        RecordArea.advance(s.state.find("orders", "id", 12), 5, "已签收", "您已确认收货，快去晒单吧");
        Activity progress = open(new Intent(RuntimeEnvironment.getApplication(), MyOrderProgressActivity.class)
                .putExtra("orderId", "12").putExtra("period_id", "1102").putExtra("status", 5)
                .putExtra("isVirtualGoods", 1).putExtra("allowShare", 1));
        ListView logs = progress.findViewById(R.id.lv_delivery_info);
        waitFor(() -> data(logs).getCount() == 4);
        View go = row(logs, 3).findViewById(R.id.tv_status_btn);
        assertEquals("去晒单", text(row(logs, 3), R.id.tv_status_btn));
        go.performClick();
        // started asserts the launched class and returns the intent, so the publish screen opens
        // with the extras the progress screen chose.
        Intent toPublish = started(progress, ShaiDanPublishActivity.class);
        Activity pub = open(toPublish);
        ((EditText) pub.findViewById(R.id.et_title)).setText("扫地机器人真好用");
        ((EditText) pub.findViewById(R.id.et_info)).setText(CONTENT);
        GridView grid = pub.findViewById(R.id.gv_phone);

        // one photo from the gallery is not enough
        addPhoto(pub, grid, R.id.btn_pick_photo);
        // The grid always ends with the "+" cell, so its count is photos plus one; 2 here means
        // one photo.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        pub.findViewById(R.id.tv_submit).performClick();
        // One photo stops the submit at the picture rule, and nothing is sent.
        assertEquals("至少上传3张图片", ShadowToast.getTextOfLatestToast());
        addPhoto(pub, grid, R.id.btn_take_photo);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        addPhoto(pub, grid, R.id.btn_pick_photo);
        waitFor(() -> grid.getAdapter().getCount() == 4);

        // the gallery removes the first photo
        String removed = (String) grid.getAdapter().getItem(0);
        // Remembers the file name in cell 0 before opening it in the big-picture gallery, so it
        // can later be shown absent from the uploaded pictures.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent toGallery = started(pub, ShowGalleryOfBigPicActivity.class);
        Activity gallery = open(toGallery);
        gallery.findViewById(R.id.img_del).performClick();
        // Deleting asks for confirmation; the photo goes only after 确定.
        click(ShadowDialog.getLatestDialog(), "确定");
        gallery.onBackPressed();
        // Hands the gallery's result code and intent back to the publish screen, which drops the
        // deleted photo: three photos become two, and the count with "+" is 3.
        shadowOf(pub).receiveResult(toGallery, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertEquals(3, grid.getAdapter().getCount());
        addPhoto(pub, grid, R.id.btn_pick_photo);
        waitFor(() -> grid.getAdapter().getCount() == 4);

        pub.findViewById(R.id.tv_submit).performClick();
        waitFor(pub::isFinishing);
        // Publishing from the received-goods route ends with result code 22, unlike 11 after
        // editing in myPostsShowReviewStatesAndEditNotPassedOne.
        assertEquals(22, shadowOf(pub).getResultCode());
        Map<String, Object> post = s.state.find("shares", "order_id", 12);
        List<?> pics = (List<?>) post.get("pictures");
        // Three pictures reach the backend even though four were added, and none of them is the
        // one deleted in the gallery.
        assertEquals(3, pics.size());
        assertTrue(!pics.contains(removed));
        // The new post is stored with is_pass 0, which the list below shows as 审核中; the order
        // moves from status 5 to 8.
        assertEquals(0, State.num(post.get("is_pass")));
        assertEquals(8, State.num(s.state.find("orders", "id", 12).get("status")));
        // the uploaded pictures are served back by name
        Map<String, Object> upload = s.state.find("uploads", "name", pics.get(0));
        // Fetches the first picture by name under HOME_USER_SHARE_WEBSITE and compares it byte for
        // byte with what the backend stored for that upload.
        try (InputStream in = new URL(HomeConfig.HOME_USER_SHARE_WEBSITE + pics.get(0)).openStream()) {
            assertArrayEquals((byte[]) upload.get("bytes"), in.readAllBytes());
        }

        Activity mine = open(new Intent(RuntimeEnvironment.getApplication(), MyShaiDanActivity.class));
        ListView lv = list(mine, R.id.lv_my_shaidan);
        // The user's four existing posts plus the new one make 5, and the new one comes first.
        waitFor(() -> data(lv).getCount() == 5);
        assertTrue(texts(row(lv, 0)).containsAll(List.of("扫地机器人真好用", "审核状态：审核中")));
    }

    @Test
    public void publishRulesRefuseWithTheirToasts() {
        server();
        signIn();
        Activity pub = open(new Intent(RuntimeEnvironment.getApplication(), ShaiDanPublishActivity.class)
                .putExtra("periodId", "1102").putExtra("orderId", "12"));
        EditText title = pub.findViewById(R.id.et_title), info = pub.findViewById(R.id.et_info);
        // Each case is title, content and expected toast. Each fixes the rule before it and breaks
        // the next, so together they fix the order submit checks in: title present, title length,
        // content present, content minimum, content maximum, then photos.
        String[][] cases = {
                {"", "", "请输入晒单标题"}, {"好东西", "", "标题不少于5个字"}, {"扫地机器人真好用", "", "请输入晒单内容"},
                {"扫地机器人真好用", "很好", "内容不少于100字"}, {"扫地机器人真好用", CONTENT.repeat(8), "内容不能超过800字"},
                {"扫地机器人真好用", CONTENT, "请上传3张以上的原创图片"}};
        for (String[] c : cases) {
            title.setText(c[0]);
            info.setText(c[1]);
            // No photos are ever added here, so the last case, with valid text, reaches the photo
            // rule.
            pub.findViewById(R.id.tv_submit).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // back asks first; 确定 leaves
        pub.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("退出此次编辑？"));
        click(d, "确定");
        assertTrue(pub.isFinishing());
    }

    @Test
    public void myPostsShowReviewStatesAndEditNotPassedOne() {
        BackendServer s = server();
        signIn();
        Activity mine = open(new Intent(RuntimeEnvironment.getApplication(), MyShaiDanActivity.class));
        ListView lv = list(mine, R.id.lv_my_shaidan);
        // User 1 has four posts: row 0 passed with a reward of 200, row 2 still pending, row 3 not
        // passed.
        waitFor(() -> data(lv).getCount() == 4);
        assertTrue(texts(row(lv, 0)).containsAll(List.of("电饭煲到手晒一晒", "审核状态：审核通过", "奖励福分：200")));
        assertTrue(texts(row(lv, 2)).contains("审核状态：审核中"));
        assertTrue(texts(row(lv, 3)).contains("审核状态：审核未通过"));
        lv.performItemClick(row(lv, 0), 0, 0);
        // Tapping a passed post opens its detail, identified by sId 9.
        assertEquals("9", started(mine, ShaiDanShareInfoActivity.class).getStringExtra("sId"));

        // edit the pending post: resubmitted for review, the success page, the list reloads
        row(lv, 2).findViewById(R.id.tv_to_edit).performClick();
        // The edit button on the pending row opens the publish screen filled with that post's
        // title and pictures.
        Intent toEdit = started(mine, ShaiDanPublishActivity.class);
        Activity pub = open(toEdit);
        EditText title = pub.findViewById(R.id.et_title);
        assertEquals("话费充值卡晒单等审核", title.getText().toString());
        // 4 means the post's three pictures plus the "+" cell.
        assertEquals(4, ((GridView) pub.findViewById(R.id.gv_phone)).getAdapter().getCount());
        title.setText("话费充值卡到账很快");
        pub.findViewById(R.id.tv_submit).performClick();
        waitFor(pub::isFinishing);
        started(pub, ShareEditSubmitSuccess.class);
        // An edit returns result 11, and the backend row for share 12 holds the new title.
        assertEquals(11, shadowOf(pub).getResultCode());
        assertEquals("话费充值卡到账很快", s.state.find("shares", "id", 12).get("title"));
        // Giving result 11 back to the list with no intent is enough to make it reload and show
        // the new title.
        shadowOf(mine).receiveResult(toEdit, 11, null);
        waitFor(() -> texts(row(lv, 2)).contains("话费充值卡到账很快"));
    }

    @Test
    public void myPostsEmptyPageLeadsToTheGoods() {
        BackendServer s = server();
        signIn();
        // Removes every post of user 1, so the list has nothing to load and the empty page shows.
        s.state.table("shares").removeIf(p -> State.same(p.get("user_id"), 1));
        Activity mine = open(new Intent(RuntimeEnvironment.getApplication(), MyShaiDanActivity.class));
        waitFor(() -> mine.findViewById(R.id.layout_my_shai_dan_record).getVisibility() == View.VISIBLE);
        mine.findViewById(R.id.tv_my_shai_dan_record).performClick();
        // The empty page's link opens the tab host at index 0.
        assertEquals(0, started(mine, TabHostActivity.class).getIntExtra("index", -1));
    }

    @Test
    public void ownHomePageShowsProfileAndTheThreeTabs() {
        server();
        signIn();
        // home_id and id belong to the signed-in user, which gives the "own" title and lets
        // unpassed posts open for editing.
        Activity a = open(new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class)
                .putExtra("home_id", "1000001").putExtra("id", "1"));
        assertEquals("我的个人中心", text(a, R.id.title_tv));
        waitFor(() -> "夺宝达人".equals(text(a, R.id.tv_name)));
        assertEquals("夺宝少校", text(a, R.id.tv_level));
        assertEquals("经验值：1200", text(a, R.id.tv_value));
        ListView lv = list(a, R.id.lv_personal_center);
        // The three tabs reload the same list: 10 records, 7 won goods, 4 posts.
        waitFor(() -> data(lv).getCount() == 10);
        assertTrue(texts(row(lv, 0)).containsAll(List.of("(第12期)智能手机 128G 全网通", "本期参与：8人次")));

        a.findViewById(R.id.tv_get_goods).performClick();
        waitFor(() -> data(lv).getCount() == 7);
        a.findViewById(R.id.tv_shaidan).performClick();
        waitFor(() -> data(lv).getCount() == 4);
        assertTrue(texts(row(lv, 2)).containsAll(List.of("话费充值卡晒单等审核", "(第85期)手机话费充值卡 100元")));
        // a post not yet passed opens for editing; the avatar opens the profile card
        lv.performItemClick(row(lv, 2), 3, 3);
        started(a, ShaiDanPublishActivity.class);
        a.findViewById(R.id.img_head).performClick();
        started(a, PersonalInfoActivity.class);
    }

    @Test
    public void otherUsersHomePageShowsPassedPostsAndPrivacyTexts() {
        server();
        signIn();
        Activity a = open(new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class)
                .putExtra("home_id", "1000002").putExtra("id", "2"));
        assertEquals("Ta的个人中心", text(a, R.id.title_tv));
        waitFor(() -> "幸运星".equals(text(a, R.id.tv_name)));
        // This user has no records, and the page shows the no-records text, not an empty list.
        waitFor(() -> "TA还没有夺宝记录哦 ～".equals(text(a, R.id.tv_none)));
        a.findViewById(R.id.tv_shaidan).performClick();
        ListView lv = list(a, R.id.lv_personal_center);
        // Another user's home page lists only passed posts: 2 here, and the won-goods tab also
        // holds 2.
        waitFor(() -> data(lv).getCount() == 2);
        assertTrue(texts(row(lv, 0)).contains("机械键盘手感超棒"));
        a.findViewById(R.id.tv_get_goods).performClick();
        waitFor(() -> data(lv).getCount() == 2);
        // the avatar opens the card: where the user lives and comes from, and the phone masked
        a.findViewById(R.id.img_head).performClick();
        List<String> card = texts(open(started(a, PersonalInfoActivity.class)).getWindow().getDecorView());
        // Passing card.toString() as the message prints every text on the card if the check fails.
        assertTrue(card.toString(), card.containsAll(List.of("广东省,深圳市", "江苏省,南京市", "139****9000")));

        // User 20's page shows a different text, the one about having no public records.
        Activity hidden = open(new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class)
                .putExtra("home_id", "1000020").putExtra("id", "20"));
        waitFor(() -> "TA没有公开的夺宝记录哦 ～".equals(text(hidden, R.id.tv_none)));
    }

    // ---- helpers ---------------------------------------------------------------------------------------------------

    /** Taps the "+" cell, picks camera or gallery, and hands a small picture back as the system would. */
    private static void addPhoto(Activity pub, GridView grid, int button) throws Exception {
        // Runs pending main-looper work so the grid has laid out its children before the last
        // child is read as the "+" cell.
        shadowOf(Looper.getMainLooper()).idle();
        View plus = grid.getChildAt(grid.getChildCount() - 1);
        grid.performItemClick(plus, grid.getChildCount() - 1, 0);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(button).performClick();
        // The intent the publish screen launched for camera or gallery is handed back in
        // receiveResult, so the result matches its request.
        Intent asked = shadowOf(pub).getNextStartedActivity();
        byte[] png;
        // The file name uses the grid count, which includes "+": the first call, with count 1,
        // fetches photo_1.png, the next photo_2.png, so each photo differs.
        try (InputStream in = new URL(HomeConfig.IMG + "photo_" + grid.getAdapter().getCount() + ".png").openStream()) {
            png = in.readAllBytes();
        }
        if (button == R.id.btn_take_photo) {
            // The camera branch returns no data, so the bytes are written first into the screen's
            // tempFile, and the result carries a null intent.
            Files.write(((ShaiDanPublishActivity) pub).tempFile.toPath(), png);
            shadowOf(pub).receiveResult(asked, Activity.RESULT_OK, null);
        } else {
            // The gallery branch writes the bytes to a temporary file and returns its file Uri as
            // the intent data.
            File photo = File.createTempFile("photo", ".png");
            Files.write(photo.toPath(), png);
            shadowOf(pub).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        }
    }

    /** The system's media scanner, which the platform asks when a camera is sent a file to write to. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true tells the platform the provider loaded. The other operations return
            // null or 0 and keep no data.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Clicks the first button in the dialog whose text equals label. If none matches, get(0)
     * throws and the test fails.
     */
    private static void click(Dialog d, String label) {
        List<View> found = new java.util.ArrayList<>();
        find(d.getWindow().getDecorView(), label, found);
        found.get(0).performClick();
    }

    /**
     * Walks the view tree depth first, parent before children, so buttons are collected in layout
     * order.
     */
    private static void find(View v, String label, List<View> out) {
        if (v instanceof Button && label.equals(((Button) v).getText().toString())) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), label, out);
        }
    }
}
