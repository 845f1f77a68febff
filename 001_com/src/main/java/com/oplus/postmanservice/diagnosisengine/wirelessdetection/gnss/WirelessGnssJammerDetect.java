/*
 * Turns GNSS jammer stamp events into a per-day chart and a diagnosis verdict. detect passes the
 * stamp list to stampListToGpsJammerState. That method parses each matching event's log map and
 * merges events of the same day into one JammerDataEvent. It then folds the days into a
 * JammerTotalData holding session totals and one JammerDailyData per day. detect picks the verdict
 * from those totals and, when any GNSS session was seen, has convertGpsJammerResultdataToData
 * render the daily data as a JSON array for addChartData. All working state lives in objects
 * created per detect call, and the class holds only static constants.
 */
package com.oplus.postmanservice.diagnosisengine.wirelessdetection.gnss;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.diagnosisengine.wirelessdetection.StampDetectBase;
import com.oplus.postmanservice.utils.DateUtils;
import com.oplus.postmanservice.common.utils.Log;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WirelessGnssJammerDetect extends StampDetectBase {
    protected static final String TAG = "WirelessGnssJammerDetect";

    /**
     * Chart id passed with the output, while eventId selects which stamp events are parsed; the
     * location mode detector reads the same event id.
     */
    private static final String stampId = "060102";
    private static final String eventId = "060101";

    // field indexes of the stamp records
    private static final int RECORD_START_TIME = 0;
    private static final int RECORD_DURATION_TIME = 1;

    /**
     * Indexes into the two "|"-separated parts of detectGnssSess, session count then duration; for
     * example "3|120.5" adds 3 sessions and 120.5 to the day.
     */
    private static final int GNSS_USE_TIMES = 0;
    private static final int GNSS_USE_DURATION = 1;

    /**
     * Indexes into the four "|"-separated parts of detectJmSess: jammer session count, jammer
     * duration, duration with fix kept and duration with fix lost.
     */
    private static final int GNSS_JAMMER_TIMES = 0;
    private static final int GNSS_JAMMER_DURATION = 1;
    private static final int GNSS_JAMMER_FIXDUR = 2;
    private static final int GNSS_JAMMER_NOFIXDUR = 3;

    /**
     * Divisor that turns record durations given in milliseconds into seconds; for example 2500
     * becomes 2.5.
     */
    private static final int Ms2s = 1000;
    /**
     * Most child records emitted per chart item; a day with more keeps only its longest records.
     */
    private static final int RECORD_SHOW_MAX = 50;


    /**
     * Sums over all days that detect uses to choose the verdict, plus one daily entry per distinct
     * day number.
     */
    private class JammerTotalData {
        public int mTotalGnssSessionNums;
        public float mTotalDetectDuration;
        public int mTotalJammerSessionNums;
        public List<JammerDailyData> mTotalJammerDailyData;

        public JammerTotalData() {
            mTotalJammerDailyData = new ArrayList<JammerDailyData>();
        }
    }
    /**
     * Chart-ready values for one day; mDayno holds yyyy-MM-dd when the day number parses, else the
     * raw day number.
     */
    private class JammerDailyData {
        public String mDayno;
        public float mDailyGnssNoJammerDuration;
        public float mDailyJammerFixDuration;
        public List<TimeRecord> mDailyJammerRecord;
        public float mDailyJammerNoFixDuration;
        public List<TimeRecord> mDailyJammerNofixRecord;
        public JammerDailyData() {
            mDailyJammerRecord = new ArrayList<TimeRecord>();
            mDailyJammerNofixRecord = new ArrayList<TimeRecord>();
        }
    }

    /**
     * One jammer interval, with its start time and its length in seconds; the natural order is by
     * start time with null starts first, and the parser's Collections.sort calls rely on it.
     */
    private static class TimeRecord implements Comparable<TimeRecord> {
        public LocalDateTime mStartTime;
        public float mDuringTime;

        @Override
        public int compareTo(TimeRecord oRecord) {
            if (mStartTime == null) {
                return oRecord.mStartTime == null ? 0 : -1;
            }
            if (oRecord.mStartTime == null) {
                return 1;
            }
            return this.mStartTime.compareTo(oRecord.mStartTime);
        }
    }

    /**
     * Running sums for one day, built up across every matching event of that day before being
     * copied into a JammerDailyData.
     */
    private class JammerDataEvent {
        public int mGnssSessionNums;
        public float mDetectDuration;
        public int mJammerSessionNums;
        public float mJammerDuration;
        public float mJammerFixDuration;
        public List<TimeRecord> mJammerRecord;
        public float mJammerNofixDuration;
        public List<TimeRecord> mJammerNofixRecord;

        public JammerDataEvent() {
            mJammerRecord = new ArrayList<TimeRecord>();
            mJammerNofixRecord = new ArrayList<TimeRecord>();
        }
    }

    /**
     * An empty or unmatched stamp list leaves mTotalGnssSessionNums at 0, so the first branch
     * reports REFERENCE with no chart. Otherwise the chart is always added, and the verdict is
     * NORMAL only when the summed jammer session count is 0; any jammer session gives REFERENCE
     * with the jammer error code.
     */
    @Override
    public void detect(List<StampEvent> mHypnusTimerList, DiagnosisData diagnosisData) {
        Log.e(TAG, "start Gnss Jammer detect:");

        JammerTotalData totalJammerData = new JammerTotalData();

        stampListToGpsJammerState(mHypnusTimerList, totalJammerData);

        if (totalJammerData.mTotalGnssSessionNums == 0) {
            setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
            addErrorData(diagnosisData.getErrors(), "t06010110");
        } else {
            JsonArray gpsJammerData = convertGpsJammerResultdataToData(totalJammerData.mTotalJammerDailyData);
            addChartData(diagnosisData.getCharts(), stampId, gpsJammerData.toString());
            if (totalJammerData.mTotalJammerSessionNums == 0) {
                addErrorData(diagnosisData.getErrors(), "t0");
                setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
            } else {
                addErrorData(diagnosisData.getErrors(), "t06010201");
                setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
            }
        }
        Log.i(TAG, "diagnosis result " + diagnosisData.getDiagnosisResult());
    }

    /**
     * Collects the jammer stamps per day and fills the totals and daily data.
     */
    private void stampListToGpsJammerState(List<StampEvent> stampEventList, JammerTotalData totalJammerData) {
        // With nothing to parse, the totals stay at zero and the daily list stays empty, which
        // detect treats as no GNSS use.
        if (stampEventList.size() <= 0) {
            Log.e(TAG, "No record event! ");
            return;
        }

        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Keyed by the event's day number, so several events of one day add into one
        // JammerDataEvent.
        Map<String, JammerDataEvent> jammerDataMap = new HashMap<String, JammerDataEvent>();


        for (StampEvent onceEvent : stampEventList) {
            // A null parse result skips the event. Values read below are cast to String, so a
            // field stored as a JSON number fails the cast and lands in the catch.
            Map<String, Object> onceMap = new Gson().fromJson(onceEvent.getLogMap(), new TypeToken<HashMap<String, Object>>(){}.getType());
            if (onceMap == null) {
                continue;
            }
            // Only events with the jammer event id and a detectGnssSess field count; the others
            // add nothing, not even an entry for their day.
            if (!onceEvent.getEventId().equals(eventId) || !onceMap.containsKey("detectGnssSess")) {
                continue;
            }
            // events of the same day are merged
            String keyStr = onceEvent.getDayNo();
            JammerDataEvent jammerEvent = new JammerDataEvent();
            // Reuses the day's running sums, so this event's values add to those of earlier events
            // of the same day.
            if (jammerDataMap.containsKey(keyStr)) {
                jammerEvent = jammerDataMap.get(keyStr);
                jammerDataMap.remove(keyStr);
            }

            // Any parse or cast failure jumps to the catch. Values added before the failure stay,
            // the later fields of this event are skipped, and the day is still stored below.
            try {
                String detectGnssSessStr = (String)onceMap.get("detectGnssSess");
                String[] mDetectGnssSessSplit = detectGnssSessStr.split("\\|");
                // A value with other than two parts is ignored without error; the same holds for
                // detectJmSess with other than four parts.
                if (mDetectGnssSessSplit.length == 2) {
                    jammerEvent.mGnssSessionNums +=  Integer.parseInt(mDetectGnssSessSplit[GNSS_USE_TIMES]);
                    jammerEvent.mDetectDuration +=  Float.parseFloat(mDetectGnssSessSplit[GNSS_USE_DURATION]);
                }
                if (onceMap.containsKey("detectJmSess")) {
                    String detectJmSessStr = (String)onceMap.get("detectJmSess");
                    String[] mDetectJmSessSplit = detectJmSessStr.split("\\|");
                    if (mDetectJmSessSplit.length == 4) {
                        jammerEvent.mJammerSessionNums +=  Integer.parseInt(mDetectJmSessSplit[GNSS_JAMMER_TIMES]);
                        jammerEvent.mJammerDuration +=  Float.parseFloat(mDetectJmSessSplit[GNSS_JAMMER_DURATION]);
                        jammerEvent.mJammerFixDuration +=  Float.parseFloat(mDetectJmSessSplit[GNSS_JAMMER_FIXDUR]);
                        jammerEvent.mJammerNofixDuration +=  Float.parseFloat(mDetectJmSessSplit[GNSS_JAMMER_NOFIXDUR]);
                    }
                }

                // records are "(start,duration)" separated by spaces, duration in ms
                if (onceMap.containsKey("detectTimeJm")) {
                    String detectTimeJmStr = (String)onceMap.get("detectTimeJm");
                    if (!TextUtils.isEmpty(detectTimeJmStr)) {
                        // Example: "(1000,2500) (4000,500)" splits into two items, giving start
                        // 1000 with 2.5 s and start 4000 with 0.5 s; the start number is handed to
                        // DateUtils.getLocalDateTime. Items without exactly one comma are dropped.
                        String[] detectTimeJmSplit = detectTimeJmStr.split(" ");
                        for (String timeItem : detectTimeJmSplit) {
                            String[] detailTime = timeItem.split(",");
                            if (detailTime.length == 2) {
                                TimeRecord record = new TimeRecord();
                                LocalDateTime timeStart = DateUtils.getLocalDateTime(Long.parseLong(detailTime[RECORD_START_TIME].replace("(", "")));
                                record.mStartTime = timeStart;
                                record.mDuringTime = Long.parseLong(detailTime[RECORD_DURATION_TIME].replace(")","")) / (float) Ms2s;
                                jammerEvent.mJammerRecord.add(record);
                            }
                        }
                    }
                }
                // stamps of version 1.1 and later report no-fix records as detectTimeJmNofix
                boolean isNewVersion = false;
                // A separate try, so a malformed version string only leaves isNewVersion false
                // instead of aborting the record parsing. For example "v1.1" becomes 1.1 and
                // counts as new, while "v1.0" does not.
                try {
                    if (onceMap.containsKey("GnssJammerEvent")) {
                        String jmEventVersion = (String)onceMap.get("GnssJammerEvent");
                        if (Float.parseFloat(jmEventVersion.replace("v","")) >= 1.1f) {
                            isNewVersion = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only one source fills the no-fix list, chosen by version; the other field is
                // ignored even when present. Both use the same "(start,duration)" format as
                // detectTimeJm.
                if (onceMap.containsKey("detectTimeJmNofix") && isNewVersion) {
                    String detectTimeJmNofixStr = (String)onceMap.get("detectTimeJmNofix");
                    if (!TextUtils.isEmpty(detectTimeJmNofixStr)) {
                        String[] detectTimeJmNofixSplit = detectTimeJmNofixStr.split(" ");
                        for (String timeItem : detectTimeJmNofixSplit) {
                            String[] detailTime = timeItem.split(",");
                            if (detailTime.length == 2) {
                                TimeRecord record = new TimeRecord();
                                LocalDateTime timeStart = DateUtils.getLocalDateTime(Long.parseLong(detailTime[RECORD_START_TIME].replace("(", "")));
                                record.mStartTime = timeStart;
                                record.mDuringTime = Long.parseLong(detailTime[RECORD_DURATION_TIME].replace(")","")) / (float) Ms2s;
                                jammerEvent.mJammerNofixRecord.add(record);
                            }
                        }
                    }
                // older stamps report no-fix records as detectTimeNoti
                } else if (onceMap.containsKey("detectTimeNoti") && !isNewVersion) {
                    String detectTimeNotiStr = (String)onceMap.get("detectTimeNoti");
                    if (!TextUtils.isEmpty(detectTimeNotiStr)) {
                        String[] detectTimeNotiSplit = detectTimeNotiStr.split(" ");
                        for (String timeItem : detectTimeNotiSplit) {
                            String[] detailTime = timeItem.split(",");
                            if (detailTime.length == 2) {
                                TimeRecord record = new TimeRecord();
                                LocalDateTime timeStart = DateUtils.getLocalDateTime(Long.parseLong(detailTime[RECORD_START_TIME].replace("(", "")));
                                record.mStartTime = timeStart;
                                record.mDuringTime = Long.parseLong(detailTime[RECORD_DURATION_TIME].replace(")","")) / (float) Ms2s;
                                jammerEvent.mJammerNofixRecord.add(record);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sorting after every merge keeps each day's lists in start-time order, so the chart
            // shows records chronologically unless they are later cut to the longest ones.
            Collections.sort(jammerEvent.mJammerRecord);
            Collections.sort(jammerEvent.mJammerNofixRecord);

            jammerDataMap.put(keyStr, jammerEvent);
        }

        // Iteration follows HashMap order, so neither the daily list nor the chart is ordered by
        // date.
        for (Map.Entry<String, JammerDataEvent> entry : jammerDataMap.entrySet()) {
            // total data calculate
            JammerDataEvent jammerEvent = entry.getValue();
            totalJammerData.mTotalGnssSessionNums += jammerEvent.mGnssSessionNums;
            totalJammerData.mTotalDetectDuration += jammerEvent.mDetectDuration;
            totalJammerData.mTotalJammerSessionNums += jammerEvent.mJammerSessionNums;

            JammerDailyData jammerDailyData = new JammerDailyData();
            try {
                // Day numbers in yyyyMMdd form are rewritten as yyyy-MM-dd; a key that fails to
                // parse is kept as it is.
                jammerDailyData.mDayno = outputDateFormat.format(inputDateFormat.parse(entry.getKey()));
            } catch (Exception e) {
                e.printStackTrace();
                jammerDailyData.mDayno = entry.getKey();
            }
            // Time under GNSS without jamming; for example 120.5 detected minus 30 jammed gives
            // 90.5.
            jammerDailyData.mDailyGnssNoJammerDuration = jammerEvent.mDetectDuration - jammerEvent.mJammerDuration;
            jammerDailyData.mDailyJammerFixDuration = jammerEvent.mJammerFixDuration;
            // Copies the record references into the daily lists; the chart step may later replace
            // these lists with truncated views.
            jammerDailyData.mDailyJammerRecord.addAll(jammerEvent.mJammerRecord);
            jammerDailyData.mDailyJammerNoFixDuration = jammerEvent.mJammerNofixDuration;
            jammerDailyData.mDailyJammerNofixRecord.addAll(jammerEvent.mJammerNofixRecord);

            totalJammerData.mTotalJammerDailyData.add(jammerDailyData);
        }
    }

    /**
     * Builds three chart items per day: no jammer, jammer with fix kept, jammer with fix lost.
     */
    private JsonArray convertGpsJammerResultdataToData(List<JammerDailyData> jammerDailyDataList) {
        // Gets three objects per day, in list order, each with Date, type, one duration total and
        // a children array; the first object's children array is always empty.
        JsonArray error_matrixArray = new JsonArray();

        for (JammerDailyData onceJammerDailyData : jammerDailyDataList) {
            // first sub item
            JsonObject errMatrixInfoItem1 = new JsonObject();
            errMatrixInfoItem1.addProperty("Date", onceJammerDailyData.mDayno);
            errMatrixInfoItem1.addProperty("type", "GNSS不受干扰");
            errMatrixInfoItem1.addProperty("total_gnss_no_jammer_duration", onceJammerDailyData.mDailyGnssNoJammerDuration);
            errMatrixInfoItem1.add("children", new JsonArray());
            error_matrixArray.add(errMatrixInfoItem1);

            // second sub item
            JsonObject errMatrixInfoItem2 = new JsonObject();
            errMatrixInfoItem2.addProperty("Date", onceJammerDailyData.mDayno);
            errMatrixInfoItem2.addProperty("type", "受到干扰定位未丢失");
            errMatrixInfoItem2.addProperty("total_jammer_fix_duration", onceJammerDailyData.mDailyJammerFixDuration);

            JsonArray errMatrixInfoItem2Children = new JsonArray();

            //数据量超过RECORD_SHOW_MAX时按照时长从大到小排序并截断
            if(onceJammerDailyData.mDailyJammerRecord.size() > RECORD_SHOW_MAX){
                Collections.sort(onceJammerDailyData.mDailyJammerRecord, new Comparator<TimeRecord>() {
                    @Override
                    public int compare(TimeRecord o1, TimeRecord o2) {
                        return Float.compare(o2.mDuringTime, o1.mDuringTime);
                    }
                });
                List<TimeRecord> newTimeRecord = onceJammerDailyData.mDailyJammerRecord.subList(0, RECORD_SHOW_MAX);
                onceJammerDailyData.mDailyJammerRecord = newTimeRecord;
            }
            for (TimeRecord errMatrixInfoItem2ChildItem: onceJammerDailyData.mDailyJammerRecord) {
                JsonObject errMatrixInfoItem2Child = new JsonObject();
                // event_type and result_type are 0 for records where the fix was kept, and 1 for
                // the no-fix records below.
                errMatrixInfoItem2Child.addProperty("event_type", 0);
                errMatrixInfoItem2Child.addProperty("start_time", DateUtils.formatTime(errMatrixInfoItem2ChildItem.mStartTime));
                // Duration in seconds as text with three decimals, so 2.5 becomes "2.500";
                // String.format here uses the default locale, which sets the decimal separator.
                errMatrixInfoItem2Child.addProperty("duration", String.format("%.3f", errMatrixInfoItem2ChildItem.mDuringTime));
                errMatrixInfoItem2Child.addProperty("result_type", 0);
                errMatrixInfoItem2Children.add(errMatrixInfoItem2Child);
            }
            errMatrixInfoItem2.add("children", errMatrixInfoItem2Children);
            error_matrixArray.add(errMatrixInfoItem2);

            // third sub item
            JsonObject errMatrixInfoItem3 = new JsonObject();
            errMatrixInfoItem3.addProperty("Date", onceJammerDailyData.mDayno);
            errMatrixInfoItem3.addProperty("type", "受到干扰且定位丢失");
            errMatrixInfoItem3.addProperty("total_jammer_no_fix_duration", onceJammerDailyData.mDailyJammerNoFixDuration);

            JsonArray errMatrixInfoItem3Children = new JsonArray();
            //数据量超过RECORD_SHOW_MAX时按照时长从大到小排序并截断
            if(onceJammerDailyData.mDailyJammerNofixRecord.size() > RECORD_SHOW_MAX){
                Collections.sort(onceJammerDailyData.mDailyJammerNofixRecord, new Comparator<TimeRecord>() {
                    @Override
                    public int compare(TimeRecord o1, TimeRecord o2) {
                        return Float.compare(o2.mDuringTime, o1.mDuringTime);
                    }
                });
                List<TimeRecord> newNofixTimeRecord = onceJammerDailyData.mDailyJammerNofixRecord.subList(0, RECORD_SHOW_MAX);
                onceJammerDailyData.mDailyJammerNofixRecord = newNofixTimeRecord;
            }
            for (TimeRecord errMatrixInfoItem3ChildItem: onceJammerDailyData.mDailyJammerNofixRecord) {
                JsonObject errMatrixInfoItem3Child  = new JsonObject();
                errMatrixInfoItem3Child.addProperty("event_type", 1);
                errMatrixInfoItem3Child.addProperty("start_time", DateUtils.formatTime(errMatrixInfoItem3ChildItem.mStartTime));
                errMatrixInfoItem3Child.addProperty("duration", String.format("%.3f", errMatrixInfoItem3ChildItem.mDuringTime));
                errMatrixInfoItem3Child.addProperty("result_type", 1);
                errMatrixInfoItem3Children.add(errMatrixInfoItem3Child);
            }
            errMatrixInfoItem3.add("children", errMatrixInfoItem3Children);
            error_matrixArray.add(errMatrixInfoItem3);
        }

        // detect turns this array into a string before adding it as chart data.
        return error_matrixArray;
    }
}
