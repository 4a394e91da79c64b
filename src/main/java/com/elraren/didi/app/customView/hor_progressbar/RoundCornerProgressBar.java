/*
 * Progress bar drawn entirely in onDraw: a light grey track with rounded ends, overlaid by an
 * orange bar whose width is progress divided by max. The setters store the value and call
 * invalidate so the next draw shows it, and onMeasure supplies a default 6 dp height.
 */
package com.elraren.didi.app.customView.hor_progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆角横向进度条：灰色底轨上画出已完成部分
 */
public class RoundCornerProgressBar extends View {

    private float max = 100;
    private float progress = 0;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public RoundCornerProgressBar(Context context) {
        // Delegates with null attributes, so both constructors set the same paint colours.
        this(context, null);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.parseColor("#e5e5e5"));
        progressPaint.setColor(Color.parseColor("#ff7f00"));
    }

    /** 最大值，如总需人次 */
    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    /** 当前进度，如已参与人次 */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultHeight = (int) (6 * getResources().getDisplayMetrics().density);
        // Width follows the parent's spec. Height is 6 dp unless the parent sets an exact size or
        // a smaller limit, e.g. 18 px at density 3.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius is half the inner height, so the ends are semicircles.
        float radius = height / 2f;
        float left = getPaddingLeft();
        float top = getPaddingTop();

        // 底轨
        rect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);

        // 进度
        float ratio = max > 0 ? Math.max(0f, Math.min(1f, progress / max)) : 0f;
        if (ratio > 0) {
            rect.set(left, top, left + width * ratio, top + height);
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
