/*
 * Performs the thermal diagnosis synchronously inside run. A ThermalDetection built with the
 * stored context does the measuring, and its final result list is handed to onDetectComplete.
 * After that, init() is called on the shared ThermalDiagnosisResult instance.
 */
package com.oplus.postmanservice.diagnosisengine;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;

import java.util.ArrayList;
import java.util.List;

public class HeatDetection extends BaseDetection {

    private static final Boolean DEBUG = false;

    private static final String TAG = "HeatDetection";
    private List<DiagnosisData> mResultList = new ArrayList<>();
    private ThermalDiagnosisResult mThermalDiagnosisResult = null;
    private Context mContext = null;

    /**
     * Uses the application context, and the base class's no-argument constructor runs.
     */
    public HeatDetection(){
        mContext = PostmanApplication.getAppContext();
    }

    public HeatDetection(Context context, Handler handler) {
        super(context, handler);
        mContext = context;
        Log.d(TAG,"HeatDetection ");
    }

    @Override
    public void run(List<String> diagnosisIds) {
        com.oplus.postmanservice.common.utils.Log.d(TAG, "thermal start");
        mThermalDiagnosisResult = ThermalDiagnosisResult.getInstance();
        ThermalDetection thermal = new ThermalDetection(mContext);
        thermal.startDetectionThermal();
        mResultList = thermal.getFinalResult();
        // DEBUG is a constant false, so this logging is always skipped.
        if (DEBUG) {
            Gson gson = new Gson();
            com.oplus.postmanservice.common.utils.Log.d(TAG, "thermal = " + thermal.getFinalResult());
            com.oplus.postmanservice.common.utils.Log.d(TAG, "run: " + gson.toJson(thermal.getFinalResult()));
        }
        // Delivery happens before the list is cleared and init() is called, so onDetectComplete
        // sees the filled list during the call.
        onDetectComplete(mResultList);
        mResultList.clear();
        mThermalDiagnosisResult.init();
    }

    @Override
    public String getVersionName() {
        return "1.0.0";
    }

}
