/*
 * Runs stability diagnosis items and turns recorded system stamp events into chart JSON attached
 * to each diagnosis result. runDetect splits the incoming ids: a fixed pair is checked locally
 * through dispatchDiagnosis, and the rest go to the fault-tree engine with this object as its
 * listener. Through the listener callbacks, onGetStampEvents fills the engine's map with events
 * read from the system stamp content provider via loadStampEvents, and onGetDiagnosisData picks a
 * chart builder by diagnosis id. The chart builders append ChartData to the diagnosis' chart list,
 * and several pair the distinct days and OTA versions they saw against table-wide totals from
 * queryStampCounts. relatedIdsMap is built once in the constructor and only read afterwards.
 */
package com.oplus.postmanservice.stability.background;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.StampDbHelper;
import com.oplus.postmanservice.detect.result.ChartData;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisDataUtils;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.faulttree.FaultTreeEngine;
import com.oplus.postmanservice.faulttree.FaultTreeListener;
import com.oplus.postmanservice.faulttree.bean.FaultTreeInfo;
import com.oplus.postmanservice.stability.background.detect.AllResetOrShutdown;
import com.oplus.postmanservice.stability.background.detect.DetectAdbDebug;
import com.oplus.postmanservice.stability.background.detect.DetectHardwareVersion;
import com.oplus.postmanservice.stability.background.detect.DetectRoot;
import com.oplus.postmanservice.stability.background.detect.SystemRestartDetect;
import com.tencent.shadow.core.runtime.UriConverter;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class StabilityDetectManager implements FaultTreeListener {
    public static final String LOG_TAG = StabilityDetectManager.class.getSimpleName();
    /**
     * Ids answered without the fault tree: runDetect presets their result to NORMAL, and
     * dispatchDiagnosis may then change it.
     */
    public static final List LOCAL_DIAGNOSIS_IDS = List.of("010104", "170701");
    /**
     * Diagnosis id to the chart id its chart is stored under; "010107" keeps its own id, while the
     * other four map to a different chart id.
     */
    public static final Map CHART_ID_MAP = Map.of(
            "010101", "010151",
            "010106", "010156",
            "010107", "010107",
            "010108", "010158",
            "010201", "010251");

    /**
     * Diagnosis id to the stamp event ids loaded for it in onGetStampEvents. For example, "010101"
     * pulls four event kinds, including "010109", which feeds the reset-or-shutdown section of the
     * reboot chart. Ids without an entry load nothing.
     */
    public final HashMap relatedIdsMap = new HashMap<>();

    public StabilityDetectManager() {
        initRelatedIds();
    }

    /**
     * Called once from the constructor; calling it again just overwrites the same keys with equal
     * lists.
     */
    public final void initRelatedIds() {
        relatedIdsMap.put("010101", Arrays.asList("010101", "010102", "010106", "010109"));
        relatedIdsMap.put("010202", List.of("010111"));
        relatedIdsMap.put("010203", List.of("010112"));
        relatedIdsMap.put("170701", List.of("010114"));
        relatedIdsMap.put("010106", Arrays.asList("010101", "010102", "010106"));
        relatedIdsMap.put("010107", List.of("010107"));
        relatedIdsMap.put("010108", List.of("010108"));
        relatedIdsMap.put("010112", List.of("010110"));
        relatedIdsMap.put("010201", List.of("010201"));
        relatedIdsMap.put("010105", List.of("010113"));
    }

    /**
     * Returns the local results first, in input order, then whatever the fault-tree engine
     * returns, so output order can differ from input order. Example: ["010101","010104"] yields
     * the "010104" result followed by the engine's result for "010101". Duplicate ids are handled
     * once per occurrence on the local side and passed through unchanged to the engine.
     */
    public List runDetect(List diagnosisList) {
        List result = new ArrayList();
        ArrayList faultTreeDiagnosisList = new ArrayList();
        for (String diagnosisId : (List<String>) diagnosisList) {
            Log.d(LOG_TAG, "startDetect: diagnosisId = " + diagnosisId);
            if (LOCAL_DIAGNOSIS_IDS.contains(diagnosisId)) {
                DiagnosisData diagnosisData = new DiagnosisData();
                diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
                dispatchDiagnosis(diagnosisId, diagnosisData);
                result.add(diagnosisData);
            } else {
                faultTreeDiagnosisList.add(diagnosisId);
            }
        }

        if (!faultTreeDiagnosisList.isEmpty()) {
            // The engine is called only when at least one id needs it; passing this object as the
            // listener is how stamp events and charts reach the engine's results.
            List diagnosisResult = FaultTreeEngine.obtain().detectAll(faultTreeDiagnosisList, this);
            Iterator it = diagnosisResult.iterator();
            while (it.hasNext()) {
                DiagnosisData diagnosisData = (DiagnosisData) it.next();
                // The root check runs on top of the engine's result only for "010101", and only
                // during remote diagnosis.
                if ("010101".equals(diagnosisData.getItemNo()) &&
                        DetectFilter.getCurrentDetectType() == DetectTypeEnum.REMOTE_DIAGNOSIS) {
                    DetectRoot.detect(diagnosisData);
                }
            }
            if (!diagnosisResult.isEmpty()) {
                result.addAll(diagnosisResult);
            }
        }
        return result;
    }

    /**
     * Mutates diagnosisData in place. It arrives already marked NORMAL, so an id not handled here,
     * or a "170701" run under a detect type other than remote or field, keeps NORMAL.
     */
    private void dispatchDiagnosis(String diagnosisId, DiagnosisData diagnosisData) {
        switch (diagnosisId) {
            case "010104":
                DetectHardwareVersion.getInstance().detect(diagnosisId, diagnosisData);
                break;
            case "170701":
                Log.d(LOG_TAG, "current detect type = " + DetectFilter.getCurrentDetectType());
                if (DetectFilter.getCurrentDetectType() == DetectTypeEnum.REMOTE_DIAGNOSIS) {
                    DetectAdbDebug.getInstance().detect(diagnosisId, diagnosisData);
                    // History is checked only while the live adb check left the result NORMAL.
                    // Afterwards the result is set to REFERENCE regardless of what the history
                    // check reported.
                    if (DiagnosisResult.NORMAL.getCode().equals(diagnosisData.getDiagnosisResult())) {
                        Log.d(LOG_TAG, "developer options switch is close, then do historical diagnosis!");
                        FaultTreeEngine.obtain().detectInto(diagnosisId,diagnosisData, this);
                        diagnosisData.setDiagnosisResult(DiagnosisResult.REFERENCE.getCode());
                    }
                } else if (DetectFilter.getCurrentDetectType() == DetectTypeEnum.FIELD_DIAGNOSIS) {
                    Log.d(LOG_TAG, "startDetect: field diagnosis");
                    // Field diagnosis skips the live adb check and keeps whatever result the
                    // history check leaves.
                    FaultTreeEngine.obtain().detectInto(diagnosisId,diagnosisData, this);
                }
                break;
            default:
                Log.e(LOG_TAG, "UNKNOWN diagnosisId: " + diagnosisId);
        }
    }

    /**
     * Every chart gets version "V0.1" and type "00"; only the id and the JSON payload vary.
     */
    private void addChart(List chartDataList, String chartId, String chartDataStr) {
        ChartData chartData = new ChartData();
        chartData.setChartId(chartId);
        chartData.setChartVersion("V0.1");
        chartData.setChartType("00");
        chartData.setChartData(chartDataStr);
        chartDataList.add(chartData);
    }

    /**
     * Skips a null object, an empty or null key, and a null value, so absent fields are left out
     * of the JSON rather than written as null. Empty-string values are still written.
     */
    private void addStringProperty(JsonObject object, String key, String value) {
        if (object == null) {
            return;
        }
        if (!TextUtils.isEmpty(key) && value != null) {
            object.addProperty(key, value);
        }
    }

    @Override
    public void onGetStampEvents(String diagnosisId, HashMap stampEvents) {
        // Ids without a related list leave the engine's map as it was.
        if (relatedIdsMap.containsKey(diagnosisId)) {
            loadStampEvents((List) relatedIdsMap.get(diagnosisId), stampEvents);
        }
    }

    @Override
    public void onGetDiagnosisData(DiagnosisData diagnosisData, FaultTreeInfo faultTreeInfo) {
        // Nothing is charted without stamp events, and ids outside the switch get no chart either.
        Map<String, List<StampEvent>> stampEvents = faultTreeInfo.getStampEventMap();
        if (stampEvents == null || stampEvents.isEmpty()) {
            return;
        }

        String diagnosisId = faultTreeInfo.getDiagnosisId();
        switch (diagnosisId) {
            case "010101":
                addRebootChart(diagnosisId, stampEvents, diagnosisData);
                break;
            case "010106":
            case "010107":
            case "010108":
            case "010201":
                addStampDetailChart(diagnosisId, stampEvents, diagnosisData);
                break;
            case "010202":
                addOtaChart(stampEvents, diagnosisData);
                break;
            case "010203":
                addVendorChart(stampEvents, diagnosisData);
                break;
            case "010105":
                addSystemStampChart(stampEvents, diagnosisData);
                break;
            case "170701":
                addDeveloperOptionsChart(stampEvents, diagnosisData);
                break;
            default:
                return;
        }
    }


    public final void addStampDetailChart(String diagnosisId, Map<String, List<StampEvent>> stampEvents, DiagnosisData diagnosisData) {
        // Returns only when every list in the map is empty, not just the one for this id. If other
        // lists have events but this id's list does not, a chart with an empty detail array and
        // zero seen counts is still added.
        if (stampEvents.values().stream().allMatch(List::isEmpty)) {
            return;
        }
        HashSet<String> daynoSet = new HashSet<>();
        HashSet<String> otaSet = new HashSet<>();
        // Totals are queried before filling; see queryStampCounts for the -1 case.
        int[] stampCount = queryStampCounts();
        JsonObject lastJsonObj = new JsonObject();
        JsonArray detailArray = new JsonArray();
        lastJsonObj.add("detail", detailArray);
        // Each case passes its own id, so only events stored under the diagnosis id itself enter
        // the detail list and the day and OTA sets, even when related ids loaded other kinds.
        switch (diagnosisId) {
            case "010106":
                fillStampDetails("010106", stampEvents, detailArray, daynoSet, otaSet);
                break;
            case "010107":
                fillStampDetails("010107", stampEvents, detailArray, daynoSet, otaSet);
                break;
            case "010108":
                fillStampDetails("010108", stampEvents, detailArray, daynoSet, otaSet);
                break;
            case "010201":
                fillStampDetails("010201", stampEvents, detailArray, daynoSet, otaSet);
                break;
        }
        // Written as "seen / total": events on 3 distinct days out of 12 recorded days give "3 /
        // 12".
        lastJsonObj.addProperty("countDay", daynoSet.size() + " / " + stampCount[0]);
        lastJsonObj.addProperty("countOta", otaSet.size() + " / " + stampCount[1]);
        addChart(diagnosisData.getCharts(), (String) CHART_ID_MAP.get(diagnosisId), lastJsonObj.toString());
    }

    /**
     * Appends one JSON object per event to detailArray and records each event's day and OTA
     * version in the sets passed in. Callers can therefore call it several times with the same
     * sets to merge counts. A missing or empty list adds nothing.
     */
    public final void fillStampDetails(String eventId, Map stampEvents, JsonArray detailArray, HashSet daynoSet, HashSet otaSet) {
        List eventList = (List) stampEvents.get(eventId);
        if (eventList == null || eventList.isEmpty()) {
            return;
        }
        // New formatter instances are created per call; both use the default time zone and treat
        // the stamp as epoch milliseconds.
        Format timeSimpleDataFormat = new SimpleDateFormat("HH:mm:ss");
        Format stampSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Iterator it = eventList.iterator();
        while (it.hasNext()) {
            JsonObject restartJsonObj = new JsonObject();
            StampEvent event = (StampEvent) it.next();
            String dayno = event.getDayNo();
            String time = timeSimpleDataFormat.format(Long.valueOf(event.getTimeStamp()));
            String appName = null;
            String otaVersion = event.getOtaVersion();
            String reason = null;
            String errorCode = null;
            String timestamp = null;
            // Extra fields depend on the id: "010106" adds package name and log type, "010108"
            // adds the vendor code, and "010201" replaces date and time with one full timestamp.
            // Any other id, including "010101" and "010102", gets only date, time and system
            // version.
            switch (eventId) {
                case "010106":
                    appName = event.getLogMapJson().optString("packageName");
                    reason = event.getLogMapJson().optString("logType");
                    break;
                case "010108":
                    errorCode = event.getLogMapJson().optString("vendorCode");
                    break;
                case "010201":
                    timestamp = stampSimpleDateFormat.format(Long.valueOf(event.getTimeStamp()));
                    dayno = null;
                    time = null;
                    break;
            }
            addRestartInfo(restartJsonObj, appName, dayno, time, otaVersion, reason, errorCode, timestamp);
            // The real day number is recorded here even for "010201", where it was removed from
            // the JSON above.
            daynoSet.add(event.getDayNo());
            otaSet.add(otaVersion);
            detailArray.add(restartJsonObj);
        }
    }

    /**
     * Null arguments become absent keys through addStringProperty, so each detail object holds
     * only the fields its event kind set.
     */
    public final void addRestartInfo(JsonObject jsonObj, String appName, String dayNo, String time,
            String systemVersion, String reason, String errorCode, String timestamp) {
        if (jsonObj == null) {
            return;
        }
        // 定义映射关系：JSON键 -> 传入的值
        addStringProperty(jsonObj, "appName", appName);
        addStringProperty(jsonObj, "date", dayNo);
        addStringProperty(jsonObj, "time", time);
        addStringProperty(jsonObj, "systemVersion", systemVersion);
        addStringProperty(jsonObj, "reason", reason);
        addStringProperty(jsonObj, "errorCode", errorCode);
        addStringProperty(jsonObj, "restartTime", timestamp);
    }

    /**
     * Builds one combined chart with up to three sections keyed "reboot", "similar" and
     * "reboot_or_shutdown". A section is left out when its builder returns null, and no chart is
     * added when all three are null.
     */
    public final void addRebootChart(String diagnosisId, Map stampEvents, DiagnosisData diagnosisData) {
        JsonObject allChartJson = new JsonObject();
        allChartJson.addProperty("version", 15000100);
        // Restart reason categories are shown only when the diagnosis already holds the error
        // "t01010102".
        boolean isShowReason = hasRestartError(diagnosisData);
        JsonObject rebootJsonObj = buildRebootJson(stampEvents, isShowReason);
        JsonObject similarJsonObj = buildSimilarAppJson(stampEvents);
        JsonObject ResetJsonObj = buildResetOrShutdownJson(stampEvents);
        boolean isHaveChart = false;
        if (rebootJsonObj != null) {
            isHaveChart = true;
            allChartJson.add("reboot", rebootJsonObj);
        }
        if (similarJsonObj != null) {
            isHaveChart = true;
            allChartJson.add("similar", similarJsonObj);
        }
        if (ResetJsonObj != null) {
            isHaveChart = true;
            allChartJson.add("reboot_or_shutdown", ResetJsonObj);
        }
        if (isHaveChart) {
            addChart(diagnosisData.getCharts(), (String) CHART_ID_MAP.get(diagnosisId), allChartJson.toString());
        }
    }

    public final JsonObject buildRebootJson(Map stampEvents, boolean isChartDetail) {
        JsonObject lastJsonObj;
        // Normal ("010101") and error ("010102") restarts share one detail array, with normal ones
        // first; null is returned only when both lists are missing or empty.
        List normalRebootList = (List) stampEvents.get("010101");
        List errorRebootList = (List) stampEvents.get("010102");
        if ((normalRebootList == null || normalRebootList.isEmpty()) && (errorRebootList == null || errorRebootList.isEmpty())) {
            return null;
        }
        lastJsonObj = new JsonObject();
        JsonArray detailArray = new JsonArray();
        lastJsonObj.add("detail", detailArray);
        HashSet<String> daynoSet = new HashSet<>();
        HashSet<String> otaSet = new HashSet<>();

        fillStampDetails("010101", stampEvents, detailArray, daynoSet, otaSet);
        fillStampDetails("010102", stampEvents, detailArray, daynoSet, otaSet);

        // Reason counts come from SystemRestartDetect, given the "STACK" field name for normal
        // restarts and "errorStack" for error restarts. Each map entry becomes one {id, count}
        // category object, in HashMap order.
        if (isChartDetail) {
            Map<String, Integer> reasonCountMap = new HashMap<>();
            SystemRestartDetect.countRestartReasons(reasonCountMap, normalRebootList, "STACK");
            SystemRestartDetect.countRestartReasons(reasonCountMap, errorRebootList, "errorStack");
            JsonArray array = new JsonArray();
            lastJsonObj.add("categories", array);
            for (Map.Entry<String, Integer> entry : reasonCountMap.entrySet()) {
                JsonObject categoryObj = new JsonObject();
                array.add(categoryObj);
                categoryObj.addProperty("id", entry.getKey());
                categoryObj.addProperty("count", entry.getValue());
            }
        }
        int[] stampCount = queryStampCounts();
        lastJsonObj.addProperty("countDay", daynoSet.size() + " / " + stampCount[0]);
        lastJsonObj.addProperty("countOta", otaSet.size() + " / " + stampCount[1]);
        return lastJsonObj;
    }

    /**
     * Linear scan of the error list for that exact error number; null numbers are skipped.
     */
    public final boolean hasRestartError(DiagnosisData diagnosisData) {
        Iterator it = diagnosisData.getErrors().iterator();
        while (it.hasNext()) {
            String errorNo = ((ErrorData) it.next()).getErrorNo();
            if (errorNo != null && errorNo.equals("t01010102")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses "010109" events, delegating row building and day and OTA collection to
     * AllResetOrShutdown; null means there were no such events.
     */
    public final JsonObject buildResetOrShutdownJson(Map stampEvents) {
        List resetOrShutdownList = (List) stampEvents.get("010109");
        if (resetOrShutdownList == null || resetOrShutdownList.isEmpty()) {
            return null;
        }
        JsonObject jsonObj = new JsonObject();
        JsonArray array = new JsonArray();
        jsonObj.add("detail", array);
        HashSet<String> daynoSet = new HashSet<>();
        HashSet<String> otaSet = new HashSet<>();
        AllResetOrShutdown.collectResetCounts(resetOrShutdownList, array, daynoSet, otaSet);
        int[] stampCount = queryStampCounts();
        jsonObj.addProperty("countDay", daynoSet.size() + " / " + stampCount[0]);
        jsonObj.addProperty("countOta", otaSet.size() + " / " + stampCount[1]);
        return jsonObj;
    }

    /**
     * Counts events whose package is exactly systemui or launcher; other packages still count
     * toward days and OTA versions but not toward either counter. Example: 3 systemui, 1 launcher
     * and 2 other events give countSystemui 3 and countLauncher 1. With 0 and 0, the section is
     * dropped.
     */
    public final JsonObject buildSimilarAppJson(Map stampEvents) {
        List eventList = (List) stampEvents.get("010106");
        if (eventList == null || eventList.isEmpty()) {
            return null;
        }
        HashSet<String> daynoSet = new HashSet<>();
        HashSet<String> otaSet = new HashSet<>();
        JsonObject jsonObj = new JsonObject();
        int countAbnormalSystemUi = 0;
        int countAbnormalLauncher = 0;
        Iterator it = eventList.iterator();
        while (it.hasNext()) {
            StampEvent event = (StampEvent) it.next();
            String packageName = event.getLogMapJson().optString("packageName");
            if ("com.android.systemui".equals(packageName)) {
                countAbnormalSystemUi++;
            } else if ("com.android.launcher".equals(packageName)) {
                countAbnormalLauncher++;
            }
            daynoSet.add(event.getDayNo());
            otaSet.add(event.getOtaVersion());
        }
        Log.d(LOG_TAG, "getStabilityExceptionChart: countAbnormalSystemUi = " + countAbnormalSystemUi + " countAbnormalLauncher = " + countAbnormalLauncher);
        if (countAbnormalSystemUi + countAbnormalLauncher == 0) {
            return null;
        }
        jsonObj.addProperty("countSystemui", countAbnormalSystemUi);
        jsonObj.addProperty("countLauncher", countAbnormalLauncher);
        int[] stampCount = queryStampCounts();
        jsonObj.addProperty("countDay", daynoSet.size() + " / " + stampCount[0]);
        jsonObj.addProperty("countOta", otaSet.size() + " / " + stampCount[1]);
        return jsonObj;
    }

    /**
     * Returns {distinct days, distinct OTA versions} across the whole systemstamp table using one
     * aggregate projection. Both stay -1 when the query throws, yields a null cursor or returns no
     * row, which then shows up as, for example, "3 / -1".
     */
    public final int[] queryStampCounts() {
        int dayNoTotal = -1;
        int otaVersionTotal = -1;
        try {
            Cursor cursor = ContextUtils.getContext().getContentResolver().query(
                    UriConverter.parse("content://" + "SystemStampDbProvider" + "/" + "systemstamp"),
                    new String[]{"count(distinct dayno), count(distinct otaversion)"}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    dayNoTotal = cursor.getInt(0);
                    otaVersionTotal = cursor.getInt(1);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return new int[]{dayNoTotal, otaVersionTotal};
    }

    /**
     * Adds two charts from "010111" events: counts per day ("01020201") and per OTA version
     * ("01020202"). No events means no charts.
     */
    public final void addOtaChart(Map stampEvents, DiagnosisData diagnosisData) {
        List restartList = (List) stampEvents.get("010111");
        if (restartList == null || restartList.isEmpty()) {
            return;
        }
        // LinkedHashMap keeps first-seen order, so chart entries follow the order of the event
        // list.
        LinkedHashMap dayNoMap = new LinkedHashMap();
        LinkedHashMap otaMap = new LinkedHashMap();
        restartList.forEach(event -> tallyByDayAndOta(dayNoMap, otaMap, (StampEvent) event));
        addChart(diagnosisData.getCharts(), "01020201", buildCountJson(dayNoMap).toString());
        addChart(diagnosisData.getCharts(), "01020202", buildCountJson(otaMap).toString());
    }

    /**
     * Same two-chart shape, built from "010113" events under ids "01010501" and "01010502".
     */
    public final void addSystemStampChart(Map stampEvents, DiagnosisData diagnosisData) {
        List restartList = (List) stampEvents.get("010113");
        if (restartList == null || restartList.isEmpty()) {
            return;
        }
        LinkedHashMap dayNoMap = new LinkedHashMap();
        LinkedHashMap otaMap = new LinkedHashMap();
        restartList.forEach(event -> tallyByDayAndOtaForReset(dayNoMap, otaMap, (StampEvent) event));
        addChart(diagnosisData.getCharts(), "01010501", buildCountJson(dayNoMap).toString());
        addChart(diagnosisData.getCharts(), "01010502", buildCountJson(otaMap).toString());
    }

    /**
     * Same two-chart shape, built from "010112" events under ids "01020301" and "01020302".
     */
    public final void addVendorChart(Map stampEvents, DiagnosisData diagnosisData) {
        List vendorList = (List) stampEvents.get("010112");
        if (vendorList != null && !vendorList.isEmpty()) {
            LinkedHashMap dayNoMap = new LinkedHashMap();
            LinkedHashMap otaMap = new LinkedHashMap();
            vendorList.forEach(event -> tallyByDayAndOtaForSettings(dayNoMap, otaMap, (StampEvent) event));
            addChart(diagnosisData.getCharts(), "01020301", buildCountJson(dayNoMap).toString());
            addChart(diagnosisData.getCharts(), "01020302", buildCountJson(otaMap).toString());
        }
    }

    /**
     * Increments the event's day and OTA version in the two maps, starting at 1 for a new key.
     * String.valueOf turns a null OTA version into the key "null". Example: days A, A, B give
     * {A=2, B=1}.
     */
    public static void tallyByDayAndOta(LinkedHashMap dayMap, LinkedHashMap otaMap, StampEvent event) {
        String dayNo = event.getDayNo();
        dayMap.put(dayNo, ((Integer) dayMap.getOrDefault(dayNo, 0)).intValue() + 1);

        String otaVersion = String.valueOf(event.getOtaVersion());
        otaMap.put(otaVersion, ((Integer) otaMap.getOrDefault(otaVersion, 0)).intValue() + 1);
    }

    /**
     * Same counting as tallyByDayAndOta; used for the vendor chart.
     */
    public static void tallyByDayAndOtaForSettings(LinkedHashMap dayMap, LinkedHashMap otaMap, StampEvent event) {
        String dayNo = event.getDayNo();
        dayMap.put(dayNo, ((Integer) dayMap.getOrDefault(dayNo, 0)).intValue() + 1);

        String otaVersion = String.valueOf(event.getOtaVersion());
        otaMap.put(otaVersion, ((Integer) otaMap.getOrDefault(otaVersion, 0)).intValue() + 1);
    }

    /**
     * Same counting as tallyByDayAndOta; used for the system stamp chart.
     */
    public static void tallyByDayAndOtaForReset(LinkedHashMap dayMap, LinkedHashMap otaMap, StampEvent event) {
        String dayNo = event.getDayNo();
        dayMap.put(dayNo, ((Integer) dayMap.getOrDefault(dayNo, 0)).intValue() + 1);

        String otaVersion = String.valueOf(event.getOtaVersion());
        otaMap.put(otaVersion, ((Integer) otaMap.getOrDefault(otaVersion, 0)).intValue() + 1);
    }

    /**
     * Produces {"version":15000100,"data":[{"type":key,"count":n},...]} in map iteration order; an
     * empty map gives an empty data array.
     */
    public final JsonObject buildCountJson(LinkedHashMap countMap) {
        JsonObject root = new JsonObject();
        root.addProperty("version", 15000100);
        JsonArray arr = new JsonArray();
        countMap.forEach((t, c) -> addCountEntry(arr, (String) t, (Integer) c));
        root.add("data", arr);
        return root;
    }

    public static void addCountEntry(JsonArray arr, String type, Integer count) {
        JsonObject obj = new JsonObject();
        obj.addProperty("type", type);
        obj.addProperty("count", count);
        arr.add(obj);
    }

    /**
     * Without "010114" events, the diagnosis result is set to NORMAL and no chart is added.
     * Otherwise, per-package counts of enabled events become chart "17070101".
     */
    public final void addDeveloperOptionsChart(Map stampEvents, DiagnosisData diagnosisData) {
        List developerOptionsList = (List) stampEvents.get("010114");
        if (developerOptionsList == null || developerOptionsList.isEmpty()) {
            diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
            return;
        }
        LinkedHashMap packageCountMap = new LinkedHashMap();
        // AtomicInteger serves as a counter the lambda can change, since a local int cannot be
        // reassigned inside it.
        AtomicInteger adbCount = new AtomicInteger();
        developerOptionsList.forEach(event -> countDeveloperOptionEvent(packageCountMap, adbCount, (StampEvent) event));
        // When at least one adb switch was turned on, the same text is appended to the params of
        // every error on the diagnosis. paramList is that same list, so the log shows the appended
        // entry.
        if (adbCount.get() > 0) {
            Iterator it = diagnosisData.getErrors().iterator();
            while (it.hasNext()) {
                ErrorData errorData = (ErrorData) it.next();
                List paramList = errorData.getParams();
                errorData.getParams().add("adb debug is open");
                Log.d(LOG_TAG, "getChartDataForDeveloprOptionsHistory: new params = " + paramList);
            }
        }
        addChart(diagnosisData.getCharts(), "17070101", buildCountJson(packageCountMap).toString());
    }

    /**
     * Only events whose "result" is "true" count. Example: (P, true, adb_enabled), (P, false,
     * adb_enabled) and (Q, true, other) give {P=1, Q=1} and adbCount 1.
     */
    public static void countDeveloperOptionEvent(LinkedHashMap packageCountMap, AtomicInteger adbCount, StampEvent event) {
        String enabled = event.getLogMapJson().optString("result");
        if ("true".equals(enabled)) {
            String packageName = event.getLogMapJson().optString("packageName");
            Log.d(LOG_TAG, "getChartDataForDeveloprOptionsHistory: key = " + packageName + " count = " + (((Integer) packageCountMap.getOrDefault(packageName, 0)).intValue() + 1));
            packageCountMap.put(packageName, ((Integer) packageCountMap.getOrDefault(packageName, 0)).intValue() + 1);
        }
        String keyName = event.getLogMapJson().optString("name");
        if ("true".equals(enabled) && ("adb_enabled".equals(keyName) || "adb_wifi_enabled".equals(keyName))) {
            adbCount.set(adbCount.get() + 1);
        }
    }

    /**
     * Loads events of the given ids recorded from the start of a recent-day window up to today,
     * then regroups them by event id into the caller's stampEventMap.
     */
    public final void loadStampEvents(List eventIds, HashMap stampEventMap) {
        List stampEventList = new ArrayList();
        try {
            Context context = ContextUtils.getContext();
            // Two scalar subqueries pick the same start day: the oldest of the latest 16 distinct
            // dayno values no older than 60 days, compared against strftime('%Y%m%d') strings.
            // They then take the min and max _id of rows from that day through today. Example:
            // with 20 distinct days in range, rows from the 16th newest day onward qualify; with
            // 5, all five days do. Event ids are inlined as quoted literals.
            String query = "eventid IN ('" + String.join("', '", eventIds) + "')" +
                    " AND _id BETWEEN (" +
                    "    SELECT min(_id)" +
                    "    FROM " + "systemstamp" +
                    "    WHERE dayno BETWEEN " +
                    "    (" +
                    "        SELECT dayno" +
                    "        FROM" +
                    "        (" +
                    "            SELECT DISTINCT dayno" +
                    "            FROM " + "systemstamp" +
                    "            WHERE dayno between strftime('%Y%m%d', date('now', '" + ("-" + 60) + " days')) and strftime('%Y%m%d', date('now'))" +
                    "            ORDER BY dayno DESC" +
                    "            LIMIT " + 16 +
                    "        )" +
                    "        ORDER BY dayno ASC" +
                    "        LIMIT 1" +
                    "    )" +
                    "    AND strftime('%Y%m%d', date('now'))" +
                    ")" +
                    "AND(" +
                    "    SELECT max(_id)" +
                    "    FROM " + "systemstamp" +
                    "    WHERE dayno BETWEEN " +
                    "    (" +
                    "        SELECT dayno" +
                    "        FROM" +
                    "        (" +
                    "            SELECT DISTINCT dayno" +
                    "            FROM " + "systemstamp" +
                    "            WHERE dayno between strftime('%Y%m%d', date('now','" + ("-" + 60) + " days')) and strftime('%Y%m%d', date('now'))" +
                    "            ORDER BY dayno DESC" +
                    "            LIMIT " + 16 +
                    "        )" +
                    "        ORDER BY dayno ASC" +
                    "        LIMIT 1" +
                    "    )" +
                    "    AND strftime('%Y%m%d', date('now'))" +
                    ");";

            // Rows come back ordered by _id, so each event list keeps recording order.
            Cursor cursor = context.getContentResolver().query(
                    UriConverter.parse("content://" + "SystemStampDbProvider" + "/" + "systemstamp"),
                    StampDbHelper.DB_COLUMNS, query, null, "_id asc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    StampEvent stampEvent = new StampEvent();
                    StampDbHelper.setValue(cursor, stampEvent);
                    stampEventList.add(stampEvent);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }

        // Existing lists are cleared, not removed, so keys already in the map stay present even
        // without matching rows. If the query failed, every list ends up empty.
        Iterator it = stampEventMap.entrySet().iterator();
        while (it.hasNext()) {
            ((List) ((Map.Entry) it.next()).getValue()).clear();
        }
        // An event whose id is not yet a key gets a new list through newEventList.
        for (StampEvent stampEvent : (List<StampEvent>) stampEventList) {
            ((List) stampEventMap.computeIfAbsent(stampEvent.getEventId(), k -> newEventList((String) k))).add(stampEvent);
        }
    }

    /**
     * The event id is ignored; each call returns a new empty list.
     */
    public static List newEventList(String eventId) {
        return new ArrayList();
    }

    /**
     * Fault-tree items that need a local result get a new DiagnosisData for the fault id from
     * DiagnosisDataUtils.
     */
    @Override
    public DiagnosisData onLocalDetect(String faultId) {
        return DiagnosisDataUtils.createDiagnosisData(faultId);
    }
}
