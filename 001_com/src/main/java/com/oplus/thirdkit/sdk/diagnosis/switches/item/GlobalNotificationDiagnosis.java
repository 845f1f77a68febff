/*
 * Detects and repairs device-wide switches that affect notifications, reading each switch as an
 * integer setting through DiagnosisUtil. detect maps a detect id to a condition and, when it
 * holds, fills the single ErrorData with an error number and the repair id that repair accepts.
 * repair opens a settings screen or rewrites a setting, marks the result SUCCESS or FAILED, tracks
 * it and appends it to the list.
 */
package com.oplus.thirdkit.sdk.diagnosis.switches.item;

import android.content.Context;

import com.oplus.thirdkit.sdk.diagnosis.resultBean.DiagnosisResult;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.ErrorData;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.RepairResult;
import com.oplus.thirdkit.sdk.diagnosis.switches.DiagnosisUtil;
import com.oplus.thirdkit.sdk.util.ActivityUtils;
import com.oplus.thirdkit.sdk.util.LogUtil;
import com.oplus.thirdkit.sdk.util.OplusTrackHelper;

import java.util.Collections;
import java.util.List;

public class GlobalNotificationDiagnosis implements BaseDiagnosis {
    private static final String TAG = "GlobalNotificationDiagnosis";

    /**
     * Holds the single instance created by getInstance.
     */
    public static GlobalNotificationDiagnosis instance = null;

    public GlobalNotificationDiagnosis() {
    }

    public static synchronized GlobalNotificationDiagnosis getInstance() {
        if (instance == null) {
            instance = new GlobalNotificationDiagnosis();
        }
        return instance;
    }

    @Override
    public boolean isItemSupport(Context context, String eventId) {
        return true;
    }

    @Override
    public void init(Context context) {
        LogUtil.logDebug(TAG, "init");
    }

    /**
     * Repair global notification errors based on error code eventId.
     * @param context the context.
     * @param eventId the repair id from input repair parameters.
     * @param infos the repair result list.
     */
    @Override
    public void repair(Context context, String eventId, List<RepairResult> infos) {
        RepairResult repairResult = new RepairResult(eventId, "SUCCESS");
        switch (eventId) {
            case "1501":
                if (!ActivityUtils.showNotificationCenterMainActivity(context)) {
                    repairResult.setResult("FAILED");
                }
                break;
            case "1502":
                if (!ActivityUtils.showDeepSleepActivity(context)) {
                    repairResult.setResult("FAILED");
                }
                break;
            case "1504":
                // Target 0, read default 0, sub field 1. A stored 1 is rewritten to 0 and re-read
                // to confirm the change; a stored 0 needs no write.
                if (!ensureSwitchValue(context, "qs_no_disturb", 0, 0, 1)) {
                    repairResult.setResult("FAILED");
                }
                break;
            default:
                // An unknown id still appends a SUCCESS result, because nothing was set to FAILED.
                LogUtil.logWarn(TAG, "repair: unknown eventId:" + eventId);
                break;
        }
        OplusTrackHelper.getInstance().trackRepair(eventId, repairResult);
        infos.add(repairResult);
        LogUtil.logDebug(TAG, "repair eventId=" + eventId + ", result=" + repairResult.getResult());
    }

    /**
     * Detect global notification errors based on error code eventId.
     * @param context the context.
     * @param eventId the detect id from input detect parameters.
     * @param result the detect result.
     */
    @Override
    public void detect(Context context, String eventId, DiagnosisResult result) {
        // Created before the switch, so an ErrorData is always tracked and set as the only error.
        // It stays empty when no condition holds.
        ErrorData errorData = new ErrorData();
        switch (eventId) {
            case "221501":
                if (isKeyguardNotificationHidden(context)
                        || getSwitchValue(context, "global_banner_switch_status", 1) != 1) {
                    errorData.setErrorNo("t22150101");
                    errorData.setRepairList("1501");
                }
                break;
            case "221502":
                // Defaults to 1 when unset, so an unset setting is reported as an error.
                if (getSwitchValue(context, "deepsleep_switch_state", 1) == 1) {
                    errorData.setErrorNo("t22150102");
                    errorData.setRepairList("1502");
                }
                break;
            case "221504":
                // Defaults to 0, so only a stored 1 is reported.
                if (getSwitchValue(context, "qs_no_disturb", 0) == 1) {
                    errorData.setErrorNo("t22150104");
                    errorData.setRepairList("1504");
                }
                break;
            default:
                LogUtil.logWarn(TAG, "detect: unknown eventId:" + eventId);
                break;
        }
        // Logs the result's value before the errors below are set on it.
        LogUtil.logDebug(TAG, " detect eventId:" + eventId + ", result:" + result.getDiagResult());
        OplusTrackHelper.getInstance().trackDetect(eventId, errorData);
        result.setErrors(Collections.singletonList(errorData));
    }

    public final int getSwitchValue(Context context, String settingName, int defaultValue) {
        // Every read through this helper uses sub field 1.
        return DiagnosisUtil.getSettingInt(context, settingName, defaultValue, 1);
    }

    public final boolean isKeyguardNotificationHidden(Context context) {
        // Only the value 3 counts as hidden; the unset default of 1 does not.
        return getSwitchValue(context, "keyguard_notification_visibility", 1) == 3;
    }


    /**
     * Writes defaultValue only when the current value differs, then re-reads so that the return
     * value reflects what was stored. state is the default for both reads, and subField is passed
     * through to every call.
     */
    public final boolean ensureSwitchValue(Context context, String settingName, int defaultValue, int state, int subField) {
        if (defaultValue != DiagnosisUtil.getSettingInt(context, settingName, state, subField)) {
            DiagnosisUtil.putSettingInt(context, settingName, defaultValue, subField);
        }
        return defaultValue == DiagnosisUtil.getSettingInt(context, settingName, state, subField);
    }
}
