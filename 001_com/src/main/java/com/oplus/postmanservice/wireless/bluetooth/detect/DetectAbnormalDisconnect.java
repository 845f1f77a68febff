/*
 * Diagnoses abnormal Bluetooth disconnects from stamp events with id 060303. detect parses each
 * event's log map with Gson, and handleStampEventData turns it into a BtDisconnectExceptionLog
 * with reason codes and bumps one of two counters for recent disconnects. detect then compares
 * those counters to thresholds. The counter fields are state shared between the two methods, so
 * every event must pass through handleStampEventData before the threshold check. When either
 * counter exceeds 50 the result is ABNORMAL, with the entry error code and one chart entry per
 * parsed log; otherwise it is NORMAL.
 */
package com.oplus.postmanservice.wireless.bluetooth.detect;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.DateUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.wireless.wlan.detect.StampDetectBase;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DetectAbnormalDisconnect extends StampDetectBase {
    /**
     * Error code attached to the result only when detect reports ABNORMAL.
     */
    private static final String FAIL_ENTRY_CODE = "06030301";

    /**
     * Added when either the Wi-Fi interference check or the poor-link check in
     * handleStampEventData holds.
     */
    private static final String REASON_ENV_OR_WIFI_EFFECT_CODE = "06030302";
    /**
     * Added when the last HCI command is 11 with status noRp.
     */
    private static final String REASON_ROLE_SWITCH_ABNORMAL_CODE = "06030303";

    /**
     * Appended after all checks, so every reasons list ends with this code, even when another code
     * matched.
     */
    private static final String REASON_OTHER_UNKNOW_CODE = "06030304";

    private static final String CHART_ID = "06030801";
    private static final String TAG = "DetectBluetoothAbnormalDisconnect";
    /**
     * Each compared counter must be strictly greater than 5000; exactly 5000 does not qualify.
     */
    private static final int THRESHOLD_COUNT = 5000;
    /**
     * A disconnect counts when its end time is at most 7 whole days from now, in either direction.
     */
    private static final int DAYS_WEEK = 7;
    /**
     * detect goes ABNORMAL only above 50, so 50 timeouts and 50 others together still give NORMAL.
     */
    private static final int CONNECTION_TIMEOUT_MIN_THRESHOLD = 50;
    private static final int OTHER_REASON_MIN_THRESHOLD = 50;
    /**
     * Start at zero with the object and are only increased by handleStampEventData, so repeated
     * detect calls on one instance add to the same totals.
     */
    private int mCountReasonConnectTimeOut = 0;
    private int mCountReasonOthers = 0;
    private Map<String, String> mReasonMap = new HashMap<String, String>() {
        {
            // Add map for disconnect reasons
            put("1", "t" + REASON_ENV_OR_WIFI_EFFECT_CODE);
            put("2", "t" + REASON_ROLE_SWITCH_ABNORMAL_CODE);
            put("3", "t" + REASON_OTHER_UNKNOW_CODE);
        }
    };

    /**
     * BTLog数据结构体
     */
    public class BtDisconnectExceptionLog {
        /**
         * 连接断开时间
         */
        public String connEndTime;
        /**
         * 断开原因
         */
        public String reason;
        /**
         * 判断出的断开原因码
         */
        public List reasons;
        /**
         * 日志记录时间
         */
        public String timeStamp;
        /**
         * Taken from the event rather than the log map, and shown in the chart.
         */
        public String otaVersion;
        public String name;
        /**
         * 连接的设备类型
         */
        public String devType;
        public String deviceIdentity;
        /**
         * 断开时连接总时长(秒)
         */
        public String connTotalTime;
        /**
         * 断开时配对的状态
         */
        public String bondState;
        /**
         * 断开前HOST侧状态
         */
        public String devStat;
        /**
         * 断开时的本地角色
         */
        public String role;
        /**
         * 断开时发过的HCI命令
         */
        public String lastHciCmd;
        /**
         * 断开时发送的HCI命令状态
         */
        public String lastHciCmdStatus;
        /**
         * 角色切换失败次数
         */
        public String roleSwitchFailCount;
        /**
         * 功耗模式切换失败次数
         */
        public String modeChangeFailCount;
        /**
         * Compared against the exact strings true and false; any other value, null included, skips
         * both interference branches.
         */
        public String wifiConnected;
        public String cxmDenials;
        public String retransmissionCount;
        public String noRxCount;
        public String unusedAfhChannelCount;
        /**
         * Parsed as unsigned 32-bit; the Wi-Fi reason needs a set bit in the even positions of
         * mask 0x55555555, e.g. 1 or 4 qualify, 2 does not.
         */
        public String bbStats;
        /**
         * 断开前RSSI
         */
        public String rssi;
        public String txPowerLevel;
        public String calFailedItemCount;
        public String rfLoss;
        public String afhSelectUnidealChannelCount;
        /**
         * With retransmissionCount and noRxCount, all three must exceed 5000 while wifiConnected
         * is false for the environment reason.
         */
        public String nakCount;

    }

    public static class AclDisconnectFailType {
    }

    /**
     * 检测蓝牙异常断开问题
     *
     * @param events 埋点事件
     * @param result 结果对象指针
     */
    @Override
    public void detect(List<StampEvent> events, DiagnosisData result) {
        // Runs in three stages: parse each event, filter by id and build logs, then apply the
        // counter thresholds.
        Log.d(TAG, "Start detect.");
        Gson gson = new Gson();
        List<BtDisconnectExceptionLog> btDisconnectLogList = new ArrayList<>();
        // 没找到事件id标志，默认正常
        if (events.size() <= 0) {
            setDiagnosisResult(result, DiagnosisResult.NORMAL);
            return;
        }
        for (StampEvent event : events) {
            Log.d(TAG, "Stamp event: " + event.getEventId());
            // Gson returns null for a null or empty string, which the next check catches; the JSON
            // is parsed before the id test, so every event is parsed.
            Map<String, String> logMap = gson.fromJson(event.getLogMap(),
                    new TypeToken<HashMap<String, Object>>() {
                    }.getType());
            // A null log map skips only that event.
            if (logMap == null) {
                Log.e(TAG, "logMap is null！" + " eventid： " + event.getEventId());
                continue;
            }
            // 精确分析数据字段
            if (!event.getEventId().equals("060303")) {
                Log.e(TAG, "Record event Id Error!");
                continue;
            }
            // 记录log event
            btDisconnectLogList.add(handleStampEventData(event, logMap));
        }
        // Example: 51 recent disconnects with reason 5 give ABNORMAL; 30 with reason 5 and 40
        // others give NORMAL.
        if (mCountReasonConnectTimeOut > CONNECTION_TIMEOUT_MIN_THRESHOLD
                || mCountReasonOthers > OTHER_REASON_MIN_THRESHOLD) {
            setDiagnosisResult(result, DiagnosisResult.ABNORMAL);
            // 添加错误码
            addErrorData(result.getErrors(), FAIL_ENTRY_CODE);
            // 添加chart信息到result
            for (BtDisconnectExceptionLog chartLog : btDisconnectLogList) {
                // Every collected log becomes its own chart entry, whether or not it fell inside
                // the 7-day window.
                addChartData(result.getCharts(), CHART_ID , getChartData(chartLog));
            }
        } else { // 给出正常结果
            setDiagnosisResult(result, DiagnosisResult.NORMAL);
        }
    }

    /**
     * Builds a one-element JSON array; reasons.toString yields list form such as [06030302,
     * 06030304].
     */
    private String getChartData(BtDisconnectExceptionLog chartLog) {
        List<Map<String, Object>> chart = new ArrayList<>();
        Map<String, Object> childChart = new HashMap<>();
        childChart.put("name", chartLog.name);
        childChart.put("reason", chartLog.reasons.toString());
        childChart.put("time", chartLog.connEndTime);
        childChart.put("otaVersion", chartLog.otaVersion);
        // 处理后的数据保存到chartlist中
        chart.add(childChart);
        JSONArray arr = new JSONArray(chart);
        return arr.toString();
    }

    /**
     * Copies log map entries into a new log (missing keys leave fields null), derives reason codes
     * and, as a side effect, increments one of the two counters.
     */
    private BtDisconnectExceptionLog handleStampEventData(StampEvent event, Map<String, String> mark) {
        BtDisconnectExceptionLog log = new BtDisconnectExceptionLog();
        if (event == null) {
            Log.e(TAG, "handleStampEventData StampEvent is null.");
            return null;
        }

        log.otaVersion = event.getOtaVersion();
        log.timeStamp = event.getTimeStamp();
        log.reason = mark.get("reason");
        log.name = mark.get("Name");
        log.devType = mark.get("devType");
        log.deviceIdentity = mark.get("DeviceIdentity");
        log.connTotalTime = mark.get("connTotalTimeS");
        log.bondState = mark.get("bondState");
        log.devStat = mark.get("devStat");
        log.role = mark.get("role");
        log.lastHciCmd = mark.get("lHciCmd");
        log.lastHciCmdStatus = mark.get("lHciCmdStatus");
        log.roleSwitchFailCount = mark.get("roleSwitchFailCnt");
        log.modeChangeFailCount = mark.get("modeChangeFailCnt");
        log.wifiConnected = mark.get("wifiConnected");
        log.cxmDenials = mark.get("CxmDenials");
        log.retransmissionCount = mark.get("RetransmissionCount");
        log.noRxCount = mark.get("NoRxCount");
        log.unusedAfhChannelCount = mark.get("UnusedAfhChannelCount");
        log.bbStats = mark.get("BBStats");
        log.rssi = mark.get("RSSI");
        log.txPowerLevel = mark.get("TxPowerLevel");
        log.calFailedItemCount = mark.get("CalFailedItemCount");
        log.rfLoss = mark.get("RfLoss");
        log.afhSelectUnidealChannelCount = mark.get("AfhSelectUnidealChannelCount");
        log.nakCount = mark.get("NakCount");
        log.connEndTime = mark.get("connEndTime");
        // 判断连接断开原因并保存到reasons中
        log.reasons = new ArrayList<>();
        // All checks share one try: a missing or non-numeric value throws NumberFormatException
        // (parseInt on null does too), ending the remaining checks while codes already added stay.
        try {
            // wifi有变化且产生干扰
            if ("true".equals(log.wifiConnected) && Integer.parseInt(log.cxmDenials) > THRESHOLD_COUNT && (Integer.parseUnsignedInt(log.bbStats) & 0x55555555) > 0) {
                log.reasons.add(REASON_ENV_OR_WIFI_EFFECT_CODE);
                Log.d(TAG, "HandleStampEventData wifi effect.");
            }
            // wifi无大变化且自身环境不好
            if ("false".equals(log.wifiConnected) && Integer.parseInt(log.retransmissionCount) > THRESHOLD_COUNT && Integer.parseInt(log.nakCount) > THRESHOLD_COUNT &&
                    Integer.parseInt(log.noRxCount) > THRESHOLD_COUNT) {
                // Cannot coincide with the Wi-Fi branch because wifiConnected cannot equal both
                // strings, so this code appears at most once.
                log.reasons.add(REASON_ENV_OR_WIFI_EFFECT_CODE);
                Log.d(TAG, "HandleStampEventData env effect.");
            }

            // Runs even when neither interference branch matched, so a log can carry both an
            // environment code and the role-switch code.
            if (Integer.parseInt(log.lastHciCmd) == 11 && "noRp".equals(log.lastHciCmdStatus)) {
                log.reasons.add(REASON_ROLE_SWITCH_ABNORMAL_CODE);
                Log.d(TAG, "HandleStampEventData role switch abnormal.");
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "catch number format exception in handleStampEventData");
        }

        // Placed after the try so it is added even when parsing failed.
        log.reasons.add(REASON_OTHER_UNKNOW_CODE);

        //判断原因异常最近7天
        LocalDateTime currentDate = LocalDateTime.now();
        // toDays truncates, so a disconnect 7 days 23 hours away still counts and one 8 days away
        // does not; the end time must match yyyy-MM-dd-HH:mm:ss.
        if (Math.abs(Duration.between(DateUtils.getLocalDateTime(log.connEndTime, "yyyy-MM-dd-HH:mm:ss"), currentDate).toDays()) <= DAYS_WEEK) {
            // 断开原因为连接超时
            if ("5".equals(log.reason)) {
                // Only reason value 5 counts as a timeout; any other value, null included, goes to
                // the others counter.
                mCountReasonConnectTimeOut++;
                Log.d(TAG, "mCountReasonConnectTimeOut++");
            } else { // 断开原因为其他异常
                mCountReasonOthers++;
                Log.d(TAG, "mCountReasonOthers++" + log.reason);
            }
        }
        Log.d(TAG, "HandleStampEventData reason:" + log.reason);
        return log;
    }
}
