/*
 * Reads the current user's screen_brightness_mode system setting and fills the given DiagnosisData
 * as a switch-type result with exactly one ErrorData. Mode 1 gives the switch-on error number. Any
 * other mode gives the off number, with the brightness-mode repair item and its repair info
 * attached. When the query throws, the result becomes interrupt with the detect-error code.
 */
package com.oplus.postmanservice.power.background.detect;

import android.util.Log;

import com.oplus.postmanservice.common.constant.RepairItem;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.power.background.service.DiagnoseService;
import com.oplus.wrapper.os.UserHandle;
import com.oplus.wrapper.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports whether automatic brightness is on for the current user and, when it is off, offers
 * repair 0401 to turn it on.
 */
public class BrightnessAdjustStatusDetect {
    public static final String tag = BrightnessAdjustStatusDetect.class.getSimpleName();

    /**
     * Holder class: the instance is created when SingleInstance is first used.
     */
    public static class SingleInstance {
        public static BrightnessAdjustStatusDetect Instance = new BrightnessAdjustStatusDetect();

        public static BrightnessAdjustStatusDetect getInstance() {
            return Instance;
        }
    }

    public static BrightnessAdjustStatusDetect getInstance() {
        return SingleInstance.getInstance();
    }

    public void detectSwitch(String itemNo, DiagnosisData diagnosisData) {
        boolean result = false;
        // queryRet stays false only when the settings lookup throws, and that is the only path to
        // the interrupt result below.
        boolean queryRet = false;
        try {
            // Mode 1 is automatic brightness; a missing setting reads as 0, which is manual.
            result = 1 == Settings.System.getIntForUser(ContextUtils.getContext().getContentResolver(),
                    "screen_brightness_mode", 0, UserHandle.USER_CURRENT);
            queryRet = true;
        } catch (Exception e) {
            Log.e(tag, "Switch status query error: " + tag + e);
        }
        diagnosisData.setItemNo(itemNo);
        // SWITCH is set first and is replaced by INTERRUPT only when the query failed.
        diagnosisData.setDiagnosisResult(DiagnosisResult.SWITCH.getCode());
        ErrorData errorData = new ErrorData();
        List<ErrorData> errorDatas = new ArrayList<>();
        if (queryRet) {
            // Example: mode 0, or a missing setting, makes result false, so the off number is set
            // and the repair below is attached.
            errorData.setErrorNo(result ? ErrorData.ERROR_NO_SWITCH_ON_CODE : "t04030101");
            if (!result) {
                errorData.setRepairList(RepairItem.SYSTEM_SCREEN_BRIGHTNESS_MODE);
                DiagnoseService.getInstance();
                errorData.addRepairInfo(DiagnoseService.createBrightnessRepairInfo(RepairItem.SYSTEM_SCREEN_BRIGHTNESS_MODE));
            }
        } else {
            diagnosisData.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
            errorData.setErrorNo(ErrorData.ERROR_NO_DETECT_ERROR_CODE);
        }
        // Each path fills exactly one ErrorData, so the errors list always has a single entry.
        errorDatas.add(errorData);
        diagnosisData.setErrors(errorDatas);
    }
}
