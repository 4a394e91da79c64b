/*
 * Tracks the app's activities in a static stack. With it the app can check whether a screen is
 * open, finish single screens, or exit by finishing them all and killing its process. Activities
 * enter the stack only through addActivity and leave it through finishActivity or a full clear.
 * Static helpers also read the package version and create a random install id.
 */
package com.elraren.didi.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Stack;
import java.util.UUID;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {

    /** Activity栈 */
    private static Stack<Activity> activityStack;
    private static AppManager instance;

    private AppManager() {
    }

    /**
     * 单一实例
     */
    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        // Duplicates are allowed; adding the same activity twice leaves two entries, and remove()
        // drops only the first.
        activityStack.add(activity);
    }

    /**
     * 结束指定的Activity（已结束的只从堆栈移除）
     */
    public void finishActivity(Activity activity) {
        if (activity != null && activityStack != null) {
            // Removes the entry even when the activity is already finishing, and finishes only
            // those that are not, so each is finished once.
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 堆栈中是否有该类名（getSimpleName）的Activity
     */
    public boolean isLaunch(String simpleName) {
        if (activityStack == null) {
            return false;
        }
        for (Activity activity : activityStack) {
            // Compares simple names only, so classes with the same simple name in different
            // packages match.
            if (activity.getClass().getSimpleName().equals(simpleName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 结束所有Activity
     */
    private void finishAllActivity() {
        if (activityStack == null) {
            return;
        }
        // Finishes from a copy, then clears the stack in one step.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 退出应用程序
     */
    public void AppExit(Context context) {
        finishAllActivity();
        // Ends the process immediately after the finish requests; nothing after this call runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns 0 when this package's info cannot be found.
            return 0;
        }
    }

    /**
     * 获取版本名
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 生成本次安装的唯一标识（由调用者保存）
     */
    public static String getInstalltionId(Context context) {
        // Creates a new random UUID on every call, so the id stays the same only if the caller
        // saves it.
        return UUID.randomUUID().toString();
    }
}
