/*
 * Static helpers for the diagnosis service: OTA and version lookups, package checks and labels,
 * caller checks by binder pid, Wi-Fi state, file hashing, and cleanup after a detection run. Their
 * one piece of shared state is SERVICE_STARTED_IN_POSTMAN: addToServiceList records package names
 * when services are started, and finishDetect, stopDetectPkg or stopMobileDetect later force-stop
 * every recorded package. Only the first two clear the set, through stopServiceByPkg. Most helpers
 * reach the system through PostmanApplication.getAppContext(), so they rely on the application
 * object existing.
 */
package com.oplus.postmanservice.utils;

import com.oplus.postmanservice.common.utils.Log;
import android.app.ActivityManager;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.constants.Constants;
import com.oplus.postmanservice.constants.DetectTypeEnum;
import com.oplus.postmanservice.eventreport.EventReporter;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共的工具类
 */
public class CommonUtils {

    private static final String TAG = "PostmanUtils";

    private static final String SHA_256 = "SHA-256";

    private static final String TYPE_DIMEN = "dimen";
    private static final String STATUS_BAR_HEIGHT = "status_bar_height";
    private static final String PKG_ANDROID = "android";

    /**
     * Package names live here for the whole process until stopServiceByPkg clears the set;
     * stopServiceByPkg receives this same set, not a copy.
     */
    private static final Set<String> SERVICE_STARTED_IN_POSTMAN = new HashSet<>();

    /**
     * add package name to the set, and force stop them when detect finish
     *
     * @param serviceName The package name of the started service
     */
    public static void addToServiceList(String serviceName) {
        // Adding the same name twice keeps one entry, so each package is force-stopped once per
        // cleanup.
        SERVICE_STARTED_IN_POSTMAN.add(serviceName);
    }

    /**
     * get ota info
     *
     * @param context context
     * @return ota_info
     */
    public static String getOtaInfo(Context context) {
        // The outcome depends on the step reached: no provider client gives "UNSUPPORTED", a null
        // reply Bundle gives "SUCCESS", a JSON reply gives its new_romVer value, malformed JSON
        // gives "", and a RemoteException gives "UNSUPPORTED".
        String ret = "UNSUPPORTED";
        Uri uri = Uri.parse("content://com.oplus.ota/");
        ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
        if (client == null) {
            Log.w(TAG, "failed to get new version info ");
            return ret;
        }
        try {
            Bundle bundle = client.call("callExternalGetOtaInfo", "", new Bundle());
            if (bundle == null) {
                ret = "SUCCESS";
            } else {
                String infoStr = bundle.getString("data");
                Log.i(TAG, "getOtaInfo() " + infoStr);
                try {
                    JSONObject json = new JSONObject(infoStr);
                    // optString returns "" when new_romVer is absent, so such a reply looks the
                    // same as malformed JSON to the caller.
                    ret = json.optString("new_romVer");
                } catch (JSONException ignored) {
                    ret = "";
                }
            }
        } catch (RemoteException e) {
            ret = "UNSUPPORTED";
            Log.w(TAG, "getOtaInfo() no valid ota info found " + e.toString());
        } finally {
            // Closing in finally releases the client on both the success and the RemoteException
            // paths; the earlier null return happens before any client exists.
            client.close();
        }
        return ret;
    }

    /**
     * 获取OTA版本号
     *
     * @return OTA版本号
     */
    public static String getOtaVersion() {
        return SystemPropertiesEx.get("ro.build.version.ota", "unknown");
    }

    /**
     * 获取UUID，手机唯一标识符
     *
     * @return UUID
     */
    public static String getUuid() {
        return SystemPropertiesEx.get("persist.sys.oplus.opmuuid", "0");
    }

    public static String getFilesDir() {
        // The trailing separator lets callers append a file name directly, e.g. getFilesDir() +
        // "a.log".
        return PostmanApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator;
    }

    public static String getCacheDir() {
        return PostmanApplication.getAppContext().getCacheDir().getAbsolutePath() + File.separator;
    }

    /**
     * 获取应用的VersionCode
     *
     * @param context 上下文
     * @return VersionCode
     */
    public static long getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        // -1 stays the result only when the lookup of this app's own package throws
        // NameNotFoundException.
        long versionCode = -1;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersionCode() error! ", e);
        }
        return versionCode;
    }

    /**
     * 获取应用的versionName
     *
     * @param context 上下文
     * @return versionName
     */
    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        // Like getVersionCode, "-1.0" is returned when the lookup fails.
        String versionName = "-1.0";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersionName() error! ", e);
        }
        return versionName;
    }

    /**
     * check whether the target app is installed in device or not.
     *
     * @param context View
     * @param pkg     package name of target app
     * @return boolean value
     */
    public static boolean isAppInstalled(Context context, String pkg) {
        // Scans every installed package one by one; a null list is treated as not installed.
        List<PackageInfo> pkgInfoList = context.getPackageManager().getInstalledPackages(0);
        if (pkgInfoList == null) {
            return false;
        }
        for (PackageInfo info : pkgInfoList) {
            if (info.packageName.equals(pkg)) {
                Log.d(TAG, "isAppInstalled() package installed : " + pkg);
                return true;
            }
        }
        return false;
    }

    /**
     * uninstall an app.
     *
     * @param context view
     * @param pkg     package name of target app.
     */
    public static void uninstallApp(Context context, String pkg) {
        Log.d(TAG, "uninstallApp() " + pkg);
        // The null observer and 0 flags mean the call gives no result back and the method returns
        // without knowing whether removal worked.
        context.getPackageManager().deletePackage(pkg, null, 0);
    }

    /**
     * get application name by package name
     *
     * @param pkg package name of target app.
     * @return application name
     */
    public static String getAppLabel(String pkg) {
        // The package name is the fallback in three cases: no PackageManager, a failed lookup, or
        // an empty label. For example, an uninstalled "com.x" returns "com.x".
        String label = "";
        PackageManager pm = PostmanApplication.getAppContext().getPackageManager();
        if (pm == null) {
            // default return package name
            return pkg;
        }
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            if (info != null) {
                label = pm.getApplicationLabel(info).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "getAppLabel() " + e.toString());
        }

        if (label.length() == 0) {
            // return package name if failed to get application name.
            return pkg;
        }
        return label;
    }

    /**
     * Disposal work after the test is finished
     *
     * @param isSelf 是否当前程序主动启动
     */
    public static void finishDetect(boolean isSelf) {
        // Steps run in order: request removal of the log folder through deletePathInner, delete
        // the same folder and the cache dir through FileUtils, then, only if this app started the
        // run, drop self-protection and report the stop. After that it shows a reboot dialog or
        // force-stops the recorded packages.
        Log.i(TAG, "finishDetect() ");
        deletePathInner("/data/persist_log/oidt_logs/");
        FileUtils.deleteFiles("/data/persist_log/oidt_logs/");
        FileUtils.deleteFiles(CommonUtils.getCacheDir());

        // 当前程序主动启动时，移除自我保护并上报应用停止
        if (isSelf) {
            SelfProtectionManager.getInstance(PostmanApplication.getAppContext()).removeProtection();
            EventReporter.reportAppStop(PostmanApplication.getAppContext());
        }

        // post-test disposal
        Set<String> serviceSet = SERVICE_STARTED_IN_POSTMAN;
        Log.d(TAG, "services will be killed: " + serviceSet);

        // On the reboot branch the recorded packages are neither stopped nor removed from the set.
        if (UnifyResultStructure.isNeedReboot()) {
            UnifyResultStructure.showRebootDialog();
        } else {
            // if is idle or fd mode, need kill postman process itself.
            boolean isIdleOrFdMode = DetectFilter.getInstance().getCurrentDetectType() == DetectTypeEnum.FIELD_DIAGNOSIS
                    || DetectFilter.getInstance().getCurrentDetectType() == DetectTypeEnum.IDLE_DIAGNOSIS;
            // The ternary equals isSelf && isIdleOrFdMode: this process stops itself only when it
            // started the run and the current type is field or idle diagnosis.
            stopServiceByPkg(serviceSet, !isSelf ? false : isIdleOrFdMode);
        }
    }

    /**
     * stop detect in despite of detect type
     */
    public static void stopDetectPkg() {
        // Unlike finishDetect, there is no isSelf condition, so this process stops itself whenever
        // the current type is field or idle diagnosis.
        boolean isIdleOrFdMode = DetectFilter.getInstance().getCurrentDetectType() == DetectTypeEnum.FIELD_DIAGNOSIS
                || DetectFilter.getInstance().getCurrentDetectType() == DetectTypeEnum.IDLE_DIAGNOSIS;
        stopServiceByPkg(SERVICE_STARTED_IN_POSTMAN, isIdleOrFdMode);
    }

    /**
     * force stop service by package set
     *
     * @param applicationInfoSet The package set of services
     * @param killSelf           whether need kill self process.
     */
    private static void stopServiceByPkg(Set<String> applicationInfoSet, boolean killSelf) {
        try {
            ActivityManager am = (ActivityManager) PostmanApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            // If a stop call throws partway, the catch below runs before clear(), so the set keeps
            // every entry, including packages already stopped.
            for (String app : applicationInfoSet) {
                am.forceStopPackage(app);
            }
            // Clearing before the self-stop lets the next run start with an empty set; the app's
            // own package comes last because force-stopping it ends this process.
            applicationInfoSet.clear();

            // kill postman process when in idle or fd mode.
            if (killSelf) {
                Log.d(TAG, "services will be killed: " + PostmanApplication.getAppContext().getPackageName());
                am.forceStopPackage(PostmanApplication.getAppContext().getPackageName());
            }
        } catch (Exception e) {
            Log.e(TAG, "stopServiceByPkg error: " + applicationInfoSet.toString(), e);
        }
    }

    public static void stopMobileDetect() {
        ActivityManager am = (ActivityManager) PostmanApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // The set is left as it is, so a later finishDetect or stopDetectPkg stops these packages
        // again and then clears them.
        for (String app : SERVICE_STARTED_IN_POSTMAN) {
            am.forceStopPackage(app);
        }
    }

    /**
     * delete a folder
     *
     * @param path path
     */
    public static void deletePathInner(String path) {
        // A null or empty path returns before any property is written.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Log.i(TAG, "deletePathInner() " + path);
        // The path property is set before the start request; setting ctl.start asks init to start
        // the oidtlogs service, and this method returns without waiting for it.
        SystemPropertiesEx.set("sys.oidt.remove_path", path);
        SystemPropertiesEx.set("ctl.start", "oidtlogs");
    }

    /**
     * To judge whether the current mode is repair mode or not.
     * it is a private interface
     *
     * @return boolean value
     */
    public static boolean isRepairMode() {
        // Repair mode is detected only by the current foreground user id matching
        // Constants.REPAIR_MODE_TYPE.
        return ActivityManager.getCurrentUser() == Constants.REPAIR_MODE_TYPE;
    }

    /**
     * get the open id.
     *
     * @param context ApplicationContext
     * @return OpenID
     */
    public static String getOpenID(Context context) {
        if (context != null) {
            try {
                // The id class is loaded by reflection. Any failure, such as a missing class or
                // method, an exception from the invoked method or a non-String result failing the
                // cast, is caught and gives "".
                Class<?> cls = Class.forName("com.android.id.impl.IdProviderImpl");
                Object instance = cls.getConstructor().newInstance();
                Method getGUIDMethod = cls.getMethod("getGUID", Context.class);
                Object guid = getGUIDMethod.invoke(instance, context);
                if (guid != null) {
                    Log.d(TAG, "getOpenID: " + guid);
                    return (String) guid;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 是否是debug模式
     *
     * @return boolean
     */
    public static boolean isDebug() {
        // Reads the remote_debug boolean property; an unset property gives false.
        return SystemProperties.getBoolean("remote_debug", false);
    }

    /**
     * 是否是动态更新debug模式
     *
     * @return boolean
     */
    public static boolean isDexUpdateDebug() {
        return SystemProperties.getBoolean("aar_debug", false);
    }

    /**
     * 获取文件的哈希值
     *
     * @param filePath 文件路径
     * @return 哈希值
     */
    public static String getFileSHA256(String filePath) {
        return getHash(new File(filePath), SHA_256);
    }

    private static String getHash(File file, String algorithm) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            // Reads in 1024-byte chunks until read returns -1 and skips zero-length reads. An
            // empty file still gives the digest of empty input, while a missing file or unknown
            // algorithm gives "".
            byte[] buffer = new byte[1024];
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            int numRead = 0;
            while (numRead != -1) {
                numRead = fileInputStream.read(buffer);
                if (numRead > 0) {
                    messageDigest.update(buffer, 0, numRead);
                }
            }
            // A SHA-256 digest is 32 bytes, so the result is 64 lowercase hex characters.
            return toHexString(messageDigest.digest());
        } catch (Exception e) {
            Log.e(TAG, "getHash error: " + e.toString());
        } finally {
            FileUtils.closeStream(fileInputStream);
        }
        return "";
    }

    private static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // short, int and byte between binary operations
            // need first convert to int perform the operation.
            sb.append(String.format("%02x", 0x00FF & b));
        }
        return sb.toString();
    }

    /**
     * 调用者是否合法
     *
     * @param name 调用方的包名
     */
    public static boolean isCallerLegal(String name) {
        // Binder.getCallingPid gives the caller's pid during a binder call and this process's own
        // pid otherwise. A null name throws NullPointerException at equals.
        int pid = Binder.getCallingPid();
        // The compared value is a process name, so a caller running in a process named with a
        // ":suffix" does not match its plain package name.
        String pkg = getAppPkg(pid);
        if (name.equals(pkg)) {
            return true;
        } else {
            Log.w(TAG, "calling package not illegal " + name);
            return false;
        }
    }

    /**
     * 根据pid获取应用程序的包名
     *
     * @param pid 调用方的pid
     * @return 调用方的包名
     */
    public static String getAppPkg(int pid) {
        // Searches the running app processes for the pid and returns the first match's name; it
        // returns "" when there is no match or no ActivityManager.
        ActivityManager am = (ActivityManager) PostmanApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
            for (Iterator<ActivityManager.RunningAppProcessInfo> it = apps.iterator(); it.hasNext(); ) {
                ActivityManager.RunningAppProcessInfo app = it.next();
                if (app.pid == pid) {
                    return app.processName;
                }
            }
        }

        return "";
    }

    /**
     * 设置client调用方版本
     *
     * @param version The version of mobile tech client.
     */
    public static void setClientVersion(String version) {
        // A null or empty version is stored as "not set", so the shared_data "client_version"
        // entry is never written as empty.
        String clientVersion = "not set";
        if (!TextUtils.isEmpty(version)) {
            clientVersion = version;
        }
        SharedPrefsUtils.put("shared_data", "client_version", clientVersion);
    }

    /**
     * is wifi enabled or enabling.
     *
     * @return boolean
     */
    public static boolean isWifiEnabled() {
        WifiManager manager = (WifiManager) PostmanApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
        if (manager == null) {
            Log.e(TAG, "get WifiManager null");
            return false;
        }
        int wifiState = manager.getWifiState();
        // WIFI_STATE_ENABLING also counts as enabled, so this returns true while Wi-Fi is still
        // turning on.
        return wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING;
    }

    /**
     * enable/disable wifi.
     *
     * @param Enabled enable/disable
     * @return result of enable/disable
     */
    public static boolean setWifiEnabled(boolean Enabled) {
        WifiManager manager = (WifiManager) PostmanApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
        if (manager == null) {
            Log.e(TAG, "get WifiManager null");
            return false;
        }
        // Returns WifiManager's own result; false also means the manager was unavailable.
        return manager.setWifiEnabled(Enabled);
    }

    /**
     * 获取状态栏的高度
     *
     * @param context 上下文
     * @return 状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform "android" package's status_bar_height dimen; an id of 0 means not
        // found, and 0 is returned.
        int resourceId = context.getResources().getIdentifier(STATUS_BAR_HEIGHT, TYPE_DIMEN, PKG_ANDROID);
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 判断是否是debug包
     *
     * @return true:debug包; false：release包
     */
    public static boolean isDebugBuild() {
        // Returns a constant false; nothing is read at run time.
        return false;
    }
}
