/*
 * Reports whether location is enabled for the current user, as one diagnosis item. Callers take
 * the shared instance from getInstance and call detectSwitch. detectSwitch wraps the platform
 * LocationManager and asks it for the user's location setting. It then fills the caller's
 * DiagnosisData with the item number, a result code and a single error entry. A thrown exception
 * leads to INTERRUPT instead of an on or off verdict.
 */
package com.oplus.postmanservice.power.background.detect;

import android.content.Context;
import android.location.LocationManager;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.wrapper.os.UserHandle;

import java.util.ArrayList;
import java.util.List;

public class GPSStatusDetect {
    public static final String tag = com.oplus.postmanservice.power.background.detect.GPSStatusDetect.class.getSimpleName();


    /**
     * Holds the shared instance, which is created on first access through getInstance.
     */
    public static class SingleInstance {
        public static GPSStatusDetect Instance = new GPSStatusDetect();

        public static GPSStatusDetect getInstance() {
            return Instance;
        }
    }

    /**
     * Gets the singleton class instance
     *
     * @return singleton class instance
     */
    public static GPSStatusDetect getInstance() {
        return SingleInstance.getInstance();
    }

    /**
     *GPS switch state detection
     * @param itemNo GPS detection number
     * @param diagnosisData Detection result of GPS switch status
     */
    public void detectSwitch(String itemNo, DiagnosisData diagnosisData) {
        // result stays false if the system service is null, so a missing LocationManager is
        // reported as off rather than as a failed query.
        boolean result = false;
        boolean queryRet = false;
        try {
            LocationManager locationManager = (LocationManager) ContextUtils.getContext().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // The wrapper is given UserHandle.CURRENT, so the answer concerns the user who is
                // currently active rather than a fixed user id.
                result = new com.oplus.wrapper.location.LocationManager(locationManager).isLocationEnabledForUser(UserHandle.CURRENT);
            }
            queryRet = true;
        } catch (Exception e) {
            Log.e(tag, "Switch status query error: " + tag + e.toString());
        }
        diagnosisData.setItemNo(itemNo);
        diagnosisData.setDiagnosisResult(DiagnosisResult.SWITCH.getCode());
        ErrorData errorData = new ErrorData();
        List<ErrorData> errorDatas = new ArrayList<>();
        // On a completed query the code depends only on result: t04030201 when enabled, otherwise
        // the switch-off code.
        if (queryRet) {
            errorData.setErrorNo(result ? "t04030201" : ErrorData.ERROR_NO_SWITCH_OFF_CODE);
        } else {
            diagnosisData.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
            errorData.setErrorNo(ErrorData.ERROR_NO_DETECT_ERROR_CODE);
        }
        errorDatas.add(errorData);
        diagnosisData.setErrors(errorDatas);
    }

}
