/*
 * Wraps a GridViewWithHeaderAndFooter in the pull-to-refresh base and loads more when the last
 * data cell scrolls into view. The constructor installs one ScrollLoadListener on the grid, and
 * callers reach the grid's scroll events through setOnScrollListener. The scroll footer is added
 * as a full-width footer row the first time scroll loading is enabled.
 */
package com.elraren.didi.app.customView.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * 下拉刷新、滚动到底部加载更多的GridView，可刷新的View是GridViewWithHeaderAndFooter
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    /** 滚动到底部加载更多时的底部布局 */
    public LoadingLayout mFooterLayout;
    /** 滚动监听 */
    private ScrollLoadListener mScrollLoadListener;

    public PullToRefreshGridView(Context context) {
        this(context, null);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScrollLoadListener = new ScrollLoadListener();
        // The listener is kept so setOnScrollListener can attach an outside listener to it,
        // letting loading more and that listener both receive events.
        getRefreshableView().setOnScrollListener(mScrollLoadListener);
    }

    @Override
    protected GridView createRefreshableView(Context context) {
        return new GridViewWithHeaderAndFooter(context);
    }

    /** 设置GridView的滚动监听（与加载更多并存） */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mScrollLoadListener.mOuterListener = listener;
    }

    @Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        super.setScrollLoadEnabled(scrollLoadEnabled);
        // The footer is created once; disabling scroll loading later leaves the footer row in the
        // grid.
        if (scrollLoadEnabled && mFooterLayout == null) {
            mFooterLayout = new LoadingLayout(getContext(), false);
            ((GridViewWithHeaderAndFooter) getRefreshableView()).addFooterView(mFooterLayout);
        }
    }

    @Override
    protected LoadingLayout getScrollFooter() {
        return mFooterLayout;
    }

    @Override
    protected boolean isReadyForPullDown() {
        return isListAtTop(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullUp() {
        return isListAtBottom(getRefreshableView());
    }

    @Override
    protected boolean isLastItemVisible() {
        // The cast holds because createRefreshableView returns this type.
        GridViewWithHeaderAndFooter gridView = (GridViewWithHeaderAndFooter) getRefreshableView();
        int lastData = gridView.getLastDataPosition();
        // Compares against the last data cell, so filler and footer cells do not count. Example:
        // last data at 12 and last visible at 14 gives true; with no data, -1 gives false.
        return lastData >= 0 && gridView.getLastVisiblePosition() >= lastData;
    }
}
