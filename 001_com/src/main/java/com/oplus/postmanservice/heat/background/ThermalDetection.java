/*
 * Runs the heat fault-tree detection under id "040201", with this object as the FaultTreeEngine
 * listener. onGetStampEvents keeps the heat events whose log map contains "phoneHeatMap" and
 * parses each into a ThermalHeatEvent. It then hands the engine JSON copies of those events.
 * onGetDiagnosisData needs that state, so it must come after onGetStampEvents. It groups the
 * events through OneDayThermalResult and gathers the results in the ThermalDiagnosisResult
 * singleton. Only the first result's charts are copied onto the engine's DiagnosisData.
 */
package com.oplus.postmanservice.heat.background;

import android.content.Context;
import android.net.TrafficStats;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisDataUtils;
import com.oplus.postmanservice.faulttree.FaultTreeEngine;
import com.oplus.postmanservice.faulttree.FaultTreeListener;
import com.oplus.postmanservice.faulttree.bean.FaultTreeInfo;
import com.oplus.postmanservice.heat.background.ThermalJsonClass.HeatDiagnosisContants;
import com.oplus.postmanservice.heat.background.ThermalJsonClass.HeatLogMapJson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发热诊断帮助类入口
 */
public class ThermalDetection implements FaultTreeListener {
    private static final String TAG = "ThermalDetection";
    private static final String HEAT_TAG = "phoneHeatMap";

    private final OneDayThermalResult mOneDayThermalResult;
    private final ThermalDiagnosisResult mThermalDiagnosisResult;
    private List<StampEvent> mHeatEventList;
    /**
     * Keyed by the original StampEvent, not by the copies handed back to the engine. Set in
     * onGetStampEvents and read during startDiagnosis.
     */
    private Map<StampEvent, ThermalHeatEvent> mThermalHeatEventMap;

    public ThermalDetection(Context context) {
        mOneDayThermalResult = new OneDayThermalResult(context);
        mThermalDiagnosisResult = ThermalDiagnosisResult.getInstance();
    }

    /**
     * With no events, it requests the default result and returns without calling
     * createFinalResult.
     */
    private void getThermalStampEvent(FaultTreeInfo info) {
        if (mHeatEventList == null || mHeatEventList.size() == 0) {
            mThermalDiagnosisResult.getDefaultResult();
            return;
        }
        Log.d(TAG, "getThermalStampEvent:mHeatEventList = " + mHeatEventList.size());
        StampEvent firstEvent = null;
        for (StampEvent currentEvent : mHeatEventList) {
            // The first event supplies the version for the first group.
            if (firstEvent == null) {
                String version = currentEvent.getOtaVersion();
                mOneDayThermalResult.setVersion(version);
                firstEvent = currentEvent;
            }
            // A false return from addEvent closes the current group. That group is diagnosed and
            // reset, and the next group takes its version from the event that caused the split.
            if (!mOneDayThermalResult.addEvent(currentEvent)) {
                startDiagnosis(info);
                mOneDayThermalResult.setVersion(currentEvent.getOtaVersion());
            }
        }
        // Flushes the final group, which the loop never closes itself.
        if (!mOneDayThermalResult.isEmpty()) {
            Log.d(TAG, "getThermalStampEvent: !mOneDayThermalResult.isEmpty()");
            startDiagnosis(info);
        }
        mThermalDiagnosisResult.createFinalResult();
    }

    /**
     * Diagnoses the current group, stores its JSON result, and then clears the group for the next
     * one.
     */
    private void startDiagnosis(FaultTreeInfo info) {
        mOneDayThermalResult.startParseOneDayEvent(mThermalHeatEventMap, info);
        mThermalDiagnosisResult.addDetectionResultJson(mOneDayThermalResult.getResultJson());
        mOneDayThermalResult.startNewOneDay();
    }

    public List<DiagnosisData> getFinalResult() {
        return mThermalDiagnosisResult.getResultList();
    }

    @Override
    public void onGetDiagnosisData(@NonNull DiagnosisData diagnosisData, @NonNull FaultTreeInfo faultTreeInfo) {
        getThermalStampEvent(faultTreeInfo);
        List<DiagnosisData> result = getFinalResult();
        if (result.isEmpty()) {
            return;
        }

        diagnosisData.setCharts(result.get(0).getCharts());
    }

    @Override
    public void onGetStampEvents(@NonNull String stampType, @NonNull HashMap hashMap) {
        // If the engine supplies no heat list, the method returns early and the entry is not
        // replaced.
        mHeatEventList = (List<StampEvent>) hashMap.get(HeatDiagnosisContants.EVENT_HEAT_ID);
        if (mHeatEventList == null) {
            return;
        }

        //过滤包含phoneHeatMap的事件
        List<StampEvent> events = new ArrayList<>();
        mThermalHeatEventMap = new HashMap<>();
        Gson gson = new Gson();

        boolean isTraffic = false;

        try {
            // Mobile received plus sent bytes, as counted by TrafficStats since device boot.
            // Traffic detection is enabled at 1073741824 bytes, which is 1 GiB, or more.
            long downloadTraffic = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
            android.util.Log.i(TAG, "下载流量值: " + downloadTraffic);
            if (downloadTraffic >= 1073741824L) {
                android.util.Log.i(TAG, "下载流量大于阈值，开启大流量检测");
                isTraffic = true;
            } else {
                android.util.Log.i(TAG, "下载流量小于阈值，关闭大流量检测");
                isTraffic = false;
            }

        } catch (Exception e) {
            android.util.Log.e(TAG, "Switch status query error: ThermalDetection" + e.getMessage());
        }

        for (StampEvent event : mHeatEventList) {
            String message = event.getLogMap();
            if (message.contains(HEAT_TAG)) {
                ThermalHeatEvent thermalHeatEvent = new ThermalHeatEvent();
                HeatLogMapJson json = gson.fromJson(message, HeatLogMapJson.class);
                String phoneHeatMap = json.getPhoneHeatMap();
                // The heat reason string is split on ';' into separate codes, which
                // getDetectionAdvices later reads one by one.
                thermalHeatEvent.setmHeatReasonList(Arrays.asList(json.getHeatReason().split(";")));
                thermalHeatEvent.setmTrafficDownloadHeatDetect(isTraffic);
                String gameHeat = json.getGameHeat();
                String chargedHeat = json.getChargedHeat();
                // All three detail strings write into the same event, so a key repeated in a later
                // string overwrites the earlier value.
                ParseEventHelper.parseHeatDetail(phoneHeatMap, thermalHeatEvent);
                ParseEventHelper.parseHeatDetail(gameHeat, thermalHeatEvent);
                ParseEventHelper.parseHeatDetail(chargedHeat, thermalHeatEvent);
                mThermalHeatEventMap.put(event, thermalHeatEvent);
                // The original event is left unchanged. Only the copy's log map is replaced with
                // the parsed event as JSON.
                StampEvent stampEvent = event.copy();
                stampEvent.setLogMap(gson.toJson(thermalHeatEvent));
                events.add(stampEvent);
            }
        }
        // Replaces the engine's list with the filtered copies, so events without "phoneHeatMap"
        // are dropped from it.
        hashMap.put(HeatDiagnosisContants.EVENT_HEAT_ID, events);
    }

    @NonNull
    @Override
    public DiagnosisData onLocalDetect(@NonNull String diagnosisId) {
        return DiagnosisDataUtils.createDiagnosisData(diagnosisId);
    }

    public List<DiagnosisData> startDetectionThermal() {
        return FaultTreeEngine.obtain().detect("040201", this);
    }
}
