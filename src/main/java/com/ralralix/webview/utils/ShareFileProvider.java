package com.ralralix.webview.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * ShareFileProvider
 *
 * @see FileProvider
 */
public class ShareFileProvider extends FileProvider {

    /**
     * Suffix added to the package name, e.g. "com.example.app" becomes
     * "com.example.app.fileprovider".
     */
    private static final String AUTH_PATH = ".fileprovider";

    /**
     * 兼容性获取uri，使用默认的包名
     *
     * @param context context
     * @param file    file
     * @return uri
     */
    public static Uri getUriForFileAdaptAll(Context context, File file) {
        // A null context or file gives a null Uri instead of an exception.
        if (context == null) {
            return null;
        }
        if (file == null) {
            return null;
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (context == null) {
                return null;
            } else {
                // 使用包名
                uri = getUriForFileAdaptAll(context, context.getPackageName() + AUTH_PATH, file);
            }
        } else {
            // Before API 24 no provider is involved, so the raw file path is exposed.
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * 兼容性获取uri，含Android N
     *
     * @param context   context
     * @param authority authority
     * @param file      file
     * @return uri
     */
    public static Uri getUriForFileAdaptAll(Context context, String authority, File file) {
        if (context == null) {
            return null;
        }
        if (file == null) {
            return null;
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (context == null) {
                return null;
            } else {
                // A null or empty authority falls back to the package-based default.
                if (StringUtil.isEmptyOrNull(authority)) {
                    authority = context.getPackageName() + AUTH_PATH;
                }
                // 使用包名
                uri = getUriForFile(context, authority, file);
            }
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

}
