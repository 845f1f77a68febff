/*
 * Maps the keyguard_notification_visibility secure setting, read through NativeUtils, to one of
 * three suggestion codes. The result always holds exactly one ErrorData. A read that throws
 * switches the diagnosis result from "5" to the ABNORMAL code and uses the failure code t6.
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

public class LockScreen implements ISwitchDetection {
    private static final String TAG = LockScreen.class.getSimpleName();
    private static final String SWITCH_DETECTION_ERROR_NO_FAIL = "t6";
    //query switch status suggestion code
    private static final String SHOW_NOTIFICATION_CONTENT = "t17010301";
    private static final String SHOW_NOTIFICATION_HIDE_CONTENT = "t17010302";
    private static final String HIDE_NOTIFICATION_CONTENT = "t17010303";
    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT = "5";
    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT_FAIL = DiagnosisResult.ABNORMAL.getCode();
    private static final String KEYGUARD_NOTIFICATION_VISIBILITY = "keyguard_notification_visibility";


    @Override
    public DiagnosisData detect(String itemNo) {
        boolean ifGetSuccess = false;
        // Stays -1 if the read throws, but the failure branch then runs and status is never
        // inspected.
        int status = -1;
        try {
            // 1 is passed as the default argument; a returned 1 falls to the default branch of the
            // switch below.
            status = NativeUtils.getIntForUserSettingSecure(KEYGUARD_NOTIFICATION_VISIBILITY, 1, -2);
            ifGetSuccess = true;
        } catch (Exception e) {
            Log.e(TAG, "Switch status query error: " + TAG + e.toString());
        }

        DiagnosisData data = new DiagnosisData();
        data.setItemNo(itemNo);
        data.setDiagnosisResult(SWITCH_DETECTION_DIAGNOSIS_RESULT);

        ErrorData errorData = new ErrorData();
        List<ErrorData> errorList = new ArrayList<>();
        if(ifGetSuccess) {
            // Value 2 maps to the show-but-hide-content code and 3 to the hide code; every other
            // value, for example 1 or 0, maps to the show-content code.
            switch (status) {
                case 2: {
                    errorData.setErrorNo(SHOW_NOTIFICATION_HIDE_CONTENT);
                    break;
                }
                case 3: {
                    errorData.setErrorNo(HIDE_NOTIFICATION_CONTENT);
                    break;
                }
                default:
                    errorData.setErrorNo(SHOW_NOTIFICATION_CONTENT);
                    break;
            }
        }else{
            // Overrides the "5" set above, so a failed read is reported as abnormal rather than as
            // a switch state.
            data.setDiagnosisResult(SWITCH_DETECTION_DIAGNOSIS_RESULT_FAIL);
            errorData.setErrorNo(SWITCH_DETECTION_ERROR_NO_FAIL);
        }

        errorList.add(errorData);
        data.setErrors(errorList);
        return data;
    }

}
