/*
 * Turns the stamp events recorded for one diagnosis item into a DiagnosisData result.
 * BaseDetect.detect reads the item's buried-point key, tag and error number, and loads the
 * matching StampEvent list through StampDbHelper. It counts, per day, the events whose JSON log
 * map carries the tag, and records an ErrorData plus a ChartData for each day whose count exceeds
 * the item's threshold. The subclasses in this package reuse detect as is. Results are appended to
 * the error and chart lists already held by the passed DiagnosisData.
 */
package com.oplus.postmanservice.diagnosisengine.ItemDiag;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.diagnosisengine.DiagnosisItem;
import com.oplus.postmanservice.diagnosisengine.resultdata.ChartData;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.diagnosisengine.utils.StampDbHelper;
import com.oplus.postmanservice.common.utils.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseDetect {
    private final String TAG = getClass().getName();
    private final DiagnosisItem mDiagnosisItem;
    public BaseDetect(DiagnosisItem diagnosisItem) {
        mDiagnosisItem = diagnosisItem;
    }

    public void detect(DiagnosisData diagnosisData) {
        diagnosisData.setItemNo(mDiagnosisItem.getKey());
        diagnosisData.setDiagnosisVersion("v1.1");

        List<ErrorData> errorList = diagnosisData.getErrors();
        List<ChartData> chartDataList = diagnosisData.getCharts();

        String eventId = mDiagnosisItem.getBuriedPointItem().getKey();
        String bury = mDiagnosisItem.getBuriedPointItem().getTag();
        String errNo = mDiagnosisItem.getBuriedPointItem().getErrNo();

        // These first objects are never added to the lists. chartData only gains chart data when
        // the loop below replaces it, and the final check relies on that.
        ErrorData errorData = new ErrorData();
        ChartData chartData = new ChartData();
        errorData.setErrorNo(errNo);
        chartData.setChartId(errNo);


        Map<String, List<StampEvent>> eventMap = StampDbHelper.getStamps(eventId);
        Map<String, Integer> countMap = new HashMap<>();
        Gson gson = new Gson();
        // Each event's logMap is a JSON object string. Events lacking the bury tag are skipped;
        // the rest count toward their dayNo.
        for (StampEvent event : eventMap.get(eventId)) {
            String day = event.getDayNo();
            Map<String, Object> logmap = gson.fromJson(event.getLogMap(), (new TypeToken<HashMap<String, Object>>(){}).getType());
            // A null parse ends the whole item with result "3", and any counts gathered so far are
            // dropped.
            if (logmap == null) {
                diagnosisData.setDiagnosisResult("3");
                Log.e(TAG, "logMap is null");
                return;
            }
            if(null == (String) logmap.get(bury)) {
                continue;
            }
            if (countMap.get(day) == null) {
                countMap.put(day, 1);
            } else {
                countMap.put(day, countMap.get(day) + 1);
            }
        }
        for (Map.Entry<String, Integer> entry: countMap.entrySet()){
            int value = entry.getValue();
            // The test is strictly greater: with thresh 2, a day of 3 events is flagged and a day
            // of exactly 2 is not. Example: counts {A:3, B:1} give one error with params ["3"] and
            // a chart holding a one-element JSON array with date A and value 3. HashMap iteration
            // means flagged days come in no fixed order.
            if (value > mDiagnosisItem.getThresh()) {
                String[] params = {String.valueOf(value)};
                Map<String, String> map = new HashMap<>();
                map.put("date", entry.getKey());
                map.put("value", String.valueOf(value));
                errorData = new ErrorData();
                errorData.setErrorNo(errNo);
                chartData = new ChartData();
                chartData.setChartId(errNo);
                errorData.setParams(params);
                chartData.setChartData(gson.toJson(Collections.singleton(map)));
                errorList.add(errorData);
                chartDataList.add(chartData);
            }
        }

        // chartData still points at the untouched first object unless some day passed the
        // threshold, so the result is "1" exactly when at least one error was added.
        if (chartData.getChartData() == null) {
            diagnosisData.setDiagnosisResult("0");
        } else {
            diagnosisData.setDiagnosisResult("1");
        }
    }
}
