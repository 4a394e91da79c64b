/*
 * Lays out a pull-down header, a subclass-supplied scrolling view and a pull-up footer in a
 * vertical LinearLayout, with both loading layouts starting at height 0. Touch handling picks a
 * pull direction once the finger passes the touch slop, then grows the matching layout by half the
 * finger's travel. On release the layout either enters REFRESHING and calls the listener, or
 * collapses. The caller ends a refresh with onPullDownRefreshComplete or onPullUpRefreshComplete;
 * until then isRefreshing blocks new pulls and scroll loads. Subclasses report their edge
 * positions and may supply a scroll footer that ScrollLoadListener drives.
 */
package com.elraren.didi.app.customView.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * 下拉刷新、上拉加载的基类：竖向排列头部布局、可刷新的View和底部布局。
 * 在顶部往下拉过头部高度后松开即刷新；列表滚动到最后一项时加载更多。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * 刷新监听
     */
    public interface OnRefreshListener<V extends View> {
        /** 下拉刷新 */
        void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

        /** 上拉加载更多 */
        void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
    }

    /** 拉动的阻尼系数：手指移动两个像素，布局拉开一个像素 */
    private static final float OFFSET_RADIO = 2.0f;
    /**
     * Pull direction of the current gesture, chosen once per gesture by checkPullDirection.
     */
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    /** 下拉刷新的头部布局 */
    private LoadingLayout mHeaderLayout;
    /** 上拉加载的底部布局 */
    private LoadingLayout mPullFooterLayout;
    /** 可刷新的View */
    private T mRefreshableView;
    private OnRefreshListener<T> mRefreshListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private boolean mScrollLoadEnabled = false;
    /** 是否还有更多数据 */
    private boolean mHasMoreData = true;
    /**
     * Distance a move must exceed before a pull direction is chosen.
     */
    private int mTouchSlop;
    /**
     * Y of the last handled event; each delta is measured from it.
     */
    private float mLastMotionY;
    /** 当前手势的拉动方向 */
    private int mPullDirection = PULL_NONE;
    /** 当前拉开的距离 */
    private float mPullOffset;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = new LoadingLayout(context, true);
        mPullFooterLayout = new LoadingLayout(context, false);
        // Called from this constructor before subclass field initialisers have run, so an override
        // may rely only on the context passed in.
        mRefreshableView = createRefreshableView(context);
        // Header and footer start collapsed at height 0; the refreshable view gets weight 1 so it
        // fills the height they leave.
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(mPullFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /** 创建可刷新的View */
    protected abstract T createRefreshableView(Context context);

    /** 可刷新的View是否在顶部，可以下拉刷新 */
    protected abstract boolean isReadyForPullDown();

    /** 可刷新的View是否在底部，可以上拉加载 */
    protected abstract boolean isReadyForPullUp();

    /** 滚动到底部加载时的底部布局，不支持时为null */
    protected LoadingLayout getScrollFooter() {
        // The base has no scroll footer, so scroll loading stays off unless a subclass returns
        // one.
        return null;
    }

    /** 最后一项数据是否已显示 */
    protected boolean isLastItemVisible() {
        return false;
    }

    /** 得到可刷新的View */
    public T getRefreshableView() {
        return mRefreshableView;
    }

    /** 下拉刷新的头部布局 */
    protected LoadingLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    /** 设置是否支持下拉刷新 */
    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    /** 设置是否支持上拉加载 */
    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    /** 设置是否支持滚动到底部自动加载 */
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
    }

    /** 设置是否还有更多数据，没有时底部显示“没有更多数据了”，不再加载 */
    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        LoadingLayout footer = getScrollFooter();
        // A footer that is loading keeps its state. onPullUpRefreshComplete later applies the
        // stored flag, so calling this before completion still ends in NO_MORE_DATA.
        if (footer != null && footer.getState() != ILoadingLayout.State.REFRESHING) {
            footer.setState(hasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
        }
    }

    /** 下拉刷新完成，收起头部 */
    public void onPullDownRefreshComplete() {
        // Only a header left REFRESHING by release is collapsed; a call at any other time does
        // nothing.
        if (mHeaderLayout.getState() == ILoadingLayout.State.REFRESHING) {
            resetLayout(mHeaderLayout);
        }
    }

    /** 上拉加载完成，收起底部 */
    public void onPullUpRefreshComplete() {
        if (mPullFooterLayout.getState() == ILoadingLayout.State.REFRESHING) {
            resetLayout(mPullFooterLayout);
        }
        // The same completion call ends both a pull-up load and a scroll load, since both report
        // through onPullUpToRefresh.
        LoadingLayout footer = getScrollFooter();
        if (footer != null && footer.getState() == ILoadingLayout.State.REFRESHING) {
            footer.setState(mHasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
        }
    }

    /** 是否正在刷新或加载 */
    private boolean isRefreshing() {
        LoadingLayout footer = getScrollFooter();
        return mHeaderLayout.getState() == ILoadingLayout.State.REFRESHING
                || mPullFooterLayout.getState() == ILoadingLayout.State.REFRESHING
                || (footer != null && footer.getState() == ILoadingLayout.State.REFRESHING);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Here the parent only watches. Once a direction is chosen it returns true, takes the rest
        // of the gesture from the child and handles it in onTouchEvent.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = ev.getY();
                mPullDirection = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getY() - mLastMotionY;
                if (mPullDirection == PULL_NONE && Math.abs(deltaY) > mTouchSlop) {
                    // The baseline moves to the point where the slop was crossed, so the pull
                    // starts from zero instead of jumping by the slop distance.
                    mLastMotionY = ev.getY();
                    mPullDirection = checkPullDirection(deltaY);
                    mPullOffset = 0;
                }
                break;
            default:
                break;
        }
        return mPullDirection != PULL_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 子View不处理时由这里接着判断拉动
                mLastMotionY = ev.getY();
                mPullDirection = PULL_NONE;
                // Claiming the down event only when a pull is enabled keeps later moves coming to
                // this view.
                return mPullRefreshEnabled || mPullLoadEnabled;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getY() - mLastMotionY;
                if (mPullDirection == PULL_NONE) {
                    if (Math.abs(deltaY) <= mTouchSlop) {
                        // Still within the slop: keep the gesture without moving anything.
                        return true;
                    }
                    mPullDirection = checkPullDirection(deltaY);
                    mPullOffset = 0;
                    mLastMotionY = ev.getY();
                    return mPullDirection != PULL_NONE;
                }
                // Moves are applied incrementally: each event adds only its own delta from the
                // previous event.
                mLastMotionY = ev.getY();
                if (mPullDirection == PULL_DOWN) {
                    // Example: a finger travelling 240 px down opens the header 120 px.
                    pullBy(mHeaderLayout, deltaY / OFFSET_RADIO);
                } else {
                    // The sign flips so an upward finger movement grows the footer.
                    pullBy(mPullFooterLayout, -deltaY / OFFSET_RADIO);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is handled like release, so an interrupted pull still collapses or
                // refreshes.
                if (mPullDirection == PULL_DOWN) {
                    release(mHeaderLayout, true);
                } else if (mPullDirection == PULL_UP) {
                    release(mPullFooterLayout, false);
                }
                mPullDirection = PULL_NONE;
                return true;
            default:
                return false;
        }
    }

    /** 根据手指移动方向判断是下拉刷新、上拉加载还是交给子View */
    private int checkPullDirection(float deltaY) {
        // No new pull starts while any layout is refreshing.
        if (isRefreshing()) {
            return PULL_NONE;
        }
        if (deltaY > 0 && mPullRefreshEnabled && isReadyForPullDown()) {
            return PULL_DOWN;
        }
        // Pull-up also requires that more data is available.
        if (deltaY < 0 && mPullLoadEnabled && mHasMoreData && isReadyForPullUp()) {
            return PULL_UP;
        }
        return PULL_NONE;
    }

    /** 拉开布局，超过内容高度时提示松开 */
    private void pullBy(LoadingLayout layout, float delta) {
        // The offset is clamped at 0, so pushing back past the start keeps the layout closed.
        // Example: with 100 px content, an offset of 120 gives alpha 1 and RELEASE_TO_REFRESH; an
        // offset of 60 gives alpha 0.6 and PULL_TO_REFRESH.
        mPullOffset = Math.max(0, mPullOffset + delta);
        int size = layout.getContentSize();
        setLayoutHeight(layout, (int) mPullOffset);
        layout.onPull(mPullOffset / size);
        layout.setState(mPullOffset >= size ? ILoadingLayout.State.RELEASE_TO_REFRESH
                : ILoadingLayout.State.PULL_TO_REFRESH);
    }

    /** 松开手指：拉够了就刷新，否则收起 */
    private void release(LoadingLayout layout, boolean isHeader) {
        // The state set by the last pullBy decides: only a pull that reached the content height
        // refreshes.
        if (layout.getState() != ILoadingLayout.State.RELEASE_TO_REFRESH) {
            resetLayout(layout);
            return;
        }
        // While refreshing, the layout snaps to exactly its content height, whatever distance was
        // pulled.
        setLayoutHeight(layout, layout.getContentSize());
        layout.onPull(1f);
        layout.setState(ILoadingLayout.State.REFRESHING);
        if (mRefreshListener != null) {
            if (isHeader) {
                mRefreshListener.onPullDownToRefresh(this);
            } else {
                mRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    /** 收起布局 */
    private void resetLayout(LoadingLayout layout) {
        setLayoutHeight(layout, 0);
        layout.setState(ILoadingLayout.State.RESET);
    }

    private void setLayoutHeight(View view, int height) {
        // The cast assumes LinearLayout params, which holds for the three children added in the
        // constructor.
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    /** 滚动到最后一项时加载更多 */
    private void loadMoreIfLastItem() {
        LoadingLayout footer = getScrollFooter();
        // All conditions must hold; isRefreshing stops a second load while the footer is already
        // REFRESHING.
        if (mScrollLoadEnabled && mHasMoreData && footer != null && !isRefreshing() && isLastItemVisible()) {
            footer.setState(ILoadingLayout.State.REFRESHING);
            if (mRefreshListener != null) {
                mRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    /** 列表是否在顶部 */
    protected static boolean isListAtTop(AbsListView view) {
        if (view.getChildCount() == 0) {
            return true;
        }
        // An empty list counts as at the top. Otherwise the first visible item must be position 0
        // and its top must not be above the list's top padding, so a partly scrolled first row
        // does not count.
        return view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getListPaddingTop();
    }

    /** 列表是否在底部 */
    protected static boolean isListAtBottom(AbsListView view) {
        int count = view.getChildCount();
        if (count == 0) {
            return true;
        }
        // The last adapter position must be visible, and its bottom must lie within the list's
        // bottom padding.
        return view.getLastVisiblePosition() == view.getCount() - 1
                && view.getChildAt(count - 1).getBottom() <= view.getHeight() - view.getListPaddingBottom();
    }

    /**
     * 列表的滚动监听：滚动停下、往下翻出新的项或数据变多时，若最后一项已显示则加载更多；并转给外部设置的滚动监听
     */
    protected class ScrollLoadListener implements AbsListView.OnScrollListener {
        /** 外部设置的滚动监听 */
        AbsListView.OnScrollListener mOuterListener;
        /** 上次最后一个可见项之后的位置 */
        private int mLastVisibleEnd;
        /** 上次的总项数 */
        private int mLastTotalCount;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // When scrolling stops, the check runs without the growth condition that onScroll
            // applies.
            if (scrollState == SCROLL_STATE_IDLE) {
                loadMoreIfLastItem();
            }
            if (mOuterListener != null) {
                mOuterListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 只在往下翻出新的项或数据变多时判断，加载失败后的重新布局不再触发加载
            int visibleEnd = firstVisibleItem + visibleItemCount;
            // Both values start at 0, so the first onScroll with any visible items runs the check.
            // Example: after items 10 to 14 were visible (end 15), a relayout that reports end 15
            // with the same total does not check again.
            if (visibleEnd > mLastVisibleEnd || totalItemCount > mLastTotalCount) {
                loadMoreIfLastItem();
            }
            // The values are stored on every call, so scrolling back up lowers the baseline and
            // scrolling down again re-checks.
            mLastVisibleEnd = visibleEnd;
            mLastTotalCount = totalItemCount;
            if (mOuterListener != null) {
                mOuterListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }
}
