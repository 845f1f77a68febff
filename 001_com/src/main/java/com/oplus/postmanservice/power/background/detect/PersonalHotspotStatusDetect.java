/*
 * Detects whether the personal hotspot is enabled. When it is, the error entry carries a "disable
 * hotspot" repair entry. The constructor stores the application context statically so that the
 * static createRepairInfo can load its strings. Callers go through getInstance, which builds the
 * singleton and sets that context before detectSwitch runs. detectSwitch reads the soft AP state
 * through a wrapper around WifiManager and writes the item number, a result code and one error
 * entry into the caller's DiagnosisData.
 */
package com.oplus.postmanservice.power.background.detect;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.oplus.postmanservice.common.constant.RepairItem;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.detect.result.RepairInfo;
import com.oplus.postmanservice.power.R;

import java.util.ArrayList;
import java.util.List;

public class PersonalHotspotStatusDetect {
    /**
     * Static and shared by every instance. It is assigned only in the constructor, and
     * createRepairInfo reads it.
     */
    public static Context appContext;

    public PersonalHotspotStatusDetect(){
        appContext = ContextUtils.getContext();
    }

    /**
     * Holds the shared instance. Creating it runs the constructor and so sets appContext.
     */
    public static class SingleInstance {
        public static PersonalHotspotStatusDetect Instance = new PersonalHotspotStatusDetect();

        public static PersonalHotspotStatusDetect getInstance() {
            return Instance;
        }
    }

    /**
     * Gets the singleton class instance
     *
     * @return singleton class instance
     */
    public static PersonalHotspotStatusDetect getInstance() {
        return PersonalHotspotStatusDetect.SingleInstance.getInstance();
    }

    /**
     * Creates the repair information structure
     *
     * @param repairNo Repair number
     * @return Repair Information
     */
    public static RepairInfo createRepairInfo(String repairNo) {
        // Depends on appContext being set, which happens only when an instance has been
        // constructed. The labels come from this module's resources, and the action label comes
        // from the shared detectrepair resources.
        RepairInfo repairInfo = new RepairInfo();
        repairInfo.setRepairNo(repairNo);
        //The type of repair operation, 1 is the switch.
        repairInfo.setRepairType(1);
        repairInfo.setAuto(false);
        repairInfo.setRepairName(appContext.getString(R.string.disable_personal_hotspot));//Describe the need for repair items
        repairInfo.setRepairDes(appContext.getString(R.string.disable_personal_hotspot_note));//Early repair instructions
        repairInfo.setActionLabel(appContext.getString(com.oplus.postmanservice.detectrepair.common.R.string.disable));//The name of the button
        return repairInfo;
    }

    /**
     * Hotspot switch state detection
     *
     * @param itemNo         Item number for hotspot state detection
     * @param diagnosisData Hotspot switch status detection results
     */
    public void detectSwitch(String itemNo, DiagnosisData diagnosisData) {
        boolean result = false;
        boolean queryRet = false;
        // This method has no try block, so an exception from getSystemService or the wrapper
        // reaches the caller instead of producing INTERRUPT.
        Context context = ContextUtils.getContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The wrapper is built before the null check below. Only the calls to getWifiApState are
        // guarded by that check.
        com.oplus.wrapper.net.wifi.WifiManager wifiManagerWrapper = new com.oplus.wrapper.net.wifi.WifiManager(wifiManager);
        // A null WifiManager leaves queryRet false, which gives INTERRUPT with the detect-error
        // code.
        if (wifiManager != null) {
            // Only WIFI_AP_STATE_ENABLED counts as on. Any other AP state gets the switch-off
            // code.
            result = wifiManagerWrapper.getWifiApState() == com.oplus.wrapper.net.wifi.WifiManager.WIFI_AP_STATE_ENABLED;
            queryRet = true;
        }
        diagnosisData.setItemNo(itemNo);
        diagnosisData.setDiagnosisResult(DiagnosisResult.SWITCH.getCode());
        ErrorData errorData = new ErrorData();
        List<ErrorData> errorDatas = new ArrayList<>();
        if (queryRet) {
            errorData.setErrorNo(result ? "t04030401" : ErrorData.ERROR_NO_SWITCH_OFF_CODE);
            // The AP state is queried a second time here. The repair entry is attached when this
            // second reading is ENABLED, so in the usual case it accompanies t04030401.
            if (wifiManagerWrapper.getWifiApState() == com.oplus.wrapper.net.wifi.WifiManager.WIFI_AP_STATE_ENABLED) {
                errorData.setRepairList(RepairItem.HOT_SPOT_DETECTION);
                RepairInfo repairInfo = createRepairInfo(RepairItem.HOT_SPOT_DETECTION);
                errorData.addRepairInfo(repairInfo);
            }
        } else {
            diagnosisData.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
            errorData.setErrorNo(ErrorData.ERROR_NO_DETECT_ERROR_CODE);
        }
        errorDatas.add(errorData);
        diagnosisData.setErrors(errorDatas);
    }


}
