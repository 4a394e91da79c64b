/*
 * Countdown timer that posts messages to a Handler on the main looper. Each message compares a
 * fixed end time on the elapsed-realtime clock with now, then calls onTick or onFinish. start()
 * sets that end time and posts the first message. stop() and pause() set a flag and remove queued
 * messages, and restart() rebuilds the end time from the time left at pause. The public methods
 * and the handler lock on the timer object because they share the end time and the flags.
 */
package com.elraren.didi.app.customView.countdownview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * 倒计时器：在主线程按间隔回调剩余毫秒数，到时回调结束；可停止、暂停和从暂停处继续
 */
public abstract class CustomCountDownTimer {

    private static final int MSG = 1;

    /** 倒计时总毫秒数 */
    private final long mMillisInFuture;
    /** 回调间隔毫秒数 */
    private final long mCountdownInterval;
    /** 结束时刻 */
    private long mStopTimeInFuture;
    /** 暂停时剩余的毫秒数 */
    private long mPauseTimeInFuture;
    /**
     * The handler checks both flags before each step, so a message still in flight after stop or
     * pause does nothing.
     */
    private boolean mCancelled = false;
    private boolean mPaused = false;

    public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    /** 开始倒计时 */
    public synchronized final void start() {
        mCancelled = false;
        mPaused = false;
        // A duration of zero or less calls onFinish at once, synchronously, with no tick.
        if (mMillisInFuture <= 0) {
            onFinish();
            return;
        }
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so changing
        // the system clock does not shift the end time.
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.removeMessages(MSG);
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
    }

    /** 停止倒计时 */
    public synchronized final void stop() {
        mCancelled = true;
        mHandler.removeMessages(MSG);
    }

    /** 暂停倒计时 */
    public synchronized final void pause() {
        if (mPaused) {
            return;
        }
        // The time left is captured so restart can rebuild the end time; ending at 50000 and
        // pausing at 42000 leaves 8000 ms.
        mPauseTimeInFuture = mStopTimeInFuture - SystemClock.elapsedRealtime();
        mPaused = true;
        mHandler.removeMessages(MSG);
    }

    /** 从暂停处继续倒计时 */
    public synchronized final void restart() {
        if (!mPaused) {
            return;
        }
        mPaused = false;
        mCancelled = false;
        // With 8000 ms left and elapsed time now 60000, the new end time is 68000.
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mPauseTimeInFuture;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
    }

    /** 每个间隔回调一次 */
    public abstract void onTick(long millisUntilFinished);

    /** 倒计时结束 */
    public abstract void onFinish();

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CustomCountDownTimer.this) {
                if (mCancelled || mPaused) {
                    return;
                }
                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                    return;
                }
                long lastTickStart = SystemClock.elapsedRealtime();
                onTick(millisLeft);
                // 扣掉onTick用去的时间，下一次回调仍落在间隔上
                long tickDuration = SystemClock.elapsedRealtime() - lastTickStart;
                long delay;
                // Near the end, the next message is aimed at the end time itself rather than a
                // full interval away, so onFinish comes on time.
                if (millisLeft < mCountdownInterval) {
                    delay = Math.max(0, millisLeft - tickDuration);
                } else {
                    delay = mCountdownInterval - tickDuration;
                    // If onTick took longer than one interval, whole intervals are skipped. With
                    // interval 1000 and a 2300 ms tick, the delay goes -1300, -300, then 700.
                    while (delay < 0) {
                        delay += mCountdownInterval;
                    }
                }
                sendMessageDelayed(obtainMessage(MSG), delay);
            }
        }
    };
}
