/*
 * Connects sensor items to BaseDetection. run logs the ids, delegates to the SensorDetectManager
 * singleton and passes the returned list to onDetectComplete. That list is the manager's shared
 * results list, so any later runDetect call clears and refills it.
 */
package com.oplus.postmanservice.sensor.background;

import androidx.annotation.NonNull;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.BaseDetection;
import com.oplus.postmanservice.detect.IDetectCompleteListener;
import com.oplus.postmanservice.detect.result.DiagnosisData;

import java.util.Arrays;
import java.util.List;

public class SensorDetection extends BaseDetection<DiagnosisData> {

    private static final String TAG = "SensorDetection";

    public SensorDetection(@NonNull IDetectCompleteListener<DiagnosisData> listener) {
        super(listener);
        Log.i(TAG, "SensorDetection");
    }

    @Override
    public void run(@NonNull List<String> diagnosisIdList) {
        Log.i(TAG, "run: diagnosisIds = " + Arrays.toString(diagnosisIdList.toArray()));
        List<DiagnosisData> result = SensorDetectManager.getInstance().runDetect(diagnosisIdList);
        onDetectComplete(result);
    }
}
