/*
 * Maps the OTA info string to a diagnosis result. An empty string means NORMAL with no error. The
 * literal "UNSUPPORTED" means UNSUPPORTED with one error entry. Any other value is reported as
 * ABNORMAL, carrying that value plus one repair suggestion whose texts come from string resources.
 */
package com.oplus.postmanservice.basicinfo.detect

import com.oplus.postmanservice.basicinfo.R
import com.oplus.postmanservice.common.utils.CommonUtils
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.detect.result.DiagnosisData
import com.oplus.postmanservice.detect.result.DiagnosisResult
import com.oplus.postmanservice.detect.result.ErrorData
import com.oplus.postmanservice.detect.result.RepairInfo

class DetectOta {
    fun diagnose(diagnosisData: DiagnosisData) {
        val otaVersion = CommonUtils.getOtaInfo(ContextUtils.getContext())
        if (otaVersion.isEmpty()) {
            diagnosisData.diagnosisResult = DiagnosisResult.NORMAL.code
        } else if ("UNSUPPORTED" == otaVersion) {
            diagnosisData.diagnosisResult = DiagnosisResult.UNSUPPORTED.code
            val errorData = ErrorData()
            errorData.errorNo = "t2"
            diagnosisData.addErrorData(errorData)
        } else {
            diagnosisData.diagnosisResult = DiagnosisResult.ABNORMAL.code
            val errorData = ErrorData()
            errorData.errorNo = "t00000101"
            // The OTA string is passed as the error's only parameter.
            errorData.setParams(listOf(otaVersion).toTypedArray<String>())
            // repairList and the attached RepairInfo use the same repair number, which ties the
            // error to that repair. isAuto is false, so the repair is not marked automatic.
            errorData.repairList = "0203"
            val repairInfo = RepairInfo()
            repairInfo.isAuto = false
            repairInfo.repairNo = "0203"
            repairInfo.actionLabel = ContextUtils.getContext()
                .getString(R.string.history_ota_new_version_repair_action)
            repairInfo.repairDes =
                ContextUtils.getContext().getString(R.string.history_ota_new_version_repair_des)
            errorData.addRepairInfo(repairInfo)
            diagnosisData.addErrorData(errorData)
        }
    }

    companion object
}
