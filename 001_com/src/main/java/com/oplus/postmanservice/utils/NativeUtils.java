/*
 * Thin wrappers over the compat layer for service lookup, the current user id, per-user external
 * storage, system properties, per-user activity queries and secure settings. Most catch every
 * exception, log it and return a fallback (null, 0, an empty string, the caller's default or an
 * empty list), so callers must handle those values instead of errors.
 */
package com.oplus.postmanservice.utils;

import com.oplus.postmanservice.common.utils.Log;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.oplus.compat.content.pm.PackageManagerNative;
import com.oplus.compat.os.EnvironmentNative;
import com.oplus.compat.os.ServiceManagerNative;
import com.oplus.compat.os.SystemPropertiesNative;
import com.oplus.compat.os.UserHandleNative;
import com.oplus.compat.provider.SettingsNative;
import com.oplus.compat.utils.util.UnSupportedApiVersionException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NativeUtils {
    private static final String TAG = "NativeUtils";
    private static final int SIZE_EMPTY = 3;

    public static IBinder getService(String name) {
        try {
            return ServiceManagerNative.getService(name);
        } catch (Exception e) {
            Log.e(TAG, "NativeUtils getService exception : ", e);
            return null;
        }
    }

    /**
     * Falls back to 0 on failure, which also makes getExternalStorageDirectory look up user 0 in
     * that case.
     */
    public static int myUserId() {
        try {
            return UserHandleNative.myUserId();
        } catch (Exception e) {
            Log.e(TAG, "NativeUtils myUserId exception : ", e);
            return 0;
        }
    }

    /**
     * Returns null when the user environment lookup throws.
     */
    public static File getExternalStorageDirectory() {
        try {
            return new EnvironmentNative.UserEnvironment(myUserId()).getExternalStorageDirectory();
        } catch (Exception e) {
            Log.e(TAG, "NativeUtils getExternalStorageDirectory exception : ", e);
            return null;
        }
    }

    /**
     * A failed read yields an empty string.
     */
    public static String get(String key) {
        try {
            return SystemPropertiesNative.get(key);
        } catch (Exception e) {
            Log.e(TAG, "NativeUtils get exception : ", e);
            return "";
        }
    }

    public static String get(String key, String defaultValue) {
        try {
            return SystemPropertiesNative.get(key, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "NativeUtils get exception : ", e);
            return defaultValue;
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        try {
            return SystemPropertiesNative.getBoolean(key, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "NativeUtils getBoolean exception : ", e);
            return defaultValue;
        }
    }

    public static int getInt(String key, int defaultValue) {
        try {
            return SystemPropertiesNative.getInt(key, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "NativeUtils getInt exception : ", e);
            return defaultValue;
        }
    }

    /**
     * Failures are only logged; the caller gets no signal that the property was not written.
     */
    public static void set(String key, String value) {
        try {
            SystemPropertiesNative.set(key, value);
        } catch (Exception e) {
            Log.e(TAG, "NativeUtils set exception : ", e);
        }
    }

    /**
     * Only UnSupportedApiVersionException is caught, and it becomes an empty list with initial
     * capacity 3; any other exception reaches the caller.
     */
    public static List<ResolveInfo> queryIntentActivitiesAsUser(Intent intent, int flag, int userId) {
        try {
            return PackageManagerNative.queryIntentActivitiesAsUser(intent, flag, userId);
        } catch (UnSupportedApiVersionException e) {
            Log.e(TAG, "queryIntentActivitiesAsUser UnSupportedApiVersionException");
            return new ArrayList<>(3);
        }
    }

    /**
     * Has no exception handling, unlike the other wrappers: anything the compat call throws
     * reaches the caller.
     */
    public static int getIntForUserSettingSecure(String name, int defValue, int userId) {
        return SettingsNative.Secure.getIntForUser(name, defValue, userId);
    }
}
