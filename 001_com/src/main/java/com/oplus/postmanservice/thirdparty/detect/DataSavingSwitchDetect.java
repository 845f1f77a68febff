/*
 * Reports whether the system-wide background data restriction is on. The value is read from
 * NetworkPolicyManager and written as one ErrorData into the supplied DiagnosisData. A missing
 * policy manager turns the result into an interrupt with code t6.
 */
package com.oplus.postmanservice.thirdparty.detect;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.wrapper.net.NetworkPolicyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 探测节省流量模式（省流量），开启与关闭
 *
 */
public class DataSavingSwitchDetect {
    /**
     * 获取 省流量模式的状态 单例对象
     *
     * @return 省流量模式的状态 单例对象
     */
    public static DataSavingSwitchDetect getInstance() {
        return SingleInstance.getInstance();
    }

    /**
     * 探测开关状态
     *
     * @param itemNo 诊断项
     * @param diagnosisData 诊断结果
     */
    public void diagnose(String itemNo, DiagnosisData diagnosisData) {
        Log.d("DataSavingSwitchDetect", "diagnosisIds:" + itemNo);
        boolean switchstate = false;
        NetworkPolicyManager policyManager = NetworkPolicyManager.from(ContextUtils.getContext());
        boolean success = false;
        if (policyManager != null) {
            success = true;
            // A true value from getRestrictBackground selects t17020101 below; false selects t8.
            switchstate = policyManager.getRestrictBackground();
        }
        diagnosisData.setItemNo(itemNo);
        diagnosisData.setDiagnosisResult(DiagnosisResult.SWITCH.getCode());
        ErrorData errorData = new ErrorData();
        List<ErrorData> errors = new ArrayList<>();
        if (success) {
            String errorNo = switchstate ? "t17020101" : "t8";
            errorData.setErrorNo(errorNo);
        } else {
            // This replaces the SWITCH result set above, so a missing manager is reported as
            // INTERRUPT.
            diagnosisData.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
            errorData.setErrorNo("t6");
        }
        errors.add(errorData);
        diagnosisData.setErrors(errors);
    }

    public static class SingleInstance {
        public static DataSavingSwitchDetect instance = new DataSavingSwitchDetect();

        public static DataSavingSwitchDetect getInstance() {
            return instance;
        }
    }
}
