/*
 * Tests the share-post screens: the feed, the posts of one goods, a post's detail, its comments
 * and the share board, all against the BackendServer from server(). Each test opens an activity by
 * intent, waits for its lists to load, acts on row views, and checks screen text, the launched
 * intents, result codes and backend tables. The package-level static helpers at the end are shared
 * with PostsTest. They reach the real ListView inside the pull-to-refresh wrapper, unwrap header
 * adapters, render rows, read TextViews, and assert the class of the next launched activity.
 */
package com.elraren.didi.share;

import static com.elraren.didi.TestSupport.idleFor;
import static com.elraren.didi.TestSupport.open;
import static com.elraren.didi.TestSupport.next;
import static com.elraren.didi.TestSupport.server;
import static com.elraren.didi.TestSupport.signIn;
import static com.elraren.didi.TestSupport.texts;
import static com.elraren.didi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.TestSupport;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.PersonalCenterActivity;
import com.elraren.didi.app.activity.ShaiDanForGoodsActivity;
import com.elraren.didi.app.activity.ShaiDanShareActivity;
import com.elraren.didi.app.activity.ShaiDanShareCommentActivity;
import com.elraren.didi.app.activity.ShaiDanShareInfoActivity;
import com.elraren.didi.app.activity.UserLoginActivity;
import com.elraren.didi.app.customView.MyListView;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.server.BackendServer;
import com.elraren.didi.server.State;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Share posts: the feed, the posts of one goods, the post detail, comments and the share board. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @After
    public void tearDown() {
        TestSupport.finish();
    }

    @Test
    public void feedShowsPostsLikesOnceAndPages() {
        BackendServer s = server();
        Activity a = open(new Intent(RuntimeEnvironment.getApplication(), ShaiDanShareActivity.class));
        ListView lv = list(a, R.id.lv_my_shaidan);
        // The first page holds ten posts; the eleventh arrives only after paging.
        waitFor(() -> data(lv).getCount() == 10);
        List<String> first = texts(row(lv, 0));
        // Besides name, goods and title, row 0 shows the counts "2" and "12"; "2" is the like
        // count that the tap below raises.
        assertTrue(first.toString(), first.containsAll(List.of("小明同学", "(第18期)加油卡 200元", "加油卡到手了，开车不愁", "2", "12")));

        // like: +1 once; a second tap is refused by the stand-in and the count stays
        row(lv, 0).findViewById(R.id.tv_support_num).performClick();
        // One tap raises the like count from 2 to 3 and disables the button.
        waitFor(() -> "3".equals(text(row(lv, 0), R.id.tv_support_num)));
        assertFalse(row(lv, 0).findViewById(R.id.tv_support_num).isEnabled());
        row(lv, 0).findViewById(R.id.tv_support_num).performClick();
        idleFor(300);
        // The backend holds three hits for share 1, the two it started with plus this one, so the
        // second tap added none.
        waitFor(() -> s.state.all("share_hits", "share_id", 1).size() == 3);
        // the refusal shows nothing: wait until its reply is in (the app holds no request any more)
        waitFor(() -> {
            boolean[] open = {false};
            BaseApplication.getInstance().getRequestQueue().cancelAll(r -> {
                open[0] = true;
                return false;
            });
            return !open[0];
        });
        // Once that reply is in, the shown count is still 3.
        assertEquals("3", text(row(lv, 0), R.id.tv_support_num));

        // paging: the eleventh post comes with the second page
        lv.setSelection(data(lv).getCount() - 1);
        idleFor(500);
        waitFor(() -> data(lv).getCount() == 11);
        assertTrue(texts(row(lv, 10)).contains("加油卡已经用上了"));

        // avatar → the poster's home page; comment count → comments; row → detail
        row(lv, 1).findViewById(R.id.rl_img_user).performClick();
        // Row 1 belongs to user 1000002, whose home page the avatar opens; its comment count opens
        // comments for sId 2.
        assertEquals("1000002", started(a, PersonalCenterActivity.class).getStringExtra("home_id"));
        row(lv, 1).findViewById(R.id.tv_comment_num).performClick();
        assertEquals("2", started(a, ShaiDanShareCommentActivity.class).getStringExtra("sId"));
        lv.performItemClick(row(lv, 2), 2, 2);
        // Item position 2 opens the detail with sId 3.
        assertEquals("3", started(a, ShaiDanShareInfoActivity.class).getStringExtra("sId"));
    }

    @Test
    public void feedWithoutPostsShowsEmptyPage() {
        BackendServer s = server();
        s.state.table("shares").clear();
        Activity a = open(new Intent(RuntimeEnvironment.getApplication(), ShaiDanShareActivity.class));
        waitFor(() -> a.findViewById(R.id.layout_my_shai_dan_record).getVisibility() == View.VISIBLE);
        // With no posts the empty layout shows and the list is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.lv_my_shaidan).getVisibility());
    }

    @Test
    public void goodsPostsListLikeAndEmptyPage() {
        server();
        Activity a = open(new Intent(RuntimeEnvironment.getApplication(), ShaiDanForGoodsActivity.class)
                .putExtra("pId", "12").putExtra("goodsName", "手机话费充值卡 100元"));
        ListView lv = list(a, R.id.lv_shaidan);
        // Goods 12 has two posts from different periods, 87 and 86.
        waitFor(() -> data(lv).getCount() == 2);
        assertTrue(texts(row(lv, 0)).containsAll(List.of("快乐每一天", "(第87期)手机话费充值卡 100元", "话费卡秒到账好方便")));
        assertTrue(texts(row(lv, 1)).contains("(第86期)手机话费充值卡 100元"));
        row(lv, 0).findViewById(R.id.tv_support_num).performClick();
        waitFor(() -> "1".equals(text(row(lv, 0), R.id.tv_support_num)));
        row(lv, 0).findViewById(R.id.tv_support_num).performClick();
        // On this screen a second like is refused with the 点赞失败 toast, while in the feed the
        // refusal shows nothing.
        waitFor(() -> "点赞失败".equals(ShadowToast.getTextOfLatestToast()));

        Activity none = open(new Intent(RuntimeEnvironment.getApplication(), ShaiDanForGoodsActivity.class)
                .putExtra("pId", "4").putExtra("goodsName", "轻薄笔记本电脑 14英寸"));
        // Goods 4 has no posts, so its empty layout shows.
        waitFor(() -> none.findViewById(R.id.layout_my_shai_dan_forgoods).getVisibility() == View.VISIBLE);
    }

    @Test
    public void detailShowsHeaderPicturesCommentsAndLikes() {
        server();
        Activity a = open(new Intent(RuntimeEnvironment.getApplication(), ShaiDanShareInfoActivity.class).putExtra("sId", "1"));
        // The footer appears only once loading is done, so it signals that the header fields are
        // filled.
        waitFor(() -> a.findViewById(R.id.layout_footer).getVisibility() == View.VISIBLE);
        assertEquals("小明同学", text(a, R.id.tv_name));
        assertEquals("获得商品：(第18期)加油卡 200元", text(a, R.id.tv_goods_name));
        assertEquals("本期参与：12人次", text(a, R.id.tv_join_num));
        assertEquals("幸运号码：10000102", text(a, R.id.tv_lucky_no));
        assertEquals("加油卡到手了，开车不愁", text(a, R.id.tv_title));
        assertEquals("200", text(a, R.id.tv_get_point));
        MyListView pics = a.findViewById(R.id.lv_img);
        assertEquals(3, pics.getAdapter().getCount());

        // comments, newest first, ten a page; the eleventh and twelfth come with scrolling
        ListView lv = list(a, R.id.lv_comment);
        waitFor(() -> data(lv).getCount() == 10);
        // Reads comments by rendering rows from the data adapter, since row would unwrap the same
        // adapter; the newest, comment 12, comes first.
        View c0 = data(lv).getView(0, null, lv);
        assertTrue(texts(c0).contains("第12条评论，恭喜中奖！"));
        // A comment like raises its count from 2 to 3.
        assertEquals("2", text(c0, R.id.tv_comment_support));
        c0.findViewById(R.id.tv_comment_support).performClick();
        waitFor(() -> "3".equals(text(data(lv).getView(0, null, lv), R.id.tv_comment_support)));
        // Selecting near the end loads the second page, bringing the total to 12.
        lv.setSelection(lv.getCount() - 2);
        idleFor(500);
        waitFor(() -> data(lv).getCount() == 12);

        // like the post: the button is spent and the result tells the list
        a.findViewById(R.id.layout_support).performClick();
        waitFor(() -> !a.findViewById(R.id.layout_support).isEnabled());
        // Liking the post sets result 11 with isHitSuc true, so the list screen that opened the
        // detail can update.
        assertEquals(11, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isHitSuc", false));

        // a comment written on the comments screen shows first when its result comes back, without repeated rows
        signIn();
        a.findViewById(R.id.layout_comment).performClick();
        Activity comments = next(a);
        waitFor(() -> data(list(comments, R.id.lv_comment)).getCount() == 10);
        ((EditText) comments.findViewById(R.id.et_info)).setText("又中了一次");
        comments.findViewById(R.id.tv_send).performClick();
        waitFor(() -> shadowOf(comments).getResultCode() == 11);
        // Hands the comments screen's result to the detail as if it had closed.
        shadowOf(a).receiveResult(comments.getIntent(), 11, shadowOf(comments).getResultIntent());
        waitFor(() -> texts(data(lv).getView(0, null, lv)).contains("又中了一次"));
        // The count is 10, not 13: the result reloads the first page with the new comment on top,
        // and the twelve rows already shown are not kept.
        assertEquals(10, data(lv).getCount());
    }

    @Test
    public void commentGuestGoesToLoginEmptyRefusedAndNewCommentShows() {
        BackendServer s = server();
        Activity a = open(new Intent(RuntimeEnvironment.getApplication(), ShaiDanShareCommentActivity.class).putExtra("sId", "2"));
        ListView lv = list(a, R.id.lv_comment);
        // Post 2 starts with one comment; as a guest, send opens login instead.
        waitFor(() -> data(lv).getCount() == 1);
        a.findViewById(R.id.tv_send).performClick();
        started(a, UserLoginActivity.class);

        signIn();
        EditText et = a.findViewById(R.id.et_info);
        // Text of spaces only counts as empty and is refused with a toast.
        et.setText("   ");
        a.findViewById(R.id.tv_send).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        // "真 不错" shows as "真不错", so the space is removed before it is sent.
        et.setText("真 不错");
        a.findViewById(R.id.tv_send).performClick();
        waitFor(() -> data(lv).getCount() == 2);
        assertTrue(texts(data(lv).getView(0, null, lv)).containsAll(List.of("夺宝达人", "真不错")));
        assertEquals("", et.getText().toString());
        assertEquals(11, shadowOf(a).getResultCode());
        // The result carries the new comment count, 2, matching the rows stored for share 2.
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("commentNum", 0));
        assertEquals(2, s.state.all("comments", "share_id", 2).size());
    }

    @Test
    public void shareBoardSharesWhatTheScreenBuiltAndEachPlatformCompletesTaskEight() throws Exception {
        BackendServer s = server();
        signIn();
        Activity a = open(new Intent(RuntimeEnvironment.getApplication(), ShaiDanShareActivity.class));
        ListView lv = list(a, R.id.lv_my_shaidan);
        waitFor(() -> data(lv).getCount() == 10);
        // Each platform gets its own round: the board is reopened, checked, used once and closes.
        for (int id : new int[]{R.id.wechat, R.id.wechat_circle, R.id.qzone, R.id.qq}) {
            row(lv, 0).findViewById(R.id.tv_share).performClick();
            PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(board.isShowing());
            // The title and content are private fields of the board, read by reflection; the
            // title's 12 matches row 0's participation count.
            assertEquals("只参与了12人次就中奖了，快来看看这篇晒单", field(board, "mTitle"));
            assertTrue(String.valueOf(field(board, "mContent")).startsWith("加油卡到手了，开车不愁。"));
            board.getContentView().findViewById(id).performClick();
            assertFalse(board.isShowing());
            // the share's success hook sends COMPLETE_TASK for task 8
            waitFor(() -> s.state.all("user_tasks", "user_id", 1).size() == 1);
            Map<String, Object> t = s.state.all("user_tasks", "user_id", 1).get(0);
            assertEquals("8", State.text(t.get("task_id")));
            assertEquals(1, State.num(t.get("status")));
            s.state.table("user_tasks").clear();
        }
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, not its superclasses, and
        // throws NoSuchFieldException otherwise.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    // ---- helpers ---------------------------------------------------------------------------------------------------

    static ListView list(Activity a, int id) {
        // The id names the pull-to-refresh wrapper; the ListView that holds the adapter sits
        // inside it.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    static BaseAdapter data(ListView lv) {
        ListAdapter ad = lv.getAdapter();
        // A list with headers or footers wraps its adapter in a HeaderViewListAdapter; unwrapping
        // gives counts and indexes that match the data alone.
        return (BaseAdapter) (ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad);
    }

    static View row(ListView lv, int i) {
        // Passing a null convertView builds a fresh row from the current data on each call. It is
        // not the on-screen child, but clicks on it still run the listeners that getView set.
        return data(lv).getView(i, null, lv);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent started(Activity a, Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so successive calls check launches
        // in order; with none left it returns null and the call fails.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }
}
