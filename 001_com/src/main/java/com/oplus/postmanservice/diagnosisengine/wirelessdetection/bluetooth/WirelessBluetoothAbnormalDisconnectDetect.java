/*
 * Judges Bluetooth disconnects from stamp events with id 060303. Each event's log map is read into
 * a BtDisconnectExceptionLog and tagged with cause codes. When the disconnect ended within seven
 * days, it is also counted as a connection timeout or as another reason. detect marks the result
 * abnormal when either count goes over 50, then adds error 06030301 and one chart entry per parsed
 * log. The two counters are instance fields that detect does not reset, so repeated calls on the
 * same instance add to the earlier totals.
 */
package com.oplus.postmanservice.diagnosisengine.wirelessdetection.bluetooth;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.diagnosisengine.wirelessdetection.StampDetectBase;
import com.oplus.postmanservice.utils.DateUtils;
import com.oplus.postmanservice.common.utils.Log;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class WirelessBluetoothAbnormalDisconnectDetect extends StampDetectBase {
    private static final String TAG = "WirelessBluetoothAbnormalDisconnectDetect";
    private static final String CHART_ID = "06030801";
    private static final String FAIL_ENTRY_CODE = "06030301";
    private static final int DAYS_WEEK = 7;
    private static final int CONNECTION_TIMEOUT_MIN_THRESHOLD = 50;
    private static final int OTHER_REASON_MIN_THRESHOLD = 50;
    private static final long ERROR_CODE_DAYSDIFF = 9999;
    private static final int THRESHOLD_COUNT = 5000;
    /**
     * Counts recent disconnects whose reason is "5"; compared with
     * CONNECTION_TIMEOUT_MIN_THRESHOLD once every event has been handled.
     */
    private int mCountReasonConnectTimeOut = 0;
    /**
     * Counts recent disconnects with any other reason, including a missing one.
     */
    private int mCountReasonOthers = 0;

    private static final String REASON_ENV_OR_WIFI_EFFECT_CODE = "06030302";
    private static final String REASON_ROLE_SWITCH_ABNORMAL_CODE = "06030303";
    private static final String REASON_OTHER_UNKNOW_CODE = "06030304";
    private Map<String, String> mReasonMap = new HashMap<String, String>() {{
        put("1", "t" + REASON_ENV_OR_WIFI_EFFECT_CODE);
        put("2", "t" + REASON_ROLE_SWITCH_ABNORMAL_CODE);
        put("3", "t" + REASON_OTHER_UNKNOW_CODE);
    }};

    @Override
    public void detect(List<StampEvent> stampEvents, DiagnosisData diagnosisData) {
        Log.d(TAG, "Start detect.");
        List<BtDisconnectExceptionLog> exceptionList = new ArrayList<>();
        // No events gives a normal result, with no errors or charts added.
        if (stampEvents.size() <= 0) {
            setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
            return;
        }

        for (StampEvent stampEvent : stampEvents) {
            Log.d(TAG, "Stamp event: " + stampEvent.getEventId());
            // The log string is parsed by Gson as a JSON object; Gson returns null for a null log
            // string.
            Map<String, String> map = new Gson().fromJson(stampEvent.getLogMap(),
                    new TypeToken<HashMap<String, Object>>() {
                    }.getType());
            // A null log map skips only that event. Any event's map can do this, because the map
            // is parsed before the event id is checked.
            if (map == null) {
                setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
                Log.e(TAG, "logMap is null！ eventid： " + stampEvent.getEventId());
                continue;
            }

            if (!stampEvent.getEventId().equals("060303")) {
                Log.e(TAG, "Record event Id Error!");
                continue;
            }

            BtDisconnectExceptionLog btCantOpenLog = handleStampEventData(stampEvent, map);
            exceptionList.add(btCantOpenLog);
        }

        // The test is strictly greater: 50 recent timeouts stay normal, while 51 make the result
        // abnormal, and either counter alone is enough.
        if (mCountReasonConnectTimeOut > CONNECTION_TIMEOUT_MIN_THRESHOLD ||
                mCountReasonOthers > OTHER_REASON_MIN_THRESHOLD) {
            setDiagnosisResult(diagnosisData, DiagnosisResult.ABNORMAL);
            addErrorData(diagnosisData.getErrors(), FAIL_ENTRY_CODE);

            // Charts cover every parsed log, including ones too old to count toward the
            // thresholds.
            for (BtDisconnectExceptionLog exceptionLog : exceptionList) {
                addChartData(diagnosisData.getCharts(), CHART_ID, getChartData(exceptionLog));
            }
        } else {
            setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
        }
    }

    /**
     * Copies the event's OTA version and timestamp plus the named log-map fields into a new log
     * and builds its cause-code list. It then bumps one of the two counters when connEndTime lies
     * within seven days of now. Returns null only for a null event.
     */
    private BtDisconnectExceptionLog handleStampEventData(StampEvent stampEvent, Map<String, String> map) {
        if (stampEvent == null) {
            Log.e(TAG, "handleStampEventData StampEvent is null.");
            return null;
        }

        BtDisconnectExceptionLog exceptionLog = new BtDisconnectExceptionLog();
        exceptionLog.otaVersion = stampEvent.getOtaVersion();
        exceptionLog.timeStamp = stampEvent.getTimeStamp();

        exceptionLog.reason = map.get("reason");
        exceptionLog.name = map.get("Name");
        exceptionLog.devType = map.get("devType");
        exceptionLog.deviceIdentity = map.get("DeviceIdentity");
        exceptionLog.connTotalTimes = map.get("connTotalTimeS");
        exceptionLog.bindState = map.get("bondState");
        exceptionLog.devStat = map.get("devStat");
        exceptionLog.role = map.get("role");
        exceptionLog.lHciCmd = map.get("lHciCmd");
        exceptionLog.lHciCmdStatus = map.get("lHciCmdStatus");
        exceptionLog.roleSwitchFailCnt = map.get("roleSwitchFailCnt");
        exceptionLog.modeChangeFailCnt = map.get("modeChangeFailCnt");
        exceptionLog.wifiConnected = map.get("wifiConnected");
        exceptionLog.CxmDenials = map.get("CxmDenials");
        exceptionLog.RetransmissionCount = map.get("RetransmissionCount");
        exceptionLog.NoRxCount = map.get("NoRxCount");
        exceptionLog.UnusedAfhChannelCount = map.get("UnusedAfhChannelCount");
        exceptionLog.BBStats = map.get("BBStats");
        exceptionLog.RSSI = map.get("RSSI");
        exceptionLog.TxPowerLevel = map.get("TxPowerLevel");
        exceptionLog.CalFailedItemCount = map.get("CalFailedItemCount");
        exceptionLog.RfLoss = map.get("RfLoss");
        exceptionLog.AfhSelectUnidealChannelCount = map.get("AfhSelectUnidealChannelCount");
        exceptionLog.NakCount = map.get("NakCount");
        exceptionLog.callTimeStamp = map.get("connEndTime");

        exceptionLog.reasonLsit = new ArrayList<>();
        // Code 06030302 is added in two cases. With Wi-Fi connected, CxmDenials must exceed 5000
        // and BBStats must share a set bit with 0x55555555. With Wi-Fi disconnected,
        // retransmission, NAK and no-RX counts must all exceed 5000. Short-circuiting parses only
        // the counters the branch reaches. For example, BBStats "2" gives 2 & 0x55555555 = 0, so
        // the connected branch fails even with 6000 denials.
        if (("true".equals(exceptionLog.wifiConnected) && Integer.parseInt(exceptionLog.CxmDenials) > THRESHOLD_COUNT
                && (Integer.parseUnsignedInt(exceptionLog.BBStats) & 0x55555555) > 0)
                || ("false".equals(exceptionLog.wifiConnected) &&
                Integer.parseInt(exceptionLog.RetransmissionCount) > THRESHOLD_COUNT
                        && Integer.parseInt(exceptionLog.NakCount) > THRESHOLD_COUNT
                        && Integer.parseInt(exceptionLog.NoRxCount) > THRESHOLD_COUNT)) {
            exceptionLog.reasonLsit.add(REASON_ENV_OR_WIFI_EFFECT_CODE);
            Log.d(TAG, "HandleStampEventData env or wifi effect.");
        }

        // lHciCmd must be present here; a missing one throws and ends detect.
        if ((Integer.parseInt(exceptionLog.lHciCmd) == 11) && ("noRp".equals(exceptionLog.lHciCmdStatus))) {
            exceptionLog.reasonLsit.add(REASON_ROLE_SWITCH_ABNORMAL_CODE);
            Log.d(TAG, "HandleStampEventData role switch abnormal.");
        }

        // The other/unknown code is always appended last, so the list is never empty and ends with
        // 06030304.
        exceptionLog.reasonLsit.add(REASON_OTHER_UNKNOW_CODE);

        // Age runs from connEndTime, parsed by DateUtils with the given pattern, to the current
        // local time. toDays truncates and abs drops the sign, so an end 7 days 23 hours ago still
        // gives 7 and is counted, while 8 days is not; a future time is measured the same way.
        LocalDateTime time = LocalDateTime.now();
        LocalDateTime nowTime = DateUtils.getLocalDateTime(
                exceptionLog.callTimeStamp, "yyyy-MM-dd-HH:mm:ss");
        Duration duration = Duration.between(nowTime, time);
        long durationDay = Math.abs(duration.toDays());
        if (durationDay <= DAYS_WEEK) {
            // Reason "5" equals AclDisconnectFailType.RECORD_ACL_CONNECTION_TIMEOUT; every other
            // value, or none, goes to the other counter.
            if ("5".equals(exceptionLog.reason)) {
                mCountReasonConnectTimeOut++;
                Log.d(TAG, "mCountReasonConnectTimeOut++");
            } else {
                mCountReasonOthers++;
                Log.d(TAG, "mCountReasonOthers++" + exceptionLog.reason);
            }
        }

        Log.d(TAG, "HandleStampEventData reason:" + exceptionLog.reason);
        return exceptionLog;
    }

    /**
     * Builds a one-element JSON array holding an object with name, reason, time and otaVersion.
     * reason is the list's toString form, e.g. [06030303, 06030304].
     */
    private String getChartData(BtDisconnectExceptionLog exceptionLog) {
        Map<String, String> map = new HashMap<>();
        map.put("name", exceptionLog.name);
        map.put("reason", exceptionLog.reasonLsit.toString());
        map.put("time", exceptionLog.callTimeStamp);
        map.put("otaVersion", exceptionLog.otaVersion);
        JSONArray tmpArray = new JSONArray(Arrays.asList(map));
        return tmpArray.toString();
    }

    /**
     * Holder for one disconnect, with every field kept as the raw string from the log map, or null
     * when the key is absent. reasonLsit holds the cause codes in the order they were added.
     */
    class BtDisconnectExceptionLog {
        public String reason;
        public String name;
        public String devType;
        public String deviceIdentity;
        public String connTotalTimes;
        public String bindState;
        public String devStat;
        public String role;
        public String lHciCmd;
        public String lHciCmdStatus;
        public String roleSwitchFailCnt;
        public String modeChangeFailCnt;
        public String wifiConnected;
        public String CxmDenials;
        public String RetransmissionCount;
        public String NoRxCount;
        public String UnusedAfhChannelCount;
        public String BBStats;
        public String RSSI;
        public String TxPowerLevel;
        public String CalFailedItemCount;
        public String RfLoss;
        public String AfhSelectUnidealChannelCount;
        public String NakCount;
        public String otaVersion;
        public String timeStamp;
        public String callTimeStamp;
        public List<String> reasonLsit;

    }

    /**
     * Named values for the reason field; handleStampEventData tests only "5", and through a
     * literal.
     */
    class AclDisconnectFailType {
        static final String RECORD_ACL_DISCONNECT_OTHER = "0";
        static final String RECORD_ACL_DISCONNECT_BY_LOCAL = "1";
        static final String RECORD_ACL_DISCONNECT_BY_PEER = "2";
        static final String RECORD_ACL_DISCONNECT_BY_LONG_RANGE = "3";
        static final String RECORD_ACL_DISCONNECT_BY_BATTERY_OFF = "4";
        static final String RECORD_ACL_CONNECTION_TIMEOUT = "5";
        static final String RECORD_ACL_LMP_RESPONSE_TIMEOUT = "6";
        static final String RECORD_ACL_OTHER_ERROR_CODE = "7";
        static final String RECORD_ACL_HCI_CMD_TIMEOUT = "8";
    }


}
