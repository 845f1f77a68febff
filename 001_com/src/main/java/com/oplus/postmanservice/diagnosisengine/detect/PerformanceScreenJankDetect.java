/*
 * Singleton detector that feeds a list of stamp events through its base class's steps.
 * onBaseDetect builds per-day OneDayResult entries in mDateResultMap, and onAssembleResult writes
 * them into data. A JSONException is caught and printed.
 */
package com.oplus.postmanservice.diagnosisengine.detect;

import android.util.ArrayMap;

import com.oplus.postmanservice.diagnosisengine.configdata.DiagnosisItemConfig;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;

import java.util.List;

import org.json.JSONException;

public class PerformanceScreenJankDetect extends PerformanceBaseDetect {

    private static class SingleInstance {
        private static PerformanceScreenJankDetect singleInstance = new PerformanceScreenJankDetect();
    }

    public static PerformanceScreenJankDetect getInstance() {
        return SingleInstance.singleInstance;
    }

    private ArrayMap<Integer, OneDayResult> mDateResultMap = new ArrayMap<>();

    @Override
    public void detect(List<StampEvent> stampEventList, DiagnosisData data, DiagnosisItemConfig item) {
        onBaseDetect(stampEventList, mDateResultMap, item);
        try {
            onAssembleResult(mDateResultMap, data, item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The shared singleton keeps this map between calls, so it is cleared after each detect.
        mDateResultMap.clear();
    }

}
