/*
 * Refines the base result for the two smart calibration camera tests. dispatchResult sends 070206
 * to parseCameraResult, which pulls a result code, fault id and sensor list out of the phenomenon
 * text. It sends 070207 to applyPhenomenonCode, which only maps the phenomenon to an error number.
 * Both write to the first error entry of diagnosisData after the base constructor has filled it.
 */
package com.oplus.postmanservice.detectrepairengine.engineer.result

import com.oplus.postmanservice.detect.result.DiagnosisResult
import com.oplus.postmanservice.detect.result.ErrorData

class CameraProgramResult(val testId: String,res:String,phenomenon:String):BaseExtEngineerResult(testId,res,phenomenon){
    init {
        dispatchResult(testId,res,phenomenon)
    }

    /**
     * Only the exact strings "0", "1" and "-1" change the error number; the diagnosis result stays
     * as the base class set it.
     */
    fun applyPhenomenonCode(phenomenon: String){
        when (phenomenon) {
            "0" -> {
                diagnosisData.errors.first().errorNo = ErrorData.ERROR_NO_DETECT_FAIL_CODE
            }
            "1" -> {
                diagnosisData.errors.first().errorNo = ErrorData.ERROR_NO_DETECT_PASS_CODE
            }
            "-1" -> {
                diagnosisData.errors.first().errorNo = ErrorData.ERROR_NO_DETECT_UNSUPPORTED_CODE
            }
        }
    }

    fun parseCameraResult(result:String,phenomenon:String){
        // For example, "result=0,faultId=12,sensor_list=main|wide" gives code "0", fault "12" and
        // sensors main and wide. It ends ABNORMAL with errorNo "t12", repair list 070208 and both
        // sensors appended to params.
        val regex = "result=([-\\d]+),faultId=(\\d*),sensor_list=([\\w|]*)".toRegex()

        val list = mutableListOf<String>()
        // When the text does not match, the code is null, no branch below runs, and only the item
        // number changes from the base values.
        val (resultCode,faultId) = if(result == "NA" || result == "FAIL"){
            "-1" to null
        }else{
            val find = regex.find(phenomenon)
            with(find?.groupValues){
                val code = this?.get(1)
                this?.get(3)?.let {
                    val split = it.split("|")
                    split.forEach { s->
                        list.add(s)
                    }
                }
                code to this?.get(2)
            }
        }
                    
        diagnosisData.itemNo = "070205"
        when (resultCode) {
            "0" -> {
                diagnosisData.diagnosisResult = DiagnosisResult.ABNORMAL.code
                diagnosisData.errors.first().repairList = "070208"
                diagnosisData.errors.first().errorNo = "t$faultId"
                
                list.forEach { sensor->
                    diagnosisData.errors.first().params.add(sensor)
                }
            }
            "1" -> {
                diagnosisData.diagnosisResult = DiagnosisResult.NORMAL.code
                diagnosisData.errors.first().repairList = null
                diagnosisData.errors.first().errorNo = null
            }
            "-1" -> {
                //等同于测试不支持
                diagnosisData.diagnosisResult = DiagnosisResult.UNSUPPORTED.code
                diagnosisData.errors.first().repairList = null
                diagnosisData.errors.first().errorNo = null
            }
        }
    }

    fun dispatchResult(testId: String,res:String,phenomenon:String){
        when(testId){
            "070206" -> {
                parseCameraResult(res,phenomenon)
            }
            "070207" -> {
                applyPhenomenonCode(phenomenon)
            }
            else -> {}
        }
    }
    
    companion object{
        const val TEST_SMART_CALIBRATION_FRONT = "070206"
        const val TEST_SMART_CALIBRATION_BACK = "070207"
    }
}
