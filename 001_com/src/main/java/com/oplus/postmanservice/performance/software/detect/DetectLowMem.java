/*
 * Aggregates low-memory stamp events from the fault tree data for one configured stamp id. Each
 * event adds its maxMemoryUsedSize to a per-package sum, and bumps per-day and per-hour counters
 * in OneDayResult and OneHourResult. fillErrorParams then picks the five packages with the largest
 * sums and writes them as params on the first error. That only happens if the DiagnosisData is
 * already marked ABNORMAL. Both maps are instance fields that are never cleared, so repeated calls
 * on one instance keep adding to earlier totals.
 */
package com.oplus.postmanservice.performance.software.detect;

import android.util.ArrayMap;

import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.faulttree.bean.FaultTreeInfo;
import com.oplus.postmanservice.performance.software.detect.configdata.DiagnosisItemConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DetectLowMem extends DetectPerformanceBase {
    public final Map memoryUsageByPackage = new TreeMap<>();
    public final ArrayMap resultsByDay = new ArrayMap<>();

    @Override
    public void assembleDiagnosis(DiagnosisData diagnosisData, DiagnosisItemConfig itemConfig, FaultTreeInfo faultTreeInfo) {
        Map<String, List<StampEvent>> stampEventMap = faultTreeInfo.getStampEventMap();
        if (stampEventMap == null) {
            return;
        }
        List<StampEvent> eventList = stampEventMap.get(itemConfig.getStampId());
        if (eventList == null) {
            return;
        }
        for (StampEvent event : eventList) {
            accumulateStampEvent(itemConfig, event);
        }
        fillErrorParams(itemConfig, diagnosisData);
    }

    /**
     * Sorts descending: for values 300 (e1) and 500 (e2) it returns 200, so the 500 entry comes
     * first.
     */
    public static int compareByValueDesc(Map.Entry e1, Map.Entry e2) {
        return (int) e2.getValue() - (int) e1.getValue();
    }

    public final void accumulateStampEvent(DiagnosisItemConfig itemConfig, StampEvent event) {
        Map<String, Object> stampDataMap = event.getLogMapObject();
        if (stampDataMap == null) {
            return;
        }

        String packageName = toStr(stampDataMap.get("packageLabel"));
        int maxMemoryUsedSize = toInt(stampDataMap.get("maxMemoryUsedSize"));
        int day = toInt(event.getDayNo());
        int hour = toInt(event.getHour());
        OneDayResult dResult;
        // Existing day and hour entries are reused. New ones are created here and only stored by
        // the puts at the end of the method.
        if (resultsByDay.containsKey(day)) {
            dResult = (OneDayResult) resultsByDay.get(day);
        } else {
            dResult = new OneDayResult(day);
        }
        OneHourResult hResult;
        if (dResult.getHourMap().containsKey(hour)) {
            hResult = (OneHourResult) dResult.getHourMap().get(hour);
        } else {
            hResult = new OneHourResult(day, hour);
        }
        // Sums rather than keeps a maximum: an existing 120 plus an event's 80 stores 200.
        if (memoryUsageByPackage.containsKey(packageName)) {
            int oldMaxMemoryUsedSize = (int) memoryUsageByPackage.get(packageName);
            int newMaxMemoryUsedSize = oldMaxMemoryUsedSize + maxMemoryUsedSize;
            memoryUsageByPackage.put(packageName, newMaxMemoryUsedSize);
        } else {
            memoryUsageByPackage.put(packageName, maxMemoryUsedSize);
        }

        // The day total grows by the item's priority, while the hour total grows by one per event.
        dResult.incrementDaySum(itemConfig.getPriority());
        dResult.countPackage(packageName);
        hResult.incrementHourSum();
        hResult.countPackage(packageName);
        dResult.getHourMap().put(hour, hResult);
        resultsByDay.put(day, dResult);
    }

    /**
     * Sorts entries by summed usage, largest first, and joins up to five keys with ",\r\n".
     * Example: {a=200, b=500, c=50} gives "b,\r\na,\r\nc". An empty map returns "".
     */
    public String buildTopPackagesParam(Map packageInfoMap) {
        List<Map.Entry<String, Integer>> mapList = new ArrayList<>(packageInfoMap.entrySet());
        Collections.sort(mapList, (e1, e2) -> compareByValueDesc(e1, e2));
        String pkgArg = "";
        int pSize = 5;
        if (packageInfoMap.size() < 5) {
            pSize = packageInfoMap.size();
        }
        for (int i = 0; i < pSize; i++) {
            if (pkgArg.equals("")) {
                pkgArg = mapList.get(i).getKey();
            } else {
                pkgArg += ",\r\n" + mapList.get(i).getKey();
            }
        }
        return pkgArg;
    }

    /**
     * Intentionally empty: this detector drops no events for stuck apps.
     */
    @Override
    public void removeAppStuckEvents(String pkgName, List workEvents) {
    }

    /**
     * The package list is built every time, but it is only written when the result is ABNORMAL and
     * at least one error exists, and then only to the first error.
     */
    public final void fillErrorParams(DiagnosisItemConfig itemConfig, DiagnosisData diagnosisData) {
        String topAppArg = buildTopPackagesParam(memoryUsageByPackage);
        String[] singlePkgArg = new String[]{topAppArg};
        if (DiagnosisResult.ABNORMAL.getCode().equals(diagnosisData.getDiagnosisResult())
                && !diagnosisData.getErrors().isEmpty()) {
            ErrorData errorData = diagnosisData.getErrors().get(0);
            errorData.setParams(singlePkgArg);
        }
    }
}
