/*
 * Wraps reads and writes of Android system properties so that any exception from the wrapper class
 * is logged and replaced by a fallback instead of reaching the caller, and derives a region mark
 * from one of two properties.
 */
package com.oplus.postmanservice.common.utils;

import android.text.TextUtils;

import com.oplus.wrapper.os.SystemProperties;

public class SystemPropertiesUtils {
    private static final String DEF_STRING_VALUE = "";
    private static final String PROPERTY_OPLUS_REGIONMARK = "ro.oplus.pipeline.region";
    private static final String PROPERTY_OPPO_REGIONMARK = "ro.oppo.regionmark";
    private static final String TAG = "SystemPropertiesNativeUtilsUtils";

    /**
     * Unlike the other getters this takes no caller default; an exception yields the empty string.
     */
    public static String get(String key) {
        try {
            return SystemProperties.get(key);
        } catch (Exception e) {
            Log.e(TAG, "SystemPropertiesNativeUtilsUtils get exception : " + e.getMessage());
            return "";
        }
    }

    public static String get(String key, String def) {
        try {
            return SystemProperties.get(key, def);
        } catch (Exception e) {
            Log.e(TAG, "SystemPropertiesNativeUtilsUtils get exception : " + e.getMessage());
            return def;
        }
    }

    public static boolean getBoolean(String key, boolean def) {
        try {
            return SystemProperties.getBoolean(key, def);
        } catch (Exception e) {
            Log.e(TAG, "SystemPropertiesNativeUtilsUtils getBoolean exception : " + e.getMessage());
            return def;
        }
    }

    public static int getInt(String key, int def) {
        try {
            return SystemProperties.getInt(key, def);
        } catch (Exception e) {
            Log.e(TAG, "SystemPropertiesNativeUtilsUtils getInt exception : " + e.getMessage());
            return def;
        }
    }

    /**
     * When VersionUtils.isAboveR() holds, the pipeline region property is read first and the
     * regionmark property only if that comes back empty; otherwise only the regionmark property is
     * read. If both are unset, the result is the empty string.
     */
    public static String getRegionMark() {
        if (VersionUtils.isAboveR()) {
            String region = get(PROPERTY_OPLUS_REGIONMARK, DEF_STRING_VALUE);
            if (TextUtils.isEmpty(region)) {
                region = get(PROPERTY_OPPO_REGIONMARK, DEF_STRING_VALUE);
            }
            return region;
        } else {
            return get(PROPERTY_OPPO_REGIONMARK, DEF_STRING_VALUE);
        }
    }

    /**
     * A failed write is only logged, so callers cannot tell it from a successful one.
     */
    public static void set(String key, String val) {
        try {
            SystemProperties.set(key, val);
        } catch (Exception e) {
            Log.e(TAG, "SystemPropertiesNativeUtilsUtils set exception : " + e.getMessage());
        }
    }
}
