/*
 * Helpers for checking whether a package is enabled, and for building a dialog that sends the user
 * to one fixed package's app details screen. Package info is looked up through a class-loader
 * redirect helper. JumpDialog connects its button clicks to onDialogClick, which either opens
 * settings for that package or notifies the caller's listener.
 */
package com.oplus.postmanservice.wireless.gps.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.view.AlertDialogWrapper;
import com.oplus.postmanservice.wireless.R;
import com.tencent.shadow.core.runtime.PackageManagerInvokeRedirect;

public class AppEnableUtils {
    public static final String TAG = AppEnableUtils.class.getName();

    /**
     * Callback for the dialog; it is called only when the negative button is pressed.
     */
    public interface OnEnableDialogClickListener {
        void onJumpClick();
    }

    /**
     * Returns null when the fixed package can't be found, so callers must check before showing the
     * dialog. The title names that package's label, and the message names both that label and the
     * calling app's label.
     */
    public static AlertDialogWrapper JumpDialog(
            final OnEnableDialogClickListener listener, Context mContext) {
        PackageManager pm = mContext.getPackageManager();
        String forbiddenPkg = "com.oplus.appplatform";
        ApplicationInfo forbiddenApp = null;
        try {
            forbiddenApp = getApplicationInfo(pm, forbiddenPkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "ApplicationInfo not found for " + forbiddenPkg, e);
        }
        if (forbiddenApp == null) {
            return null;
        }
        String jumpPkg = forbiddenApp.packageName;

        CharSequence forbiddenLabel = pm.getApplicationLabel(forbiddenApp);
        CharSequence appLabel = pm.getApplicationLabel(mContext.getApplicationInfo());
        String title = mContext.getString(R.string.dialog_app_forbidden_title,
                forbiddenLabel);
        String message = mContext.getString(R.string.dialog_app_forbidden_detail,
                forbiddenLabel,
                appLabel);
        AlertDialogWrapper builder = new AlertDialogWrapper.Builder()
                .setTitleText(title)
                .setMessageText(message)
                .setPositiveButton(R.string.wlan_switch_dialog_positive_button)
                .setNegativeButton(R.string.wlan_switch_dialog_negative_button)
                .setCancelable(false)
                .setOnClickListener((dialog, which) -> onDialogClick(jumpPkg, mContext, listener, dialog, which))
                .build();
        return builder;
    }

    /**
     * Any which value other than the positive or negative button, such as the neutral one, is
     * ignored. A null listener makes the negative button only log.
     */
    public static void onDialogClick(String jumpPkg, Context mContext, OnEnableDialogClickListener listener, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Log.d(TAG, "click jump setting:" + jumpPkg);
            AppEnableUtils.openAppSettings(jumpPkg, mContext);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            Log.d(TAG, "click cancel");
            if (listener != null) {
                listener.onJumpClick();
            }
        }
    }

    /**
     * Turns a not-found lookup into null instead of an exception, for callers such as
     * isAppEnabled.
     */
    public static ApplicationInfo getApplicationInfoOrNull(Context mContext, String pkg) {
        try {
            return getApplicationInfo(mContext.getPackageManager(), pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Application Info of " + pkg + " not found !");
            return null;
        }
    }

    public static ApplicationInfo getApplicationInfo(PackageManager pm, String pkg, int flags)
            throws PackageManager.NameNotFoundException {
        // Resolves through the redirect helper, passing this class's class loader along with pkg
        // and flags.
        return PackageManagerInvokeRedirect.getApplicationInfo(AppEnableUtils.class.getClassLoader(), pkg, flags);
    }

    public static void openAppSettings(String pkgName, Context mContext) {
        Intent intent = new Intent();
        // NEW_TASK is required when starting an activity from a context that isn't an Activity.
        // Failures to start, such as no matching activity, are logged and swallowed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri pkgUri = Uri.fromParts("package", pkgName, null);
        intent.setData(pkgUri);
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "jump setting err:", e);
        }
    }

    public static boolean isAppEnabled(Context mContext, String pkg) {
        boolean enable = isEnabled(getApplicationInfoOrNull(mContext, pkg));
        Log.d(TAG, "isEnable:" + enable);
        return enable;
    }

    /**
     * A null info, which means the package wasn't found, counts as enabled. So isAppEnabled
     * returns true for a missing package and false only for an installed package that is disabled.
     */
    public static boolean isEnabled(ApplicationInfo info) {
        return (info == null) || (info.enabled);
    }
}
