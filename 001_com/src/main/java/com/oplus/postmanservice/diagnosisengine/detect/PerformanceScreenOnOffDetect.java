/*
 * Singleton detector that runs its base class's onBaseDetect and then onAssembleResult on one
 * batch of stamp events, using mDateResultMap as the hand-off between the two. Any JSONException
 * from assembling is printed and otherwise ignored.
 */
package com.oplus.postmanservice.diagnosisengine.detect;

import android.util.ArrayMap;

import com.oplus.postmanservice.diagnosisengine.configdata.DiagnosisItemConfig;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;

import java.util.List;

import org.json.JSONException;

public class PerformanceScreenOnOffDetect extends PerformanceBaseDetect {

    private static class SingleInstance {
        private static PerformanceScreenOnOffDetect singleInstance = new PerformanceScreenOnOffDetect();
    }

    public static PerformanceScreenOnOffDetect getInstance() {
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
        // Emptied after every run, since the one instance's map would otherwise mix results from
        // separate calls.
        mDateResultMap.clear();
    }

}
