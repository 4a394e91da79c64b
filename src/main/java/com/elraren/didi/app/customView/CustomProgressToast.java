/*
 * Shows a loading indicator in a dialog. makeText builds a dark rounded panel with a spinner and a
 * message line, show fills in or hides the message and opens the dialog if it is closed, and hide
 * dismisses it. All sizes are converted from dp using the screen density when the panel is built.
 */
package com.elraren.didi.app.customView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载提示：圆角深色框内一个转圈进度和一行提示文字
 */
public class CustomProgressToast {

    private Dialog mDialog;
    private TextView tvMsg;

    private CustomProgressToast(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Sizes are dp times density, truncated: at density 2.75, the 16dp padding is 44px and the
        // 100dp minimum width is 275px.
        int pad = (int) (16 * density);
        layout.setPadding(pad, pad, pad, pad);
        layout.setMinimumWidth((int) (100 * density));
        GradientDrawable bg = new GradientDrawable();
        // In ARGB, 0xCC000000 is black with alpha 0xCC (204 of 255), which is about 80% opaque.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        layout.setBackground(bg);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar, new LinearLayout.LayoutParams(
                (int) (36 * density), (int) (36 * density)));

        tvMsg = new TextView(context);
        tvMsg.setTextColor(Color.WHITE);
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvMsg.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        msgParams.topMargin = (int) (10 * density);
        layout.addView(tvMsg, msgParams);

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(layout);
        // Touches outside the panel do not close it, so it stays up until it is dismissed.
        mDialog.setCanceledOnTouchOutside(false);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 不遮暗背景，像提示一样浮在页面上
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /** 创建加载提示 */
    public static CustomProgressToast makeText(Context context) {
        return new CustomProgressToast(context);
    }

    /** 显示位置 */
    public void setGravity(int gravity, int xOffset, int yOffset) {
        // The gravity and x/y offsets are written into the window attributes, and the offsets are
        // measured from the edges the gravity chooses.
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.gravity = gravity;
        params.x = xOffset;
        params.y = yOffset;
        mDialog.getWindow().setAttributes(params);
    }

    /**
     * 显示，msg 为空时只显示进度
     */
    public void show(String msg) {
        tvMsg.setText(msg);
        tvMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        // Calling show while the dialog is already up only updates the message, so repeated calls
        // do not open it again.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /** 隐藏 */
    public void hide() {
        // Dismissing keeps the dialog object, so the same instance can be shown again with show.
        mDialog.dismiss();
    }
}
