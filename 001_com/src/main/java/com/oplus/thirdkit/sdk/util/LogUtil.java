/*
 * Log wrappers that write under the single ThirdKitSDK tag with the caller's tag as a prefix, and
 * stay silent unless persist.sys.assert.panic was true.
 */
package com.oplus.thirdkit.sdk.util;

import android.os.SystemProperties;
import android.util.Log;

public class LogUtil {
    /**
     * Read once when the class loads, so a later change to the property has no effect until the
     * process restarts.
     */
    public static final boolean assertPanicEnabled = SystemProperties.getBoolean("persist.sys.assert.panic", false);

    public static void logWarn(String tag, String msg) {
        if (assertPanicEnabled) {
            Log.w("ThirdKitSDK", tag + ": " + msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (assertPanicEnabled) {
            Log.e("ThirdKitSDK", tag + ": " + msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (assertPanicEnabled) {
            Log.i("ThirdKitSDK", tag + ": " + msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (assertPanicEnabled) {
            Log.d("ThirdKitSDK", tag + ": " + msg);
        }
    }
}
