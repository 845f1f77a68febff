/*
 * Reports RBG sensor calibration results under item 100801 instead of the test id.
 */
package com.oplus.postmanservice.detectrepairengine.engineer.result

//RBG传感器校准
open class CalibrationRbgSensorResult(testId: String,res:String,phenomenon:String):BaseExtEngineerResult(testId,res,phenomenon){
    init {
        diagnosisData.itemNo = "100801"
    }
}
