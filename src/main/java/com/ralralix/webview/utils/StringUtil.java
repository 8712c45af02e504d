/*
 * Delegates to TextUtils.isEmpty, so null and zero-length strings both count as empty.
 */
package com.ralralix.webview.utils;

import android.text.TextUtils;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * @return 字符串为null或长度为0时返回true
     */
    public static boolean isEmptyOrNull(String str) {
        return TextUtils.isEmpty(str);
    }
}
