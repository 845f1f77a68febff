/*
 * Reports whether automatic screen brightness is enabled for the current user, as one
 * state-detection entry. Its error number names the on or off state, and the entry is ABNORMAL
 * instead when the setting cannot be read.
 */
package com.oplus.postmanservice.diagnosisengine.powerswitch;

import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.diagnosisengine.ISwitchDetection;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 亮度调节状态
 */

public class BrightnessAdjustStatus implements ISwitchDetection {

    private static final String TAG = "BrightnessAdjustStatus";
    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT = String.valueOf(5); // 状态检测
    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT_FAIL = DiagnosisResult.ABNORMAL.getCode();
    private static final String SWITCH_DETECTION_ERROR_NO_FAIL = "t6";
    private static final String SUGGESTION_ON_CODE = "t7"; // 自动调节背光现在已打开
    private static final String SUGGESTION_OFF_CODE = "t04030101"; // 自动调节背光现在已关闭

    @Override
    public DiagnosisData detect(String serial) {
        boolean switchStatus = false;
        boolean result = false;
        try {
            // Reads SCREEN_BRIGHTNESS_MODE for the foreground user, where 1 is the platform's
            // automatic mode. A missing setting falls back to 0, manual, so only an explicit
            // automatic value counts as on.
            if (Settings.System.getIntForUser(PostmanApplication.getAppContext()
                    .getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    0, UserHandle.USER_CURRENT) == 1) {
                switchStatus = true;
            }
            // Reached only when the settings read did not throw. result therefore records whether
            // the read itself succeeded, independent of which mode was found.
            result = true;
        } catch (Exception e) {
            Log.e(TAG, "Switch status query error: " + TAG + e.toString());
        }
        DiagnosisData diagnosisData = new DiagnosisData();
        diagnosisData.setItemNo(serial);
        // 状态检测
        diagnosisData.setDiagnosisResult(SWITCH_DETECTION_DIAGNOSIS_RESULT);
        ErrorData errorData = new ErrorData();
        List<ErrorData> errorDataList = new ArrayList<>();
        if (result) {
            // 检测成功
            errorData.setErrorNo(switchStatus ? SUGGESTION_ON_CODE : SUGGESTION_OFF_CODE);
        } else {
            // Overwrites the state-detection result set above, marking the entry ABNORMAL; the
            // single ErrorData then carries the failure number.
            diagnosisData.setDiagnosisResult(SWITCH_DETECTION_DIAGNOSIS_RESULT_FAIL);
            // 检测失败
            errorData.setErrorNo(SWITCH_DETECTION_ERROR_NO_FAIL);
        }
        errorDataList.add(errorData);
        diagnosisData.setErrors(errorDataList);
        return diagnosisData;
    }
}
