/*
 * Detection step for display items: run hands the diagnosis ids to DisplayDetectManager's
 * singleton and passes its result list straight to onDetectComplete, whose override only forwards
 * to BaseDetection.
 */
package com.oplus.postmanservice.display

import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.detect.BaseDetection
import com.oplus.postmanservice.detect.IDetectCompleteListener
import com.oplus.postmanservice.detect.result.DiagnosisData

class DisplayDetection(listener: IDetectCompleteListener<DiagnosisData>) : BaseDetection<DiagnosisData>(listener) {

    companion object {
        private const val TAG = "DisplayDetection"
    }

    override fun getVersionName(): String {
        return "1.0.0"
    }

    override fun onDetectComplete(result: List<DiagnosisData>) {
        super.onDetectComplete(result)
    }

    override fun onPrepare(diagnosisIds: List<String>) {
        super.onPrepare(diagnosisIds)
        Log.i(TAG, "onPrepare()")
    }

    override fun run(diagnosisIds: List<String>) {
        Log.d(TAG,"run()")
        // Detection runs synchronously inside run; onPrepare only logs before delegating, so all
        // display work lives in the manager.
        val result: List<DiagnosisData> = DisplayDetectManager.getInstance().startDetect(diagnosisIds)
        onDetectComplete(result)
    }
}
