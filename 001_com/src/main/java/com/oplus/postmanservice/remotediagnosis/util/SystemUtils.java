package com.oplus.postmanservice.remotediagnosis.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils;
import com.oplus.stdid.bean.StdIDInfo;
import com.oplus.stdid.sdk.StdIDSDK;
import com.oplus.wrapper.os.SystemProperties;

import java.io.File;
import java.util.Locale;

/**
 * Static helpers that read device and build information. Not instantiable.
 */
public class SystemUtils {
    private static final String TAG = "SystemUtils";
    private static final String TEST_KEYS = "test-keys";
    /**
     * Caches the stdId. An empty value counts as not cached, so the next getStdID runs the lookup
     * again.
     */
    private static String sStdId = "";

    /**
     * Collection of acquisition interface callbacks
     */
    public interface GetStdIDListener {
        /**
         * Get the stdId callback
         *
         * @param stdId stdId
         */
        void onGetStdId(String stdId);
    }

    /**
     * Prevent instantiation
     */
    private SystemUtils() {
    }

    /**
     * Check whether the device has root permission
     *
     * @return true if root have enabled
     */
    public static boolean isDeviceHasRoot() {
        // check root by-tag
        if (checkRootByBuildTag()) {
            return true;
        }
        // check root by the "su" file
        return checkRootByPath();
    }

    /**
     * Check mobile phone system version
     *
     * @return systemVersion system version
     */
    public static String getAndroidVersion() {
        // A null release maps to "", so callers always get a non-null string.
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    /**
     * Check Mobile Phone Language
     *
     * @return language
     */
    public static String getLanguage() {
        return java.util.Locale.getDefault().getLanguage();
    }

    /**
     * Check ROM version
     *
     * @return ROM version
     */
    public static String getRomVersion() {
        return Build.DISPLAY == null ? "" : Build.DISPLAY;
    }

    /**
     * Get stdId
     *
     * @param context  context
     * @param callback callback
     */
    public static void getStdID(Context context, @Nullable final GetStdIDListener callback) {
        // With a cached value the callback runs synchronously on the caller's thread; otherwise it
        // runs later on a pool thread.
        if (!TextUtils.isEmpty(sStdId)) {
            if (callback != null) {
                callback.onGetStdId(sStdId);
            }
            return;
        }
        // Calls made before the first lookup finishes each start their own lookup, and the last
        // one to finish overwrites the cache.
        TaskThreadPoolUtils.getInstance().execute(() -> {
            StdIDSDK.f(context);
            var stdId = "";
            if (StdIDSDK.g()) {
                var result = StdIDSDK.e(context, StdIDInfo.g);
                stdId = result.a;
                // An empty first result falls back to a second query. If both are empty, "" is
                // cached and passed to the callback.
                if (TextUtils.isEmpty(stdId)) {
                    result = StdIDSDK.e(context, StdIDInfo.i);
                    stdId = result.d;
                }
                if (TextUtils.isEmpty(stdId)) {
                    Log.e(TAG, "getStdID: sId is empty!!!");
                }
            }
            sStdId = stdId;
            if (callback != null) {
                callback.onGetStdId(stdId);
            }
        });
    }

    /**
     * Get phone model
     *
     * @return system model
     */
    public static String getSystemModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /**
     * Get the region from the system properties
     *
     * @return region, or an empty string if not set
     */
    public static String getURegion() {
        // Returns "" when the property is unset.
        return SystemProperties.get("persist.sys.oplus.region", "");
    }

    /**
     * Check root by build-tags
     *
     * @return true if success, otherwise return false
     */
    private static boolean checkRootByBuildTag() {
        boolean result = false;
        final String buildTags = Build.TAGS;
        if (buildTags == null) {
            return false;
        }
        // Any Build.TAGS containing "test-keys" counts as rooted. Null tags count as not rooted.
        if (buildTags.contains(TEST_KEYS)) {
            result = true;
        }
        return result;
    }

    /**
     * Check root by path
     *
     * @return true if success, otherwise return false
     */
    private static boolean checkRootByPath() {
        boolean result = false;
        final String paths[] = {
                "/data/local/bin/su", "/data/local/su", "/data/local/xbin/su",
                "/sbin/su", "/su/bin/su", "/system/app/Superuser.apk",
                "/system/bin/failsafe/su", "/system/bin/su", "/system/sd/xbin/su",
                "/system/xbin/su"
        };

        // Stops at the first path that exists. File.exists also returns false for paths the
        // process cannot access.
        for (int i = 0; i < paths.length; i++) {
            File file = new File(paths[i]);
            if (file.exists()) {
                result = true;
                break;
            }
        }
        return result;
    }
}
