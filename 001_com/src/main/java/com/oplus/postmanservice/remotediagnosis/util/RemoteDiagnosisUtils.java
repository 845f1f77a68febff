/*
 * Decides whether the remote diagnosis and remote log capture entries appear, and supplies two
 * intent action strings. Diagnosis visibility combines user and brand checks, a debug system
 * property, two remote-config URLs and a carrier list, while log visibility depends on log-capture
 * state.
 */
package com.oplus.postmanservice.remotediagnosis.util;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.postman.networkconfig.RemoteConfigManager;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.logcapture.util.LogCaptureUtil;
import com.oplus.postmanservice.remotediagnosis.updatenumber.TelConfigParse;
import com.oplus.postmanservice.remotediagnosis.updatenumber.UpdateNumberHelper;
import com.oplus.wrapper.os.SystemProperties;

public class RemoteDiagnosisUtils {
    private static final String TAG = "RemoteDiagnosisUtils";

    public static String getRemoteVerifyAction() {
        return "com.oplus.postmanservice.remotediagnosis.verify";
    }

    public static String getRemoteLogAction() {
        return "oplus.intent.action.REMOTE_LOG_CAPTURE";
    }

    /**
     * The debug property picks whether the test URL or the formal URL is checked.
     */
    public static boolean isShowRemoteDiagnosis(Context context) {
        boolean deviceAllow;
        boolean isDebug;
        boolean urlNotEmpty;
        // Requires the system user and one of three brands.
        deviceAllow = JudgeUtils.isSystemUser(context)
                && (JudgeUtils.isOppo() || JudgeUtils.isOnePlus() || JudgeUtils.isRealMe());
        isDebug = SystemProperties.getBoolean(Utils.ENVIRONMENT_PROP_INFO, false);
        boolean isExpProperty = isExpVersion();
        // Runs on every call, before the carrier list is read.
        UpdateNumberHelper.getInstance().checkAndDownload();
        boolean callCarrierIdLevelAllow = !TelConfigParse.getInstance().getTelList().isEmpty();
        // The URL counts as empty only in exp builds, when the config value is empty or the
        // carrier list is empty.
        boolean urlEmpty = isExpProperty && (TextUtils.isEmpty(RemoteConfigManager.getInstance().
                getStringConfigByKey("dfx_remotediagnosis_test_server_url",
                        "https://remote-test.example")) || !callCarrierIdLevelAllow);

        String formalServerUrl = RemoteConfigManager.getInstance().
                getStringConfigByKey("dfx_remotediagnosis_server_url",
                        "https://remote.example");
        boolean urlFormalEmpty = isExpProperty && (TextUtils.isEmpty(formalServerUrl) || !callCarrierIdLevelAllow);

        // Because isExpVersion returns false, both empty flags are false, so this is true and the
        // result equals deviceAllow.
        urlNotEmpty = isDebug ? !urlEmpty : !urlFormalEmpty;

        return (deviceAllow && urlNotEmpty);
    }

    /**
     * whether show remote log capture
     *
     * @param context the context
     * @return true / false
     */
    public static boolean isShowRemoteLog(Context context) {
        // True while a positive capture duration is stored or capture waits for Wi-Fi; for
        // example, duration 0 and not waiting gives false.
        long duration = LogCaptureUtil.getRemoteLogDuration(context);
        boolean remoteIsWaitingForWifi = LogCaptureUtil.getIsWaitingForWifi(context);
        return ((duration > 0) || remoteIsWaitingForWifi);
    }

    /**
     * whether exp version
     *
     * @return true / false
     */
    private static boolean isExpVersion() {
        Log.d(TAG, "isExpVersion This app's BuildConfig.FLAVOR_region is ${BuildConfig.FLAVOR_region}");
        return false;
    }
}
