/*
 * Reports whether location is switched on for the current user, as one state-detection entry.
 * detect asks the system location service and maps on or off to SUGGESTION_ON_CODE or
 * SUGGESTION_OFF_CODE. A thrown exception becomes an ABNORMAL entry with
 * SWITCH_DETECTION_ERROR_NO_FAIL.
 */
package com.oplus.postmanservice.diagnosisengine.powerswitch;

import android.content.Context;
import android.location.LocationManager;
import android.os.UserHandle;
import android.util.Log;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.diagnosisengine.ISwitchDetection;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;

import java.util.ArrayList;
import java.util.List;

/**
 * GPS开关状态
 */

public class GPSStatus implements ISwitchDetection {

    private static final String TAG = GPSStatus.class.getSimpleName();
    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT = String.valueOf(5); // 状态检测
    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT_FAIL = DiagnosisResult.ABNORMAL.getCode();
    private static final String SWITCH_DETECTION_ERROR_NO_FAIL = "t6";
    private static final String SUGGESTION_ON_CODE = "t04030201"; // GPS当前已打开
    private static final String SUGGESTION_OFF_CODE = "t8"; // GPS当前已关闭，建议您打开

    @Override
    public DiagnosisData detect(String serial) {
        boolean switchStatus = false;
        boolean result = false;
        try {
            LocationManager locationManager = (LocationManager) PostmanApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // Checks the user-level location setting for the current user, not one particular
                // GPS provider. If the location service is null, switchStatus stays false but the
                // read still counts as successful, so the device is reported as off.
                switchStatus = locationManager.isLocationEnabledForUser(UserHandle.CURRENT);
            }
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
            // Failure path: the state-detection result set above is replaced by ABNORMAL, and the
            // only ErrorData carries the failure number.
            diagnosisData.setDiagnosisResult(SWITCH_DETECTION_DIAGNOSIS_RESULT_FAIL);
            // 检测失败
            errorData.setErrorNo(SWITCH_DETECTION_ERROR_NO_FAIL);
        }
        errorDataList.add(errorData);
        diagnosisData.setErrors(errorDataList);
        return diagnosisData;
    }
}
