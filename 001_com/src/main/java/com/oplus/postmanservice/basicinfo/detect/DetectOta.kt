package com.oplus.postmanservice.basicinfo.detect

import com.oplus.postmanservice.basicinfo.R
import com.oplus.postmanservice.common.utils.CommonUtils
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.detect.result.DiagnosisData
import com.oplus.postmanservice.detect.result.DiagnosisResult
import com.oplus.postmanservice.detect.result.ErrorData
import com.oplus.postmanservice.detect.result.RepairInfo

class DetectOta {
    /**
     * The outcome depends on the string from getOtaInfo. Empty means NORMAL with no error data.
     * "UNSUPPORTED" marks the check as unsupported. Any other value is treated as a pending
     * version.
     */
    fun diagnose(diagnosisData: DiagnosisData) {
        val otaVersion = CommonUtils.getOtaInfo(ContextUtils.getContext())
        if (otaVersion.isEmpty()) {
            diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode())
        } else if ("UNSUPPORTED" == otaVersion) {
            diagnosisData.setDiagnosisResult(DiagnosisResult.UNSUPPORTED.getCode())
            val errorData = ErrorData()
            errorData.setErrorNo("t2")
            diagnosisData.addErrorData(errorData)
        } else {
            diagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode())
            val errorData = ErrorData()
            errorData.setErrorNo("t00000101")
            // The version string becomes the single parameter of the error.
            errorData.setParams(listOf(otaVersion).toTypedArray<String>())
            // The repair list and the repairNo below both use "0203", which ties this error to the
            // repair info added to it.
            errorData.setRepairList("0203")
            val repairInfo = RepairInfo()
            // This repair is manual, not automatic.
            repairInfo.setAuto(false)
            repairInfo.setRepairNo("0203")
            repairInfo.setActionLabel(
                ContextUtils.getContext()
                    .getString(R.string.history_ota_new_version_repair_action)
            )
            repairInfo.setRepairDes(
                ContextUtils.getContext().getString(R.string.history_ota_new_version_repair_des)
            )
            errorData.addRepairInfo(repairInfo)
            diagnosisData.addErrorData(errorData)
        }
    }

    companion object
}
