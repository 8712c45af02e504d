/*
 * Reports whether an activity can no longer be used: null, finishing, or already destroyed.
 */
package com.ralralix.webview.utils;

import android.app.Activity;

/**
 * Activity生命周期工具类
 */
public class ActivityLifeCycleUtil {

    /**
     * @return activity为null、正在结束或已销毁时返回true
     */
    public static boolean isActivityDestory(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
