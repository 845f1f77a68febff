/*
 * Singleton detector that passes one batch of stamp events through its base class's two steps.
 * onBaseDetect fills the per-day map, then onAssembleResult copies it into data. A JSONException
 * from assembling is only printed.
 */
package com.oplus.postmanservice.diagnosisengine.detect;

import android.util.ArrayMap;

import com.oplus.postmanservice.diagnosisengine.configdata.DiagnosisItemConfig;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;

import java.util.List;

import org.json.JSONException;

public class PerformanceLaunchDetect extends PerformanceBaseDetect {

    private static class SingleInstance {
        private static PerformanceLaunchDetect singleInstance = new PerformanceLaunchDetect();
    }

    public static PerformanceLaunchDetect getInstance() {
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
        // The map is instance state of the shared singleton, so it is emptied here; otherwise the
        // next detect call would add to stale days.
        mDateResultMap.clear();
    }

}
