/*
 * Turns GNSS stamp events into a per-day jammer chart and a diagnosis result. Events with the
 * jammer event id and a "detectGnssSess" entry in their JSON log map are parsed for pipe-separated
 * counters and space-separated "(start,duration)" time records. The results are merged into one
 * JammerDataEvent per day, keyed by the stamp's day number. Each day is then folded into
 * JammerTotalData, as running totals plus one JammerDailyData. detect reads those totals to pick
 * the result and error code, and builds a JSON array with three rows per day as the chart.
 */
package com.oplus.postmanservice.wireless.gps.detect;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.DateUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.wireless.wlan.detect.StampDetectBase;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Description : GNSS干扰测试
 */

public class DetectGnssJammer extends StampDetectBase {
    protected static final String TAG = "DetectGnssJammer";
    /**
     * Chart id under which the day rows are added in detect.
     */
    private static final String stampId = "060102";
    /**
     * Only stamp events whose event id equals this value are parsed.
     */
    private static final String eventId = "060101";
    /**
     * Divisor for each record's raw duration field, so a raw 2500 becomes 2.5.
     */
    private static final int Ms2s = 1000;
    /**
     * Per-list cap on chart records; a longer list keeps only its 50 longest records.
     */
    private static final int RECORD_SHOW_MAX = 50;
    /**
     * Indices into the pipe-split "detectGnssSess" and "detectJmSess" values. In both, index 0
     * holds a count and index 1 a duration. Indices 2 and 3 exist only in the four-field
     * "detectJmSess" value and hold its fix and no-fix durations.
     */
    private static final int GNSS_JAMMER_TIMES = 0;
    private static final int GNSS_JAMMER_DURATION = 1;
    private static final int GNSS_JAMMER_FIXDUR = 2;
    private static final int GNSS_JAMMER_NOFIXDUR = 3;
    private static final int GNSS_USE_TIMES = 0;
    private static final int GNSS_USE_DURATION = 1;
    /**
     * Indices into one "(start,duration)" record after it is split on the comma.
     */
    private static final int RECORD_START_TIME = 0;
    private static final int RECORD_DURATION_TIME = 1;

    /**
     * Picks one of three outcomes from the totals. No sessions gives REFERENCE with the no-data
     * code and no chart. Sessions without jammer gives NORMAL with code "t0". Sessions with any
     * jammer count gives REFERENCE with the jammer code.
     */
    @Override
    public void detect(List<StampEvent> stampEvents, DiagnosisData diagnosisData) {
        Log.e(TAG, "start Gnss Jammer detect:");
        JammerTotalData jammerTotalData = new JammerTotalData();
        stampListToGpsJammerState(stampEvents, jammerTotalData);
        // A zero session total also covers an empty event list, and days whose "detectGnssSess"
        // value did not have exactly two fields.
        if (jammerTotalData.totalSessionCount == 0) {
            setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
            addErrorData(diagnosisData.getErrors(), "t06010110");
        } else {
            // The chart is built only when at least one session was counted.
            JsonArray jsonArray = convertGpsJammerResultdataToData(jammerTotalData.dailyDataList);
            addChartData(diagnosisData.getCharts(), stampId, jsonArray.toString());
            if (jammerTotalData.totalJammerCount == 0) {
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
     * Adds into totalData and does not reset it, so the caller must pass a fresh instance.
     * Counters from every matching event of the same day are summed into one JammerDataEvent. The
     * days are then copied out in the HashMap's iteration order, so dailyDataList is not sorted by
     * date.
     */
    private void stampListToGpsJammerState(List<StampEvent> stampList, JammerTotalData totalData) {
        // On an empty list the totals stay zero, which detect reports as no data.
        if (stampList.size() <= 0) {
            Log.e(TAG, "No record event! ");
            return;
        }

        // Day keys are expected as yyyyMMdd and are shown as yyyy-MM-dd; a key that fails to parse
        // is shown unchanged.
        SimpleDateFormat formatInput = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat formatOut = new SimpleDateFormat("yyyy-MM-dd");
        Map<String, JammerDataEvent> mapResult = new HashMap<String, JammerDataEvent>();
        for (StampEvent stamp: stampList) {
            Gson gson = new Gson();
            // Gson maps each JSON value to a plain Java object. The casts to String below
            // therefore throw for non-string values, and the outer catch absorbs that.
            Map<String, Object> map = gson.fromJson(stamp.getLogMap(), new TypeToken<HashMap<String, Object>>() {
            }.getType());
            if (map == null) {
                continue;
            }

            // Skips events from other sources and events without a session entry, so they add
            // nothing, not even an empty day.
            if (!stamp.getEventId().equals(eventId) || !map.containsKey("detectGnssSess")) {
                continue;
            }

            String day = stamp.getDayNo();
            JammerDataEvent dataEvent = new JammerDataEvent();
            // Reuses the day's existing accumulator so counts from several events of one day add
            // up. It is put back under the same key at the end of the loop, which keeps one entry
            // per day.
            if (mapResult.containsKey(day)) {
                dataEvent = mapResult.get(day);
                mapResult.remove(day);
            }

            // Set only when the event reports jammer version 1.1 or higher. It decides whether
            // no-fix records come from "detectTimeJmNofix" or from "detectTimeNoti".
            boolean hasGnssJammer = false;
            // A parse failure anywhere in this block stops reading the rest of this event. Sums
            // and records already added stay in dataEvent, which is still stored for the day.
            try {
                String sessionCount = (String) map.get("detectGnssSess");
                String[] result = sessionCount.split("\\|");
                // A session value without exactly two fields is ignored, so it adds nothing to the
                // counts.
                if (result.length == 2) {
                    dataEvent.sessionCount += Integer.parseInt(result[GNSS_JAMMER_TIMES]);
                    dataEvent.gnssDuration += Float.parseFloat(result[GNSS_JAMMER_DURATION]);
                }

                if (map.containsKey("detectJmSess")) {
                    String sessionJammer = (String) map.get("detectJmSess");
                    String[] resultJammer = sessionJammer.split("\\|");
                    // Only a four-field value is used. It adds the jammer count, the total jammer
                    // duration, and the fix and no-fix parts of it.
                    if (resultJammer.length == 4) {
                        dataEvent.jammerCount += Integer.parseInt(resultJammer[GNSS_USE_TIMES]);
                        dataEvent.jammerDuration += Float.parseFloat(resultJammer[GNSS_USE_DURATION]);
                        dataEvent.jammerFixDuration += Float.parseFloat(resultJammer[GNSS_JAMMER_FIXDUR]);
                        dataEvent.jammerNoFixDuration += Float.parseFloat(resultJammer[GNSS_JAMMER_NOFIXDUR]);
                    }
                }

                if (map.containsKey("detectTimeJm")) {
                    String timejam = (String) map.get("detectTimeJm");
                    if (!TextUtils.isEmpty(timejam)) {
                        // Records are separated by single spaces, each shaped "(start,duration)".
                        // The parentheses are stripped from the two numbers after splitting on the
                        // comma.
                        String[] jams = timejam.split(" ");
                        for (String jam: jams) {
                            String[] value = jam.split(",");
                            if (value.length == 2) {
                                TimeRecord record = new TimeRecord();
                                record.startTime = DateUtils.getLocalDateTime(Long.parseLong(value[RECORD_START_TIME].replace("(", "")));
                                // For example, "(T,2500)" gives startTime from DateUtils for T and
                                // duration 2500 / 1000 = 2.5.
                                record.duration =  Long.parseLong(value[RECORD_DURATION_TIME].replace(")", "")) / (float)Ms2s;
                                dataEvent.fixRecords.add(record);
                            }
                        }
                    }
                }

                // A failure here is logged and the notification times are still read below
                try {
                    if (map.containsKey("GnssJammerEvent")) {
                        String jammerEvent = (String) map.get("GnssJammerEvent");
                        // For example, "v1.1" parses to 1.1 and passes the check, while "v1.0"
                        // does not. A non-numeric version throws into the inner catch and leaves
                        // hasGnssJammer false.
                        float version = Float.parseFloat(jammerEvent.replace("v", ""));
                        if (version >= 1.1f) {
                            hasGnssJammer = true;
                            // For version 1.1 and above, lost-fix records come from
                            // "detectTimeJmNofix" and the notification times are skipped below.
                            // These are the same records that feed the no-fix chart list.
                            if (map.containsKey("detectTimeJmNofix")) {
                                String timejamNofix = (String) map.get("detectTimeJmNofix");
                                if (!TextUtils.isEmpty(timejamNofix)) {
                                    String[] jams = timejamNofix.split(" ");
                                    for (String jam: jams) {
                                        String[] value = jam.split(",");
                                        if (value.length == 2) {
                                            TimeRecord record = new TimeRecord();
                                            record.startTime = DateUtils.getLocalDateTime(Long.parseLong(value[RECORD_START_TIME].replace("(", "")));
                                            record.duration =  Long.parseLong(value[RECORD_DURATION_TIME].replace(")", "")) / (float)Ms2s;
                                            dataEvent.noFixRecords.add(record);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Older reports, or ones whose version could not be read, fill the no-fix list
                // from the notification times instead.
                if (map.containsKey("detectTimeNoti") && !hasGnssJammer) {
                    String timenoti = (String) map.get("detectTimeNoti");
                    if (!TextUtils.isEmpty(timenoti)) {
                        String[] notis = timenoti.split(" ");
                        for (String noti: notis) {
                            String[] value = noti.split(",");
                            if (value.length == 2) {
                                TimeRecord record = new TimeRecord();
                                record.startTime = DateUtils.getLocalDateTime(Long.parseLong(value[RECORD_START_TIME].replace("(", "")));
                                record.duration =  Long.parseLong(value[RECORD_DURATION_TIME].replace(")", "")) / (float)Ms2s;
                                dataEvent.noFixRecords.add(record);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Counts already added before the failure are kept; only the remaining fields of
                // this event are skipped.
                e.printStackTrace();
            }

            // Natural order from TimeRecord, by start time with null first. The sort runs after
            // each event so the merged day lists stay time-ordered.
            dataEvent.fixRecords.sort(null);
            dataEvent.noFixRecords.sort(null);

            mapResult.put(day, dataEvent);
        }

        Set<Map.Entry<String, JammerDataEvent>> entrySet = mapResult.entrySet();
        for (Map.Entry<String, JammerDataEvent> entry: entrySet) {
            JammerDataEvent event = entry.getValue();
            // Every day's counters are summed into the totals that detect checks.
            totalData.totalSessionCount += event.sessionCount;
            totalData.totalNoJammerDuration += event.gnssDuration;
            totalData.totalJammerCount += event.jammerCount;


            JammerDailyData dailyData = new JammerDailyData();
            try {
                dailyData.date = formatOut.format(formatInput.parse(entry.getKey()));
            } catch (Exception e) {
                e.printStackTrace();
                // Falls back to the raw day key when it is not in yyyyMMdd form.
                dailyData.date = entry.getKey();
            }
            // The undisturbed time is the session duration minus the jammer duration, for example
            // 120.5 - 20.0 = 100.5.
            dailyData.noJammerDuration = event.gnssDuration - event.jammerDuration;
            dailyData.jammerFixDuration = event.jammerFixDuration;
            dailyData.fixRecords.addAll(event.fixRecords);
            dailyData.jammerNoFixDuration = event.jammerNoFixDuration;
            dailyData.noFixRecords.addAll(event.noFixRecords);

            totalData.dailyDataList.add(dailyData);
        }
    }

    /**
     * Emits three objects per day, in day-list order. The first holds the undisturbed duration
     * with empty children. The second holds the fix-kept duration with event_type 0 records. The
     * third holds the fix-lost duration with event_type 1 records. Trimming replaces the record
     * list in dailyData itself.
     */
    private JsonArray convertGpsJammerResultdataToData(List<JammerDailyData> dailyDataList) {
        JsonArray jammerJsonArray = new JsonArray();
        for (JammerDailyData dailyData: dailyDataList) {
            JsonObject jsonDailyObj = new JsonObject();
            jsonDailyObj.addProperty("Date", dailyData.date);
            jsonDailyObj.addProperty("type", "GNSS不受干扰");
            jsonDailyObj.addProperty("total_gnss_no_jammer_duration", dailyData.noJammerDuration);
            jsonDailyObj.add("children", new JsonArray());
            jammerJsonArray.add(jsonDailyObj);

            jsonDailyObj = new JsonObject();
            jsonDailyObj.addProperty("Date", dailyData.date);
            jsonDailyObj.addProperty("type", "受到干扰定位未丢失");
            jsonDailyObj.addProperty("total_jammer_fix_duration", dailyData.jammerFixDuration);
            JsonArray jsonArray = new JsonArray();
            // Above 50 records, the list is re-sorted by duration, longest first, and cut to the
            // first 50. With 60 records, the 50 longest are kept in descending duration instead of
            // start-time order.
            if (dailyData.fixRecords.size() > RECORD_SHOW_MAX) {
                dailyData.fixRecords.sort(new Comparator<TimeRecord>() {
                    @Override
                    public int compare(TimeRecord o1, TimeRecord o2) {
                        return Float.compare(o2.duration, o1.duration);
                    }
                });
                // subList is a view backed by the sorted list and now replaces the field.
                dailyData.fixRecords = dailyData.fixRecords.subList(0, RECORD_SHOW_MAX);
            }
            for (TimeRecord record: dailyData.fixRecords) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("event_type", 0);
                jsonObject.addProperty("start_time", DateUtils.formatTime(record.startTime));
                // Duration is written as text with three decimals, for example 2.5 becomes
                // "2.500".
                jsonObject.addProperty("duration", String.format("%.3f", record.duration));
                jsonObject.addProperty("result_type", 0);
                jsonArray.add(jsonObject);
            }
            jsonDailyObj.add("children", jsonArray);
            jammerJsonArray.add(jsonDailyObj);

            jsonDailyObj = new JsonObject();
            jsonDailyObj.addProperty("Date", dailyData.date);
            jsonDailyObj.addProperty("type", "受到干扰且定位丢失");
            jsonDailyObj.addProperty("total_jammer_no_fix_duration", dailyData.jammerNoFixDuration);
            jsonArray = new JsonArray();
            if (dailyData.noFixRecords.size() > RECORD_SHOW_MAX) {
                dailyData.noFixRecords.sort(new Comparator<TimeRecord>() {
                    @Override
                    public int compare(TimeRecord o1, TimeRecord o2) {
                        return Float.compare(o2.duration, o1.duration);
                    }
                });
                dailyData.noFixRecords = dailyData.noFixRecords.subList(0, RECORD_SHOW_MAX);
            }
            for (TimeRecord record: dailyData.noFixRecords) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("event_type", 1);
                jsonObject.addProperty("start_time", DateUtils.formatTime(record.startTime));
                jsonObject.addProperty("duration", String.format("%.3f", record.duration));
                jsonObject.addProperty("result_type", 1);
                jsonArray.add(jsonObject);
            }
            jsonDailyObj.add("children", jsonArray);
            jammerJsonArray.add(jsonDailyObj);
        }
        return jammerJsonArray;
    }

    /**
     * Totals over all days, filled by stampListToGpsJammerState. totalNoJammerDuration is summed
     * from each day's raw session duration.
     */
    public class JammerTotalData {
        public int totalSessionCount;
        public float totalNoJammerDuration;
        public int totalJammerCount;
        public List<JammerDailyData> dailyDataList = new ArrayList<JammerDailyData>();
    }

    /**
     * One chart day. Its record lists are copies of the merged event lists and may be trimmed in
     * place by the chart builder.
     */
    public class JammerDailyData {
        public String date;
        public float noJammerDuration;
        public float jammerFixDuration;
        public List<TimeRecord> fixRecords = new ArrayList<TimeRecord>();
        public float jammerNoFixDuration;
        public List<TimeRecord> noFixRecords = new ArrayList<TimeRecord>();
    }

    /**
     * Ordered by start time. A null start time sorts before any non-null start time.
     */
    public static class TimeRecord implements Comparable<TimeRecord> {
        /**
         * Built from the record's start value through DateUtils. The value is null only if
         * DateUtils returns null.
         */
        public LocalDateTime startTime;
        /**
         * Raw duration divided by 1000.
         */
        public float duration;

        @Override
        public int compareTo(TimeRecord timeRecord) {
            if (startTime == null) {
                return timeRecord.startTime == null ? 0 : -1;
            }

            if (timeRecord.startTime == null) {
                return 1;
            }

            return startTime.compareTo(timeRecord.startTime);
        }
    }

    /**
     * Per-day accumulator. The counts and durations are summed across every matching event with
     * the same day number, and both lists gain that event's records.
     */
    public class JammerDataEvent {
        public int sessionCount;
        public float gnssDuration;
        public int jammerCount;
        public float jammerDuration;
        public float jammerFixDuration;
        public List<TimeRecord> fixRecords = new ArrayList<TimeRecord>();
        public float jammerNoFixDuration;
        public List<TimeRecord> noFixRecords = new ArrayList<TimeRecord>();
    }
}
