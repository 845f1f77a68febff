/*
 * Entry point for camera items. run hands the requested ids to a new CameraDetectManager and
 * forwards its result list to the listener.
 */
package com.oplus.postmanservice.camera

import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.detect.BaseDetection
import com.oplus.postmanservice.detect.IDetectCompleteListener
import com.oplus.postmanservice.detect.result.DiagnosisData

class CameraDetection(listener: IDetectCompleteListener<DiagnosisData>) :
    BaseDetection<DiagnosisData>(listener) {
    override fun getVersionName(): String = "1.0.0"

    override fun onPrepare(diagnosisIds: List<String>) {
        super.onPrepare(diagnosisIds)
        Log.i(TAG, "onPrepare: ")
    }

    override fun run(diagnosisIds: List<String>) {
        val cameraDetectManager = CameraDetectManager()
        val diagnosisDataList = cameraDetectManager.runDetection(diagnosisIds)
        // The manager's list is cast to List<DiagnosisData> and passed on in a single
        // onDetectComplete call.
        onDetectComplete(diagnosisDataList as List<DiagnosisData>)
    }

    companion object {
        private const val TAG = "CameraDetection"
    }
}
