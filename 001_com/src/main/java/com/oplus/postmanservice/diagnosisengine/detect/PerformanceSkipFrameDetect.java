/*
 * Singleton detector: the inherited onBaseDetect collects the events into per-day results in
 * mDateResultMap, and the inherited onAssembleResult fills data from them. A JSONException from
 * assembling is only printed.
 */
package com.oplus.postmanservice.diagnosisengine.detect;

import android.util.ArrayMap;

import com.oplus.postmanservice.diagnosisengine.configdata.DiagnosisItemConfig;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;

import java.util.List;

import org.json.JSONException;

public class PerformanceSkipFrameDetect extends PerformanceBaseDetect {

    private static class SingleInstance {
        private static PerformanceSkipFrameDetect singleInstance = new PerformanceSkipFrameDetect();
    }

    public static PerformanceSkipFrameDetect getInstance() {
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
        // The map is state of the shared singleton, so it is cleared after each detect call.
        mDateResultMap.clear();
    }

}
