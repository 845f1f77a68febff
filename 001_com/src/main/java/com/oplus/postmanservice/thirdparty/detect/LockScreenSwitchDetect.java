/*
 * Reads the current user's keyguard_notification_visibility secure setting and maps it to one of
 * three codes in a single ErrorData on the supplied DiagnosisData. A failed read reports an
 * interrupt with code t6.
 */
package com.oplus.postmanservice.thirdparty.detect;

import android.util.Log;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.wrapper.os.UserHandle;
import com.oplus.wrapper.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * 探测锁屏通知开关
 *
 */
public class LockScreenSwitchDetect {

    /**
     * Used as the log tag and also repeated inside the error message.
     */
    public static final String tag = "LockScreenSwitchDetect";

    /**
     * 获取LockScreenSwitch 单例对象
     *
     * @return LockScreenSwitch单例对象
     */
    public static LockScreenSwitchDetect getInstance() {
        return SingleInstance.getInstance();
    }

    /**
     * 探测开关状态
     *
     * @param itemNo 诊断项
     * @param diagnosisData 诊断结果
     */
    public void diagnose(String itemNo, DiagnosisData diagnosisData) {
        int switchstate = -1;
        boolean success = false;
        try {
            // Falls back to 1 when the setting is absent, and 1 lands in the default branch below.
            switchstate = Settings.Secure.getIntForUser(ContextUtils.getContext().getContentResolver(),
                "keyguard_notification_visibility", 1, UserHandle.USER_CURRENT);
            success = true;
        } catch (Exception e) {
            Log.e(tag, "Switch status query error: " + tag + e.toString());
        }
        diagnosisData.setItemNo(itemNo);
        diagnosisData.setDiagnosisResult(DiagnosisResult.SWITCH.getCode());
        ErrorData errorData = new ErrorData();
        List<ErrorData> errors = new ArrayList<>();
        if (success) {
            String errorNo;
            // Values 2 and 3 each have their own code. Every other read value, e.g. 0 or 1, maps
            // to t17010301.
            switch (switchstate) {
                case 2:
                    errorNo = "t17010302";
                    break;
                case 3:
                    errorNo = "t17010303";
                    break;
                default:
                    errorNo = "t17010301";
                    break;
            }
            errorData.setErrorNo(errorNo);
        } else {
            // This overrides the SWITCH result set earlier in the method.
            diagnosisData.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
            errorData.setErrorNo("t6");
        }
        errors.add(errorData);
        diagnosisData.setErrors(errors);
    }

    public static class SingleInstance {
        public static final LockScreenSwitchDetect instance = new LockScreenSwitchDetect();

        public static LockScreenSwitchDetect getInstance() {
            return instance;
        }
    }
}
