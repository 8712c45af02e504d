/*
 * Checks and requests Android runtime permissions through static helpers that all rely on
 * hasSelfPermissions for the grant test. checkAppPermissions maps every given name to its grant
 * state, and checkPermissions keeps only the denied names. checkAndApplyAppPermissions passes
 * those denied names to Activity.requestPermissions, whose answer arrives later in the activity's
 * onRequestPermissionsResult with the same request code. The two rationale helpers query
 * shouldShowRequestPermissionRationale: one reports whether any permission has a rationale, the
 * other whether every one does. Below API 23, checks report granted, requests are skipped and
 * rationale queries return false.
 */
package com.ralralix.webview.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 运行时权限申请工具类(静态方法)
 */
public class PermissionUtil {

    /**
     * Log tag used by every debug and error line in this class.
     */
    private static final String TAG = "PermissionUtil";

    /**
     * 检查运行时权限
     * <p>
     * 返回权限列表 Map<String, Boolean> Key为权限字符串(需要手动申请的权限字符串),对应的value为false表示未被授权,为true表示可用
     * <p>
     * 用处对比 {@link PermissionUtil#shouldShowRequestPermissionRationale(Activity, String...)}
     *
     * @param context    activity or application
     * @param permission uses-permission的权限数组,需要手动申请的权限
     * @return 返回指定的权限列表 Key为权限字符串(需要手动申请的权限字符串,对应的value为false表示未被授权,为true表示可用
     */
    public static Map<String, Boolean> checkAppPermissions(Context context, String... permission) {
        LogUtils.d(TAG, "checkAppPermissions");
        // Returns null rather than an empty map, so callers must check for null before reading
        // entries.
        if (context == null || permission.length == 0)
            return null;
        // Duplicate names collapse into one key, because each lookup for the same name gives the
        // same result.
        Map<String, Boolean> map = new HashMap<>(permission.length);
        for (int i = 0; i < permission.length; i++) {
            // Example: ("CAMERA", "RECORD_AUDIO") with only the camera granted yields
            // {CAMERA=true, RECORD_AUDIO=false}.
            if (!hasSelfPermissions(context, permission[i])) {
                map.put(permission[i], false);
            } else {
                map.put(permission[i], true);
            }
        }
        return map;
    }

    /**
     * 检查并申请运行时权限
     * <p>
     * 返回未被授权的权限列表
     *
     * @param activity    {@link Activity} - 检查权限的activity
     * @param requestCode 申请权限的请求码
     * @param permission  uses-permission的权限数组,需要手动申请的权限
     * @return 指定的权限列表中未被授权的权限列表,全部已授权时返回一个空的string数组
     */
    public static String[] checkAndApplyAppPermissions(Activity activity, int requestCode, String... permission) {
        LogUtils.d(TAG, "checkAndApplyAppPermissions");
        // Null here means the activity is gone, while an empty array below means everything was
        // already granted.
        if (ActivityLifeCycleUtil.isActivityDestory(activity))
            return null;
        // May be null when no names were passed; the null check before the request covers that
        // case.
        String[] pers = checkPermissions(activity, permission);
        LogUtils.d(TAG, "applyAppPermissions");
        // Only the denied names are requested. Below API 23 the array is always empty, because
        // hasSelfPermissions reports every permission as granted there.
        if (pers != null && pers.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                activity.requestPermissions(pers, requestCode);
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
                // A failed request also yields null, the same value a destroyed activity gives.
                return null;
            }
        }
        // The request is asynchronous, so names returned here can still be granted later by the
        // user.
        return pers;
    }

    /**
     * 申请运行时权限
     *
     * @param activity    {@link Activity} - 申请权限的activity
     * @param requestCode 申请权限的请求码
     * @param permission  需要申请的权限数组,需要手动申请的权限
     */
    public static void applyAppPermissions(Activity activity, int requestCode, String... permission) {
        LogUtils.d(TAG, "applyAppPermissions");
        if (ActivityLifeCycleUtil.isActivityDestory(activity))
            return;
        // Unlike checkAndApplyAppPermissions, every given name is requested, including ones
        // already granted.
        if (permission != null && permission.length != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                activity.requestPermissions(permission, requestCode);
            } catch (Exception e) {
                // A failure is only logged; the void return gives the caller no signal.
                LogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * 检查运行时权限
     *
     * @param context    activity or application
     * @param permission uses-permission的权限数组,需要手动申请的权限
     * @return 指定的权限列表中未被授权的权限列表,context为空或权限数组为空时返回null
     */
    public static String[] checkPermissions(Context context, String... permission) {
        // Null for missing input, and an empty array when every permission is granted.
        if (context == null || permission.length == 0)
            return null;
        ArrayList<String> noPermission = new ArrayList<>();
        for (int i = 0; i < permission.length; i++) {
            if (!hasSelfPermissions(context, permission[i])) {
                noPermission.add(permission[i]);
            }
        }
        // Denied names keep their input order, e.g. (A, B, C) with only B granted gives [A, C].
        String[] result = new String[noPermission.size()];
        noPermission.toArray(result);
        return result;
    }

    /**
     * 判断应用是否被授予运行时权限
     *
     * @param context    application or {@link Activity}
     * @param permission uses-permission的权限
     * @return true的话已被授予权限
     */
    public static boolean hasSelfPermissions(Context context, String permission) {
        // Before API 23 permissions are granted at install time, so true is returned without a
        // lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Apps targeting API 23+ use the framework check; for older targets
                // PermissionChecker also reports denials made through app ops.
                if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                    // android 6.0版本及以上
                    return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                } else {
                    return PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
                }
            } catch (Exception e) {
                // Any exception falls through to the final false, so the permission counts as not
                // granted.
                LogUtils.e(e.getMessage());
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * 看是否需要申请权限,如果下次是需要显示一个权限申请的理由(说明上次拒绝了)那么这个方法可能会返回true<br>
     * 可以用于提示用户应该在请求之前说明为什么应用程序需要权限<br><br>
     * 如果6.0以下或使用{@link Activity#requestPermissions(String[], int)}的时候设置了不再提示(返回false)那么永远返回false<br>
     * <br>
     * shouldShowRequestPermissionRationale - 用户选择不再提醒(返回false),requestPermissions - 用户勾选了不再提示(回调回来时)<br><br>
     * 用处对比 {@link PermissionUtil#checkAppPermissions(Context, String...)}<br>
     *
     * @param activity   activity
     * @param permission 权限
     * @return true可以显示一个权限申请的理由(说明上次拒绝了)
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Null or empty names are skipped, and the first permission with a rationale ends the
            // loop with true.
            for (String per : permission) {
                if (!TextUtils.isEmpty(per)) {
                    boolean is = activity.shouldShowRequestPermissionRationale(per);
                    if (is) {
                        return is;
                    }
                }
            }
            // Reached when no name needs a rationale, including when all names are empty.
            return false;
        }
        return false;
    }

    /**
     * 是否可以显示申请权限对话框,6.0以下或使用{@link Activity#requestPermissions(String[], int)}的时候设置了不再提示(返回false)那么返回false<br>
     * <br>
     * shouldShowRequestPermissionRationale - 用户选择不再提醒(返回false),requestPermissions - 用户勾选了不再提示(回调回来时)<br><br>
     * 用于判断用户是否选择了【不再提醒】<br>
     * 用处对比 {@link PermissionUtil#checkAppPermissions(Context, String...)}<br>
     *
     * @param activity   activity
     * @param permission 权限
     * @return true 可以显示申请权限对话框
     */
    public static boolean canShowPermissionDialog(Activity activity, String... permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Stops at the first non-empty name without a rationale. For example, A true and B
            // false gives false.
            for (String per : permission) {
                if (!TextUtils.isEmpty(per)) {
                    boolean is = activity.shouldShowRequestPermissionRationale(per);
                    if (!is) {
                        return false;
                    }
                }
            }
            // Also reached when the array is empty or holds only empty names.
            return true;
        }
        return false;
    }
}
