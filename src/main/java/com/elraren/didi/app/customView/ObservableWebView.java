/*
 * Forwards the WebView's scroll changes to one optional callback, passing on only the new top
 * offset each time the platform calls onScrollChanged.
 */
package com.elraren.didi.app.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可监听滚动位置的WebView
 */
public class ObservableWebView extends WebView {

    private OnScrollChangedCallback mOnScrollChangedCallback;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The field stays null until setOnScrollChangedCallback is called, and passing null there
        // turns reporting off again. The super call runs first, so normal scroll handling is
        // unchanged.
        if (mOnScrollChangedCallback != null) {
            // 回调纵向滚动距离
            mOnScrollChangedCallback.onScroll(t);
        }
    }

    /** 设置滚动监听 */
    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    /**
     * 滚动回调
     */
    public interface OnScrollChangedCallback {
        /** @param scrollY 纵向滚动距离(px) */
        void onScroll(int scrollY);
    }
}
