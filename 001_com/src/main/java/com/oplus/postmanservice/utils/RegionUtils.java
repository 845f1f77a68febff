/*
 * Resolves service base URLs once, in a static initializer, from feature values read through
 * AppFeatureProviderUtils with the application's content resolver, and exposes them as public
 * static strings. Each value is either empty, when its key has no value, or the looked-up base
 * with a fixed path appended. Because this runs at class load, PostmanApplication.getAppContext()
 * must already return a context the first time any member of this class is touched.
 */
package com.oplus.postmanservice.utils;

import com.oplus.postmanservice.common.utils.Log;
import android.text.TextUtils;

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils;
import com.oplus.postmanservice.PostmanApplication;

/**
 * Class for loading region specify data and url
 */
public class RegionUtils {

    private static final String TAG = "RegionUtils";

    /**
     * server路径根地址key
     */
    private static final String KEY_FOR_SERVER = "dfx.remotediagnosis.server_url";

    /**
     * server测试地址
     */
    private static final String KEY_FOR_SERVER_TEST = "dfx.remotediagnosis.test_server_url";

    /**
     * tts固定地址
     */
    private static final String KEY_FOR_TTS = "dfx.diag.tts_url";

    /**
     * tts测试地址
     */
    private static final String KEY_FOR_TTS_TEST = "dfx.diag.tts_url_test";

    /**
     * ocloud地址key
     */
    private static final String KEY_FOR_OCLOUD = "dfx.diag.ostorage_url";

    /**
     * server路径
     */
    public static String WEB_URL_SERVER;

    /**
     * server测试路径
     */
    public static String WEB_URL_SERVER_TEST;

    /**
     * tts 路径
     */
    private static final String UPDATE_URL_TTS_PATH = "/dfs-diag-app/api/diag/latestVersion";
    private static final String UPLOAD_URL_TTS_PATH = "/dfs-diag-app/api/diag/detectInfo";

    /**
     * tts update url to check for app upgrade
     */
    public static String UPDATE_URL_TTS;

    /**
     * tts upload url for submit result of remote diagnosis
     */
    public static String UPLOAD_URL_TTS;

    /**
     * tts update url for test env to check for app upgrade
     */
    public static String UPDATE_URL_TTS_TEST;

    /**
     * web path
     */
    private static final String WEB_URL_SERVER_PATH = "/stage-api";

    /**
     * ocloud地址
     */
    public static String URL_OCLOUD;

    static {
        // Example: if the tts key holds a base B, UPDATE_URL_TTS becomes B +
        // "/dfs-diag-app/api/diag/latestVersion" and UPLOAD_URL_TTS becomes B +
        // "/dfs-diag-app/api/diag/detectInfo"; with no value, both are empty.
        String url = getDomainName(KEY_FOR_TTS);
        if (TextUtils.isEmpty(url)) {
            url = "";
        }

        if (TextUtils.isEmpty(url)) {
            UPDATE_URL_TTS = "";
            UPLOAD_URL_TTS = "";
        } else {
            UPDATE_URL_TTS = url + UPDATE_URL_TTS_PATH;
            UPLOAD_URL_TTS = url + UPLOAD_URL_TTS_PATH;
        }
        // The test tts base gets only the update path; no upload URL is built for it.
        url = getDomainName(KEY_FOR_TTS_TEST);
        if (TextUtils.isEmpty(url)) {
            url = "";
        }
        if (TextUtils.isEmpty(url)) {
            UPDATE_URL_TTS_TEST = "";
        } else {
            UPDATE_URL_TTS_TEST = url + UPDATE_URL_TTS_PATH;
        }
        url = getDomainName(KEY_FOR_SERVER);
        if (TextUtils.isEmpty(url)) {
            WEB_URL_SERVER = "";
        } else {
            WEB_URL_SERVER = url + WEB_URL_SERVER_PATH;
        }
        url = getDomainName(KEY_FOR_SERVER_TEST);
        if (TextUtils.isEmpty(url)) {
            WEB_URL_SERVER_TEST = "";
        } else {
            WEB_URL_SERVER_TEST = url + WEB_URL_SERVER_PATH;
        }
        // The ocloud base is used as is, with no path appended.
        url = getDomainName(KEY_FOR_OCLOUD);
        if (TextUtils.isEmpty(url)) {
            URL_OCLOUD = "";
        } else {
            URL_OCLOUD = url;
        }
    }

    private RegionUtils() {
    }

    /**
     * Reads the key again on every call rather than using the values cached at class load, and
     * returns defaultValue when the lookup gives an empty or null string.
     */
    public static String getUrl(String key, String defaultValue) {
        String url = getDomainName(key);
        if (TextUtils.isEmpty(url)) {
            url = defaultValue;
        }
        return url;
    }

    /**
     * Get domain name.
     *
     * @param key key
     * @return domain name
     */
    private static String getDomainName(String key) {
        Log.d(TAG, "Query domain name for " + key);
        // The empty-string default means a missing key comes back as "" and is only logged, never
        // thrown.
        String value = AppFeatureProviderUtils.getString(PostmanApplication.getAppContext().getContentResolver(),
                key, "");
        if (TextUtils.isEmpty(value)) {
            Log.d(TAG, "Domain name acquisition failed for " + key);
        }
        return value;
    }
}
