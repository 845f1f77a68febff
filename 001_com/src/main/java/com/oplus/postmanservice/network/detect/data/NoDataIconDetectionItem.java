/*
 * Flags a recurring no-data-icon fault from stamped events, with a single cause, manual APN.
 * diagnose groups the icon events by day, counts how many carry the APN marker, sorts days into
 * bands by event count and picks a result, an error and a chart. A non-empty crash-event list sets
 * hasModemCrash, which createNetErrorData and createErrorWithRepair read to choose an error type,
 * and diagnose clears it before returning. The private builders are used only by diagnose.
 */
package com.oplus.postmanservice.network.detect.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.ChartData;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.network.detect.DetectionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoDataIconDetectionItem extends DetectionItem {
    private static final String TAG = "NoDataIconDetection";
    /**
     * True only during a diagnose run whose crash list was non-empty; it is cleared before
     * diagnose returns.
     */
    public boolean hasModemCrash = false;

    public NoDataIconDetectionItem() {

        // diagnose reads the first id's list as the events to analyse and checks only whether the
        // second id's list is non-empty.
        eventIds.add("053201");
        eventIds.add("053700");
    }

    @Override
    public DiagnosisData diagnose(Map eventMap) {
        DiagnosisData diagnosisData = new DiagnosisData();
        List<DayOccuredTimesInfo> dayOccuredTimesInfoList = new ArrayList<>();
        JSONArray chartDataArray = new JSONArray();
        // Count days with 11 to 24 events and days with more than 24; a day with 10 or fewer
        // events counts toward neither band.
        int totalDayCount11_to_24 = 0;
        int totalDayCount24Above = 0;
        int binaryApnCount = 0;

        List<StampEvent> noDataIconEventList = (List<StampEvent>)eventMap.get("053201");
        List<StampEvent> modemCrashEventList = (List<StampEvent>)eventMap.get("053700");
        // A single crash event is enough to set the flag, and a missing list counts as none.
        if (modemCrashEventList != null && modemCrashEventList.size() != 0) {
            Log.i(TAG, " Has modem crash");
            hasModemCrash = true;
        }else {
            Log.i(TAG, " No modem crash");
            hasModemCrash = false;
        }


        // Only an event without content is skipped. An event with content counts toward its day
        // even when neither message is present; it just cannot carry the APN marker.
        for(int i = 0; i < noDataIconEventList.size(); i++) {
            StampEvent noDataIconEvent = noDataIconEventList.get(i);
            JSONObject noDataIconEventObject = JSON.parseObject(noDataIconEvent.getLogMap());
            JSONObject contentObject = noDataIconEventObject.getJSONObject("content");
            if(contentObject == null) {
                continue;
            }

            // The start message is preferred, and the recovery message is read only when the start
            // message is absent.
            JSONObject messageObject = JSON.parseObject(contentObject.toString()).getJSONObject("NO_DATA_ICON_ERROR_START");
            if(messageObject == null) {
                messageObject = JSON.parseObject(contentObject.toString()).getJSONObject("NO_DATA_ICON_RECOVERY");
            }
            boolean isExistInDayOccuredTimesInfoList = false;
            // Days are merged by a linear scan on the day number; the first event of a day creates
            // its entry.
            for (DayOccuredTimesInfo dayOccuredTimesInfo : dayOccuredTimesInfoList) {
                if (noDataIconEvent.getDayNo().equals(dayOccuredTimesInfo.date)) {
                    isExistInDayOccuredTimesInfoList = true;
                    dayOccuredTimesInfo.occurredTimes += 1;
                    if (messageObject != null && "1".equals(messageObject.getString("isPerferApnManualAdd"))) {
                        dayOccuredTimesInfo.isAddApnCount += 1;
                    }
                    break;
                }
            }
            if (!isExistInDayOccuredTimesInfoList) {
                int isAddApnCount = 0;
                if (messageObject != null && "1".equals(messageObject.getString("isPerferApnManualAdd"))) {
                    isAddApnCount = 1;
                }
                dayOccuredTimesInfoList.add(new DayOccuredTimesInfo(noDataIconEvent.getDayNo(), 1, isAddApnCount));
            }

            // Overwritten on every kept event, so the last kept event's OTA version is the one
            // reported.
            diagnosisData.setDiagnosisVersion(noDataIconEvent.getOtaVersion());

        }
        // A day counts for the APN cause when at least 80% of that day's events show it
        for (DayOccuredTimesInfo dayOccuredTimesInfo : dayOccuredTimesInfoList) {
            JSONObject chartDataObject = new JSONObject();
            chartDataObject.put("date", dayOccuredTimesInfo.date);
            chartDataObject.put("value", dayOccuredTimesInfo.occurredTimes);
            chartDataArray.add(chartDataObject);
            // Example: a day with 15 events needs at least 12 with the APN marker (15 × 0.8),
            // while a day with 10 events falls in no band.
            if (dayOccuredTimesInfo.occurredTimes > 10 && dayOccuredTimesInfo.occurredTimes <= 24) {
                totalDayCount11_to_24 += 1;
                if (dayOccuredTimesInfo.isAddApnCount >= dayOccuredTimesInfo.occurredTimes * 0.8) {
                    binaryApnCount++;
                }
            } else if (dayOccuredTimesInfo.occurredTimes > 24) {
                totalDayCount24Above += 1;
                if (dayOccuredTimesInfo.isAddApnCount >= dayOccuredTimesInfo.occurredTimes * 0.8) {
                    binaryApnCount++;
                }
            }

        }
        String noDataIconDiagnosisChartData = chartDataArray.toString();

        // With three or more banded days, three APN days win first. Otherwise fewer than three
        // days above 24 give t05071102, and three or more give t05071103 typed "mobile", so every
        // path sets a result.
        int noDataIconTotalDayCount = totalDayCount11_to_24 + totalDayCount24Above;
        diagnosisData.setItemNo("050711");
        if (noDataIconTotalDayCount < 3) {
            setResult(diagnosisData, DiagnosisResult.NORMAL);
            diagnosisData.addErrorData(createPlainErrorData("t0"));
            diagnosisData.addChartData(createChartData("05071101", noDataIconDiagnosisChartData));
        } else if (noDataIconTotalDayCount >= 3 && binaryApnCount >= 3) {
            setResult(diagnosisData, DiagnosisResult.ABNORMAL);
            // Uses the same error number and repair string as the APN outcome of
            // NoDataDetectionItem.
            diagnosisData.addErrorData(createErrorWithRepair("t05071201", "0210"));
            diagnosisData.addChartData(createChartData("05071101", noDataIconDiagnosisChartData));
        } else if (noDataIconTotalDayCount >= 3 && totalDayCount24Above < 3) {
            setResult(diagnosisData, DiagnosisResult.ABNORMAL);
            diagnosisData.addErrorData(createNetErrorData("t05071102"));
            diagnosisData.addChartData(createChartData("05071101", noDataIconDiagnosisChartData));
        } else if (totalDayCount24Above >= 3) {
            setResult(diagnosisData, DiagnosisResult.ABNORMAL);
            diagnosisData.addErrorData(createErrorWithType("t05071103", "mobile"));
            diagnosisData.addChartData(createChartData("05071101", noDataIconDiagnosisChartData));
        }
        // Cleared so the builders see false once diagnose has returned.
        hasModemCrash = false;
        return diagnosisData;
    }

    /**
     * Wraps the per-day JSON array string in a chart with a fixed version and type, using one
     * chart id for every outcome.
     */
    private ChartData createChartData(String chartId, String chartDataStr) {
        Log.i(TAG, " ChartId:" + chartId + ",chartDataStr: " + chartDataStr);
        ChartData chartData = new ChartData();
        chartData.setChartId(chartId);
        chartData.setChartVersion("V0.1");
        chartData.setChartType("00");
        chartData.setChartData(chartDataStr);
        return chartData;
    }

    private ErrorData createPlainErrorData(String errorNo) {
        Log.i(TAG, " errorNo:" + errorNo);
        ErrorData errorData = new ErrorData();
        errorData.setErrorNo(errorNo);
        return errorData;
    }

    /**
     * The type is "mobile" when the crash list was non-empty in the current run, and "net"
     * otherwise.
     */
    private ErrorData createNetErrorData(String errorNo) {
        Log.i(TAG, " errorNo:" + errorNo);
        ErrorData errorData = new ErrorData();
        if (hasModemCrash){
            errorData.setErrorType("mobile");
        }else {
            errorData.setErrorType("net");
        }
        errorData.setErrorNo(errorNo);
        return errorData;
    }

    private ErrorData createErrorWithType(String errorNo, String type) {
        Log.i(TAG, " errorNo:" + errorNo);
        ErrorData errorData = new ErrorData();
        errorData.setErrorType(type);
        errorData.setErrorNo(errorNo);
        return errorData;
    }

    /**
     * Sets type "mobile" only on a crash and otherwise leaves the type unset; the repair string is
     * always attached.
     */
    private ErrorData createErrorWithRepair(String errorNo, String repair) {
        Log.i(TAG, " errorNo:" + errorNo);
        ErrorData errorData = new ErrorData();
        if (hasModemCrash){
            errorData.setErrorType("mobile");
        }
        errorData.setErrorNo(errorNo);
        errorData.setRepairList(repair);
        return errorData;
    }

    private void setResult(DiagnosisData diagnosisData, DiagnosisResult result) {
        diagnosisData.setDiagnosisResult(result.getCode());
    }

    /**
     * Per-day tallies: occurredTimes counts the events kept that day, and isAddApnCount counts how
     * many of them carried the APN marker.
     */
    public class DayOccuredTimesInfo {
        public String date;
        public int occurredTimes;
        public int isAddApnCount;

        public DayOccuredTimesInfo(String date, int occurredTimes, int isAddApnCount) {
            this.date = date;
            this.occurredTimes = occurredTimes;
            this.isAddApnCount = isAddApnCount;
        }
    }
}
