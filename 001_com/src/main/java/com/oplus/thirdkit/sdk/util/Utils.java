/*
 * Looks up app display names and clone-space app info. getAppNameIncludeMultiApp chooses between
 * the clone alias and the normal label by the user id inside the uid. getInstalledMultiApp
 * intersects the cloned-package list with a caller list and returns each match's ApplicationInfo
 * for user 999. Failures give an empty string or drop the entry from the list instead of throwing.
 */
package com.oplus.thirdkit.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.text.TextUtils;

import com.oplus.multiapp.OplusMultiAppManager;
import com.tencent.shadow.core.runtime.PackageManagerInvokeRedirect;

import java.util.ArrayList;
import java.util.List;

public class Utils {
    public static String getAppNameByPkgName(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            LogUtil.logWarn("Utils", "getAppNameByPkgName: param error");
            return "";
        }
        String appName = "";
        PackageManager pm = context.getPackageManager();
        // Any exception from the lookup or the label load is swallowed, and the method returns the
        // empty string.
        try {
            ApplicationInfo info = getApplicationInfo(pm, pkgName, 0);
            appName = info.loadLabel(pm).toString();
        } catch (Exception e) {
        }
        return appName;
    }

    public static String getAppNameIncludeMultiApp(Context context, String pkgName, int uid) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            LogUtil.logWarn("Utils", "getAppNameByPkgNameIncludeMultiApp: param error");
            return "";
        }
        // getUserId divides the uid by the per-user range of 100000, so uid 99910123 gives user
        // 999 and uid 10123 gives user 0.
        int userId = UserHandle.getUserId(uid);
        // user 999 is the multi-app (cloned app) space
        if (userId == 999) {
            return OplusMultiAppManager.getInstance().getMultiAppAlias(pkgName);
        }
        return getAppNameByPkgName(context, pkgName);
    }

    public static List getInstalledMultiApp(Context context, List pkgArray) {
        List appList = new ArrayList();
        if (context == null || pkgArray == null || pkgArray.isEmpty()) {
            LogUtil.logWarn("Utils", "getInstalledMultiApp: param error");
            return appList;
        }
        OplusMultiAppManager multiAppManager = OplusMultiAppManager.getInstance();
        List<String> multiAppList = multiAppManager.getMultiAppList(0);
        if (multiAppList == null || multiAppList.isEmpty()) {
            return appList;
        }
        // The result follows the order of the clone list; a package that pkgArray doesn't name, or
        // whose user-999 lookup throws or returns null, is left out.
        for (String pkgRiskMulti : multiAppList) {
            if (pkgArray.contains(pkgRiskMulti)) {
                PackageManager pm = context.getPackageManager();
                try {
                    ApplicationInfo info = pm.getApplicationInfoAsUser(pkgRiskMulti, 0, 999);
                    if (info != null) {
                        appList.add(info);
                    }
                } catch (Exception e) {
                }
            }
        }
        return appList;
    }

    public static ApplicationInfo getApplicationInfo(PackageManager packageManager, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        // The lookup goes through the plugin runtime's redirect with this class's loader, just as
        // AppListUtils does.
        return PackageManagerInvokeRedirect.getApplicationInfo(Utils.class.getClassLoader(), packageName, flags);
    }
}
