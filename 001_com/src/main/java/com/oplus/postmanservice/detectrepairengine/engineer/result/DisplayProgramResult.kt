/*
 * Refines the base result for test 090302. Its phenomenon "0", "1" or "-1" picks ABNORMAL, NORMAL
 * or UNSUPPORTED, and all three set the same error number 09030201 and repair list 0902. Other
 * test ids and phenomenon values keep what the base class derived.
 */
package com.oplus.postmanservice.detectrepairengine.engineer.result

import com.oplus.postmanservice.detect.result.DiagnosisResult

class DisplayProgramResult(val testId: String, res: String, phenomenon: String) : BaseExtEngineerResult(testId, res, phenomenon) {
    init {
        dispatchResult(testId, res, phenomenon)
    }

    /**
     * Runs from init after the base constructor, so its values replace the base error number and
     * result.
     */
    private fun applyPhenomenonCode(phenomenon: String) {
        when (phenomenon) {
            "0" -> {
                diagnosisData.diagnosisResult = DiagnosisResult.ABNORMAL.code//异常
                diagnosisData.errors.first().errorNo = "09030201"
                diagnosisData.errors.first().repairList = "0902"
            }
            "1" -> {
                diagnosisData.diagnosisResult = DiagnosisResult.NORMAL.code//正常
                diagnosisData.errors.first().errorNo = "09030201"
                diagnosisData.errors.first().repairList = "0902"
            }
            "-1" -> {
                diagnosisData.diagnosisResult = DiagnosisResult.UNSUPPORTED.code//等同于测试不支持
                diagnosisData.errors.first().errorNo = "09030201"
                diagnosisData.errors.first().repairList = "0902"
            }
            else -> {

            }
        }
    }

    private fun dispatchResult(testId: String, res: String, phenomenon: String) {
        when (testId) {
            "090302" -> {
                applyPhenomenonCode(phenomenon)
            }
            else -> {
            }
        }
    }

    companion object {
        const val TEST_END_WRAP_TEST = "090302"
    }
}
