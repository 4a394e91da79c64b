/*
 * Draws an on/off switch as a rounded track with a round thumb, and moves the thumb when the
 * checked state changes. setChecked, which CompoundButton also calls when the button is clicked,
 * animates mThumbPosition between 0 and 1 when the view is attached and a duration is set. onDraw
 * reads that position to place the thumb and choose the track colour.
 */
package com.elraren.didi.app.customView.switchbutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：圆角轨道加圆形滑块，点击切换，滑块按设定的时长滑动
 */
public class SwitchButton extends CompoundButton {

    private static final int ON_COLOR = Color.parseColor("#ef2828");
    private static final int OFF_COLOR = Color.parseColor("#dddddd");
    private static final int DEFAULT_WIDTH_DP = 48;
    private static final int DEFAULT_HEIGHT_DP = 28;

    /** 滑块滑动时长（毫秒），0为不滑动 */
    private long mAnimationDuration = 250;
    /** 滑块位置：0为关，1为开（父类构造时就会被赋值，不设初值） */
    private float mThumbPosition;
    private ValueAnimator mAnimator;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchButton(Context context) {
        super(context);
        setClickable(true);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    /** 设置滑块滑动时长 */
    public void setAnimationDuration(long animationDuration) {
        mAnimationDuration = animationDuration;
    }

    @Override
    public void setChecked(boolean checked) {
        // This also runs during the superclass constructor, before this class's field
        // initialisers. mAnimationDuration is still 0 then, so the position is set directly.
        super.setChecked(checked);
        float target = checked ? 1f : 0f;
        if (mAnimator != null) {
            // Cancelling first stops an earlier run from overwriting the new position.
            mAnimator.cancel();
        }
        if (mAnimationDuration > 0 && isAttachedToWindow() && mThumbPosition != target) {
            // Starting from the current position lets a toggle made mid-slide reverse smoothly
            // from where the thumb is.
            mAnimator = ValueAnimator.ofFloat(mThumbPosition, target);
            mAnimator.setDuration(mAnimationDuration);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mThumbPosition = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimator.start();
        } else {
            mThumbPosition = target;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default is 48×28 dp plus padding, adjusted by resolveSize to the parent's spec; at
        // density 2 with no padding and no constraint this gives 96×56 px.
        int width = resolveSize((int) (DEFAULT_WIDTH_DP * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (DEFAULT_HEIGHT_DP * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float radius = (bottom - top) / 2;
        // A disabled switch draws at half opacity.
        int alpha = isEnabled() ? 255 : 128;

        // 轨道：开时为主色，关时为灰色
        mPaint.setStyle(Paint.Style.FILL);
        // The track colour flips when the thumb crosses the midpoint.
        mPaint.setColor(mThumbPosition >= 0.5f ? ON_COLOR : OFF_COLOR);
        // setColor also sets the alpha, so the alpha has to be applied after it.
        mPaint.setAlpha(alpha);
        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        // 滑块
        float border = radius / 8;
        // The thumb centre travels from left + radius to right - radius. Example: width 96 and
        // height 56 give radius 28, 40 px of travel, and a centre at 48 for position 0.5.
        float cx = left + radius + (right - left - 2 * radius) * mThumbPosition;
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(alpha);
        // The radius/8 inset leaves a rim of track around the thumb: 3.5 px for radius 28.
        canvas.drawCircle(cx, top + radius, radius - border, mPaint);
    }
}
