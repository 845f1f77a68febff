/*
 * Singleton detector that runs its base class's two steps on one batch of stamp events.
 * onBaseDetect fills mDateResultMap with OneDayResult entries, then onAssembleResult writes them
 * into data. A JSONException from assembling is only printed as a stack trace.
 */
package com.oplus.postmanservice.diagnosisengine.detect;

import android.util.ArrayMap;

import com.oplus.postmanservice.diagnosisengine.configdata.DiagnosisItemConfig;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;

import java.util.List;

import org.json.JSONException;

public class PerformanceBootUpDetect extends PerformanceBaseDetect {

    /**
     * The JVM creates the single instance once, when getInstance first touches this holder class.
     */
    private static class SingleInstance {
        private static PerformanceBootUpDetect singleInstance = new PerformanceBootUpDetect();
    }

    public static PerformanceBootUpDetect getInstance() {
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
        // The map belongs to the shared singleton, so clearing it after each run stops one call's
        // days from leaking into the next.
        mDateResultMap.clear();
    }
}
