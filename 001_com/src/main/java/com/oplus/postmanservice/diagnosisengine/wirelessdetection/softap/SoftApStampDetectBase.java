/*
 * Shared helpers for SoftAp detectors that implement detect. addErrorData folds each reported
 * reason into one error entry that keeps the smallest code by string order. The stamp-based
 * addChartData grows one chart whose data is re-serialized from a row list that the caller owns
 * and must pass unchanged on every call.
 */
package com.oplus.postmanservice.diagnosisengine.wirelessdetection.softap;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.diagnosisengine.resultdata.ChartData;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SoftApStampDetectBase {
    private static final String Error_SoftAp_Wifi_Failed = "t06020601";
    private static final String Error_SoftAp_Other_Reason = "t06020603";
    private static final String Error_SoftAp_No_Channel = "t06020604";
    private static final String Error_SoftAp_Config_Unsupport = "t06020605";
    private static final String Error_SoftAp_Firmware_Failed = "t06020606";

    /**
     * Runs the detection and writes the result into the given diagnosis data.
     */
    public abstract void detect(List<StampEvent> stampEvents, DiagnosisData diagnosisData);

    /**
     * Maps a failure reason to an error code and adds or updates it in the error list.
     */
    protected void addErrorData(List<ErrorData> errors, String errorCode) {
        ErrorData data = new ErrorData();
        if (errorCode == null) {
            return;
        } else {
            // Reasons 0 to 3 map to fixed codes and t06020601 maps to itself; any other string,
            // e.g. "7", gets t06020603.
            switch (errorCode) {
                case "0":
                    data.setErrorNo(Error_SoftAp_Other_Reason);
                    break;
                case "1":
                    data.setErrorNo(Error_SoftAp_No_Channel);
                    break;
                case "2":
                    data.setErrorNo(Error_SoftAp_Config_Unsupport);
                    break;
                case "3":
                    data.setErrorNo(Error_SoftAp_Firmware_Failed);
                    break;
                case Error_SoftAp_Wifi_Failed:
                    data.setErrorNo(Error_SoftAp_Wifi_Failed);
                    break;
                default:
                    data.setErrorNo(Error_SoftAp_Other_Reason);
                    break;

            }
        }
        // The comparison uses the mapped code. A stored code that sorts after it is overwritten
        // with it until a stored Wi-Fi failure code stops the scan.
        for (ErrorData error: errors) {
            // Example: a stored t06020605 and reason "1" (t06020604): the stored code sorts after
            // it and becomes t06020604, and a later "2" (t06020605) changes nothing. t06020601
            // sorts before the other four, so none of them replaces it.
            if (!TextUtils.isEmpty(error.getErrorNo())) {
                if (error.getErrorNo().compareTo(data.getErrorNo()) > 0) {
                    if (Error_SoftAp_Wifi_Failed.equals(error.getErrorNo())) {
                        break;
                    }
                    error.setErrorNo(data.getErrorNo());
                }
            }
        }
        // A new entry is added only to an empty list, so a list filled only here holds at most one
        // entry.
        if (errors.size() == 0) {
            errors.add(data);
        }
    }
    /**
     * Adds a chart entry to the chart list.
     *
     * @param chartId: chart id
     * @param chartData: chart json data str
     */
    protected void addChartData(List<ChartData> charts, String chartId, String chartData) {
        // Appends a new chart with version V1.1 and type 00 on every call, even if a chart with
        // this id is already in the list.
        ChartData mChartData = new ChartData();
        mChartData.setChartId(chartId);
        mChartData.setChartVersion("V1.1");
        mChartData.setChartType("00");
        mChartData.setChartData(chartData);
        charts.add(mChartData);
    }
    /**
     * chartId is used only when the list is empty; otherwise the first chart is reused whatever
     * its id.
     */
    protected void addChartData(List<ChartData> chartDataList, String chartId, StampEvent stampEvent, List<SoftApChartData> softApChartDataList) {
        if (stampEvent == null) {
            return;
        }
        ChartData mChart;
        if (chartDataList.size() == 0) {
            mChart = new ChartData();
            mChart.setChartId(chartId);
            mChart.setChartVersion("V1.1");
            mChart.setChartType("00");
            chartDataList.add(mChart);
        } else {
            mChart = chartDataList.get(0);
        }
        SoftApChartData softApChartData = new SoftApChartData();
        Map<String, String> logMap = null;
        try {
            Gson gson = new Gson();
            // Map values are Objects typed as Strings, so a non-string value such as a JSON number
            // fails the cast at its setter. The catch then drops this row, while the chart created
            // above stays in the list.
            logMap = gson.fromJson(stampEvent.getLogMap(), new TypeToken<HashMap<String, Object>>(){}.getType());
            if (logMap != null) {
                softApChartData.setCnss_status(logMap.get("Cnss status"));
                softApChartData.setDriver_status(logMap.get("Driver status"));
                softApChartData.setSoftAp_Failed_reason(logMap.get("SoftAp Failed reason"));
                softApChartData.setSoftAp_Failed_time(logMap.get("SoftAp Failed time"));
            }
            // A JSON-null log map still adds a row with every field null.
            softApChartData.setFirmware_status(logMap != null ? logMap.get("Firmware status") : null);
            softApChartDataList.add(softApChartData);
            // The whole list is re-serialized each time, so the chart holds every row added so
            // far.
            mChart.setChartData(gson.toJson(softApChartDataList));
        } catch(Exception e) {
            e.printStackTrace();
            return;
        }

    }
}
