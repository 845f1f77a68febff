package com.platform.usercenter.common.util;

import android.util.Log;

/** Stand-in (account SDK): its log; s writes sensitive lines, kept at debug level. */
public final class AcLogUtil {
    private AcLogUtil() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void s(String tag, String msg) {
        Log.d(tag, msg);
    }
}
