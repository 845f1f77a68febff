/*
 * Picks the diagnosis server base URL by checking the build environment in a fixed order. Most
 * environments use a fixed host, while test builds and the final default read remote config. An
 * empty remote value yields "", and any other result gets a trailing "/". getUploadUrl returns a
 * separate remote-config entry.
 */
package com.oplus.postmanservice.remotediagnosis.http;

import android.text.TextUtils;

import com.oplus.postman.networkconfig.RemoteConfigManager;
import com.oplus.postmanservice.remotediagnosis.util.Utils;

public class HttpHelper {
    private static final String KEY_FOR_TTS = "dfx_diag_tts_url";

    public static String getServerUrl() {
        String baseUrl;
        // The first matching check decides the URL, so a build that matches several environments
        // takes the earliest branch.
        if (Utils.isDevEnvironment()) {
            baseUrl = "https://diag-cn-dev.example";
        } else if (Utils.isDev2Environment()) {
            baseUrl = "https://diag-dev.example";
        } else if (Utils.isTestEnvironment()) {
            baseUrl = RemoteConfigManager.getInstance().getStringConfigByKey("dfx_remotediagnosis_test_server_url", "");
            // Returning "" here skips the trailing "/", so callers can detect a missing URL with
            // an emptiness check.
            if (TextUtils.isEmpty(baseUrl)) {
                return "";
            }
        } else if (Utils.isTest2Environment()) {
            baseUrl = "https://diag-cn.example";
        } else if (Utils.isSGEnvironment()) {
            baseUrl = "https://diag-sg.example";
        } else if (Utils.isINEnvironment()) {
            baseUrl = "https://diag-in.example";
        } else if (Utils.isEUEXEnvironment()) {
            baseUrl = "https://diag-fr.example";
        } else if (Utils.isUSEnvironment()) {
            baseUrl = "https://diag-us.example";
        } else {
            baseUrl = RemoteConfigManager.getInstance().getStringConfigByKey("dfx_remotediagnosis_server_url", "");
            if (TextUtils.isEmpty(baseUrl)) {
                return "";
            }
        }
        return baseUrl + "/";
    }

    public static String getUploadUrl() {
        // The cast throws ClassCastException if the stored value under the key is not a String.
        return (String) RemoteConfigManager.getInstance().getConfigByKey(KEY_FOR_TTS);
    }
}
