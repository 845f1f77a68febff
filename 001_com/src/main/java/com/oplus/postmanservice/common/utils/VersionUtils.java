package com.oplus.postmanservice.common.utils;

import android.os.Build;
import android.text.TextUtils;

/**
 * Android version checks.
 */
public final class VersionUtils {

    private VersionUtils() {
    }

    /** Android 12 (S) or later: above Android 11 (R). */
    public static boolean isAboveR() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.R;
    }

    /**
     * The vendor OS version (e.g. "V12.1") is 12 or later, compared by its dot segments; false when
     * it is unset or not a version.
     */
    public static boolean isOsVersionAbove12() {
        String version = CommonUtils.getColorOsVersion();
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        try {
            return CommonUtils.compareVersionName(version, "12") >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
