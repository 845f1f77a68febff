/*
 * Reports the restrict-background setting as one switch-detection result. detect asks
 * NetworkPolicyManager for the setting and returns result code "5" with a suggestion code that
 * depends on that setting. If no manager is available it returns the ABNORMAL code with error
 * "t6". Each path adds exactly one ErrorData.
 */
package com.oplus.postmanservice.diagnosisengine.datamanagement;

import android.net.NetworkPolicyManager;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.diagnosisengine.ISwitchDetection;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;
import com.oplus.postmanservice.common.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class DataSaving implements ISwitchDetection {

    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT = "5";
    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT_FAIL = DiagnosisResult.ABNORMAL.getCode();
    private static final String SWITCH_DETECTION_ERROR_NO_FAIL = "t6";
    private static final String TAG = "DataSaving";

    private static final String SUGGESTION_ON_CODE = "t17020101";
    private static final String SUGGESTION_OFF_CODE = "t8";

    @Override
    public DiagnosisData detect(String diagnosisIds) {
        Log.d(TAG, "diagnosisIds:" + diagnosisIds);
        boolean bgDataEnable;
        boolean isDetectionSuccess;
        NetworkPolicyManager networkPolicyManager = NetworkPolicyManager.from(PostmanApplication.getAppContext());

        if (null != networkPolicyManager) {
            isDetectionSuccess = true;
            // bgDataEnable holds getRestrictBackground() as returned, so true selects t17020101
            // and false selects t8.
            bgDataEnable = networkPolicyManager.getRestrictBackground();

        } else {
            isDetectionSuccess = false;
            bgDataEnable = false;
        }

        DiagnosisData result = new DiagnosisData();
        result.setItemNo(diagnosisIds);
        // "5" stays the result unless the manager was unavailable, in which case it is overwritten
        // below.
        result.setDiagnosisResult(SWITCH_DETECTION_DIAGNOSIS_RESULT);

        ErrorData error = new ErrorData();
        List<ErrorData> errors = new ArrayList<>();

        if (isDetectionSuccess) {
            if (bgDataEnable) {
                error.setErrorNo(SUGGESTION_ON_CODE);
            } else {
                error.setErrorNo(SUGGESTION_OFF_CODE);
            }
        } else {
            result.setDiagnosisResult(SWITCH_DETECTION_DIAGNOSIS_RESULT_FAIL);
            error.setErrorNo(SWITCH_DETECTION_ERROR_NO_FAIL);
        }

        errors.add(error);
        result.setErrors(errors);
        return result;
    }
}
