/*
 * Reports the qs_no_disturb secure setting as a DiagnosisData holding exactly one ErrorData with a
 * suggestion code. It reads the setting through NativeUtils. A read that returns gives result "5"
 * with an on or off code. A read that throws gives the ABNORMAL result and the failure code.
 */
package com.oplus.postmanservice.diagnosisengine.notification;

import android.util.Log;

import com.oplus.postmanservice.diagnosisengine.ISwitchDetection;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;
import com.oplus.postmanservice.utils.NativeUtils;

import java.util.ArrayList;
import java.util.List;

public class DisturbStatus implements ISwitchDetection {
    private static final String TAG = "DisturbStatus";
    private static final String SWITCH_DETECTION_ERROR_NO_FAIL = "t6";
    private static final String SUGGESTION_OFF_CODE = "t8";
    private static final String SUGGESTION_ON_CODE = "t17010401";
    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT = "5";
    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT_FAIL = DiagnosisResult.ABNORMAL.getCode();
    private static final String QS_NO_DISTURB = "qs_no_disturb";

    @Override
    public DiagnosisData detect(String itemNo) {
        int disturbEnableState = 0;
        boolean ifGetSuccess = false;
        try {
            // The state counts as on only when the setting reads exactly 1; any other value, such
            // as the -1 passed as the default or 2, leaves it at 0 and yields the off code.
            if (1 == NativeUtils.getIntForUserSettingSecure(QS_NO_DISTURB, -1, -2)) {
                disturbEnableState = 1;
            }
            // Set only after the read returns, so an exception keeps it false and selects the
            // failure branch below.
            ifGetSuccess = true;
        } catch (Exception e) {
            Log.e(TAG, "Switch status query error: DisturbStatus" + e.toString());
        }

        DiagnosisData data = new DiagnosisData();
        data.setItemNo(itemNo);
        data.setDiagnosisResult(SWITCH_DETECTION_DIAGNOSIS_RESULT);

        ErrorData errorData = new ErrorData();
        List<ErrorData> errorList = new ArrayList<>();
        if(ifGetSuccess) {
            if(disturbEnableState != 0) {
                errorData.setErrorNo(SUGGESTION_ON_CODE);
            }else{
                errorData.setErrorNo(SUGGESTION_OFF_CODE);
            }
        }else{
            data.setDiagnosisResult(SWITCH_DETECTION_DIAGNOSIS_RESULT_FAIL);
            errorData.setErrorNo(SWITCH_DETECTION_ERROR_NO_FAIL);
        }

        errorList.add(errorData);
        data.setErrors(errorList);

        return data;
    }
}
