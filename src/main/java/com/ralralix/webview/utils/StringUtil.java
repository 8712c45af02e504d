package com.ralralix.webview.utils;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * @return 字符串为null或长度为0时返回true
     */
    public static boolean isEmptyOrNull(String str) {
        return str == null || str.length() == 0;
    }
}
