/*
 * Runs multimedia fault-tree diagnoses and attaches stamp-event charts to the results. diagnose
 * hands the diagnosis ids to FaultTreeEngine with this object as the FaultTreeListener.
 * onLocalDetect creates the DiagnosisData for an id, and onGetDiagnosisData adds charts from the
 * FaultTreeInfo's stamp events. Only diagnosis "020211" gets a chart: each "090070" stamp event
 * becomes a JSON object with sysVersion, appName and time, and the array is added as chart
 * "02021101".
 */
package com.oplus.postmanservice.multimedia;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.detect.result.ChartData;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisDataUtils;
import com.oplus.postmanservice.faulttree.FaultTreeEngine;
import com.oplus.postmanservice.faulttree.FaultTreeListener;
import com.oplus.postmanservice.faulttree.bean.FaultTreeInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultimediaDetectManager implements FaultTreeListener {
    /**
     * Appends to the given list in place, so that list must support add. Version "V0.1" and type
     * "00" are fixed for every chart built here.
     */
    public final void addChart(List<ChartData> list, String chartId, String chartValue) {
        ChartData chartData = new ChartData();
        chartData.setChartId(chartId);
        chartData.setChartVersion("V0.1");
        chartData.setChartType("00");
        chartData.setChartData(chartValue);
        list.add(chartData);
    }

    /**
     * A null value or an empty key is skipped, but an empty string value is added. For example,
     * appName is null for stamps other than "090070", so no appName property is written.
     */
    public final void addPropertyIfPresent(JsonObject jsonObject, String key, String value) {
        if (jsonObject != null && !TextUtils.isEmpty(key) && value != null) {
            jsonObject.addProperty(key, value);
        }
    }

    public final void addCommonInfo(JsonObject jsonObject, String sysVersion, String appName, String time) {
        if (jsonObject == null) {
            return;
        }
        addPropertyIfPresent(jsonObject, "sysVersion", sysVersion);
        addPropertyIfPresent(jsonObject, "appName", appName);
        addPropertyIfPresent(jsonObject, "time", time);
    }

    public final void collectStampEvents(String stampId, Map<String, List<StampEvent>> map, JsonArray jsonArray) {
        List<StampEvent> list = map.get(stampId);
        if (list != null && !list.isEmpty()) {
            // One object is appended per event even when every property is skipped, which yields
            // "{}" for an event with no OTA version and a stamp other than "090070".
            for (StampEvent stampEvent : list) {
                JsonObject jsonObject = new JsonObject();
                String otaVersion = stampEvent.getOtaVersion();
                String appName = null;
                String reportTime = null;
                // Only "090070" events read ReportTime and Packagename from the log map. Other
                // stamps keep appName and time null, so those properties are left out.
                if (stampId.equals("090070")) {
                    reportTime = stampEvent.getLogMapJson().optString("ReportTime");
                    appName = stampEvent.getLogMapJson().optString("Packagename");
                }
                addCommonInfo(jsonObject, otaVersion, appName, reportTime);
                jsonArray.add(jsonObject);
            }
        }
    }

    public final void addStampChart(String diagnosisId, Map<String, List<StampEvent>> map, DiagnosisData diagnosisData) {
        // allMatch is true for an empty map, so an empty map also returns here.
        if (map.values().stream().allMatch((list) -> { return list.isEmpty(); })) {
            return;
        }

        JsonArray jsonArray = new JsonArray();
        // Any other diagnosis id builds nothing, leaving the DiagnosisData unchanged.
        if (diagnosisId.equals("020211")) {
            collectStampEvents("090070", map, jsonArray);
            // The chart is skipped when the array is empty. For example, other stamps may have
            // events while "090070" has none.
            if (jsonArray.size() > 0) {
                addChart(diagnosisData.getCharts(), "02021101", jsonArray.toString());
            }
        }
    }

    /**
     * The raw List returned by the engine is passed straight back to the caller.
     */
    public List diagnose(List<String> list) {
        return FaultTreeEngine.obtain().detectAll(list, this);
    }

    @Override
    public DiagnosisData onLocalDetect(String diagnosisId) {
        return DiagnosisDataUtils.createDiagnosisData(diagnosisId);
    }


    @Override
    public void onGetDiagnosisData(DiagnosisData diagnosisData, FaultTreeInfo faultTreeInfo) {
        Map<String, List<StampEvent>> stampEventMap = faultTreeInfo.getStampEventMap();
        // With no stamp events there is nothing to chart, so the DiagnosisData is left unchanged.
        if (stampEventMap == null || stampEventMap.isEmpty()) {
            return;
        }
        String diagnosisId = faultTreeInfo.getDiagnosisId();
        if (diagnosisId.equals("020211")) {
            addStampChart(diagnosisId, stampEventMap, diagnosisData);
        }
    }

    @Override
    public void onGetStampEvents(String id, HashMap hashMap) {
    }
}
