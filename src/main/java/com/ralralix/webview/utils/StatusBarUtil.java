/*
 * Lets activity content draw under a transparent status bar and switches the status bar icons
 * between light and dark. The public methods check the API level and then call private helpers
 * that change the activity window. setStatusBarTextColor replaces the decor view's whole system UI
 * flag set each time, so both variants keep SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN to leave content laid
 * out beneath the bar. setRootViewFitsSystemWindows and setTopView then adjust the layout for that
 * overlap, the latter by pulling a view up by the status bar height.
 */
package com.ralralix.webview.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 状态栏管理工具类
 *
 */
public class StatusBarUtil {

    /**
     * Transparency needs Window.setStatusBarColor, which exists only from API 21, so older devices
     * are left unchanged.
     */
    public static void setStatusBarTransparent(final Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //api<21无法设置状态栏透明,
            return;
        }
        // Order matters: the bar-background flag must be set and the translucent flag cleared,
        // otherwise setStatusBarColor has no visible effect.
        transparentStatusBar(activity);
    }

    /**
     * 透明状态栏
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void transparentStatusBar(final Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // A transparent bar starts with dark icons; call changeStatusBar(activity, true)
        // afterwards for light icons.
        setStatusBarTextColor(activity, false);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Changes only the icon color; the layout-fullscreen flag is set again either way.
     */
    public static void changeStatusBar(final Activity activity, boolean isLightFont) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //api<21无法设置状态栏字体颜色
            return;
        }
        setStatusBarTextColor(activity, isLightFont);
    }

    /**
     * 设置状态栏字体颜色,true为浅色字体,false为深色字体
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void setStatusBarTextColor(final Activity activity, boolean isLightFont) {
        if (isLightFont) {
            // setSystemUiVisibility overwrites earlier flags, so light icons mean clearing
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR by leaving it out.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * 设置内容根布局的fitsSystemWindows
     *
     * @param fitsSystemWindows fitsSystemWindows
     */
    public static void setRootViewFitsSystemWindows(final Activity activity, final boolean fitsSystemWindows) {
        // Below API 19 the call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            //4.4以上做设置
            return;
        }
        // The android.R.id.content frame holds the view given to setContentView, and its first
        // child is the layout root that receives the flag.
        ViewGroup decor = activity.findViewById(android.R.id.content);
        if (decor.getChildCount() > 0) {
            ViewGroup content = (ViewGroup) decor.getChildAt(0);
            if (null != content) {
                content.setFitsSystemWindows(fitsSystemWindows);
            }
        }
    }

    /**
     * 设置对齐沉浸式状态栏的View,一般作为根布局第一个View
     */
    public static void setTopView(final Context context, final ViewGroup topAlignView) {
        int width;
        int height;
        // Measuring with 0 specs (UNSPECIFIED) gives the view's desired size, which is used only
        // when new layout params must be made.
        topAlignView.measure(0, 0);
        width = topAlignView.getMeasuredWidth();
        height = topAlignView.getMeasuredHeight();
        ViewGroup.MarginLayoutParams layoutParams = null;
        if (topAlignView.getLayoutParams() != null) {
            // Precondition: existing layout params must be MarginLayoutParams, or this cast throws
            // ClassCastException.
            layoutParams =
                    ((ViewGroup.MarginLayoutParams) topAlignView.getLayoutParams());
        } else {
            layoutParams = new ViewGroup.MarginLayoutParams(width, height);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //5.0以下不偏移
            layoutParams.topMargin = 0;
        } else {
            int result = 0;

            // The framework dimen is looked up by name; an id of 0 means it is absent, and the
            // margin is then left as it was.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                // A negative top margin equal to the bar height shifts the view up under the bar,
                // e.g. a 72 px bar gives topMargin -72.
                result -= context.getResources().getDimensionPixelSize(resourceId);
                layoutParams.topMargin = result;
            }
        }
        // Setting the params again requests a new layout, so the new margin takes effect.
        topAlignView.setLayoutParams(layoutParams);
    }

}
