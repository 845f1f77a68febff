/*
 * Reports whether high-performance mode is on as one state-detection entry, judged from the
 * integer in the system property SYSTEM_PROPERTY_HIGH_PERFORMANCE. A property value that cannot be
 * parsed yields an ABNORMAL entry with SWITCH_DETECTION_ERROR_NO_FAIL instead.
 */
package com.oplus.postmanservice.diagnosisengine.powerswitch;

import android.os.SystemProperties;
import android.util.Log;

import com.oplus.postmanservice.diagnosisengine.ISwitchDetection;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;

import java.util.ArrayList;
import java.util.List;

public class HighPerformanceModeStatus implements ISwitchDetection {

    private static final String TAG = "HighPerformanceModeStatus";

    public static final String SYSTEM_PROPERTY_HIGH_PERFORMANCE = "sys.oplus.high.performance";
    /**
     * Only this exact value counts as on; any other integer, such as 2 or -1, is reported as off.
     */
    public static final int HIGH_PERFORMANCE_MODE_ON = 1;
    public static final int HIGH_PERFORMANCE_MODE_OFF = 0;

    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT = String.valueOf(5); // 状态检测
    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT_FAIL = DiagnosisResult.ABNORMAL.getCode(); // 检测失败的结果
    private static final String SWITCH_DETECTION_ERROR_NO_FAIL = "t6";
    private static final String SUGGESTION_ON_CODE = "t04030601"; // 高性能模式当前已打开
    private static final String SUGGESTION_OFF_CODE = "t8"; // 高性能模式当前已关闭，建议您打开

    @Override
    public DiagnosisData detect(String serial) {
        boolean switchStatus = false;
        boolean result = false;
        int highPerformance = 0;
        try {
            String property = SystemProperties.get(SYSTEM_PROPERTY_HIGH_PERFORMANCE);
            // SystemProperties.get returns an empty string for an unset property. That case skips
            // parsing and leaves highPerformance at 0, so an unset property reads as off with a
            // successful result.
            if(!property.equals("")){
                // A non-numeric value such as "on" throws NumberFormatException, which leaves
                // result false and produces the failure entry.
                highPerformance = Integer.parseInt(property);
            }
            result = true;
        } catch (Exception e) {
            Log.i(TAG, "fail to get HighPerformance SystemProperties exception e=" + e);
        }
        // Computed outside the try, so it is still evaluated and logged after a parse failure, but
        // the failure branch below ignores it.
        switchStatus = highPerformance == HIGH_PERFORMANCE_MODE_ON;
        Log.i(TAG, "detect HighPerformance switchStatus=" + switchStatus);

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
            diagnosisData.setDiagnosisResult(SWITCH_DETECTION_DIAGNOSIS_RESULT_FAIL);
            // 检测失败
            errorData.setErrorNo(SWITCH_DETECTION_ERROR_NO_FAIL);
        }
        errorDataList.add(errorData);
        diagnosisData.setErrors(errorDataList);
        return diagnosisData;
    }

}
