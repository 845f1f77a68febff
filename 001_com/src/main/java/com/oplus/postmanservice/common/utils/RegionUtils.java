/*
 * Resolves service URLs for the current region. getUrl asks the app feature provider, through the
 * application's ContentResolver, for the value under a key, and returns the caller's default when
 * that value is empty. getOCloudHostUrl reads its URL from shared preferences and keeps it in a
 * static field for later calls.
 */
package com.oplus.postmanservice.common.utils;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils;

/**
 * Resolves region specific service urls.
 */
public class RegionUtils {
    private static final String TAG = "RegionUtils";

    private static final String KEY_FOR_OCLOUD = "dfx_diag_ostorage_url";

    /**
     * Filled on the first non-empty read from shared preferences; while it is null or empty, every
     * call reads the preferences again.
     */
    private static String sOCloudUrl;

    private RegionUtils() {

    }

    private static String getDomainName(String key) {
        Log.d(TAG, "Query domain name for " + key);
        ContentResolver contentResolver = ContextUtils.getContext().getContentResolver();
        // The empty default makes a missing key and an empty stored value look the same to
        // callers.
        String value = AppFeatureProviderUtils.getString(contentResolver, key, "");
        if (TextUtils.isEmpty(value)) {
            Log.d(TAG, "Domain name acquisition failed for " + key);
        }
        return value;
    }

    public static String getOCloudHostUrl() {
        if (!TextUtils.isEmpty(sOCloudUrl)) {
            return sOCloudUrl;
        }
        sOCloudUrl = SharedPrefsUtils.getString(KEY_FOR_OCLOUD, "");
        return sOCloudUrl;
    }

    public static String getUrl(String key, String defaultUrl) {
        String value = getDomainName(key);
        if (TextUtils.isEmpty(value)) {
            return defaultUrl;
        }
        return value;
    }
}
