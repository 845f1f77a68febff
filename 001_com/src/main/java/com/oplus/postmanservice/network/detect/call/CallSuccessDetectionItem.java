/*
 * Judges how reliably the device places, receives and holds calls over recent days, using
 * telephony stamp events. The result is a DiagnosisData with a verdict, an error code and three
 * nine-day charts. diagnose first broadcasts an IMS recovery action, then picks a path by a
 * platform feature flag. On the old platform, 050101 KPI and drop records are judged by an overall
 * failure ratio. Otherwise, 053100 KPI records give per-day call totals, and 053101 to 053106
 * failure and drop records are labelled as phone or network problems and judged by counts and
 * per-day ratios. Both paths fill instance counters and a per-day map that buildCharts then reads.
 */
package com.oplus.postmanservice.network.detect.call;

import android.content.Intent;
import android.text.TextUtils;

import com.android.internal.telephony.OplusFeatureHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.ChartData;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.network.detect.DetectionItem;
import com.oplus.postmanservice.network.detect.UEIssueJudge;
import com.oplus.wrapper.os.SystemProperties;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The counters and maps below start at the constructor's values and diagnose only ever adds to
 * them, so a second diagnose call on the same instance builds on the first call's totals.
 */
public class CallSuccessDetectionItem extends DetectionItem {

    /**
     * Total calls counted on the old-platform path only: KPI deltas plus one per drop record. The
     * new path never changes it, and only the old-path ratio check reads it.
     */
    public int mCallCount;
    /**
     * MT failures across all days. On the old path this grows by KPI deltas; on the new path it
     * grows by one per 053101 or 053102 record containing COMMIT. It fills the second slot of the
     * error params.
     */
    public int mCallFailCountMT;
    /**
     * MO failures across all days, from KPI deltas on the old path or one per 053103/053104 record
     * with content on the new path; it fills the first slot of the error params.
     */
    public int mCallFailCountMO;
    /**
     * Drops across all days; it fills the third slot of the error params.
     */
    public int mDropCount;
    /**
     * Number of labelled failure records per reason label across all days. The verdict reads it
     * back with literal label strings, so keys must match those texts exactly.
     */
    public final Map<String, Integer> mCallCountMap = new HashMap<>();
    /**
     * Per-day CallQualityData keyed by a yyyyMMdd string. Each update removes the day's entry,
     * changes it and puts it back, so there is one object per day. The window checks and
     * buildCharts look days up by formatting now minus whole days.
     */
    public final Map<String, CallQualityData> mCallDataMap = new HashMap<>();
    /**
     * Hour cutoff for KPI stamps; the comparisons in diagnose spell out "01" directly.
     */
    public final String KPI_TIME;
    /**
     * The reason labels double as keys in mCallCountMap and in each day's mErrorReason. The
     * verdict reads them back by their literal text, so a label's text and those literals go
     * together.
     */
    public final String NETWORK_PROBLEM;
    public final String OUR_UNSURE_PROBLEM;
    public final String SIM_CARD_PROBLEM;
    public final String PHONE_PROBLEM_HIGH_PROBABILITY;
    public final String PHONE_PROBLEM;
    public final String NOT_FINISH_STAMP_KEY_NODE_PROBLEM;
    public final long mOneDayToLong;
    /**
     * Broadcast action sent at the start of every diagnose call, before any stamp data is
     * examined.
     */
    public final String AFTER_SALES_IMS_RECOVERY;

    public CallSuccessDetectionItem() {
        this.mCallCount = 0;
        this.mCallFailCountMT = 0;
        this.mCallFailCountMO = 0;
        this.mDropCount = 0;
        this.KPI_TIME = "01";
        this.NETWORK_PROBLEM = "Network problem";
        this.OUR_UNSURE_PROBLEM = "Uncertain problem";
        this.SIM_CARD_PROBLEM = "SIM card problem";
        this.PHONE_PROBLEM_HIGH_PROBABILITY = "High probability mobile phone problem";
        this.PHONE_PROBLEM = "Phone problem";
        this.NOT_FINISH_STAMP_KEY_NODE_PROBLEM = "No Problem";
        // 24 * 60 * 60 * 1000 = 86400000 ms in one day. The day windows below step back by this
        // many ms a day.
        this.mOneDayToLong = 86400000L;
        this.AFTER_SALES_IMS_RECOVERY = "com.oplus.postmanservice.action.IMS_RECOVERY_ACTION";
        // Registers, in the inherited eventIds list, the ids that diagnose looks up in stampData.
        // 053100 holds KPI totals, 053101/053102 are MT failures, 053103/053104 MO failures and
        // 053105/053106 drops; 050101 is read on the old platform.
        this.eventIds.add("053100");
        this.eventIds.add("053101");
        this.eventIds.add("053102");
        this.eventIds.add("053103");
        this.eventIds.add("053104");
        this.eventIds.add("053105");
        this.eventIds.add("053106");
        this.eventIds.add("050101");
    }

    @Override
    public DiagnosisData diagnose(Map stampData) {
        DiagnosisData diagnoseData = new DiagnosisData();
        logDebug("stampData =" + stampData.toString());
        long milliSecondsNow = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // Day strings are fixed-width yyyyMMdd digits, so the string compareTo calls below order
        // them the same way as the dates they name.
        String currentDay = sdf.format(Long.valueOf(milliSecondsNow));
        Intent intent = new Intent(this.AFTER_SALES_IMS_RECOVERY);
        // The recovery broadcast goes out on both paths, whether or not stampData holds any
        // events.
        ContextUtils.getContext().sendBroadcast(intent);
        logDebug("trigger after sales ims recovery");
        logDebug("isOldPlatform = " + OplusFeatureHelper.getInstance().hasFeature("oplus.software.radio.diagnosis_old_platform"));
        // The old-platform block always returns, so the new-platform code after it runs only when
        // the feature is absent.
        if (OplusFeatureHelper.getInstance().hasFeature("oplus.software.radio.diagnosis_old_platform")) {
            // A missing 050101 key gives null and skips the loop. The verdict then comes from zero
            // counts, result "0" with error "0".
            List<StampEvent> recordEvents = (List<StampEvent>) stampData.get("050101");
            logDebug("050101: recordEvents = " + recordEvents);
            if (recordEvents != null) {
                for (StampEvent event : recordEvents) {
                    // Each event's log map is JSON parsed into a string-keyed map; an event whose
                    // map parses to null is skipped by the check below.
                    Map<String, Object> logMap = new Gson().fromJson(event.getLogMap(), new TypeToken<HashMap<String, Object>>() {
                    }.getType());
                    String dayno = event.getDayNo();
                    String hour = event.getHour();
                    logDebug(" 050101 dayno = " + dayno + "hour = " + hour + "hour.compareTo(KPI_TIME) = " + hour.compareTo("01") + "dayno.compareTo(currentDay) = " + dayno.compareTo(currentDay));
                    if (logMap != null) {
                        // Records with mo_mt_drop_rate carry cumulative KPI counts; every other
                        // 050101 record is treated as a possible drop report.
                        if (logMap.containsKey("mo_mt_drop_rate")) {
                            // KPI records logged before KPI_TIME are counted for the previous day
                            if (dayno.compareTo(currentDay) <= 0 && hour.compareTo("01") <= -1) {
                                // Only KPI records stamped before hour "01" reach this point,
                                // which for two-digit hours means "00". Later KPI records and
                                // records dated after today are ignored.
                                try {
                                    // This moves to the previous calendar day, so 20240301
                                    // becomes 20240229. If parsing fails, the unshifted day is
                                    // kept.
                                    dayno = previousDay(dayno);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                // The rate value is loose key/value text; extractField pulls each
                                // counter from it, so '{"mCallSuccessNumberMO":12,...}' yields
                                // "12" for that key.
                                String dropRate = (String) logMap.getOrDefault("mo_mt_drop_rate", "");
                                CallQualityData callQualityData = new CallQualityData();
                                if (dropRate != null) {
                                    // Records for the same day merge into one object. It is
                                    // removed here and put back after the update.
                                    if (this.mCallDataMap.containsKey(dayno) && this.mCallDataMap.get(dayno) != null) {
                                        callQualityData = this.mCallDataMap.get(dayno);
                                        this.mCallDataMap.remove(dayno);
                                    }
                                    // The day's previous totals are kept so that the global
                                    // counters grow only by what this record adds, not by the
                                    // whole accumulated day.
                                    int previousCallNumber = callQualityData.mCallNumber;
                                    int previousFailMO = callQualityData.mCallFailNumberMO;
                                    int previousFailMT = callQualityData.mCallFailNumberMT;
                                    // The four parses run in order. A missing field makes
                                    // extractField return "", and parseInt then throws, so fields
                                    // parsed before it stay added and later ones are skipped for
                                    // this record.
                                    try {
                                        callQualityData.mCallSuccessNumberMO += Integer.parseInt(extractField(dropRate, "mCallSuccessNumberMO"));
                                        callQualityData.mCallSuccessNumberMT += Integer.parseInt(extractField(dropRate, "mCallSuccessNumberMT"));
                                        callQualityData.mCallFailNumberMO += Integer.parseInt(extractField(dropRate, "mCallFailNumberMO"));
                                        callQualityData.mCallFailNumberMT += Integer.parseInt(extractField(dropRate, "mCallFailNumberMT"));
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    int successNumber = callQualityData.mCallSuccessNumberMO + callQualityData.mCallSuccessNumberMT;
                                    int failNumberMO = callQualityData.mCallFailNumberMO;
                                    int failNumberMT = callQualityData.mCallFailNumberMT;
                                    // The day's call number is recomputed from the accumulated
                                    // success and failure fields; drop counts are not part of it.
                                    int callNumber = callQualityData.mCallNumber = successNumber + failNumberMO + failNumberMT;
                                    // If a day already held 5 calls and this record adds 3
                                    // successes and 1 MO failure, callNumber becomes 9. mCallCount
                                    // then rises by 4 and mCallFailCountMO by 1.
                                    this.mCallCount += callNumber - previousCallNumber;
                                    this.mCallFailCountMO += failNumberMO - previousFailMO;
                                    this.mCallFailCountMT += failNumberMT - previousFailMT;
                                    this.mCallDataMap.put(dayno, callQualityData);
                                    logDebug("050101 kpi: dayno = " + dayno + " mCallSuccessNumberMO = " + callQualityData.mCallSuccessNumberMO
                                            + " mCallSuccessNumberMT = " + callQualityData.mCallSuccessNumberMT + " mCallFailNumberMO = " + callQualityData.mCallFailNumberMO
                                            + " mCallFailNumberMT =" + callQualityData.mCallFailNumberMT);
                                }
                            }
                        } else {
                            // Drop reports are not filtered by hour or shifted to the previous
                            // day; each one counts on its own dayno.
                            CallQualityData callQualityData = new CallQualityData();
                            if (this.mCallDataMap.containsKey(dayno) && this.mCallDataMap.get(dayno) != null) {
                                callQualityData = this.mCallDataMap.get(dayno);
                                this.mCallDataMap.remove(dayno);
                            }
                            // The MO and MT key groups are checked independently, so a record
                            // holding keys from both adds two drops and two calls.
                            if (logMap.containsKey("mo_call_drop") || logMap.containsKey("mo_drop")) {
                                logDebug("mo drop number ++");
                                this.mDropCount++;
                                this.mCallCount++;
                                callQualityData.mDropNumber++;
                                // Drop records pass 3 to addRecord, as new-path drops do; MO
                                // failures pass 1 and MT failures 2.
                                callQualityData.addRecord(this.NETWORK_PROBLEM, event.getTimeStamp(), "MO_CALL_DROP", 3);
                            }
                            if (logMap.containsKey("mt_call_drop") || logMap.containsKey("mt_fail_after_page")
                                    || logMap.containsKey("ims_mt_call_missed")) {
                                logDebug("mt drop number ++");
                                this.mDropCount++;
                                this.mCallCount++;
                                callQualityData.mDropNumber++;
                                callQualityData.addRecord(this.NETWORK_PROBLEM, event.getTimeStamp(), "MT_CALL_DROP", 3);
                            }
                            this.mCallDataMap.put(dayno, callQualityData);
                        }
                    }
                }
            }
            ErrorData errorData = new ErrorData();
            // FALSE makes buildCharts use the parsed success counts instead of deriving them from
            // call totals.
            diagnoseData.setCharts(buildCharts(Boolean.FALSE));
            diagnoseData.setItemNo("050101");
            // The instance is discarded; getReason is called on the class, and its result is set
            // as the error type on both paths.
            new UEIssueJudge();
            errorData.setErrorType(UEIssueJudge.getReason());
            logDebug("mCallCount =" + this.mCallCountMap.toString());
            // Params order is MO failures, MT failures, drops, the same as on the new path.
            String[] params = {String.valueOf(this.mCallFailCountMO), String.valueOf(this.mCallFailCountMT), String.valueOf(this.mDropCount)};
            int failCountMO = this.mCallFailCountMO;
            int failCountMT = this.mCallFailCountMT;
            int dropCount = this.mDropCount;
            if (failCountMO + failCountMT + dropCount > 0) {
                int callCount = this.mCallCount;
                // With Java precedence this reads (callCount > 10 and rate > 8) or rate > 15, with
                // the rate as a truncated integer percent. For example, 3 failures in 20 calls
                // gives 15, which trips the first test. 2 in 10 gives 20 and trips the second. 1
                // in 10 gives 10, which passes neither.
                if (callCount > 10 && (failCountMO + failCountMT + dropCount) * 100 / callCount > 8
                        || (failCountMO + failCountMT + dropCount) * 100 / callCount > 15) {
                    diagnoseData.setDiagnosisResult("1");
                    errorData.setErrorNo("05010143");
                    errorData.setParams(params);
                    diagnoseData.setErrors(Arrays.asList(errorData));
                    return diagnoseData;
                }
                diagnoseData.setDiagnosisResult("0");
                errorData.setErrorNo("05010144");
                errorData.setParams(params);
                diagnoseData.setErrors(Arrays.asList(errorData));
                return diagnoseData;
            }
            // With no failures or drops the error number is "0" and no params are set.
            diagnoseData.setDiagnosisResult("0");
            errorData.setErrorNo("0");
            diagnoseData.setErrors(Arrays.asList(errorData));
            return diagnoseData;
        }
        // New path: 053100 records supply the day's total MO and MT call attempts.
        List<StampEvent> mCallSuccessStampEvents = (List<StampEvent>) stampData.get("053100");
        logDebug("053100: recordEvents = " + mCallSuccessStampEvents);
        if (mCallSuccessStampEvents != null) {
            for (StampEvent event : mCallSuccessStampEvents) {
                Map<String, Object> logMap = new Gson().fromJson(event.getLogMap(), new TypeToken<HashMap<String, Object>>() {
                }.getType());
                String dayno = event.getDayNo();
                String hour = event.getHour();
                logDebug(" 053100 dayno = " + dayno + "hour = " + hour + "hour.compareTo(KPI_TIME) = " + hour.compareTo("01") + "dayno.compareTo(currentDay) = " + dayno.compareTo(currentDay));
                // KPI records logged before KPI_TIME are counted for the previous day
                if (logMap != null && dayno.compareTo(currentDay) <= 0 && hour.compareTo("01") <= -1) {
                    // These KPI records follow the same cutoff as the old path: hour before "01",
                    // dated today or earlier, and counted for the previous day.
                    try {
                        dayno = previousDay(dayno);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    logDebug("logMap = " + logMap.toString());
                    CallQualityData callQualityData = new CallQualityData();
                    if (this.mCallDataMap.containsKey(dayno) && this.mCallDataMap.get(dayno) != null) {
                        callQualityData = this.mCallDataMap.get(dayno);
                        this.mCallDataMap.remove(dayno);
                    }
                    // Each counter must be a numeric string, and absent keys count as 0. Here no
                    // catch surrounds the parses, so a non-numeric value ends diagnose with
                    // NumberFormatException. For example, ImsMoC "4" and MoC_All "1" with no SaMoC
                    // add 5 MO calls.
                    callQualityData.mCallNumberMO = callQualityData.mCallNumberMO + Integer.parseInt((String) logMap.getOrDefault("ImsMoC", "0")) + Integer.parseInt((String) logMap.getOrDefault("MoC_All", "0")) + Integer.parseInt((String) logMap.getOrDefault("SaMoC", "0"));
                    callQualityData.mCallNumberMT = callQualityData.mCallNumberMT + Integer.parseInt((String) logMap.getOrDefault("LIpMtInvC", "0")) + Integer.parseInt((String) logMap.getOrDefault("1xCsPgC", "0")) + Integer.parseInt((String) logMap.getOrDefault("GtwCsPgC", "0")) + Integer.parseInt((String) logMap.getOrDefault("NrIpMtInvC", "0"));
                    // mCallNumber is the day's total attempts. buildCharts subtracts failures from
                    // it to get successes, and the network ratio divides by it.
                    callQualityData.mCallNumber = callQualityData.mCallNumberMO + callQualityData.mCallNumberMT;
                    this.mCallDataMap.put(dayno, callQualityData);
                    logDebug("053100: dayno =" + dayno + " mCallNumberMO = " + callQualityData.mCallNumberMO + " mCallNumberMT =" + callQualityData.mCallNumberMT + " mCallNumber =" + callQualityData.mCallNumber);
                }
            }
        }
        // This second pass walks every list in stampData, including the 053100 and 050101 lists.
        // Those events match no failure id, so they leave the reason empty but still create an
        // empty entry for their day.
        Iterator<List<StampEvent>> it = stampData.values().iterator();
        while (it.hasNext()) {
            for (StampEvent event : it.next()) {
                Map<String, Object> logMap = new Gson().fromJson(event.getLogMap(), new TypeToken<HashMap<String, Object>>() {
                }.getType());
                String dayno = event.getDayNo();
                logDebug(" event dayno = " + dayno + " dayno.compareTo(currentDay) = " + dayno.compareTo(currentDay));
                // Unlike the KPI pass, no hour cutoff or day shift applies; only events dated
                // after today are skipped.
                if (logMap != null && dayno.compareTo(currentDay) <= 0) {
                    CallQualityData callQualityData = new CallQualityData();
                    if (this.mCallDataMap.containsKey(dayno) && this.mCallDataMap.get(dayno) != null) {
                        callQualityData = this.mCallDataMap.get(dayno);
                        this.mCallDataMap.remove(dayno);
                    }
                    String failReason;
                    // Events other than MT failures start with an empty reason, which the MO and
                    // drop blocks below may overwrite.
                    if (!"053101".equals(event.getEventId()) && !"053102".equals(event.getEventId())) {
                        failReason = "";
                    } else {
                        String parameterLine = ((String) logMap.getOrDefault("content", "")).replace("\\\"", "\"");
                        String keylog = (String) logMap.getOrDefault("keylog", "");
                        // MT failure text without COMMIT is not counted. The day's object is still
                        // put back before continue, because it was removed from the map above.
                        if (!parameterLine.contains("COMMIT")) {
                            this.mCallDataMap.put(dayno, callQualityData);
                            continue;
                        }
                        // Keeps the text after the commit marker; if the marker is absent, the
                        // whole line is kept.
                        List<String> split = Arrays.asList(parameterLine.split("053101".equals(event.getEventId())
                                ? "MODEM_IMS_MT_CALL_COMMIT" : "MODEM_CS_MT_CALL_COMMIT"));
                        if (split.size() > 1) {
                            parameterLine = split.get(1);
                        }
                        extractField(parameterLine, "client_end_cause");
                        extractField(parameterLine, "cause");
                        extractField(parameterLine, "rrcCause");
                        extractField(parameterLine, "emmCause");
                        extractField(parameterLine, "preciseCause");
                        // Whatever isNotMtPlatform returns, the reason ends as Phone problem when
                        // keylog contains the modem crash marker, and as Network problem
                        // otherwise.
                        if ("053101".equals(event.getEventId()) && isNotMtPlatform()) {
                            if (keylog.contains("CALL_MODEM_CRASH_KEYLOG")) {
                                failReason = this.PHONE_PROBLEM;
                            } else {
                                failReason = this.NETWORK_PROBLEM;
                            }
                        } else {
                            failReason = "";
                        }
                        if ("053101".equals(event.getEventId()) && !isNotMtPlatform()) {
                            if (keylog.contains("CALL_MODEM_CRASH_KEYLOG")) {
                                failReason = this.PHONE_PROBLEM;
                            } else {
                                failReason = this.NETWORK_PROBLEM;
                            }
                        }
                        if ("053102".equals(event.getEventId()) && isNotMtPlatform()) {
                            if (keylog.contains("CALL_MODEM_CRASH_KEYLOG")) {
                                failReason = this.PHONE_PROBLEM;
                            } else {
                                failReason = this.NETWORK_PROBLEM;
                            }
                        }
                        if ("053102".equals(event.getEventId()) && !isNotMtPlatform()) {
                            if (keylog.contains("CALL_MODEM_CRASH_KEYLOG")) {
                                failReason = this.PHONE_PROBLEM;
                            } else {
                                failReason = this.NETWORK_PROBLEM;
                            }
                        }
                        // The event id picks the IMS or CS type label; MT failures pass 2 to
                        // addRecord.
                        String disconnectsType = "053101".equals(event.getEventId()) ? "IMS_MT_FAIL" : "CS_MT_FAIL";
                        this.mCallFailCountMT++;
                        callQualityData.mCallFailNumberMT++;
                        callQualityData.addRecord(failReason, event.getTimeStamp(), disconnectsType, 2);
                        logDebug("053101 && 053102: mCallFailNumberMT =" + callQualityData.mCallFailNumberMT + "reason =" + failReason);
                    }
                    // MO failures count only when the log map has a content key; otherwise this
                    // block is skipped and the reason stays empty.
                    if (("053103".equals(event.getEventId()) || "053104".equals(event.getEventId())) && logMap.containsKey("content")) {
                        String jsonContent = (String) logMap.get("content");
                        String keylog = (String) logMap.getOrDefault("keylog", "");
                        String parameterLine = jsonContent.replace("\\\"", "\"");
                        List<String> split = new ArrayList<>();
                        split = Arrays.asList(parameterLine.split("053103".equals(event.getEventId())
                                ? "IMS_MO_FAIL_COMMIT" : "CS_MO_FAIL_COMMIT"));
                        if (split.size() > 1) {
                            parameterLine = split.get(1);
                        }
                        extractField(parameterLine, "client_end_cause");
                        extractField(parameterLine, "cause");
                        extractField(parameterLine, "rrcCause");
                        extractField(parameterLine, "emmCause");
                        extractField(parameterLine, "preciseCause");
                        // As with MT failures, the crash marker in keylog gives Phone problem, and
                        // any other keylog gives Network problem on either platform.
                        if ("053103".equals(event.getEventId()) && isNotMtPlatform()) {
                            if (keylog.contains("CALL_MODEM_CRASH_KEYLOG")) {
                                failReason = this.PHONE_PROBLEM;
                            } else {
                                failReason = this.NETWORK_PROBLEM;
                            }
                        }
                        if ("053103".equals(event.getEventId()) && !isNotMtPlatform()) {
                            if (keylog.contains("CALL_MODEM_CRASH_KEYLOG")) {
                                failReason = this.PHONE_PROBLEM;
                            } else {
                                failReason = this.NETWORK_PROBLEM;
                            }
                        }
                        if ("053104".equals(event.getEventId()) && isNotMtPlatform()) {
                            if (keylog.contains("CALL_MODEM_CRASH_KEYLOG")) {
                                failReason = this.PHONE_PROBLEM;
                            } else {
                                failReason = this.NETWORK_PROBLEM;
                            }
                        }
                        if ("053104".equals(event.getEventId()) && !isNotMtPlatform()) {
                            if (keylog.contains("CALL_MODEM_CRASH_KEYLOG")) {
                                failReason = this.PHONE_PROBLEM;
                            } else {
                                failReason = this.NETWORK_PROBLEM;
                            }
                        }
                        // MO failures pass 1 to addRecord, with the IMS or CS label chosen by
                        // event id.
                        String disconnectsType = "053103".equals(event.getEventId()) ? "IMS_MO_FAIL" : "CS_MO_FAIL";
                        this.mCallFailCountMO++;
                        callQualityData.mCallFailNumberMO++;
                        callQualityData.addRecord(failReason, event.getTimeStamp(), disconnectsType, 1);
                        logDebug("053103 && 053104: mCallFailNumberMO =" + callQualityData.mCallFailNumberMO + "reason =" + failReason);
                    }
                    // Drops also need a content key to be counted.
                    if (("053105".equals(event.getEventId()) || "053106".equals(event.getEventId())) && logMap.containsKey("content")) {
                        String jsonContent = (String) logMap.get("content");
                        String keylog = (String) logMap.getOrDefault("keylog", "");
                        String parameterLine = jsonContent.replace("\\\"", "\"");
                        List<String> split = new ArrayList<>();
                        logDebug("053105 && 053106 keylog =" + keylog + "logMap" + logMap.toString());
                        split = Arrays.asList(parameterLine.split("053105".equals(event.getEventId())
                                ? "IMS_CALL_DROP_COMMIT" : "CS_CALL_DROP_COMMIT"));
                        if (split.size() > 1) {
                            parameterLine = split.get(1);
                        }
                        extractField(parameterLine, "client_end_cause");
                        extractField(parameterLine, "cause");
                        extractField(parameterLine, "rrcCause");
                        extractField(parameterLine, "emmCause");
                        extractField(parameterLine, "preciseCause");
                        // The crash-marker rule used for failures applies to drops too.
                        if ("053105".equals(event.getEventId()) && isNotMtPlatform()) {
                            if (keylog.contains("CALL_MODEM_CRASH_KEYLOG")) {
                                failReason = this.PHONE_PROBLEM;
                            } else {
                                failReason = this.NETWORK_PROBLEM;
                            }
                        }
                        if ("053105".equals(event.getEventId()) && !isNotMtPlatform()) {
                            if (keylog.contains("CALL_MODEM_CRASH_KEYLOG")) {
                                failReason = this.PHONE_PROBLEM;
                            } else {
                                failReason = this.NETWORK_PROBLEM;
                            }
                        }
                        if ("053106".equals(event.getEventId()) && isNotMtPlatform()) {
                            if (keylog.contains("CALL_MODEM_CRASH_KEYLOG")) {
                                failReason = this.PHONE_PROBLEM;
                            } else {
                                failReason = this.NETWORK_PROBLEM;
                            }
                        }
                        if ("053106".equals(event.getEventId()) && !isNotMtPlatform()) {
                            if (keylog.contains("CALL_MODEM_CRASH_KEYLOG")) {
                                failReason = this.PHONE_PROBLEM;
                            } else {
                                failReason = this.NETWORK_PROBLEM;
                            }
                        }
                        String dropType = "053105".equals(event.getEventId()) ? "VOLTE_CALL_DROP" : "CS_CALL_DROP";
                        // New-path drops raise mDropCount but not mCallCount, which this path
                        // never reads.
                        this.mDropCount++;
                        callQualityData.mDropNumber++;
                        callQualityData.addRecord(failReason, event.getTimeStamp(), dropType, 3);
                        logDebug("053105 && 053106: mDropNumber =" + callQualityData.mDropNumber + " reason =" + failReason);
                    }
                    // Each labelled record adds one to the global tally for its reason and one to
                    // the day's mErrorReason. Events left with an empty reason add nothing.
                    if (!failReason.isEmpty()) {
                        int count2 = this.mCallCountMap.getOrDefault(failReason, 0).intValue() + 1;
                        int reasonCount = ((Integer) callQualityData.mErrorReason.getOrDefault(failReason, 0)).intValue() + 1;
                        callQualityData.mErrorReason.put(failReason, Integer.valueOf(reasonCount));
                        this.mCallCountMap.put(failReason, Integer.valueOf(count2));
                        logDebug("count = " + count2 + " reasonCount = " + reasonCount);
                    }
                    // The day's object goes back into the map on every event, since it was removed
                    // above.
                    this.mCallDataMap.put(dayno, callQualityData);
                }
            }
        }
        logDebug("mCallDataMap = " + this.mCallDataMap.toString());
        String[] params = {String.valueOf(this.mCallFailCountMO), String.valueOf(this.mCallFailCountMT), String.valueOf(this.mDropCount)};
        ErrorData errorData = new ErrorData();
        // TRUE makes buildCharts derive successes as attempts minus failures, and it writes those
        // derived values back into the day objects.
        diagnoseData.setCharts(buildCharts(Boolean.TRUE));
        diagnoseData.setItemNo("050101");
        new UEIssueJudge();
        errorData.setErrorType(UEIssueJudge.getReason());
        logDebug("mCallCount =" + this.mCallCountMap.toString());
        // The phone total spans every day counted, including today and days older than the
        // nine-day window.
        int phoneNum = this.mCallCountMap.getOrDefault("Phone problem", 0).intValue() + this.mCallCountMap.getOrDefault("High probability mobile phone problem", 0).intValue();
        if (phoneNum >= 5) {
            diagnoseData.setDiagnosisResult("1");
            errorData.setErrorNo("05010142");
            errorData.setParams(params);
            diagnoseData.setErrors(Arrays.asList(errorData));
            return diagnoseData;
        }
        // If no record received any of these four labels, the verdict is "0" with error "0" and no
        // params, even if drops appear in the charts.
        int totalNum = phoneNum + this.mCallCountMap.getOrDefault("Network problem", 0).intValue() + this.mCallCountMap.getOrDefault("Uncertain problem", 0).intValue();
        if (totalNum == 0) {
            diagnoseData.setDiagnosisResult("0");
            errorData.setErrorNo("0");
            diagnoseData.setErrors(Arrays.asList(errorData));
            return diagnoseData;
        }
        int count = 0;
        // The window covers the nine days before now, excluding today. The phone count accumulates
        // across days, so 2 yesterday plus 1 four days ago reaches 3 and returns 05010142. By this
        // point the overall total is below 5.
        for (int j = 1; j < 10; j++) {
            // j times mOneDayToLong is computed as a long, so the subtraction cannot overflow int.
            String dayno = sdf.format(Long.valueOf(milliSecondsNow - j * this.mOneDayToLong));
            logDebug("errordata : dayno =" + dayno);
            CallQualityData callQualityData = this.mCallDataMap.get(dayno);
            if (callQualityData != null) {
                count += ((Integer) callQualityData.mErrorReason.getOrDefault("Phone problem", 0)).intValue()
                        + ((Integer) callQualityData.mErrorReason.getOrDefault("High probability mobile phone problem", 0)).intValue();
                logDebug("dayno =" + dayno + " count =" + count);
                if (count >= 3) {
                    diagnoseData.setDiagnosisResult("1");
                    errorData.setErrorNo("05010142");
                    errorData.setParams(params);
                    diagnoseData.setErrors(Arrays.asList(errorData));
                    return diagnoseData;
                }
            }
        }
        // The per-day network checks run only when at least one record was labelled Network
        // problem.
        if (this.mCallCountMap.getOrDefault("Network problem", 0).intValue() != 0) {
            int abnormalDays = 0;
            for (int j = 1; j < 10; j++) {
                String dayno = sdf.format(Long.valueOf(milliSecondsNow - j * this.mOneDayToLong));
                CallQualityData callQualityData = this.mCallDataMap.get(dayno);
                if (callQualityData != null) {
                    int callNumber = callQualityData.mCallNumber;
                    // Days with fewer than 3 attempts are skipped. A day that had failures but no
                    // 053100 record keeps mCallNumber 0 and never reaches the divisions below.
                    if (callNumber >= 3) {
                        // A day with 4 attempts and 3 network problems gives 75, over 60, and
                        // returns at once. With 4 attempts and 2, it gives 50, which counts the
                        // day as abnormal. With 3 attempts and 1, it gives 33, also abnormal.
                        if (callNumber >= 4 && ((Integer) callQualityData.mErrorReason.getOrDefault("Network problem", 0)).intValue() * 100 / callQualityData.mCallNumber > 60) {
                            diagnoseData.setDiagnosisResult("1");
                            errorData.setErrorNo("05010143");
                            errorData.setParams(params);
                            diagnoseData.setErrors(Arrays.asList(errorData));
                            return diagnoseData;
                        }
                        if (((Integer) callQualityData.mErrorReason.getOrDefault("Network problem", 0)).intValue() * 100 / callQualityData.mCallNumber > 30) {
                            abnormalDays++;
                        }
                    }
                }
            }
            logDebug("Internet problem number = " + this.mCallCountMap.getOrDefault("Network problem", 0) + "abnomalDays =" + abnormalDays);
            // Either 11 network problems across all counted days, or 3 abnormal days in the
            // window, returns 05010143.
            if (this.mCallCountMap.getOrDefault("Network problem", 0).intValue() >= 11 || abnormalDays >= 3) {
                diagnoseData.setDiagnosisResult("1");
                errorData.setErrorNo("05010143");
                errorData.setParams(params);
                diagnoseData.setErrors(Arrays.asList(errorData));
                return diagnoseData;
            }
        }
        // Failures were labelled but no threshold was reached, so the result is "0" with 05010144
        // and the params filled.
        diagnoseData.setDiagnosisResult("0");
        errorData.setErrorNo("05010144");
        errorData.setParams(params);
        diagnoseData.setErrors(Arrays.asList(errorData));
        return diagnoseData;
    }

    /**
     * Builds the MO, MT and drop charts for the last nine days. When the numbers come from the
     * 053100 KPI stamps, the success counts are derived from the total call numbers.
     */
    public final List<ChartData> buildCharts(Boolean isNewPlatform) {
        List<ChartData> charts = new ArrayList<>();
        ChartData chart1 = new ChartData();
        ChartData chart2 = new ChartData();
        ChartData chart3 = new ChartData();
        // Chart 05010101 holds MO calls, 05010102 MT calls and 05010103 drops, with the same type
        // and version throughout.
        chart1.setChartType("01");
        chart1.setChartId("05010101");
        chart1.setChartVersion("V0.1");
        chart2.setChartType("01");
        chart2.setChartId("05010102");
        chart2.setChartVersion("V0.1");
        chart3.setChartType("01");
        chart3.setChartId("05010103");
        chart3.setChartVersion("V0.1");
        long milliSecondsNow = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
        JSONArray chartJson1 = new JSONArray();
        JSONArray chartJson2 = new JSONArray();
        JSONArray chartJson3 = new JSONArray();
        // Runs from nine days ago to yesterday, oldest first, so each chart gets nine points and
        // today is left out, matching diagnose's window.
        for (int i = 9; i >= 1; i--) {
            long milliSecondsDay = milliSecondsNow - i * this.mOneDayToLong;
            String dayno = sdf.format(Long.valueOf(milliSecondsDay));
            // The map key uses yyyyMMdd, while the chart shows the same day as yyyy-MM-dd.
            String now = sdfNow.format(Long.valueOf(milliSecondsDay));
            logDebug("chart json: dayno =" + dayno + "mCallDataMap.containsKey(dayno) =" + this.mCallDataMap.containsKey(dayno));
            CallQualityData callQualityData = this.mCallDataMap.get(dayno);
            JSONObject js1 = new JSONObject();
            JSONObject js2 = new JSONObject();
            JSONObject js3 = new JSONObject();
            try {
                if (this.mCallDataMap.containsKey(dayno)) {
                    if (isNewPlatform) {
                        // For example, 10 MO attempts with 2 failures and 5 MT attempts with 1
                        // failure and 1 drop give 8 MO successes, 4 MT successes and 11 normal
                        // calls.
                        int successNumberMO = callQualityData.mCallSuccessNumberMO = callQualityData.mCallNumberMO - callQualityData.mCallFailNumberMO;
                        callQualityData.mCallNormalNumber = (callQualityData.mCallSuccessNumberMT = callQualityData.mCallNumberMT - callQualityData.mCallFailNumberMT) + successNumberMO - callQualityData.mDropNumber;
                    } else {
                        // On the old platform the success counts come straight from the KPI text,
                        // and drops are not subtracted.
                        callQualityData.mCallNormalNumber = callQualityData.mCallSuccessNumberMT + callQualityData.mCallSuccessNumberMO;
                    }
                    // A day with 2 MO failures but no 053100 record gives 0 minus 2 successes. All
                    // three derived numbers are then set to 0, while failure and drop counts stay
                    // as they were.
                    if (callQualityData.mCallSuccessNumberMO < 0 || callQualityData.mCallSuccessNumberMT < 0 || callQualityData.mCallNormalNumber < 0) {
                        logDebug("Counting error , clear call number");
                        callQualityData.mCallSuccessNumberMO = 0;
                        callQualityData.mCallSuccessNumberMT = 0;
                        callQualityData.mCallNormalNumber = 0;
                    }
                    js1.put("date", now);
                    js1.put("normal", callQualityData.mCallSuccessNumberMO);
                    js1.put("abnormal", callQualityData.mCallFailNumberMO);
                    // The MO chart takes mNormalRecords, the MT chart mWarningRecords and the drop
                    // chart mErrorRecords as children.
                    js1.put("children", callQualityData.mNormalRecords);
                    js2.put("date", now);
                    js2.put("normal", callQualityData.mCallSuccessNumberMT);
                    js2.put("abnormal", callQualityData.mCallFailNumberMT);
                    js2.put("children", callQualityData.mWarningRecords);
                    js3.put("date", now);
                    js3.put("normal", callQualityData.mCallNormalNumber);
                    js3.put("abnormal", callQualityData.mDropNumber);
                    js3.put("children", callQualityData.mErrorRecords);
                } else {
                    js1.put("date", now);
                    js1.put("normal", 0);
                    js1.put("abnormal", 0);
                    js2.put("date", now);
                    js2.put("normal", 0);
                    js2.put("abnormal", 0);
                    js3.put("date", now);
                    js3.put("normal", 0);
                    js3.put("abnormal", 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            chartJson1.put(js1);
            chartJson2.put(js2);
            chartJson3.put(js3);
        }
        // Each chart's data is the JSON text of its array.
        chart1.setChartData(String.valueOf(chartJson1));
        chart2.setChartData(String.valueOf(chartJson2));
        chart3.setChartData(String.valueOf(chartJson3));
        charts.add(chart1);
        charts.add(chart2);
        charts.add(chart3);
        return charts;
    }

    /**
     * Strips quotes, backslashes, colons and closing braces, splits on key, and returns the text
     * after the first match up to the next comma. For example, '{"cause":"16","x":1}' becomes
     * "{cause16,x1" and yields "16". It returns "" when the key is absent or nothing follows it.
     * The key is used as a regex, and the first match wins even inside a longer name.
     */
    public final String extractField(String content, String key) {
        String replace = content.replace("\"", "");
        String content2 = replace.replace("\\", "");
        String jsonContent = content2.replace(":", "");
        String jsonContent2 = jsonContent.replace("}", "");
        List<String> list = Arrays.asList(jsonContent2.split(key));
        List<String> split = new ArrayList<>();
        if (list.size() > 1) {
            split = Arrays.asList(list.get(1).split(","));
        }
        if (split.size() > 0) {
            return split.get(0);
        }
        return "";
    }

    public final boolean isNotMtPlatform() {
        // Reads the board platform property on every call, lowercased with English rules.
        String soc = SystemProperties.get("ro.board.platform", "").toLowerCase(Locale.ENGLISH);
        // An empty or one-character platform counts as not MT.
        if (TextUtils.isEmpty(soc) || soc.length() < 2) {
            return true;
        }
        // Returns false only when the platform begins with "mt"; any other prefix gives true.
        return soc.substring(0, 2).equalsIgnoreCase("mt") ^ true;
    }

    /**
     * Every message from this class goes out under the tag CallSuccessDetection.
     */
    public final void logDebug(String message) {
        Log.d("CallSuccessDetection", message);
    }

    /**
     * Parsing and formatting use the same pattern and default time zone, so Calendar steps exactly
     * one calendar day back across month and year boundaries.
     */
    private String previousDay(String dayno) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sdf.parse(dayno));
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            return sdf.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return dayno;
        }
    }
}
