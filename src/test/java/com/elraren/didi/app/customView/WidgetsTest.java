/*
 * Robolectric tests for the custom widgets: item positions in the grid with a header, pull-down
 * refresh and load-more in the pull-to-refresh list, and which click handler each CustomDialog
 * button calls. Each test works in a plain Activity held by the test instance.
 */
package com.elraren.didi.app.customView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elraren.didi.TestSupport;
import com.elraren.didi.app.customView.pulltorefresh.GridViewWithHeaderAndFooter;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The widget rules that the lists and dialogs of every screen rest on. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void headerGridHandsPositionsFromTheFirstDataItem() {
        GridViewWithHeaderAndFooter grid = new GridViewWithHeaderAndFooter(activity);
        grid.setNumColumns(2);
        grid.addHeaderView(new TextView(activity));
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        List<Integer> clicked = new ArrayList<>();
        grid.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
        // The header fills a whole row of two cells, so position 0 is the header and calls no
        // listener, while position 3 reaches the listener as 3 − 2 = 1, the second data item.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2 + 1, 0);
        assertEquals(Arrays.asList(1), clicked);
    }

    @Test
    public void pullDownRefreshesAndTheLastRowLoadsMore() {
        PullToRefreshListView ptr = new PullToRefreshListView(activity);
        // Load-more on scroll is turned on, so reaching the last row calls onPullUpToRefresh.
        ptr.setScrollLoadEnabled(true);
        List<String> calls = new ArrayList<>();
        ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
                calls.add("up");
            }
        });
        activity.setContentView(ptr);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 40; i++) rows.add("row " + i);
        ptr.getRefreshableView().setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        TestSupport.idleFor(100);
        // Setting the adapter and idling triggers neither callback.
        assertTrue(calls.isEmpty());

        long t = SystemClock.uptimeMillis();
        // A down at y 20, moves in 40-pixel steps up to y 400 and an up there make a 380-pixel
        // downward pull from the top of the list, which gives one pull-down call.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 60; y <= 400; y += 40) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        assertEquals(Arrays.asList("down"), calls);

        // The pull-down is completed first; after that, selecting the last row (39) calls for
        // more.
        ptr.onPullDownRefreshComplete();
        ptr.getRefreshableView().setSelection(39);
        TestSupport.idleFor(100);
        assertEquals(Arrays.asList("down", "up"), calls);

        ptr.onPullUpRefreshComplete();
        // After the load-more is completed and setHasMoreData(false) is set, leaving the last row
        // and coming back to it adds no call.
        ptr.setHasMoreData(false);
        ptr.getRefreshableView().setSelection(0);
        TestSupport.idleFor(100);
        ptr.getRefreshableView().setSelection(39);
        TestSupport.idleFor(100);
        assertEquals(2, calls.size());
    }

    @Test
    public void dialogBindsConfirmToTheLeftButtonAndCancelToTheRight() {
        List<String> clicked = new ArrayList<>();
        // setConfirmClick binds button1 ("取消") and setCancelClick binds button2 ("删除"), so
        // clicking "删除" first records button2.
        CustomDialog dialog = CustomDialog.getInstance(activity).withMessage("确定删除？")
                .withButton1Text("取消").withButton2Text("删除")
                .setConfirmClick(v -> clicked.add("button1"))
                .setCancelClick(v -> clicked.add("button2"));
        dialog.show();
        View root = dialog.getWindow().getDecorView();
        find(root, "删除").performClick();
        find(root, "取消").performClick();
        assertEquals(Arrays.asList("button2", "button1"), clicked);

        // A null second button text leaves "删除" nowhere in the dialog; the window is read without
        // calling show.
        CustomDialog single = CustomDialog.getInstance(activity).withButton1Text("知道了").withButton2Text(null);
        assertFalse(TestSupport.texts(single.getWindow().getDecorView()).contains("删除"));
    }

    private static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches parts of the text and ignores case, so the loop keeps only an
        // exact match; if none matches, an AssertionError names the text.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (((TextView) v).getText().toString().equals(text)) return v;
        }
        throw new AssertionError("no view shows " + text);
    }
}
