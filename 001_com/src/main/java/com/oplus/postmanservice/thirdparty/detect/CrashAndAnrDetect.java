/*
 * Builds a crash or ANR diagnosis from stored stamp events. diagnose loads the stamps for the item
 * and regroups them by day. Within each day that has at least three events, it groups them again
 * by package name plus the extracted crash signal. Only groups of three or more become chart
 * points, all serialized to JSON in one chart. The counters are fields on the shared singleton:
 * diagnose resets them and buildChartInfos increments them, so calls must not overlap. A non-zero
 * abnormalCount makes the result abnormal and adds one error.
 */
package com.oplus.postmanservice.thirdparty.detect;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.StampDbHelper;
import com.oplus.postmanservice.detect.result.ChartData;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.thirdparty.ThirdPartyUtils;
import com.oplus.postmanservice.thirdparty.entity.AppCrashAndAnrData;
import com.oplus.postmanservice.thirdparty.entity.ChartDataInfo;
import com.oplus.postmanservice.thirdparty.entity.Diagnosis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Crash&Anr探测
 *
 */
public class CrashAndAnrDetect {
    /**
     * Counts the chart points under item 020201 whose exception reason matched a known error.
     * Reset at the start of each diagnose.
     */
    public int exceptionReasonCount = 0;
    /**
     * Counts all chart points emitted across every day in the current diagnose call.
     */
    public int abnormalCount = 0;

    /**
     * 获取CrashAndAnr 单例对象
     *
     * @return CrashAndAnrDetect
     */
    public static CrashAndAnrDetect getInstance() {
        return CrashAndAnrDetect.SingleInstance.getInstance();
    }

    /**
     * When all three markers are present, keeps only the first line of the text after the first
     * 'signal', also bounded by 'backtrace'. For example, "...signal 11
     * (SIGSEGV)\nTimestamp...backtrace..." gives " 11 (SIGSEGV)". Input lacking any marker is
     * returned unchanged.
     */
    public final String extractSignal(String exceptionReason) {
        if (exceptionReason.contains("signal") && exceptionReason.contains("backtrace")
                && exceptionReason.contains("Timestamp")) {
            return exceptionReason.split("signal")[1].split("backtrace")[0].split("\\n")[0];
        }
        return exceptionReason;
    }

    /**
     * diagnose
     *
     * @param diagnosisId 诊断项
     * @param diagnosisData 诊断数据
     */
    public void diagnose(String diagnosisId, DiagnosisData diagnosisData) {
        // The keys of this map are ignored: groupByDayNo flattens its values and re-keys them by
        // day number.
        Map<String, List<StampEvent>> allStamps = StampDbHelper.getStamps(diagnosisId);
        diagnosisData.setItemNo(diagnosisId);
        List<ChartData> charts = new ArrayList<>();
        List<ErrorData> errors = new ArrayList<>();
        // The lists are attached before they are filled, so later additions to charts and errors
        // appear on diagnosisData.
        diagnosisData.setCharts(charts);
        diagnosisData.setErrors(errors);
        ChartData chartData = ThirdPartyUtils.createChartData(diagnosisId);

        List<Object> chartDataInfos = new ArrayList<>();

        charts.add(chartData);

        HashMap<String, List<StampEvent>> list = new HashMap<>();
        groupByDayNo(allStamps, list);
        HashMap<String, List<StampEvent>> exceptionList = new HashMap<>();
        List<AppCrashAndAnrData> installDataList = new ArrayList<>();
        Gson gson = new Gson();
        // The counters live on the shared instance, so they must be cleared here or totals from a
        // previous diagnosis would carry over.
        exceptionReasonCount = 0;
        abnormalCount = 0;
        for (Map.Entry<String, List<StampEvent>> entry : list.entrySet()) {
            // One map is reused for every day, so clearing it keeps one day's groups from mixing
            // into the next.
            exceptionList.clear();
            List<StampEvent> value = entry.getValue();
            // A day with fewer than three events cannot hold a group of three, so it is skipped
            // early.
            if (value.size() < 3) {
                continue;
            }
            groupByKey(value, exceptionList);
            buildChartInfos(exceptionList, diagnosisId, chartDataInfos);
        }
        // Serialized even when nothing qualified, so the chart then carries "[]".
        chartData.setChartData(gson.toJson(chartDataInfos));
        diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());

        if (abnormalCount > 0) {
            diagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
            // Code 1 when at least one point matched a known error, otherwise 2. For example, five
            // points with no known match give an error with count 5 and code 2.
            int code = exceptionReasonCount > 0 ? 1 : 2;
            errors.add(ThirdPartyUtils.createErrorData(diagnosisId, abnormalCount, code));
        }
    }

    /**
     * Each key is the package name followed by the extracted signal, e.g. com.example.app plus "
     * 11 (SIGSEGV)". A null reason adds an empty suffix, so all such events of one package share a
     * key. Each event is appended to its key's list in input order.
     */
    public final void groupByKey(List<StampEvent> value, HashMap<String, List<StampEvent>> map) {
        AppCrashAndAnrData installData = new AppCrashAndAnrData();
        Gson gson = new Gson();
        for (StampEvent stampEvent : value) {
            installData = gson.fromJson(stampEvent.getLogMap(), installData.getClass());
            // 相同包名不同signal过滤，去掉ts时间戳
            String exceptionReason = installData.getExceptionReason();
            StringBuilder keyBuilder = new StringBuilder(installData.getPackageName());
            keyBuilder.append(extractSignal(exceptionReason == null ? "" : exceptionReason));
            String key = keyBuilder.toString();
            List<StampEvent> exceptionList = map.get(key);
            if (exceptionList == null) {
                exceptionList = new ArrayList<>();
                map.put(key, exceptionList);
            }
            exceptionList.add(stampEvent);
        }
    }

    public final void buildChartInfos(HashMap<String, List<StampEvent>> exceptionList, String diagnosisId,
                                 List<Object> chartDataInfos) {
        AppCrashAndAnrData installData = new AppCrashAndAnrData();
        Gson gson = new Gson();
        for (Map.Entry<String, List<StampEvent>> ee : exceptionList.entrySet()) {
            List<StampEvent> eventList = ee.getValue();
            // A group needs three or more events with the same package and signal within one day
            // to be reported.
            if (eventList.size() < 3) {
                continue;
            }
            for (StampEvent stampEvent : eventList) {
                installData = gson.fromJson(stampEvent.getLogMap(), installData.getClass());
                ChartDataInfo chartDataInfo = ThirdPartyUtils.createChartDataInfo(stampEvent,
                    installData.getPackageVersion(), installData.getPackageLabel());
                if (TextUtils.equals("020201", diagnosisId)) {
                    boolean isKnownException = Diagnosis.matchesKnownError(installData.getExceptionReason());
                    // Only item 020201 classifies the reason into one of these two codes. For
                    // other items this method sets no exception reason on the point.
                    chartDataInfo.setExceptionReason(isKnownException ? "02020144" : "02020101");
                    if (isKnownException) {
                        exceptionReasonCount++;
                    }
                }
                chartDataInfos.add(chartDataInfo);
                // Counted per event, not per group, so a qualifying group of four adds four.
                abnormalCount++;
            }
        }
    }

    /**
     * Flattens every stamp list into one map keyed by each event's day number, keeping arrival
     * order within a day.
     */
    public final void groupByDayNo(Map<String, List<StampEvent>> allStamps, HashMap<String, List<StampEvent>> list) {
        List<StampEvent> stampEvents = new ArrayList<>();
        for  (Map.Entry<String, List<StampEvent>> entry : allStamps.entrySet()) {
            stampEvents = entry.getValue();
            for (StampEvent stampEvent : stampEvents) {
                String key = stampEvent.getDayNo();
                List<StampEvent> eventList = list.get(key);
                if (eventList == null) {
                    eventList = new ArrayList<>();
                    list.put(key, eventList);
                }
                eventList.add(stampEvent);
            }
        }
    }

    public static class SingleInstance {
        public static CrashAndAnrDetect instance = new CrashAndAnrDetect();

        public static CrashAndAnrDetect getInstance() {
            return instance;
        }
    }
}
