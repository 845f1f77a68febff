/*
 * Diagnoses Wi-Fi loss of internet from stamps of event 060202. It sums connection time and fault
 * counts per config_key, keeps access points with more than 15 whole hours of connection, and
 * takes the four longest. For each of those it reports t06020201 when access point, environment
 * and DNS faults reach 10 per 100 hours, then t06020202 when device faults plus the remaining
 * counts reach the same rate. If no access point qualifies, it reports reference with t06020203;
 * otherwise a chart of the t06020201 access points is always added.
 */
package com.oplus.postmanservice.diagnosisengine.wirelessdetection;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wi-Fi no internet detection:
 * 1. In the WIFI network, there is network failure.
 * 2. The number of network problems per connected hour of this hotspot reaches 10%.
 * 3. Try to upgrade the latest firmware version.
 */
public class WirelessWifiNoInternetDetect extends StampDetectBase {
    protected static final String TAG = "WirelessWifiNoInternetDetect";

    private static final String eventId = "060202";
    private static final String chartId = "06020201";
    /**
     * 60*60*1000 = 3,600,000, one hour in milliseconds; dividing a connection time by it gives
     * whole hours with the remainder dropped.
     */
    private static final int dailyTime = (60 * 60 * 1000);
    /**
     * Threshold in whole hours: an access point needs more than 15, so 16 or more after
     * truncation.
     */
    private static final int upToTop5day = 15;
    /**
     * 60*40 = 2400 hours; a single stamp whose connection time exceeds this many whole hours is
     * discarded.
     */
    private static final int maxOnceConnectTime = (60 * 40);
    private final static Map<String, String> errorMap = new HashMap<>();
    /**
     * This instance field is filled during detect and emptied only by the constructor, so repeated
     * detect calls on one instance add to the same list; the handler creates a fresh instance per
     * run.
     */
    private List<WifiNoInternetExceptionLog> top5ApList;

    static {
        errorMap.put("advice_newest_version", "t06020201");
        errorMap.put("phone_self_problem", "t06020202");
        errorMap.put("not_enough_data", "t06020203");
    }

    public WirelessWifiNoInternetDetect() {
        top5ApList = new ArrayList<>();
    }

    /**
     * 将AP的名称、连接时长、AP_FAULT_COUNT和ENV_FAULT_COUNT输出为JSON数组：
     * ApName, ConnectTime, ExpCount, UnableCount
     */
    private String convert2ChartData(List<WifiNoInternetExceptionLog> filtedTop5ApList) {
        // ExpCount carries apFaultCount and UnableCount carries envFaultCount; an empty list
        // yields "[]".
        JsonArray chartDataJsonArray = new JsonArray();
        for (WifiNoInternetExceptionLog apLog : filtedTop5ApList) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ApName", apLog.configKey);
            jsonObject.addProperty("ConnectTime", apLog.connectionTime);
            jsonObject.addProperty("ExpCount", apLog.apFaultCount);
            jsonObject.addProperty("UnableCount", apLog.envFaultCount);
            chartDataJsonArray.add(jsonObject);
        }
        return chartDataJsonArray.toString();
    }

    @Override
    public void detect(List<StampEvent> events, DiagnosisData diagnosisData) {
        // Keyed by config_key, and HashMap accepts a null key, so stamps without config_key are
        // pooled into one entry.
        Map<String, WifiNoInternetExceptionLog> logData = new HashMap<String, WifiNoInternetExceptionLog>() {
        };
        List<WifiNoInternetExceptionLog> abnormalApList = new ArrayList<>();

        if (events.size() <= 0) {
            diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
            return;
        }

        for (StampEvent event : events) {
            // Gson解析logMap
            Map<String, Object> logMapGson =
                    new Gson().fromJson(event.getLogMap(), new TypeToken<HashMap<String, Object>>() {
                    }.getType());
            if (logMapGson == null) {
                continue;
            }

            if (!event.getEventId().equals(eventId)) {
                continue;
            }

            WifiNoInternetExceptionLog exceptionLogObject = new WifiNoInternetExceptionLog();
            exceptionLogObject.configKey = (String) logMapGson.get("config_key");
            exceptionLogObject.apBssid = (String) logMapGson.get("AP bssid");
            // A missing field counts as 0. A non-string value throws ClassCastException and a
            // non-numeric string throws NumberFormatException, either of which ends the whole
            // call.
            exceptionLogObject.connectionTime = Long.parseLong(
                    logMapGson.get("Connection time") == null ? "0" : (String) logMapGson.get("Connection time"));
            exceptionLogObject.dutFaultCount = Integer.parseInt(
                    logMapGson.get("DUT fault count") == null ? "0" : (String) logMapGson.get("DUT fault count"));
            exceptionLogObject.apFaultCount = Integer.parseInt(
                    logMapGson.get("AP fault count") == null ? "0" : (String) logMapGson.get("AP fault count"));
            exceptionLogObject.envFaultCount = Integer.parseInt(
                    logMapGson.get("Env fault count") == null ? "0" : (String) logMapGson.get("Env fault count"));
            exceptionLogObject.assistDnsFaultCount = Integer.parseInt(logMapGson.get("Assist Dns fault count") == null ? "0"
                    : (String) logMapGson.get("Assist Dns fault count"));
            exceptionLogObject.assistDutFaultCount = (String) logMapGson.get("Assist DUT fault count");
            exceptionLogObject.assistApFaultCount = (String) logMapGson.get("Assist AP fault count");
            exceptionLogObject.assistOtherFaultCount = (String) logMapGson.get("Assist Other fault count");
            exceptionLogObject.logMap = event.getLogMap();

            // 处理单次连接时长异常数据问题
            if (exceptionLogObject.connectionTime < 0 ||
                    ((exceptionLogObject.connectionTime / dailyTime) > maxOnceConnectTime)) {
                // Negative times and times above 2400 whole hours are left out of every total.
                continue;
            }

            // 按AP统计所有数据
            WifiNoInternetExceptionLog data = new WifiNoInternetExceptionLog();
            // Removing and re-adding keeps the same object, whose totals grow in place; apBssid
            // ends up as the value from the latest stamp for that key.
            if (logData.containsKey(exceptionLogObject.configKey)) {
                data = logData.get(exceptionLogObject.configKey);
                logData.remove(exceptionLogObject.configKey);
            }
            data.configKey = exceptionLogObject.configKey;
            data.apBssid = exceptionLogObject.apBssid;
            data.connectionTime += exceptionLogObject.connectionTime;
            data.dutFaultCount += exceptionLogObject.dutFaultCount;
            data.apFaultCount += exceptionLogObject.apFaultCount;
            data.envFaultCount += exceptionLogObject.envFaultCount;
            data.assistDnsFaultCount += exceptionLogObject.assistDnsFaultCount;
            logData.put(exceptionLogObject.configKey, data);
        }

        // 过滤出历史上连接超过15小时的AP
        for (WifiNoInternetExceptionLog apConnectionFaultLog : logData.values()) {
            // Example: 57,600,000 gives 16 hours and qualifies, while 57,599,999 gives 15 and does
            // not.
            if ((apConnectionFaultLog.connectionTime / dailyTime) > upToTop5day) {
                top5ApList.add(apConnectionFaultLog);
            }
        }

        // 数据样本不足
        if (top5ApList.size() == 0) {
            // No chart is added on this path.
            setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
            addErrorData(diagnosisData.getErrors(), errorMap.get("not_enough_data"));
            return;
        }

        // 按连接时长降序排序，取前4个AP
        Collections.sort(top5ApList, Collections.reverseOrder(new RecordConnectionTimeComparator()));
        // Reversing the ascending comparator sorts longest connection first, and subList then
        // keeps a view of at most four entries, which replaces the field.
        top5ApList = top5ApList.subList(0, Math.min(4, top5ApList.size()));

        // 先判断 advice_newest_version
        for (WifiNoInternetExceptionLog apLog : top5ApList) {
            // Integer arithmetic: the fault count times 100, divided by whole hours, must reach
            // 10. Example: 20 hours with apFaultCount 1 and envFaultCount 1 gives 200 / 20 = 10,
            // which is abnormal, while a single fault gives 100 / 20 = 5. Every entry has more
            // than 15 hours, so the divisor is never zero.
            if ((apLog.apFaultCount * 100 + apLog.envFaultCount * 100
                    + apLog.assistDnsFaultCount * 100) /
                    (apLog.connectionTime / dailyTime) >= 10) {
                // One t06020201 error is appended per matching access point, so several matches
                // add several entries with the same number.
                setDiagnosisResult(diagnosisData, DiagnosisResult.ABNORMAL);
                addErrorData(diagnosisData.getErrors(), errorMap.get("advice_newest_version"));
                WifiNoInternetExceptionLog abnormalLog = new WifiNoInternetExceptionLog();
                abnormalLog.configKey = apLog.configKey;
                abnormalLog.connectionTime = apLog.connectionTime;
                abnormalLog.apFaultCount = apLog.apFaultCount;
                abnormalLog.envFaultCount = apLog.envFaultCount;
                abnormalApList.add(abnormalLog);
                // Zeroing these counts after copying them makes the next loop judge this access
                // point on dutFaultCount alone.
                apLog.apFaultCount = 0;
                apLog.envFaultCount = 0;
                apLog.assistDnsFaultCount = 0;
            }
        }
        // Added even when no access point matched, in which case the chart data is "[]".
        addChartData(diagnosisData.getCharts(), chartId, convert2ChartData(abnormalApList));

        // 再判断 phone_self_problem
        for (WifiNoInternetExceptionLog apLog : top5ApList) {
            // Uses the same 10-per-100-hours rate with device faults included. Example: 20 hours
            // with dutFaultCount 2 and the other counts zeroed by the first loop gives 200 / 20 =
            // 10, so t06020202 is added as well.
            if ((apLog.dutFaultCount * 100 + apLog.apFaultCount * 100 + apLog.envFaultCount * 100
                    + apLog.assistDnsFaultCount * 100) /
                    (apLog.connectionTime / dailyTime) >= 10) {
                setDiagnosisResult(diagnosisData, DiagnosisResult.ABNORMAL);
                addErrorData(diagnosisData.getErrors(), errorMap.get("phone_self_problem"));
            }
        }
    }

    class RecordConnectionTimeComparator implements Comparator<WifiNoInternetExceptionLog> {
        @Override
        public int compare(WifiNoInternetExceptionLog o1, WifiNoInternetExceptionLog o2) {
            return (o1.connectionTime == o2.connectionTime ? 0
                    : (o1.connectionTime > o2.connectionTime ? 1 : -1));
        }
    }

    class WifiNoInternetExceptionLog {
        public String configKey;

        public String apBssid;

        public long connectionTime;

        public int dutFaultCount;

        public int apFaultCount;

        public int envFaultCount;

        public int assistDnsFaultCount;

        public String assistDutFaultCount;
        public String assistApFaultCount;
        public String assistOtherFaultCount;
        public String logMap;
    }
}
