/*
 * Diagnoses repeated WLAN disconnections from stored stamp events rather than from the passed
 * list. detect loads the disconnect and no-internet stamps and parses each into a WifiStampEvent
 * with a millisecond duration. It sums connection time per access point config_key, and goes on
 * only if one key reaches 15 hours. Disconnects from battery packages or short-connected access
 * points are dropped, and the rest are grouped by day. Durations are then spread backwards over
 * calendar days into daily totals, and each day yields a total row and a disconnect row for the
 * chart plus error codes. The maps are instance state cleared only in the constructor, so they
 * keep adding up across detect calls on one instance.
 */
package com.oplus.postmanservice.wireless.wlan.detect;

import android.text.TextUtils;
import android.util.ArraySet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.DateUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.StampDbHelper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;

import java.math.BigDecimal;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 无线网络-WLAN连接复合故障诊断
 */
public class DetectWirelessDisconnect extends StampDetectBase {
    private static final String TAG = "WirelessDisconnectDetect";

    private static final boolean DBG = false;
    /**
     * The two stamp event ids that detect asks StampDbHelper for; the constructor fills this list.
     */
    private List<String> mStampEventIds = new ArrayList<String>();
    /**
     * Stays NORMAL until some day has more than DIECONNECT_COUNTS_PER_DAY counted disconnects, and
     * then decides whether error codes come from the reason set.
     */
    private DiagnosisResult mDiagnosisResult = DiagnosisResult.NORMAL;
    private static final long HOUR_PER_DAY = 24L;
    /**
     * 100 days expressed in hours (2400). Multiplied by MSEC_2_HOUR it gives the upper bound of
     * 8,640,000,000 ms for a single no-internet connection duration.
     */
    private static final long INVALID_CONNECTION_IN_HOUR = 100 * HOUR_PER_DAY;
    /**
     * Milliseconds per hour (3,600,000); every duration in this class is in milliseconds and is
     * divided by this for chart hours.
     */
    private static final long MSEC_2_HOUR = 1000 * 60 * 60;
    /**
     * Chart values are rounded to three decimal places.
     */
    private static final int DOUBLE_DATA_SCALE = 3;

    /**
     * 每个ap累计15h以上的情况下进行判别异常或正常断连
     */
    private static final int CONNECTION_HOURS_PER_AP = 15;
    /**
     * 判定异常的断连次数
     */
    private static final int DIECONNECT_COUNTS_PER_DAY = 5;

    private static final String CHART_ID = "06020501";
    private Gson mGson;
    private static final String DISCONNECT_EVENT_ID = "060205";
    private static final String NO_INTERNET_EVENT_ID = "060202";
    /**
     * Counted disconnect events grouped by day string in yyyy-MM-dd form.
     */
    private HashMap<String, List<WifiStampEvent>> mDisconnectStampEventMap = new HashMap<>();
    /**
     * No-internet events with a valid duration and key, grouped by day string.
     */
    private HashMap<String, List<WifiStampEvent>> mNoInternetStampEventMap = new HashMap<>();
    /**
     * Summed connection time per config_key, which gates the whole analysis;
     * addEventConnectionTimeHashMap caps each sum at 24 h, which is still above the 15 h
     * threshold.
     */
    private HashMap<String, Long> mApConnectionTimeMap = new HashMap<>();
    /**
     * Per-day connection and disconnection milliseconds, each capped at 24 h per day.
     */
    private HashMap<String, Long> mDailyConnectionTimeMap = new HashMap<>();
    private HashMap<String, Long> mDailyDisconnectionTimeMap = new HashMap<>();

    public DetectWirelessDisconnect() {
        // HTML escaping is disabled so the chart JSON keeps characters such as '<' and '=' as
        // written.
        mGson = new GsonBuilder().disableHtmlEscaping().create();
        mStampEventIds.add(DISCONNECT_EVENT_ID);
        mStampEventIds.add(NO_INTERNET_EVENT_ID);
        mDisconnectStampEventMap.clear();
        mNoInternetStampEventMap.clear();
        mApConnectionTimeMap.clear();
        mDailyConnectionTimeMap.clear();
        mDailyDisconnectionTimeMap.clear();
    }

    /**
     * Inner class, not static, because its constructor calls the outer dateConversion.
     */
    public class WifiStampEvent {
        public long timeStamp = 0;
        public String eventId = "";
        public Map logMap = null;
        public String dayNo = "";
        public String otaVersion = "";
        public String hour = "";

        /**
         * Milliseconds; it stays 0 when the log map is missing or the connection time cannot be
         * parsed, and the no-internet filter in detect then drops the event.
         */
        public long duration = 0;

        public WifiStampEvent(StampEvent stampEvent) {
            if (stampEvent != null) {
                // A timestamp that is not numeric throws NumberFormatException out of this
                // constructor.
                this.timeStamp = Long.parseLong(stampEvent.getTimeStamp());
                this.eventId = stampEvent.getEventId();
                // Converts a yyyyMMdd day to yyyy-MM-dd; an unparsable day becomes the literal
                // "null", so all such events share one bucket.
                this.dayNo = dateConversion(stampEvent.getDayNo());
                this.otaVersion = stampEvent.getOtaVersion();
                this.hour = stampEvent.getHour();
                Gson gson = new Gson();
                try {
                    // Malformed JSON yields an empty map. A null log string makes Gson return
                    // null, and the check below then leaves duration at 0.
                    this.logMap = gson.fromJson(stampEvent.getLogMap(),
                            new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                } catch (JsonSyntaxException e) {
                    this.logMap = new HashMap<String, Object>();
                }

                if (this.logMap == null) {
                    return;
                }
                if (this.eventId.equals(NO_INTERNET_EVENT_ID)) {
                    try {
                        // A missing key passes null to parseLong, which throws
                        // NumberFormatException; that is caught and leaves duration at 0.
                        duration = Long.parseLong((String)(logMap.get("Connection time")));
                    } catch (NumberFormatException numberFormatException) {
                    }
                } else if (this.eventId.equals(DISCONNECT_EVENT_ID)) {
                    // The disconnect duration is Disconnect time minus Last connected time, both
                    // converted by DateUtils.
                    duration = DateUtils.timeStringToTimestamp((String)logMap.get("Disconnect time"))
                            - DateUtils.timeStringToTimestamp((String) logMap.get(
                                    "Last connected time"));
                }
            }
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("dayno:").append(dayNo).append(" timastamp:").append(timeStamp)
                    .append(" id:").append(eventId).append(" key:" + (String) logMap.get(
                    "config_key")).append(" time:" + duration);

            return sb.toString();
        }
    }

    /**
     * Adds value to the key's running sum and clamps the result to 24 h (86,400,000 ms). For
     * example, an existing 20 h plus 6 h is stored as 24 h. A null map is ignored.
     */
    private void addEventConnectionTimeHashMap(HashMap<String, Long> hashMap, String key,
            long value) {
        if (hashMap != null) {
            if (hashMap.containsKey(key)) {
                value += hashMap.get(key);
            }
            hashMap.put(key, (value > MSEC_2_HOUR * HOUR_PER_DAY ? MSEC_2_HOUR * HOUR_PER_DAY
                    : value));
        }
    }

    /**
     * Appends the event to the key's list, creating the list when the key is absent or maps to
     * null.
     */
    private void addEventToHashList(HashMap<String, List<WifiStampEvent>> hashMap, String key,
            WifiStampEvent wifiStampEvent) {
        if (hashMap != null) {
            if (hashMap.containsKey(key)) {
                List<WifiStampEvent> stampEvents = hashMap.get(key);
                if (stampEvents == null) {
                    stampEvents = new ArrayList<>();
                }
                stampEvents.add(wifiStampEvent);
                hashMap.put(key, stampEvents);
            } else {
                List<WifiStampEvent> stampEvents = new ArrayList<>();
                stampEvents.add(wifiStampEvent);
                hashMap.put(key, stampEvents);
            }
        }
    }

    /**
     * Maps a disconnect reason code to its diagnosis error code.
     */
    private String convertDisreasonToErrorCode(int disreason) {
        // Reason codes not listed here fall through to "t0", the same code used when there is no
        // error.
        switch (disreason) {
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
                break;
        }
        return "t0";
    }

    /**
     * Callers still build their message strings even though nothing is written.
     */
    private void logd(String logStr) {
        // Debug output is disabled.
    }

    /**
     * Reformats yyyyMMdd as yyyy-MM-dd; a parse failure is logged and the string "null" is
     * returned.
     */
    private String dateConversion(String timeStr) {
        String newTimeStr = "null";
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
        LocalDate loclaDateTime;
        try {
            loclaDateTime = LocalDate.parse(timeStr, formatter);
            formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            newTimeStr = loclaDateTime.format(formatter);
        } catch (DateTimeException | IllegalArgumentException e) {
            Log.e(TAG, timeStr + " convert error " + e);
            return newTimeStr;
        }
        return newTimeStr;
    }

    /**
     * Returns the day before a yyyy-MM-dd string, or the input unchanged when it cannot be parsed.
     * detect calls this repeatedly to walk backwards across days.
     */
    public static String getPreDateByDate(String timeStr) {
        String newTimeStr = timeStr;
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        LocalDate loclaDateTime;
        try {
            loclaDateTime = LocalDate.parse(timeStr, formatter);
            if (loclaDateTime == null) {
                return newTimeStr;
            }
            LocalDate preDate = loclaDateTime.minusDays(1);
            newTimeStr = preDate.format(formatter);
        } catch (DateTimeException | IllegalArgumentException e) {
            Log.e(TAG, timeStr + " convert error " + e);
            return newTimeStr;
        }
        return newTimeStr;
    }

    /**
     * Disconnects requested by either of these two packages are excluded from the count.
     */
    private boolean isOplusBattery(String apkName) {
        return "com.coloros.oppoguardelf".equals(apkName)
                || "com.oplus.battery".equals(apkName);
    }

    /**
     * Builds the per-day disconnect row: Value is the disconnect time in hours, and
     * DisconnectReason is every mapped code with a trailing ';', or "t0" when there are none.
     */
    private HashMap<String, Object> generateDisconnectTimeChartData(String date, long time,
            Set<Integer> errors, int count) {
        StringBuffer errorSb = new StringBuffer();
        if (errors != null && errors.size() > 0) {
            for (Iterator it = errors.iterator(); it.hasNext(); ) {
                errorSb.append(convertDisreasonToErrorCode(
                        ((Integer) it.next()).intValue())).append(";");
            }
        } else {
            errorSb.append("t0");
        }

        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("Date", date);
        // Float division, then rounded half up (mode 4) to three places; for example, 5,400,000 ms
        // gives 1.500.
        double dataInHours = time / (float) MSEC_2_HOUR;
        dataMap.put("Value", (Double) new BigDecimal(dataInHours).setScale(DOUBLE_DATA_SCALE,
                4).doubleValue());
        dataMap.put("DisconnectReason", errorSb.toString());
        dataMap.put("DisconnectCount", count);
        dataMap.put("type", "断连时长");
        return dataMap;
    }

    /**
     * Builds the per-day total row. TotalTime is the connection hours, and Value is the absolute
     * difference between connection and disconnect time; for example, 10 h total and 2 h
     * disconnected give 8.000.
     */
    private HashMap<String, Object> generateTotalTimeChartData(String date, long totalTime,
            long disTime) {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("Date", date);
        dataMap.put("TotalTime", (Double) new BigDecimal(totalTime / (float) MSEC_2_HOUR).setScale(
                DOUBLE_DATA_SCALE, 4).doubleValue());
        double dataInHours = Math.abs((totalTime - disTime) / (float) MSEC_2_HOUR);
        dataMap.put("Value", (Double) new BigDecimal(dataInHours).setScale(DOUBLE_DATA_SCALE,
                4).doubleValue());
        dataMap.put("type", "连接时长");
        return dataMap;
    }

    @Override
    public void detect(List<StampEvent> list, DiagnosisData diagnosisData) {
        // Starts as NORMAL with error "t0", which is what the caller sees after any early return
        // below.
        setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
        addErrorData(diagnosisData.getErrors(), "t0");
        Map<String, List<StampEvent>> events = StampDbHelper.getStamps(mStampEventIds);
        if (events == null || events.size() == 0) {
            return;
        }

        List<StampEvent> disconnectStampEvents = events.get(DISCONNECT_EVENT_ID);
        List<StampEvent> noInternetStampEvents = events.get(NO_INTERNET_EVENT_ID);
        // Both stamp types must be present; otherwise the result stays NORMAL with no chart.
        if (noInternetStampEvents == null || noInternetStampEvents.size() <= 0
                || disconnectStampEvents == null || disconnectStampEvents.size() <= 0) {
            return;
        }
        for (StampEvent stampEvent : noInternetStampEvents) {
            if (stampEvent != null && stampEvent.getLogMap() != null) {
                WifiStampEvent wifiStampEvent = new WifiStampEvent(stampEvent);
                // Keeps only durations in (0, 2400 h]; zero, negative or longer durations are only
                // logged.
                if (wifiStampEvent.duration > 0
                        && wifiStampEvent.duration
                        <= INVALID_CONNECTION_IN_HOUR * MSEC_2_HOUR) {
                    String key = (String) wifiStampEvent.logMap.get("config_key");
                    // Events without a config_key count toward neither an access point nor a day.
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    addEventConnectionTimeHashMap(mApConnectionTimeMap, key,
                            wifiStampEvent.duration);
                    addEventToHashList(mNoInternetStampEventMap, wifiStampEvent.dayNo, wifiStampEvent);
                } else {
                    logd("单次连接时长为负值或超过10天 " + wifiStampEvent.toString());
                }
            }
        }
        logd("mApConnectionTimeMap " + mApConnectionTimeMap.toString());
        boolean isAPConnectionMorethan15h = false;
        // Analysis goes on only if one key reaches 15 h (54,000,000 ms).
        for (String key : mApConnectionTimeMap.keySet()) {
            if (mApConnectionTimeMap.get(key) != null
                    && mApConnectionTimeMap.get(key)
                    >= CONNECTION_HOURS_PER_AP * 3600 * 1000) {
                isAPConnectionMorethan15h = true;
            }
        }
        if (!isAPConnectionMorethan15h) {
            return;
        }
        for (StampEvent stampEvent : disconnectStampEvents) {
            WifiStampEvent wifiStampEvent = new WifiStampEvent(stampEvent);
            if (wifiStampEvent.logMap == null) {
                continue;
            }
            String disconnectApkName = (String) wifiStampEvent.logMap.get("Disconnect apk");
            // Disconnects requested by the battery packages are not counted.
            if (!(TextUtils.isEmpty(disconnectApkName)) && isOplusBattery(disconnectApkName)) {
                logd("ignore Battery Apk disconnection " + wifiStampEvent.toString());
                continue;
            }
            String key = (String) wifiStampEvent.logMap.get("config_key");
            long connectionTime = 0;
            if (key != null && mApConnectionTimeMap.get(key) != null) {
                connectionTime = mApConnectionTimeMap.get(key);
            }
            // A disconnect whose key is missing or has under 15 h of connection counts as 0 ms or
            // too short and is skipped.
            if (connectionTime < CONNECTION_HOURS_PER_AP * 3600 * 1000) {
                logd("ignore connection time less than " + CONNECTION_HOURS_PER_AP + "h,"
                                + key + " current:" + connectionTime);
                continue;
            }
            addEventToHashList(mDisconnectStampEventMap, wifiStampEvent.dayNo,
                    wifiStampEvent);
        }
        // Only days with at least one no-internet event are visited, so disconnects on other days
        // add no time here; they are still counted below.
        for (String timeStr : mNoInternetStampEventMap.keySet()) {
            List<WifiStampEvent> eventList = mNoInternetStampEventMap.get(timeStr);
            List<WifiStampEvent> disconnectList = mDisconnectStampEventMap.get(timeStr);
            // Midnight of that day in epoch milliseconds; durations reaching back past it are
            // spread over earlier days.
            long dayTimeStamp = DateUtils.timeStringToTimestamp(
                    timeStr + " 00:00:00", "yyyy-MM-dd HH:mm:ss");
            if (eventList != null) {
                for (WifiStampEvent wifiStampEvent : eventList) {
                    // When the duration reaches back past midnight, the time from midnight to the
                    // stamp goes to this day and the rest goes to earlier days. For example, a
                    // stamp at 02:00 with 30 h gives 2 h to day D, 24 h to D-1 and 4 h to D-2.
                    if (dayTimeStamp + wifiStampEvent.duration
                            > wifiStampEvent.timeStamp) {
                        long firstDayTime = wifiStampEvent.timeStamp
                                - dayTimeStamp;
                        addEventConnectionTimeHashMap(mDailyConnectionTimeMap, timeStr, firstDayTime);

                        long remainingDay = wifiStampEvent.duration
                                - firstDayTime;
                        String remainingDate = getPreDateByDate(timeStr);
                        int i = 1;
                        // The loop fills whole 24 h days while more than i days remain, and the
                        // remainder after that goes to the last day reached.
                        while (remainingDay > i * 24 * MSEC_2_HOUR) {
                            addEventConnectionTimeHashMap(mDailyConnectionTimeMap,
                                    remainingDate, 24 * MSEC_2_HOUR);
                            remainingDate = getPreDateByDate(remainingDate);
                            i++;
                        }
                        addEventConnectionTimeHashMap(mDailyConnectionTimeMap, remainingDate,
                                remainingDay - (i - 1) * 24 * MSEC_2_HOUR);

                    } else {
                        // The whole duration lies within this day.
                        addEventConnectionTimeHashMap(mDailyConnectionTimeMap, timeStr,
                                wifiStampEvent.duration);
                    }
                }
            }
            if (disconnectList != null) {
                logd(timeStr + " disconnectStampEvents " + disconnectList.toString());
                for (WifiStampEvent wifiStampEvent : disconnectList) {
                    // Same backward spreading as for connection time, written into the
                    // disconnection map instead.
                    if (dayTimeStamp + wifiStampEvent.duration
                            > wifiStampEvent.timeStamp) {
                        long firstDayTime = wifiStampEvent.timeStamp
                                - dayTimeStamp;
                        addEventConnectionTimeHashMap(mDailyDisconnectionTimeMap, timeStr, firstDayTime);

                        long remainingDay = wifiStampEvent.duration
                                - firstDayTime;
                        String remainingDate = getPreDateByDate(timeStr);
                        int i = 1;
                        while (remainingDay > i * 24 * MSEC_2_HOUR) {
                            addEventConnectionTimeHashMap(mDailyDisconnectionTimeMap,
                                    remainingDate, 24 * MSEC_2_HOUR);
                            remainingDate = getPreDateByDate(remainingDate);
                            i++;
                        }
                        addEventConnectionTimeHashMap(mDailyDisconnectionTimeMap, remainingDate,
                                remainingDay - (i - 1) * 24 * MSEC_2_HOUR);

                    } else {
                        addEventConnectionTimeHashMap(mDailyDisconnectionTimeMap, timeStr,
                                wifiStampEvent.duration);
                    }
                }
            }
        }
        List<HashMap<String, Object>> chartHashMapList = new ArrayList<>();
        // Collects the reasons from every day, for the final error list.
        Set<Integer> disreasonSet = new ArraySet<Integer>();
        // Emits two chart rows per day that has connection time or counted disconnects: the total
        // row, then the disconnect row.
        Set<String> days = new HashSet<>(mDailyConnectionTimeMap.keySet());
        days.addAll(mDisconnectStampEventMap.keySet());
        for (String date : days) {
            long totalConnectionTime = mDailyConnectionTimeMap.get(date) != null
                    ? mDailyConnectionTimeMap.get(date).longValue()
                    : 0;
            long disconnectTime = mDailyDisconnectionTimeMap.get(date) != null
                    ? mDailyDisconnectionTimeMap.get(date).longValue()
                    : 0;
            List<WifiStampEvent> disconnectList = mDisconnectStampEventMap.get(date);
            Set<Integer> errorSet = new ArraySet<Integer>();

            int disconnectCount = 0;
            if (disconnectList != null && disconnectList.size() > 0) {
                disconnectCount = disconnectList.size();
                // Six or more counted disconnects on any single day make the whole diagnosis
                // ABNORMAL.
                if (disconnectCount > DIECONNECT_COUNTS_PER_DAY) {
                    setDiagnosisResult(diagnosisData, DiagnosisResult.ABNORMAL);
                    mDiagnosisResult = DiagnosisResult.ABNORMAL;
                }
                for (WifiStampEvent wifiStampEvent : disconnectList) {
                    // The reason must be a numeric string; Integer.parseInt throws
                    // NumberFormatException out of detect otherwise.
                    if (wifiStampEvent.logMap.get("Disconnect reason") != null) {
                        errorSet.add(Integer.parseInt(
                                (String) wifiStampEvent.logMap.get("Disconnect reason")));
                    }
                }
            }
            disreasonSet.addAll(errorSet);
            chartHashMapList.add(generateTotalTimeChartData(date, totalConnectionTime,
                    disconnectTime));
            chartHashMapList.add(generateDisconnectTimeChartData(date, disconnectTime, errorSet,
                    disconnectCount));
        }
        // Without an ABNORMAL day and without reasons, "t0" is added; otherwise each reason is
        // mapped, and unknown reasons become "t0".
        if (mDiagnosisResult == DiagnosisResult.NORMAL && disreasonSet.size() <= 0) {
            addErrorData(diagnosisData.getErrors(), "t0");
        } else {
            for (Iterator it = disreasonSet.iterator(); it.hasNext(); ) {
                addErrorData(diagnosisData.getErrors(),
                        convertDisreasonToErrorCode(((Integer) it.next()).intValue()));
            }
        }
        // Two rows for each day go into the chart, serialized as one JSON array under CHART_ID.
        addChartData(diagnosisData.getCharts(), CHART_ID, mGson.toJson(chartHashMapList));
    }

}
