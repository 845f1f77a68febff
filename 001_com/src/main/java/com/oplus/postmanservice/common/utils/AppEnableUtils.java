/*
 * Checks whether an installed app is enabled, and builds a dialog that sends the user to the
 * system settings page of one fixed package when it is disabled. Package lookups go through
 * getApplicationInfo_shadow, which asks PackageManagerInvokeRedirect using this class's class
 * loader. getApplicationInfo turns a missing package into null, and isAppEnabled treats that null
 * as enabled. createDialog labels the dialog with the disabled app's name and the host app's name.
 * Its click handler routes to onDialogClick, which either opens settings or notifies the caller's
 * listener.
 */
package com.oplus.postmanservice.common.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.oplus.postmanservice.common.view.AlertDialogWrapper;
import com.oplus.postmanservice.detectrepair.common.R;
import com.tencent.shadow.core.runtime.PackageManagerInvokeRedirect;

public class AppEnableUtils {
    private static final String TAG = AppEnableUtils.class.getName();

    /**
     * 根据包名检测应用是否可用
     */
    public static boolean isAppEnabled(@NonNull Context context, @NonNull String packageName) {
        // A package that cannot be found yields null info, so this returns true for it rather than
        // false.
        boolean isEnable = isAppEnabled(getApplicationInfo(context, packageName));
        Log.d(TAG, "isEnable:" + isEnable);
        return isEnable;
    }

    /**
     * 根据ApplicationInfo检测应用是否可用
     */
    public static boolean isAppEnabled(ApplicationInfo applicationInfo) {
        if (applicationInfo == null) {
            return true;
        }
        return applicationInfo.enabled;
    }

    /**
     * Returns null when com.oplus.appplatform is not found, so callers must check the result
     * before showing it. The package name is captured from the looked-up info so that the positive
     * button opens that app's details page.
     */
    public static AlertDialogWrapper createDialog(OnEnableDialogClickListener onEnableDialogClickListener, Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = getApplicationInfo_shadow(packageManager, "com.oplus.appplatform", 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "ApplicationInfo not found for com.oplus.appplatform", e);
        }
        if (applicationInfo == null) {
            return null;
        }
        String packageName = applicationInfo.packageName;
        String disableApp = packageManager.getApplicationLabel(applicationInfo).toString();
        // The host label comes from the calling context's own application, so the message carries
        // both names: first the disabled app, then the host.
        String hostApp = packageManager.getApplicationLabel(context.getApplicationInfo()).toString();
        String title = context.getString(R.string.dialog_app_forbidden_title, disableApp);
        String message = context.getString(R.string.dialog_app_forbidden_detail, disableApp, hostApp);
        return new AlertDialogWrapper.Builder()
                .setTitleText(title)
                .setMessageText(message)
                .setPositiveButton(R.string.common_dialog_positive_button)
                .setNegativeButton(R.string.common_dialog_negative_button)
                .setCancelable(false)
                .setOnClickListener((dialog, which) -> {
                    onDialogClick(packageName, context, onEnableDialogClickListener, dialog, which);
                })
                .build();
    }

    public static ApplicationInfo getApplicationInfo(@NonNull Context context, @NonNull String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Flags 0 requests the basic ApplicationInfo with no extra data; NameNotFoundException
            // is logged and mapped to null.
            return getApplicationInfo_shadow(packageManager, packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Application Info of " + packageName + " not found !");
            return null;
        }
    }

    public static ApplicationInfo getApplicationInfo_shadow(PackageManager packageManager, String packageName, int flags) throws PackageManager.NameNotFoundException {
        // The lookup is resolved against this class's class loader, and a missing package surfaces
        // as NameNotFoundException for the caller to handle.
        return PackageManagerInvokeRedirect.getApplicationInfo(AppEnableUtils.class.getClassLoader(), packageName, flags);
    }

    private static void goToSettings(String packageName, Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets startActivity work from a non-Activity context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a package:<name> URI, the form the application details settings screen uses to
        // pick which app to show.
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        // Failures such as no activity handling the intent are logged rather than thrown, so a
        // button click does not propagate them.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "jump setting err:", e);
        }
    }

    private static void onDialogClick(String packageName, Context context, OnEnableDialogClickListener onEnableDialogClickListener, DialogInterface dialog, int which) {
        // Positive opens settings without calling the listener. Negative only calls onJumpClick,
        // and only when a listener was given. Any other button value does nothing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Log.d(TAG, "click jump setting:" + packageName);
            goToSettings(packageName, context);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            Log.d(TAG, "click cancel");
            if (onEnableDialogClickListener != null) {
                onEnableDialogClickListener.onJumpClick();
            }
        }
    }

    public interface OnEnableDialogClickListener {
        void onJumpClick();
    }
}
