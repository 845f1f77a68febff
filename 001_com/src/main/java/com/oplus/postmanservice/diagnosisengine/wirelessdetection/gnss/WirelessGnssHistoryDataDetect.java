/*
 * Turns GNSS stamp events into a per-day summary of satellite signal and location use, then
 * classifies that summary as a diagnosis result with error codes and chart data. detect first
 * calls stampListToGPS, which folds the events into one GpsResult. That result holds per-day
 * maxima and request time, navigation counters of app sessions, and time-stamped records of
 * location, Wi-Fi-scan and network-location switch changes. If any event carries a
 * DailyAppUsingGpsRec field, the newer rule set judges the run; otherwise the older reason-list
 * rules do. Helper methods judge signal loss, navigation quality and long switch-off periods, and
 * the per-day data is emitted as a JSON chart while a copy without system_version is logged.
 */
package com.oplus.postmanservice.diagnosisengine.wirelessdetection.gnss;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.constants.DetectTypeEnum;
import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.diagnosisengine.wirelessdetection.StampDetectBase;
import com.oplus.postmanservice.repair.RepairHistory;
import com.oplus.postmanservice.utils.DateUtils;
import com.oplus.postmanservice.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.Log;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * detect is the only entry point and every other method is a private helper it calls; each call
 * builds a new GpsResult, so nothing carries over between runs.
 */
public class WirelessGnssHistoryDataDetect extends StampDetectBase {

    protected static final String TAG = "WirelessGnssHistoryDataDetect";

    /**
     * Key under which the per-day JSON is attached as chart data; it has the same value as eventId
     * but is used only for charts.
     */
    private static final String stampId = "060101";
    /**
     * stampListToGPS reads only stamp events whose event id equals this value and skips the rest.
     */
    private static final String eventId = "060101";

    /**
     * Property name used when building chart entries and again when stripping them before logging.
     */
    private static final String PROPERTY_SYSTEM_VERSION = "system_version";

    static private final int METAL_NOTIFICATION_COUNT = 0;

    static private final int TOTAL_CNO_TIME = 0;
    static private final int GOOD_CNO_TIME = 1;
    static private final int BAD_CNO_TIME = 2;
    static private final int TOTAL_CNO_TIME_WHEN_DRIVE = 3;
    static private final int BAD_CNO_TIME_WHEN_DRIVE = 4;

    /**
     * Minimum sum of the first navigation counter over the listed apps; below it the newer rules
     * report too little use instead of judging ratios.
     */
    static private final int GPS_USE_THRESHOLD = 10; //gps使用阈值
    static private final int NAVIGATION_DATA_OFFSET = 5;

    /**
     * Used both to look up the last successful repair time for the location switch and as the
     * repair list attached to error t06010104.
     */
    static private final String OPEN_GPS_SWITCH = "0207";
    /**
     * Same two roles for the Wi-Fi-scan records and error t06010112.
     */
    static private final String GPS_OPEN_WLAN_SWITCH = "0208";

    /**
     * The APP_USE_* values are token positions inside one space-separated DailyAppUsingGpsRec
     * entry; positions 5 to 9 hold the five counters.
     */
    static private final int APP_USE_APP_NAME = 0;
    static private final int APP_USE_START_TIME = 1;
    static private final int APP_USE_END_TIME = 2;
    static private final int APP_USE_LOCATION_MODE_STATUS = 3;
    static private final int APP_USE_LOCATION_PERMISSION_STATUS = 4;

    static private final int GPS_SWICH_TIME = 0;
    static private final int GPS_SWICH_APPS_NAME = 1; //系统或应用联系用户操作gps开关
    static private final int GPS_SWICH_STATUS = 2;

    /**
     * Shared threshold of 3: the minimum number of days for a judgement, the cap on counted days
     * with request time, the old-rule reason count, and the bound a metaShell value must exceed.
     */
    private static final int DAY_COUNT_THRESHOLD = 3;

    /**
     * One day of GNSS statistics: the max fields hold maxima over that day's events, while
     * requestTimer sums gnssTimer over them; date holds the event's day number and is the sort
     * key.
     */
    private static class GpsData implements Comparable<GpsData> {
        public String date;
        public String hour;
        public int maxCno = 0;
        public int maxSvCount = 0;
        public int maxUsedCount = 0;
        public int requestTimer = 0;
        public String system_version;

        public GpsData() {
        }

        @Override
        public int compareTo(GpsData obj) {
            // Compares date strings lexicographically and never returns 0; equal dates do not meet
            // here, because the sorted lists come from map values keyed by date.
            if (this.date.compareTo(obj.date) > 0) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * One app session read from a DailyAppUsingGpsRec entry; the text fields are kept as read, and
     * only appname and mNavSta feed the judgement.
     */
    private static class DailyAppUsingGpsRec {
        public String appname;
        public String starttime;
        public String endtime;
        public String locationmodestatus;
        public String locationpermstatus;
        public int[] mNavSta = {0, 0, 0, 0, 0}; //tracking_finished_count tracking_unfinished_count tolerant_count display_unfinished_count display_tolerant_count

        @Override
        public String toString() {
            return appname + " " + starttime + " " + endtime + " " + locationmodestatus
                + " " + locationpermstatus + " " + Arrays.toString(mNavSta);
        }
    }

    /**
     * One switch change; in judgeGpsModechange a status of "close" starts or continues an off
     * period and any other status ends it.
     */
    private static class GPSBasicDataStructure implements Comparable<GPSBasicDataStructure> {
        public LocalDateTime mDate;
        public String appname;
        public String status;

        /**
         * Records with a null time sort first; equal times compare as 0.
         */
        @Override
        public int compareTo(GPSBasicDataStructure obj) {
            if (mDate == null) {
                return obj.mDate == null ? 0 : -1;
            }
            if (obj.mDate == null) {
                return 1;
            }
            return this.mDate.compareTo(obj.mDate);
        }
    }

    /**
     * Working state that stampListToGPS fills and detect reads.
     */
    private static class GpsResult {

        public String event_id;
        /**
         * Stays false when parsing stops on a null log map; detect then reports INTERRUPT with t4.
         */
        public boolean check_status;
        /**
         * Starts true and turns false once any event carries DailyAppUsingGpsRec, which selects
         * the newer rule set for the whole run.
         */
        public boolean isoldversion;
        /**
         * Holds 0 or the most recent metaShell first field above 3; detect treats any value above
         * 3 as a problem.
         */
        public int metashell = 0;
        /**
         * "NoRequest" can be added once per qualifying event, and "SignalBad" at most once; the
         * old rules count the entries.
         */
        public List<String> reason = new ArrayList<>();
        /**
         * At most the last 10 days over all matching events, oldest first.
         */
        public List<GpsData> mGpsData = new ArrayList<>();
        /**
         * At most the last 10 days built only from events that carry DailyAppUsingGpsRec.
         */
        public List<GpsData> mNewGpsData = new ArrayList<>();
        public List<DailyAppUsingGpsRec> lstgpsappuse = new ArrayList<>();
        /**
         * The three record lists are sorted by time after parsing and keep only entries within 24
         * h of their event's time stamp.
         */
        public List<GPSBasicDataStructure> lstmodechangerec = new ArrayList<>();
        public List<GPSBasicDataStructure> wifiScanAvailableChangeRec = new ArrayList<>();
        public List<GPSBasicDataStructure> googleHighAccChangeRec = new ArrayList<>();
    }

    @Override
    public void detect(List<StampEvent> stampEventList, DiagnosisData diagnosisData) {
        GpsResult gpsResult = new GpsResult();
        stampListToGPS(stampEventList, gpsResult);

        // Old rules: the judgement rests on the reason list and the day count.
        if (gpsResult.isoldversion) {
            //旧版本gps诊断
            Log.e(TAG, "Gnss History data isoldversion");
            if (gpsResult.check_status) {
                // Fewer than three days gives REFERENCE with t06010103 for other detect types and
                // NORMAL in self-diagnosis; an empty event list ends here too, since mGpsData
                // stays empty.
                if (gpsResult.mGpsData.size() < DAY_COUNT_THRESHOLD) {
                    if (DetectFilter.getInstance().getCurrentDetectType() != DetectTypeEnum.SELF_DIAGNOSIS) {
                        setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
                        addErrorData(diagnosisData.getErrors(), "t06010103");
                    } else {
                        setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
                    }
                } else if (!gpsResult.reason.contains("SignalBad") && gpsResult.reason.size() < DAY_COUNT_THRESHOLD) {
                    setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
                    addErrorData(diagnosisData.getErrors(), "t0");
                } else {
                    // Each reason maps to its code once, so repeated "NoRequest" entries add
                    // t06010102 only once; unknown reasons are skipped.
                    List<String> errorno = new ArrayList<>();
                    for (String item : gpsResult.reason) {
                        String errnumber = "";
                        if (item.equals("SignalBad")) {
                            errnumber = "t06010101";
                        } else if (item.equals("NoRequest")) {
                            errnumber = "t06010102";
                        } else {
                            continue;
                        }
                        if (!errorno.contains(errnumber)) {
                            errorno.add(errnumber);
                        }
                    }
                    for (String item : errorno) {
                        addErrorData(diagnosisData.getErrors(), item);
                    }
                    setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
                }
                // Every completed old-rule outcome attaches the chart, the too-few-days case
                // included, as long as one day exists.
                if (gpsResult.mGpsData.size() > 0) {
                    String strtemp = convertGpsResultDataToData(gpsResult.mGpsData);
                    addChartData(diagnosisData.getCharts(), stampId, strtemp);
                    Log.i(TAG, "diagnosis data is " + removeSensitiveInfo(strtemp));
                }
            } else {
                // Reached only when parsing stopped on a null log map.
                setDiagnosisResult(diagnosisData, DiagnosisResult.INTERRUPT);
                addErrorData(diagnosisData.getErrors(), "t4");
            }
        } else {
            Log.e(TAG, "Gnss History data is newversion");
            //新版gps诊断
            if (gpsResult.check_status) {
                // Same too-few-days rule, counted on days from new-format events only.
                if (gpsResult.mNewGpsData.size() < DAY_COUNT_THRESHOLD) {
                    if (DetectFilter.getInstance().getCurrentDetectType() != DetectTypeEnum.SELF_DIAGNOSIS) {
                        setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
                        addErrorData(diagnosisData.getErrors(), "t06010103");
                    } else {
                        setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
                    }
                } else if (sumgpsgnssTimer(gpsResult.mNewGpsData) == 0 && (!judgeGpsModechange(gpsResult.lstmodechangerec, null))) {
                    if (DetectFilter.getInstance().getCurrentDetectType() != DetectTypeEnum.SELF_DIAGNOSIS) {
                        setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
                        addErrorData(diagnosisData.getErrors(), "t06010110");
                    } else {
                        setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
                    }
                } else {
                    // With at least three days here, judgeCn0 is true only when each of the last
                    // three days has maxCno 0 despite request time.
                    boolean issignalbad = judgeCn0(gpsResult.mNewGpsData);
                    // A metaShell value above 3 adds t06010111 by itself; the branches below still
                    // run and set their own result, and how repeated results combine is up to
                    // setDiagnosisResult.
                    if (gpsResult.metashell > 3) {
                        setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
                        addErrorData(diagnosisData.getErrors(), "t06010111");
                    }
                    if (issignalbad) { //判断后三天的信号质量
                        setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
                        addErrorData(diagnosisData.getErrors(), "t06010105");
                    } else {
                        //先判断使用地图类app时，gps信号质量、航位推算情况。
                        int[] sumResult = {0, 0, 0, 0, 0};
                        // sumResult uses the same index order as mNavSta, summed only over
                        // sessions of the listed apps.
                        sumDailyAppUsingGpsRec(gpsResult.lstgpsappuse, sumResult);
                        int trackingFinishedRatio = 0;
                        // Too few counts gives t06010106, or NORMAL in self-diagnosis; the ratios
                        // below run only when sumResult[0] is at least 10, so they never divide by
                        // zero.
                        if (sumResult[0] < GPS_USE_THRESHOLD) {
                            if (DetectFilter.getInstance().getCurrentDetectType() != DetectTypeEnum.SELF_DIAGNOSIS) {
                                setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
                                addErrorData(diagnosisData.getErrors(), "t06010106");
                            } else {
                                setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
                            }
                        } else {
                            // Ratios are in tenths with integer division. For example, sums [20,
                            // 4, 18, 5, 5] give 4*10/20 = 2, 18*10/20 = 9 and 5*10/5 = 10.
                            int trackingUnFinishedRatio = sumResult[1] * 10 / sumResult[0];
                            int tolerantRatio = sumResult[2] * 10 / sumResult[0];
                            if (sumResult[3] != 0) {
                                // When the fourth sum is 0, the ratio stays 0 and counts as low.
                                trackingFinishedRatio = sumResult[4] * 10 / sumResult[3];
                            }
                            // With the example sums, condition5 is true (2 <= 2 and 9 > 8) and
                            // guiNavigationUnFinish is true (10 > 8).
                            boolean condition5 = trackingUnFinishedRatio <= 2 && tolerantRatio > 8;
                            boolean guiNavigationUnFinish = trackingFinishedRatio > 8;
                            // NORMAL with t0 needs both flags false and metashell at most 3. Sums
                            // [20, 10, 5, 0, 0] give ratios 5, 2 and 0 and end here.
                            if (!condition5 && !guiNavigationUnFinish && gpsResult.metashell <= 3) {
                                setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
                                addErrorData(diagnosisData.getErrors(), "t0");
                            } else if ((trackingUnFinishedRatio <= 2) && (tolerantRatio > 8) && (trackingFinishedRatio < 8)) {
                                setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
                                addErrorData(diagnosisData.getErrors(), "t06010107");
                            } else if ((trackingUnFinishedRatio <= 2) && (tolerantRatio > 8) || (trackingFinishedRatio <= 8)) {
                                if ((trackingUnFinishedRatio <= 2) && (tolerantRatio > 8) && (trackingFinishedRatio > 8)) {
                                    setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
                                    addErrorData(diagnosisData.getErrors(), "t06010109");
                                } else {
                                    setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
                                    addErrorData(diagnosisData.getErrors(), "t06010111");
                                }
                            } else {
                                // Remaining case: condition5 false and third ratio above 8. Sums
                                // [20, 10, 5, 5, 5] give 5, 2 and 10 and land here.
                                setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
                                addErrorData(diagnosisData.getErrors(), "t06010108");
                            }
                        }
                    }
                }
                // The chart is built from new-format days whatever the branch above decided.
                if (gpsResult.mNewGpsData.size() > 0) {
                    String strtemp = convertGpsResultDataToData(gpsResult.mNewGpsData);
                    addChartData(diagnosisData.getCharts(), stampId, strtemp);
                    Log.i(TAG, "diagnosis data is " + removeSensitiveInfo(strtemp));
                }
                // The three switch checks run after the main outcome, and each can add its own
                // error. This one flags a location-off period over 8 h with an end after the last
                // successful repair of this switch.
                if (judgeGpsModechange(gpsResult.lstmodechangerec, OPEN_GPS_SWITCH)) {
                    //GPS异常关闭
                    ErrorData errorData = new ErrorData();
                    errorData.setErrorNo("t06010104");
                    errorData.setRepairList(OPEN_GPS_SWITCH);
                    setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
                    addErrorData(diagnosisData.getErrors(), errorData);
                }
                // Applies the same off-period rule to the Wi-Fi-scan records, against the repair
                // time of its own switch.
                if (judgeGpsModechange(gpsResult.wifiScanAvailableChangeRec, GPS_OPEN_WLAN_SWITCH)) {
                    //wifi扫描异常打开
                    ErrorData errorData = new ErrorData();
                    errorData.setErrorNo("t06010112");
                    errorData.setRepairList(GPS_OPEN_WLAN_SWITCH);
                    setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
                    addErrorData(diagnosisData.getErrors(), errorData);
                }
                // A null repair id leaves the repair time at 0, so every qualifying period counts;
                // no repair list is attached.
                if (judgeGpsModechange(gpsResult.googleHighAccChangeRec, null)) {
                    //google网络定位打开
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
        Log.i(TAG, "diagnosis result " + diagnosisData.getDiagnosisResult());
    }

    /**
     * Processes events in input order. check_status turns true only at the very end or for an
     * empty list, so a null log map leaves it false and keeps the data parsed so far.
     */
    private void stampListToGPS(List<StampEvent> stampEventList, GpsResult gpsResult) {
        gpsResult.isoldversion = true;
        gpsResult.event_id = eventId;
        gpsResult.check_status = false;

        // An empty list counts as a finished check with no days; detect then takes the old-rule
        // too-few-days path.
        if (stampEventList.size() <= 0) {
            gpsResult.check_status = true;
            return;
        }
        // Stays true unless a day with request time shows maxCno above 30 while fewer than three
        // such days are counted; it also stays true when no day had request time.
        boolean allCn0BadStatus = true;
        // Keyed by day number so that all events of one day merge into one GpsData; the second map
        // does the same for new-format events.
        Map<String, GpsData> temptRes = new HashMap<>();
        Map<String, GpsData> temptResNewVersion = new HashMap<>();
        Gson gson = new Gson();
        int daycount = 0;
        int nogpsgnss = 0;
        int available = 0;
        // Pattern of the time field inside each change-record entry.
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy_MM-dd_HH:mm:ss");
        for (StampEvent item : stampEventList) {
            // Each numeric field is expected as a JSON string and is cast and parsed below without
            // a catch, so a missing or non-string value throws out of detect.
            Map<String, Object> detailContent = gson.fromJson(item.getLogMap()
                , new TypeToken<HashMap<String, Object>>() {
                }.getType());
            // A null map stops all parsing and leaves check_status false.
            if (detailContent == null) {
                return;
            }
            // Only events with the expected event id and a maxCn0 field count.
            if (!item.getEventId().equals(eventId) || !detailContent.containsKey("maxCn0")) {
                continue;
            }
            String tempDatekey = item.getDayNo();
            GpsData tempGpsData = new GpsData();
            GpsData tempGpsDataNewVersion = new GpsData();
            // On a repeat day the earlier contribution to the counters is undone before the merged
            // values are added back. A day first seen with timer 0 and then with timer 40 moves
            // nogpsgnss from 1 back to 0 and ends with requestTimer 40.
            if (temptRes.containsKey(tempDatekey)) {
                tempGpsData = temptRes.get(tempDatekey);
                temptRes.remove(tempDatekey);
                daycount--;
                if (tempGpsData.requestTimer == 0) {
                    nogpsgnss--;
                } else {
                    available--;
                }
            }
            Log.e(TAG, "gpsData1 init ");
            tempGpsData.date = tempDatekey;
            tempGpsData.hour = item.getHour();
            tempGpsData.system_version = item.getOtaVersion();
            // Maxima merge across the day's events, while hour and system_version come from the
            // latest event of that day.
            tempGpsData.maxCno = Math.max(Integer.parseInt((String) detailContent.get("maxCn0")), tempGpsData.maxCno);
            tempGpsData.maxSvCount = Math.max(Integer.parseInt((String) detailContent.get("maxSvCount")), tempGpsData.maxSvCount);
            tempGpsData.maxUsedCount = Math.max(Integer.parseInt((String) detailContent.get("maxUsedSvCount")), tempGpsData.maxUsedCount);
            tempGpsData.requestTimer += Integer.parseInt((String) detailContent.get("gnssTimer"));
            daycount++;
            if (tempGpsData.requestTimer == 0) {
                nogpsgnss++;
            }
            // "NoRequest" is added while every day seen so far has zero request time and fewer
            // than three days are counted as available. Each such event adds one entry, so three
            // zero-time events already make three.
            if (daycount == nogpsgnss && available < DAY_COUNT_THRESHOLD) {
                gpsResult.reason.add("NoRequest");
            }
            // available counts days with request time, but only up to three.
            if (!(tempGpsData.requestTimer == 0) && available < DAY_COUNT_THRESHOLD) {
                available++;
                if (tempGpsData.maxCno > 30) {
                    allCn0BadStatus = false;
                }
            }
            temptRes.put(tempDatekey, tempGpsData);

            //获取新版本gps数据
            if (detailContent.containsKey("DailyAppUsingGpsRec")) {
                gpsResult.isoldversion = false;
                String tempAppDateNewVersion = item.getDayNo();
                tempGpsDataNewVersion.maxCno = 0;
                tempGpsDataNewVersion.maxSvCount = 0;
                tempGpsDataNewVersion.maxUsedCount = 0;
                tempGpsDataNewVersion.requestTimer = 0;
                if (temptResNewVersion.containsKey(tempAppDateNewVersion)) {
                    tempGpsDataNewVersion = temptResNewVersion.get(tempAppDateNewVersion);
                    temptResNewVersion.remove(tempAppDateNewVersion);
                }
                tempGpsDataNewVersion.date = tempAppDateNewVersion;
                tempGpsDataNewVersion.hour = item.getHour();
                tempGpsDataNewVersion.system_version = item.getOtaVersion();
                // tempGpsData already holds this event, so these maxima equal the old-rule day
                // maxima; only requestTimer differs, since it sums new-format events alone.
                tempGpsDataNewVersion.maxCno = Math.max(Integer.parseInt((String) detailContent.get("maxCn0")), tempGpsData.maxCno);
                tempGpsDataNewVersion.maxSvCount = Math.max(Integer.parseInt((String) detailContent.get("maxSvCount")), tempGpsData.maxSvCount);
                tempGpsDataNewVersion.maxUsedCount = Math.max(Integer.parseInt((String) detailContent.get("maxUsedSvCount")), tempGpsData.maxUsedCount);
                tempGpsDataNewVersion.requestTimer += Integer.parseInt((String) detailContent.get("gnssTimer"));
                //时间需要用 timeStamp
                if (detailContent.containsKey("metaShell")) {
                    String strMetaShellstate = (String) detailContent.get("metaShell");
                    if (!TextUtils.isEmpty(strMetaShellstate)) {
                        String[] arrayMetaShell = strMetaShellstate.split("\\|");
                        if (arrayMetaShell.length == 3) {
                            gpsResult.metashell = Integer.parseInt(arrayMetaShell[0]) > DAY_COUNT_THRESHOLD
                                ? Integer.parseInt(arrayMetaShell[0]) : gpsResult.metashell;
                        }
                    }
                }
                temptResNewVersion.put(tempAppDateNewVersion, tempGpsDataNewVersion);
                // Each record is a comma-separated list of "time app status" entries. Entries
                // without exactly three parts are skipped, entries more than 24 h (86400000 ms)
                // from the event time are dropped, and entries whose time will not parse are
                // logged and skipped.
                if (detailContent.containsKey("LocationModeChangeRec")) {
                    String strtemp = (String) detailContent.get("LocationModeChangeRec");
                    if (!TextUtils.isEmpty(strtemp)) {
                        // The event time stamp is parsed outside the try, so only errors inside
                        // single entries are caught.
                        LocalDateTime timestamp = DateUtils
                            .getLocalDateTime(Long.parseLong(item.getTimeStamp()));

                        String[] tempcell = strtemp.split(",");
                        for (String sub : tempcell) {
                            String[] subcell = sub.split(" ");
                            if (subcell.length != 3) {
                                continue;
                            }
                            try {
                                GPSBasicDataStructure info = new GPSBasicDataStructure();
                                info.mDate = LocalDateTime.parse(subcell[0], format);
                                long igap = Math.abs(Duration.between(timestamp, info.mDate).toMillis());
                                if (igap > 86400000L) {
                                    continue;
                                }
                                info.appname = subcell[1];
                                info.status = subcell[2];
                                gpsResult.lstmodechangerec.add(info);
                            } catch (Exception e) {
                                Log.e(TAG, "error " + e);
                            }
                        }
                    }
                }
                // Same entry format, 24 h window and error handling as the location-mode records.
                if (detailContent.containsKey("GoogleHighAccChangeRec")) {
                    String strtemp = (String) detailContent.get("GoogleHighAccChangeRec");
                    if (!TextUtils.isEmpty(strtemp)) {
                        LocalDateTime timestamp = DateUtils.getLocalDateTime(Long.parseLong(item.getTimeStamp()));
                        String[] tempcell = strtemp.split(",");
                        for (String sub : tempcell) {
                            String[] subcell = sub.split(" ");
                            if (subcell.length != 3) {
                                continue;
                            }
                            try {
                                GPSBasicDataStructure info = new GPSBasicDataStructure();
                                info.mDate = LocalDateTime.parse(subcell[0], format);
                                long igap = Math.abs(Duration.between(timestamp, info.mDate).toMillis());
                                if (igap > 86400000L) {
                                    continue;
                                }
                                info.appname = subcell[1];
                                info.status = subcell[2];
                                gpsResult.googleHighAccChangeRec.add(info);
                            } catch (Exception e) {
                                Log.e(TAG, "error in parse GoogleHighAccChangeRec " + e);
                            }
                        }
                    }
                }
                // Same entry format, 24 h window and error handling as the location-mode records.
                if (detailContent.containsKey("WifiScanAvailableChangeRec")) {
                    String strtemp = (String) detailContent.get("WifiScanAvailableChangeRec");
                    if (!TextUtils.isEmpty(strtemp)) {
                        LocalDateTime timestamp = DateUtils.getLocalDateTime(Long.parseLong(item.getTimeStamp()));
                        String[] tempcell = strtemp.split(",");
                        for (String sub : tempcell) {
                            String[] subcell = sub.split(" ");
                            if (subcell.length != 3) {
                                continue;
                            }
                            try {
                                GPSBasicDataStructure info = new GPSBasicDataStructure();
                                info.mDate = LocalDateTime.parse(subcell[0], format);
                                long igap = Math.abs(Duration.between(timestamp, info.mDate).toMillis());
                                if (igap > 86400000L) {
                                    continue;
                                }
                                info.appname = subcell[1];
                                info.status = subcell[2];
                                gpsResult.wifiScanAvailableChangeRec.add(info);
                            } catch (Exception e) {
                                Log.e(TAG, "error in parse WifiScanAvailableChangeRec " + e);
                            }
                        }
                    }
                }
                // App sessions are '|'-separated, and each must split into exactly 10
                // space-separated tokens; other entries are skipped silently.
                String strtemp = (String) detailContent.get("DailyAppUsingGpsRec");
                if (TextUtils.isEmpty(strtemp)) {
                    continue;
                }
                String[] arrayDailyAppUsingGpsRec = strtemp.split("\\|");
                for (String str : arrayDailyAppUsingGpsRec) {
                    String[] tempAppUseRec = str.split(" ");
                    if (tempAppUseRec.length != 10) {
                        continue;
                    }
                    DailyAppUsingGpsRec tempApUse = new DailyAppUsingGpsRec();
                    tempApUse.appname = tempAppUseRec[APP_USE_APP_NAME];
                    tempApUse.starttime = tempAppUseRec[APP_USE_START_TIME];
                    tempApUse.endtime = tempAppUseRec[APP_USE_END_TIME];
                    tempApUse.locationmodestatus = tempAppUseRec[APP_USE_LOCATION_MODE_STATUS];
                    tempApUse.locationpermstatus = tempAppUseRec[APP_USE_LOCATION_PERMISSION_STATUS];
                    // The counters arrive as "[a, b, c, d, e]", which the space split spreads over
                    // tokens 5 to 9. For example, "[3, 1, 2, 0, 0]" becomes "[3,", "1,", "2,",
                    // "0,", "0]" and is stripped to 3, 1, 2, 0, 0.
                    tempApUse.mNavSta[0] = Integer.parseInt(tempAppUseRec[5].replace("[", "").replace(",", ""));
                    tempApUse.mNavSta[1] = Integer.parseInt(tempAppUseRec[6].replace(",", ""));
                    tempApUse.mNavSta[2] = Integer.parseInt(tempAppUseRec[7].replace(",", ""));
                    tempApUse.mNavSta[3] = Integer.parseInt(tempAppUseRec[8].replace(",", ""));
                    tempApUse.mNavSta[4] = Integer.parseInt(tempAppUseRec[9].replace("]", ""));
                    gpsResult.lstgpsappuse.add(tempApUse);
                }
            }
        }
        // "SignalBad" is added at most once, after all events.
        if (allCn0BadStatus) {
            gpsResult.reason.add("SignalBad");
        }
        // Sorts ascending by date and keeps the last 10 days; subList returns a view of the sorted
        // list.
        gpsResult.mGpsData.addAll(new ArrayList<>(temptRes.values()));
        Collections.sort(gpsResult.mGpsData);
        if (gpsResult.mGpsData.size() > 10) {
            gpsResult.mGpsData = gpsResult.mGpsData.subList(gpsResult.mGpsData.size() - 10, gpsResult.mGpsData.size());
        }
        gpsResult.mNewGpsData.addAll(new ArrayList<>(temptResNewVersion.values()));
        Collections.sort(gpsResult.mNewGpsData);
        if (gpsResult.mNewGpsData.size() > 10) {
            gpsResult.mNewGpsData = gpsResult.mNewGpsData.subList(gpsResult.mNewGpsData.size() - 10, gpsResult.mNewGpsData.size());
        }
        // judgeGpsModechange walks the records in order, so they are sorted by time first; per
        // compareTo, a null time would sort first.
        Collections.sort(gpsResult.lstmodechangerec);
        Collections.sort(gpsResult.wifiScanAvailableChangeRec);
        Collections.sort(gpsResult.googleHighAccChangeRec);
        // Set only here or on empty input, which marks parsing as complete.
        gpsResult.check_status = true;
    }

    /**
     * Returns true when a "close" period lasts over 8 h (28800000 ms) and one of its ends lies
     * after the last successful repair of the given id. A period runs between two consecutive
     * close records, from a close to the next non-close record, or from the last close to now. For
     * example, a close at 09:00 and an open at 18:00 span 9 h and qualify if either time is after
     * the repair time.
     */
    private boolean judgeGpsModechange(List<GPSBasicDataStructure> lstmodechangerec, String string) {
        LocalDateTime datePrevious = LocalDateTime.now();
        boolean mFirstFlag = true;
        long lastSuccessTime = 0;
        // With a null id the repair time stays 0, and timestamps are compared against 0.
        if (string != null) {
            lastSuccessTime = RepairHistory.getLastRepairSuccessTime(string);
        }

        for (GPSBasicDataStructure info : lstmodechangerec) {
            if (info.status.equals("close")) {
                if (mFirstFlag) {
                    datePrevious = info.mDate;
                    mFirstFlag = false;
                    continue;
                }
                // This is the gap between two closes with no open between them. The later close
                // then becomes the reference, so a chain of closes each under 8 h apart never adds
                // up to a long period.
                long igap = Math.abs(Duration.between(datePrevious, info.mDate).toMillis());
                if (igap > 28800000L) {
                    if ((DateUtils.getTimestamp(datePrevious) > lastSuccessTime)
                        || (DateUtils.getTimestamp(info.mDate) > lastSuccessTime)) {
                        return true;
                    }
                }
                datePrevious = info.mDate;
            } else {
                // A non-close record ends a pending off period and is measured against the last
                // close.
                if (!mFirstFlag) {
                    long igap = Duration.between(datePrevious, info.mDate).toMillis();
                    if (igap > 28800000L) {
                        if ((DateUtils.getTimestamp(datePrevious) > lastSuccessTime)
                            || (DateUtils.getTimestamp(info.mDate) > lastSuccessTime)) {
                            return true;
                        }
                    }
                }
                // an "open" record ends the current close period; start looking for a new one
                mFirstFlag = true;
            }
        }
        // A period still open after the last record is measured up to the current time, and only
        // its start is compared with the repair time.
        if (!mFirstFlag) {
            LocalDateTime now = LocalDateTime.now();
            if (Math.abs(Duration.between(datePrevious, now).toMillis())
                > 28800000L) {
                return DateUtils.getTimestamp(datePrevious) > lastSuccessTime;
            }
        }
        return false;
    }

    /**
     * Total request time over the kept days; 0 means no kept day recorded any GNSS request.
     */
    private int sumgpsgnssTimer(List<GpsData> listgpsdata) {
        int retsumresult = 0;
        for (GpsData item : listgpsdata) {
            retsumresult = retsumresult + item.requestTimer;
        }
        return retsumresult;
    }

    private boolean judgeCn0(List<GpsData> listgpsdata) {
        // With fewer than three days it reports bad signal; detect calls it only with at least
        // three.
        if (listgpsdata.size() < 3) {
            return true;
        }

        // Bad signal means each of the three latest days has maxCno 0 while each still had request
        // time; a day with no request time clears the verdict.
        if (listgpsdata.get(listgpsdata.size() - 1).maxCno == 0
            && listgpsdata.get(listgpsdata.size() - 2).maxCno == 0
            && listgpsdata.get(listgpsdata.size() - 3).maxCno == 0) {
            if (listgpsdata.get(listgpsdata.size() - 1).requestTimer > 0
                && listgpsdata.get(listgpsdata.size() - 2).requestTimer > 0
                && listgpsdata.get(listgpsdata.size() - 3).requestTimer > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds into ReturnValue, which the caller zeros first; sessions of apps outside the list are
     * ignored.
     */
    private void sumDailyAppUsingGpsRec(List<DailyAppUsingGpsRec> lstgpsappuse, int[] ReturnValue) {
        // Seven package names, matched exactly against appname.
        List<String> appst = Arrays.asList("com.baidu.BaiduMap", "com.tencent.map", "com.autonavi.minimap",
            "com.sogou.map.android.maps", "cld.navi.mainframe", "com.google.android.apps.maps", "com.sdu.didi.gsui");
        for (DailyAppUsingGpsRec itemGPSAppUse : lstgpsappuse) {
            if (appst.contains(itemGPSAppUse.appname)) {
                ReturnValue[0] += itemGPSAppUse.mNavSta[0];
                ReturnValue[1] += itemGPSAppUse.mNavSta[1];
                ReturnValue[2] += itemGPSAppUse.mNavSta[2];
                ReturnValue[3] += itemGPSAppUse.mNavSta[3];
                ReturnValue[4] += itemGPSAppUse.mNavSta[4];
            }
        }
    }

    /**
     * Builds one JSON object per day in list order, with six properties, and returns the array as
     * text.
     */
    private String convertGpsResultDataToData(List<GpsData> listgpsdata) {
        JsonArray jsonArray = new JsonArray();
        for (GpsData item : listgpsdata) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("Date", item.date);
            jsonObject.addProperty("MaxCno", item.maxCno);
            jsonObject.addProperty("MaxSvCount", item.maxSvCount);
            jsonObject.addProperty("maxUsedCount", item.maxUsedCount);
            jsonObject.addProperty("requestTimer", item.requestTimer);
            jsonObject.addProperty(PROPERTY_SYSTEM_VERSION, item.system_version);
            jsonArray.add(jsonObject);
        }
        return jsonArray.toString();
    }

    /**
     * Parses the chart JSON back and drops system_version from each entry before it is logged; on
     * a parse failure it logs and returns "".
     */
    private String removeSensitiveInfo(String gpsResult) {
        try {
            Gson gson = new Gson();
            JsonArray array = gson.fromJson(gpsResult, JsonArray.class);
            for (int i = 0; i < array.size(); i++) {
                JsonObject jsonObject = array.get(i).getAsJsonObject();
                if (jsonObject.has(PROPERTY_SYSTEM_VERSION)) {
                    jsonObject.remove(PROPERTY_SYSTEM_VERSION);
                }
            }
            Log.i(TAG, "removeSensitiveInfo");
            return array.toString();
        } catch (JsonSyntaxException | IllegalStateException exception) {
            Log.e(TAG, "removeSensitiveInfo json exception");
        }
        return "";
    }
}
