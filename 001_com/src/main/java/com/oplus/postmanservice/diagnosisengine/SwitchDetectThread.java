/*
 * Wraps one switch check as a Callable: call runs the given detector's detect for the stored item
 * number and returns its DiagnosisData, falling back to an abnormal entry when the detector
 * throws.
 */
package com.oplus.postmanservice.diagnosisengine;

import android.util.Log;

import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SwitchDetectThread implements Callable<DiagnosisData> {
    private static final String TAG = "SwitchDetectThread";
    private static final String ABNORMAL_ERROR_NO = "t6";
    private String itemNo;
    private ISwitchDetection detectClass;

    public SwitchDetectThread() {
    }

    public SwitchDetectThread(ISwitchDetection detectClass, String itemNo) {
        this.detectClass = detectClass;
        this.itemNo = itemNo;
    }

    @Override
    public DiagnosisData call() {
        Log.d(TAG, "start switch detect: " + itemNo);
        // The fallback is built first so that any Exception from detect returns it: an ABNORMAL
        // result with one ErrorData numbered t6 and this item number. A null returned by detect is
        // passed through unchanged.
        DiagnosisData data = errorDiagnosisData();
        try {
            data = detectClass.detect(itemNo);
        } catch (Exception e) {
            Log.e(TAG, "Error happened in " + itemNo, e);
        }
        return data;
    }

    private DiagnosisData errorDiagnosisData() {
        DiagnosisData diagnosisData = new DiagnosisData();
        diagnosisData.setItemNo(itemNo);

        ErrorData errorData = new ErrorData();
        List<ErrorData> errorDataList = new ArrayList<>();
        diagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
        errorData.setErrorNo(ABNORMAL_ERROR_NO);
        errorDataList.add(errorData);
        diagnosisData.setErrors(errorDataList);
        return diagnosisData;
    }
}
