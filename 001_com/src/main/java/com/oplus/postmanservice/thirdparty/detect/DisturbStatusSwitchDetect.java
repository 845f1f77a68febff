/*
 * Tells whether do-not-disturb is on by reading the current user's qs_no_disturb secure setting.
 * The outcome is recorded as one ErrorData on the supplied DiagnosisData. A failed settings read
 * marks the item as an interrupt with code t6.
 */
package com.oplus.postmanservice.thirdparty.detect;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.wrapper.os.UserHandle;
import com.oplus.wrapper.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * 探测勿扰模式开关
 *
 */
public class DisturbStatusSwitchDetect {
    /**
     * 获取DisturbStatus 单例对象
     *
     * @return DisturbStatus 单例对象
     */
    public static DisturbStatusSwitchDetect getInstance() {
        return DisturbStatusSwitchDetect.SingleInstance.getInstance();
    }

    /**
     * 探测开关状态
     *
     * @param itemNo 诊断项
     * @param diagnosisData 诊断结果
     */
    public void diagnose(String itemNo, DiagnosisData diagnosisData) {
        boolean switchstate = false;
        boolean success = false;
        try {
            // Only a stored value of 1 counts as on. The default -1, used when the setting is
            // absent, or any other value counts as off and selects t8.
            switchstate = 1
                == Settings.Secure.getIntForUser(ContextUtils.getContext().getContentResolver(),
                "qs_no_disturb", -1, UserHandle.USER_CURRENT);
            // Reached only after a successful read, so an exception leaves success false and takes
            // the interrupt branch.
            success = true;
        } catch (Exception e) {
            Log.e("DisturbStatus", "Switch status query error: " + "DisturbStatus" + e);
        }
        diagnosisData.setItemNo(itemNo);
        diagnosisData.setDiagnosisResult(DiagnosisResult.SWITCH.getCode());
        ErrorData errorData = new ErrorData();
        List<ErrorData> errors = new ArrayList<>();
        if (success) {
            String errorNo = switchstate ? "t17010401" : "t8";
            errorData.setErrorNo(errorNo);
        } else {
            diagnosisData.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
            errorData.setErrorNo("t6");
        }
        errors.add(errorData);
        diagnosisData.setErrors(errors);
    }

    public static class SingleInstance {
        public static DisturbStatusSwitchDetect instance = new DisturbStatusSwitchDetect();

        public static DisturbStatusSwitchDetect getInstance() {
            return instance;
        }
    }
}
