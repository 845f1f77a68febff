package com.oplus.postmanservice.remotediagnosis.util;

import android.text.TextUtils;

import com.oplus.compat.os.SystemPropertiesNative;
import com.oplus.postmanservice.common.utils.Log;

/**
 * A utils class for {@link SystemPropertiesNative}.
 */
public class SystemPropertiesNativeUtils {
    private static final String TAG = "SystemPropertiesNativeUtilsUtils";
    private static final String PROPERTY_OPLUS_REGIONMARK = "ro.vendor.oplus.regionmark";
    private static final String PROPERTY_OPPO_REGIONMARK = "ro.oppo.regionmark";
    private static final String DEF_STRING_VALUE = "";

    /**
     * Gets country code.
     *
     * @return the country code
     */
    public static String getRegionMark() {
        // get system property ro.vendor.oplus.regionmark first, if not found - ro.oppo.regionmark
        String regionMark = SystemPropertiesNativeUtils.get(
                PROPERTY_OPLUS_REGIONMARK, DEF_STRING_VALUE);
        // Falls back to the older property when the vendor one is empty or could not be read. If
        // neither is set, the result is "".
        if (TextUtils.isEmpty(regionMark)) {
            regionMark = SystemPropertiesNativeUtils.get(
                    PROPERTY_OPPO_REGIONMARK, DEF_STRING_VALUE);
        }
        return regionMark;
    }

    /**
     * get system property by key
     *
     * @param key key
     * @return empty string on failure
     */
    public static String get(String key) {
        // Every wrapper in this class catches any Exception and logs it, so callers get the
        // default value, never an exception.
        try {
            return SystemPropertiesNative.get(key);
        } catch (Exception e) {
            Log.e(TAG, TAG + " get exception : " + e.getMessage());
            // This overload has no default argument, so a failed read returns "", not null.
            return DEF_STRING_VALUE;
        }
    }

    /**
     * get system property by key
     *
     * @param key          key
     * @param defaultValue default value
     * @return default value on failure
     */
    public static String get(String key, String defaultValue) {
        try {
            return SystemPropertiesNative.get(key, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, TAG + " get exception : " + e.getMessage());
            return defaultValue;
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        try {
            return SystemPropertiesNative.getBoolean(key, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, TAG + " getBoolean exception : " + e.getMessage());
            return defaultValue;
        }
    }

    public static int getInt(String key, int defaultValue) {
        try {
            return SystemPropertiesNative.getInt(key, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, TAG + " getInt exception : " + e.getMessage());
            return defaultValue;
        }
    }

    public static void set(String key, String value) {
        try {
            // A failed set is only logged; callers cannot tell that the value was not applied.
            SystemPropertiesNative.set(key, value);
        } catch (Exception e) {
            Log.e(TAG, TAG + " set exception : " + e.getMessage());
        }
    }
}
