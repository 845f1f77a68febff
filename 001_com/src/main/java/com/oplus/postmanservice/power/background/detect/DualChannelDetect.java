/*
 * Reports whether the global setting wifi_sla_switch_on is enabled, as one diagnosis item, written
 * into the caller's DiagnosisData. Callers obtain the shared instance through getInstance. A
 * successful read maps to the on code or the switch-off code, and a read that throws maps to
 * INTERRUPT with the detect-error code.
 */
package com.oplus.postmanservice.power.background.detect;

import android.provider.Settings;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;

import java.util.ArrayList;
import java.util.List;

public class DualChannelDetect {
    public static final String tag = DualChannelDetect.class.getSimpleName();

    /**
     * Holds the shared instance, which is created when this class is first initialized through
     * getInstance.
     */
    public static class SingleInstance {
        public static DualChannelDetect Instance = new DualChannelDetect();

        public static DualChannelDetect getInstance() {
            return Instance;
        }
    }

    public static DualChannelDetect getInstance() {
        return SingleInstance.getInstance();
    }

    public void detectSwitch(String itemNo, DiagnosisData diagnosisData) {
        boolean queryRet = false;
        int switchStatus = 0;
        try {
            // A missing setting reads as the default 0 and is therefore reported as off, not as a
            // failed query.
            int wifiSlaSwitchOn = Settings.Global.getInt(ContextUtils.getContext().getContentResolver(), "wifi_sla_switch_on", 0);
            Log.i(tag, "开启双通道的状态：" + wifiSlaSwitchOn);
            queryRet = true;
            // Any non-zero value counts as on. For example, a stored 2 gives switchStatus 1 and
            // the code t04020122, while 0 gives the switch-off code.
            switchStatus = wifiSlaSwitchOn != 0 ? 1 : 0;
        } catch (Exception e) {
            android.util.Log.e(tag, "Switch status query error: " + tag + e.getMessage());
        }
        diagnosisData.setItemNo(itemNo);
        diagnosisData.setDiagnosisResult(DiagnosisResult.SWITCH.getCode());
        ErrorData errorData = new ErrorData();
        List<ErrorData> errorDatas = new ArrayList<>();
        if (queryRet) {
            if (switchStatus == 1) {
                errorData.setErrorNo("t04020122");
            } else {
                errorData.setErrorNo(ErrorData.ERROR_NO_SWITCH_OFF_CODE);
            }
        } else {
            // Reached only when reading the setting threw. The SWITCH result set above is
            // replaced.
            diagnosisData.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
            errorData.setErrorNo(ErrorData.ERROR_NO_DETECT_ERROR_CODE);
        }
        errorDatas.add(errorData);
        diagnosisData.setErrors(errorDatas);
    }
}
