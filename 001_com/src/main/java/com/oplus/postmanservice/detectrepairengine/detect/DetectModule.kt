/*
 * Wraps a detection created elsewhere and forwards onPrepare, run, getVersionName, start and
 * stopDetect to it unchanged; detectionInterface must be assigned before any of these calls, or
 * Kotlin throws UninitializedPropertyAccessException.
 */
package com.oplus.postmanservice.detectrepairengine.detect

import com.oplus.postmanservice.detect.BaseDetection
import com.oplus.postmanservice.detect.IDetectCompleteListener
import com.oplus.postmanservice.detect.result.DiagnosisData

/**
 * Detection module that delegates all calls to [detectionInterface].
 */
class DetectModule(listener: IDetectCompleteListener<DiagnosisData>) :
    BaseDetection<DiagnosisData>(listener) {
    // detection the calls are delegated to.
    lateinit var detectionInterface: BaseDetection<DiagnosisData>

    override fun onPrepare(diagnosisIds: List<String>) {
        detectionInterface.onPrepare(diagnosisIds)
    }

    /**
     * Exceptions and errors raised by the wrapped run reach the caller unchanged, as this
     * declaration tells Java callers.
     */
    @Throws(Exception::class, Error::class)
    override fun run(diagnosisIds: List<String>) {
        detectionInterface.run(diagnosisIds)
    }

    override fun getVersionName(): String = detectionInterface.getVersionName()

    override fun start() {
        detectionInterface.start()
    }

    override fun stopDetect() {
        detectionInterface.stopDetect()
    }

}
