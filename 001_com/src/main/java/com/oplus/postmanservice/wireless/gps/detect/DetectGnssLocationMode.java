/*
 * Builds a chart of GNSS location-mode switches from the last seven days of stamp events.
 * stampListToGpsState parses each event's JSON log map and keeps events with the mode-change event
 * id. It splits their "LocationModeChangeRec" text into records of the form "time app open|close"
 * and collects those within the window into a time-sorted GpsStateResult. detect picks the verdict
 * from whether any record survived. When records exist, convertGpsStateResultDataToData serialises
 * them into the chart's JSON array.
 */
package com.oplus.postmanservice.wireless.gps.detect;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.DateUtils;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.wireless.wlan.detect.StampDetectBase;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetectGnssLocationMode extends StampDetectBase {
    protected static final String TAG = "WirelessGnssLocationModeDetect";

    /**
     * Window length in days, used twice: to drop whole events by their stamp time, and then to
     * drop single records by their own time.
     */
    private static final int DAY_NUM_OF_WEEK = 7;

    private static final String stampId = "060100";

    private static final String eventId = "060101";

    /**
     * One parsed switch record; gpsEnabled is 1 for "open" and 0 for anything else, and ordering
     * is by time so Collections.sort yields chronological order.
     */
    public static class GpsState
            implements Comparable<GpsState> {
        public String appName;

        public LocalDateTime time;

        public int gpsEnabled;

        @Override
        public int compareTo(GpsState o) {
            // Null times sort before all non-null times and two nulls compare equal, so sorting
            // never throws on a record without a time.
            if (time == null) {
                return o.time == null ? 0 : -1;
            } else if (o.time == null) {
                return 1;
            }

            return time.compareTo(o.time);
        }
    }

    /**
     * Output of stampListToGpsState; the constructor creates the list, so detect can test its size
     * even when no event matched.
     */
    public static class GpsStateResult {
        public String stampId;

        public List<GpsState> states;

        public GpsStateResult() {
            states = new ArrayList<>();
        }
    }

    @Override
    public void detect(List<StampEvent> stampEventList, DiagnosisData diagnosisData) {
        Log.e(TAG, "start Gnss Location Mode detect:");

        GpsStateResult result = new GpsStateResult();

        stampListToGpsState(stampEventList, result);
        // No usable records: outside self-diagnosis this is reported as REFERENCE with an error
        // code, while self-diagnosis treats it as NORMAL with no error.
        if (result.states.size() == 0) {
            if (DetectFilter.getCurrentDetectType() != DetectTypeEnum.SELF_DIAGNOSIS) {
                setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
                addErrorData(diagnosisData.getErrors(), "t06010103");
            } else {
                setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
            }
        } else {
            String chartData = convertGpsStateResultDataToData(result.states);
            setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
            // The "t0" error entry is added on the normal path too, alongside the chart under the
            // stamp id.
            addErrorData(diagnosisData.getErrors(), "t0");
            addChartData(diagnosisData.getCharts(), stampId, chartData);
            Log.d(TAG, "diagnosis data is " + chartData);
        }
    }

    private void stampListToGpsState(
            List<StampEvent> stampEventList,
            GpsStateResult result) {
        // stampId is set before the empty check, so it is filled even when no events are given.
        result.stampId = stampId;
        if (stampEventList.size() <= 0) {
            Log.e(TAG, "No record event! ");
            return;
        }
        // "Now" is captured once, so every event and record is compared against the same bounds.
        LocalDateTime curDate = LocalDateTime.now();
        LocalDateTime sevenDaysAgoDate = curDate.minusDays(DAY_NUM_OF_WEEK);

        for (StampEvent stampEvent : stampEventList) {
            //取出事件logMap
            HashMap<String, Object> logMap =
                    new Gson().fromJson(stampEvent.getLogMap(),
                            new TypeToken<HashMap<String, Object>>() {
                            }.getType());
            // An event whose log map parses to null is skipped and contributes no records.
            if (logMap == null) {
                continue;
            }

            if (stampEvent.getEventId().equals(eventId)) {
                // The event time string is parsed as a long before the conversion; an event older
                // than seven days is skipped without reading its records.
                LocalDateTime localTime = DateUtils
                        .getLocalDateTime(Long.parseLong(stampEvent.getTimeStamp()));
                if (localTime.compareTo(sevenDaysAgoDate) < 0) {
                    continue;
                }
                if (!logMap.containsKey("LocationModeChangeRec")) {
                    continue;
                }
                String locationModeChangeRec = (String) logMap.get("LocationModeChangeRec");
                // Records are comma separated and each must split on single spaces into exactly
                // three words; for example "T app open" gives 3 words and is kept, while "T app"
                // gives 2 and is ignored.
                String[] modeChanges = locationModeChangeRec.split(",");
                for (String str : modeChanges) {
                    String[] words = str.split(" ");
                    if (words.length != 3) {
                        continue;
                    }
                    // A record whose time does not parse is printed and skipped, and the loop
                    // continues with the next record.
                    try {
                        GpsState gpsState = new GpsState();
                        gpsState.time = DateUtils
                                .getLocalDateTime(words[0], "yyyy_MM-dd_HH:mm:ss");
                        // Both bounds are inclusive: a record exactly seven days old or stamped
                        // exactly now is kept, while a future-dated record is dropped.
                        if (gpsState.time.compareTo(sevenDaysAgoDate) >= 0 && gpsState.time
                                .compareTo(curDate) <= 0) {
                            gpsState.appName = words[1];
                            // Only the exact word "open" maps to 1; "close" or any other word maps
                            // to 0.
                            gpsState.gpsEnabled = "open".equals(words[2]) ? 1 : 0;
                            result.states.add(gpsState);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Records from several events are merged, so the sort restores one global time order for
        // the chart.
        Collections.sort(result.states);
    }

    private static final int GPS_SWICH_TIME = 0;

    private static final int GPS_SWICH_APPS_NAME = 1;

    private static final int GPS_SWICH_STATUS = 2;

    /**
     * Keeps list order and emits one object per state with DateTime, Name, GpsState (1 or 0) and
     * State ("open" or "close"); an empty list yields "[]".
     */
    private String convertGpsStateResultDataToData(List<GpsState> gpsStateResultList) {
        JsonArray jsonArray = new JsonArray();

        for (GpsState gpsStateResult : gpsStateResultList) {
            JsonObject itemValue = new JsonObject();
            itemValue.addProperty("DateTime", DateUtils.formatTime(gpsStateResult.time));
            itemValue.addProperty("Name", gpsStateResult.appName);
            itemValue.addProperty("GpsState", gpsStateResult.gpsEnabled);
            itemValue.addProperty("State", gpsStateResult.gpsEnabled == 1 ? "open" : "close");
            jsonArray.add(itemValue);
        }
        return jsonArray.toString();
    }
}
