/*
 * Flags Bluetooth that fails to turn on, using stamp events with id 060302. detect turns each such
 * event into a BtCantOpenLog. isBuriedLogAbnormal then looks for a burst by comparing the dates of
 * entries picked by list position. With at least three logs and a burst, the result becomes
 * abnormal, error 06030201 is added, and each log gets a chart entry whose reason is translated
 * through mReasonMap. The logs live only for one call, and no instance state changes.
 */
package com.oplus.postmanservice.diagnosisengine.wirelessdetection.bluetooth;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.diagnosisengine.wirelessdetection.StampDetectBase;
import com.oplus.postmanservice.common.utils.Log;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class WirelessBluetoothCanNotEnableDetect extends StampDetectBase {
    protected static final String TAG = "WirelessBluetoothCanNotEnableDetect";
    private static final String CHART_ID = "06030701";
    private static final String FAIL_ENTRY_CODE = "06030201";
    private static final int DAY_NUM_OF_WEEK = 7;
    private static final int DAY_NUM_OF_MONTH = 30;
    private static final int FAIL_COUNT_PER_MONTH = 5;
    private static final int FAIL_COUNT_PER_WEEK = 3;
    private static final String LOG_MAP_KEY_FLAG = "flag";
    private static final String LOG_MAP_KEY_FLAG_REASON = "flag_reason";
    private static final String LOG_MAP_VALUE_FLAG = "1";
    private static final long ERRORCODEDAYSDIFF = 9999;
    /**
     * Maps the reason strings from the log map to their cause codes; a reason not listed here
     * gives a null reason in the chart.
     */
    private Map<String, String> mReasonMap = new HashMap<String, String>() {{
        put("bredr_start_timeout", "06030202");
        put("bt_bind_timeout", "06030203");
        put("ble_start_timeout", "06030204");
    }};

    @Override
    public void detect(List<StampEvent> stampEvents, DiagnosisData diagnosisData) {
        Log.d(TAG, "start bluetooth OnOff exception detect:");
        List<BtCantOpenLog> exceptionList = new ArrayList<>();
        // With no events detect returns without setting any result, unlike the fewer-than-three
        // case below.
        if (stampEvents.size() <= 0) {
            Log.e(TAG, "No record event! ");
            return;
        }
        // Parse data
        for (StampEvent stampEvent : stampEvents) {
            Log.d(TAG, "event:" + stampEvent.getEventId());
            Map<String, String> map = new Gson().fromJson(stampEvent.getLogMap(),
                    new TypeToken<HashMap<String, Object>>() {
                    }.getType());
            // An event with a null log map is skipped, and the other events are still checked.
            if (map == null) {
                Log.e(TAG, "logMap is null!");
                continue;
            }

            if(!stampEvent.getEventId().equals("060302")){
                continue;
            }

            BtCantOpenLog btCantOpenLog = saveStampEventData(stampEvent, map);
            exceptionList.add(btCantOpenLog);
        }

        // Fewer than three matching events is always normal. This check also guarantees that
        // isBuriedLogAbnormal gets at least three entries to index.
        if (exceptionList.size() < FAIL_COUNT_PER_WEEK) {
            setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
        } else {
            if (isBuriedLogAbnormal(exceptionList)) {
                setDiagnosisResult(diagnosisData, DiagnosisResult.ABNORMAL);
                addErrorData(diagnosisData.getErrors(), FAIL_ENTRY_CODE);
                for (BtCantOpenLog exceptionLog : exceptionList) {
                    addChartData(diagnosisData.getCharts(), CHART_ID, getChartData(exceptionLog));
                }
            } else {
                setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
            }
        }
    }

    /**
     * Takes the list in the given order without sorting and reads callTimeStamp as yyyy-MM-dd. The
     * result is abnormal when the last entry and the third from last are under 7 days apart. With
     * five or more entries, it is also abnormal when the last and the fifth from last are under 30
     * days apart. For example, a last three on days 0, 2 and 9 give a gap of 9, which is no burst;
     * but if the last five span 25 days, the result is still abnormal. Needs at least three
     * entries, or the index drops below zero.
     */
    Boolean isBuriedLogAbnormal(List<BtCantOpenLog> list) {
        Boolean ret = false;
        if (list == null) {
            Log.e(TAG, "isBuriedLogAbnormal List is null!");
            return ret;
        }

        int endIndex = list.size();
        long daysDiffOfOneWeek = 0;
        long daysDiffOfOneMonth = 0;

        String startDate = "yyyy-MM-dd";
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern(startDate);
        try {
            LocalDate endTimeStamp = LocalDate.parse(list.get(endIndex - 1).callTimeStamp, dtf);
            LocalDate startTimeStampOfOneWeek = LocalDate.parse(list.get(endIndex - FAIL_COUNT_PER_WEEK).callTimeStamp, dtf);
            if (endIndex >= FAIL_COUNT_PER_MONTH) {
                LocalDate startTimeStampOfOneMonth = LocalDate.parse(list.get(endIndex - FAIL_COUNT_PER_MONTH).callTimeStamp, dtf);
                // abs keeps the gap positive whether the list runs oldest-first or newest-first.
                daysDiffOfOneMonth = Math.abs(ChronoUnit.DAYS.between(startTimeStampOfOneMonth, endTimeStamp));
            }
            daysDiffOfOneWeek = Math.abs(ChronoUnit.DAYS.between(startTimeStampOfOneWeek, endTimeStamp));
            if ((daysDiffOfOneWeek < DAY_NUM_OF_WEEK) || ((endIndex >= FAIL_COUNT_PER_MONTH) && (daysDiffOfOneMonth < DAY_NUM_OF_MONTH))) {
                ret = true;
                Log.d(TAG, "isBuriedLogAbnormal: true.");
            }
        } catch (DateTimeException e) {
            // Unparseable dates count as normal.
        }
        return ret;
    }

    /**
     * Copies the OTA version and timestamp from the event, and the reason, calling app and call
     * time from the parsed map. The raw log string is kept too. Returns null only for a null
     * event.
     */
    private BtCantOpenLog saveStampEventData(StampEvent stampEvent, Map<String, String> map) {
        if (stampEvent == null) {
            Log.e(TAG, "saveStampEventData, event is null!");
            return null;
        }
        Log.d(TAG, "saveStampEventData:" + stampEvent.getTimeStamp());
        BtCantOpenLog exceptionLog = new BtCantOpenLog();

        exceptionLog.otaVersion = stampEvent.getOtaVersion();
        exceptionLog.timeStamp = stampEvent.getTimeStamp();
        exceptionLog.reason = map.get(BtSwitchStatsKey.ERROR_REASON);
        exceptionLog.callApp = map.get(BtSwitchStatsKey.CALL_APP_NAME);
        exceptionLog.callTimeStamp = map.get(BtSwitchStatsKey.CALL_TIME_STAMP);
        exceptionLog.logMap = stampEvent.getLogMap();
        return exceptionLog;
    }

    /**
     * Builds a one-element JSON array of an object with name (the calling app), the reason code as
     * stored in mReasonMap, time and otaVersion.
     */
    private String getChartData(BtCantOpenLog exceptionLog) {
        Map<String, String> map = new HashMap<>();
        map.put("name", exceptionLog.callApp);
        map.put("reason", mReasonMap.get(exceptionLog.reason));
        map.put("time", exceptionLog.callTimeStamp);
        map.put("otaVersion", exceptionLog.otaVersion);
        JSONArray tmpArray = new JSONArray(Arrays.asList(map));
        return tmpArray.toString();
    }

    /**
     * Holder for one failed enable; its string fields are copied straight from the event or its
     * log map.
     */
    class BtCantOpenLog {
        public String reason;
        public String callApp;
        public String callTimeStamp;
        public String logMap;
        public String otaVersion;
        public String timeStamp;
    }

    /**
     * Log-map keys read by saveStampEventData.
     */
    class BtSwitchStatsKey {
        static final String ERROR_REASON = "reason";
        static final String CALL_APP_NAME = "callApp";
        static final String CALL_TIME_STAMP = "callTimeStamp";
    }
}
