/*
 * Scans recorded stamp events for Bluetooth fail-to-enable records and turns them into a diagnosis
 * result, a chart and an error entry. detect parses each event's log map and keeps only events
 * whose id equals EVENT_ID. saveStampEventData turns each kept event into a BtCantOpenLog.
 * buriedLogCheck reduces the list to NORMAL when it is empty and REFERENCE otherwise. getChartData
 * renders the list as a JSON array with reasons mapped through getReason, and the error code is
 * added only for a non-NORMAL result.
 */
package com.oplus.postmanservice.wireless.bluetooth.detect;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.wireless.wlan.detect.StampDetectBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetectCanNotEnable extends StampDetectBase {
    protected static final String TAG = "DetectBluetoothCanNotEnable";
    private static final String BLE_TIMEOUT = "ble_start_timeout";
    private static final String BREDR_TIMEOUT = "bredr_start_timeout";
    private static final String BT_BIND_TIMEOUT = "bt_bind_timeout";
    private static final String KEY_BLE_TURNING_ON_TO_BLE_ON = "BLE_TURNING_ON->BLE_ON";
    private static final String KEY_BREDR_TURNING_ON_TO_ON = "TURNING_ON->ON";

    /**
     * Error code added to the item whenever detect ends with a result other than NORMAL.
     */
    private static final String FAIL_ENTRY_CODE = "06030201";
    private static final String CHART_ID = "060307";
    private static final String EVENT_ID = "060302";

    /**
     * Written in place of a duration that is zero or below, which covers missing and unparsable
     * log values.
     */
    private static final String NA_STR_ID = "06030706";
    private static final String BREDR_TIMEOUT_STR_ID = "06030707";
    private static final String BT_BIND_TIMEOUT_STR_ID = "06030708";
    private static final String BLE_TIMEOUT_STR_ID = "06030709";
    private static final int MS_PER_SECOND = 1000;

    /**
     * Maps a known timeout reason to its string id; other reasons are returned unchanged.
     */
    private String getReason(String reason) {
        // The map is rebuilt on every call, through an anonymous HashMap subclass filled by an
        // instance initializer.
        Map<String, String> reasonMap = new HashMap<String, String>() {
            {
                put(BREDR_TIMEOUT, BREDR_TIMEOUT_STR_ID);
                put(BT_BIND_TIMEOUT, BT_BIND_TIMEOUT_STR_ID);
                put(BLE_TIMEOUT, BLE_TIMEOUT_STR_ID);
            }
        };

        if (reasonMap.containsKey(reason)) {
            return reasonMap.get(reason);
        }

        return reason;
    }

    /**
     * One failed-enable record per matching event. Both durations are in milliseconds and are 0
     * when the log value is missing or not a number.
     */
    public class BtCantOpenLog {
        public String otaVersion;
        public String reason;
        public String appName;
        public String time;
        public long offToBleOnDuration;
        public long bleOnToOnDuration;
    }

    /**
     * Parses a millisecond duration taken from the log map. A null or empty value and an
     * unparsable one both yield 0: "1534" gives 1534 and "abc" gives 0, which getChartData then
     * shows as the NA id.
     */
    private long getEventDurationTime(String timeValue, String key) {
        if (TextUtils.isEmpty(timeValue)) {
            Log.d(TAG, "invalid time of " + key);
            return 0;
        }

        long time = 0;
        try {
            time = Long.parseLong(timeValue);
        } catch (NumberFormatException e) {
            Log.e(TAG, "failed to parse time of " + key);
        }

        return time;
    }

    /**
     * Returns null for a null or empty list, so detect adds no chart. Otherwise it builds one JSON
     * object per record, in list order, with appName, the mapped reason, time, otaVersion and both
     * durations.
     */
    private String getChartData(List<BtCantOpenLog> btCantOpenLogList) {
        if (btCantOpenLogList == null || btCantOpenLogList.isEmpty()) {
            return null;
        }

        JsonArray jsonArray = new JsonArray();
        for (BtCantOpenLog btOpenLog : btCantOpenLogList) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("appName", btOpenLog.appName);
            jsonObject.addProperty("reason", getReason(btOpenLog.reason));
            jsonObject.addProperty("time", btOpenLog.time);
            jsonObject.addProperty("otaVersion", btOpenLog.otaVersion);

            // 日志中的耗时单位为ms，转化为s后，保留3位小数点显示
            if (btOpenLog.offToBleOnDuration > 0) {
                // For example, 1534 ms becomes "1.534" and 20 ms becomes "0.020".
                jsonObject.addProperty("offToBleOnTime", String.format("%.3f",
                        (double) btOpenLog.offToBleOnDuration / MS_PER_SECOND));
            } else {
                jsonObject.addProperty("offToBleOnTime", NA_STR_ID);
            }

            if (btOpenLog.bleOnToOnDuration > 0) {
                jsonObject.addProperty("bleOnToOnTime", String.format("%.3f",
                        (double) btOpenLog.bleOnToOnDuration / MS_PER_SECOND));
            } else {
                jsonObject.addProperty("bleOnToOnTime", NA_STR_ID);
            }

            jsonArray.add(jsonObject);
        }
        return jsonArray.toString();
    }

    /**
     * Returns null when the event or its parsed map is missing or empty, and detect then skips it.
     * Text fields come straight from the map keys reason, callApp and callTimeStamp, and stay null
     * when a key is absent.
     */
    private BtCantOpenLog saveStampEventData(StampEvent eventData, Map<String, String> logMap) {
        if (eventData == null) {
            Log.e(TAG, "saveStampEventData, event is null!");
            return null;
        }
        if (logMap == null || logMap.isEmpty()) {
            Log.e(TAG, "saveStampEventData, event is invalid!");
            return null;
        }
        Log.d(TAG, "saveStampEventData:" + eventData.getTimeStamp());

        BtCantOpenLog btOpenLog = new BtCantOpenLog();

        btOpenLog.otaVersion = eventData.getOtaVersion();
        btOpenLog.reason = logMap.get("reason");
        btOpenLog.appName = logMap.get("callApp");
        btOpenLog.time = logMap.get("callTimeStamp");
        btOpenLog.offToBleOnDuration =
                getEventDurationTime(logMap.get(KEY_BLE_TURNING_ON_TO_BLE_ON), KEY_BLE_TURNING_ON_TO_BLE_ON);
        btOpenLog.bleOnToOnDuration =
                getEventDurationTime(logMap.get(KEY_BREDR_TURNING_ON_TO_ON), KEY_BREDR_TURNING_ON_TO_ON);

        return btOpenLog;
    }

    /**
     * Any record at all, one or many, gives REFERENCE; the records' content is not inspected.
     */
    public DiagnosisResult buriedLogCheck(List<BtCantOpenLog> btCantOpenLogList) {
        if (btCantOpenLogList == null || btCantOpenLogList.isEmpty()) {
            Log.e(TAG, "List is null or empty!");
            return DiagnosisResult.NORMAL;
        }

        return DiagnosisResult.REFERENCE;
    }

    public void detect(List<StampEvent> eventList, DiagnosisData item) {
        Log.d(TAG, "start bluetooth OnOff exception detect:");
        List<BtCantOpenLog> btCantOpenLogList = new ArrayList<>();

        // With an empty event list the item is set to NORMAL and the method returns before any
        // chart or error entry is added.
        if (eventList.isEmpty()) {
            Log.e(TAG, "No record event! ");
            setDiagnosisResult(item, DiagnosisResult.NORMAL);
            return;
        }

        for (StampEvent event : eventList) {
            Log.d(TAG, "event:" + event.getEventId());
            // Each event's log map is parsed from JSON, and events whose map parses to null are
            // skipped before the id check.
            final Map<String, String> logMap = new Gson().fromJson(event.getLogMap(),
                    new TypeToken<HashMap<String, Object>>() {
                    }.getType());
            if (logMap == null) {
                Log.e(TAG, "logMap is null!");
                continue;
            }

            // Events with any other id are ignored, so they never affect the result.
            if (EVENT_ID.equals(event.getEventId())) {
                // 遍历所有结构，对埋点结构进行分析
                BtCantOpenLog btOpenLog = saveStampEventData(event, logMap);
                if (btOpenLog != null) {
                    btCantOpenLogList.add(btOpenLog);
                }
            }
        }

        DiagnosisResult detectResult = buriedLogCheck(btCantOpenLogList);

        Log.d(TAG, "set diag result " + detectResult);
        setDiagnosisResult(item, detectResult);

        // The chart is added only when at least one record was collected, since getChartData
        // returns null otherwise.
        String chartData = getChartData(btCantOpenLogList);
        if (!TextUtils.isEmpty(chartData)) {
            addChartData(item.getCharts(), CHART_ID, chartData);
        }

        // Because buriedLogCheck returns only NORMAL or REFERENCE, the error entry is added
        // exactly when at least one record was collected.
        if (detectResult != DiagnosisResult.NORMAL) {
            addErrorData(item.getErrors(), FAIL_ENTRY_CODE);
        }
    }
}
