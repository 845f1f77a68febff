/*
 * Static helpers that open screens of other system packages from any Context, each by building an
 * Intent with FLAG_ACTIVITY_NEW_TASK. Each method logs and returns false when the context is null,
 * a required package name is empty, or the launch throws ActivityNotFoundException. It returns
 * true once startActivity returns. The methods share no state, and only the notification app-info
 * launch checks that the intent resolves before starting it.
 */
package com.oplus.thirdkit.sdk.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class ActivityUtils {
    /**
     * The intent is launched by action and limited to one package with setPackage, so no other app
     * can answer it; the failure is logged with Log.e, which is not gated by LogUtil's flag.
     */
    public static boolean showAppHideActivity(Context context) {
        if (context == null) {
            LogUtil.logError("ActivityUtils", "showAppHideActivity: context is null");
            return false;
        }
        try {
            Intent intent = new Intent("com.oplus.safe.action.APP_HIDE_LIST_ACTIVITY");
            intent.setPackage("com.oplus.safecenter");
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e("ActivityUtils", "showAppHideActivity: startActivity failed, " + e);
            return false;
        }
    }

    public static boolean showDeepSleepActivity(Context context) {
        if (context == null) {
            LogUtil.logError("ActivityUtils", "showDeepSleepActivity: context is null");
            return false;
        }
        try {
            // Same action-plus-package pattern as showAppHideActivity, but the failure goes
            // through LogUtil, so it is logged only when LogUtil's flag is on.
            Intent intent = new Intent("oplus.intent.action.PowerSaveActivity");
            intent.setPackage("com.oplus.battery");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtil.logError("ActivityUtils", "showDeepSleepActivity: startActivity failed, " + e);
            return false;
        }
    }

    public static boolean showDataUsageActivity(Context context, String pkg, int uid) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            LogUtil.logError("ActivityUtils", "showDataUsageActivity: context or pkg is null");
            return false;
        }
        try {
            Intent intent = new Intent("oplus.datausage.settings.OPLUS_APP_DATA_USAGE_ACTIVITY");
            // The package and uid travel in a Bundle nested under the fragment-args extra rather
            // than as top-level extras.
            Bundle args = new Bundle();
            args.putString("package", pkg);
            args.putInt("uid", uid);
            intent.setPackage("com.oplus.trafficmonitor");
            intent.putExtra(":settings:show_fragment_args", args);
            // setClassName makes the intent explicit within the same package given to setPackage,
            // so that exact class must exist for the launch to succeed.
            intent.setClassName("com.oplus.trafficmonitor", "com.android.settings.datausage.AppDataUsageActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e("ActivityUtils", "showDataUsageActivity: startActivity failed, " + e);
            return false;
        }
    }

    public static boolean showNotificationCenterMainActivity(Context context) {
        if (context == null) {
            LogUtil.logError("ActivityUtils", "showNotificationCenterMainActivity: context is null");
            return false;
        }
        try {
            // No action is set; the explicit package and class alone pick the target.
            Intent intent = new Intent();
            intent.setPackage("com.oplus.notificationmanager");
            intent.setClassName("com.oplus.notificationmanager", "com.oplus.notificationmanager.NotificationCenterActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtil.logError("ActivityUtils", "showNotificationCenterMainActivity: startActivity failed, " + e);
            return false;
        }
    }

    public static boolean showNotificationCenterAppInfoActivity(Context context, String pkgName, int uid) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            LogUtil.logError("ActivityUtils", "showNotificationCenterAppInfoActivity: context or pkg is null");
            return false;
        }
        // No package or class is set, so this intent resolves by its action alone to any activity
        // that handles it.
        Intent intent = new Intent();
        try {
            // The name is computed first so that a clone-space uid gets its alias, through the
            // same rule as Utils.getAppNameIncludeMultiApp.
            String appName = Utils.getAppNameIncludeMultiApp(context, pkgName, uid);
            intent.setAction("com.oplus.notificationmanager.app.detail");
            intent.putExtra("small_app", false);
            intent.putExtra("pkg_name", pkgName);
            intent.putExtra("app_name", appName);
            intent.putExtra("uid", uid);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Checking resolution here makes the method return false, without an exception, when
            // no activity handles the action; the catch still covers a launch that fails after
            // this check.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                LogUtil.logError("ActivityUtils", "showNotificationCenterAppInfoActivity: no activity find for:" + pkgName);
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtil.logError("ActivityUtils", "startActivity app Info failed for " + pkgName);
            return false;
        }
    }

    public static boolean startPowerUse(Context context, String pkgName, String title) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            LogUtil.logError("ActivityUtils", "startPowerUse: context or pkg is null");
            return false;
        }
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.oplus.battery", "com.oplus.powermanager.fuelgaue.PowerControlActivity"));
            intent.putExtra("title", title);
            intent.putExtra("pkgName", pkgName);
            // callingSource is passed as -1 and drainType as APP alongside the package and title;
            // a null title is put into the extras as is.
            intent.putExtra("callingSource", -1);
            intent.putExtra("drainType", "APP");
            // setFlags replaces all flags rather than adding to them, which makes no difference
            // here because the intent is new.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e("ActivityUtils", "startPowerUse: startActivity failed, " + e);
            return false;
        }
    }
}
