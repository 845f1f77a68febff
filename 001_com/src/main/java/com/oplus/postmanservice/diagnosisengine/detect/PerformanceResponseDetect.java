/*
 * Singleton detector for one batch of stamp events. The inherited onBaseDetect fills
 * mDateResultMap, then the inherited onAssembleResult turns it into the result in data. A
 * JSONException is only printed.
 */
package com.oplus.postmanservice.diagnosisengine.detect;

import android.util.ArrayMap;

import com.oplus.postmanservice.diagnosisengine.configdata.DiagnosisItemConfig;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;

import java.util.List;

import org.json.JSONException;

public class PerformanceResponseDetect extends PerformanceBaseDetect {

    private static class SingleInstance {
        private static PerformanceResponseDetect singleInstance = new PerformanceResponseDetect();
    }

    public static PerformanceResponseDetect getInstance() {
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
        // Clearing matters because the map lives in the one shared instance and would otherwise
        // carry days into the next run.
        mDateResultMap.clear();
    }

}
