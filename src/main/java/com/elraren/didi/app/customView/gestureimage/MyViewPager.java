/*
 * ViewPager that catches the IllegalArgumentException its base class can throw during touch
 * handling and reports the event as unhandled instead of crashing. It also stores an array of
 * gesture images handed in by the caller.
 */
package com.elraren.didi.app.customView.gestureimage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 大图翻页：多指触摸时 ViewPager 会抛出 IllegalArgumentException，这里吞掉
 */
public class MyViewPager extends ViewPager {

    /** 各页的图片 */
    private GestureImageView[] mImages;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 设置各页的图片，需在 setAdapter 之前调用 */
    public void setGestureImages(GestureImageView[] images) {
        mImages = images;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Returning false here lets the event go on to the children as if the pager had not
            // intercepted it.
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // 多指触摸时 pointerIndex out of range
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
