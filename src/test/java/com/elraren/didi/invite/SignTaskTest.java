/*
 * Robolectric tests for the daily sign board and the task screens, run against the same backend as
 * InviteTest and reusing its start, page, text and popup helpers. Each test signs in and is
 * granted READ_PHONE_STATE, because the sign flow reads the telephony subscriber id. Tests check
 * both the screen and the point balance of user 1 in the server's users table. Points start at
 * 2500, so every reward shows as an exact rise: 30 for signing, 50 for a new task, 20 for the
 * daily share and 100 for a grow-up task.
 */
package com.elraren.didi.invite;

import static com.elraren.didi.TestSupport.server;
import static com.elraren.didi.TestSupport.signIn;
import static com.elraren.didi.TestSupport.texts;
import static com.elraren.didi.TestSupport.waitFor;
import static com.elraren.didi.invite.InviteTest.page;
import static com.elraren.didi.invite.InviteTest.popup;
import static com.elraren.didi.invite.InviteTest.start;
import static com.elraren.didi.invite.InviteTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.elraren.didi.R;
import com.elraren.didi.TestSupport;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.DailyTaskActivity;
import com.elraren.didi.app.activity.EditUseInfoActivity;
import com.elraren.didi.app.activity.GrowUpTaskActivity;
import com.elraren.didi.app.activity.MyAccountRechargeActivity;
import com.elraren.didi.app.activity.MyTaskActivity;
import com.elraren.didi.app.activity.NewHelpActivity;
import com.elraren.didi.app.activity.NewTaskActivity;
import com.elraren.didi.app.activity.SignBoardActivity;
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

import java.util.List;

/** Daily sign-in, the task hub, new, daily and grow-up tasks. */
@RunWith(RobolectricTestRunner.class)
public class SignTaskTest {

    private BackendServer s;

    @Before
    public void setUp() {
        s = server();
        signIn();
        // Without this permission the sign flow could not read the subscriber id that the emulator
        // test sets.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        TestSupport.finish();
    }

    /**
     * Point balance of user 1 read directly from the server's users table and converted with
     * State.num.
     */
    private long points() {
        return State.num(s.state.find("users", "id", 1).get("point"));
    }

    /**
     * Opens the sign board and waits until the streak label shows the given days, which means the
     * sign data has loaded.
     */
    private static SignBoardActivity openSign(String days) {
        SignBoardActivity a = (SignBoardActivity) start(SignBoardActivity.class);
        waitFor(() -> text(a.getWindow().getDecorView(), R.id.tv_sign_board_day_num).equals("已连续签到 " + days + " 天"));
        return a;
    }

    @Test
    public void signInShowsTheDaysSignsOnceWithItsRewardAndRefusesASecondSign() {
        // The server's streak starts at 2 days, so signing now makes 3 and adds 30 points, from
        // 2500 to 2530.
        SignBoardActivity a = openSign("2");
        assertEquals(2130838103, R.drawable.sign_board_head);
        waitFor(() -> ((ImageView) a.findViewById(R.id.img_head)).getDrawable() != null);
        assertTrue(texts(a.findViewById(R.id.lv_sign_board)).contains("每天可签到一次，连续签到奖励递增"));

        a.findViewById(R.id.btn_sign_board).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .containsAll(List.of("恭喜您，连续签到3天", "获得30福分", "已充值进您的福分账户中")));
        assertEquals(2530, points());
        Dialog popup = ShadowDialog.getLatestDialog();

        // signing again before the list reloads: the stand-in refuses a second sign today
        a.findViewById(R.id.btn_sign_board).performClick();
        waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2530, points());

        // Confirming the reward dialog reloads the board, which then shows a 3-day streak.
        popup.findViewById(R.id.btn_pop_sign_confirm).performClick();
        waitFor(() -> text(a.getWindow().getDecorView(), R.id.tv_sign_board_day_num).equals("已连续签到 3 天"));
    }

    @Test
    public void signInRefusesAnEmulatorABadSignatureAndAskesToRechargeFirst() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // With this subscriber id the app refuses before any request with the model-mismatch
        // toast. Another id is set right after so that the later taps pass this check.
        shadowOf(tm).setSubscriberId("310260000000000");
        SignBoardActivity a = openSign("2");
        a.findViewById(R.id.btn_sign_board).performClick();
        assertEquals("您的机型不匹配哦，请换用其他设备签到", ShadowToast.getTextOfLatestToast());
        shadowOf(tm).setSubscriberId("460001234567890");

        // signed for another user than the token's: the signature doesn't match
        userId("2");
        a.findViewById(R.id.btn_sign_board).performClick();
        waitFor(() -> "签到验证失败".equals(ShadowToast.getTextOfLatestToast()));
        userId("1");

        // Removing user 1's money_log rows makes the server refuse the sign with a recharge
        // prompt. The prompt's right button opens the recharge screen.
        s.state.table("money_log").removeIf(m -> State.same(m.get("user_id"), 1));
        a.findViewById(R.id.btn_sign_board).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("暂时不能签到"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_btn).performClick();
        assertEquals(MyAccountRechargeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // User 1 still has one sign row and 2500 points, so none of the three taps in this test
        // signed.
        assertEquals(1, s.state.all("signs", "user_id", 1).size());
        assertEquals(2500, points());
    }

    /**
     * Sets the private id field of the user object held by BaseApplication by reflection. The
     * field must be declared on that object's own class, and any reflection failure fails the
     * test.
     */
    private static void userId(String id) {
        try {
            java.lang.reflect.Field f = BaseApplication.getInstance().user.getClass().getDeclaredField("id");
            f.setAccessible(true);
            f.set(BaseApplication.getInstance().user, id);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void taskHubOpensNewDailyAndGrowUpTasks() {
        Activity hub = start(MyTaskActivity.class);
        // Rows and screens are paired by index: clicking each row must start the screen at the
        // same position.
        int[] rows = {R.id.layout_new_task, R.id.layout_daily_task, R.id.layout_grow_up_task};
        Class<?>[] screens = {NewTaskActivity.class, DailyTaskActivity.class, GrowUpTaskActivity.class};
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * View with this id inside the list's child at row. Child indexes count the rows currently
     * laid out, so these calls expect every row to be on screen.
     */
    private static View btn(ListView lv, int row, int id) {
        return lv.getChildAt(row).findViewById(id);
    }

    @Test
    public void newTasksOpenTheirScreensAndADoneTasksRewardIsReceivedOnce() {
        Activity a = start(NewTaskActivity.class);
        ListView lv = a.findViewById(R.id.lv_new_task);
        // Six new tasks load. Row 0 opens the help screen and row 2 opens profile editing.
        waitFor(() -> lv.getChildCount() == 6);
        btn(lv, 0, R.id.item_new_task_btn).performClick();
        assertEquals(NewHelpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        btn(lv, 2, R.id.item_new_task_btn).performClick();
        assertEquals(EditUseInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Row 1 is already done and offers its reward. Claiming adds 50 points (2500 to 2550) and
        // turns the button to done.
        View avatar = btn(lv, 1, R.id.item_new_task_btn);
        assertEquals("领取奖励", ((android.widget.TextView) avatar).getText().toString());
        avatar.performClick();
        waitFor(() -> "已完成".equals(((android.widget.TextView) btn(lv, 1, R.id.item_new_task_btn)).getText().toString()));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .containsAll(List.of("恭喜您，领取成功", "进入“我的夺宝”＞“我的福分”＞查收")));
        assertEquals(2550, points());

        // a claimed reward is refused the second time
        btn(lv, 1, R.id.item_new_task_btn).performClick();
        waitFor(() -> "奖励已领取".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2550, points());
    }

    @Test
    public void dailyShareTaskCompletesThroughTheShareBoardThenItsRewardIsReceived() {
        Activity a = start(DailyTaskActivity.class);
        ListView lv = a.findViewById(R.id.lv_daily_task);
        waitFor(() -> lv.getChildCount() == 2);
        android.widget.TextView share = (android.widget.TextView) btn(lv, 0, R.id.item_daily_task_btn);
        assertEquals("立即分享", share.getText().toString());
        // Sharing to WeChat moments from the board records a user_tasks row, after which the
        // button offers the reward. Claiming adds 20 points (2500 to 2520) and sets that task's
        // status to 2.
        share.performClick();
        popup().getContentView().findViewById(R.id.wechat_circle).performClick();
        waitFor(() -> s.state.all("user_tasks", "user_id", 1).size() == 1);
        waitFor(() -> "领取奖励".equals(((android.widget.TextView) btn(lv, 0, R.id.item_daily_task_btn)).getText().toString()));
        btn(lv, 0, R.id.item_daily_task_btn).performClick();
        waitFor(() -> "已完成".equals(((android.widget.TextView) btn(lv, 0, R.id.item_daily_task_btn)).getText().toString()));
        assertEquals(2520, points());
        assertEquals(2, State.num(s.state.all("user_tasks", "user_id", 1).get(0).get("status")));

        // opened anew: today's share stays claimed, the buy task waits for a buy today
        s.state.table("buys").removeIf(b -> State.same(b.get("user_id"), 1));
        Activity again = start(DailyTaskActivity.class);
        ListView lv2 = again.findViewById(R.id.lv_daily_task);
        waitFor(() -> lv2.getChildCount() == 2);
        assertEquals("已完成", ((android.widget.TextView) btn(lv2, 0, R.id.item_daily_task_btn)).getText().toString());
        assertEquals("立即夺宝", ((android.widget.TextView) btn(lv2, 1, R.id.item_daily_task_btn)).getText().toString());
    }

    @Test
    public void growUpTasksShowProgressGoToRechargeAndReceiveTheReward() {
        GrowUpTaskActivity a = (GrowUpTaskActivity) start(GrowUpTaskActivity.class);
        ViewPager pager = a.findViewById(R.id.pager_account_details);
        // Grow-up tasks sit on the pager's second page. The first row is complete at 100/100, and
        // claiming it adds 100 points (2500 to 2600). The second row's button opens recharge.
        waitFor(() -> pager.getVisibility() == View.VISIBLE);
        ListView lv = page(pager, 1).findViewById(R.id.lv_grow_up_task);
        assertEquals(2, lv.getChildCount());
        assertEquals("100/100", text(lv.getChildAt(0), R.id.item_grow_up_task_progress));
        assertNotNull(text(lv.getChildAt(1), R.id.item_grow_up_task_progress));
        btn(lv, 1, R.id.item_grow_up_task_btn).performClick();
        assertEquals(MyAccountRechargeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        btn(lv, 0, R.id.item_grow_up_task_btn).performClick();
        waitFor(() -> "已完成".equals(text(lv.getChildAt(0), R.id.item_grow_up_task_btn)));
        assertEquals(2600, points());
    }
}
