/*
 * Shows a horizontally scrolling row of text tabs for a ViewPager, colors the current page's
 * title, and draws a bar under the titles that follows the pager while it scrolls. setViewPager
 * builds one TextView per title and registers a pre-draw listener. Before each draw, syncWithPager
 * reads the pager's current item and scroll offset. It recolors the titles and scrolls the strip
 * only when the page changes, and it invalidates only when the fractional position moves. onDraw
 * then uses that stored position to move the indicator between two neighbouring tabs. The listener
 * is registered only once a pager has been set, so syncWithPager never runs without one.
 */
package com.elraren.didi.app.customView.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 滑动标签栏：一排标题，当前页的标题变色，下面的指示条跟随ViewPager滑动。
 * 不占用ViewPager的页面切换监听（页面可以自己设置），每次绘制前读取ViewPager的位置。
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int SELECTED_COLOR = Color.parseColor("#ef2828");
    private static final int UNSELECTED_COLOR = Color.parseColor("#333333");
    private static final int LINE_COLOR = Color.parseColor("#dddddd");

    /** 标题容器 */
    private final LinearLayout mTabsContainer;
    /**
     * One paint is shared by the divider and the indicator, so its color is set again before each
     * rect is drawn.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Converts dp to pixels: 10dp tab padding, a 2dp indicator, and a half-dp divider that is
     * never thinner than 1px.
     */
    private final float mDensity;
    private ViewPager mViewPager;
    /** 当前选中的标题 */
    private int mCurrentTab = -1;
    /** ViewPager滑动到的位置：页序号加页内偏移 */
    private float mScrollPosition;

    /** 绘制前同步ViewPager的位置 */
    private final ViewTreeObserver.OnPreDrawListener mPagerWatcher = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            syncWithPager();
            return true;
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        // Stretches the tab container to the viewport width, so weighted tabs that fit share the
        // full width instead of bunching at the left.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // ViewGroups skip onDraw by default; without this line the divider and the indicator would
        // never be painted.
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 关联ViewPager，标题与页面一一对应；ViewPager的适配器由调用方先设置好
     */
    public void setViewPager(ViewPager vp, String[] titles, FragmentActivity fa, ArrayList<Fragment> fragments) {
        mViewPager = vp;
        // Clears old tabs so that calling this again rebuilds the strip instead of appending to
        // it.
        mTabsContainer.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            int padding = (int) (10 * mDensity);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps to the page without animation, then syncs at once so the colors change
                    // before the next frame.
                    mViewPager.setCurrentItem(position, false);
                    syncWithPager();
                }
            });
            // With WRAP_CONTENT and weight 1, the tabs split any spare width evenly when they fit;
            // when they don't fit, each keeps its text width and the strip scrolls.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT, 1.0f));
        }
        // Forces the next sync to recolor the new tabs, even if the pager's current item equals
        // the old mCurrentTab.
        mCurrentTab = -1;
        // Removing the listener before adding it keeps it registered once, even after repeated
        // calls.
        getViewTreeObserver().removeOnPreDrawListener(mPagerWatcher);
        getViewTreeObserver().addOnPreDrawListener(mPagerWatcher);
        syncWithPager();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            // Registers again on attach, removing first so that a listener already added by
            // setViewPager is not doubled.
            getViewTreeObserver().removeOnPreDrawListener(mPagerWatcher);
            getViewTreeObserver().addOnPreDrawListener(mPagerWatcher);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops polling the pager while the view is off screen; onAttachedToWindow adds the
        // listener back.
        getViewTreeObserver().removeOnPreDrawListener(mPagerWatcher);
        super.onDetachedFromWindow();
    }

    /** 读取ViewPager的当前页和滑动位置，更新标题颜色和指示条 */
    private void syncWithPager() {
        int current = mViewPager.getCurrentItem();
        // The page stride includes the pager's page margin, because scrollX advances by width plus
        // margin for each page.
        int pageWidth = mViewPager.getWidth() + mViewPager.getPageMargin();
        // For example, with width 1080, margin 0 and scrollX 1620, the position is 1.5, which is
        // halfway from page 1 to page 2. Before the pager has a width, the current item is used
        // instead.
        float position = pageWidth > 0 ? mViewPager.getScrollX() / (float) pageWidth : current;
        // Clamps overscroll into the tab range; with no tabs the upper bound is -1, so the result
        // becomes 0.
        position = Math.max(0, Math.min(position, mTabsContainer.getChildCount() - 1));
        // Colors and strip scrolling change only on a page change, not on every frame of a swipe.
        if (current != mCurrentTab) {
            mCurrentTab = current;
            for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
                ((TextView) mTabsContainer.getChildAt(i)).setTextColor(i == current ? SELECTED_COLOR : UNSELECTED_COLOR);
            }
            scrollToTab(current);
        }
        if (position != mScrollPosition) {
            mScrollPosition = position;
            // Invalidates only when the position actually moved. Otherwise each pre-draw pass
            // would request another draw and the view would redraw continuously.
            invalidate();
        }
    }

    /** 标题超出宽度时，把当前标题滚到中间 */
    private void scrollToTab(int position) {
        View tab = mTabsContainer.getChildAt(position);
        if (tab != null && getWidth() > 0) {
            // Centers the tab in the viewport. For example, with a viewport of 720, a tab left of
            // 900 and a tab width of 200, the target is 900 - 260 = 640; HorizontalScrollView
            // clamps targets outside its scroll range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // 底部分割线
        mPaint.setColor(LINE_COLOR);
        // Offsetting by getScrollX keeps the divider fixed under the visible area while the tab
        // content scrolls.
        canvas.drawRect(getScrollX(), height - Math.max(1, mDensity / 2), getScrollX() + getWidth(), height, mPaint);
        // Returns early because getChildAt(0) would be null when there are no tabs.
        if (mTabsContainer.getChildCount() == 0) {
            return;
        }
        // 指示条：在当前页与下一页的标题之间按滑动比例移动
        int index = (int) mScrollPosition;
        // The integer part picks the left tab, and the fraction is how far the swipe has moved
        // toward the next tab.
        float offset = mScrollPosition - index;
        View tab = mTabsContainer.getChildAt(index);
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = mTabsContainer.getChildAt(index + 1);
        if (next != null && offset > 0) {
            // Interpolates both edges. For example, at 1.25, with tab 1 spanning 200–400 and tab 2
            // spanning 400–700, the bar spans 250–475.
            left += (next.getLeft() - left) * offset;
            right += (next.getRight() - right) * offset;
        }
        mPaint.setColor(SELECTED_COLOR);
        // Drawn in content coordinates, so the bar scrolls along with the tabs.
        canvas.drawRect(left, height - 2 * mDensity, right, height, mPaint);
    }
}
