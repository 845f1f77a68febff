/*
 * Decides whether the device is Wi-Fi only. A tablet whose ro.carrier property is wifi-only always
 * counts; otherwise the answer is the opposite of the telephony data capability reported through
 * the given context.
 */
package com.oplus.postmanservice.common.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.oplus.wrapper.os.SystemProperties;

public class Utils {
    private static final String TAG = "Utils";
    private static final String WIFI_ONLY = "wifi-only";

    private static boolean isDataCapable(Context context) {
        TelephonyManager manager = context.getSystemService(TelephonyManager.class);
        // No TelephonyManager means not data capable, which makes isWifiOnly return true.
        if (manager == null) {
            return false;
        }
        return manager.isDataCapable();
    }

    public static boolean isGreaterToR() {
        int apiLevel = Build.VERSION.SDK_INT;
        Log.d(TAG, "apiLevel:" + apiLevel);
        return true;
    }

    public static boolean isWifiOnly(Context context) {
        if (JudgeUtils.isTablet() && WIFI_ONLY.equals(SystemProperties.get("ro.carrier"))) {
            return true;
        }
        // A null context falls back to false rather than querying telephony.
        return context == null ? false : !isDataCapable(context);
    }
}
