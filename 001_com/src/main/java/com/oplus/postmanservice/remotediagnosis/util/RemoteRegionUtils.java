/*
 * Builds the remote diagnosis server URLs once, when the class loads, from app feature keys read
 * through the content resolver. Each public field is either the domain read for its key, that
 * domain plus a fixed path, or "" when the key gives nothing. Nothing in this class recomputes the
 * values afterwards, so callers see whatever the static block produced and must treat "" as "no
 * server configured".
 */
package com.oplus.postmanservice.remotediagnosis.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils;
import com.oplus.postmanservice.common.utils.ContextUtils;

/**
 * DataBaseCloud Server URL Utils class.
 */
public class RemoteRegionUtils {

    private static final String TAG = "RegionUtils";

    /**
     * Both suffixes attach to the single domain read for KEY_FOR_TTS.
     */
    private static final String UPDATE_URL_TTS_PATH = "/dfs-diag-app/api/diag/latestVersion";
    private static final String UPLOAD_URL_TTS_PATH = "/dfs-diag-app/api/diag/detectInfo";
    /**
     * Appended to both the normal and the test server domains.
     */
    private static final String WEB_URL_SERVER_PATH = "/stage-api";
    /**
     * Feature keys passed to getDomainName; each one feeds exactly one URL field, or a pair of
     * them in the TTS case.
     */
    private static final String KEY_FOR_TTS = "dfx.diag.tts_url";
    private static final String KEY_FOR_OLD_SERVER = "dfx.remotediagnosis.old_server_url";
    private static final String KEY_FOR_OLD_SERVER_TEST = "dfx.remotediagnosis.test_old_server_url";
    private static final String KEY_FOR_SERVER = "dfx.remotediagnosis.server_url";
    private static final String KEY_FOR_SERVER_TEST = "dfx.remotediagnosis.test_server_url";
    private static final String KEY_FOR_UPLOAD_DB_TEST = "dfx.remotediag.test_upload_db_url";
    private static final String KEY_FOR_REPORT_TEST = "dfx.diag.test_report_url";

    /**
     * Query Personal data reporting server domain name
     */
    public static String UPDATE_URL_TTS;
    public static String UPLOAD_URL_TTS;

    /**
     * Older servers are just reports based on Emmcdata
     */
    public static String WEB_URL_OLD_SERVER;
    public static String WEB_URL_OLD_SERVER_TEST;

    /**
     * Get server domain name
     */
    public static String WEB_URL_SERVER;
    public static String WEB_URL_SERVER_TEST;

    /**
     * Emmc report test upload links
     */
    public static String URL_UPLOAD_DB_TEST;
    public static String URL_REPORT_TEST;

    static {
        // UPDATE_URL_TTS
        String updateUrl = getDomainName(KEY_FOR_TTS);
        // Both TTS URLs depend on the same domain, so they are either both empty or both set. For
        // a domain value D, UPDATE_URL_TTS becomes D + "/dfs-diag-app/api/diag/latestVersion".
        if (TextUtils.isEmpty(updateUrl)) {
            UPDATE_URL_TTS = "";
            UPLOAD_URL_TTS = "";
        } else {
            UPDATE_URL_TTS = updateUrl + UPDATE_URL_TTS_PATH;
            UPLOAD_URL_TTS = updateUrl + UPLOAD_URL_TTS_PATH;
        }

        // WEB_URL_OLD_SERVER
        String oldDomainName = getDomainName(KEY_FOR_OLD_SERVER);
        // The old server URLs use the domain exactly as read, with no path added; a null or empty
        // value becomes "".
        if (TextUtils.isEmpty(oldDomainName)) {
            WEB_URL_OLD_SERVER = "";
        } else {
            WEB_URL_OLD_SERVER = oldDomainName;
        }

        // WEB_URL_OLD_SERVER_TEST
        String oldTestDomainName = getDomainName(KEY_FOR_OLD_SERVER_TEST);
        if (TextUtils.isEmpty(oldTestDomainName)) {
            WEB_URL_OLD_SERVER_TEST = "";
        } else {
            WEB_URL_OLD_SERVER_TEST = oldTestDomainName;
        }

        // WEB_URL_SERVER
        String domainName = getDomainName(KEY_FOR_SERVER);
        // For a domain value D this gives D + "/stage-api"; the test server field below follows
        // the same rule.
        if (TextUtils.isEmpty(domainName)) {
            WEB_URL_SERVER = "";
        } else {
            WEB_URL_SERVER = domainName + WEB_URL_SERVER_PATH;
        }

        // WEB_URL_SERVER_TEST
        String testDomainName = getDomainName(KEY_FOR_SERVER_TEST);
        if (TextUtils.isEmpty(testDomainName)) {
            WEB_URL_SERVER_TEST = "";
        } else {
            WEB_URL_SERVER_TEST = testDomainName + WEB_URL_SERVER_PATH;
        }

        // URL_UPLOAD_DB_TEST
        String testUrl = getDomainName(KEY_FOR_UPLOAD_DB_TEST);
        // Both test URLs are taken as full values with no suffix.
        if (TextUtils.isEmpty(testUrl)) {
            URL_UPLOAD_DB_TEST = "";
        } else {
            URL_UPLOAD_DB_TEST = testUrl;
        }

        // URL_REPORT_TEST
        String reportTestUrl = getDomainName(KEY_FOR_REPORT_TEST);
        if (TextUtils.isEmpty(reportTestUrl)) {
            URL_REPORT_TEST = "";
        } else {
            URL_REPORT_TEST = reportTestUrl;
        }
    }

    private RemoteRegionUtils() {

    }

    /**
     * Looks up one feature key and returns "" when there is no context or no value. It only logs
     * these cases, so callers find out by checking the result for emptiness.
     */
    private static String getDomainName(String key) {
        Log.d(TAG, "Query domain name for " + key);
        String domainName = "";
        Context context = ContextUtils.getContext();
        // If ContextUtils has no context yet when the class loads, every URL field ends up "". The
        // static block runs only once, so the values stay empty for the life of the process.
        if (context == null) {
            Log.e(TAG, "Get context is empty, please try again.");
        } else {
            // "" is passed as the default for a missing key. The isEmpty checks in the static
            // block also turn a null result into "".
            domainName = AppFeatureProviderUtils.getString(context.getContentResolver(),
                    key, "");
            if (TextUtils.isEmpty(domainName)) {
                Log.d(TAG, "Domain name acquisition failed for " + key);
            }
        }
        return domainName;
    }
}
