/*
 * Checks and repairs integer settings described by the SwitchBean entries that ConfigListHelper
 * loads in init. detect goes through the entries matching detectId and stops at the first faulty
 * one. repair finds an entry matching repairId and writes its expectValue, except that zen_mode is
 * set through NotificationManager. The badge_type_global key is judged differently: only the value
 * 0 counts as faulty, whatever expectValue says. configHelper stays null until init runs, so init
 * must come before detect and repair.
 */
package com.oplus.thirdkit.sdk.diagnosis.switches.item;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.oplus.thirdkit.sdk.diagnosis.resultBean.DiagnosisResult;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.ErrorData;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.RepairResult;
import com.oplus.thirdkit.sdk.diagnosis.switches.DiagnosisUtil;
import com.oplus.thirdkit.sdk.diagnosis.switches.list.ConfigListHelper;
import com.oplus.thirdkit.sdk.diagnosis.switches.list.SwitchBean;
import com.oplus.thirdkit.sdk.util.LogUtil;
import com.oplus.thirdkit.sdk.util.OplusTrackHelper;

import java.util.Collections;
import java.util.List;

public class SettingSwitchDiagnosis implements BaseDiagnosis {
    private static final String TAG = "SettingSwitchDiagnosis";
    public static SettingSwitchDiagnosis instance;
    public ConfigListHelper configHelper;

    /**
     * Takes no context. All callers share the one configHelper set by the latest init.
     */
    public static synchronized SettingSwitchDiagnosis getInstance() {
        if (instance == null) {
            instance = new SettingSwitchDiagnosis();
        }
        return instance;
    }

    @Override
    public boolean isItemSupport(Context context, String itemId) {
        // Only item "170107" on a device whose brand is "realme" is unsupported. Every other
        // combination returns true.
        return !"170107".equals(itemId) || !"realme".equals(Build.BRAND);
    }

    @Override
    public void init(Context context) {
        if (context != null) {
            configHelper = new ConfigListHelper();
            configHelper.loadConfig(context);
        }
    }

    @Override
    public void repair(Context context, String itemId, List resultList) {
        RepairResult result = new RepairResult(itemId, "SUCCESS");
        List<SwitchBean> config = configHelper.getConfigItems();
        for (SwitchBean switchBean : config) {
            if (!itemId.equals(switchBean.repairId)) {
                continue;
            }
            // -1 is the fallback read value, also used by detect to mean "unreadable".
            int mode = DiagnosisUtil.getSettingInt(context, switchBean.settingKey, -1, switchBean.settingType);
            // already in the expected state, nothing to repair
            if ((!SettingSwitchDiagnosis.SETTING_GLOBAL_BADGE.equals(switchBean.settingKey)
                    || mode != SettingSwitchDiagnosis.SETTING_GLOBAL_BADGE_OFF)
                    && (SettingSwitchDiagnosis.SETTING_GLOBAL_BADGE.equals(switchBean.settingKey)
                    || switchBean.expectValue == mode)) {
                // For the badge key, any value other than 0 is fine; for other keys, only
                // expectValue is. Breaking here leaves later matching entries unchecked and the
                // result at SUCCESS.
                break;
            }
            if ("zen_mode".equals(switchBean.settingKey)) {
                NotificationManager noMan = NotificationManager.from(context);
                // Zen mode goes through NotificationManager instead of a settings write. There is
                // no read-back, and continue moves on to any later matching entries.
                noMan.setZenMode(switchBean.expectValue, null, TAG);
                continue;
            }
            DiagnosisUtil.putSettingInt(context, switchBean.settingKey, switchBean.expectValue, switchBean.settingType);

            int repairedMode = DiagnosisUtil.getSettingInt(context, switchBean.settingKey, -1, switchBean.settingType);
            // Reads the value back after writing. A mismatch, including an unreadable -1, marks
            // the repair FAILED.
            if (!(switchBean.expectValue == repairedMode)) {
                result.setResult("FAILED");
            }
            LogUtil.logDebug(TAG, "repair: " + switchBean.detectId
                    + " ,exceptValue = " + switchBean.expectValue
                    + " ,mode = " + mode
                    + " ,repairedMode = " + repairedMode);
            // Only the first entry that needed a write is handled.
            break;
        }
        OplusTrackHelper.getInstance().trackRepair(itemId, result);
        resultList.add(result);
    }

    @Override
    public void detect(Context context, String itemId, DiagnosisResult result) {
        // If no entry matches the item, this default-constructed error is what gets reported.
        ErrorData error = new ErrorData();
        List<SwitchBean> config = configHelper.getConfigItems();
        for (SwitchBean switchBean : config) {
            if (!itemId.equals(switchBean.detectId)) {
                continue;
            }
            int mode = DiagnosisUtil.getSettingInt(context, switchBean.settingKey, -1, switchBean.settingType);
            LogUtil.logDebug(TAG, "detect: " + switchBean.detectId
                    + " ,exceptValue = " + switchBean.expectValue
                    + " ,mode = " + mode
                    + " ,defaultValue = " + switchBean.defaultErrorNo);
            // An unreadable setting reports the entry's defaultErrorNo. A repair is offered for
            // every key except the badge.
            if (mode == -1) {
                error.setErrorNo(switchBean.defaultErrorNo);

                if (!SETTING_GLOBAL_BADGE.equals(switchBean.settingKey)) {
                    error.setRepairList(switchBean.repairId);
                }

                break;
            }
            // A value of 1 gives "t7", and 0 or any other non-positive value gives "t8". A later
            // matching entry can overwrite this, because the loop continues when nothing is
            // faulty.
            error.setErrorNo(mode > 0 ? "t7" : "t8");

            // For example, a badge value of 0 reports the entry's errorNo, while a badge value of
            // 2 stays "t7" whatever expectValue is.
            if ((SETTING_GLOBAL_BADGE.equals(switchBean.settingKey)
                    && mode == SETTING_GLOBAL_BADGE_OFF)
                    || (!SETTING_GLOBAL_BADGE.equals(switchBean.settingKey)
                    && switchBean.expectValue != mode)) {
                error.setErrorNo(switchBean.errorNo);
                error.setRepairList(switchBean.repairId);
                break;
            }
        }
        OplusTrackHelper.getInstance().trackDetect(itemId, error);
        result.setErrors(Collections.singletonList(error));
    }

    private static final String SETTING_GLOBAL_BADGE = "badge_type_global";
    private static final int SETTING_GLOBAL_BADGE_OFF = 0;
}
