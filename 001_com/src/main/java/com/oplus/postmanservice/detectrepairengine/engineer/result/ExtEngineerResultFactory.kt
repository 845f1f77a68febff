/*
 * Picks the result class by test id: 070206 and 070207 go to the camera class, 090302 to the
 * display class, 160101 to the RBG sensor calibration class, and every other id to the base class.
 */
package com.oplus.postmanservice.detectrepairengine.engineer.result

object ExtEngineerResultFactory {

    fun create(testId:String,res:String,phenomenon:String):BaseExtEngineerResult{
        return when(testId){
            CameraProgramResult.TEST_SMART_CALIBRATION_FRONT,
                    CameraProgramResult.TEST_SMART_CALIBRATION_BACK
            -> {
                CameraProgramResult(testId,res,phenomenon)
            }
            DisplayProgramResult.TEST_END_WRAP_TEST -> {
                DisplayProgramResult(testId,res,phenomenon)
            }
            "160101" -> {
                CalibrationRbgSensorResult(testId,res,phenomenon)
            }
            else -> {
                BaseExtEngineerResult(testId,res,phenomenon)
            }
            
        }
    }
}
