/*
 * Pull-to-refresh around a plain ListView. The scroll-load footer is added as a ListView footer
 * view the first time scroll loading is enabled. The last-item check excludes header and footer
 * views, so it counts only real data.
 */
package com.elraren.didi.app.customView.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 下拉刷新、滚动到底部加载更多的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    /** 滚动到底部加载更多时的底部布局 */
    private LoadingLayout mLoadMoreFooterLayout;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(new ScrollLoadListener());
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context);
    }

    @Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        super.setScrollLoadEnabled(scrollLoadEnabled);
        // Created once; disabling scroll loading later does not remove the footer.
        if (scrollLoadEnabled && mLoadMoreFooterLayout == null) {
            mLoadMoreFooterLayout = new LoadingLayout(getContext(), false);
            // 不可点击，点击位置不会落到数据之外
            getRefreshableView().addFooterView(mLoadMoreFooterLayout, null, false);
        }
    }

    @Override
    protected LoadingLayout getScrollFooter() {
        return mLoadMoreFooterLayout;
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
        ListView listView = getRefreshableView();
        // Example: 1 header, 10 items and 1 footer give count 12 and last data at 10. With no
        // items, last data is 0, below the header count, so the result is false.
        int lastData = listView.getCount() - 1 - listView.getFooterViewsCount();
        return lastData >= listView.getHeaderViewsCount() && listView.getLastVisiblePosition() >= lastData;
    }

    /** 隐藏头部的横线 */
    public void hideHeadHorLine() {
        getHeaderLayout().hideHorLine();
    }
}
