/*
 * Scores how often each of two SIMs was without service per day, and builds the per-SIM daily
 * charts and error code for diagnosis item 050202. Without the old-platform feature,
 * performDetection feeds two stamp lists through one SignalItem into a per-day map. It flags the
 * result once either SIM has at least two days whose no-service time, and its shares of CS and PS
 * time, pass fixed thresholds. With the feature, it reads one stamp list into the static
 * SignalItem.oldFullMap, which is built once and reused by later calls, and flags a SIM only for
 * three consecutive days over stricter thresholds. Both paths emit two chart points per day for
 * each recorded SIM, map the no-record case to error t3 with result 3, and return one
 * DiagnosisData.
 */
package com.oplus.postmanservice.diagnosisengine.signal;

import com.android.internal.telephony.OplusFeatureHelper;
import com.oplus.postmanservice.diagnosisengine.DetectionItem;
import com.oplus.postmanservice.diagnosisengine.UEIssueJudge;
import com.oplus.postmanservice.diagnosisengine.resultdata.ChartData;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.Log;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Detection item that turns per-day SIM service times into the 050202 result. It picks its
 * algorithm at run time from a platform feature flag.
 */
public class NoServiceDetectionItem extends DetectionItem {
    private static final String TAG = "NoServiceDetection";

    /**
     * When the device reports this feature, performDetection takes the old-platform branch, which
     * reads stamp id 050201 instead of 053000 and 053002.
     */
    private static final String FEATURE_DIAGNOSIS_OLD_PLATFORM =
            "oplus.software.radio.diagnosis_old_platform";

    /**
     * Registers the stamp ids this item consumes. The new-platform branch reads 053000 and 053002,
     * and the old-platform branch reads only 050201.
     */
    public NoServiceDetectionItem() {
        mDetectionIds.add("053000");
        mDetectionIds.add("053002");
        mDetectionIds.add("050201");
    }

    /**
     * Returns a DiagnosisData whose result string is "0", "1" or "3". It is "3" only when neither
     * SIM has a record, "1" when the branch's no-service rule fires, and "0" otherwise. Charts are
     * attached only when at least one SIM has a record.
     */
    @Override
    public DiagnosisData performDetection(Map<String, List<StampEvent>> stampMap) {
        Log.i(TAG, "start to performDetection");
        DiagnosisData diagnData = new DiagnosisData();
        SignalItem signalItem = new SignalItem();
        List<ChartData> chartlist = new ArrayList<ChartData>();

        // Map keys are day strings in yyyyMMdd form. formatterTwo rewrites the same day as
        // yyyy-MM-dd for the Date field shown in chart points.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
        DateTimeFormatter formatterTwo = DateTimeFormatter.ofPattern("yyyy-MM-dd");

        // The feature check picks the branch, so the two branches never mix data within one call.
        if (!OplusFeatureHelper.getInstance().hasFeature(FEATURE_DIAGNOSIS_OLD_PLATFORM)) {
            HashMap<String, SignalItem> valueMap = new HashMap<>();
            // The map returned by the first conversion is handed to the second as its starting
            // map, and the second call's result is what gets scored. The SIM record flags are read
            // from this same SignalItem instance only after both conversions have run.
            Map<String, SignalItem> tempMap = signalItem.StampListToSignalItem(
                    stampMap.get("053000"), valueMap, 1);
            Map<String,SignalItem> fullMap = signalItem.StampListToSignalItem(
                    stampMap.get("053002"), tempMap, 0);
            JSONArray sim1Array = new JSONArray();
            JSONArray sim2Array = new JSONArray();
            int sim1NoServiceCount = 0;
            int sim2NoServiceCount = 0;

            // Starts at "0". It becomes "1" once either SIM reaches two qualifying days, and "3"
            // later if no SIM has a record.
            String score = "0";
            // A null or empty map skips the loop. The SIM record flags still decide below whether
            // empty chart arrays and error t0 are produced.
            if (fullMap != null && fullMap.size() != 0) {
                Log.i(TAG, "original data size\uff1a " + fullMap.size());
                for (String dayNo : fullMap.keySet()) {
                    LocalDate tempDate;
                    try {
                        // Keys that do not parse as yyyyMMdd are logged and skipped, so they add
                        // neither counts nor chart points.
                        tempDate = LocalDate.parse(dayNo, formatter);
                    } catch (DateTimeException e) {
                        Log.e(TAG, "tempDate parse error " + dayNo);
                        continue;
                    }
                    // In this branch the next two days are only logged. Scoring here looks at each
                    // day on its own.
                    String secDay = formatter.format(tempDate.plusDays(1));
                    String trdDay = formatter.format(tempDate.plusDays(2));
                    String showDate = formatterTwo.format(tempDate);
                    Log.i(TAG, "first day:" + dayNo);
                    Log.i(TAG, "second day:" + secDay);
                    Log.i(TAG, "third day:" + trdDay);
                    Log.i(TAG, "sim 1 has record? \uff1a" + signalItem.getIsSim1HasRecord()
                            + " ,sim 2 has record? \uff1a\uff1a"
                            + signalItem.getIsSim2HasRecord());
                    if (null != fullMap.get(dayNo) ) {
                        if (signalItem.getIsSim1HasRecord()) {
                            Log.i(TAG,"Date:"+dayNo+",sim1 CsServiceTime is "
                                    +fullMap.get(dayNo).getCsServiceTime1());
                            Log.i(TAG,"Date:"+dayNo+",sim1 PsServiceTime is "
                                    +fullMap.get(dayNo).getPsServiceTime1());
                            // Both CS and PS service times must be non-zero, because each one is a
                            // divisor in the percent checks below.
                            if ( 0 != fullMap.get(dayNo).getCsServiceTime1() &&
                                    0 != fullMap.get(dayNo).getPsServiceTime1()) {
                                Log.i(TAG,"Date:"+dayNo+",sim1 NoServiceTime is "
                                        +fullMap.get(dayNo).getNoServiceTime1());
                                Log.i(TAG,"Date:"+dayNo+",sim1 CS NoServiceTime percent is "
                                        + (fullMap.get(dayNo).getNoServiceTime1() * 100
                                                / fullMap.get(dayNo).getCsServiceTime1()));
                                Log.i(TAG,"Date:"+dayNo+",sim1 PS NoServiceTime percent is "
                                        + (fullMap.get(dayNo).getNoServiceTime1() * 100
                                                / fullMap.get(dayNo).getPsServiceTime1()));
                                // A day counts for SIM1 when its no-service time exceeds 2400 and
                                // is over 10 percent of both CS and PS time. For example,
                                // no-service 3000 with CS 20000 gives 3000*100/20000 = 15, and
                                // with PS 25000 gives 12, so the day counts.
                                if ((fullMap.get(dayNo).getNoServiceTime1() > 2400)
                                      && ((fullMap.get(dayNo).getNoServiceTime1() * 100
                                            / fullMap.get(dayNo).getCsServiceTime1()) > 10)
                                      && ((fullMap.get(dayNo).getNoServiceTime1() * 100
                                            / fullMap.get(dayNo).getPsServiceTime1()) > 10)) {
                                    sim1NoServiceCount++;
                                    Log.i(TAG,"sim1NoServiceCount"+ sim1NoServiceCount);
                                }
                            }
                        }
                        // SIM2 is judged independently with the same non-zero guard and the same
                        // 2400 and 10 percent thresholds, using its own time fields.
                        if (signalItem.getIsSim2HasRecord()) {
                            Log.i(TAG,"Date:"+dayNo+",sim2 CsServiceTime is "
                                    +fullMap.get(dayNo).getCsServiceTime2());
                            Log.i(TAG,"Date:"+dayNo+",sim2 PsServiceTime is "
                                    +fullMap.get(dayNo).getPsServiceTime2());
                            if ( 0 != fullMap.get(dayNo).getCsServiceTime2() &&
                                    0 != fullMap.get(dayNo).getPsServiceTime2()) {
                                Log.i(TAG,"Date:"+dayNo+",sim2 NoServiceTime is "
                                        +fullMap.get(dayNo).getNoServiceTime2());
                                Log.i(TAG,"Date:"+dayNo+",sim2 CS NoServiceTime percent is "
                                        + (fullMap.get(dayNo).getNoServiceTime2() * 100
                                                / fullMap.get(dayNo).getCsServiceTime2()));
                                Log.i(TAG,"Date:"+dayNo+",sim2 PS NoServiceTime percent is "
                                        + (fullMap.get(dayNo).getNoServiceTime2() * 100
                                                / fullMap.get(dayNo).getPsServiceTime2()));
                                if ((fullMap.get(dayNo).getNoServiceTime2() > 2400)
                                      && (fullMap.get(dayNo).getNoServiceTime2() * 100
                                      / fullMap.get(dayNo).getCsServiceTime2() > 10)
                                      && ((fullMap.get(dayNo).getNoServiceTime2() * 100
                                            / fullMap.get(dayNo).getPsServiceTime2()) > 10)) {
                                    sim2NoServiceCount++;
                                    Log.i(TAG,"sim2NoServiceCount"+ sim2NoServiceCount);
                                }
                            }
                        }
                    }

                    // The counts accumulate over every key visited so far, in map iteration order,
                    // and the days need not be adjacent. Once score is "1" it is never reset, so
                    // two qualifying days anywhere give "1". For example, SIM1 qualifying on two
                    // separate days is enough.
                    if (sim1NoServiceCount >= 2 || sim2NoServiceCount >= 2){
                        score = "1";
                    }
                    Log.i(TAG, "sim1NoServiceCount\uff1a" + sim1NoServiceCount + ","
                            + "sim2NoServiceCount" + sim2NoServiceCount);
                    // Any exception while building the JSON points, such as one thrown by
                    // JSONObject.put, is rethrown as a bare RuntimeException. That ends the whole
                    // detection call.
                    try {
                        if (null != fullMap.get(dayNo)) {
                            if (signalItem.getIsSim1HasRecord()) {
                                JSONObject sim1NoServiceObject = new JSONObject();
                                // getPercent is called with 0 alongside SIM1's no-service time and
                                // with 1 alongside SIM2's. The result is stored as a float in the
                                // first point of the day.
                                float sim1NoServicePercent = signalItem.getPercent(
                                        fullMap.get(dayNo).getNoServiceTime1(), fullMap, dayNo, 0, false);
                                sim1NoServiceObject.put("Date", showDate);
                                // Each recorded day adds two points to the SIM's array, sharing
                                // Date and support_version 31 but carrying different type labels.
                                // This first point holds the no-service percent.
                                sim1NoServiceObject.put("type", "\u65e0\u670d\u52a1");
                                sim1NoServiceObject.put("support_version", 31);
                                sim1NoServiceObject.put("Value", sim1NoServicePercent);
                                sim1Array.put(sim1NoServiceObject);

                                // getPercent is called again with the same arguments, and the
                                // second point stores its complement. For example, a percent of 12
                                // yields 88 here.
                                int sim1ServicePercent = 100 - signalItem.getPercent(
                                        fullMap.get(dayNo).getNoServiceTime1(), fullMap, dayNo, 0, false);
                                JSONObject sim1ServiceObject = new JSONObject();
                                sim1ServiceObject.put("Date", showDate);
                                sim1ServiceObject.put("type", "\u6709\u670d\u52a1");
                                sim1ServiceObject.put("support_version", 31);
                                sim1ServiceObject.put("Value", sim1ServicePercent);
                                sim1Array.put(sim1ServiceObject);
                            }

                            if (signalItem.getIsSim2HasRecord()) {
                                JSONObject sim2NoServiceObject = new JSONObject();
                                // SIM2's points go to a separate array so each SIM gets its own
                                // chart.
                                float sim2NoServicePercent = signalItem.getPercent(
                                        fullMap.get(dayNo).getNoServiceTime2(), fullMap, dayNo, 1, false);
                                sim2NoServiceObject.put("Date", showDate);
                                sim2NoServiceObject.put("type", "\u65e0\u670d\u52a1");
                                sim2NoServiceObject.put("support_version", 31);
                                sim2NoServiceObject.put("Value", sim2NoServicePercent);
                                sim2Array.put(sim2NoServiceObject);

                                int sim2ServicePercent = 100 - signalItem.getPercent(
                                        fullMap.get(dayNo).getNoServiceTime2(), fullMap, dayNo, 1, false);
                                JSONObject sim2ServiceObject = new JSONObject();
                                sim2ServiceObject.put("Date", showDate);
                                sim2ServiceObject.put("type", "\u6709\u670d\u52a1");
                                sim2ServiceObject.put("support_version", 31);
                                sim2ServiceObject.put("Value", sim2ServicePercent);
                                sim2Array.put(sim2ServiceObject);
                            }
                        }
                    } catch (Exception e) {
                        // The original exception is not attached, so only this stack trace reaches
                        // the caller.
                        throw new RuntimeException();
                    }
                }
            }

            // A chart is added for every SIM with records, even when its array is empty because
            // the map was empty or no key parsed. SIM1 uses chart id 05020201 and SIM2 uses
            // 05020202.
            if (signalItem.getIsSim1HasRecord()) {
                ChartData sim1ChartData = new ChartData();

                sim1ChartData.setChartData(sim1Array.toString());
                sim1ChartData.setChartId("05020201");
                sim1ChartData.setChartVersion("V1.0");
                sim1ChartData.setChartType("01");
                chartlist.add(sim1ChartData);
            }

            if (signalItem.getIsSim2HasRecord()) {
                ChartData sim2ChartData = new ChartData();

                sim2ChartData.setChartData(sim2Array.toString());
                sim2ChartData.setChartId("05020202");
                sim2ChartData.setChartVersion("V1.0");
                sim2ChartData.setChartType("01");
                chartlist.add(sim2ChartData);
            }

            // The error number starts at t3 and becomes t0 once any SIM has a record. It becomes
            // t05020201 when the score is "1", so t3 survives only when both record flags are
            // false.
            ErrorData error = new ErrorData();
            error.setErrorNo("t3");
            if (signalItem.getIsSim1HasRecord() || signalItem.getIsSim2HasRecord()) {
                error.setErrorNo("t0");
                if ("1".equals(score)) {
                    error.setErrorNo("t05020201");
                }
                // Only this branch asks UEIssueJudge for an error type, and charts are attached
                // only together with it.
                UEIssueJudge ueIssueJudge = new UEIssueJudge();
                error.setErrorType(ueIssueJudge.getUeIssue());
                diagnData.setCharts(chartlist);
            }

            // No SIM records at all turns the result into "3" regardless of the loop.
            if ("t3".equals(error.getErrorNo())) {
                score = "3";
            }
            List<ErrorData> errorlist = new ArrayList<ErrorData>();
            errorlist.add(error);

            // This branch sets the item number, version, result and single-entry error list once,
            // after the loop.
            diagnData.setItemNo("050202");
            diagnData.setDiagnosisVersion("V1.0");
            diagnData.setDiagnosisResult(score);
            diagnData.setErrors(errorlist);
            Log.i(TAG, "diagnosisResult" + diagnData.getDiagnosisResult());
        } else {
            Log.i(TAG, "start to performDetection old");
            // SignalItem.oldFullMap is static, so it outlives this call. Once it holds a non-null
            // map, later calls reuse it without reading stampMap again.
            Map<String, SignalItem> oldfullMap=null;
            if (SignalItem.oldFullMap==null){
                SignalItem.oldFullMap=signalItem.OldStampListToSignalItem(
                        stampMap.get("050201"));
                Log.i(TAG, "oldFullMap is null,so creat it");
            }

            // The local map stays null when the cache is null or empty, which skips the loop
            // below. Chart and error output then depend only on the static SIM record flags.
            if (SignalItem.oldFullMap !=null && SignalItem.oldFullMap.size() != 0) {
                oldfullMap = SignalItem.oldFullMap;
                Log.i(TAG, "start to performDetection old oldFullMap.size = "
                        + oldfullMap.size());
            }
            JSONArray sim1Array = new JSONArray();
            JSONArray sim2Array = new JSONArray();
            boolean oldSim1NoSrv = false;
            boolean oldSim2NoSrv = false;
            String oldScore = "0";
            if (oldfullMap != null) {
                for (String dayNo:oldfullMap.keySet()) {
                    LocalDate tempDate;
                    try {
                        tempDate = LocalDate.parse(dayNo, formatter);
                    } catch (DateTimeException e) {
                        Log.e(TAG, "tempDate parse error " + dayNo);
                        continue;
                    }
                    // Here the next two days are used to look up neighbouring entries.
                    // LocalDate.plusDays rolls correctly over month and year ends before the
                    // result is formatted back to yyyyMMdd.
                    String secDay = formatter.format(tempDate.plusDays(1));
                    String trdDay = formatter.format(tempDate.plusDays(2));
                    String oldShowDate = formatterTwo.format(tempDate);
                    Log.i(TAG, "first day:" + dayNo);
                    Log.i(TAG, "second day:" + secDay);
                    Log.i(TAG, "third day:" + trdDay);
                    Log.i(TAG, "oldShowDate:" + oldShowDate);
                    Log.i(TAG, "sim 1 has record? \uff1a" + SignalItem.isOldSim1HasRecord
                            + " ,sim 2 has record? \uff1a" + SignalItem.isOldSim2HasRecord);
                    Log.i(TAG, "oldFullMap.get(dayNo):" + oldfullMap.get(dayNo));
                    Log.i(TAG, "oldFullMap.get(secDay):" + oldfullMap.get(secDay));
                    Log.i(TAG, "oldFullMap.get(trdDay):" + oldfullMap.get(trdDay));
                    // A SIM counts as without service only when three consecutive days exceed the thresholds
                    if ((null != oldfullMap.get(dayNo)) && (null != oldfullMap.get(secDay))
                        && (null != oldfullMap.get(trdDay))) {
                        Log.i(TAG, "oldFullMap.get(dayNo).getOldTotalserviceTime1():"
                                + oldfullMap.get(dayNo).getOldTotalserviceTime1());
                        Log.i(TAG, "oldFullMap.get(secDay).getOldTotalserviceTime1():"
                                + oldfullMap.get(secDay).getOldTotalserviceTime1());
                        Log.i(TAG, "oldFullMap.get(trdDay).getOldTotalserviceTime1():"
                                + oldfullMap.get(trdDay).getOldTotalserviceTime1());
                        Log.i(TAG, "oldFullMap.get(dayNo).getOldNoserviceTime1():"
                                + oldfullMap.get(dayNo).getOldNoserviceTime1());
                        Log.i(TAG, "oldFullMap.get(secDay).getOldNoserviceTime1():"
                                + oldfullMap.get(secDay).getOldNoserviceTime1());
                        Log.i(TAG, "oldFullMap.get(trdDay).getOldNoserviceTime1():"
                                + oldfullMap.get(trdDay).getOldNoserviceTime1());
                        Log.i(TAG, "oldFullMap.get(dayNo).getOldTotalserviceTime2():"
                                + oldfullMap.get(dayNo).getOldTotalserviceTime2());
                        Log.i(TAG, "oldFullMap.get(secDay).getOldTotalserviceTime2():"
                                + oldfullMap.get(secDay).getOldTotalserviceTime2());
                        Log.i(TAG, "oldFullMap.get(trdDay).getOldTotalserviceTime2():"
                                + oldfullMap.get(trdDay).getOldTotalserviceTime2());
                        Log.i(TAG, "oldFullMap.get(dayNo).getOldNoserviceTime2():"
                                + oldfullMap.get(dayNo).getOldNoserviceTime2());
                        Log.i(TAG, "oldFullMap.get(secDay).getOldNoserviceTime2():"
                                + oldfullMap.get(secDay).getOldNoserviceTime2());
                        Log.i(TAG, "oldFullMap.get(trdDay).getOldNoserviceTime2():"
                                + oldfullMap.get(trdDay).getOldNoserviceTime2());

                        // SIM1 needs a record flag, non-zero totals on all three days, and, on the
                        // first day, no-service over 7200, total over 14400 and no-service above
                        // 50 percent of the total. For example, 9000 out of 15000 gives
                        // 900000/15000 = 60, which passes.
                        if (SignalItem.isOldSim1HasRecord && oldfullMap.get(dayNo).
                                getOldTotalserviceTime1() != 0 && oldfullMap.get(secDay).
                                getOldTotalserviceTime1() != 0 && oldfullMap.get(trdDay).
                                getOldTotalserviceTime1() != 0
                                && oldfullMap.get(dayNo).getOldNoserviceTime1()
                                > 7200 && oldfullMap.get(dayNo)
                                .getOldTotalserviceTime1() > 14400
                                && (oldfullMap.get(dayNo).getOldNoserviceTime1() * 100
                                / oldfullMap.get(dayNo).getOldTotalserviceTime1()) > 50) {
                            Log.i(TAG, "sim1 dayNo percent:" + (oldfullMap.get(dayNo)
                                    .getOldNoserviceTime1() * 100
                                    / oldfullMap.get(dayNo).getOldTotalserviceTime1()));
                            // The second and third days are checked with the same thresholds in
                            // nested order, so one failing day stops the chain for this starting
                            // key.
                            if (oldfullMap.get(secDay).getOldNoserviceTime1()
                                    > 7200 && oldfullMap.get(secDay).
                                    getOldTotalserviceTime1() > 14400
                                    && (oldfullMap.get(secDay).getOldNoserviceTime1() * 100
                                    / oldfullMap.get(secDay).getOldTotalserviceTime1()) > 50) {
                                Log.i(TAG, "sim1 secDay percent:" + (oldfullMap.get(secDay)
                                        .getOldNoserviceTime1() * 100
                                        / oldfullMap.get(secDay).getOldTotalserviceTime1()));
                                if (oldfullMap.get(trdDay).getOldNoserviceTime1()
                                        > 7200 && oldfullMap.get(trdDay).
                                        getOldTotalserviceTime1() > 14400
                                        && (oldfullMap.get(trdDay).getOldNoserviceTime1() * 100
                                        / oldfullMap.get(trdDay).getOldTotalserviceTime1()) > 50) {
                                    Log.i(TAG, "sim1 trdDay percent:" + (oldfullMap.get(trdDay)
                                            .getOldNoserviceTime1() * 100
                                            / oldfullMap.get(trdDay).getOldTotalserviceTime1()));
                                    // The flag is never cleared, so a single qualifying three-day
                                    // window makes SIM1 flagged for the rest of the loop.
                                    oldSim1NoSrv = true;
                                }
                            }
                        }
                        // SIM2 uses the identical three-day rule on its own fields. The check
                        // against the static isOldSim2HasRecord flag comes first.
                        if (SignalItem.isOldSim2HasRecord
                                && oldfullMap.get(dayNo).
                                getOldTotalserviceTime2() != 0
                                && oldfullMap.get(secDay).
                                getOldTotalserviceTime2() != 0
                                && oldfullMap.get(trdDay).
                                getOldTotalserviceTime2() != 0
                                && oldfullMap.get(dayNo).getOldNoserviceTime2()
                                > 7200 && oldfullMap.get(dayNo)
                                .getOldTotalserviceTime2() > 14400
                                && (oldfullMap.get(dayNo).getOldNoserviceTime2() * 100
                                / oldfullMap.get(dayNo).getOldTotalserviceTime2()) > 50) {
                            Log.i(TAG, "sim2 dayNo percent:" + (oldfullMap.get(dayNo)
                                    .getOldNoserviceTime2() * 100
                                    / oldfullMap.get(dayNo).getOldTotalserviceTime2()));
                            if (oldfullMap.get(secDay).getOldNoserviceTime2()
                                    > 7200 && oldfullMap.get(secDay).
                                    getOldTotalserviceTime2() > 14400
                                    && (oldfullMap.get(secDay).getOldNoserviceTime2() * 100
                                    / oldfullMap.get(secDay).getOldTotalserviceTime2()) > 50) {
                                Log.i(TAG, "sim2 secDay percent:" + (oldfullMap.get(secDay)
                                        .getOldNoserviceTime2() * 100
                                        / oldfullMap.get(secDay).getOldTotalserviceTime2()));
                                if (oldfullMap.get(trdDay)
                                        .getOldNoserviceTime2() > 7200 && oldfullMap.get(trdDay).
                                        getOldTotalserviceTime2() > 14400
                                        && (oldfullMap.get(trdDay).getOldNoserviceTime2() * 100
                                        / oldfullMap.get(trdDay).getOldTotalserviceTime2()) > 50) {
                                    Log.i(TAG, "sim2 trdDay percent:" + (oldfullMap.get(trdDay).
                                            getOldNoserviceTime2() * 100
                                            / oldfullMap.get(trdDay).getOldTotalserviceTime2()));
                                    oldSim2NoSrv = true;
                                }
                            }
                        }
                    }

                    // The old result is "1" only when SIM1 is flagged and either SIM2 has no
                    // record or SIM2 is flagged too. SIM2 flagged alone while SIM1 has records
                    // leaves "0".
                    if ((oldSim1NoSrv && !SignalItem.isOldSim2HasRecord)
                            || (oldSim1NoSrv && oldSim2NoSrv)) {
                        oldScore = "1";
                    }
                    Log.i(TAG, "oldSim1NoSrv = \uff1a" + oldSim1NoSrv + ",oldSim2NoSrv = "
                            + oldSim2NoSrv);

                    diagnData.setItemNo("050202");
                    diagnData.setDiagnosisResult(oldScore);
                    diagnData.setDiagnosisVersion("V1.0");
                    try {
                        if (null != oldfullMap.get(dayNo)) {
                            if (SignalItem.isOldSim1HasRecord) {
                                JSONObject sim1NoServiceObject = new JSONObject();
                                // getOldPercent receives the day's no-service and total times
                                // directly. The service point below stores 100 minus that value,
                                // so, for example, 60 becomes 40.
                                int sim1NoServicePercent = signalItem.getOldPercent(
                                        oldfullMap.get(dayNo).getOldNoserviceTime1(),
                                        oldfullMap.get(dayNo).getOldTotalserviceTime1());
                                // Points are built for every parsed day that has an entry, whether
                                // or not its neighbouring days exist. Only the flags above require
                                // all three days.
                                sim1NoServiceObject.put("Date", oldShowDate);
                                Log.i(TAG, "oldShowDate= \uff1a" + sim1NoServiceObject.get("Date"));
                                sim1NoServiceObject.put("type", "\u65e0\u670d\u52a1");
                                sim1NoServiceObject.put("support_version", 31);
                                sim1NoServiceObject.put("Value", sim1NoServicePercent);
                                sim1Array.put(sim1NoServiceObject);

                                JSONObject sim1ServiceObject = new JSONObject();
                                sim1ServiceObject.put("Date", oldShowDate);
                                sim1ServiceObject.put("type", "\u6709\u670d\u52a1");
                                sim1ServiceObject.put("support_version", 31);
                                sim1ServiceObject.put("Value", (100 - sim1NoServicePercent));
                                sim1Array.put(sim1ServiceObject);
                            }

                            // SIM2 points are built the same way into their own array.
                            if (SignalItem.isOldSim2HasRecord) {
                                JSONObject sim2NoServiceObject = new JSONObject();
                                int sim2NoServicePercent = signalItem.getOldPercent(
                                        oldfullMap.get(dayNo).getOldNoserviceTime2(),
                                        oldfullMap.get(dayNo).getOldTotalserviceTime2());
                                sim2NoServiceObject.put("Date", oldShowDate);
                                sim2NoServiceObject.put("type", "\u65e0\u670d\u52a1");
                                sim2NoServiceObject.put("support_version", 31);
                                sim2NoServiceObject.put("Value", sim2NoServicePercent);
                                sim2Array.put(sim2NoServiceObject);

                                JSONObject sim2ServiceObject = new JSONObject();
                                sim2ServiceObject.put("Date", oldShowDate);
                                sim2ServiceObject.put("type", "\u6709\u670d\u52a1");
                                sim2ServiceObject.put("support_version", 31);
                                sim2ServiceObject.put("Value", (100 - sim2NoServicePercent));
                                sim2Array.put(sim2ServiceObject);
                            }
                        }
                    } catch (Exception e) {
                        // As in the other branch, any failure while building points ends the call
                        // with a RuntimeException that carries no message or cause.
                        throw new RuntimeException();
                    }
                }
            }

            // Chart ids match the new branch: 05020201 for SIM1 and 05020202 for SIM2. They are
            // added whenever the static record flag is set, even if no points were built.
            if (SignalItem.isOldSim1HasRecord) {
                ChartData sim1ChartData = new ChartData();

                sim1ChartData.setChartData(sim1Array.toString());
                sim1ChartData.setChartId("05020201");
                sim1ChartData.setChartVersion("V1.0");
                sim1ChartData.setChartType("01");
                chartlist.add(sim1ChartData);
            }

            if (SignalItem.isOldSim2HasRecord) {
                ChartData sim2ChartData = new ChartData();

                sim2ChartData.setChartData(sim2Array.toString());
                sim2ChartData.setChartId("05020202");
                sim2ChartData.setChartVersion("V1.0");
                sim2ChartData.setChartType("01");
                chartlist.add(sim2ChartData);
            }

            // This branch follows the same t3, t0, t05020201 progression but sets no error type.
            // Charts are attached only when a static record flag is set.
            ErrorData error = new ErrorData();
            error.setErrorNo("t3");
            if (SignalItem.isOldSim1HasRecord || SignalItem.isOldSim2HasRecord) {
                error.setErrorNo("t0");
                if ("1".equals(oldScore)) {
                    error.setErrorNo("t05020201");
                }
                diagnData.setCharts(chartlist);
            }

            // With no recorded SIM, the old result also becomes "3".
            if ("t3".equals(error.getErrorNo())) {
                oldScore = "3";
            }
            List<ErrorData> errorlist = new ArrayList<ErrorData>();
            errorlist.add(error);

            // These assignments run after the loop, so they give the values the returned object
            // carries.
            diagnData.setItemNo("050202");
            diagnData.setDiagnosisVersion("V1.0");
            diagnData.setDiagnosisResult(oldScore);
            diagnData.setErrors(errorlist);
            Log.i(TAG, "diagnosisResult : " + diagnData.getDiagnosisResult());
        }
        // The same DiagnosisData is returned from either branch, carrying the fields that branch
        // set.
        return diagnData;
    }
}
