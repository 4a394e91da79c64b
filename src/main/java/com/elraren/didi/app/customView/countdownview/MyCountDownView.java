/*
 * TextView that counts down from a given number of milliseconds. start builds a
 * CustomCountDownTimer whose ticks write the formatted remaining time and pass it to the tick
 * listener; when it finishes it shows fixed text and calls the end listener. isstart records
 * whether a timer is running, and detaching from the window stops it.
 */
package com.elraren.didi.app.customView.countdownview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elraren.didi.app.utils.StringUtil;

/**
 * 自定义倒计时控件
 */
public class MyCountDownView extends TextView {

	private CustomCountDownTimer mCustomCountDownTimer;
	private OnCountdownEndListener mOnCountdownEndListener;

	/**
	 * 是否显示毫秒
	 */
	private boolean isShowMillisecond = true;
	private Context mContext;

	public MyCountDownView(Context context) {
		super(context);
		this.mContext = context;
	}

	public MyCountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public MyCountDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	/**
	 * 倒计时结束监听接口
	 *
	 */
	public interface OnCountdownEndListener {
		void onEnd(MyCountDownView cv);
	}
	
	public interface OnCountdownOnTick {
		void onTick(long millisUntilFinished, MyCountDownView cv);
	}
	
	OnCountdownOnTick tick;

	public void setOnCountdownTickListener(OnCountdownOnTick t){
		tick = t;
	}
	
	/**
	 * 设置倒计时结束监听
	 * 
	 * @param l
	 *            倒计时结束监听
	 */
	public void setOnCountdownEndListener(OnCountdownEndListener l) {
		this.mOnCountdownEndListener = l;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stopping here keeps the timer from writing text to a view that is no longer attached.
		stop();
	}

	/**
	 * 开始倒计时
	 * 
	 * @param millisecond
	 *            倒计时毫秒数
	 */
	public void start(final long millisecond) {
		// A zero or negative value is ignored, leaving any running timer and the current text
		// untouched.
		if (millisecond > 0) {
			// The old timer is stopped first so that two timers never write to the same text.
			if (mCustomCountDownTimer != null) {
				mCustomCountDownTimer.stop();
				mCustomCountDownTimer = null;
			}
			// Nothing in this class changes isShowMillisecond, so ticks come every 10 ms; with it
			// false they would come once a second.
			long countDownInterval = isShowMillisecond ? 10 : 1000;
			mCustomCountDownTimer = new CustomCountDownTimer(millisecond, countDownInterval) {

				@Override
				public void onTick(long millisUntilFinished) {
					MyCountDownView.this.setText(StringUtil.getShowTime(millisUntilFinished));
					if(tick!=null){
						tick.onTick(millisUntilFinished, MyCountDownView.this);
					}
				}

				@Override
				public void onFinish() {
					// The end listener is called after the fixed text is set, so a listener can
					// replace that text.
					MyCountDownView.this.setText("正在开奖");
					if (mOnCountdownEndListener != null) {
						mOnCountdownEndListener.onEnd(MyCountDownView.this);
					}
				}

			};
			mCustomCountDownTimer.start();
			isstart = true;
		}
	}

	boolean isstart = false;

	public boolean isStart() {
		return isstart;
	}

	/**
	 * 停止倒计时
	 */
	public void stop() {
		if (mCustomCountDownTimer != null) {
			mCustomCountDownTimer.stop();
			isstart = false;
		}
	}

	/**
	 * 暂停倒计时
	 */
	public void pause() {
		// isStart reports false while paused and true again after restart.
		if (mCustomCountDownTimer != null) {
			mCustomCountDownTimer.pause();
			isstart = false;
		}
	}

	/**
	 * 重新开始倒计时
	 */
	public void restart() {
		if (mCustomCountDownTimer != null) {
			mCustomCountDownTimer.restart();
			isstart = true;
		}
	}

}
