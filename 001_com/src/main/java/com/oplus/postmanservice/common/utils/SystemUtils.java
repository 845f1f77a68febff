/*
 * Reports the default locale's language code and fetches a StdID through StdIDSDK, keeping the
 * first non-empty ID in a static field for later calls.
 */
package com.oplus.postmanservice.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.stdid.sdk.StdIDSDK;

import java.util.Locale;

public class SystemUtils {
    private static final String TAG = "SystemUtils";
    private static String sStdId;

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    // Returns the StdID, cached after the first non-empty lookup
    public static String getStdID(Context context) {
        if (!TextUtils.isEmpty(sStdId)) {
            return sStdId;
        }
        // f runs before the lookups, and c is asked only when d returns empty. An empty final
        // result is not stored, so every later call tries again.
        StdIDSDK.f(context);
        String sId = StdIDSDK.d(context);
        if (TextUtils.isEmpty(sId)) {
            sId = StdIDSDK.c(context);
        }
        if (TextUtils.isEmpty(sId)) {
            Log.e(TAG, "getStdID: sId is empty!!!");
            return "";
        }
        sStdId = sId;
        return sStdId;
    }

}
