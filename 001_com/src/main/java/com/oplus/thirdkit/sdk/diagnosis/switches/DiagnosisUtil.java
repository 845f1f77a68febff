/*
 * Static helpers for diagnosis items: ordering package names or items by a rank list, ordering
 * usage stats by launch count, telling system or vendor-prefixed apps apart, looking up package
 * info and labels, reading and writing Settings integers by table type, listing launcher
 * activities across the user's profiles, and calling a method on a private field by reflection.
 * getRecentlyLaunchedApps chains several of these: it queries usage stats, sorts them by launch
 * count, looks up each package and drops system and prefix-matched ones. The only shared state is
 * the public prefix list, which isSystemOrOplusApp reads on every call.
 */
package com.oplus.thirdkit.sdk.diagnosis.switches;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.UserInfo;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.thirdkit.sdk.R;
import com.oplus.thirdkit.sdk.diagnosis.switches.item.NotificationEnableDiagnosis;
import com.oplus.thirdkit.sdk.util.LogUtil;
import com.tencent.shadow.core.runtime.PackageManagerInvokeRedirect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class DiagnosisUtil {
    private static final String TAG = "DiagnosisUtil";
    /**
     * Matching is a plain startsWith, so the trailing dots stop, for example, "com.oplusx" from
     * matching "com.oplus.". The list is a mutable ArrayList, so entries added at runtime change
     * every later classification.
     */
    public static final List<String> systemAppPrefixes = new ArrayList<>(Arrays.asList("com.coloros.", "com.oplus.", "com.heytap.", "com.oppo.", "com.nearme.", "com.oneplus.", "com.google.android.apps."));

    // Items ranked earlier in list come first; items missing from list go last.
    public static int compareItemsByRank(List ranks, List scoreBase, NotificationEnableDiagnosis.Item first, NotificationEnableDiagnosis.Item second) {
        // The score is scoreBase.size() minus the rank index, or -1 when absent, and the higher score
        // sorts first. Example: scoreBase has size 3 and the ranks are ["a","b"]. Then a scores 3, b
        // scores 2 and an absent item scores -1, so compare(a, b) returns -1 and a goes first.
        int firstScore = ranks.indexOf(first.packageName);
        if (firstScore != -1) {
            firstScore = scoreBase.size() - firstScore;
        }
        int secondScore = ranks.indexOf(second.packageName);
        if (secondScore != -1) {
            secondScore = scoreBase.size() - secondScore;
        }
        return secondScore - firstScore;
    }

    /**
     * Same scoring as compareItemsByRank but on the strings themselves. Example with ranks and
     * scoreBase both ["x","y"]: x scores 2, y scores 1 and z scores -1, so compare(z, x) returns 2
     * - (-1) = 3 and x sorts before z.
     */
    public static int compareStringsByRank(List ranks, List scoreBase, String first, String second) {
        int firstScore = ranks.indexOf(first);
        if (firstScore != -1) {
            firstScore = scoreBase.size() - firstScore;
        }
        int secondScore = ranks.indexOf(second);
        if (secondScore != -1) {
            secondScore = scoreBase.size() - secondScore;
        }
        return secondScore - firstScore;
    }

    public static boolean isMultiAppUserId(int id) {
        // Exact match on 999; getAppLabel checks this before the current-user test, so such apps
        // get an alias rather than the work suffix.
        return id == 999;
    }

    public static boolean isNotCurrentUser(int id) {
        // Compared against the foreground user reported by ActivityManager, not the user of the
        // calling process.
        return id != ActivityManager.getCurrentUser();
    }

    public static boolean isSystemOrOplusApp(ApplicationInfo appInfo) {
        // A null info counts as system, so getRecentlyLaunchedApps leaves such a package out
        // rather than listing it.
        if (appInfo == null) {
            LogUtil.logInfo(TAG, "applicationInfo null");
            return true;
        } else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            LogUtil.logDebug(TAG, appInfo.packageName + " isSystemApp: hava system flag");
            return true;
        } else {
            // Without the system flag the prefix list decides; for example "com.heytap.market"
            // matches "com.heytap." and returns true.
            for (String prefix : systemAppPrefixes) {
                if (appInfo.packageName.startsWith(prefix)) {
                    LogUtil.logDebug(TAG, appInfo.packageName + "isSystemApp: is oplus app");
                    return true;
                }
            }
            return false;
        }
    }

    public static int compareLaunchCount(UsageStats first, UsageStats second) {
        // Sorts descending: an app with 5 launches against one with 2 gives 2 - 5 = -3, so the
        // 5-launch app comes first.
        return second.getAppLaunchCount() - first.getAppLaunchCount();
    }

    public static void sortStringsByRank(List<String> strings, List<String> ranks) {
        // The rank list is also passed as scoreBase, so its size drives the scores and every ranked
        // string scores above an absent one.
        Collections.sort(strings, (first, second) -> compareStringsByRank(ranks, ranks, first, second));
    }

    public static void sortItemsByRank(List<NotificationEnableDiagnosis.Item> items, List<String> ranks) {
        // Collections.sort is stable, so items with equal scores, such as all unranked ones at -1,
        // keep their input order.
        Collections.sort(items, (first, second) -> compareItemsByRank(ranks, ranks, first, second));
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        // Empty or null names and a null context return null without any lookup.
        if (TextUtils.isEmpty(packageName) || context == null) {
            return null;
        }
        try {
            // GET_PERMISSIONS asks for permission data in the returned PackageInfo; an unknown
            // package is logged and turned into null.
            return queryPackageInfo(context.getPackageManager(), packageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getPackageInfo has error = " + e.getMessage());
            return null;
        }
    }

    public static PackageInfo queryPackageInfo(PackageManager pm, String packageName, int flags) throws PackageManager.NameNotFoundException {
        // The lookup goes through PackageManagerInvokeRedirect keyed on this class's class loader;
        // NameNotFoundException is declared and left for the caller.
        return PackageManagerInvokeRedirect.getPackageInfo(DiagnosisUtil.class.getClassLoader(), packageName, flags);
    }

    public static List<String> getRecentlyLaunchedApps(Context context) {
        List<String> recentlyLaunchedAppPkgNames = new ArrayList<>();
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // The query window is the 24 hours ending now: end is taken first, then the calendar is
        // moved back one day for start.
        Calendar calendar = Calendar.getInstance();
        Long end = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Long start = calendar.getTimeInMillis();
        List<UsageStats> usageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_MONTHLY, start, end);
        // Sorting before filtering keeps the returned names in launch-count order, most launched
        // first.
        Collections.sort(usageStats, (first, second) -> compareLaunchCount(first, second));
        for (UsageStats us : usageStats) {
            PackageInfo info = getPackageInfo(context, us.getPackageName());
            // Packages without package info, system apps and prefix-matched apps are all skipped.
            if (!(info == null || isSystemOrOplusApp(info.applicationInfo))) {
                recentlyLaunchedAppPkgNames.add(us.getPackageName());
                LogUtil.logDebug(TAG, us.mPackageName + " launch count = " + us.getAppLaunchCount());
            }
        }
        return recentlyLaunchedAppPkgNames;
    }

    public static String getPackageLabel(Context context, String packageName) {
        String packageLabel = "";
        PackageInfo info = getPackageInfo(context, packageName);
        // An empty string, never null, is returned both for an unknown package and when loadLabel
        // throws a RuntimeException.
        if (info == null) {
            return packageLabel;
        }
        try {
            return info.applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (RuntimeException e) {
            LogUtil.logInfo(TAG, "loadLabel error");
            return packageLabel;
        }
    }

    // type: 0 system, 1 secure, 2 global settings.
    public static void putSettingInt(Context context, String name, int enable, int type) {
        // System and secure values are written for the current user (UserHandle.USER_CURRENT). Global values take no user. Any
        // other type writes nothing.
        if (type == 0) {
            Settings.System.putIntForUser(context.getContentResolver(), name, enable, UserHandle.USER_CURRENT);
        } else if (type == 1) {
            Settings.Secure.putIntForUser(context.getContentResolver(), name, enable, UserHandle.USER_CURRENT);
        } else if (type == 2) {
            Settings.Global.putInt(context.getContentResolver(), name, enable);
        }
    }

    public static String getAppLabel(Context context, ResolveInfo info) {
        // A null context or PackageManager yields ""; info and its activityInfo must be non-null.
        if (context == null || context.getPackageManager() == null) {
            return "";
        }
        PackageManager pm = context.getPackageManager();
        String packageNameFromList = info.activityInfo.applicationInfo.packageName;
        // The user id comes from the app's uid; for example uid 1010123 belongs to user 10.
        int userIdFromList = UserHandle.getUserId(info.activityInfo.applicationInfo.uid);
        if (isMultiAppUserId(userIdFromList)) {
            return OplusMultiAppManager.getInstance().getMultiAppAlias(packageNameFromList);
        }
        // Apps of a user other than the foreground one get their label with the work_app_postfix
        // string resource appended; others get the plain label.
        return isNotCurrentUser(userIdFromList) ? info.activityInfo.applicationInfo.loadLabel(pm).toString() + context.getResources().getString(R.string.work_app_postfix) : info.activityInfo.applicationInfo.loadLabel(pm).toString();
    }

    // type: 0 system, 1 secure, 2 global settings.
    public static int getSettingInt(Context context, String name, int enable, int type) {
        // The incoming value doubles as the default when the setting is absent, and any type other
        // than 0, 1 or 2 returns it unchanged.
        if (type == 0) {
            enable = Settings.System.getIntForUser(context.getContentResolver(), name, enable, UserHandle.USER_CURRENT);
        } else if (type == 1) {
            enable = Settings.Secure.getIntForUser(context.getContentResolver(), name, enable, UserHandle.USER_CURRENT);
        } else if (type == 2) {
            enable = Settings.Global.getInt(context.getContentResolver(), name, enable);
        }
        return enable;
    }

    public static int getAppTargetSdkVersion(Context context, String pkgName) {
        int appTargetSdkVersion;
        try {
            PackageInfo pkgInfo = getPackageInfo(context, pkgName);
            // 0 is returned for an unknown package, a missing applicationInfo and any exception
            // alike, so callers cannot tell these cases apart.
            if (pkgInfo == null) {
                return 0;
            }
            ApplicationInfo applicationInfo = pkgInfo.applicationInfo;
            if (applicationInfo != null) {
                appTargetSdkVersion = applicationInfo.targetSdkVersion;
            } else {
                appTargetSdkVersion = 0;
            }
            return appTargetSdkVersion;
        } catch (Exception e) {
            LogUtil.logInfo(TAG, "getAppTargetSdkVersion error");
            return 0;
        }
    }

    public static List getLauncherActivities(Context context, PackageManager pm) {
        // MAIN with the LAUNCHER category matches the activities shown as app icons.
        Intent intentToResolve = new Intent("android.intent.action.MAIN", null);
        intentToResolve.addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> launcherActivities = new ArrayList<>();
        UserManager um = context.getSystemService(UserManager.class);
        if (um != null) {
            // getProfiles includes the calling user itself, and each profile's results are
            // appended, so an app installed in two profiles appears twice with different uids.
            for (UserInfo userInfo : um.getProfiles(UserHandle.myUserId())) {
                launcherActivities.addAll(pm.queryIntentActivitiesAsUser(intentToResolve, 0, userInfo.id));
            }
        } else {
            // Without a UserManager the result is an empty list.
            LogUtil.logInfo(TAG, "Get UserManager failed.");
        }
        return launcherActivities;
    }

    public static String arrayToString(Object[] arrays) {
        StringBuilder sb = new StringBuilder();
        // Null and empty arrays both give the literal "empty array"; otherwise each element is
        // followed by a comma, so [a, b] gives "a,b,".
        if (arrays == null || arrays.length == 0) {
            sb.append("empty array");
        } else {
            for (Object o : arrays) {
                sb.append(o + ",");
            }
        }
        return sb.toString();
    }

    public static Object reflectCall(Object object, String method, String fieldName, Object forNullOrExceptionReturn, Class[] clazz, Object[] args) {
        try {
            // getDeclaredField searches only the object's own class, not its superclasses. The
            // method is then looked up as a public method of the field's value using the clazz
            // parameter types and called with args. Any failure, including a null field value, is
            // caught and logged, and a null result also leaves the fallback value as the return
            // value.
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            Object target = field.get(object);
            Method targetMethod = target.getClass().getMethod(method, clazz);
            Object result = targetMethod.invoke(target, args);
            if (result != null) {
                forNullOrExceptionReturn = result;
            }
        } catch (Exception e) {
            logReflectException(e.getMessage(), object, method, forNullOrExceptionReturn, clazz, args);
        }
        return forNullOrExceptionReturn;
    }

    public static void logReflectException(String message, Object object, String method, Object forNullOrExceptionReturn, Class[] clazz, Object[] args) {
        // Logged at debug level with every input, with the type and argument arrays rendered
        // through arrayToString.
        Log.d(TAG, "reflectCallException: " + message + "-->object=" + object + ",method=" + method + ",forNullOrExceptionReturn=" + forNullOrExceptionReturn + ",clazz=" + arrayToString(clazz) + ",args=" + arrayToString(args));
    }
}
