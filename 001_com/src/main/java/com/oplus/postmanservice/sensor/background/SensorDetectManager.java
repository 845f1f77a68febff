/*
 * Singleton that maps each requested sensor diagnosis id to a DiagnosisData. Id "221301" is filled
 * by SensorFallDetect, and any other id gets an ABNORMAL entry that carries only its item number.
 * Entries go into one shared results list that runDetect clears on entry and returns itself. A
 * list returned by an earlier run is therefore emptied and refilled by the next run.
 */
package com.oplus.postmanservice.sensor.background;

import com.google.gson.Gson;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SensorDetectManager {
    public final List<DiagnosisData> results = new ArrayList<>();
    public static volatile SensorDetectManager instance;

    /**
     * Double-checked locking: the volatile field means another thread that sees a non-null
     * instance also sees it fully built.
     */
    public static SensorDetectManager getInstance() {
        if (instance == null) {
            synchronized (SensorDetectManager.class) {
                if (instance == null) {
                    instance = new SensorDetectManager();
                }
            }
        }
        return instance;
    }

    public List<DiagnosisData> runDetect(List<String> diagnosisIds) {
        Log.i("SensorDetectManager", "startDetect: diagnosisIds = " + Arrays.toString(diagnosisIds.toArray()));
        results.clear();
        for (String diagnosisId : diagnosisIds) {
            Log.i("SensorDetectManager", "startDetect: single diagnosisId = " + diagnosisId);
            DiagnosisData diagnosisData = new DiagnosisData();
            switch (diagnosisId) {
                case "221301":
                    SensorFallDetect.getInstance().detect(diagnosisId, diagnosisData);
                    break;
                default:
                    diagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
                    diagnosisData.setItemNo(diagnosisId);
                    Log.w("SensorDetectManager", "enter default branch, diagnosisId = " + diagnosisId);
                    break;
            }
            Log.i("SensorDetectManager", "startDetect diagnosisData = " + new Gson().toJson(diagnosisData));
            // One entry per id, in input order, duplicates included.
            results.add(diagnosisData);
        }
        return results;
    }
}
