/*
 * Reports whether the Wi-Fi hotspot is enabled, as one state-detection entry. detect reads the
 * soft-AP state from the Wi-Fi service and maps it to SUGGESTION_ON_CODE or SUGGESTION_OFF_CODE.
 * When the service is unavailable, it falls back to an ABNORMAL entry.
 */
package com.oplus.postmanservice.diagnosisengine.powerswitch;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.diagnosisengine.ISwitchDetection;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人热点开关状态
 */

public class PersonalHotspotStatus implements ISwitchDetection {

    private static final String TAG = PersonalHotspotStatus.class.getSimpleName();
    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT = String.valueOf(5); // 状态检测
    private static final String SWITCH_DETECTION_DIAGNOSIS_RESULT_FAIL = DiagnosisResult.ABNORMAL.getCode();
    private static final String SWITCH_DETECTION_ERROR_NO_FAIL = "t6";
    private static final String SUGGESTION_ON_CODE = "t04030401"; // 热点状态为开启
    private static final String SUGGESTION_OFF_CODE = "t8"; // 热点状态为关闭，建议您打开

    @Override
    public DiagnosisData detect(String serial) {
        boolean switchStatus = false;
        boolean result = false;
        // This lookup is not inside a try. An exception from the Wi-Fi service therefore
        // propagates to the caller instead of becoming the failure entry; only a null service
        // leads to the ABNORMAL branch.
        WifiManager wifiManager =
                (WifiManager) PostmanApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // Only WIFI_AP_STATE_ENABLED counts as on. Transitional states such as enabling or
            // disabling, and the failed state, are all reported as off.
            switchStatus = wifiManager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED;
            result = true;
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
            diagnosisData.setDiagnosisResult(SWITCH_DETECTION_DIAGNOSIS_RESULT_FAIL);
            // 检测失败
            errorData.setErrorNo(SWITCH_DETECTION_ERROR_NO_FAIL);
        }
        errorDataList.add(errorData);
        diagnosisData.setErrors(errorDataList);
        return diagnosisData;
    }
}
