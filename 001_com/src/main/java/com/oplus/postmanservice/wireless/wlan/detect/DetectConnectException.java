/*
 * Reads the Wi-Fi connect events that the fault tree collected under 060203. It tallies totals and
 * successes per caller, and also for two groups: the system settings app and all other callers. It
 * then turns the group totals into a verdict, a chart and one error. detect first marks the data
 * NORMAL and raises it to ABNORMAL only on a low rate. The maps it fills become the chart rows,
 * and the sorted caller set becomes the error's first param.
 */
package com.oplus.postmanservice.wireless.wlan.detect;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.faulttree.bean.FaultTreeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Wi-Fi connect trouble (060203) from the connect events (wifi_diagnosis_conresult "true" =
 * success, wifi_diagnosis_conpkgname = the caller): with 15 events or more, callers other than
 * the system's WLAN settings, then the settings, are abnormal below 85 % success. The chart holds
 * successes and failures per caller; the error's params name the callers.
 * diagnosisengine's WiressConnectException is the older form.
 */
public class DetectConnectException extends StampDetectBase {
    /**
     * Chart key under which the per-caller success and failure rows are stored.
     */
    private static final String CHART_ID = "06020301";
    private static final String EVENT_ID = "060203";
    private static final double MIN_SUCCESS_RATE = 0.85;
    private static final int MIN_EVENTS = 15;
    /**
     * A caller counts as system only when its name equals one of these entries exactly, case
     * included.
     */
    private static final String[] SYSTEM_APK_LIST = new String[]{"无线设置", "Wireless Settings"};

    /**
     * Judges the connect events that the fault tree gathered for the item.
     */
    public void diagnose(DiagnosisData diagnosisData, FaultTreeInfo faultTreeInfo, String diagnosisId) {
        Map<String, List<StampEvent>> eventMap = faultTreeInfo.getStampEventMap();
        // A missing map or no list under 060203 leaves diagnosisData untouched, with no result and
        // no error set.
        List<StampEvent> events = eventMap == null ? null : eventMap.get(EVENT_ID);
        if (events != null) {
            detect(events, diagnosisData);
        }
    }

    @Override
    public void detect(List<StampEvent> events, DiagnosisData diagnosisData) {
        HashMap<String, Object> success = new HashMap<>();
        HashMap<String, Object> fail = new HashMap<>();
        TreeSet<String> callers = new TreeSet<>();
        // Index 0 holds the group's event total, index 1 its successes.
        int[] system = new int[2];
        int[] third = new int[2];
        for (StampEvent event : events) {
            Map<String, Object> logMap = event.getLogMapObject();
            Object pkgName = logMap == null ? null : logMap.get("wifi_diagnosis_conpkgname");
            Object result = logMap == null ? null : logMap.get("wifi_diagnosis_conresult");
            // Events with no caller, an empty caller or no result are skipped and count nowhere.
            if (pkgName == null || TextUtils.isEmpty(pkgName.toString()) || result == null) {
                continue;
            }
            String caller = pkgName.toString();
            // Only the exact text "true" is a success; "false", "TRUE" or any other value counts
            // as a failure.
            boolean ok = "true".equals(result.toString());
            callers.add(caller);
            int[] group = isSystemApk(caller) ? system : third;
            group[0]++;
            group[1] += ok ? 1 : 0;
            HashMap<String, Object> counts = ok ? success : fail;
            Object count = counts.get(caller);
            counts.put(caller, count == null ? 1 : (Integer) count + 1);
        }
        setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
        // With no usable event the error is t0 alone, no chart is added, and the result stays
        // NORMAL.
        if (callers.isEmpty()) {
            addErrorData(diagnosisData.getErrors(), "t0");
            return;
        }
        String errorNo = "t0";
        // Under 15 usable events the error is t06020302, but the result stays NORMAL and no chart
        // is added.
        if (system[0] + third[0] < MIN_EVENTS) {
            errorNo = "t" + EVENT_ID + "02";
        } else {
            // Other callers are judged before the settings, so when both fall short only t06020301
            // is reported; e.g. 9 successes out of 12 other-caller events gives 0.75, below 0.85.
            if (third[0] > 0 && (double) third[1] / third[0] < MIN_SUCCESS_RATE) {
                errorNo = "t" + EVENT_ID + "01";
            } else if (system[0] > 0 && (double) system[1] / system[0] < MIN_SUCCESS_RATE) {
                errorNo = "t" + EVENT_ID + "03";
            }
            if (!"t0".equals(errorNo)) {
                setDiagnosisResult(diagnosisData, DiagnosisResult.ABNORMAL);
            }
            // The labels go into the same maps as the caller counts, so each chart row is its
            // caller counts plus a name, successes row first.
            success.put("name", "正常次数");
            fail.put("name", "异常次数");
            List<Map<String, Object>> rows = new ArrayList<>();
            rows.add(success);
            rows.add(fail);
            addChartData(diagnosisData.getCharts(), CHART_ID,
                    new GsonBuilder().disableHtmlEscaping().create().toJson(rows));
        }
        ErrorData errorData = new ErrorData();
        errorData.setErrorNo(errorNo);
        // The TreeSet prints the callers sorted and without duplicates, e.g. "[A, B]"; the t0 path
        // with enough events gets it as well.
        errorData.setParams(new String[]{callers.toString(), "", ""});
        addErrorData(diagnosisData.getErrors(), errorData);
    }

    private static boolean isSystemApk(String caller) {
        for (String name : SYSTEM_APK_LIST) {
            if (name.equals(caller)) {
                return true;
            }
        }
        return false;
    }
}
