/*
 * Shows a short, bottom-centred toast whose rounded dark background is built in code. A static
 * field tracks one toast across all instances, so creating or re-showing a message cancels the
 * previous one first.
 */
package com.elraren.didi.app.customView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 自定义样式的提示（圆角深色背景），同一时间只保留一个
 */
public class ToastView {

    /** 当前提示，cancel() 时取消 */
    private static Toast toast;

    /** 本实例的提示 */
    private final Toast ownToast;

    public ToastView(Context context, String text) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setGravity(Gravity.CENTER);
        // Padding, corner radius and bottom offset are given in dp and scaled by density, e.g. 16
        // dp becomes 48 px at density 3.
        int padH = (int) (16 * density);
        int padV = (int) (10 * density);
        tv.setPadding(padH, padV, padH, padV);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(6 * density);
        tv.setBackground(bg);

        // The static field is cancelled before it is reassigned, so an earlier toast vanishes as
        // soon as a new ToastView is built, even before the new one is shown.
        cancel();
        ownToast = new Toast(context);
        toast = ownToast;
        toast.setView(tv);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (80 * density));
    }

    /** 显示 */
    public void show() {
        // If another instance has since taken the static slot, that toast is cancelled and this
        // one takes the slot back.
        if (toast != ownToast) {
            cancel();
            toast = ownToast;
        }
        ownToast.show();
    }

    /** 取消当前提示 */
    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
