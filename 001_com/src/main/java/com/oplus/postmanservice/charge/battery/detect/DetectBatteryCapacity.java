/*
 * Rates battery health as the full charge capacity divided by the PowerProfile design capacity, as
 * a percentage that BatteryCapacityCompensatMgr may raise. detectCapacity picks a result and an
 * error code. reportError may swap that code for one project when the voltage difference is large,
 * and the swapped code forces an ABNORMAL result.
 */
package com.oplus.postmanservice.charge.battery.detect;

import com.oplus.postmanservice.android.api.OplusChargerHelper;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.DeviceInfoUtils;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.wrapper.os.PowerProfile;

/**
 * 电池电量检测工具类
 *
 */

public class DetectBatteryCapacity {

    /**
     * Example: a capacity of 4000 against a design of 5000 gives 80, or 86 with threshold 6 for a
     * listed project. That is at least 60, so the result is NORMAL with the value as its
     * parameter.
     */
    public static DiagnosisData detectCapacity(String itemNo) {
        long capacityPercent = OplusChargerHelper.getPsyBatteryFcc();
        double standardBatteryCapacity = (double) (new PowerProfile(ContextUtils.getContext()).getBatteryCapacity());
        ErrorData errorData = new ErrorData();
        int integrateGauge = OplusChargerHelper.getIntegrateGaugeFccFlag();
        String error = "";
        double realCapacityPercentHtk;//补偿后的电池容量百分比

        realCapacityPercentHtk = BatteryCapacityCompensatMgr.getInstance()
                .getCompensatedCapacity(DeviceInfoUtils.getProjectName(), (double) capacityPercent / standardBatteryCapacity * 100);

        // Only a gauge flag of 1 is rated. Any other flag, or a non-positive capacity or
        // percentage, gives UNSUPPORTED with no parameters.
        if (integrateGauge == 1) {
            if (capacityPercent <= 0 || realCapacityPercentHtk <= 0) {
                error = DiagnosisResult.UNSUPPORTED.getCode();
                reportError(errorData, ErrorData.ERROR_NO_DETECT_UNSUPPORTED_CODE, null);
            } else if (realCapacityPercentHtk < 60) {
                error = DiagnosisResult.ABNORMAL.getCode();
                reportError(errorData, "t03010302",
                        String.valueOf(realCapacityPercentHtk));
            } else {
                error = DiagnosisResult.NORMAL.getCode();
                reportError(errorData, "t03010301",
                        String.valueOf(realCapacityPercentHtk));
            }
        } else {
            error = DiagnosisResult.UNSUPPORTED.getCode();
            reportError(errorData, ErrorData.ERROR_NO_DETECT_UNSUPPORTED_CODE, null);
        }
        DiagnosisData diagnosisData = new DiagnosisData();
        // The swapped code overrides whichever result was chosen above.
        if (errorData.getErrorNo().equals("t03010303")) {
            diagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
        } else {
            diagnosisData.setDiagnosisResult(error);
        }
        diagnosisData.addErrorData(errorData);
        diagnosisData.setItemNo(itemNo);
        return diagnosisData;
    }

    /**
     * Parameters are set even when the code is later swapped; the voltage check runs only for the
     * special project.
     */
    public static void reportError(ErrorData errorData, String errorCode, String params) {
        errorData.setErrorNo(errorCode);
        boolean isSpecial = isSpecialProject();
        boolean voltageDiffLarge = isSpecial ? OplusChargerHelper.isVoltageDiffLarge(): false;
        if (params != null) {
            errorData.setParams(new String[]{params});
        }
        if (isSpecial && voltageDiffLarge) {
            errorData.setErrorNo("t03010303");
        }
    }

    public static boolean isSpecialProject() {
        return DeviceInfoUtils.getProjectName().equals("23814");
    }
}
