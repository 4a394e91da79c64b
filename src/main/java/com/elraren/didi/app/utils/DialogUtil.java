/*
 * Guards Dialog calls: show is skipped for a null or already showing dialog and when the Activity
 * behind the dialog's context is finishing, and dismiss acts only on a dialog that is showing.
 */
package com.elraren.didi.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * 对话框显示与关闭（所属Activity已结束时不再显示）
 */
public class DialogUtil {

    /**
     * 显示对话框
     */
    public static void show(Dialog dialog) {
        if (dialog != null && !dialog.isShowing() && !isActivityFinished(dialog)) {
            dialog.show();
        }
    }

    /**
     * 关闭对话框，dialog可为null（Activity的onDestroy中也要能关闭，避免窗口泄漏）
     */
    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** 对话框所属的Activity是否已结束 */
    private static boolean isActivityFinished(Dialog dialog) {
        Context context = dialog.getContext();
        // A dialog's context can be a wrapper such as ContextThemeWrapper around the Activity, so
        // base contexts are unwrapped until an Activity appears; a chain without one counts as not
        // finished.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return ((Activity) context).isFinishing();
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return false;
    }
}
