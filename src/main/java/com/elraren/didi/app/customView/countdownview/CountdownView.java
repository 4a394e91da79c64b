/*
 * TextView that shows a remaining time as hours, minutes and seconds, driven by a
 * CustomCountDownTimer with a 1000 ms interval. start() replaces any running timer, and each tick
 * rewrites the text. When the timer finishes, the text shows zero and the optional end listener is
 * told. Detaching from the window stops the timer.
 */
package com.elraren.didi.app.customView.countdownview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 倒计时控件：按“时:分:秒”显示剩余时间，到时回调结束监听
 */
public class CountdownView extends TextView {

    private CustomCountDownTimer mCustomCountDownTimer;
    private OnCountdownEndListener mOnCountdownEndListener;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 倒计时结束监听接口
     */
    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }

    /** 设置倒计时结束监听 */
    public void setOnCountdownEndListener(OnCountdownEndListener l) {
        mOnCountdownEndListener = l;
    }

    /**
     * 开始倒计时，不大于0的时长不处理
     *
     * @param millisecond 倒计时毫秒数
     */
    public void start(long millisecond) {
        if (millisecond <= 0) {
            return;
        }
        // The previous timer is stopped before a new one is made, so two timers never write to the
        // same text.
        stop();
        mCustomCountDownTimer = new CustomCountDownTimer(millisecond, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks arrive through a handler on the main looper, so the text can be set
                // directly.
                setText(formatTime(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                setText(formatTime(0));
                if (mOnCountdownEndListener != null) {
                    mOnCountdownEndListener.onEnd(CountdownView.this);
                }
            }
        };
        mCustomCountDownTimer.start();
    }

    /** 停止倒计时 */
    public void stop() {
        if (mCustomCountDownTimer != null) {
            mCustomCountDownTimer.stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 离开窗口后不再走时
        stop();
    }

    /** 毫秒数转成“时:分:秒”，如90000为00:01:30 */
    private static String formatTime(long millis) {
        // Adding 500 rounds to the nearest second, e.g. 89600 ms gives 90 s and shows 00:01:30.
        // Hours do not wrap, so 100 hours show as 100:00:00.
        long seconds = (millis + 500) / 1000;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
