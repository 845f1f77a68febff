/*
 * Reports whether Bluetooth is switched on, as one diagnosis item. Callers get the shared instance
 * through getInstance and then call detectSwitch. detectSwitch asks the default adapter for its
 * state and fills the caller's DiagnosisData with the item number, a result code and a one-element
 * error list. A query that throws is reported as an interrupted detection rather than as on or
 * off.
 */
package com.oplus.postmanservice.power.background.detect;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;

import java.util.ArrayList;
import java.util.List;

public class BlueToothStatusDetect {
    public static final String tag = BlueToothStatusDetect.class.getSimpleName();

    /**
     * Holds the shared instance. Instance is created when this nested class is first initialized,
     * and the outer getInstance is what triggers that.
     */
    public static class SingleInstance {
        public static BlueToothStatusDetect Instance = new BlueToothStatusDetect();

        public static BlueToothStatusDetect getInstance() {
            return Instance;
        }
    }

    /**
     * Gets the singleton class instance
     *
     * @return singleton class instance
     */
    public static BlueToothStatusDetect getInstance() {
        return SingleInstance.getInstance();
    }

    /**
     *Bluetooth switch state detection
     * @param itemNo Bluetooth detection number
     * @param diagnosisData Detection result of Bluetooth switch status
     */
    public void detectSwitch(String itemNo, DiagnosisData diagnosisData) {
        // result stays false when there is no default adapter, so a device without Bluetooth gets
        // the switch-off code rather than the detect-error code.
        boolean result = false;
        boolean queryRet = false;
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                result = adapter.isEnabled();
            }
            queryRet = true;
        } catch (Exception e) {
            Log.e(tag, "Switch status query error: " + tag + e.toString());
        }
        diagnosisData.setItemNo(itemNo);
        // SWITCH is the default outcome, and only the failure branch below overwrites it.
        diagnosisData.setDiagnosisResult(DiagnosisResult.SWITCH.getCode());
        ErrorData errorData = new ErrorData();
        List<ErrorData> errorDatas = new ArrayList<>();
        // queryRet is false only when the query threw, and that case alone yields INTERRUPT with
        // the detect-error code.
        if (queryRet) {
            errorData.setErrorNo(result ? "t04030301" : ErrorData.ERROR_NO_SWITCH_OFF_CODE);
        } else {
            diagnosisData.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
            errorData.setErrorNo(ErrorData.ERROR_NO_DETECT_ERROR_CODE);
        }
        errorDatas.add(errorData);
        diagnosisData.setErrors(errorDatas);
    }
}
