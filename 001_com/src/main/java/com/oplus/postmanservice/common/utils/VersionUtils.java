package com.oplus.postmanservice.common.utils;

import android.os.Build;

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
}
