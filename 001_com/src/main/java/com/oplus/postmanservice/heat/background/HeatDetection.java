/*
 * Runs thermal diagnosis by building a ThermalDetection for the app context and reporting its
 * result list to the completion listener. It then clears that list and re-initializes the shared
 * ThermalDiagnosisResult, so the next run starts from an empty state.
 */
package com.oplus.postmanservice.heat.background;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.BaseDetection;
import com.oplus.postmanservice.detect.IDetectCompleteListener;
import com.oplus.postmanservice.detect.result.DiagnosisData;

import java.util.ArrayList;
import java.util.List;

public class HeatDetection extends BaseDetection<DiagnosisData> {
    private static final String TAG = "HeatDetection";
    private static final String VERSION = "1.0.0";
    /**
     * When true, the final thermal result is also logged, once as text and once as JSON.
     */
    private static final Boolean DEBUG = false;

    private List<DiagnosisData> mResultList = new ArrayList<>();
    private ThermalDiagnosisResult mThermalDiagnosisResult = null;

    public HeatDetection(@NonNull IDetectCompleteListener<DiagnosisData> completeListener) {
        super(completeListener);
    }

    @Override
    public String getVersionName() {
        return VERSION;
    }

    @Override
    public void run(List<String> list) {
        Log.d(TAG,  "thermal start");
        mThermalDiagnosisResult = ThermalDiagnosisResult.getInstance();
        ThermalDetection thermalDetection = new ThermalDetection(ContextUtils.getContext());
        mResultList = thermalDetection.startDetectionThermal();
        if (DEBUG) {
            Gson gson = new Gson();
            Log.d(TAG, "thermal = " + thermalDetection.getFinalResult());
            Log.d(TAG, "run: " + gson.toJson(thermalDetection.getFinalResult()));
        }
        // The list is reported first, and only then cleared and the shared result reset.
        onDetectComplete(mResultList);
        mResultList.clear();
        mThermalDiagnosisResult.init();
    }
}
