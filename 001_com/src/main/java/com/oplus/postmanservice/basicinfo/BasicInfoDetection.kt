/*
 * Runs the basic-info checks. Each requested diagnosis id becomes one DiagnosisData, preset to
 * NORMAL, which DetectOta or DetectImei then overwrites in place, and the whole list goes to the
 * listener in a single onDetectComplete call.
 */
package com.oplus.postmanservice.basicinfo

import com.oplus.postmanservice.basicinfo.detect.DetectImei
import com.oplus.postmanservice.basicinfo.detect.DetectOta
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.detect.BaseDetection
import com.oplus.postmanservice.detect.IDetectCompleteListener
import com.oplus.postmanservice.detect.result.DiagnosisData
import com.oplus.postmanservice.detect.result.DiagnosisResult

class BasicInfoDetection(listener: IDetectCompleteListener<DiagnosisData>) :
    BaseDetection<DiagnosisData>(listener) {
    override fun run(diagnosisIds: List<String>) {
        val list = ArrayList<DiagnosisData>()
        for (diagnosisId in diagnosisIds) {
            val diagnosisData = DiagnosisData()
            // An unknown id is only logged, so its entry stays NORMAL with no error data.
            // Duplicate ids yield duplicate entries, and the output keeps the input order.
            diagnosisData.diagnosisResult = DiagnosisResult.NORMAL.code
            diagnosisData.itemNo = diagnosisId
            when (diagnosisId) {
                "000001" -> DetectOta().diagnose(diagnosisData)
                "000201" -> DetectImei().diagnose(diagnosisData)
                else -> Log.e(TAG, "UNKNOWN diagnosisId : $diagnosisId")
            }
            list.add(diagnosisData)
        }
        // This is called even for an empty id list.
        onDetectComplete(list)
    }

    companion object {
        private val TAG = BasicInfoDetection::class.java.simpleName
    }
}
