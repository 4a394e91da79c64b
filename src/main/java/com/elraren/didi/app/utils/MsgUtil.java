/*
 * Uses the process-wide BaseApplication instance to cancel this app's notifications and to tell
 * whether the app's main process is in the foreground.
 */
package com.elraren.didi.app.utils;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;

import com.elraren.didi.app.BaseApplication;

import java.util.List;

/**
 * 通知消息相关
 */
public class MsgUtil {

    /**
     * 清除本应用的所有通知
     */
    public static void clearNotificationMsg() {
        NotificationManager nm = (NotificationManager) BaseApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes only notifications posted by this application.
        nm.cancelAll();
    }

    /**
     * 应用是否处于后台（本进程不在前台）
     */
    public static boolean isAppOnBackground() {
        Context context = BaseApplication.getInstance();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the process whose name equals the package name is checked, so extra processes named
        // package:suffix are ignored; a null list or no match counts as background.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(packageName)) {
                // Any importance other than IMPORTANCE_FOREGROUND, such as visible or service,
                // counts as background.
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }
}
