/*
 * Flags SoftAp failures from stored stamps: it ignores the passed list and loads the Wi-Fi
 * (060201) and SoftAp (060206) stamps itself. The result is NORMAL when SoftAp stamps are missing
 * or number two or fewer. Otherwise it walks the SoftAp stamps, adding a chart row per parsed
 * stamp and folding each failure reason into a single error through the base class. A present
 * Wi-Fi stamp list marks the result ABNORMAL with the Wi-Fi failure code first.
 */
package com.oplus.postmanservice.diagnosisengine.wirelessdetection.softap;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.diagnosisengine.utils.StampDbHelper;
import com.oplus.postmanservice.common.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiSoftApDetection extends SoftApStampDetectBase {
    private static String TAG = "WifiSoftApDetection";
    private static final String WifiStampEventId = "060201";
    private static final String SoftApStampEventId = "060206";
    private static final String Error_SoftAp_Wifi_Failed = "t06020601";
    private List<String> stampEventIds = new ArrayList<>();
    private final Map<String, String> mReasonMap = new HashMap<>();


    public WifiSoftApDetection() {
        stampEventIds.add(WifiStampEventId);
        stampEventIds.add(SoftApStampEventId);
    }

    @Override
    public void detect(List<StampEvent> stampEvents, DiagnosisData diagnosisData) {
        try {
            Log.d(TAG, "Start Dectect");
            Map<String, List<StampEvent>> stampEventListMap = StampDbHelper.getStamps(stampEventIds);
            if (stampEventListMap == null || stampEventListMap.size() == 0) {
                diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
                return;
            }
            List<StampEvent> softapStampEventList = stampEventListMap.get(SoftApStampEventId);

            if (softapStampEventList == null) {
                diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
                return;
            }

            // Three or more SoftAp stamps are needed; with two or fewer the result is NORMAL and
            // no chart or error is written.
            if (softapStampEventList.size() <= 2) {
                Log.d(TAG, "Size is : " + String.valueOf(softapStampEventList.size()));
                diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
                return;
            }
            List<SoftApChartData> chartDatas = new ArrayList<SoftApChartData>();
            // SoftApStampEventId is already known to be present here, so this branch depends only
            // on Wi-Fi stamps existing. Because t06020601 sorts before every SoftAp code, later
            // reasons leave this error unchanged.
            if (stampEventListMap.containsKey(WifiStampEventId) && stampEventListMap.containsKey(SoftApStampEventId)) {
                diagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
                addErrorData(diagnosisData.getErrors(), Error_SoftAp_Wifi_Failed);
            }
            Map<String, String> logMap;
            int nameSize = 0;

            Map<String, List<StampEvent>> stampDay = new HashMap<>();
            for (StampEvent stampEvent: softapStampEventList) {
                Gson gson = new Gson();
                // Malformed JSON throws here and ends the whole detection in the catch below; the
                // same string is parsed again inside addChartData.
                logMap = gson.fromJson(stampEvent.getLogMap(), new TypeToken<HashMap<String, Object>>(){}.getType());
                // A JSON-null log map skips only that stamp.
                if (logMap == null) {
                    continue;
                }
                String stampDayNo = stampEvent.getDayNo();
                List<StampEvent> dayStampList = stampDay.get(stampDayNo);
                // The chart row is added before the reason limit is checked, so the stamp that
                // triggers the break still appears in the chart.
                addChartData(diagnosisData.getCharts(), SoftApStampEventId, stampEvent, chartDatas);
                if (dayStampList == null) {
                    dayStampList = new ArrayList<>();
                    stampDay.put(stampDayNo, dayStampList);
                }
                dayStampList.add(stampEvent);
                if (logMap.containsKey("SoftAp Failed reason")) {
                    // nameSize counts reasons already folded in. After 31 of them, the next stamp
                    // with a reason stops the loop, so later stamps get neither chart rows nor
                    // errors.
                    if (nameSize > 30) {
                        break;
                    }
                    addErrorData(diagnosisData.getErrors(), logMap.get("SoftAp Failed reason"));
                    diagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
                    nameSize++;
                }
            }
            // Covers the case where nothing above set a result.
            if (TextUtils.isEmpty(diagnosisData.getDiagnosisResult())) {
                diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
            }
            Log.i(TAG, "diagnosis result " + diagnosisData.getDiagnosisResult());
        } catch (Exception e) {
            Log.i(TAG, "Dectect exception: " + android.util.Log.getStackTraceString(e));
        }
    }
}
