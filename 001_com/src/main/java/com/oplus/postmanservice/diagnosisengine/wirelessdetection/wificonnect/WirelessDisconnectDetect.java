/*
 * Judges Wi-Fi disconnections from stored stamps rather than the passed list. detect wraps
 * disconnect (060205) and no-internet (060202) stamps in WifiStampEvent to get a day key and a
 * duration, and sums no-internet durations per AP. It goes on only if some AP reaches 15 hours,
 * and then keeps only disconnects on such APs. Durations are spread backward over calendar days
 * into per-day totals capped at 24 hours. Each day yields a connection row and a disconnection row
 * in one chart, plus errors from disconnect reasons. The maps are instance fields that detect
 * fills but never clears, so repeated calls accumulate.
 */
package com.oplus.postmanservice.diagnosisengine.wirelessdetection.wificonnect;

import android.text.TextUtils;
import android.util.ArraySet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.diagnosisengine.utils.StampDbHelper;
import com.oplus.postmanservice.diagnosisengine.wirelessdetection.StampDetectBase;
import com.oplus.postmanservice.utils.DateUtils;
import com.oplus.postmanservice.common.utils.Log;

import java.math.BigDecimal;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WirelessDisconnectDetect extends StampDetectBase {
    private static final String TAG = "WirelessDisconnectDetect";
    private static final boolean DBG = false;

    private static final String DISCONNECT_EVENT_ID = "060205";    // 断开连接事件id
    private static final String NO_INTERNET_EVENT_ID = "060202";   // 已联网但Ping不到外网事件id
    private static final String CHART_ID = "06020501";

    /**
     * 15 hours per AP, compared in milliseconds as 15 * 3,600,000 = 54,000,000.
     */
    private static final int CONNECTION_HOURS_PER_AP = 15;
    /**
     * A day counts as ABNORMAL only with more than 5 counted disconnects, i.e. 6 or more.
     */
    private static final int DIECONNECT_COUNTS_PER_DAY = 5;
    private static final int DOUBLE_DATA_SCALE = 3;
    private static final long HOUR_PER_DAY = 24;
    /**
     * 3,600,000 ms. It and HOUR_PER_DAY are long, so products such as 24 * 3,600,000 = 86,400,000
     * and 2400 * 3,600,000 = 8,640,000,000 are computed in long without int overflow.
     */
    private static final long MSEC_2_HOUR = 1 * 60 * 60 * 1000;         // 毫秒转小时
    /**
     * 2400 hours. The duration check multiplies it by MSEC_2_HOUR and rejects single no-internet
     * durations over 8,640,000,000 ms, i.e. 100 days.
     */
    private static final long INVALID_CONNECTION_IN_HOUR = 100 * HOUR_PER_DAY;

    private List<String> mStampEventIds = new ArrayList<>();
    /**
     * Instance state: once set to ABNORMAL it stays so for later detect calls on this instance.
     */
    private DiagnosisResult mDiagnosisResult = DiagnosisResult.NORMAL;

    // 保存关于以下事件的postman堆栈
    private HashMap<String, List<WifiStampEvent>> mDisconnectStampEventMap = new HashMap<>();    // 每天的断开事件
    private HashMap<String, List<WifiStampEvent>> mNoInternetStampEventMap = new HashMap<>();    // 每天的已联网但Ping不到外网事件

    /**
     * Summed through addEventConnectionTimeHashMap, so each AP's total is capped at 24 hours; the
     * 15-hour check only needs it to reach 15.
     */
    private HashMap<String, Long> mApConnectionTimeMap = new HashMap<>();    // 每个AP总共的连接时长

    /**
     * Keyed by yyyy-MM-dd day strings. A day can receive time from events stamped on later days
     * through the backward spread.
     */
    private HashMap<String, Long> mDailyConnectionTimeMap = new HashMap<>();    // 每天的总连接时长
    private HashMap<String, Long> mDailyDisconnectionTimeMap = new HashMap<>(); // 每天的总断连时长

    private Gson mGson = new GsonBuilder().disableHtmlEscaping().create();


    public WirelessDisconnectDetect() {
        mStampEventIds.add(DISCONNECT_EVENT_ID);
        mStampEventIds.add(NO_INTERNET_EVENT_ID);
        mDisconnectStampEventMap.clear();
        mNoInternetStampEventMap.clear();
        mApConnectionTimeMap.clear();
        mDailyConnectionTimeMap.clear();
        mDailyDisconnectionTimeMap.clear();
    }

    @Override
    public void detect(List<StampEvent> stampEvents, DiagnosisData report) {
        // NORMAL is set and t0 passed to addErrorData first, so each early return below leaves
        // that state.
        setDiagnosisResult(report, DiagnosisResult.NORMAL);
        addErrorData(report.getErrors(), "t0");

        Map<String, List<StampEvent>> stampEventListMap = StampDbHelper.getStamps(mStampEventIds);
        if (stampEventListMap == null || stampEventListMap.size() == 0) {
            return;
        }

        List<StampEvent> disconnectStampEvents = stampEventListMap.get(DISCONNECT_EVENT_ID);
        List<StampEvent> noInternetStampEvents = stampEventListMap.get(NO_INTERNET_EVENT_ID);
        // Both kinds of stamps are required; with either missing, nothing beyond the initial
        // NORMAL and t0 is written.
        if (noInternetStampEvents == null || noInternetStampEvents.size() <= 0 ||
            disconnectStampEvents == null || disconnectStampEvents.size() <= 0) {
            return;
        }

        // 把已联网但Ping不到外网的事件按天添加到Hash表里
        for (StampEvent stampEvent : noInternetStampEvents) {
            if (stampEvent == null || stampEvent.getLogMap() == null) {
                continue;
            }
            WifiStampEvent noInternetEvent = new WifiStampEvent(stampEvent);
            // Durations must be positive and at most 100 days. A missing or non-numeric Connection
            // time string leaves 0, which is dropped here.
            if (noInternetEvent.mConnectionTime <= 0 || noInternetEvent.mConnectionTime > INVALID_CONNECTION_IN_HOUR * MSEC_2_HOUR) {
                logd("单次连接时长为负值或超过10天 " + noInternetEvent.toString());
                continue;
            }
            String configKey = noInternetEvent.mLogMap.get("config_key");

            if (TextUtils.isEmpty(configKey)) {
                continue;
            }

            addEventConnectionTimeHashMap(mApConnectionTimeMap, configKey, noInternetEvent.mConnectionTime);
            addEventToHashList(mNoInternetStampEventMap, noInternetEvent.mDayNo, noInternetEvent);
        }

        logd("mApConnectionTimeMap " + mApConnectionTimeMap.toString());

        // AP从未连接超过15小时，不需要分析
        boolean isHavedEnoughtConnection = false;
        // Any one AP at or above 54,000,000 ms is enough; APs below the threshold are filtered per
        // disconnect event later.
        for (String key : mApConnectionTimeMap.keySet()) {
            if (mApConnectionTimeMap.get(key) != null &&
                    mApConnectionTimeMap.get(key) >= CONNECTION_HOURS_PER_AP * MSEC_2_HOUR) {
                isHavedEnoughtConnection = true;
            }
        }
        if (!isHavedEnoughtConnection) {
            return;
        }
        // 把断开事件按天添加到Hash表里
        if (disconnectStampEvents != null) {
            for (StampEvent stampEvent : disconnectStampEvents) {
                // A null stamp yields a WifiStampEvent with a null map, which is skipped below. A
                // non-numeric timestamp, here or in the loop above, throws NumberFormatException
                // out of detect, since nothing here catches it.
                WifiStampEvent disconnectEvent = new WifiStampEvent(stampEvent);
                if (disconnectEvent.mLogMap == null) {
                    continue;
                }

                String disconnectApk = disconnectEvent.mLogMap.get("Disconnect apk");
                // Disconnects whose Disconnect apk is one of the two battery package names are not
                // counted.
                if (!TextUtils.isEmpty(disconnectApk) && isOplusBattery(disconnectApk)) {
                    logd("ignore Battery Apk disconnection " + disconnectEvent.toString());
                    continue;
                }

                String configKey = disconnectEvent.mLogMap.get("config_key");
                long currentApConnectionTime = 0;
                // A missing config_key, or an AP without no-internet time, counts as 0 ms and is
                // skipped.
                if (configKey != null && mApConnectionTimeMap.get(configKey) != null) {
                    currentApConnectionTime = mApConnectionTimeMap.get(configKey);
                }
                if (currentApConnectionTime < CONNECTION_HOURS_PER_AP * MSEC_2_HOUR) {
                    logd("ignore connection time less than " + CONNECTION_HOURS_PER_AP + "h," + configKey + " current:" + currentApConnectionTime);
                    continue;
                }

                addEventToHashList(mDisconnectStampEventMap, disconnectEvent.mDayNo, disconnectEvent);
            }
        }

        // Only days that have no-internet events are spread. Disconnects on a day with none add no
        // time, but are still counted below.
        for (String key : mNoInternetStampEventMap.keySet()) {
            List<WifiStampEvent> dayNoInternetEvents = mNoInternetStampEventMap.get(key);
            List<WifiStampEvent> dayDisconnectEvents = mDisconnectStampEventMap.get(key);
            long thisDayStartTimestamp = DateUtils.timeStringToTimestamp(key + " 00:00:00", "yyyy-MM-dd HH:mm:ss");
            if (dayNoInternetEvents != null) {
                for (WifiStampEvent stampEvent : dayNoInternetEvents) {
                    // True when the connection began before this day's midnight. Example: an event
                    // at 02:00 lasting 50 h gives 2 h to this day and leaves lastTime at 48 h. The
                    // loop gives 24 h to the previous day and stops at i = 2. The final add gives
                    // 48 - 24 = 24 h to the day before that, totalling 50 h.
                    if (thisDayStartTimestamp + stampEvent.mConnectionTime > stampEvent.mTimeStamp) {
                        long thisDayTime = stampEvent.mTimeStamp - thisDayStartTimestamp;
                        addEventConnectionTimeHashMap(mDailyConnectionTimeMap, key, thisDayTime);
                        long lastTime = stampEvent.mConnectionTime - thisDayTime;
                        int i = 1;
                        // If a day key fails to parse, getPreDateByDate returns it unchanged, so
                        // every share lands on the same key, where the 24-hour cap holds it.
                        String lastDate = getPreDateByDate(key);
                        for (; lastTime > i * MSEC_2_HOUR * HOUR_PER_DAY; i++) {
                            addEventConnectionTimeHashMap(mDailyConnectionTimeMap, lastDate, HOUR_PER_DAY * MSEC_2_HOUR);
                            lastDate = getPreDateByDate(lastDate);
                        }
                        addEventConnectionTimeHashMap(mDailyConnectionTimeMap, lastDate, lastTime - (i - 1) * MSEC_2_HOUR * HOUR_PER_DAY);
                    } else {
                        // Started the same day: the whole duration counts for this day, still
                        // capped at 24 hours in total.
                        addEventConnectionTimeHashMap(mDailyConnectionTimeMap, key, stampEvent.mConnectionTime);
                    }
                }
            }
            if (dayDisconnectEvents != null) {
                logd(key + " disconnectStampEvents " + dayDisconnectEvents.toString());
                for (WifiStampEvent stampEvent : dayDisconnectEvents) {
                    // Same backward spread as above, applied to disconnect durations (Disconnect
                    // time minus Last connected time) into the disconnection map.
                    if (thisDayStartTimestamp + stampEvent.mConnectionTime > stampEvent.mTimeStamp) {
                        long thisDayTime = stampEvent.mTimeStamp - thisDayStartTimestamp;
                        addEventConnectionTimeHashMap(mDailyDisconnectionTimeMap, key, thisDayTime);
                        long lastTime = stampEvent.mConnectionTime - thisDayTime;
                        int i = 1;
                        String lastDate = getPreDateByDate(key);
                        for (; lastTime > i * MSEC_2_HOUR * HOUR_PER_DAY; i++) {
                            addEventConnectionTimeHashMap(mDailyDisconnectionTimeMap, lastDate, HOUR_PER_DAY * MSEC_2_HOUR);
                            lastDate = getPreDateByDate(lastDate);
                        }
                        addEventConnectionTimeHashMap(mDailyDisconnectionTimeMap, lastDate, lastTime - (i - 1) * MSEC_2_HOUR * HOUR_PER_DAY); // 本天的有效时长
                    } else {
                        addEventConnectionTimeHashMap(mDailyDisconnectionTimeMap, key, stampEvent.mConnectionTime);
                    }
                }
            }
        }

        List<HashMap<String, Object>> chartDatas = new ArrayList<>();
        Set<Integer> upErrorCodeSet = new ArraySet<>();
        // Days with connection time or with counted disconnects get chart rows, two per day.
        Set<String> days = new HashSet<>(mDailyConnectionTimeMap.keySet());
        days.addAll(mDisconnectStampEventMap.keySet());
        // HashSet iteration order is unspecified, so chart rows are not sorted by date.
        for (String key : days) {
            long connectionTime = 0;
            long disconnectionTIme;
            int disconnectCount = 0;
            if (mDailyConnectionTimeMap.get(key) != null) {
                connectionTime = mDailyConnectionTimeMap.get(key);
            }

            if (mDailyDisconnectionTimeMap.get(key) != null) {
                disconnectionTIme = mDailyDisconnectionTimeMap.get(key);
            } else {
                disconnectionTIme = 0;
            }

            List<WifiStampEvent> dayDisconnectEvents = mDisconnectStampEventMap.get(key);
            Set<Integer> errorCodeSet = new ArraySet<>();
            if (dayDisconnectEvents != null && dayDisconnectEvents.size() > 0) {
                disconnectCount = dayDisconnectEvents.size();
                // Example: 6 counted disconnects on one day mark the report ABNORMAL; 5 do not.
                if (disconnectCount > DIECONNECT_COUNTS_PER_DAY) {
                    setDiagnosisResult(report, DiagnosisResult.ABNORMAL);
                    mDiagnosisResult = DiagnosisResult.ABNORMAL;
                }
                for (WifiStampEvent disconnectEvent : dayDisconnectEvents) {
                    if (disconnectEvent.mLogMap.get("Disconnect reason") != null) {
                        // The reason must be an integer string; anything else throws out of
                        // detect. Duplicate reasons within a day collapse in the set.
                        errorCodeSet.add(Integer.parseInt(disconnectEvent.mLogMap.get("Disconnect reason")));
                    }
                }
            }
            upErrorCodeSet.addAll(errorCodeSet);
            chartDatas.add(generateTotalTimeChartData(key, connectionTime, disconnectionTIme));
            chartDatas.add(generateDisconnectTimeChartData(key,
                    disconnectionTIme, errorCodeSet, disconnectCount));
        }

        // Reason codes are reported even when no day exceeded the limit; only when there are
        // neither is t0 added again. Reasons outside the conversion table become t0 entries.
        if (mDiagnosisResult != DiagnosisResult.NORMAL || upErrorCodeSet.size() > 0) {
            for (Integer disreason : upErrorCodeSet) {
                addErrorData(report.getErrors(), convertDisreasonToErrorCode(disreason));
            }
        } else {
            addErrorData(report.getErrors(), "t0");
        }

        // All days go into one chart as a JSON array with two objects per day.
        addChartData(report.getCharts(), CHART_ID, mGson.toJson(chartDatas));
    }

    /**
     * Appends the event to the list for key, creating the list when the key is absent or maps to
     * null.
     */
    private void addEventToHashList(HashMap<String, List<WifiStampEvent>> hashTable,
                                     String key, WifiStampEvent newEvent) {
        if (hashTable == null) {
            return;
        }

        if (hashTable.containsKey(key)) {
            List<WifiStampEvent> hashEvents = hashTable.get(key);
            if (hashEvents == null) {
                hashEvents = new ArrayList<>();
            }
            hashEvents.add(newEvent);
            hashTable.put(key, hashEvents);
        } else {
            List<WifiStampEvent> hashEvents = new ArrayList<>();
            hashEvents.add(newEvent);
            hashTable.put(key, hashEvents);
        }
    }

    // 累加时长，单个key最多记一天
    private void addEventConnectionTimeHashMap(HashMap<String, Long> hashTable,
                                               String key, long newEventTime) {
        if (hashTable == null) {
            return;
        }

        if (hashTable.containsKey(key)) {
            newEventTime += hashTable.get(key);
        }
        // Example: 20 h stored plus 6 h gives 26 h, which is stored as 86,400,000 ms (24 h).
        // Negative input lowers the total and has no floor.
        if (newEventTime > HOUR_PER_DAY * MSEC_2_HOUR) {
            newEventTime = HOUR_PER_DAY * MSEC_2_HOUR;
        }

        hashTable.put(key, newEventTime);
    }

    /**
     * Turns a yyyyMMdd day number into yyyy-MM-dd. On a parse failure it returns the four-letter
     * string null, which then serves as a day key.
     */
    private String dateConversion(String date) {
        try {
            LocalDate newDate = LocalDate.parse(date, DateTimeFormatter.ofPattern("yyyyMMdd"));
            return newDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        } catch (DateTimeException | IllegalArgumentException e) {
            Log.e(TAG, date + " convert error " + e);
            return "null";
        }
    }

    /**
     * Returns the calendar day before a yyyy-MM-dd date, crossing month and year ends through
     * LocalDate; an unparsable input is returned unchanged.
     */
    public static String getPreDateByDate(String date) {
        try {
            DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            LocalDate localDate = LocalDate.parse(date, dateFormat);
            if (localDate == null) {
                return date;
            }
            LocalDate preDate = localDate.minusDays(1);
            return preDate.format(dateFormat);
        } catch (DateTimeException | IllegalArgumentException e) {
            Log.e(TAG, date + " convert error " + e);
            return date;
        }
    }

    /**
     * Builds the connection row. TotalTime is connection hours, and Value is the absolute gap
     * between connection and disconnection hours, both rounded half-up to 3 decimals. Example:
     * 36,000,000 and 5,400,000 ms give TotalTime 10.0 and Value 8.5.
     */
    private HashMap<String, Object> generateTotalTimeChartData(String dateKey, long connectionTime, long disconnectTime) {
        HashMap<String, Object> dailyTimes = new HashMap<>();
        dailyTimes.put("Date", dateKey);
        // The division is done in float before BigDecimal, so the rounding works on a
        // float-precision value.
        double connectValue = new BigDecimal(connectionTime / (float)MSEC_2_HOUR).setScale(DOUBLE_DATA_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
        dailyTimes.put("TotalTime", connectValue);

        float disconnectFloat = Math.abs((connectionTime - disconnectTime) / (float)MSEC_2_HOUR);
        double disconnectValue = new BigDecimal(disconnectFloat).setScale(DOUBLE_DATA_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
        dailyTimes.put("Value", disconnectValue);
        dailyTimes.put("type", "连接时长");

        return dailyTimes;
    }

    /**
     * Builds the disconnection row with hours rounded to 3 decimals, the day's count and the
     * converted reason codes. Each code is followed by a semicolon, or the field is t0 when the
     * day had none. Example: reasons {2} give "t06020502;".
     */
    private HashMap<String, Object> generateDisconnectTimeChartData(String dateKey, long disconnectionTIme,
                                                                    Set<Integer> errorCodeSet, int disconnectCount) {
        StringBuffer strReasonCodes = new StringBuffer();
        if (errorCodeSet != null && errorCodeSet.size() > 0) {
            for (Integer disReason : errorCodeSet) {
                strReasonCodes.append(convertDisreasonToErrorCode(disReason)).append(";");
            }
        } else {
            strReasonCodes.append("t0");
        }

        HashMap<String, Object> disconnectTimes = new HashMap<>();
        disconnectTimes.put("Date", dateKey);
        double disconnectValue = new BigDecimal(disconnectionTIme /(float) MSEC_2_HOUR).setScale(DOUBLE_DATA_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
        disconnectTimes.put("Value", disconnectValue);
        disconnectTimes.put("DisconnectReason", strReasonCodes.toString());
        disconnectTimes.put("DisconnectCount", disconnectCount);
        disconnectTimes.put("type", "断连时长");
        return disconnectTimes;
    }

    /**
     * Exact, case-sensitive match against the two battery package names.
     */
    private boolean isOplusBattery(String packageStr) {
        if ("com.coloros.oppoguardelf".equals(packageStr) ||
                "com.oplus.battery".equals(packageStr)) {
            return true;
        }
        return false;
    }

    /**
     * Maps the listed reason numbers to t060205xx codes; any other number, including 0, returns
     * t0. The codes do not follow the numeric order of the reasons, e.g. 3015 maps to t06020519
     * while 10013 maps to t06020518.
     */
    private String convertDisreasonToErrorCode(int disReason) {
        switch (disReason) {
            case 2:
                return "t06020502";
            case 4:
                return "t06020503";
            case 5:
                return "t06020504";
            case 6:
                return "t06020505";
            case 7:
                return "t06020506";
            case 8:
                return "t06020507";
            case 9:
                return "t06020508";
            case 12:
                return "t06020509";
            case 14:
                return "t06020510";
            case 15:
                return "t06020511";
            case 16:
                return "t06020512";
            case 19:
                return "t06020513";
            case 34:
                return "t06020514";
            case 3002:
                return "t06020515";
            case 3007:
                return "t06020516";
            case 3012:
                return "t06020517";
            case 10013:
                return "t06020518";
            case 3015:
                return "t06020519";
            case 10006:
                return "t06020520";
            case 10015:
                return "t06020521";
            case -4:
                return "t06020501";
            default:
                return "t0";
        }
    }

    /**
     * Callers build the message before this check, so their toString calls run even while DBG is
     * false.
     */
    private void logd(String logStr) {
        if (DBG) {
            Log.d(TAG, logStr);
        }
    }

    /**
     * Inner (non-static) so that its constructor can call dateConversion on the enclosing
     * instance.
     */
    private class WifiStampEvent {
        private long mTimeStamp = 0;
        private String mEventId = "";
        private Map<String, String> mLogMap = null;
        private String mDayNo = "";
        private String mOtaVersion = "";
        private String mHour = "";

        private long mConnectionTime = 0;

        /**
         * A null stamp leaves all defaults, including a null map that callers treat as a skip.
         */
        public WifiStampEvent(StampEvent stampEvent) {
            if (stampEvent != null) {
                mTimeStamp = Long.parseLong(stampEvent.getTimeStamp());
                mEventId = stampEvent.getEventId();
                mDayNo = dateConversion(stampEvent.getDayNo());
                mOtaVersion = stampEvent.getOtaVersion();
                mHour = stampEvent.getHour();

                Gson logMapGson = new Gson();
                try {
                    mLogMap = logMapGson.fromJson(stampEvent.getLogMap(), new TypeToken<HashMap<String, Object>>() {
                    }.getType());
                } catch (JsonSyntaxException jse) {
                    // Malformed JSON yields an empty map rather than null, so such events pass the
                    // null checks but lack every key.
                    mLogMap = new HashMap<>();
                }
                // A JSON-null log map leaves mConnectionTime at 0.
                if (mLogMap == null) {
                    return;
                }

                if (mEventId.equals(NO_INTERNET_EVENT_ID)) {
                    try {
                        // Long.parseLong also throws NumberFormatException for a missing key, so
                        // both cases keep 0.
                        mConnectionTime = Long.parseLong(mLogMap.get("Connection time"));
                    } catch (NumberFormatException nfe) {
                        // Ignore
                    }
                } else if (mEventId.equals(DISCONNECT_EVENT_ID)) {
                    long disconnectTime = DateUtils.timeStringToTimestamp(mLogMap.get("Disconnect time"));
                    long connectionStartTime = DateUtils.timeStringToTimestamp(mLogMap.get("Last connected time"));
                    // The duration is the span between the two DateUtils timestamps of the last
                    // connection and the disconnect.
                    mConnectionTime = disconnectTime - connectionStartTime;
                }
            }
        }

        @Override
        public String toString() {
            StringBuffer sBuffer = new StringBuffer();
            // Reads config_key from mLogMap, so it needs a non-null map.
            sBuffer.append("dayno:").append(mDayNo)
                    .append(" timastamp:").append(mTimeStamp)
                    .append(" id:").append(mEventId)
                    .append(" key:" + mLogMap.get("config_key"))
                    .append(" time:" + mConnectionTime);

            return sBuffer.toString();
        }
    }
}
