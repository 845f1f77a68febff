/*
 * Turns a list of stamped performance events into a day-and-hour diagnosis for one configured
 * item, plus error entries and a chart. A subclass's detect calls onBaseDetect first: each event's
 * log map is parsed, given causes by detectSingleEvent, and counted into per-day and per-hour
 * results and into the two shared cause and package tallies. The subclass then calls
 * onAssembleResult, which builds the chart JSON and sets the overall result; when a day is
 * abnormal it also adds errors ranked from those tallies. onAssembleResult clears the tallies at
 * its end, so the two calls must come in that order for each run.
 */
package com.oplus.postmanservice.diagnosisengine.detect;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.diagnosisengine.PerformanceDetectManager;
import com.oplus.postmanservice.diagnosisengine.configdata.DiagnosisItemConfig;
import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.resultdata.ChartData;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.repair.RepairHistory;
import com.oplus.postmanservice.common.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PerformanceBaseDetect {
    private static final String TAG = PerformanceBaseDetect.class.getSimpleName();

    /**
     * Event count per package label, summed over every day of the current run; a TreeMap, so
     * entries with equal counts keep key order after the stable sort in sortArrayMapValue.
     */
    protected Map<String, Integer> mPackageEventCountMap = new TreeMap<>();
    /**
     * Count per cause key over the whole run; one event can add to several causes. It is read by
     * assembleErrorString and emptied by onAssembleResult.
     */
    protected Map<String, Integer> mCauseCountMap = new TreeMap<>();
    /**
     * Repair id for clearing cache and memory; its last success time also decides which events get
     * the memory, storage and app causes.
     */
    protected static final String CLEAR_CACHE_AND_MEMORY = "0201";

    /**
     * Entry point for each concrete detector; it fills diagnosisData using the helpers below.
     */
    public abstract void detect(List<StampEvent> eventList, DiagnosisData diagnosisData, DiagnosisItemConfig itemConfig);

    /**
     * Wraps one error number, its display params and a comma-joined repair id list into an
     * ErrorData and appends it to the caller's list.
     */
    protected void addErrorData(List<ErrorData> errors, String errorId, String[] params, String repairList) {
        ErrorData errorData = new ErrorData();
        errorData.setErrorNo(errorId);
        errorData.setParams(params);
        errorData.setRepairList(repairList);
        errors.add(errorData);
    }

    /**
     * Adds a chart keyed by the diagnosis id; the version and type strings are fixed for every
     * chart built here.
     */
    protected void addChartData(List<ChartData> charts, String diagnosisId, String chartData) {
        ChartData chart = new ChartData();
        chart.setChartId(diagnosisId);
        chart.setChartVersion("V0.1");
        chart.setChartType("01");
        chart.setChartData(chartData);
        charts.add(chart);
    }

    protected void setDiagnosisResult(DiagnosisData diagnosisData, DiagnosisResult result) {
        diagnosisData.setDiagnosisResult(result.getCode());
    }

    /**
     * Buckets each event by day and by hour, and updates both the shared run-wide tallies and the
     * per-day and per-hour counters. Events whose log map parses to null are skipped and are not
     * counted anywhere. dayResults belongs to the caller and keeps growing across calls until
     * onAssembleResult reads it.
     */
    protected void onBaseDetect(List<StampEvent> eventList, ArrayMap<Integer, OneDayResult> dayResults, DiagnosisItemConfig itemConfig) {
        for (StampEvent event : eventList) {
            Map<String, String> map = getLogMapFromStampEvent(event);
            if (map == null) {
                continue;
            }
            String packageLabel = map.get("packageLabel");
            int dayNo = getDateFromStampEvent(event);
            int hourNo = getHourFromStampEvent(event);

            // Reuse the day bucket if one already exists; a new one only joins dayResults at the
            // end of this iteration.
            PerformanceBaseDetect.OneDayResult dayResult;
            if (dayResults.containsKey(dayNo)) {
                dayResult = dayResults.get(dayNo);
            } else {
                dayResult = new PerformanceBaseDetect.OneDayResult(dayNo);
            }

            PerformanceBaseDetect.OneHourResult hourResult;
            if (dayResult.getHourMap().containsKey(hourNo)) {
                hourResult = dayResult.getHourMap().get(hourNo);
            } else {
                hourResult = new PerformanceBaseDetect.OneHourResult(dayNo, hourNo);
            }

            // The event timestamp is compared with the last clear-cache repair time to decide
            // which causes apply.
            ArrayList<String> causeList = detectSingleEvent(map, Long.parseLong(event.getTimeStamp()));

            if (mPackageEventCountMap.containsKey(packageLabel)) {
                int count = mPackageEventCountMap.get(packageLabel) + 1;
                mPackageEventCountMap.put(packageLabel, count);
            } else {
                mPackageEventCountMap.put(packageLabel, 1);
            }

            for (String itemCause : causeList) {
                if (mCauseCountMap.containsKey(itemCause)) {
                    int count = mCauseCountMap.get(itemCause) + 1;
                    mCauseCountMap.put(itemCause, count);
                } else {
                    mCauseCountMap.put(itemCause, 1);
                }
            }

            // Increments the day count and may mark the day abnormal once it passes the configured
            // daily threshold.
            dayResult.countDaySum(itemConfig.getThresholdPerDay());
            dayResult.countPackageEvent(packageLabel);
            dayResult.countPackageEventCause(packageLabel, causeList);
            hourResult.countHourSum();
            hourResult.countPackageEventHour(packageLabel);
            hourResult.countCauseSumHour(causeList);
            hourResult.countPackageEventCauseHour(packageLabel, causeList);
            // Both puts run for every event so that buckets created above are stored; putting an
            // existing bucket back again does no harm.
            dayResult.putHourMapContent(hourNo, hourResult);
            dayResults.put(dayNo, dayResult);
        }
    }

    /**
     * Builds the list of cause keys for one event. CPU throttling is split by skin temperature,
     * and a beta build is always checked. Memory, storage and app causes count only for events
     * after the last successful clear-cache repair, so problems that repair already handled are
     * not reported again. The list is never empty: with no cause found it holds "Unknown".
     */
    protected ArrayList<String> detectSingleEvent(Map<String, String> map, long timestamp) {
        ArrayList<String> causeList = new ArrayList<>();
        // The defaults are above both thresholds, so a missing or unparsable value never adds
        // LowMemory or LowStorage.
        int memAvailable = Integer.MAX_VALUE;
        int storageAvailable = Integer.MAX_VALUE;

        try {
            // If memory parses but storage does not, memory keeps its parsed value and storage
            // keeps its default.
            memAvailable = Integer.parseInt(map.get("memAvailable"));
            storageAvailable = Integer.parseInt(map.get("storageAvailable"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        boolean isCpuFreqReduced = isCpuFreqReduced(map);
        if (isCpuFreqReduced) {
            if (isHighTempOnDevice(map)) {
                causeList.add("CPUReduceTemp");
            } else {
                causeList.add("CPUReduce");
            }
        }

        if ("true".equals(map.get("isBetaVersion"))) {
            causeList.add("BetaVersion");
        }

        if (timestamp > RepairHistory.getLastRepairSuccessTime(CLEAR_CACHE_AND_MEMORY)) {
            // For example, memAvailable 512 adds LowMemory and storageAvailable 20000 adds
            // nothing, since each is compared with its own fixed threshold.
            if (memAvailable < 600) {
                causeList.add("LowMemory");
            }
            if (storageAvailable < 10240) {
                causeList.add("LowStorage");
            }

            if ("true".equals(map.get("hasInstalledDamageApp"))) {
                causeList.add("DamageApp");
            }

            if ("true".equals(map.get("isEnableZoomGesture"))) {
                causeList.add("ZoomGesture");
            }

            if ("true".equals(map.get("tooManyThirdPartyApp"))) {
                causeList.add("tooManyThirdPartyApp");
            }

            if ("true".equals(map.get("tooManyAutoLaunch"))) {
                causeList.add("tooManyAutoLaunch");
            }
        }

        if (causeList.isEmpty()) {
            causeList.add("Unknown");
        }

        return causeList;
    }

    /**
     * Builds the chart as date string to {children, name, value}, where children maps hour strings
     * such as "9:00" to each hour's app labels, causes and count. The chart and the errors are
     * added only when at least one day is ABNORMAL. The result is NORMAL when the errors list is
     * empty, and otherwise depends on the abnormal flag. Errors already placed in the list before
     * this call also count toward that choice. The shared tallies are cleared at the end so the
     * next run starts from zero.
     */
    protected void onAssembleResult(ArrayMap<Integer, OneDayResult> dayResults, DiagnosisData diagnosisData,
                                    DiagnosisItemConfig itemConfig) throws JSONException {
        JSONObject chartJSON = new JSONObject();
        Boolean isAbnormal = false;

        for (Map.Entry<Integer, OneDayResult> day : dayResults.entrySet()) {
            if (day == null || day.getValue() == null || day.getKey() == null) {
                continue;
            }

            // One day over its threshold is enough to make the whole item abnormal.
            if (day.getValue().getDiagnosisResult() == DiagnosisResult.ABNORMAL) {
                isAbnormal = true;
            }

            JSONObject categoryJSON = new JSONObject();
            ArrayMap<Integer, PerformanceBaseDetect.OneHourResult> hourArrayMap = day.getValue().getHourMap();
            // A day without an hour map still sets the abnormal flag above, but is left out of the
            // chart.
            if (hourArrayMap == null) {
                continue;
            }
            JSONObject childrenJSON = new JSONObject();

            for (Map.Entry<Integer, PerformanceBaseDetect.OneHourResult> hour : hourArrayMap.entrySet()) {
                JSONObject nameJSON = new JSONObject();
                nameJSON.put("apklabels", hour.getValue().getApkLabelsString());
                nameJSON.put("category", hour.getValue().getDateInString());
                nameJSON.put("explist", hour.getValue().getCauseString(itemConfig.getDiagnosisReason()));
                nameJSON.put("name", hour.getValue().getHourInString());
                nameJSON.put("value", hour.getValue().getHourSum());
                // Keys are hour strings, so a repeated hour within one day overwrites the earlier
                // entry in the JSON object.
                childrenJSON.put(hour.getValue().getHourInString(), nameJSON);
            }

            categoryJSON.put("children", childrenJSON);
            categoryJSON.put("name", day.getValue().getDateInString());
            categoryJSON.put("value", day.getValue().getDaySum());
            chartJSON.put(day.getValue().getDateInString(), categoryJSON);
        }

        if (isAbnormal) {
            addChartData(diagnosisData.getCharts(), itemConfig.getDiagnosisId(), chartJSON.toString());
            assembleErrorString(itemConfig, diagnosisData);
        }

        if (diagnosisData.getErrors().isEmpty()) {
            setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
        } else {
            setDiagnosisResult(diagnosisData, isAbnormal ? DiagnosisResult.ABNORMAL : DiagnosisResult.NORMAL);
        }

        mPackageEventCountMap.clear();
        mCauseCountMap.clear();
    }

    /**
     * Reports throttling when any cluster's current maximum frequency is below its original
     * maximum. Integer.parseInt throws NumberFormatException for null or non-numeric text, so
     * parsing stops at the first bad field. That field and every field after it stay 0 and compare
     * equal (0 < 0 is false), so they cannot flag throttling. Clusters parsed before it are still
     * compared.
     */
    protected boolean isCpuFreqReduced(Map<String, String> map) {
        int littleClusterMaxFreq = 0;
        int originalLittleClusterMaxFreq = 0;
        int bigClusterMaxFreq = 0;
        int originalBigClusterMaxFreq = 0;
        int superBigClusterMaxFreq = 0;
        int originalSuperBigClusterMaxFreq = 0;

        try {
            littleClusterMaxFreq = Integer.parseInt(map.get("cpuLittleClusterMaxFreq"));
            originalLittleClusterMaxFreq = Integer.parseInt(map.get("cpuOriginalLittleClusterMaxFreq"));
            bigClusterMaxFreq = Integer.parseInt(map.get("cpuBigClusterMaxFreq"));
            originalBigClusterMaxFreq = Integer.parseInt(map.get("cpuOriginalBigClusterMaxFreq"));
            superBigClusterMaxFreq = Integer.parseInt(map.get("cpuSuperBigClusterMaxFreq"));
            originalSuperBigClusterMaxFreq = Integer.parseInt(map.get("cpuOriginalSuperBigClusterMaxFreq"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return (littleClusterMaxFreq < originalLittleClusterMaxFreq || bigClusterMaxFreq < originalBigClusterMaxFreq
                || superBigClusterMaxFreq < originalSuperBigClusterMaxFreq);
    }

    /**
     * A value that fails to parse stays 0 and is not high. Examples: 46000 or 46 counts as high;
     * 45000, 45 or 150 does not.
     */
    protected boolean isHighTempOnDevice(Map<String, String> map) {
        float skinTemp = 0;
        try {
            skinTemp = Float.parseFloat(map.get("skinTemp"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // the value may come either in thousandths of a degree or in whole degrees
        return (skinTemp > 45000 || (skinTemp < 100 && skinTemp > 45));
    }

    /**
     * Parses the event's JSON log map with Gson; values are read afterwards as strings by key.
     */
    protected Map<String, String> getLogMapFromStampEvent(StampEvent event) {
        Gson gson = new Gson();
        return gson.fromJson(event.getLogMap(), new TypeToken<HashMap<String, Object>>() {
        }.getType());
    }

    /**
     * Day number as stored on the event; a value that is not a number falls back to 0, so such
     * events are grouped under day 0.
     */
    protected int getDateFromStampEvent(StampEvent event) {
        int dayNo = 0;
        try {
            dayNo = Integer.parseInt(event.getDayNo());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return dayNo;
    }

    /**
     * Hour of the event; a value that is not a number falls back to hour 0.
     */
    protected int getHourFromStampEvent(StampEvent event) {
        int hourNo = 0;
        try {
            hourNo = Integer.parseInt(event.getHour());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return hourNo;
    }

    /**
     * Ranks entries by count, highest first, keeps the top five and joins them as "rank.label
     * xcount" separated by ",\r\n". Type 1, or an empty reason map, prints the raw keys. Type 2
     * replaces each key with its reason text and drops keys that have no text. Example with type
     * 1: {A=3, B=5} gives "1.B x5,\r\n2.A x3".
     */
    protected String sortArrayMapValue(Map<String, Integer> mapCount, ArrayMap<String, String> arrayMap, int type) {
        String mapString = "";
        List<Map.Entry<String, Integer>> arrayList = new ArrayList<>(mapCount.entrySet());
        // Descending by count; the sort is stable, so entries with equal counts keep the input
        // map's order.
        Collections.sort(arrayList, (o1, o2) -> (o2.getValue() - o1.getValue()));
        int mapSize = Math.min(mapCount.size(), 5);

        if (type == 1 || arrayMap.isEmpty()) {
            for (int i = 0; i < mapSize; ++i) {
                if (mapString.equals("")) {
                    mapString = (i + 1) + "." + arrayList.get(i).getKey() + " x" + arrayList.get(i).getValue();
                } else {
                    mapString = mapString + ",\r\n" + (i + 1) + "." + arrayList.get(i).getKey() + " x" + arrayList.get(i).getValue();
                }
            }
        } else if (type == 2) {
            for (int i = 0; i < mapSize; ++i) {
                // The rank printed is the position in the sorted list, so it is kept even when an
                // earlier key is dropped.
                String temp = arrayMap.get(arrayList.get(i).getKey());
                if (TextUtils.isEmpty(temp)) {
                    Log.w(TAG, "diagnosis reason=" + temp);
                    continue;
                }
                if (mapString.equals("")) {
                    mapString = (i + 1) + "." + temp + " x" + arrayList.get(i).getValue();
                } else {
                    mapString = mapString + ",\r\n" + (i + 1) + "." + temp + " x" + arrayList.get(i).getValue();
                }
            }
        }

        return mapString;
    }

    /**
     * Builds the shared error params (top packages and top reasons), then adds one error for each
     * of the five most frequent causes that has a result code in the config. Every error added
     * here carries the same params and gets its own repair id from getRepairId.
     */
    protected void assembleErrorString(DiagnosisItemConfig itemConfig, DiagnosisData diagnosisData) {
        ArrayMap<String, String> arrayMap = itemConfig.getDiagnosisReason();
        String packageEventString = sortArrayMapValue(mPackageEventCountMap, arrayMap, 1);
        String causeString = sortArrayMapValue(mCauseCountMap, arrayMap, 2);

        String[] errorParams = {packageEventString, causeString};

        List<Map.Entry<String, Integer>> arrayList = new ArrayList<>(mCauseCountMap.entrySet());
        Collections.sort(arrayList, (o1, o2) -> (o2.getValue() - o1.getValue()));
        // Limits the ranking to at most five causes, or fewer when fewer causes were seen.
        int arrayCount = 5;
        if (mCauseCountMap.size() < 5) {
            arrayCount = mCauseCountMap.size();
        }
        for (int i = 0; i < arrayCount; ++i) {
            String key = arrayList.get(i).getKey();

            if (itemConfig.getDiagnosisResult().containsKey(key)) {
                addErrorData(diagnosisData.getErrors(), itemConfig.getDiagnosisResult().get(key), errorParams, getRepairId(key));
            }
        }
    }

    /**
     * Maps a cause key to its repair id. Null or empty input returns null; causes with no repair,
     * and BetaVersion with no OTA update pending, return an empty string.
     */
    private String getRepairId(String causeKey) {
        String repairId = null;
        if (causeKey == null || "".equals(causeKey)) {
            return repairId;
        }

        switch (causeKey) {
            case "LowMemory": {
                // The repair whose last success time gates the memory causes in
                // detectSingleEvent.
                repairId = CLEAR_CACHE_AND_MEMORY;
                break;
            }
            case "DamageApp": {
                repairId = "0202";
                break;
            }
            case "BetaVersion": {
                if (PerformanceDetectManager.isOtaHasUpdate(PostmanApplication.getAppContext())) {
                    repairId = "0203";
                } else {
                    repairId = "";
                }
                break;
            }
            case "ZoomGesture": {
                repairId = "0204";
                break;
            }
            default: {
                repairId = "";
                break;
            }
        }
        return repairId;
    }

    /**
     * Joins the repair ids for the causes present, with commas, in a fixed order that does not
     * depend on the counts. Example: a map holding LowMemory and ZoomGesture gives "0201,0204". A
     * null or empty map gives "".
     */
    protected String assembleRepairList(Map<String, Integer> causeMap) {
        String repairList = "";
        if (causeMap == null || causeMap.isEmpty()) {
            return repairList;
        }

        if (causeMap.containsKey("LowMemory")) {
            repairList = assembleString(repairList, CLEAR_CACHE_AND_MEMORY);
        }

        if (causeMap.containsKey("DamageApp")) {
            repairList = assembleString(repairList, "0202");
        }

        // A beta build only gets a repair when an OTA update is available.
        if (causeMap.containsKey("BetaVersion")) {
            if (PerformanceDetectManager.isOtaHasUpdate(PostmanApplication.getAppContext())) {
                repairList = assembleString(repairList, "0203");
            }
        }

        if (causeMap.containsKey("ZoomGesture")) {
            repairList = assembleString(repairList, "0204");
        }

        return repairList;
    }

    /**
     * Appends repairId to the comma list and ignores null or empty ids, so no stray commas appear.
     */
    private String assembleString(String repairString, String repairId) {
        if (repairId == null || "".equals(repairId)) {
            return repairString;
        }
        if (repairString.equals("")) {
            return repairId;
        } else {
            repairString += ("," + repairId);
            return repairString;
        }
    }

    /**
     * Returns the key with the highest count, or "" for an empty map; ties go to whichever tied
     * key comes first in the map's iteration order.
     */
    protected String getTop1Cause(Map<String, Integer> causeMap) {
        List<Map.Entry<String, Integer>> arrayList = new ArrayList<>(causeMap.entrySet());
        Collections.sort(arrayList, (o1, o2) -> (o2.getValue() - o1.getValue()));
        if (arrayList.isEmpty() || arrayList.get(0) == null) {
            return "";
        }
        return arrayList.get(0).getKey();
    }

    /**
     * Counters for one day: total events, events per package, causes per package, and the hour
     * buckets. The day becomes ABNORMAL once its count passes the threshold and is not reset by
     * the counting code.
     */
    protected class OneDayResult {
        private final int mDate;
        private int mDaySum;
        private DiagnosisResult mResult;
        private ArrayMap<String, Integer> mPackageSumMap;
        private ArrayMap<String, ArrayMap<String, Integer>> mPackageCauseSumMap;
        private ArrayMap<Integer, PerformanceBaseDetect.OneHourResult> mHourMap;

        OneDayResult(int dayNo) {
            mDaySum = 0;
            mResult = DiagnosisResult.NORMAL;
            mDate = dayNo;
            mPackageSumMap = new ArrayMap<>();
            mPackageCauseSumMap = new ArrayMap<>();
            mHourMap = new ArrayMap<>();
        }

        int getDate() {
            return mDate;
        }

        /**
         * Formats an eight-digit day number with dashes, e.g. 12345678 becomes "1234-56-78"; a
         * value with fewer than eight digits is returned unchanged.
         */
        String getDateInString() {
            String orgDate = String.valueOf(mDate);
            try {
                return orgDate.replaceAll("(?i)(\\d{4})(\\d{2})(\\d{2})", "$1-$2-$3");
            } catch (PatternSyntaxException e) {
                return String.valueOf(mDate);
            } catch (IllegalArgumentException e) {
                return String.valueOf(mDate);
            } catch (IndexOutOfBoundsException e) {
                return String.valueOf(mDate);
            }
        }

        /**
         * Example: with threshold 3, events one to three leave the day NORMAL and the fourth event
         * marks it ABNORMAL.
         */
        void countDaySum(int thresholdPerDay) {
            mDaySum++;
            if (mDaySum > thresholdPerDay) {
                mResult = DiagnosisResult.ABNORMAL;
            }
        }

        int getDaySum() {
            return mDaySum;
        }

        void setDiagnosisResult(DiagnosisResult result) {
            mResult = result;
        }

        DiagnosisResult getDiagnosisResult() {
            return mResult;
        }

        void countPackageEvent(String packageLabel) {
            if (mPackageSumMap.containsKey(packageLabel)) {
                int count = mPackageSumMap.get(packageLabel) + 1;
                mPackageSumMap.put(packageLabel, count);
            } else {
                mPackageSumMap.put(packageLabel, 1);
            }
        }

        ArrayMap<String, Integer> getPackageEventSumMap() {
            return mPackageSumMap;
        }

        /**
         * Adds one to each cause for this package, creating the package's inner map the first time
         * it is seen.
         */
        void countPackageEventCause(String packageLabel, ArrayList<String> causeList) {
            if (mPackageCauseSumMap.containsKey(packageLabel)) {
                ArrayMap<String, Integer> packageCause = mPackageCauseSumMap.get(packageLabel);
                for (String itemCause : causeList) {
                    if (packageCause.containsKey(itemCause)) {
                        int count = packageCause.get(itemCause) + 1;
                        packageCause.put(itemCause, count);
                    } else {
                        packageCause.put(itemCause, 1);
                    }
                }
            } else {
                ArrayMap<String, Integer> packageCause = new ArrayMap<>();
                for (String itemCause : causeList) {
                    if (packageCause.containsKey(itemCause)) {
                        int count = packageCause.get(itemCause) + 1;
                        packageCause.put(itemCause, count);
                    } else {
                        packageCause.put(itemCause, 1);
                    }
                }
                mPackageCauseSumMap.put(packageLabel, packageCause);
            }
        }

        ArrayMap<String, ArrayMap<String, Integer>> getPackageCauseSumMap() {
            return mPackageCauseSumMap;
        }

        void putHourMapContent(int hour, PerformanceBaseDetect.OneHourResult hourResult) {
            mHourMap.put(hour, hourResult);
        }

        ArrayMap<Integer, PerformanceBaseDetect.OneHourResult> getHourMap() {
            return mHourMap;
        }

        @Override
        public String toString() {
            return "OneDayResult{" + "mDate=" + getDateInString() + ", mDaySum=" + mDaySum + ", mResult=" + mResult +
                    ", mPackageSumMap=" + mPackageSumMap + ", mPackageCauseSumMap=" + mPackageCauseSumMap +
                    ", mHourMap=" + mHourMap + '}';
        }
    }

    /**
     * Counters for one hour of one day: total events, events per package, per cause and per
     * package-cause pair. The chart reads its count, cause text and app labels.
     */
    protected class OneHourResult {
        private final int mDate;
        private final int mHour;
        private int mHourSum;
        private DiagnosisResult mResult;
        private ArrayMap<String, Integer> mPackageHourSumMap;
        private ArrayMap<String, ArrayMap<String, Integer>> mPackageCauseHourSumMap;
        private ArrayMap<String, Integer> mCauseHourSumMap;

        OneHourResult(int dayNo, int hourNo) {
            mHourSum = 0;
            mResult = DiagnosisResult.NORMAL;
            mDate = dayNo;
            mHour = hourNo;
            mPackageHourSumMap = new ArrayMap<>();
            mPackageCauseHourSumMap = new ArrayMap<>();
            mCauseHourSumMap = new ArrayMap<>();
        }

        int getDate() {
            return mDate;
        }

        /**
         * Same date format as the day bucket, so chart hour entries share the day's category
         * string.
         */
        String getDateInString() {
            String orgDate = String.valueOf(mDate);
            try {
                return orgDate.replaceAll("(?i)(\\d{4})(\\d{2})(\\d{2})", "$1-$2-$3");
            } catch (PatternSyntaxException e) {
                return String.valueOf(mDate);
            } catch (IllegalArgumentException e) {
                return String.valueOf(mDate);
            } catch (IndexOutOfBoundsException e) {
                return String.valueOf(mDate);
            }
        }

        int getHour() {
            return mHour;
        }

        /**
         * Hour number without zero padding, e.g. 9 gives "9:00"; it is also the key for this hour
         * in the chart JSON.
         */
        String getHourInString() {
            return mHour + ":00";
        }

        void countHourSum() {
            mHourSum++;
        }

        int getHourSum() {
            return mHourSum;
        }

        void setDiagnosisResult(DiagnosisResult result) {
            mResult = result;
        }

        DiagnosisResult getDiagnosisResult() {
            return mResult;
        }

        void countPackageEventHour(String packageLabel) {
            if (mPackageHourSumMap.containsKey(packageLabel)) {
                int count = mPackageHourSumMap.get(packageLabel) + 1;
                mPackageHourSumMap.put(packageLabel, count);
            } else {
                mPackageHourSumMap.put(packageLabel, 1);
            }
        }

        ArrayMap<String, Integer> getPackageEventHourSumMap() {
            return mPackageHourSumMap;
        }

        void countCauseSumHour(ArrayList<String> causeList) {
            for (String itemCause : causeList) {
                if (mCauseHourSumMap.containsKey(itemCause)) {
                    int count = mCauseHourSumMap.get(itemCause) + 1;
                    mCauseHourSumMap.put(itemCause, count);
                } else {
                    mCauseHourSumMap.put(itemCause, 1);
                }
            }
        }

        ArrayMap<String, Integer> getCauseHourSumMap() {
            return mCauseHourSumMap;
        }

        /**
         * Lists each cause as "text xcount". Each new entry goes in front of the previous ones, so
         * the output is in reverse of the map's iteration order. With a reason map, a key that has
         * no text falls back to the raw key, so no cause is dropped here.
         */
        String getCauseString(ArrayMap<String, String> causeArrayMap) {
            String causeString = "";
            if (causeArrayMap.isEmpty()) {
                for (Map.Entry<String, Integer> cause : mCauseHourSumMap.entrySet()) {
                    String newCauseString = cause.getKey() + " x" + cause.getValue();
                    if (causeString.equals("")) {
                        causeString = newCauseString;
                    } else {
                        causeString = newCauseString + ",\r\n" + causeString;
                    }
                }
            } else {
                for (Map.Entry<String, Integer> cause : mCauseHourSumMap.entrySet()) {
                    String temp = causeArrayMap.get(cause.getKey());
                    temp = TextUtils.isEmpty(temp) ? cause.getKey() : temp;
                    String newCauseString = temp + " x" + cause.getValue();
                    if (causeString.equals("")) {
                        causeString = newCauseString;
                    } else {
                        causeString = newCauseString + ",\r\n" + causeString;
                    }
                }
            }

            return causeString;
        }

        /**
         * Adds one to each cause for this package within the hour, creating the inner map on first
         * sight of the package.
         */
        void countPackageEventCauseHour(String packageLabel, ArrayList<String> causeList) {
            if (mPackageCauseHourSumMap.containsKey(packageLabel)) {
                ArrayMap<String, Integer> packageCause = mPackageCauseHourSumMap.get(packageLabel);
                for (String itemCause : causeList) {
                    if (packageCause.containsKey(itemCause)) {
                        int count = packageCause.get(itemCause) + 1;
                        packageCause.put(itemCause, count);
                    } else {
                        packageCause.put(itemCause, 1);
                    }
                }
            } else {
                ArrayMap<String, Integer> packageCause = new ArrayMap<>();
                for (String itemCause : causeList) {
                    if (packageCause.containsKey(itemCause)) {
                        int count = packageCause.get(itemCause) + 1;
                        packageCause.put(itemCause, count);
                    } else {
                        packageCause.put(itemCause, 1);
                    }
                }
                mPackageCauseHourSumMap.put(packageLabel, packageCause);
            }
        }

        ArrayMap<String, ArrayMap<String, Integer>> getPackageCauseHourSumMap() {
            return mPackageCauseHourSumMap;
        }

        /**
         * Lists the distinct package labels seen in this hour, joined by ",\r\n" in reverse
         * iteration order; it holds no counts.
         */
        String getApkLabelsString() {
            String labelsString = "";
            for (Map.Entry<String, Integer> entryPackage : mPackageHourSumMap.entrySet()) {
                String packageLabel = entryPackage.getKey();
                if (labelsString.equals("")) {
                    labelsString = packageLabel;
                } else {
                    labelsString = packageLabel + ",\r\n" + labelsString;
                }
            }
            return labelsString;
        }

        @Override
        public String toString() {
            return "OneHourResult{" + "mDate=" + getDateInString() + ", mHour=" + getHourInString() + ", mHourSum=" + mHourSum +
                    ", mResult=" + mResult + ", mPackageHourSumMap=" + mPackageHourSumMap + ", mPackageCauseHourSumMap=" +
                    mPackageCauseHourSumMap + ", mCauseHourSumMap=" + mCauseHourSumMap + '}';
        }
    }
}
