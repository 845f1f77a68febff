/*
 * Turns one engineer test outcome into a DiagnosisData with a newly attached ErrorData. The init
 * block sets the item number, derives the error number, fills the diagnosis result only if none is
 * set, then overrides both for a FAIL res whose phenomenon is the localized test_fail text.
 * Subclass init blocks run afterwards and may overwrite any of these values.
 */
package com.oplus.postmanservice.detectrepairengine.engineer.result

import android.text.TextUtils
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.detect.result.DiagnosisData
import com.oplus.postmanservice.detect.result.DiagnosisResult
import com.oplus.postmanservice.detect.result.ErrorData
import com.oplus.postmanservice.detectrepair.common.R

open class BaseExtEngineerResult(testId:String,res:String,phenomenon:String){

    val diagnosisData = DiagnosisData()

    var errorData:ErrorData
        private set

    init {
        
        errorData = ErrorData()
        with(diagnosisData){
            itemNo = testId
            addErrorData(errorData)
        }
        applyErrorNo(res,phenomenon)
        if(TextUtils.isEmpty(diagnosisData.diagnosisResult)) applyDiagnosisResult(res)
        // For example, res "FAILED" with the test_fail text as phenomenon ends as INTERRUPT with
        // the exception code and that text as the only param.
        if(!TextUtils.isEmpty(res) && res.contains("FAIL")
            && ContextUtils.getContext().resources.getString(R.string.test_fail) == phenomenon){
            
            diagnosisData.diagnosisResult = DiagnosisResult.INTERRUPT.code
            with(errorData){
                errorNo =  ErrorData.ERROR_NO_DETECT_EXCEPTION_CODE
                params.clear()
                params.add(phenomenon)
            }
        }
    }

    /**
     * The "FAIL" substring test comes first, so res "FAILED" with phenomenon "12" gives "t12"; an
     * unmatched res such as "TIMEOUT" adds the phenomenon as a param.
     */
    fun applyErrorNo(res:String,phenomenon:String){
        val errorNo = when {
            res.contains("FAIL") -> "t$phenomenon"
            res == "SUCCESS" -> ErrorData.ERROR_NO_DETECT_PASS_CODE
            res == "UNSUPPORTED" -> ErrorData.ERROR_NO_DETECT_UNSUPPORTED_CODE
            else -> {
                errorData.params.add(phenomenon)
                ErrorData.ERROR_NO_DETECT_EXCEPTION_CODE
            }
        }
        errorData.errorNo = errorNo
    }

    /**
     * Exact matches only, so "FAIL" and unknown texts become REFERENCE.
     */
    fun applyDiagnosisResult(res:String){
        val result = when (res) {
            "SUCCESS" -> {
                DiagnosisResult.NORMAL.code
            }
            "FAILED" -> {
                DiagnosisResult.ABNORMAL.code
            }
            "ERROR" -> {
                DiagnosisResult.ABNORMAL.code
            }
            "UNSUPPORTED" -> {
                DiagnosisResult.UNSUPPORTED.code
            }
            "NA" -> {
                DiagnosisResult.INTERRUPT.code
            }
            else -> {
                DiagnosisResult.REFERENCE.code
            }
        }
        diagnosisData.diagnosisResult = result
    }

}
