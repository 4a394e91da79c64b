/*
 * Swipe-menu list that logs each touch action, claims the gesture on ACTION_DOWN without passing
 * it to the superclass, and closes any open menu on ACTION_CANCEL before normal handling.
 */
package com.elraren.didi.app.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.elraren.didi.xutils.util.LogUtils;

public class FixEventBugSwipeMenuListView extends SwipeMenuListView {
    public FixEventBugSwipeMenuListView(Context context) {
        super(context);
    }

    public FixEventBugSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FixEventBugSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float lastX;
    private float lastY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtils.e("ACTION_DOWN");
                // Returning here skips super.onTouchEvent for the down event, while still telling
                // the framework that this view wants the rest of the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                LogUtils.e("ACTION_MOVE");
                break;
            case MotionEvent.ACTION_CANCEL:
                LogUtils.e("ACTION_CANCEL");
                // Closes the open swipe menu when the gesture is cancelled, e.g. when a parent
                // takes it over, and then still lets super handle the cancel.
                smoothCloseMenu();
                break;
            case MotionEvent.ACTION_UP:
                LogUtils.e("ACTION_UP");
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void smoothCloseMenu() {
        super.smoothCloseMenu();
    }

}
