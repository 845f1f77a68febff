/*
 * Detects whether a high performance mode is on by reading the system property
 * sys.oplus.high.performance. When the mode is on and the build release is at least 15, it
 * attaches a "disable" repair entry. The constructor stores the application context in a static
 * field, and the static createRepairInfo reads that field to load strings. The singleton must
 * therefore exist before repair info is built. detectSwitch fills the caller's DiagnosisData with
 * the item number, a result code and one error entry.
 */
package com.oplus.postmanservice.power.background.detect;

import android.content.Context;
import android.util.Log;

import com.oplus.postmanservice.common.constant.RepairItem;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.detect.result.RepairInfo;
import com.oplus.postmanservice.power.R;

import java.util.ArrayList;
import java.util.List;

public class HighPerformanceModeStatusDetect {
    /**
     * Static and shared by every instance. The constructor overwrites it each time an instance is
     * created.
     */
    public static Context appContext;

    public HighPerformanceModeStatusDetect(){
        appContext = ContextUtils.getContext();
    }

    /**
     * Holds the shared instance. Creating it runs the constructor, which assigns appContext.
     */
    public static class SingleInstance {
        public static HighPerformanceModeStatusDetect Instance =
                new HighPerformanceModeStatusDetect();

        public static HighPerformanceModeStatusDetect getInstance() {
            return Instance;
        }
    }

    /**
     * Gets the singleton class instance
     *
     * @return singleton class instance
     */
    public static HighPerformanceModeStatusDetect getInstance() {
        return HighPerformanceModeStatusDetect.SingleInstance.getInstance();
    }

    /**
     * Creates the repair information structure
     *
     * @param repairNo Repair number
     * @return Repair Information
     */
    public static RepairInfo createRepairInfo(String repairNo) {
        // Reads appContext, which only the constructor assigns, so this static method relies on an
        // instance having been created first. setAuto(false) leaves the repair non-automatic, and
        // repair type 1 marks it as a switch.
        RepairInfo repairInfo = new RepairInfo();
        repairInfo.setRepairNo(repairNo);
        //The type of repair operation, 1 is the switch.
        repairInfo.setRepairType(1);
        repairInfo.setAuto(false);
        repairInfo.setRepairName(appContext.getString(R.string.disable_high_performance_mode));//Describe the need for repair items
        repairInfo.setRepairDes(appContext.getString(R.string.disable_high_performance_mode_note));//Early repair instructions
        repairInfo.setActionLabel(appContext.getString(com.oplus.postmanservice.detectrepair.common.R.string.disable));//The name of the button
        return repairInfo;
    }

    public void detectSwitch(String itemNo, DiagnosisData diagnosisData) {
        boolean queryRet = false;
        int switchStatus =0;
        try {
            String property = com.oplus.wrapper.os.SystemProperties.get("sys.oplus.high.performance");
            // An empty property becomes 0, and any other text is parsed as an int. A non-numeric
            // value throws NumberFormatException, which lands in the catch block and leaves
            // queryRet false.
            switchStatus = property.equals("") ? 0 : Integer.parseInt(property);
            queryRet = true;
        } catch (Exception e) {
            Log.i("HighPerformanceModeStatus","fail to get HighPerformance SystemProperties exception e=" + e);
        }
        // Only exactly 1 counts as on. A property of "2" is treated as off, as is the 0 left
        // behind when parsing failed.
        boolean switchStatusReal = (switchStatus ==1);
        Log.i("HighPerformanceModeStatus","detect HighPerformance switchStatus=" + switchStatusReal);
        diagnosisData.setItemNo(itemNo);
        diagnosisData.setDiagnosisResult(DiagnosisResult.SWITCH.getCode());
        ErrorData errorData = new ErrorData();
        List<ErrorData> errorDatas = new ArrayList<>();
        if (queryRet) {
            // For example, a property of "1" on release "15" gives t04030601 plus one repair
            // entry. The same property on release "14" gives only t04030601.
            errorData.setErrorNo(switchStatusReal ? "t04030601" : ErrorData.ERROR_NO_SWITCH_OFF_CODE);
            //Repair is only offered from release 15 on
            if (Integer.parseInt(com.oplus.wrapper.os.SystemProperties.get("ro.build.version.release")) >= 15 && switchStatusReal) {
                // The same RepairItem constant is used both as the error's repair list and as the
                // RepairInfo's repair number, which keeps the two linked.
                errorData.setRepairList(RepairItem.SYSTEM_PROPERTY_HIGH_PERFORMANCE);
                RepairInfo repairInfo = createRepairInfo(RepairItem.SYSTEM_PROPERTY_HIGH_PERFORMANCE);
                errorData.addRepairInfo(repairInfo);
            }
        } else {
            // Reached only when reading or parsing the property threw. The repair entry is never
            // added in this case.
            diagnosisData.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
            errorData.setErrorNo(ErrorData.ERROR_NO_DETECT_ERROR_CODE);
        }
        errorDatas.add(errorData);
        diagnosisData.setErrors(errorDatas);
    }


}
