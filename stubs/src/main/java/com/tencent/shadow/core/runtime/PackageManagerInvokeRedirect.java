/*
 * Stand-in for the plug-in runtime's PackageManagerInvokeRedirect: the plug-in shares the app's
 * package manager here, so each call hands on to the platform PackageManager.
 */
package com.tencent.shadow.core.runtime;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageManagerInvokeRedirect {

    private static PackageManager packageManager() {
        return PluginPartInfoManager.hostContext().getPackageManager();
    }

    public static PackageInfo getPackageInfo(ClassLoader classLoader, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return packageManager().getPackageInfo(packageName, flags);
    }

    public static ApplicationInfo getApplicationInfo(ClassLoader classLoader, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return packageManager().getApplicationInfo(packageName, flags);
    }
}
