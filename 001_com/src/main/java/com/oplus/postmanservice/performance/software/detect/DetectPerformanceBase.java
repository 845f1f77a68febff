/*
 * Turns one diagnosis item's stamp events into a day-by-hour chart and a capped error list on a
 * DiagnosisData. assembleDiagnosis takes the events for the config's stamp id and counts each
 * event's package label overall. accumulateEvent then files each event into OneDayResult and
 * OneHourResult buckets, using causes found by findCausesForEvent. assembleResult turns the
 * buckets into nested JSON, and only if some day exceeded the config's priority count does it add
 * the chart and call fillErrors, which uses buildPackageSummary and buildCauseSummary.
 * removeAppStuckEvents is a separate filter that drops events coinciding with recorded app stucks,
 * for three fault-tree node numbers.
 */
package com.oplus.postmanservice.performance.software.detect;

import android.util.ArrayMap;

import com.oplus.postmanservice.common.constant.RepairItem;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.DateUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.BaseStampDetect;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.faulttree.bean.ErrorNodeInfo;
import com.oplus.postmanservice.faulttree.bean.FaultTreeInfo;
import com.oplus.postmanservice.performance.AppStuckUtils;
import com.oplus.postmanservice.performance.PerformanceDetectManager;
import com.oplus.postmanservice.performance.software.detect.configdata.AppStuckItem;
import com.oplus.postmanservice.performance.software.detect.configdata.DiagnosisItemConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DetectPerformanceBase extends BaseStampDetect {
    public static final String TAG = "DetectPerformanceBase";

    /**
     * Orders entries by value, highest first: for values 3 and 7 it returns 7 - 3 = 4, so the
     * entry holding 3 sorts after the one holding 7.
     */
    public static int compareEntryValuesDesc(Map.Entry<?, Integer> entry1, Map.Entry<?, Integer> entry2) {
        return entry2.getValue() - entry1.getValue();
    }

    /**
     * True when the two values differ by at most 5000 either way: 10000 against 14000 gives -4000
     * and passes, while 10000 against 15001 gives -5001 and fails. subtractExact throws
     * ArithmeticException rather than wrapping when the difference overflows a long.
     */
    public boolean isWithinTolerance(long a, long b) {
        long diff = Math.subtractExact(a, b);
        return diff >= -5000L && diff <= 5000L;
    }

    /**
     * Replaces the result's errors with at most five entries, and every entry gets the same two
     * params. buildCauseSummary runs first and sorts errorNodeInfoList in place by descending error
     * count, so the loop below takes the five highest-count nodes.
     */
    public final void fillErrors(Map<String, Integer> packageLabelMap, List<ErrorNodeInfo> errorNodeInfoList,
                            DiagnosisItemConfig diagnosisItemConfig, DiagnosisData result) {
        // Clearing first means the call replaces whatever errors the result already held instead
        // of adding to them.
        result.getErrors().clear();

        int maxErrorSize = 5;
        String packageSummary = buildPackageSummary(packageLabelMap);
        String reasonSummary = buildCauseSummary(errorNodeInfoList, diagnosisItemConfig);
        String[] params = new String[]{packageSummary, reasonSummary};

        //add errorNo to diagnosis result
        int min = Math.min(errorNodeInfoList.size(), maxErrorSize);
        for (int i = 0; i < min; i++) {
            ErrorNodeInfo errorNodeInfo = errorNodeInfoList.get(i);
            // Each node's repair number goes through filterRepairNo, so an OTA repair suggestion
            // becomes null when no OTA update is available.
            addErrorDataWithParams(result.getErrors(), errorNodeInfo.getErrorNo(), params, filterRepairNo(errorNodeInfo.getRepairNo()));
        }
    }

    /**
     * Decides whether removeAppStuckEvents filters anything; only these three fault-tree node
     * numbers qualify, and any other value, null included, gives false.
     */
    public boolean isAppStuckError(String errorFaultTreeNodeNo) {
        return "020108".equals(errorFaultTreeNodeNo) || "020106".equals(errorFaultTreeNodeNo) || "020101".equals(errorFaultTreeNodeNo);
    }

    /**
     * Only RepairItem.OTA_UPDATE is ever altered, and only when PerformanceDetectManager reports
     * no OTA update for the app context; every other value, null included, comes back unchanged.
     */
    public final String filterRepairNo(String repairNo) {
        if (RepairItem.OTA_UPDATE.equals(repairNo) && !PerformanceDetectManager.hasOtaUpdate(ContextUtils.getContext())) {
            return null;
        }
        return repairNo;
    }

    /**
     * Collects the cause of every error node whose filtered event lists contain this event,
     * matched by StampEvent.equals. One cause is added per matching list, so an event found in two
     * lists of one node, or under two nodes that map to the same item, yields the same cause
     * twice.
     */
    public final ArrayList<String> findCausesForEvent(DiagnosisItemConfig diagnosisItemConfig, List<ErrorNodeInfo> errorNodeInfoList,
                                                 StampEvent event) {
        ArrayList<String> validCauses = new ArrayList<>();
        for (ErrorNodeInfo errorNodeInfo : errorNodeInfoList) {
            Map<String, List<StampEvent>> filterStampEventMap = errorNodeInfo.getFilterStampEventMap();
            if (filterStampEventMap == null) {
                continue;
            }
            for (String nodeNo : filterStampEventMap.keySet()) {
                List<StampEvent> filterStampEventList = filterStampEventMap.get(nodeNo);
                if (filterStampEventList == null || !filterStampEventList.contains(event)) {
                    continue;
                }
                String cause = diagnosisItemConfig.getErrorItemNoMap().get(errorNodeInfo.getErrorNo());
                validCauses.add(cause);
            }
        }
        return validCauses;
    }

    /**
     * A day number that is null or not an integer is logged and read as 0, so all such events
     * share the day-0 bucket in accumulateEvent.
     */
    public int parseDayNo(StampEvent event) {
        int day = 0;
        try {
            day = Integer.parseInt(event.getDayNo());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return day;
    }

    /**
     * Same fallback as parseDayNo: an unreadable hour becomes 0 and joins the hour-0 bucket of its
     * day.
     */
    public int parseHour(StampEvent event) {
        int hour = 0;
        try {
            hour = Integer.parseInt(event.getHour());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return hour;
    }

    /**
     * Returns true at the first stuck record for the package whose timestamp lies within
     * isWithinTolerance of the log timestamp. The log timestamp is parsed with Long.parseLong
     * inside the loop, so a non-numeric value throws NumberFormatException out of this method, but
     * only when the package has at least one stuck record.
     */
    public boolean isAppStuck(String packageName, String logTimeStamp) {
        List<AppStuckItem> stuckInfoList = AppStuckUtils.getAppStuckList(packageName);

        if (stuckInfoList != null) {
            for (AppStuckItem appStuckItem : stuckInfoList) {
                if (isWithinTolerance(appStuckItem.getTimestamp(), Long.parseLong(logTimeStamp))) {
                    Log.d(TAG, "appStuck packageName=" + packageName +
                            ", timeStamp=" + DateUtils.timestampToTimeString(Long.parseLong(logTimeStamp), "yyyyMMdd HH:mm:ss") +
                            ", appStuckItem=" + appStuckItem);
                    return true;
                }
            }
        }

        return false;
    }

    public void assembleResult(Map<Integer, OneDayResult> dayMap, Map<String, Integer> packageLabelMap,
                               FaultTreeInfo faultTreeInfo,
                               DiagnosisItemConfig diagnosisItemConfig, DiagnosisData result) throws JSONException {
        String diagnosisId = faultTreeInfo.getDiagnosisId();
        boolean isAnyError = false;
        JSONObject maxLevelObject = new JSONObject();
        for (Map.Entry<Integer, OneDayResult> entry : dayMap.entrySet()) {
            if (entry == null || entry.getValue() == null || entry.getKey() == null){
                continue;
            }
            // A day counts as an error before the hourMap check below, so an abnormal day still
            // turns on the error path even if it contributes nothing to the chart.
            if (entry.getValue().getResult() == DiagnosisResult.ABNORMAL) {
                isAnyError = true;
            }
            JSONObject secondLevelObject = new JSONObject();
            ArrayMap<Integer, OneHourResult> hourMap = entry.getValue().getHourMap();
            if (hourMap == null) {
                continue;
            }
            // second-level
            JSONObject minLevelObject = new JSONObject();
            for (Map.Entry<Integer, OneHourResult> item: hourMap.entrySet()) {
                // Each hour node carries its package names, formatted date, cause summary, "H:00"
                // label and event count, and is keyed by that label, e.g. hour 9 is stored under
                // "9:00".
                JSONObject objectItem = new JSONObject();
                objectItem.put("apklabels", item.getValue().getPackageNames());
                objectItem.put("category", item.getValue().getDate());
                objectItem.put("explist", item.getValue().getCauseSummary());
                objectItem.put("name", item.getValue().getHour());
                objectItem.put("value", item.getValue().getHourSum());
                minLevelObject.put(item.getValue().getHour(), objectItem);
            }
            secondLevelObject.put("children", minLevelObject);
            // first-level
            secondLevelObject.put("name", entry.getValue().getDate());
            secondLevelObject.put("value", entry.getValue().getDaySum());
            maxLevelObject.put(entry.getValue().getDate(), secondLevelObject);
        }
        // The chart and error list are filled only if at least one day went ABNORMAL in
        // incrementDaySum; otherwise leftover errors are cleared.
        if (isAnyError) {
            addChartData(result.getCharts(), diagnosisId, maxLevelObject.toString());
            fillErrors(packageLabelMap, faultTreeInfo.getErrorNodeInfoList(), diagnosisItemConfig, result);
        } else {
            result.getErrors().clear();
        }

        // With no errors, e.g. an empty error node list, the item is NORMAL even if a day crossed
        // the threshold; it ends ABNORMAL only when a day crossed it and fillErrors recorded at
        // least one error.
        if (result.getErrors().isEmpty()) {
            fillDiagnosisResult(result, DiagnosisResult.NORMAL);
        } else {
            fillDiagnosisResult(result, isAnyError ? DiagnosisResult.ABNORMAL : DiagnosisResult.NORMAL);
        }
    }

    /**
     * Returns without touching the result when there is no event map or no events for the config's
     * stamp id. Events without a log map are skipped and count toward nothing. A JSONException
     * from assembleResult is logged, not rethrown.
     */
    public void assembleDiagnosis(DiagnosisData result, DiagnosisItemConfig diagnosisItemConfig,
                                 FaultTreeInfo faultTreeInfo) {
        Map<String, List<StampEvent>> stampEventMap = faultTreeInfo.getStampEventMap();
        if (stampEventMap == null) {
            return;
        }

        List<StampEvent> logList = stampEventMap.get(diagnosisItemConfig.getStampId());
        if (logList == null) {
            return;
        }

        //记录日志结果，key是日期，value是它的事件结果对象
        Map<Integer, OneDayResult> dayMap = new ArrayMap<>();
        //记录不同packageLabel信息的计数
        Map<String, Integer> packageLabelMap = new TreeMap<>();

        for (StampEvent event : logList) {
            Map<String, Object> keyMap = event.getLogMapObject();
            if (keyMap == null) {
                continue;
            }
            // Counting here uses the "packageLabel" value, while removeAppStuckEvents matches on
            // "packageName".
            String packageName = toStr(keyMap.get("packageLabel"));
            //每个包名发生一次就计数一次
            countPackage(packageLabelMap, packageName);
            accumulateEvent(dayMap, diagnosisItemConfig, faultTreeInfo.getErrorNodeInfoList(), event, packageName);
        }
        try {
            assembleResult(dayMap, packageLabelMap, faultTreeInfo, diagnosisItemConfig, result);
        } catch (JSONException e) {
            Log.e(TAG, "onAssembleResult error:", e);
        }
    }

    /**
     * 特定故障码移除APP卡顿事件
     *
     * @param errorFaultTreeNodeNo 故障树错误码
     * @param stampEventList       挂点事件表
     */
    public void removeAppStuckEvents(String errorFaultTreeNodeNo, List<StampEvent> stampEventList) {
        // Removes entries in place through the iterator, so the list passed in must support
        // removal and the caller sees it shortened. Events without a log map are kept, and for any
        // other node number the list is untouched.
        if (isAppStuckError(errorFaultTreeNodeNo)) {
            if (stampEventList == null) {
                return;
            }

            Iterator<StampEvent> iterator = stampEventList.iterator();
            while (iterator.hasNext()) {
                StampEvent stampEvent = iterator.next();
                Map<String, Object> keyMap = stampEvent.getLogMapObject();
                if (keyMap == null) {
                    continue;
                }

                String packageName = toStr(keyMap.get("packageName"));
                String timeStamp = toStr(keyMap.get("timestamp"));
                // An event goes when its package had a recorded stuck within tolerance of the
                // event's "timestamp" value; a non-numeric timestamp makes isAppStuck throw.
                if (isAppStuck(packageName, timeStamp)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Finds or creates the day bucket and its hour bucket, updates both with the event, and stores
     * them back. The day threshold is the config's priority: with priority 3, the third event of a
     * day leaves daySum at 3, and the fourth makes it 4 > 3 and the day ABNORMAL.
     */
    public final void accumulateEvent(Map<Integer, OneDayResult> dayMap, DiagnosisItemConfig diagnosisItemConfig,
                                 List<ErrorNodeInfo> errorNodeInfoList, StampEvent event, String packageName) {
        int day = parseDayNo(event);
        int hour = parseHour(event);

        OneDayResult oneDayResult;
        if (dayMap.containsKey(day)) {
            oneDayResult = dayMap.get(day);
        } else {
            oneDayResult = new OneDayResult(day);
        }

        OneHourResult oneHourResult;
        if (oneDayResult.getHourMap().containsKey(hour)) {
            oneHourResult = oneDayResult.getHourMap().get(hour);
        } else {
            oneHourResult = new OneHourResult(day, hour);
        }

        // 每个子项目都会被计数到结果的一个子项中，然后根据每个子项的发生次数来判断子项结果，最终来判断整个性能故障
        ArrayList<String> causeList = findCausesForEvent(diagnosisItemConfig, errorNodeInfoList, event);


        oneDayResult.incrementDaySum(diagnosisItemConfig.getPriority());
        oneDayResult.countPackage(packageName);
        oneDayResult.countCauses(packageName, causeList);
        oneHourResult.incrementHourSum();
        oneHourResult.countPackage(packageName);
        oneHourResult.addCauseCounts(causeList);
        oneHourResult.countCausesForPackage(packageName, causeList);

        // These puts matter for newly created buckets, which are referenced nowhere else yet; for
        // existing ones they overwrite the entry with the same object.
        oneDayResult.getHourMap().put(hour, oneHourResult);
        dayMap.put(day, oneDayResult);
    }


    /**
     * Counts occurrences per package, starting new keys at 1; assembleDiagnosis passes a TreeMap,
     * so keys stay sorted, which sets the tie order in buildPackageSummary.
     */
    public final void countPackage(Map<String, Integer> packageLabelMap, String packageName) {
        if (packageLabelMap.containsKey(packageName)) {
            packageLabelMap.put(packageName, packageLabelMap.get(packageName) + 1);
        } else {
            packageLabelMap.put(packageName, 1);
        }
    }

    /**
     * Sorts the caller's list in place, highest count first, which also changes what fillErrors
     * picks. Output is like "1.name x2,\r\n2.name x5", capped at five lines. A missing item name
     * prints as "null".
     */
    public String buildCauseSummary(List<ErrorNodeInfo> errorNodeInfoList, DiagnosisItemConfig diagnosisItemConfig) {
        int maxErrorSize = 5;
        // the leaf node of fault tree would be sorted from high to low by occurrence times
        errorNodeInfoList.sort(Comparator.comparingInt(ErrorNodeInfo::getErrorCount).reversed());
        int min = Math.min(errorNodeInfoList.size(), maxErrorSize);
        int currentIndex = 0;
        StringBuilder debugInfo = new StringBuilder();
        while (currentIndex < min) {
            ErrorNodeInfo errorData = errorNodeInfoList.get(currentIndex);
            if (debugInfo.length() != 0) {
                debugInfo.append(",\r\n");
            }
            int order = currentIndex + 1;
            // The error number maps to a diagnosis item number, which in turn looks up the reason
            // name shown in the summary.
            String diagnosisItemNo = diagnosisItemConfig.getErrorItemNoMap().get(errorData.getErrorNo());
            String itemName = (String) diagnosisItemConfig.getDiagnosisReason().get(diagnosisItemNo);
            debugInfo.append(order).append(".").append(itemName).append(" x").append(errorData.getErrorCount());
            currentIndex++;
        }
        return debugInfo.toString();
    }

    /**
     * Works on a copy of the entries, so the map itself is not reordered. Keeps up to five
     * packages, highest count first, e.g. {a=2, b=7} gives "1.b x7,\r\n2.a x2". List.sort is
     * stable, so equal counts keep the map's key order, and an empty map gives an empty string.
     */
    public String buildPackageSummary(Map<String, Integer> packageLabelMap) {
        List<Map.Entry<String, Integer>> list = new ArrayList<>(packageLabelMap.entrySet());
        list.sort((entry1, entry2) -> compareEntryValuesDesc(entry1, entry2));
        int min = Math.min(packageLabelMap.size(), 5);
        int currentIndex = 0;
        StringBuilder debugInfo = new StringBuilder();
        while (currentIndex < min) {
            Map.Entry<?, Integer> data = list.get(currentIndex);
            if (debugInfo.length() != 0) {
                debugInfo.append(",\r\n");
            }
            int order = currentIndex + 1;
            debugInfo.append(order).append(".").append((String)data.getKey()).append(" x").append(data.getValue());
            currentIndex++;
        }
        return debugInfo.toString();
    }

    /**
     * Per-hour counters for one day: total events, events per package, causes per package and
     * causes overall. result stays NORMAL here and is only printed by toString.
     */
    public static class OneHourResult {
        public final int date;
        public final int hour;
        public final DiagnosisResult result = DiagnosisResult.NORMAL;
        public int hourSum = 0;
        public final ArrayMap<String, Integer> packageHourSumMap;
        public final ArrayMap<String, ArrayMap<String, Integer>> packageCauseHourSumMap;
        public final ArrayMap<String, Integer> causeHourSumMap;

        public OneHourResult(int date, int hour) {
            this.date = date;
            this.hour = hour;
            this.packageHourSumMap = new ArrayMap<>();
            this.packageCauseHourSumMap = new ArrayMap<>();
            this.causeHourSumMap = new ArrayMap<>();
        }

        /**
         * Counts every entry of the list, so a cause listed twice for one event adds 2.
         */
        public void addCauseCounts(ArrayList<String> causeList) {
            for (String cause : causeList) {
                // 对每个 cause 独立计数
                if (causeHourSumMap.containsKey(cause)) {
                    causeHourSumMap.put(cause, causeHourSumMap.get(cause) + 1);
                } else {
                    causeHourSumMap.put(cause, 1);
                }
            }
        }

        public void incrementHourSum() {
            this.hourSum++;
        }

        /**
         * The first call for a package creates its cause map even when causeList is empty, leaving
         * that package with an empty map. Both branches count the same way and differ only in
         * whether the map already exists.
         */
        public void countCausesForPackage(String packageName, ArrayList<String> causeList) {
            if (packageCauseHourSumMap.containsKey(packageName)) {
                ArrayMap<String, Integer> causeMap = packageCauseHourSumMap.get(packageName);
                for (String cause : causeList) {
                    if (causeMap.containsKey(cause)) {
                        causeMap.put(cause, causeMap.get(cause) + 1);
                    } else {
                        causeMap.put(cause, 1);
                    }
                }
            } else {
                ArrayMap<String, Integer> newCauseMap = new ArrayMap<>();
                for (String cause : causeList) {
                    if (newCauseMap.containsKey(cause)) {
                        newCauseMap.put(cause, newCauseMap.get(cause) + 1);
                    } else {
                        newCauseMap.put(cause, 1);
                    }
                }
                packageCauseHourSumMap.put(packageName, newCauseMap);
            }
        }

        public void countPackage(String packageName) {
            if (packageHourSumMap.containsKey(packageName)) {
                packageHourSumMap.put(packageName, packageHourSumMap.get(packageName) + 1);
            } else {
                packageHourSumMap.put(packageName, 1);
            }
        }

        /**
         * Joins only the package names, without counts, using ",\r\n". Each name after the first
         * is inserted at the front, so the output runs in reverse iteration order: keys a, b, c
         * give "c,\r\nb,\r\na".
         */
        public String getPackageNames() {
            StringBuilder result = new StringBuilder();
            Set<Map.Entry<String, Integer>> entries = packageHourSumMap.entrySet();
            for (Map.Entry<String, Integer> entry : entries) {
                String item = entry.getKey();
                if (result.toString().equals("")) {
                    result.append(item);
                } else {
                    result.insert(0, item + ",\r\n");
                }
            }
            return result.toString();
        }

        /**
         * Same reversed joining as getPackageNames but with counts: causes A=2 then B=1 give "B
         * x1,\r\nA x2".
         */
        public String getCauseSummary() {
            StringBuilder result = new StringBuilder();
            Set<Map.Entry<String, Integer>> entries = causeHourSumMap.entrySet();
            for (Map.Entry<String, Integer> entry : entries) {
                String item = entry.getKey() + " x" + entry.getValue();
                if (result.toString().equals("")) {
                    result.append(item);
                } else {
                    result.insert(0, item + ",\r\n");
                }
            }
            return result.toString();
        }

        /**
         * Splits eight consecutive digits into yyyy-MM-dd; shorter numbers such as 0 do not match
         * and come back as plain digits.
         */
        public String getDate() {
            String sDate = date + "";
            try {
                return sDate.replaceAll("(?i)(\\d{4})(\\d{2})(\\d{2})", "$1-$2-$3");
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                return sDate;
            }
        }

        /**
         * No zero padding: hour 7 gives "7:00" and hour 14 gives "14:00".
         */
        public String getHour() {
            return this.hour + ":00";
        }

        public int getHourSum() {
            return hourSum;
        }

        @Override
        public String toString() {
            return "OneHourResult{"
                    + "mDate=" + getDate()
                    + ", mHour=" + getHour()
                    + ", mHourSum=" + hourSum
                    + ", mResult=" + result
                    + ", mPackageHourSumMap=" + packageHourSumMap
                    + ", mPackageCauseHourSumMap=" + packageCauseHourSumMap
                    + ", mCauseHourSumMap=" + causeHourSumMap
                    + '}';
        }
    }

    /**
     * one day result
     */
    public static class OneDayResult {
        public final int date;
        public int daySum = 0;
        /**
         * Starts NORMAL and is switched to ABNORMAL only by incrementDaySum; nothing sets it back.
         */
        public DiagnosisResult result = DiagnosisResult.NORMAL;
        public ArrayMap<String, Integer> packageSumMap;
        public ArrayMap<String, ArrayMap<String,Integer>> packageCauseSumMap;
        /**
         * Keyed by hour number and filled by accumulateEvent; assembleResult reads it to build the
         * day's children.
         */
        public ArrayMap<Integer, OneHourResult> hourMap;

        public OneDayResult(int date) {
            this.date = date;
            this.packageSumMap = new ArrayMap<>();
            this.packageCauseSumMap = new ArrayMap<>();
            this.hourMap = new ArrayMap<>();
        }

        /**
         * With threshold 0 the first event already makes the day ABNORMAL, and later events cannot
         * undo it.
         */
        public void incrementDaySum(int threshold) {
            this.daySum++;
            if (this.daySum > threshold) {
                this.result = DiagnosisResult.ABNORMAL;
            }
        }

        public void countPackage(String packageName) {
            if (packageSumMap.containsKey(packageName)) {
                packageSumMap.put(packageName, packageSumMap.get(packageName) + 1);
            } else {
                packageSumMap.put(packageName, 1);
            }
        }

        /**
         * Same counting as OneHourResult.countCausesForPackage, but over the whole day; an empty
         * cause list still registers the package with an empty map.
         */
        public void countCauses(String packageName, ArrayList<String> causeList) {
            if (packageCauseSumMap.containsKey(packageName)) {
                ArrayMap<String, Integer> causes = packageCauseSumMap.get(packageName);
                for (String cause : causeList) {
                    if (causes.containsKey(cause)) {
                        causes.put(cause, causes.get(cause) + 1);
                    } else {
                        causes.put(cause, 1);
                    }
                }
            } else {
                ArrayMap<String, Integer> newCauseMap = new ArrayMap<>();
                for (String cause : causeList) {
                    if (newCauseMap.containsKey(cause)) {
                        newCauseMap.put(cause, newCauseMap.get(cause) + 1);
                    } else {
                        newCauseMap.put(cause, 1);
                    }
                }
                packageCauseSumMap.put(packageName, newCauseMap);
            }
        }

        public int getDaySum() {
            return daySum;
        }

        /**
         * Same formatting as OneHourResult.getDate: eight digits become yyyy-MM-dd, anything
         * shorter stays as digits.
         */
        public String getDate() {
            String sDate = date + "";
            try {
                return sDate.replaceAll("(?i)(\\d{4})(\\d{2})(\\d{2})", "$1-$2-$3");
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                return sDate;
            }
        }

        public DiagnosisResult getResult() {
            return result;
        }

        public ArrayMap<Integer, OneHourResult> getHourMap() {
            return hourMap;
        }

        @Override
        public String toString() {
            return "OneDayResult{"
                    + "mDate=" + getDate()
                    + ", mDaySum=" + daySum
                    + ", mResult=" + result
                    + ", mPackageSumMap=" + packageSumMap
                    + ", mPackageCauseSumMap=" + packageCauseSumMap
                    + ", mHourMap=" + hourMap
                    + '}';
        }
    }
}
