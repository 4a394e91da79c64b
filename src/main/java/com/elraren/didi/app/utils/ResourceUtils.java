/*
 * Builds a selected/normal StateListDrawable from two drawable resources and converts between
 * dimen resources, sp, dp and pixels using the current display metrics.
 */
package com.elraren.didi.app.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 资源与尺寸换算
 */
public class ResourceUtils {

    /**
     * 选中/未选中两种图片的StateListDrawable（按state_selected区分）
     */
    public static StateListDrawable createSelectDrawable(Context context, int normalRes, int selectedRes) {
        Drawable normal = context.getResources().getDrawable(normalRes);
        Drawable selected = context.getResources().getDrawable(selectedRes);
        StateListDrawable drawable = new StateListDrawable();
        // States are matched in the order they were added, so the selected entry must come first;
        // the empty state set matches anything and acts as the fallback.
        drawable.addState(new int[] { android.R.attr.state_selected }, selected);
        drawable.addState(new int[] {}, normal);
        return drawable;
    }

    /**
     * dimen资源的像素值
     */
    public static int getXml_Dp(Context context, int dimenRes) {
        // getDimensionPixelSize rounds to whole pixels and makes any non-zero size at least 1 px.
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    /**
     * dimen资源换算成sp值
     */
    public static int getXml_Sp(Context context, int dimenRes) {
        float px = context.getResources().getDimension(dimenRes);
        // Dividing by scaledDensity turns pixels back into sp: 42 px at scaledDensity 3 gives
        // (int)(14 + 0.5) = 14.
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * sp转px
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 14 sp at 2.75
        // gives 38.5 + 0.5, so 39.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * dp转px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // At density 1.5, 10 dp gives (int)(15 + 0.5) = 15; negative inputs round toward zero
        // instead.
        return (int) (dpValue * scale + 0.5f);
    }
}
