/*
 * Singleton detector that replaces both of its base class's steps. onBaseDetect skips events at or
 * before the last successful cache-and-memory cleanup, counts the rest per day and per hour, and
 * sums each package's reported memory. onAssembleResult marks the item ABNORMAL if any day result
 * is ABNORMAL, and attaches up to five packages with the largest summed memory. The three maps are
 * singleton state that onBaseDetect fills and onAssembleResult reads, so detect must run both
 * steps in that order and then clear the maps.
 */
package com.oplus.postmanservice.diagnosisengine.detect;

import android.util.ArrayMap;

import com.oplus.postmanservice.diagnosisengine.configdata.DiagnosisItemConfig;
import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.repair.RepairHistory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PerformanceLowMemDetect extends PerformanceBaseDetect {

    private static class SingleInstance {
        private static PerformanceLowMemDetect singleInstance = new PerformanceLowMemDetect();
    }

    public static PerformanceLowMemDetect getInstance() {
        return SingleInstance.singleInstance;
    }

    /**
     * Number of events seen per package label. It is filled during onBaseDetect and cleared with
     * the other maps.
     */
    private Map<String, Integer> mLowMemEventCountMap = new TreeMap<>();
    /**
     * Per package label, the sum of maxMemoryUsedSize over all counted events;
     * sortMaxMemUsedPackage ranks packages by it.
     */
    private Map<String, Integer> mPackageMemUsedCountMap = new TreeMap<>();
    private ArrayMap<Integer, OneDayResult> mDateResultMap = new ArrayMap<>();

    @Override
    public void detect(List<StampEvent> stampEventList, DiagnosisData data, DiagnosisItemConfig item) {
        onBaseDetect(stampEventList, mDateResultMap, item);
        onAssembleResult(mDateResultMap, data, item);
        mDateResultMap.clear();
        mPackageMemUsedCountMap.clear();
        mLowMemEventCountMap.clear();
    }

    @Override
    protected void onBaseDetect(List<StampEvent> stampEventList, ArrayMap<Integer, OneDayResult> stampMap,
                                DiagnosisItemConfig item) {
        OneDayResult oneDayResult;
        OneHourResult oneHourResult;
        for (StampEvent stamp : stampEventList) {
            // The timestamp string is parsed as epoch milliseconds. Events at or before the last
            // successful clear of cache and memory are ignored, so a cleanup resets what is
            // reported.
            if (Long.parseLong(stamp.getTimeStamp()) <= RepairHistory.getLastRepairSuccessTime(CLEAR_CACHE_AND_MEMORY)) {
                continue;
            }
            Map<String, String> logMap = getLogMapFromStampEvent(stamp);
            // Events whose log map cannot be read are skipped entirely and add nothing to any
            // counter.
            if (logMap == null) {
                continue;
            }
            String packageName = logMap.get("packageLabel");
            int packageMemUsed = getPackageMemUsed(logMap);
            int date = getDateFromStampEvent(stamp);
            int hour = getHourFromStampEvent(stamp);

            // A missing day or hour is created fresh and only stored by the puts at the end of the
            // loop body, so both new and existing objects end up in the maps.
            if (stampMap.containsKey(date)) {
                oneDayResult = stampMap.get(date);
            } else {
                oneDayResult = new OneDayResult(date);
            }

            if (oneDayResult.getHourMap().containsKey(hour)) {
                oneHourResult = oneDayResult.getHourMap().get(hour);
            } else {
                oneHourResult = new OneHourResult(date, hour);
            }

            if (mLowMemEventCountMap.containsKey(packageName)) {
                int oldCount = mLowMemEventCountMap.get(packageName);
                mLowMemEventCountMap.put(packageName, oldCount + 1);
            } else {
                mLowMemEventCountMap.put(packageName, 1);
            }

            if (mPackageMemUsedCountMap.containsKey(packageName)) {
                int oldCount = mPackageMemUsedCountMap.get(packageName);
                mPackageMemUsedCountMap.put(packageName, oldCount + packageMemUsed);
            } else {
                mPackageMemUsedCountMap.put(packageName, packageMemUsed);
            }

            // The day counter receives the configured per-day threshold; OneDayResult later
            // reports the day result that onAssembleResult checks.
            oneDayResult.countDaySum(item.getThresholdPerDay());
            oneDayResult.countPackageEvent(packageName);
            oneHourResult.countHourSum();
            oneHourResult.countPackageEventHour(packageName);
            oneDayResult.getHourMap().put(hour, oneHourResult);
            stampMap.put(date, oneDayResult);
        }
    }

    @Override
    protected void onAssembleResult(ArrayMap<Integer, OneDayResult> dateMap, DiagnosisData data, DiagnosisItemConfig item) {
        Boolean isAbnormal = false;
        for (Map.Entry<Integer, OneDayResult> entry : dateMap.entrySet()) {
            if (entry != null && entry.getValue() != null && entry.getKey() != null
                    && entry.getValue().getDiagnosisResult() == DiagnosisResult.ABNORMAL) {
                isAbnormal = true;
            }
        }
        // The parameter is a single string of the top packages, for example "a,\r\nc" when those
        // two have the largest sums.
        String[] param = new String[]{sortMaxMemUsedPackage(mPackageMemUsedCountMap)};
        String errorNo = item.getDiagnosisResult().get("SpLowMemory");
        setDiagnosisResult(data, isAbnormal ? DiagnosisResult.ABNORMAL : DiagnosisResult.NORMAL);
        // The error entry is added whether the result is NORMAL or ABNORMAL.
        addErrorData(data.getErrors(), errorNo, param, CLEAR_CACHE_AND_MEMORY);
    }

    /**
     * A missing or non-numeric maxMemoryUsedSize makes Integer.parseInt throw
     * NumberFormatException, so such an event adds 0 to its package's sum.
     */
    protected int getPackageMemUsed(Map<String, String> logMap) {
        int packageMemUsed = 0;
        try {
            packageMemUsed = Integer.parseInt(logMap.get("maxMemoryUsedSize"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return packageMemUsed;
    }

    /**
     * Sorts entries by value in descending order and joins the first min(size, 5) keys with
     * ",\r\n". For example {a=300, b=100, c=200} gives "a,\r\nc,\r\nb", and an empty map gives "".
     */
    protected String sortMaxMemUsedPackage(Map<String, Integer> packageMemUsed) {
        List<Map.Entry<String, Integer>> memUsedList = new ArrayList(packageMemUsed.entrySet());
        Collections.sort(memUsedList, (o1, o2) -> o2.getValue() - o1.getValue());
        String packageName = "";
        int max = packageMemUsed.size() < 5 ? packageMemUsed.size() : 5;
        for (int i = 0; i < max; i++) {
            if (packageName.equals("")) {
                packageName = memUsedList.get(i).getKey();
            } else {
                packageName = packageName + ",\r\n" + memUsedList.get(i).getKey();
            }
        }
        return packageName;
    }
}
