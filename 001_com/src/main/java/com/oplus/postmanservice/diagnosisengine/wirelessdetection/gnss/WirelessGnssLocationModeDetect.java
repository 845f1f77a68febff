/*
 * Turns location-mode switch records from recent stamp events into a time-ordered chart and a
 * diagnosis verdict. detect asks stampListToGpsState to collect GpsState entries from events with
 * the matching event id. Both the event's stamp time and each switch time must fall within the
 * last seven days, and the entries are sorted by switch time. An empty result gives NORMAL during
 * self diagnosis and REFERENCE with an error code otherwise. Any entries give NORMAL plus a JSON
 * chart built by convertGpsStateResultDataToData.
 */
package com.oplus.postmanservice.diagnosisengine.wirelessdetection.gnss;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.constants.DetectTypeEnum;
import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.diagnosisengine.wirelessdetection.StampDetectBase;
import com.oplus.postmanservice.utils.DateUtils;
import com.oplus.postmanservice.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.Log;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WirelessGnssLocationModeDetect extends StampDetectBase {
    protected static final String TAG = "WirelessGnssLocationModeDetect";

    /**
     * Chart id passed with the output; eventId selects the source events, the same id the jammer
     * detector reads.
     */
    private static final String stampId = "060100";
    private static final String eventId = "060101";

    /**
     * Look-back window in days, measured from the current time at each detect call.
     */
    private static final int DAY_NUM_OF_WEEK = 7;

    // field indexes of a LocationModeChangeRec entry
    private static final int GPS_SWICH_TIME = 0;
    private static final int GPS_SWICH_APPS_NAME = 1;
    private static final int GPS_SWICH_STATUS = 2;

    /**
     * One switch of the location setting, ordered by switchtime with null times first.
     */
    private static class GpsState implements Comparable<GpsState>{
        public LocalDateTime switchtime;
        public String switchname;
        public int switchstate;

        @Override
        public int compareTo(GpsState oState) {
            if (switchtime == null) {
                return oState.switchtime == null ? 0 : -1;
            }
            if (oState.switchtime == null) {
                return 1;
            }
            return this.switchtime.compareTo(oState.switchtime);
        }
    }

    private static class GpsStateResult {
        public String event_id;
        public List<GpsState> gps_state_list;

        public GpsStateResult() {
            gps_state_list = new ArrayList<GpsState>();
        }
    }

    @Override
    public void detect(List<StampEvent> stampEvents, DiagnosisData diagnosisData) {
        Log.e(TAG, "start Gnss Location Mode detect:");

        GpsStateResult gpsStateResult = new GpsStateResult();

        stampListToGpsState(stampEvents, gpsStateResult);

        // 自检且没有记录时不告警
        if (gpsStateResult.gps_state_list.size() == 0) {
            if (DetectFilter.getInstance().getCurrentDetectType() != DetectTypeEnum.SELF_DIAGNOSIS) {
                setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
                addErrorData(diagnosisData.getErrors(), "t06010103");
            } else {
                setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
            }
        } else {
            // append valid data and generate gnss_data
            String gnssData = convertGpsStateResultDataToData(gpsStateResult.gps_state_list);
            setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
            addErrorData(diagnosisData.getErrors(), "t0");
            addChartData(diagnosisData.getCharts(), stampId, gnssData);
            Log.d(TAG, "diagnosis data is " + gnssData);
        }
    }

    private void stampListToGpsState(List<StampEvent> stampEventList, GpsStateResult gpsStateResult) {
        // event_id is set before the empty check, so it is filled even when no events are given.
        gpsStateResult.event_id = stampId;

        if (stampEventList.size() <= 0) {
            Log.e(TAG, "No record event! ");
            return;
        }

        // The window is from now minus 7 days up to now, with both ends included. A call at noon
        // keeps switches from noon seven days earlier and drops any dated after now.
        LocalDateTime today = LocalDateTime.now();
        LocalDateTime startDate = today.minusDays(DAY_NUM_OF_WEEK);

        for (StampEvent onceEvent : stampEventList) {
            Map<String, Object> onceMap = new Gson().fromJson(onceEvent.getLogMap(), new TypeToken<HashMap<String, Object>>(){}.getType());
            if (onceMap == null) {
                continue;
            }
            // filter the stamp included within seven days
            if (onceEvent.getEventId().equals(eventId) && DateUtils.getLocalDateTime(Long.parseLong(onceEvent.getTimeStamp())).compareTo(startDate) >= 0) {
                if (onceMap.containsKey("LocationModeChangeRec")) {
                    String gpsStateStr = (String)onceMap.get("LocationModeChangeRec");

                    // A value of the form "<time> <name> open,<time> <name> close" yields two
                    // entries, each split on spaces into time, app name and status. Entries with
                    // other than three parts are logged and skipped.
                    String[] mGpsStateSplit = gpsStateStr.split(",");
                    for (String mGpsStateItem : mGpsStateSplit) {
                        String[] mGpsStateItemSplit = mGpsStateItem.split(" ");
                        if (mGpsStateItemSplit.length != 3) {
                            Log.e(TAG, "Gnss length != 3 ");
                            continue;
                        }

                        try {
                            GpsState gpsState = new GpsState();
                            // The time pattern has no spaces, so it stays a single token; if
                            // parsing throws, the catch drops only this entry.
                            gpsState.switchtime = DateUtils.getLocalDateTime(mGpsStateItemSplit[GPS_SWICH_TIME], "yyyy_MM-dd_HH:mm:ss");
                            if (gpsState.switchtime.compareTo(startDate) < 0 || gpsState.switchtime.compareTo(today) > 0) {
                                continue;
                            }
                            gpsState.switchname =  mGpsStateItemSplit[GPS_SWICH_APPS_NAME];
                            // “open” 表示Location开关打开
                            gpsState.switchstate = "open".equals(mGpsStateItemSplit[GPS_SWICH_STATUS]) ? 1 : 0;
                            gpsStateResult.gps_state_list.add(gpsState);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Sorting once, after all events are read, makes the chart chronological whatever order
        // the events came in.
        Collections.sort(gpsStateResult.gps_state_list);
    }

    /**
     * Each entry yields DateTime, Name, the numeric GpsState, and a State that maps 1 back to
     * "open" and 0 to "close".
     */
    private String convertGpsStateResultDataToData(List<GpsState> gpsStateList) {
        JsonArray gpsStateMatrixArray = new JsonArray();

        for (GpsState onceGpsState : gpsStateList) {
            JsonObject gpsStateMatrixInfoItem = new JsonObject();

            gpsStateMatrixInfoItem.addProperty("DateTime", DateUtils.formatTime(onceGpsState.switchtime));
            gpsStateMatrixInfoItem.addProperty("Name", onceGpsState.switchname);
            gpsStateMatrixInfoItem.addProperty("GpsState", onceGpsState.switchstate);
            gpsStateMatrixInfoItem.addProperty("State",
                    onceGpsState.switchstate == 1 ? "open" : "close");

            gpsStateMatrixArray.add(gpsStateMatrixInfoItem);
        }

        return gpsStateMatrixArray.toString();
    }
}
