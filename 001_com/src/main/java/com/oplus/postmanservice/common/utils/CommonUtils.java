/*
 * Static helpers for the service's process: package lookups through PackageManager, comparison of
 * dotted version strings, system property reads, OTA info fetched from a content provider, and
 * caller checks, process kills, force-stops and uninstalls through ActivityManager and
 * PackageManager wrappers. Methods without a Context parameter get one from
 * ContextUtils.getContext(), so that holder must be set before they are called. The only shared
 * state is a static set of package names: addLaunchedApp records entries, and stopAllLaunchedApp
 * later force-stops each recorded package and empties the set. Most lookup failures are logged and
 * turned into sentinel results such as -1, "-1.0", "" or false rather than thrown.
 */
package com.oplus.postmanservice.common.utils;

import android.app.ActivityManager;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.OplusBaseEnvironment;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.wrapper.os.SystemProperties;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CommonUtils.
 */
public class CommonUtils {
    /**
     * Returned by getOtaInfo when the provider call succeeds but sends back no bundle.
     */
    public static final String RESULT_SUCCESS = "SUCCESS";
    /**
     * Returned by getOtaInfo when the OTA provider cannot be reached or the remote call fails.
     */
    public static final String REASON_UNSUPPORTED = "UNSUPPORTED";

    private static final String TAG = "PostmanUtils";
    private static final String CHECK_UPDATE_ACTION = "oplus.intent.ota.CHECK_NEW_VERSION_UPDATE";
    private static final String CHECK_UPDATE_PACKAGE = "com.oplus.ota";
    private static final String PKG_ANDROID = "android";
    private static final String TYPE_DIMEN = "dimen";
    private static final String STATUS_BAR_HEIGHT = "status_bar_height";
    private static final String DEFAULT_VERSION_NAME = "-1.0";
    /**
     * Compared in isRepairMode against the current user id from the ActivityManager wrapper.
     */
    private static final int REPAIR_MODE_TYPE = 888;
    /**
     * Packages recorded by addLaunchedApp and force-stopped by stopAllLaunchedApp; being a set, a
     * package added twice is stopped once.
     */
    private static final Set<String> SERVICE_STARTED_IN_POSTMAN = new HashSet<>();

    /**
     * getVersionCode.
     */
    public static long getVersionCode(Context context) {
        // Delegates with this app's own package name.
        return getVersionCode(context, context.getPackageName());
    }

    /**
     * getVersionCode.
     */
    public static long getVersionCode(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo;
        // Stays -1 when the package is not installed, so callers can tell "missing" from a real
        // code.
        long versionCode = -1;
        try {
            pkgInfo = pm.getPackageInfo(packageName, 0);
            // getLongVersionCode packs the major version into the high 32 bits and versionCode
            // into the low 32 bits.
            versionCode = pkgInfo.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersionCode() error! ", e);
        }
        return versionCode;
    }

    /**
     * addLaunchedApp.
     */
    public static void addLaunchedApp(String packageName) {
        SERVICE_STARTED_IN_POSTMAN.add(packageName);
    }

    /**
     * closeStream.
     */
    public static void closeStream(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // ignore
        }
    }

    /**
     * compare two string version name.
     */
    public static int compareVersionName(String ver1, String ver2) {
        // The "V"/"v" prefixes are stripped and the rest is split on dots; each part must parse as
        // an int, or Integer.parseInt throws NumberFormatException to the caller.
        String[] ver1s = splitVersion(ver1);
        String[] ver2s = splitVersion(ver2);
        int i;
        for (i = 0; i < ver1s.length; i++) {
            // A longer ver1 whose shared parts match wins here: for "1.2.1" against "1.2", i
            // reaches 2 while ver2s.length is 2, so the result is 1.
            if (i >= ver2s.length || Integer.parseInt(ver1s[i]) > Integer.parseInt(ver2s[i])) {
                return 1;
            } else if (Integer.parseInt(ver1s[i]) < Integer.parseInt(ver2s[i])) {
                return -1;
            }
        }
        // Reached only when every part of ver1 matched; any parts left in ver2 make it the newer
        // version, so "1.2" against "1.2.0" gives -1.
        if (i < ver2s.length) {
            return -1;
        }
        return 0;
    }

    /**
     * get APP label.
     */
    public static String getAppLabel(String packageName) {
        PackageManager packageManager = ContextUtils.getContext().getPackageManager();
        if (packageManager == null) {
            // Without a PackageManager the package name itself stands in for the label.
            return packageName;
        }
        String appName = "";
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                appName = packageManager.getApplicationLabel(applicationInfo).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "getAppLabel() " + e);
        }
        // Both a missing package and an empty label end up showing the package name.
        if (appName.length() == 0) {
            appName = packageName;
        }
        return appName;
    }

    /**
     * get APP package name.
     */
    public static String getAppPkg(int pid) {
        ActivityManager am = (ActivityManager) ContextUtils.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "";
        }
        // Each running process is matched by pid, and its process name is returned; for an app's
        // main process that name equals the package name, which is what isCallerLegal relies on.
        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : processList) {
            if (runningAppProcessInfo.pid == pid) {
                return runningAppProcessInfo.processName;
            }
        }
        return "";
    }

    /**
     * getCacheDir.
     */
    public static String getCacheDir() {
        return ContextUtils.getContext().getCacheDir().getAbsolutePath() + File.separator;
    }

    /**
     * getColorOsVersion.
     */
    public static String getColorOsVersion() {
        // The oplusrom property is read first; the opporom property is the fallback only when that
        // read is empty.
        String romVersion =
                SystemProperties.get("ro.build.version.oplusrom");

        if (TextUtils.isEmpty(romVersion)) {
            romVersion = SystemProperties.get("ro.build.version.opporom");
        }
        return romVersion;
    }

    /**
     * getFilesDir.
     */
    public static String getFilesDir() {
        return ContextUtils.getContext().getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * getOplusProductDirectory.
     * @return product partition file
     */
    public static File getOplusProductDirectory() {
        File productRoot;
        try {
            productRoot = OplusBaseEnvironment.getOplusProductDirectory();
        } catch (Exception e) {
            // Any failure of the platform call falls back to this fixed product partition path.
            productRoot = new File("/my_product");
            Log.e(TAG, "getOplusProductDirectory, error");
        }
        return productRoot;
    }

    /**
     * getOtaInfo.
     */
    public static String getOtaInfo(Context context) {
        Uri otaInfoUri = Uri.parse("content://com.oplus.ota/");
        // An unstable client is used, so the provider process dying shows up as an exception on
        // the call rather than killing this process.
        ContentProviderClient contentProviderClient = context.getContentResolver()
                .acquireUnstableContentProviderClient(otaInfoUri);
        if (contentProviderClient == null) {
            Log.w(TAG, "failed to get new version info ");
            return REASON_UNSUPPORTED;
        }

        String value = "";
        try {
            Bundle bundle = contentProviderClient.call(
                    "callExternalGetOtaInfo",
                    "",
                    new Bundle()
            );
            // A null bundle counts as success, but the caller gets RESULT_SUCCESS instead of a
            // version string.
            if (bundle == null) {
                return RESULT_SUCCESS;
            }
            String otaInfo = bundle.getString("data");
            Log.i(TAG, "getOtaInfo() " + otaInfo);
            JSONObject jsonObject = new JSONObject(otaInfo);
            // optString returns "" when the "new_romVer" key is absent, so an empty result means
            // either no new version field or malformed JSON.
            value = jsonObject.optString("new_romVer");
        } catch (JSONException e) {
            // malformed ota info yields an empty result
        } catch (RemoteException e) {
            Log.w(TAG, "getOtaInfo() no valid ota info found " + e);
            // The caller gets REASON_UNSUPPORTED both when the provider is missing and when the
            // remote call fails.
            value = REASON_UNSUPPORTED;
        } finally {
            // Runs on every path after the client was acquired, including the early return of
            // RESULT_SUCCESS.
            contentProviderClient.close();
        }
        return value;
    }

    /**
     * getOtaVersion.
     */
    public static String getOtaVersion() {
        return SystemProperties.get("ro.build.version.ota", "");
    }

    /**
     * getStatusBarHeight.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // 获取系统内置资源实例
        Resources systemResources = context.getResources();
        // 获取资源ID
        int statusBarHeightId = systemResources.getIdentifier(STATUS_BAR_HEIGHT, TYPE_DIMEN, PKG_ANDROID);
        // getIdentifier returns 0 when the framework has no such dimen, in which case the height
        // stays 0.
        if (statusBarHeightId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);
        }
        return statusBarHeight;
    }

    /**
     * getVersionName.
     */
    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        // Kept as "-1.0" when the package lookup fails.
        String versionName = DEFAULT_VERSION_NAME;
        PackageInfo pkgInfo;
        try {
            pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersionName() error! ", e);
        }
        return versionName;
    }

    /**
     * hasFeature.
     */
    public static boolean hasFeature(String feature) {
        try {
            return OplusFeatureConfigManager.getInstance().hasFeature(feature);
        } catch (NoSuchFieldError | NoSuchMethodError e) {
            Log.e(TAG, "hasFeature error", e);
            return false;
        }
    }

    /**
     * isAppInstalled.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pManager = context.getPackageManager();
        List<PackageInfo> installedPackages = pManager.getInstalledPackages(0);
        if (installedPackages == null) {
            return false;
        }
        // Package names are matched exactly, and the first match returns true.
        for (PackageInfo pack : installedPackages) {
            if (pack.packageName.equals(packageName)) {
                Log.d(TAG, "isAppInstalled() package installed : " + packageName);
                return true;
            }
        }
        return false;
    }

    /**
     * isCallerLegal.
     */
    public static boolean isCallerLegal(String packageName) {
        // check calling package
        String callingPkg = getAppPkg(Binder.getCallingPid());
        // Matching requires the caller's process name to equal the claimed package, so a caller
        // running in a named secondary process, whose name differs, fails the check.
        if (!packageName.equals(callingPkg)) {
            Log.w(TAG, "calling package not illegal " + packageName);
            return false;
        }
        return true;
    }

    /**
     * check is debug.
     */
    public static boolean isDebug() {
        return SystemProperties.getBoolean("remote_debug",
                false);
    }

    /**
     * check is debug build.
     */
    public static boolean isDebugBuild() {
        return false;
    }

    /**
     * isDexUpdateDebug.
     */
    public static boolean isDexUpdateDebug() {
        return SystemProperties.getBoolean("aar_debug",
                false);
    }

    /**
     * isRepairMode.
     */
    public static boolean isRepairMode() {
        boolean ret = false;
        try {
            // NoClassDefFoundError is caught below, so on a framework without the wrapper class
            // the result is false instead of a crash.
            int type = com.oplus.wrapper.app.ActivityManager.getCurrentUser();
            if (type == REPAIR_MODE_TYPE) {
                ret = true;
            }
        } catch (NoClassDefFoundError ex) {
            Log.e(TAG, "no class defined:" + ex.getMessage());
        }
        return ret;
    }

    /**
     * get the connection state of wifi.
     */
    public static boolean isWifiEnabled() {
        WifiManager wifiManager = (WifiManager) ContextUtils.getContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            Log.e(TAG, "get WifiManager null");
            return false;
        }
        int stat = wifiManager.getWifiState();
        // ENABLING is counted as enabled, so a radio that is still turning on already yields true.
        return stat == WifiManager.WIFI_STATE_ENABLED || stat == WifiManager.WIFI_STATE_ENABLING;
    }

    /**
     * kill process.
     */
    public static boolean killProcess(Context context, String processName) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : processList) {
            // Only the first process whose name matches exactly is killed, and true is returned
            // once the kill is requested.
            if (runningAppProcessInfo.processName.equals(processName)) {
                Process.killProcess(runningAppProcessInfo.pid);
                return true;
            }
        }
        return false;
    }

    /**
     * Only the letters V and v are removed, anywhere in the string, before splitting on literal
     * dots.
     */
    private static String[] splitVersion(String version) {
        version = version.replace("V", "");
        version = version.replace("v", "");
        return version.split("\\.");
    }

    /**
     * startUpdateCheckService.
     */
    public static void startUpdateCheckService(Context context) {
        Log.i(TAG, "startUpdateCheckService() ");
        Intent intent = new Intent(CHECK_UPDATE_ACTION);
        // Setting the package makes the intent explicit, which startService requires.
        intent.setPackage(CHECK_UPDATE_PACKAGE);
        try {
            context.startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "startUpdateCheckService e");
        }
    }

    /**
     * stopAllLaunchedApp.
     */
    public static void stopAllLaunchedApp() {
        // Each recorded package is force-stopped in turn; the set is cleared only after the loop,
        // so it is not modified during iteration.
        for (String servicePkg : SERVICE_STARTED_IN_POSTMAN) {
            stopPackageInner(servicePkg);
        }
        SERVICE_STARTED_IN_POSTMAN.clear();
    }

    /**
     * stopPackageInner.
     */
    public static void stopPackageInner(String packageName) {
        ActivityManager am = (ActivityManager) ContextUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        com.oplus.wrapper.app.ActivityManager activityManager = new com.oplus.wrapper.app.ActivityManager(am);
        activityManager.forceStopPackage(packageName);
    }

    /**
     * uninstallApp.
     */
    public static void uninstallApp(String packageName) {
        Log.d(TAG, "uninstallApp() " + packageName);
        PackageManager pm = ContextUtils.getContext().getPackageManager();
        com.oplus.wrapper.content.pm.PackageManager packageManager = new com.oplus.wrapper.content.pm
                .PackageManager(pm);
        // A null observer and flags of 0 mean the outcome of the delete is not reported back to
        // this method.
        packageManager.deletePackage(packageName, null, 0);
    }
}
