/*
 * Base for SoftAp stamp detectors: subclasses implement detect, and the helpers turn stamp events
 * into chart entries and failure reasons into error codes on lists the caller owns. The event form
 * of addChartData collects SoftApChartData objects in a caller-supplied list and rewrites one
 * shared chart entry with the whole list as JSON. addErrorData maps a reason string and a state
 * flag to one error code and merges that code into the error list instead of always appending.
 */
package com.oplus.postmanservice.wireless.wlan.detect;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.ChartData;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.ErrorData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SoftApStampDetectBase {
    /**
     * Judges the stamp events of one configured stamp id into the diagnosis data.
     */
    public abstract void detect(List<StampEvent> events, DiagnosisData data);


    private static String TAG = "WifiSoftApDetection";
    /**
     * addErrorData compares these codes as strings, so their order there is lexicographic.
     */
    private static final String ERROR_SOFTAP_NO_CHANNEL = "t06020604";
    private static final String ERROR_SOFTAP_CONFIG_UNSUPPORT = "t06020605";
    private static final String ERROR_SOFTAP_FIRMWARE_FAILED = "t06020606";
    private static final String ERROR_SOFTAP_WIFI_FAILED = "t06020601";
    private static final String ERROR_SOFTAP_OTHER_REASON = "t06020603";
    private static final String ERROR_SOFTAP_HISTORY_NO_CHANNEL = "t06020609";
    private static final String ERROR_SOFTAP_HISTORY_CONFIG_UNSUPPORT = "t06020610";
    private static final String ERROR_SOFTAP_HISTORY_FIRMWARE_FAILED = "t06020608";
    private static final String ERROR_SOFTAP_HISTORY_OTHER_REASON = "t06020611";
    /***
     * add chart data
     * */
    public void addChartData(List<ChartData> chart, String chartId, String chartData) {
        ChartData mChartData = new ChartData();
        mChartData.setChartId(chartId);
        mChartData.setChartVersion("V1.1");
        mChartData.setChartType("00");
        mChartData.setChartData(chartData);
        chart.add(mChartData);
    }

    /***
     * add chart data
     * */
    public void addChartData(List<ChartData> chart, String chartId, StampEvent stampEvent, List<SoftApChartData> chartcomma) {
        if (stampEvent == null) return;
        ChartData mChartData = null;
        // All events share the first chart entry; a new one is created only when the list is
        // empty, so an existing first entry with any id is reused.
        if (chart.size() == 0) {
            mChartData = new ChartData();
            mChartData.setChartId(chartId);
            mChartData.setChartVersion("V1.1");
            mChartData.setChartType("00");
            chart.add(mChartData);
        } else {
            mChartData = chart.get(0);
        }

        SoftApChartData kv = new SoftApChartData();
        try {
            Gson gson = new Gson();
            // A map value that is not a string makes a cast below throw; the exception is caught
            // and that event is left out of the list.
            Map<String, Object> map = gson.fromJson(stampEvent.getLogMap(),
                    new TypeToken<HashMap<String, Object>>(){}.getType());
            // If parsing yields null, the empty kv is still appended.
            if (map != null) {
                kv.setCnssStatus((String) map.get("Cnss status"));
                kv.setDriverStatus((String) map.get("Driver status"));
                kv.setSoftApFailedReason((String) map.get("SoftAp Failed reason"));
                kv.setSoftApFailedTime((String) map.get("SoftAp Failed time"));
                kv.setFirmwareStatus((String) map.get("Firmware status"));
            }
            chartcomma.add(kv);
            // Each call serializes the whole accumulated list, so after two events the chart data
            // is a JSON array of two objects.
            mChartData.setChartData(new Gson().toJson(chartcomma));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * add error data
     * */
    public void addErrorData(List<ErrorData> error, String reason, boolean softApState) {
        ErrorData mErrorData = new ErrorData();
        // A null reason returns without touching the list.
        if (reason == null) return;
        Log.d(TAG, "errorNo = " + reason + ";  realtimeStatus = " + softApState);

        // Reasons "0" to "4" each pick a code, and anything else is treated like "0"; softApState
        // picks the HISTORY variant. With softApState true, "3" and "4" share the history firmware
        // code. Example: reason "1" with false gives t06020604.
        switch (reason) {
            case "0":
                if (softApState) {
                    mErrorData.setErrorNo(ERROR_SOFTAP_HISTORY_OTHER_REASON);
                } else {
                    mErrorData.setErrorNo(ERROR_SOFTAP_OTHER_REASON);
                }
                break;
            case "1":
                if (softApState) {
                    mErrorData.setErrorNo(ERROR_SOFTAP_HISTORY_NO_CHANNEL);
                } else {
                    mErrorData.setErrorNo(ERROR_SOFTAP_NO_CHANNEL);
                }
                break;
            case "2":
                if (softApState) {
                    mErrorData.setErrorNo(ERROR_SOFTAP_HISTORY_CONFIG_UNSUPPORT);
                } else {
                    mErrorData.setErrorNo(ERROR_SOFTAP_CONFIG_UNSUPPORT);
                }
                break;
            case "3":
                if (softApState) {
                    mErrorData.setErrorNo(ERROR_SOFTAP_HISTORY_FIRMWARE_FAILED);
                } else {
                    mErrorData.setErrorNo(ERROR_SOFTAP_FIRMWARE_FAILED);
                }
                break;
            case "4":
                if (softApState) {
                    mErrorData.setErrorNo(ERROR_SOFTAP_HISTORY_FIRMWARE_FAILED);
                } else {
                    mErrorData.setErrorNo(ERROR_SOFTAP_WIFI_FAILED);
                }
                break;
            default:
                if (softApState) {
                    mErrorData.setErrorNo(ERROR_SOFTAP_HISTORY_OTHER_REASON);
                } else {
                    mErrorData.setErrorNo(ERROR_SOFTAP_OTHER_REASON);
                }
                break;
        }

        // The comparison uses the mapped code: a stored code that sorts after it takes the new
        // code. Meeting the Wi-Fi-failed code stops the method, and entries that come earlier in
        // the list are already overwritten.
        for (ErrorData eitem : error) {
            if (TextUtils.isEmpty(eitem.getErrorNo())) {
                // skip.
            } else if (!TextUtils.isEmpty(eitem.getErrorNo()) && eitem.getErrorNo()
                .compareTo(mErrorData.getErrorNo()) > 0) {
                if (ERROR_SOFTAP_WIFI_FAILED.equals(eitem.getErrorNo())) {
                    return;
                }
                eitem.setErrorNo(mErrorData.getErrorNo());
            }
        }
        // The new entry is added only to an empty list; otherwise the list keeps its size and only
        // existing codes may change.
        if (error.size() == 0) {
            error.add(mErrorData);
        }
    }
}
