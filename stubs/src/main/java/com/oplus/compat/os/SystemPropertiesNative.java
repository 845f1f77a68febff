/*
 * Stand-in for the vendor compat library's SystemPropertiesNative: hands on to the platform's
 * android.os.SystemProperties.
 */
package com.oplus.compat.os;

import android.os.SystemProperties;

public class SystemPropertiesNative {
    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return SystemProperties.getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return SystemProperties.getInt(key, defaultValue);
    }

    public static void set(String key, String value) {
        SystemProperties.set(key, value);
    }
}
