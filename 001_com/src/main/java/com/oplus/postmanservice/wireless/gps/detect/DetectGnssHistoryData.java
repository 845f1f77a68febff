/*
 * Turns a list of stamp events into a GNSS diagnosis stored in a DiagnosisData. stampListToGPS
 * first merges matching events into per-day GpsData, per-app usage records and time-sorted change
 * records inside a fresh GpsResult. detect then reads that result and picks a DiagnosisResult and
 * error codes. Events lacking "DailyAppUsingGpsRec" leave oldVersion set, and detect then judges
 * only the problems list and dailyCnoData. Any event carrying that key switches detect to a path
 * that uses dailyUsageData, the map-app counts, the metal count and the judgeGpsModechange checks.
 * Both paths attach chart JSON and log a copy with system_version removed, and remote diagnosis
 * then also runs the realtime jammer detector.
 */
package com.oplus.postmanservice.wireless.gps.detect;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.common.repair.RepairHistory;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.DateUtils;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.wireless.wlan.detect.StampDetectBase;

import java.lang.reflect.Type;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetectGnssHistoryData extends StampDetectBase {
    protected static final String TAG = "DetectGnssHistoryData";
    private static final String stampId = "060101";
    private static final String eventId = "060101";
    private static final int GPS_SWICH_TIME = 0;
    private static final int GPS_SWICH_APPS_NAME = 1;
    private static final int GPS_SWICH_STATUS = 2;
    /**
     * Indexes into the five-element counts arrays, both per record and summed. They match tokens 5
     * to 9 of an app-usage entry, read in the order total, good, bad, total when driving, bad when
     * driving.
     */
    private static final int GOOD_CNO_TIME = 1;
    private static final int BAD_CNO_TIME = 2;
    private static final int TOTAL_CNO_TIME = 0;
    private static final int TOTAL_CNO_TIME_WHEN_DRIVE = 3;
    private static final int BAD_CNO_TIME_WHEN_DRIVE = 4;
    /**
     * Position of the count within a "|"-split metaShell value that has three parts.
     */
    private static final int METAL_NOTIFICATION_COUNT = 0;
    private static final int NAVIGATION_DATA_OFFSET = 5;
    /**
     * Minimum summed total over the listed map apps before the good/bad ratio rules are applied.
     */
    private static final int GPS_USE_THRESHOLD = 10;
    /**
     * Serves three roles: the minimum number of days of data, the cap on nonzero-timer days
     * examined for cn0, and the problems-list size that makes the old path report errors.
     */
    private static final int DAY_COUNT_THRESHOLD = 3;
    /**
     * Positions of the text fields in a space-split DailyAppUsingGpsRec entry.
     */
    private static final int APP_USE_APP_NAME = 0;
    private static final int APP_USE_START_TIME = 1;
    private static final int APP_USE_END_TIME = 2;
    private static final int APP_USE_LOCATION_MODE_STATUS = 3;
    private static final int APP_USE_LOCATION_PERMISSION_STATUS = 4;
    private static final String PROPERTY_SYSTEM_VERSION = "system_version";
    /**
     * Used only at the end of detect, and only when the current detect type is remote diagnosis.
     */
    private DetectGnssJammerRealtime mJammerRealtimer = new DetectGnssJammerRealtime();

    //判断最近三天的cn0是否为0
    private boolean judgeCn0(List<GpsData> gpsDataList)
    {
        // detect only calls this with at least three usage days, so the short-list return of true
        // is not reached from there.
        int listSize = gpsDataList.size();
        if (listSize < 3)
        {
            return true;
        }

        // The list is sorted ascending by date string, so these are the three latest days. Each
        // one must have requested GNSS (gnssTimer > 0) yet seen no signal (maxCn0 0). For example,
        // maxCn0 0,0,0 with timers 5,0,3 gives false because the middle day had no request.
        if (gpsDataList.get(listSize-1).maxCn0 == 0 && gpsDataList.get(listSize-2).maxCn0 == 0 && gpsDataList.get(listSize-3).maxCn0 == 0
        && gpsDataList.get(listSize-1).gnssTimer > 0  && gpsDataList.get(listSize-2).gnssTimer > 0 && gpsDataList.get(listSize-3).gnssTimer > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    //判断是否有超过8小时的关闭状态
    private boolean judgeGpsModechange(List<GPSBasicDataStructure> basicDataList,String gpsType)
    {
        //忽略上次修复成功之前的记录
        long lastRepairSuccessTime = 0;
        // With a null type, lastRepairSuccessTime stays 0, so every record whose timestamp is
        // positive passes the repair-time test.
        if (gpsType != null)
        {
            lastRepairSuccessTime = RepairHistory.getLastRepairSuccessTime(gpsType);
        }
        // Only a placeholder, because the first "close" record overwrites it before any comparison
        // is made.
        LocalDateTime prevoiseStartTime = LocalDateTime.now();

        // True means no "close" is pending. False means prevoiseStartTime holds the time of the
        // latest "close" seen since the last non-close record.
        boolean start_flag = true;
        for (GPSBasicDataStructure basicData:basicDataList)
        {
            // The callers' lists are sorted by time in stampListToGPS, so records are walked in
            // time order.
            if (basicData.status.equals("close") )
            {
                if (start_flag == true)
                {
                    start_flag = false;
                    // The first "close" of a run only records its time, and a gap can only be
                    // measured from the next record onward.
                    prevoiseStartTime = basicData.time;
                }
                else if (Math.abs(Duration.between(prevoiseStartTime,basicData.time).toMillis()) > (60*60*1000*8)
                        && (DateUtils.getTimestamp(prevoiseStartTime) > lastRepairSuccessTime || DateUtils.getTimestamp(basicData.time) > lastRepairSuccessTime))
                {
                    return true;
                }
                else
                {
                    // The reference moves to each new "close", so the gap is measured between
                    // consecutive closes and not from the first one. Closes at 00:00, 06:00 and
                    // 13:00 give gaps of 6h and 7h, which never exceed 8h (28,800,000 ms) even
                    // though 13h pass in total.
                    prevoiseStartTime = basicData.time;
                }
            }
            else
            {
                // A non-close record after a pending "close" ends the run and measures
                // close-to-record. At least one of the two times must fall after the last
                // successful repair.
                if (start_flag == false && Duration.between(prevoiseStartTime,basicData.time).toMillis() > (60*60*1000*8)
                        && (DateUtils.getTimestamp(prevoiseStartTime) > lastRepairSuccessTime || DateUtils.getTimestamp(basicData.time) > lastRepairSuccessTime))
                {
                    return true;
                }
                // Any non-close record clears the pending run, whether or not the gap was long.
                start_flag = true;
            }
        }
        // A "close" with no later record is measured against the current time. Here only the close
        // time is checked against the repair time.
        if (start_flag == false)
        {
            LocalDateTime currentTime = LocalDateTime.now();
            if (Math.abs(Duration.between(prevoiseStartTime,currentTime).toMillis()) > (60*60*1000*8)
                    && DateUtils.getTimestamp(prevoiseStartTime) > lastRepairSuccessTime)
            {
                return true;
            }
        }
        // An empty list, or one with no qualifying gap, yields false.
        return false;
    }

    /**
     * Fills the caller's GpsResult in place. detect creates a new GpsResult for each call and
     * calls this first.
     */
    private void stampListToGPS(List<StampEvent> eventList, GpsResult results){
        // Stays true unless some event carries "DailyAppUsingGpsRec", which decides which path
        // detect takes.
        results.oldVersion = true;
        results.stampId = stampId;
        // complete is false during parsing, so the early return on a null map leaves it false, and
        // detect then reports INTERRUPT with "t4".
        results.complete = false;

        // An empty history counts as complete with no data. detect then takes its
        // fewer-than-three-days branch.
        if(eventList.size() <= 0){
            results.complete = true;
            return;
        }

        // Both maps are keyed by day number so that several events from one day merge into a
        // single GpsData. mapAppGpsDate only receives days from events that carry
        // "DailyAppUsingGpsRec".
        Map<String,GpsData> mapDate = new HashMap<>();
        Map<String,GpsData> mapAppGpsDate = new HashMap<>();
        // dayCount counts distinct days and cn0ZeroCount counts days whose merged gnssTimer is 0.
        // cn0GoodCount counts nonzero-timer days examined for cn0, up to three.
        int dayCount = 0;
        int cn0ZeroCount = 0;
        // Cleared only when an examined day has maxCn0 above 30. If no event matches, it stays
        // true and "SignalBad" is still added, but dailyCnoData is then empty.
        boolean cn0Problem = true;
        int cn0GoodCount = 0;
        // Pattern for the first token of each change entry. That token has no spaces, so it
        // survives the split on spaces below.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy_MM-dd_HH:mm:ss");
        for(StampEvent event : eventList){
            Gson gson = new Gson();
            // Values are read as a generic map, and the (String) casts below expect each field to
            // be a JSON string, since Gson turns JSON numbers into Double here.
            Type type = new TypeToken<HashMap<String,Object>>(){}.getType();
            Map<String, Object> map = gson.fromJson(event.getLogMap(), type);

            // Gson gives null for an empty log, and this abandons the whole parse with complete
            // still false.
            if(map == null){
                return;
            }
            // Only events with this stamp's event id and a maxCn0 field take part.
            if(!event.getEventId().equals(eventId) || !map.containsKey("maxCn0")){
                continue;
            }

            //按天合并数据
            String gpsDate = event.getDayNo();
            GpsData gpsData = new GpsData();
            GpsData gpsAppData = new GpsData();
            // A repeat day is taken out and its earlier counts are undone. They are then
            // re-applied below from the merged totals, so each day is counted once.
            if(mapDate.containsKey(gpsDate)){
                gpsData = mapDate.get(gpsDate);
                mapDate.remove(gpsDate);
                dayCount--;
                if (gpsData.gnssTimer==0)
                {
                    cn0ZeroCount--;
                }
                else
                {
                    cn0GoodCount--;
                }
            }

            gpsData.date = gpsDate;
            gpsData.hour = event.getHour();
            gpsData.otaVersion = event.getOtaVersion();
            // Maxima are kept across a day's events while gnssTimer is summed. Events with
            // gnssTimer "40" and "20" give 60, and maxCn0 "28" then "35" gives 35.
            gpsData.maxCn0 = Math.max(Integer.parseInt((String) map.get("maxCn0")), gpsData.maxCn0);
            gpsData.maxSvCount = Math.max(Integer.parseInt((String) map.get("maxSvCount")), gpsData.maxSvCount);
            gpsData.maxUsedSvCount = Math.max(Integer.parseInt((String) map.get("maxUsedSvCount")), gpsData.maxUsedSvCount);
            gpsData.gnssTimer += Integer.parseInt((String) map.get("gnssTimer"));
            dayCount++;
            if (gpsData.gnssTimer==0)
            {
                cn0ZeroCount++;
            }

            //所有天的gnssTimer都为0
            if (dayCount == cn0ZeroCount && cn0GoodCount < DAY_COUNT_THRESHOLD)
            {
                results.problems.add("NoRequest");
            }

            // Only the first three nonzero-timer days, in the order the events arrive, are
            // examined. Any one of them with maxCn0 above 30 clears cn0Problem.
            if (gpsData.gnssTimer!=0 && cn0GoodCount < DAY_COUNT_THRESHOLD)
            {
                cn0GoodCount++;

                //最近三天cn0小于30
                if (gpsData.maxCn0 > 30)
                {
                    cn0Problem = false;
                }
            }
            mapDate.put(gpsDate, gpsData);


            // This key marks the newer record format and enables the extra parsing below.
            if (map.containsKey("DailyAppUsingGpsRec"))
            {
                results.oldVersion = false;
                //add gps app usage
                String gpsAppDate = event.getDayNo();
                gpsAppData.maxCn0 = 0;
                gpsAppData.maxSvCount = 0;
                gpsAppData.maxUsedSvCount = 0;
                gpsAppData.gnssTimer = 0;
                if(mapAppGpsDate.containsKey(gpsAppDate)){
                    gpsAppData = mapAppGpsDate.get(gpsAppDate);
                    mapAppGpsDate.remove(gpsAppDate);
                }
                gpsAppData.date = gpsAppDate;
                gpsAppData.hour = event.getHour();
                gpsAppData.otaVersion = event.getOtaVersion();
                // Compared against gpsData, which already includes this event. The maxima
                // therefore equal the merged day values from mapDate, while gnssTimer accumulates
                // only from events carrying the key.
                gpsAppData.maxCn0 = Math.max(Integer.parseInt((String) map.get("maxCn0")), gpsData.maxCn0);
                gpsAppData.maxSvCount = Math.max(Integer.parseInt((String) map.get("maxSvCount")), gpsData.maxSvCount);
                gpsAppData.maxUsedSvCount = Math.max(Integer.parseInt((String) map.get("maxUsedSvCount")), gpsData.maxUsedSvCount);
                gpsAppData.gnssTimer += Integer.parseInt((String) map.get("gnssTimer"));

                //解析MetalShellNotification
                if (map.containsKey("metaShell")) {
                    String metalStr = (String) map.get("metaShell");
                    if (!TextUtils.isEmpty(metalStr))
                    {
                        String[] metalData = metalStr.split("\\|");
                        if (metalData.length == 3)
                        {
                            // A count above 3 replaces metalCount, and a smaller one leaves it as
                            // it was. A first part of 5 sets 5, and a later 2 keeps 5.
                            results.metalCount = Integer.parseInt(metalData[METAL_NOTIFICATION_COUNT])>3?Integer.parseInt(metalData[METAL_NOTIFICATION_COUNT]):results.metalCount;
                        }
                    }
                }


                mapAppGpsDate.put(gpsAppDate,gpsAppData);

                //解析LocationModeChangeRec
                if (map.containsKey("LocationModeChangeRec"))
                {
                    // Comma-separated entries, each "time state status" split on single spaces.
                    // Entries with a different token count are skipped.
                    String locationModeChangeRec = (String) map.get("LocationModeChangeRec");
                    if(!TextUtils.isEmpty(locationModeChangeRec))
                    {
                        // The event's own timestamp is parsed outside the try below, so a
                        // non-numeric value throws out of this method.
                        LocalDateTime curTime  = DateUtils.getLocalDateTime(Long.parseLong(event.getTimeStamp()));
                        String[] locationModelist = locationModeChangeRec.split(",");
                        for(String locationMode:locationModelist)
                        {
                            String[] tmp = locationMode.split(" ");
                            if (tmp.length == 3)
                            {
                                try {
                                    GPSBasicDataStructure gpsBasicData = new GPSBasicDataStructure();
                                    gpsBasicData.time = LocalDateTime.parse(tmp[0],formatter);
                                    //查询时间为前一天
                                    if (Math.abs(Duration.between(curTime,gpsBasicData.time).toMillis()) > (60*60*1000*24))
                                    {
                                        continue;
                                    }
                                    gpsBasicData.state = tmp[1];
                                    gpsBasicData.status = tmp[2];
                                    results.locationModeChanges.add(gpsBasicData);
                                } catch (Exception e) {
                                    // A time that does not match the formatter is logged, and only
                                    // that entry is dropped.
                                    Log.e(TAG, "error "+e);
                                }
                            }
                        }
                    }
                }

                //解析GoogleHighAccChangeRec
                if (map.containsKey("GoogleHighAccChangeRec"))
                {
                    // Same entry format and 24h window as LocationModeChangeRec, collected into
                    // googleHighAccChanges.
                    String googleHighAccChangeRec = (String) map.get("GoogleHighAccChangeRec");
                    if(!TextUtils.isEmpty(googleHighAccChangeRec))
                    {
                        LocalDateTime curTime  = DateUtils.getLocalDateTime(Long.parseLong(event.getTimeStamp()));
                        String[] googleHighAccChangelist = googleHighAccChangeRec.split(",");
                        for(String googleHighAccChange:googleHighAccChangelist)
                        {
                            String[] tmp = googleHighAccChange.split(" ");
                            if (tmp.length == 3)
                            {
                                try {
                                    GPSBasicDataStructure gpsBasicData = new GPSBasicDataStructure();
                                    gpsBasicData.time = LocalDateTime.parse(tmp[0],formatter);
                                    //查询时间为前一天
                                    if (Math.abs(Duration.between(curTime,gpsBasicData.time).toMillis()) > (60*60*1000*24))
                                    {
                                        continue;
                                    }
                                    gpsBasicData.state = tmp[1];
                                    gpsBasicData.status = tmp[2];
                                    results.googleHighAccChanges.add(gpsBasicData);
                                } catch (Exception e) {
                                    Log.e(TAG, "error in parse GoogleHighAccChangeRec "+e);
                                }
                            }
                        }
                    }
                }

                //解析WifiScanAvailableChangeRec
                if (map.containsKey("WifiScanAvailableChangeRec"))
                {
                    // Same entry format and 24h window again, collected into wifiScanChanges.
                    String wifiScanAvailableChangeRec = (String) map.get("WifiScanAvailableChangeRec");
                    if(!TextUtils.isEmpty(wifiScanAvailableChangeRec))
                    {
                        LocalDateTime curTime  = DateUtils.getLocalDateTime(Long.parseLong(event.getTimeStamp()));
                        String[] wifiScanAvailableChangeReclist = wifiScanAvailableChangeRec.split(",");
                        for(String wifiScanAvailableChange:wifiScanAvailableChangeReclist)
                        {
                            String[] tmp = wifiScanAvailableChange.split(" ");
                            if (tmp.length == 3)
                            {
                                try {
                                    GPSBasicDataStructure gpsBasicData = new GPSBasicDataStructure();
                                    gpsBasicData.time = LocalDateTime.parse(tmp[0],formatter);
                                    //查询时间为前一天
                                    if (Math.abs(Duration.between(curTime,gpsBasicData.time).toMillis()) > (60*60*1000*24))
                                    {
                                        continue;
                                    }
                                    gpsBasicData.state = tmp[1];
                                    gpsBasicData.status = tmp[2];
                                    results.wifiScanChanges.add(gpsBasicData);
                                } catch (Exception e) {
                                    Log.e(TAG, "error in parse WifiScanAvailableChangeRec "+e);
                                }
                            }
                        }
                    }
                }

                String dailyAppUsingGpsRec = (String) map.get("DailyAppUsingGpsRec");
                if(!TextUtils.isEmpty(dailyAppUsingGpsRec))
                {
                    // Entries are "|"-separated. Each one is the DailyAppUsingGpsRec.toString
                    // layout, where the bracketed count array splits into exactly ten
                    // space-separated tokens.
                    String[] dailyAppUsingGpsList = dailyAppUsingGpsRec.split("\\|");
                    for(String appUsingGps:dailyAppUsingGpsList)
                    {
                        String[] tmp = appUsingGps.split(" ");
                        if (tmp.length == 10)
                        {
                            DailyAppUsingGpsRec dailyAppUsingGps = new DailyAppUsingGpsRec();
                            dailyAppUsingGps.appName = tmp[APP_USE_APP_NAME];
                            dailyAppUsingGps.startTime = tmp[APP_USE_START_TIME];
                            dailyAppUsingGps.endTime = tmp[APP_USE_END_TIME];
                            dailyAppUsingGps.locationModeStatus = tmp[APP_USE_LOCATION_MODE_STATUS];
                            dailyAppUsingGps.locationPermissionStatus = tmp[APP_USE_LOCATION_PERMISSION_STATUS];
                            // The tokens look like "[12," "4," "3," "0," "0]", so brackets and
                            // commas are stripped before parsing. A malformed number is not caught
                            // here and propagates to the caller.
                            dailyAppUsingGps.counts[TOTAL_CNO_TIME] = Integer.parseInt(tmp[5].replace("[","").replace(",",""));
                            dailyAppUsingGps.counts[GOOD_CNO_TIME] = Integer.parseInt(tmp[6].replace(",",""));
                            dailyAppUsingGps.counts[BAD_CNO_TIME] = Integer.parseInt(tmp[7].replace(",",""));
                            dailyAppUsingGps.counts[TOTAL_CNO_TIME_WHEN_DRIVE] = Integer.parseInt(tmp[8].replace(",",""));
                            dailyAppUsingGps.counts[BAD_CNO_TIME_WHEN_DRIVE] = Integer.parseInt(tmp[9].replace("]",""));
                            results.appUsingGpsRecords.add(dailyAppUsingGps);
                        }
                    }
                }
            }

        }
        //信号强度小于30
        if (cn0Problem)
        {
            // Added once, after all events, when none of the examined days had maxCn0 above 30.
            results.problems.add("SignalBad");
        }
        results.dailyCnoData.addAll(new ArrayList<>(mapDate.values()));
        // Sorted by date string, and then only the last ten days are kept, as a subList view of
        // the sorted list.
        Collections.sort(results.dailyCnoData);
        if (results.dailyCnoData.size() > 10)
        {
            results.dailyCnoData = results.dailyCnoData.subList(results.dailyCnoData.size() - 10, results.dailyCnoData.size());
        }

        results.dailyUsageData.addAll(new ArrayList<>(mapAppGpsDate.values()));
        Collections.sort(results.dailyUsageData);
        if (results.dailyUsageData.size() > 10)
        {
            results.dailyUsageData = results.dailyUsageData.subList(results.dailyUsageData.size() - 10, results.dailyUsageData.size());
        }
        // judgeGpsModechange walks these lists in order and needs them ascending by time.
        Collections.sort(results.locationModeChanges);
        Collections.sort(results.wifiScanChanges);
        Collections.sort(results.googleHighAccChanges);
        // Reached only when no null map caused an early return.
        results.complete = true;
    }

    /**
     * Emits one JSON object per day. system_version is included here, and removeSensitiveInfo
     * strips it from the logged copy only.
     */
    private String convertGpsResultDataToData(List<GpsData> mapData){
        JsonArray jsonArray = new JsonArray();
        for(GpsData data : mapData){
            JsonObject dataObj = new JsonObject();
            dataObj.addProperty("Date", data.date);
            dataObj.addProperty("MaxCno", data.maxCn0);
            dataObj.addProperty("MaxSvCount", data.maxSvCount);
            dataObj.addProperty("maxUsedCount", data.maxUsedSvCount);
            dataObj.addProperty("requestTimer", data.gnssTimer);
            dataObj.addProperty(PROPERTY_SYSTEM_VERSION,data.otaVersion);
            jsonArray.add(dataObj);
        }
        return jsonArray.toString();
    }

    /**
     * Parses the chart JSON and drops system_version from every object. It returns "" if the text
     * is not an array or an element is not an object.
     */
    private String removeSensitiveInfo(String jsonStr) {
        try {
            Gson gson = new Gson();
            JsonArray jsonArray = gson.fromJson(jsonStr,JsonArray.class);
            for (int i =0 ;i<jsonArray.size();i++)
            {
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                if (jsonObject.has(PROPERTY_SYSTEM_VERSION))
                {
                    jsonObject.remove(PROPERTY_SYSTEM_VERSION);
                }
            }

            Log.i(TAG, "removeSensitiveInfo");

            return jsonArray.toString();
        } catch (JsonSyntaxException | IllegalStateException e) {
            Log.e(TAG, "removeSensitiveInfo json exception");
            return "";
        }
    }


    @Override
    public void detect(List<StampEvent> history, DiagnosisData diagnosisData) {
        // A fresh result per call, so nothing carries over between detections.
        GpsResult gpsResults = new GpsResult();
        stampListToGPS(history, gpsResults);

        if (gpsResults.oldVersion)
        {
            Log.e(TAG, "Gnss History data isoldversion");
            if (gpsResults.complete) {
                // Fewer than three days: outside self-diagnosis this is REFERENCE with
                // "t06010103", and in self-diagnosis it is NORMAL with no error code.
                if (gpsResults.dailyCnoData.size() < DAY_COUNT_THRESHOLD)
                {
                    //非自检
                    if (DetectFilter.getCurrentDetectType() != DetectTypeEnum.SELF_DIAGNOSIS)
                    {
                        setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
                        addErrorData(diagnosisData.getErrors(), "t06010103");
                    }
                    else
                    {
                        setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
                    }
                }
                else
                {
                    // A "SignalBad" entry counts on its own, while "NoRequest" needs three
                    // repeated entries.
                    if (!gpsResults.problems.contains("SignalBad") && gpsResults.problems.size() < DAY_COUNT_THRESHOLD) {
                        setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
                        addErrorData(diagnosisData.getErrors(), "t0");
                    } else {
                        // Maps each problem to a code, keeps each code once in the order first
                        // seen, and ignores unknown problem strings.
                        List<String> addedErrorCode = new ArrayList<>();
                        for (String problem : gpsResults.problems) {
                            String curErrorNo = "";
                            if (problem.equals("SignalBad")) {
                                curErrorNo = "t06010101";
                            } else if (problem.equals("NoRequest")) {
                                curErrorNo = "t06010102";
                            } else {
                                continue;
                            }

                            if (!addedErrorCode.contains(curErrorNo)) {
                                addedErrorCode.add(curErrorNo);
                            }
                        }

                        for (String addCode : addedErrorCode) {
                            addErrorData(diagnosisData.getErrors(), addCode);
                        }

                        setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
                    }
                }

                // The chart is attached only when there is at least one day, and it is always
                // attached in full, with system_version included.
                if(gpsResults.dailyCnoData.size() > 0){
                    String data = convertGpsResultDataToData(gpsResults.dailyCnoData);
                    addChartData(diagnosisData.getCharts(), stampId, data);
                    Log.i(TAG, "diagnosis data is "+removeSensitiveInfo(data));
                }
            } else {
                // The parse was abandoned on a null event map.
                setDiagnosisResult(diagnosisData, DiagnosisResult.INTERRUPT);
                addErrorData(diagnosisData.getErrors(), "t4");
            }

        }
        else
        {
            Log.e(TAG, "Gnss History data is newversion");
            //新版本解析逻辑
            if (gpsResults.complete)
            {
                //数据少于三天
                if (gpsResults.dailyUsageData.size() < DAY_COUNT_THRESHOLD)
                {
                    //非自检
                    if (DetectFilter.getCurrentDetectType() != DetectTypeEnum.SELF_DIAGNOSIS)
                    {
                        // Same rule as the old path, but counted over dailyUsageData, the days
                        // that had app-usage records.
                        setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
                        addErrorData(diagnosisData.getErrors(), "t06010103");
                    }
                    else
                    {
                        setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
                    }
                }
                else
                {
                    //没有gps请求且gps未长时间关闭
                    if (sumgpsgnssTimer(gpsResults.dailyUsageData) == 0 && !judgeGpsModechange(gpsResults.locationModeChanges,null))
                    {
                        //非自检
                        if (DetectFilter.getCurrentDetectType() != DetectTypeEnum.SELF_DIAGNOSIS)
                        {
                            // Reached when every usage day has a zero gnssTimer and location mode
                            // never stayed closed for more than 8h. That check runs with no
                            // repair-time cutoff.
                            setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
                            addErrorData(diagnosisData.getErrors(), "t06010110");
                        }
                        else
                        {
                            setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
                        }
                    }
                    else
                    {
                        //判断最近三天的cn0是否为0
                        boolean cn0Bad = judgeCn0(gpsResults.dailyUsageData);

                        //金属外壳提醒次数大于3
                        if(gpsResults.metalCount > 3)
                        {
                            // This does not end the checks. The branches below still run and may
                            // set a result and add codes as well.
                            setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
                            addErrorData(diagnosisData.getErrors(), "t06010111");
                        }
                        //最近三天cno全部为0
                        if (cn0Bad)
                        {
                            // The three latest usage days all requested GNSS but recorded maxCn0
                            // 0.
                            setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
                            addErrorData(diagnosisData.getErrors(), "t06010105");
                        }
                        else
                        {
                            // Running totals indexed like DailyAppUsingGpsRec.counts. They are
                            // filled only from records of the listed map apps.
                            int[] appUsingGpsCounts = new int[]{0,0,0,0,0};
                            //统计地图类应用的使用次数
                            sumDailyAppUsingGpsRec(gpsResults.appUsingGpsRecords,appUsingGpsCounts);

                            //地图使用次数小于10
                            if (appUsingGpsCounts[TOTAL_CNO_TIME] < GPS_USE_THRESHOLD)
                            {
                                // Fewer than ten map-app samples are too few to judge, so the
                                // result is REFERENCE with "t06010106", or NORMAL in
                                // self-diagnosis.
                                if (DetectFilter.getCurrentDetectType() != DetectTypeEnum.SELF_DIAGNOSIS)
                                {
                                    setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
                                    addErrorData(diagnosisData.getErrors(), "t06010106");
                                }
                                else
                                {
                                    setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
                                }
                            }
                            else
                            {
                                // Tenths, using integer division, with total at least 10 so no
                                // division by zero. good 3, bad 45, total 50 gives goodCnoPercent
                                // 0 and badCnoPercent 9.
                                int goodCnoPercent = appUsingGpsCounts[GOOD_CNO_TIME] * 10 / appUsingGpsCounts[TOTAL_CNO_TIME];
                                int badCnoPercent = appUsingGpsCounts[BAD_CNO_TIME] * 10 / appUsingGpsCounts[TOTAL_CNO_TIME];
                                int badCnoDrivePercent;
                                // Without any driving samples the driving ratio is taken as 0.
                                if (appUsingGpsCounts[TOTAL_CNO_TIME_WHEN_DRIVE] != 0)
                                {
                                    badCnoDrivePercent = appUsingGpsCounts[BAD_CNO_TIME_WHEN_DRIVE] * 10 / appUsingGpsCounts[TOTAL_CNO_TIME_WHEN_DRIVE];
                                }
                                else
                                {
                                    badCnoDrivePercent = 0;
                                }
                                // Enters when the signal is mostly bad overall (good ≤ 2 and bad >
                                // 8 tenths), or bad above 8 tenths while driving, or metal
                                // reminders above 3.
                                if ((goodCnoPercent <= 2 && badCnoPercent > 8) || badCnoDrivePercent > 8|| gpsResults.metalCount > 3)
                                {
                                    //误判
                                    if (goodCnoPercent <= 2 && badCnoPercent > 8 && badCnoDrivePercent < 8)
                                    {
                                        // Mostly bad overall while the driving ratio stays under 8
                                        // tenths gives NORMAL with "t06010107".
                                        setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
                                        addErrorData(diagnosisData.getErrors(), "t06010107");
                                    }
                                    else if ((goodCnoPercent <= 2 && badCnoPercent > 8) || badCnoDrivePercent <= 8)
                                    {
                                        // Reaching here with the overall-bad condition true means
                                        // the driving ratio is at least 8.
                                        if (goodCnoPercent <= 2 && badCnoPercent > 8 && badCnoDrivePercent > 8)
                                        {
                                            setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
                                            addErrorData(diagnosisData.getErrors(), "t06010109");
                                        }
                                        else
                                        {
                                            // Covers overall-bad with a driving ratio of exactly
                                            // 8, or only metalCount above 3 with a driving ratio
                                            // of at most 8.
                                            setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
                                            addErrorData(diagnosisData.getErrors(), "t06010111");
                                        }
                                    }
                                    //	GPS信号弱（室内or障碍物）
                                    else
                                    {
                                        // Only when overall is not mostly bad and the driving
                                        // ratio exceeds 8. For example, good 5, bad 1 and driving
                                        // 9 tenths give NORMAL with "t06010108".
                                        setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
                                        addErrorData(diagnosisData.getErrors(), "t06010108");
                                    }
                                }
                                else
                                {
                                    setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
                                    addErrorData(diagnosisData.getErrors(), "t0");
                                }
                            }

                        }
                    }
                }
                // Chart built from the trimmed usage days. It is added whenever the data is
                // complete, whatever branch was taken above.
                if(gpsResults.dailyUsageData.size() > 0){
                    String data = convertGpsResultDataToData(gpsResults.dailyUsageData);
                    addChartData(diagnosisData.getCharts(), stampId, data);
                    Log.i(TAG, "diagnosis data is "+removeSensitiveInfo(data));
                }

                //Gps开关状态变化
                if (judgeGpsModechange(gpsResults.locationModeChanges,"0207"))
                {
                    // The repair list matches the key passed to judgeGpsModechange, so closures
                    // from before the last successful repair of that type are ignored.
                    ErrorData errorData = new ErrorData();
                    errorData.setErrorNo("t06010104");
                    errorData.setRepairList("0207");
                    setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
                    addErrorData(diagnosisData.getErrors(), errorData);
                }

                if (judgeGpsModechange(gpsResults.wifiScanChanges,"0208"))
                {
                    ErrorData errorData = new ErrorData();
                    errorData.setErrorNo("t06010112");
                    errorData.setRepairList("0208");
                    setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
                    addErrorData(diagnosisData.getErrors(), errorData);
                }

                // No repair key, so every qualifying gap counts and the error carries no repair
                // list.
                if (judgeGpsModechange(gpsResults.googleHighAccChanges,null))
                {
                    ErrorData errorData = new ErrorData();
                    errorData.setErrorNo("t06010113");
                    setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
                    addErrorData(diagnosisData.getErrors(), errorData);
                }
            } else {
                setDiagnosisResult(diagnosisData, DiagnosisResult.INTERRUPT);
                addErrorData(diagnosisData.getErrors(), "t4");
            }

        }


        // Runs after the GNSS verdict, on the same history and diagnosisData.
        if (DetectFilter.getCurrentDetectType() == DetectTypeEnum.REMOTE_DIAGNOSIS)
        {
            mJammerRealtimer.detect(history,diagnosisData);
        }

        Log.i(TAG, "diagnosis result "+ diagnosisData.getDiagnosisResult());
    }

    /**
     * Returns 0 for an empty list.
     */
    private int sumgpsgnssTimer(List<GpsData> gpsDatas)
    {
        int sum = 0;
        for (GpsData gpsData:gpsDatas)
        {
            sum += gpsData.gnssTimer;
        }
        return sum ;
    }
    private void sumDailyAppUsingGpsRec(List<DailyAppUsingGpsRec> appUsingGpsRecords,int[] appUsingGpsCounts)
    {
        // Only records whose appName is one of these package names are summed, and all other apps
        // are ignored.
        List<String> mapAppName = Arrays.asList("com.baidu.BaiduMap","com.tencent.map","com.autonavi.minimap","com.sogou.map.android.maps",
                "cld.navi.mainframe", "com.google.android.apps.maps","com.sdu.didi.gsui");
        for (DailyAppUsingGpsRec dailyAppUsingGpsRec:appUsingGpsRecords)
        {
            if (mapAppName.contains(dailyAppUsingGpsRec.appName))
            {

                // Adds into the caller's array in place, so that array must have at least five
                // entries.
                appUsingGpsCounts[TOTAL_CNO_TIME] += dailyAppUsingGpsRec.counts[TOTAL_CNO_TIME];
                appUsingGpsCounts[GOOD_CNO_TIME] += dailyAppUsingGpsRec.counts[GOOD_CNO_TIME];
                appUsingGpsCounts[BAD_CNO_TIME] += dailyAppUsingGpsRec.counts[BAD_CNO_TIME];
                appUsingGpsCounts[TOTAL_CNO_TIME_WHEN_DRIVE] += dailyAppUsingGpsRec.counts[TOTAL_CNO_TIME_WHEN_DRIVE];
                appUsingGpsCounts[BAD_CNO_TIME_WHEN_DRIVE] += dailyAppUsingGpsRec.counts[BAD_CNO_TIME_WHEN_DRIVE];
            }
        }
    }
    /**
     * One day of merged samples. The day number string is the sort key, and dailyCnoData and
     * dailyUsageData are ordered by it.
     */
    public static class GpsData implements Comparable<GpsData>{
        public String date;
        public String hour;
        public int maxCn0 = 0;
        public int maxSvCount = 0;
        public int maxUsedSvCount = 0;
        public int gnssTimer = 0;
        public String otaVersion;

        @Override
        public int compareTo(GpsData o) {
            // Never returns 0, since equal dates give -1. Within one list each date is a distinct
            // map key, so equal dates do not arise there.
            return date.compareTo(o.date) > 0 ? 1 : -1;
        }
    }

    public static class DailyAppUsingGpsRec{
        public String appName;
        public String startTime;
        public String endTime;
        public String locationModeStatus;
        public String locationPermissionStatus;
        /**
         * Indexed by the *_CNO_TIME constants, the same layout that sumDailyAppUsingGpsRec sums.
         */
        public int[] counts = new int[]{0,0,0,0,0};

        @Override
        public String toString() {
            // Arrays.toString writes "[a, b, c, d, e]", which makes the same ten space-separated
            // tokens that stampListToGPS parses.
            return appName + " " + startTime + " " + endTime + " "+locationModeStatus+" "
                    +locationPermissionStatus+" "+Arrays.toString(counts);
        }
    }

    /**
     * One change entry from a record string: the parsed time, then the second and third tokens.
     * judgeGpsModechange treats a status of "close" as the start of a closed period.
     */
    public static class GPSBasicDataStructure implements Comparable<GPSBasicDataStructure>{
        public LocalDateTime time;
        public String state;
        public String status;

        @Override
        public int compareTo(GPSBasicDataStructure o) {
            // A null time sorts first, and equal times compare as equal.
            if (time == null)
            {
                return o.time == null ? 0 : -1;
            }
            if (o.time == null)
            {
                return 1;
            }
            return time.compareTo(o.time);
        }
    }

    public static class GpsResult{
        public String stampId;
        /**
         * False after an early return on a null event map, which leads detect to report INTERRUPT.
         */
        public boolean complete;
        /**
         * Selects the old or new decision path in detect.
         */
        public boolean oldVersion;
        public int metalCount = 0;
        /**
         * Can hold repeated "NoRequest" entries plus at most one "SignalBad".
         */
        public List<String> problems = new ArrayList<>();
        public List<GpsData> dailyCnoData = new ArrayList<>();
        public List<GpsData> dailyUsageData = new ArrayList<>();
        public List<DailyAppUsingGpsRec> appUsingGpsRecords = new ArrayList<>();
        public List<GPSBasicDataStructure> locationModeChanges = new ArrayList<>();
        public List<GPSBasicDataStructure> wifiScanChanges = new ArrayList<>();
        public List<GPSBasicDataStructure> googleHighAccChanges = new ArrayList<>();
    }


}
