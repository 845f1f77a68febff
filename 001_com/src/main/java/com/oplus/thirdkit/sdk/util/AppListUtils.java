/*
 * Builds and caches, in a static list, AppInfoItem entries for the apps named by a string-array
 * resource. getAppList loads the cache on first use and hands out copies, and refreshAppList
 * forces a reload. A load first adds an item for each listed package that the lookup finds. It
 * then adds one item per clone-space copy reported by Utils.getInstalledMultiApp, each with a
 * badged icon.
 */
package com.oplus.thirdkit.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.IconDrawableFactory;
import android.util.Log;

import com.oplus.thirdkit.sdk.R;
import com.oplus.thirdkit.sdk.diagnosis.data.AppInfoItem;
import com.tencent.shadow.core.runtime.PackageManagerInvokeRedirect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppListUtils {
    /**
     * Process-wide cache shared by every caller; only loadAppList clears it.
     */
    public static final ArrayList appInfoList = new ArrayList<>();

    public static List<AppInfoItem> getAppList(Context context) {
        if (context == null) {
            return new ArrayList();
        }
        // An empty cache triggers a load, so if no listed package is found, the lookup repeats on
        // every call.
        if (appInfoList.isEmpty()) {
            loadAppList(context, getDomesticAppNames(context));
        }
        // Returns a shallow copy, so callers can't change the cache's membership, though the
        // AppInfoItem objects themselves are shared.
        return new ArrayList(appInfoList);
    }

    public static String[] getDomesticAppNames(Context context) {
        if (context == null) {
            return null;
        }
        return context.getResources().getStringArray(R.array.check_app_list_domestic);
    }

    public static void loadAppList(Context context, String[] pkgArray) {
        if (context == null) {
            return;
        }
        // A missing or empty array returns before the clear, leaving any previous entries in
        // place.
        if (pkgArray == null || pkgArray.length == 0) {
            return;
        }
        appInfoList.clear();
        PackageManager pm = context.getPackageManager();
        Arrays.stream(pkgArray).iterator().forEachRemaining(s -> addAppInfoItem(pm, s));
        IconDrawableFactory iconDrawableFactory = IconDrawableFactory.newInstance(context);
        Utils.getInstalledMultiApp(context, new ArrayList(Arrays.asList(pkgArray)))
                .forEach(info -> addBadgedAppInfoItem(context, iconDrawableFactory, (ApplicationInfo) info));
    }

    public static void addBadgedAppInfoItem(Context context, IconDrawableFactory iconDrawableFactory, ApplicationInfo info) {
        String appName = Utils.getAppNameIncludeMultiApp(context, info.packageName, info.uid);
        appInfoList.add(new AppInfoItem(info.packageName, info.uid, appName, iconDrawableFactory.getBadgedIcon(info), Boolean.TRUE));
    }

    /**
     * A package that is not found, or whose label or icon resource cannot be loaded, is logged and
     * skipped, so the list may hold fewer items than the array.
     */
    public static void addAppInfoItem(PackageManager pm, String pkgName) {
        AppInfoItem item = null;
        try {
            ApplicationInfo info = getApplicationInfo(pm, pkgName, 0);
            item = new AppInfoItem(info.packageName, info.uid, info.loadLabel(pm).toString(), info.loadIcon(pm), Boolean.TRUE);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppInfoUtils", "Failed looking up ApplicationInfo for " + pkgName);
        } catch (Resources.NotFoundException e) {
            Log.e("AppInfoUtils", "Failed found resource for " + pkgName);
        }
        if (item != null) {
            appInfoList.add(item);
        }
    }

    public static void refreshAppList(Context context) {
        if (context == null) {
            return;
        }
        loadAppList(context, getDomesticAppNames(context));
    }

    public static ApplicationInfo getApplicationInfo(PackageManager packageManager, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        // The lookup goes through the plugin runtime's redirect, using this class's loader.
        return PackageManagerInvokeRedirect.getApplicationInfo(AppListUtils.class.getClassLoader(), packageName, flags);
    }
}
