/*
 * Counts Wi-Fi connection attempts from stamp events with id 060203 and turns them into a
 * diagnosis result, an error code and a chart. detect keeps the events with that id and parses
 * each one's JSON log map. It tallies attempts and successes per package in two maps, which feed
 * the chart, and in four counters that split the two settings-app labels from every other package
 * and decide the verdict. All instance fields are scratch state that detect resets on entry, so
 * nothing carries over from an earlier call; the helpers only read or update the maps detect hands
 * them.
 */
package com.oplus.postmanservice.diagnosisengine.wirelessdetection.wificonnect;

import android.text.TextUtils;
import android.util.ArraySet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.diagnosisengine.wirelessdetection.StampDetectBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WiressConnectException extends StampDetectBase {
    private static final String TAG = "WiressConnectException";

    private static final String CHART_ID = "06020301";
    private static final String EVENT_ID = "060203";
    /**
     * Both ratio thresholds are 0.85 and the test is strictly less than, so 11 of 13 successes
     * (0.846) is abnormal while 17 of 20 (0.85) passes.
     */
    private static final double SYSTEM_APK_ERROR_PERCENT = 0.85;
    private static final double THIRD_APK_ERROR_PERCENT = 0.85;
    /**
     * With fewer than 15 counted attempts in total no ratio is judged: the result is normal, the
     * code is t06020302 and no chart is added.
     */
    private static final double TOTAL_ERROR_MIN_COUNTS = 15.0;
    /**
     * isSystemApk matches these labels exactly and case-sensitively against the logged package
     * field; every other value counts as a third-party app.
     */
    private static final String[] SYSTEM_APK_LIST = new String[]{"无线设置", "Wireless Settings"};
    /**
     * Every path through detect that reaches its end overwrites this, so the initial value matters
     * only before the first call.
     */
    private String mErrorCode = "t0";
    private DiagnosisResult mDiagnosisResult = DiagnosisResult.NORMAL;
    private List<StampEvent> mStampEventList = new ArrayList<>();
    private HashMap<String, Integer> mConnectSuccessApk = new HashMap<>();
    private HashMap<String, Integer> mConnectFailApk= new HashMap<>();
    private int mThirdCount = 0;
    private int mThirdSuccessCount = 0;
    private int mWirelessCount = 0;
    private int mWirelessSuccessCount = 0;
    @Override
    public void detect(List<StampEvent> dataList, DiagnosisData diagnosisData) {
        // 默认正常
        setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
        // Without this reset, counts from a previous call on the same instance would be added to
        // this call's totals.
        mStampEventList.clear();
        mConnectSuccessApk.clear();
        mConnectFailApk.clear();
        mThirdCount = 0;
        mThirdSuccessCount = 0;
        mWirelessCount = 0;
        mWirelessSuccessCount = 0;
        if (dataList.size() > 0) {
            for (StampEvent event : dataList) {
                if (event.getEventId().equals(EVENT_ID)) {
                    mStampEventList.add(event);
                }
            }
        }
        // With no matching events, only the bare code t0 is recorded, without params or chart, and
        // the result stays normal.
        if (mStampEventList.size() <= 0) {
            addErrorData(diagnosisData.getErrors(), "t0");
            return;
        }

        Set<String> apkNameSet = new ArraySet<>();
        Set<String> failReason = new ArraySet<>();
        for (StampEvent stampEvent : mStampEventList) {
            HashMap<String, Object> logMap;
            // A new Gson is built for each event. Because the target is a map of Object, JSON
            // strings come back as String and JSON numbers as Double.
            logMap = (new Gson()).fromJson(stampEvent.getLogMap(), new TypeToken<HashMap<String, Object>>() {}.getType());
            // Gson returns null for empty input, so such events are skipped.
            if (logMap == null) {
                continue;
            }
            String result = (String) logMap.get("wifi_diagnosis_conresult");
            String pkgName = (String) logMap.get("wifi_diagnosis_conpkgname");
            // Events with a missing or empty package or result are skipped entirely and count
            // toward no total.
            if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(result)) {
                continue;
            }
            Object reason = logMap.get("wifi_diagnosis_failreason");
            // Distinct packages are collected whether the attempt failed or succeeded; the set
            // later becomes the first error param.
            apkNameSet.add(pkgName);
            failReason.add((String)reason);
            if (isSystemApk(pkgName)) {
                mWirelessCount++;
            } else {
                mThirdCount++;
            }
            // Only the exact text true counts as a success; any other result text, such as false,
            // is tallied as a failure.
            if (TextUtils.equals("true", result)) {
                increamentConnectCount(mConnectSuccessApk, pkgName);
                if (isSystemApk(pkgName)) {
                    mWirelessSuccessCount++;
                } else {
                    mThirdSuccessCount++;
                }
            } else {
                increamentConnectCount(mConnectFailApk, pkgName);
            }
        }
        // Example: 20 valid events, 12 of them from third-party apps with 9 successes. 20 is not
        // below 15, and 9/12 = 0.75 < 0.85, so the code is t06020301 and the result is abnormal.
        if (mThirdCount + mWirelessCount < TOTAL_ERROR_MIN_COUNTS) {
            // 所有apk次数少于最小噶次数，正常
            mErrorCode = "t" + EVENT_ID + "02";
            mDiagnosisResult = DiagnosisResult.NORMAL;
        } else {
            // Third-party apps are judged first, and the settings-app ratio is checked only if
            // they pass. For example, 10/10 third-party and 6/8 settings-app successes gives 0.75
            // and code t06020303. Each count > 0 guard avoids dividing by zero.
            if (mThirdCount > 0 && ((double)mThirdSuccessCount) / mThirdCount < SYSTEM_APK_ERROR_PERCENT) {
                mErrorCode = "t" + EVENT_ID + "01";
                mDiagnosisResult = DiagnosisResult.ABNORMAL;
            } else if (mWirelessCount > 0  && ((double)mWirelessSuccessCount) / mWirelessCount < THIRD_APK_ERROR_PERCENT) {
                mErrorCode = "t" + EVENT_ID + "03";
                mDiagnosisResult = DiagnosisResult.ABNORMAL;
            } else {
                // Enough attempts with both ratios at or above 0.85 gives plain t0, the same code
                // as the no-event case but with a chart.
                mErrorCode = "t0";
                mDiagnosisResult = DiagnosisResult.NORMAL;
            }
            // The failure map goes first and the success map second, matching getChartData's
            // parameter order.
            addChartData(diagnosisData.getCharts(), CHART_ID, getChartData(mConnectFailApk, mConnectSuccessApk));
        }
        setDiagnosisResult(diagnosisData, mDiagnosisResult);
        // On this path the error entry always carries the params, unlike the early return above.
        ErrorData errorData = new ErrorData();
        errorData.setErrorNo(mErrorCode);
        errorData.setParams(getParamData(apkNameSet));
        addErrorData(diagnosisData.getErrors(), errorData);
    }

    /**
     * Returns a JSON array of two objects, success counts first and failure counts second. Each
     * object holds a name label plus one key per package, e.g. [{"name":"正常次数","Wireless
     * Settings":3},{"name":"异常次数","pkg.a":1}]. A package absent from a map simply has no key in
     * that object.
     */
    private String getChartData(HashMap<String, Integer> errorCountMap, HashMap<String, Integer> normalCountMap) {
        List<HashMap<String, Object>> chartDataList = new ArrayList<>();
        final String normalTimesString = "正常次数";
        HashMap<String, Object> normalData = new HashMap<>();
        normalData.put("name", normalTimesString);
        normalData.putAll(normalCountMap);
        chartDataList.add(normalData);

        final String errorTimesString = "异常次数";
        HashMap<String, Object> errorData = new HashMap<>();
        errorData.put("name", errorTimesString);
        errorData.putAll(errorCountMap);
        chartDataList.add(errorData);
        // With HTML escaping off, characters such as <, >, & and = in package names are written
        // as-is instead of as unicode escapes.
        return new GsonBuilder().disableHtmlEscaping().create().toJson(chartDataList);
    }

    /**
     * The first slot holds the set's own toString text of the distinct package names; the other
     * two slots are empty strings.
     */
    private String[] getParamData(Set<String> apkNameSet) {
        return new String[]{apkNameSet.toString(), "", ""};
    }
    /**
     * A package seen for the first time starts at 1 and later calls add one; a null map or name
     * leaves everything unchanged.
     */
    private void increamentConnectCount(HashMap<String, Integer> connectMap, String apkName) {
        if (connectMap == null || apkName == null) {
            return;
        }
        if (connectMap.get(apkName) != null) {
            connectMap.put(apkName, connectMap.get(apkName) + 1);
        } else {
            connectMap.put(apkName, 1);
        }
    }
    private boolean isSystemApk(String apkName) {
        for (String s : SYSTEM_APK_LIST) {
            if (s.equals(apkName)) {
                return true;
            }
        }
        return false;
    }
}
