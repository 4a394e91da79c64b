/*
 * Scroll view that refuses to scroll on moves that are more horizontal than vertical, and consumes
 * those moves instead.
 */
package com.elraren.didi.app.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    private boolean mFirstOnTouchEvent;
    private float mStartX;
    private float mStartY;
    private float lastX;
    private float lastY;
    private boolean mIsBeingDragged;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Current point; lastX and lastY hold the previous point that reached the default branch.
        mStartX = ev.getX();
        mStartY = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // 横向移动大于纵向时消费事件，不滚动
                if (Math.abs(mStartX - lastX) > Math.abs(mStartY - lastY)) {
                    return true;
                }
            default:
                lastX = mStartX;
                lastY = mStartY;
                return super.onTouchEvent(ev);
        }
    }
}
