/*
 * Builds the loading indicator used as the pull-down header and as the pull-up and scroll-load
 * footers: a centred hint text over an optional bottom line, inside a content area of fixed
 * height. setState picks the hint from the state and from whether this is a header, and onPull
 * fades the hint with the pull fraction.
 */
package com.elraren.didi.app.customView.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 下拉刷新的头部布局、上拉加载的底部布局：一行提示文字，文字随状态变化
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

    /** 内容区高度（dp） */
    private static final int CONTENT_HEIGHT_DP = 50;

    /** 是否为头部布局 */
    private final boolean mIsHeader;
    /** 内容区：提示文字和底部横线 */
    private final FrameLayout mContent;
    /** 提示文字 */
    private final TextView mHintView;
    /** 头部底部的横线 */
    private final View mHorLine;
    /** 内容区高度（px） */
    private final int mContentSize;
    /** 当前状态 */
    private State mState = State.NONE;

    public LoadingLayout(Context context, boolean isHeader) {
        super(context);
        mIsHeader = isHeader;
        float density = getResources().getDisplayMetrics().density;
        // Example: 50 dp at density 2 gives 100 px; adding 0.5 rounds to the nearest pixel.
        mContentSize = (int) (CONTENT_HEIGHT_DP * density + 0.5f);

        mContent = new FrameLayout(context);
        mHintView = new TextView(context);
        mHintView.setTextColor(Color.parseColor("#999999"));
        mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mContent.addView(mHintView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mHorLine = new View(context);
        mHorLine.setBackgroundColor(Color.parseColor("#dddddd"));
        // The line is shown only for the header. Its thickness is half a dp and at least 1 px, for
        // example 1 px at density 2 and 2 px at density 4.
        mHorLine.setVisibility(isHeader ? View.VISIBLE : View.GONE);
        mContent.addView(mHorLine, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                Math.max(1, (int) (density / 2)), Gravity.BOTTOM));
        // 头部从下往上露出，底部从上往下露出
        addView(mContent, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mContentSize,
                isHeader ? Gravity.BOTTOM : Gravity.TOP));
        // Starts in RESET so the hint text and content visibility are set before first display.
        setState(State.RESET);
    }

    @Override
    public int getContentSize() {
        return mContentSize;
    }

    @Override
    public State getState() {
        return mState;
    }

    @Override
    public void setState(State value) {
        mState = value;
        // An empty hint comes only from the footer in the default branch; the content is then
        // hidden.
        String hint = getHint(value);
        mHintView.setText(hint);
        // 底部布局空闲时不占位置
        mContent.setVisibility(hint.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPull(float distanceDownX) {
        // The argument is the pulled distance divided by the content height. Values of 1 or more
        // give full opacity, and 0.4 gives 40% opacity.
        mHintView.setAlpha(Math.min(1f, distanceDownX));
    }

    /** 隐藏头部底部的横线 */
    public void hideHorLine() {
        mHorLine.setVisibility(View.GONE);
    }

    /** 各状态的提示文字 */
    @SuppressWarnings("deprecation")
    private String getHint(State state) {
        switch (state) {
            case PULL_TO_REFRESH:
                return mIsHeader ? "下拉刷新" : "上拉加载更多";
            case RELEASE_TO_REFRESH:
                return mIsHeader ? "松开刷新" : "松开加载更多";
            case REFRESHING:
            case LOADING:
                return mIsHeader ? "正在刷新…" : "正在加载…";
            case NO_MORE_DATA:
                return "没有更多数据了";
            default:
                // NONE and RESET land here; the footer returns an empty hint so its content is
                // hidden.
                return mIsHeader ? "下拉刷新" : "";
        }
    }
}
