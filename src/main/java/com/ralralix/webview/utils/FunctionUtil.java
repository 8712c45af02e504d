/*
 * Checks connectivity through the system ConnectivityManager, treating a missing service or no
 * active network as offline.
 */
package com.ralralix.webview.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 通用功能工具类
 */
public class FunctionUtil {

    /**
     * @return 有可用且已连接的网络时返回true
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager means there is no connectivity service, so the device is reported
        // offline.
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
