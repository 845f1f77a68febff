/*
 * Counts no-internet Wi-Fi events (id 060202) per hotspot key and flags the longest-used hotspots
 * whose fault rate is too high. detect parses each event's JSON log, adds its counts into one
 * running record per config_key, and keeps hotspots whose summed connection time is over 15 units
 * of dailyTime. It sorts them longest first, trims the list to five, and runs two passes over
 * them. The first pass adds the advice error and one chart row per flagged hotspot, then zeroes
 * that hotspot's AP, env and DNS counts. The second pass then adds the phone error when the counts
 * left still reach the threshold.
 */
package com.oplus.postmanservice.wireless.wlan.detect;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 检测无法联网的Wi-Fi网络事件，按热点汇总后对top5热点进行诊断
 */
public class DetectWifiNoInternet extends StampDetectBase {
    protected static final String TAG = "WirelessWifiNoInternetDetect";

    /**
     * Static, so all instances share it; each constructor call puts the same three keys again,
     * mapping each finding to the error code that detect adds.
     */
    private static final Map<String, String> errorMap = new HashMap<String, String>();
    /**
     * Kept as an instance field and replaced with a new list at the start of each detect() pass
     * over the hotspots.
     */
    private List<WifiNoInternetExceptionLog> top5ApList;
    private  static final  String eventId = "060202";
    private  static final  String chartId = "06020201";
    /**
     * Holds either one parsed event or a hotspot's running totals; only the numeric counts are
     * summed when merging, so the assist strings and logMap are set only on per-event records.
     */
    public class WifiNoInternetExceptionLog {
        public String apName;
        public String apBssid;
        public long connectTime;
        public int dutFaultCount;
        public int apFaultCount;
        public int envFaultCount;
        public int assistDnsFaultCount;
        public String assistDutFaultCount;
        public String assistApFaultCount;
        public String assistOtherFaultCount;
        public String logMap;  //origin logmap
    }

    /**
     * detect wraps this in Collections.reverseOrder, so the hotspot list comes out longest
     * connection first, and the stable sort keeps equal times in their map order.
     */
    public class RecordConnectionTimeComparator implements Comparator<WifiNoInternetExceptionLog> {
        @Override
        public int compare(WifiNoInternetExceptionLog record1, WifiNoInternetExceptionLog record2) {
            // Ascending by summed connection time.
            return record1.connectTime == record2.connectTime ? 0 : record1.connectTime > record2.connectTime ? 1 : -1;
        }
    }

    /**
     * dailyTime is 3,600,000, and connection times are divided by it; the next two limits are
     * counted in these units (one event over 2400 is dropped, a hotspot needs more than 15 in
     * total).
     */
    private static final int dailyTime = 60 * 60 * 1000;
    private static final int maxOnceConnectTime = 24 * 100 ;
    private static final int upToTop5day = 5 * 3;

    public DetectWifiNoInternet() {
        errorMap.put("advice_newest_version", "t06020201");
        errorMap.put("phone_self_problem", "t06020202");
        errorMap.put("not_enough_data", "t06020203");
        top5ApList = new ArrayList<WifiNoInternetExceptionLog>();
    }

    /**
     * Emits only name, connection time, AP and env fault counts per hotspot; an empty list gives
     * the string "[]".
     */
    private String convert2ChartData(List<WifiNoInternetExceptionLog> abnormalList) {
        JsonArray chartData = new JsonArray();
        for(WifiNoInternetExceptionLog top5Ap : abnormalList) {
            JsonObject apObj = new JsonObject();
            apObj.addProperty("ApName", top5Ap.apName);
            apObj.addProperty("ConnectTime", top5Ap.connectTime);
            apObj.addProperty("ExpCount", top5Ap.apFaultCount);
            apObj.addProperty("UnableCount", top5Ap.envFaultCount);
            chartData.add(apObj);
        }
        return chartData.toString();
    }

    @Override
    public void detect(List<StampEvent> events, DiagnosisData data) {
        data.setDiagnosisResult(DiagnosisResult.NORMAL.getCode()); //default set "Normal"
        Map<String, WifiNoInternetExceptionLog> appLogMap = new HashMap<String, WifiNoInternetExceptionLog>() {};
        List<WifiNoInternetExceptionLog> abnormalList = new ArrayList<WifiNoInternetExceptionLog>();

        if (events.size() <= 0) {
            data.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
            return;
        }

        for (StampEvent event : events) {
            String logMap = event.getLogMap();
            HashMap<String, Object> map = new Gson().fromJson(logMap,
                    new TypeToken<HashMap<String, Object>>() {
                    }.getType());
            // An empty or "null" log skips only that event.
            if (map == null) {
                continue;
            }

            // The log is parsed before the id check, so events with other ids are parsed and then
            // skipped.
            if (!event.getEventId().equals(eventId)) {
                continue;
            }
            WifiNoInternetExceptionLog apInfo = new WifiNoInternetExceptionLog();
            apInfo.apName = (String)map.get("config_key");
            apInfo.apBssid = (String)map.get("AP bssid");
            // Counts are cast to String and parsed; a missing key counts as 0, while a value that
            // is not numeric text throws out of detect.
            apInfo.connectTime = Long.parseLong(map.get("Connection time") == null ? "0" : (String) map.get("Connection time"));
            apInfo.dutFaultCount = Integer.parseInt(map.get("DUT fault count") == null ? "0" : (String) map.get("DUT fault count"));
            apInfo.apFaultCount = Integer.parseInt(map.get("AP fault count") == null ? "0" : (String) map.get("AP fault count"));
            apInfo.envFaultCount = Integer.parseInt(map.get("Env fault count") == null ? "0" : (String) map.get("Env fault count"));
            apInfo.assistDnsFaultCount = Integer.parseInt(map.get("Assist Dns fault count") == null ? "0" : (String)map.get("Assist Dns fault count"));
            apInfo.assistDutFaultCount = (String)map.get("Assist DUT fault count");
            apInfo.assistApFaultCount = (String)map.get("Assist AP fault count");
            apInfo.assistOtherFaultCount = (String)map.get("Assist Other fault count");
            apInfo.logMap = event.getLogMap();

            // Example: connectTime 9,000,000,000 / 3,600,000 = 2500, which is over 2400, so the
            // event is dropped; any negative time is dropped too.
            if (apInfo.connectTime < 0 || apInfo.connectTime/dailyTime > maxOnceConnectTime)
                continue;

            WifiNoInternetExceptionLog logInfo = new WifiNoInternetExceptionLog();

            // Totals are keyed by config_key, so events with the same name but different BSSIDs
            // merge, and the stored bssid is the one from the latest event.
            if (appLogMap.containsKey(apInfo.apName)) {
                logInfo = appLogMap.get(apInfo.apName);
                appLogMap.remove(apInfo.apName);
            }
            logInfo.apName = apInfo.apName;
            logInfo.apBssid = apInfo.apBssid;
            logInfo.connectTime += apInfo.connectTime;
            logInfo.dutFaultCount += apInfo.dutFaultCount;
            logInfo.apFaultCount += apInfo.apFaultCount;
            logInfo.envFaultCount+=apInfo.envFaultCount;
            logInfo.assistDnsFaultCount+=apInfo.assistDnsFaultCount;
            appLogMap.put(apInfo.apName, logInfo);
        }

        top5ApList = new ArrayList<WifiNoInternetExceptionLog>();
        //遍历hashmap，将连接时间不超过upToTop5day小时的去掉
        for(WifiNoInternetExceptionLog apinfo : appLogMap.values()) {
            // Example: 57,600,000 / 3,600,000 = 16, which is over 15, so the hotspot is kept; at
            // exactly 15 units it is left out.
            if ((apinfo.connectTime/dailyTime) > upToTop5day)
                top5ApList.add(apinfo);
        }
        //没有连接时间足够长的热点，数据不足
        if (top5ApList.size() == 0) {
            // No hotspot qualified, so the result is REFERENCE with not_enough_data, and no chart
            // is added.
            setDiagnosisResult(data, DiagnosisResult.REFERENCE);
            addErrorData(data.getErrors(), errorMap.get("not_enough_data"));
            return;
        }

        //热点按照连接时间降序排列
        Collections.sort(top5ApList, Collections.reverseOrder(new RecordConnectionTimeComparator()));

        //截取top5
        if (top5ApList.size() > 5) {
            // subList gives a view of the first five entries of the sorted list.
            top5ApList = top5ApList.subList(0, 5);
        }
        for (WifiNoInternetExceptionLog logInfo : top5ApList) {
            // The divisor is always at least 16 here because of the filter above, so it cannot be
            // zero. Example: AP 1, env 1, DNS 0 over 16 units gives 200 / 16 = 12 in integer
            // division, which is at least 10, so the hotspot is abnormal.
            if (((logInfo.apFaultCount * 100 + logInfo.envFaultCount * 100 + logInfo.assistDnsFaultCount * 100)
                            / (logInfo.connectTime / dailyTime)) >= 10) {
                setDiagnosisResult(data, DiagnosisResult.ABNORMAL);
                addErrorData(data.getErrors(), errorMap.get("advice_newest_version"));
                WifiNoInternetExceptionLog abnormalInfo = new WifiNoInternetExceptionLog();
                abnormalInfo.apName = logInfo.apName;
                abnormalInfo.connectTime = logInfo.connectTime;
                abnormalInfo.apFaultCount = logInfo.apFaultCount;
                abnormalInfo.envFaultCount = logInfo.envFaultCount;
                abnormalList.add(abnormalInfo);
                //apfault = 0, envfault = 0, assistDns = 0
                logInfo.apFaultCount = 0;
                logInfo.envFaultCount = 0;
                logInfo.assistDnsFaultCount = 0;
            }
        }
        //异常热点数据抽象为ChartData
        addChartData(data.getCharts(), chartId, convert2ChartData(abnormalList));
        for (WifiNoInternetExceptionLog logInfo : top5ApList) {
            // For unflagged hotspots, adding the DUT count can push a rate that was under 10 up to
            // 10 or more, which adds phone_self_problem without advice_newest_version.
            if (((logInfo.dutFaultCount * 100 + logInfo.apFaultCount * 100 + logInfo.envFaultCount * 100 + logInfo.assistDnsFaultCount * 100)
                            / (logInfo.connectTime / dailyTime)) >= 10) {
                setDiagnosisResult(data, DiagnosisResult.ABNORMAL);
                addErrorData(data.getErrors(), errorMap.get("phone_self_problem"));
            }
        }
    }
}
