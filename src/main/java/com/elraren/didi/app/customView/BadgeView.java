/*
 * Draws a small count badge over another view: the constructor sets white 11sp centred text on a
 * red rounded background, placed top-right by FrameLayout params, and setTargetView puts the badge
 * in the same FrameLayout as its target so the two overlap. The gravity and margin setters cast
 * and edit those FrameLayout params in place, so they rely on the badge still holding FrameLayout
 * params.
 */
package com.elraren.didi.app.customView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 数量角标：依附在目标控件上显示的小圆角数字
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        setLayoutParams(params);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        // The padding is 5dp on the sides and 1dp top and bottom, and the 16dp minimum width keeps
        // a one-digit badge from getting any narrower.
        int padH = dip2Px(5);
        int padV = dip2Px(1);
        setPadding(padH, padV, padH, padV);
        setMinWidth(dip2Px(16));
        setRoundBackground(9, Color.RED);
    }

    /**
     * 设置背景
     *
     * @param radius      圆角(dp)
     * @param colorRes    填充颜色资源id
     * @param strokeRes   描边颜色资源id
     * @param strokeWidth 描边宽度(dp)，0为无描边
     */
    public void setBackground(int radius, int colorRes, int strokeRes, int strokeWidth) {
        GradientDrawable bg = new GradientDrawable();
        // The radius and stroke width are given in dp and converted here; a stroke is drawn only
        // for a positive width, so strokeRes is never read when strokeWidth is 0.
        bg.setCornerRadius(dip2Px(radius));
        bg.setColor(getResources().getColor(colorRes));
        if (strokeWidth > 0) {
            bg.setStroke(dip2Px(strokeWidth), getResources().getColor(strokeRes));
        }
        setBackground(bg);
    }

    /** 纯色圆角背景 */
    private void setRoundBackground(int radius, int color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dip2Px(radius));
        bg.setColor(color);
        setBackground(bg);
    }

    /** 显示数量 */
    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
    }

    /** 角标在目标控件上的对齐方式 */
    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /** 角标外边距(px) */
    public void setBadgeMargin(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        params.rightMargin = rightMargin;
        params.bottomMargin = bottomMargin;
        setLayoutParams(params);
    }

    /**
     * 依附到目标控件：目标不在FrameLayout中时，用一个FrameLayout在原位置包住目标，再把角标叠在上面
     */
    public void setTargetView(View target) {
        // The badge is first detached from any earlier parent, so calling this again moves it to
        // the new target, and a null target leaves it detached.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null) {
            return;
        }
        // When the target already sits in a FrameLayout, the badge is added there as a sibling and
        // uses its own gravity to overlay the target.
        if (target.getParent() instanceof FrameLayout) {
            ((FrameLayout) target.getParent()).addView(this);
        } else if (target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            // The wrapper takes the target's index and layout params, so it fills the same slot in
            // the parent. Inside the wrapper the target keeps only its width and height, so
            // margins or weights that belonged to the old parent type no longer apply to it.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            container.setLayoutParams(targetParams);
            target.setLayoutParams(new FrameLayout.LayoutParams(targetParams.width, targetParams.height));
            container.addView(target);
            container.addView(this);
            parent.addView(container, index);
        }
    }

    private int dip2Px(float dip) {
        // Rounds to the nearest pixel: at density 1.5, 5dp gives 7.5 + 0.5 = 8.0, which becomes
        // 8px.
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }
}
