/*
 * Lazily created singleton that passes diagnosis and repair requests straight to
 * NotificationUtils. It supplies defaults: a null filter, and no app, which makes
 * NotificationUtils use the plain per-number repair call.
 */
package com.oplus.postmanservice.notification

import com.oplus.postmanservice.detect.result.DiagnosisData
import com.oplus.thirdkit.sdk.diagnosis.data.AppInfoItem

class NotificationDetectManager private constructor() {
    fun runDiagnosis(diagnosisId: String?, filter: List<*>? = null):DiagnosisData {
        return NotificationUtils.runDiagnosis(diagnosisId,filter)
    }

    fun runRepair(repairNo: String, appInfo: AppInfoItem?=null): String {
        return NotificationUtils.runRepair(repairNo,appInfo)
    }

    companion object {
        private val sInstance: NotificationDetectManager by lazy { NotificationDetectManager() }
        fun getInstance() = sInstance
    }
}
