/*
 * Turns recorded call stamp events into a call-success diagnosis: per-day counts of calls, MO and
 * MT failures and drops, three nine-day charts, and a verdict with an error number.
 * performDetection picks one of two paths by a platform feature flag. The old path reads only
 * "050101" KPI and drop records. The new path first reads "053100" daily call totals, then failure
 * and drop events from every list in the input. Both paths file data into mCallDataMap, keyed by
 * yyyyMMdd day, and into instance-wide counters; getChartData then reads these, so charts must be
 * built after all events are counted. The counters live on the instance and nothing here clears
 * them, so a second call on the same object adds to the totals left by the first.
 */
package com.oplus.postmanservice.diagnosisengine.call;

import android.os.SystemProperties;
import android.text.TextUtils;

import com.android.internal.telephony.OplusFeatureHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.diagnosisengine.DetectionItem;
import com.oplus.postmanservice.diagnosisengine.UEIssueJudge;
import com.oplus.postmanservice.diagnosisengine.resultdata.ChartData;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallSuccessDetectionItem extends DetectionItem {
    private static final String TAG = "CallSuccessDetection";
    /**
     * Total calls over all days. Only the old path changes it: each KPI record adds its four
     * counts and each drop record adds one. The new path uses per-day totals instead and leaves
     * this at its earlier value.
     */
    private int mCallNumber = 0;
    /**
     * MT failures over all days. On the old path it comes from KPI counts; on the new path each
     * counted 053101 or 053102 commit event adds one.
     */
    private int mCallFailNumberMT = 0;
    /**
     * MO failures over all days. On the old path it comes from KPI counts; on the new path each
     * counted 053103 or 053104 event adds one.
     */
    private int mCallFailNumberMO = 0;
    /**
     * Drops over all days. This is the third value in the error params; MO and MT failures are the
     * first two.
     */
    private int mDropNum = 0;
    /**
     * Maps a cause label to how many failure or drop events received it across all days. Only the
     * new path fills it, and its totals drive the first verdict checks.
     */
    private final Map<String, Integer> mCallCount = new HashMap();
    /**
     * Per-day data keyed by a yyyyMMdd day number, moved back one day for early KPI records. Each
     * update takes the day's entry out, changes it and puts it back, so a single object per day
     * collects every event of that day.
     */
    private final Map<String, CallQualityData> mCallDataMap = new HashMap();
    /**
     * Hour cutoff, compared as a string. KPI records whose hour sorts before "01", such as "00",
     * are credited to the previous day; KPI records from later hours are not used at all.
     */
    private final String KPI_TIME = "01";
    /**
     * These label texts equal the string literals that performDetection uses as keys of mCallCount
     * and mReasonCount, so a label changed here must also be changed there for the counts to line
     * up.
     */
    public final String INTERNET_PROBLEM = "Network problem";
    public final String UNCERTAINTY_PROBLEM = "Uncertain problem";
    public final String CARD_PROBLEM = "SIM card problem";
    public final String HIGH_PROB_PHONE_PROBLEM = "High probability mobile phone problem";
    public final String PHONE_PROBLEM = "Phone problem";
    public final String NOT_PROBLEM = "No Problem";
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000. It is subtracted from the current
     * time to step back whole days when building day keys.
     */
    public final long DAYMILLS = 86400000;
    /**
     * System feature that, when present, sends performDetection down the old-platform path, which
     * reads only "050101" records.
     */
    private static final String FEATURE_DIAGNOSIS_OLD_PLATFORM = "oplus.software.radio.diagnosis_old_platform";

    /**
     * Reads stamp events grouped by event id and fills the per-day map and counters. It attaches
     * charts and returns a result of "1" or "0" with one ErrorData, whose number and params (MO
     * fails, MT fails, drops) carry the verdict.
     */
    @Override
    public DiagnosisData performDetection(Map<String, List<StampEvent>> stampData) {
        DiagnosisData itemResult = new DiagnosisData();
        logd("stampData =" + stampData.toString());
        // Today is fixed once for the whole call. yyyyMMdd strings sort in date order, so
        // dayno.compareTo(currentDay) <= 0 keeps only records dated today or earlier.
        long nowTime = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String currentDay = simpleDateFormat.format(nowTime);
        logd("isOldPlatform = " + OplusFeatureHelper.getInstance().hasFeature(FEATURE_DIAGNOSIS_OLD_PLATFORM));
        // Old-platform path: it handles only "050101" records and returns before the new-platform
        // code runs.
        if (OplusFeatureHelper.getInstance().hasFeature(FEATURE_DIAGNOSIS_OLD_PLATFORM)) {
            List<StampEvent> recordEvents = stampData.get("050101");
            logd("050101: recordEvents = " + recordEvents);
            if (recordEvents != null) {
                for (StampEvent event : recordEvents) {
                    // The log map JSON is read into a map; a null result is skipped by the check
                    // below.
                    Map<String, String> logMap = new Gson().fromJson(event.getLogMap(), new TypeToken<HashMap<String, Object>>() {
                    }.getType());
                    String dayno = event.getDayNo();
                    String hour = event.getHour();
                    logd(" 050101 dayno = " + dayno + "hour = " + hour + "hour.compareTo(KPI_TIME) = " + hour.compareTo(KPI_TIME) + "dayno.compareTo(currentDay) = " + dayno.compareTo(currentDay));
                    if (logMap != null) {
                        // Records carrying "mo_mt_drop_rate" hold KPI counts; all other records
                        // are checked for drop keys.
                        if (logMap.containsKey("mo_mt_drop_rate")) {
                            // Only KPI records dated today or earlier and logged before hour "01"
                            // are used. Any other KPI record is ignored entirely, with no counts
                            // added.
                            if (dayno.compareTo(currentDay) <= 0 && hour.compareTo(KPI_TIME) <= -1) {
                                // KPI records reported before 01:00 are counted for the previous day
                                try {
                                    // The key is moved back one calendar day. An unparsable key is
                                    // left unchanged and the record is filed under it.
                                    dayno = previousDay(simpleDateFormat, dayno);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                String value = logMap.getOrDefault("mo_mt_drop_rate", "");
                                CallQualityData data = new CallQualityData();
                                if (value != null) {
                                    // Reuses the day's existing entry so that drop records and
                                    // earlier KPI counts already filed under this day are kept.
                                    if (this.mCallDataMap.containsKey(dayno) && this.mCallDataMap.get(dayno) != null) {
                                        data = this.mCallDataMap.get(dayno);
                                        this.mCallDataMap.remove(dayno);
                                    }
                                    // The day's previous call and failure totals are first taken
                                    // out of the instance totals and then added back after the
                                    // update. The net change therefore equals only this record's
                                    // counts. Example: the day held 10 calls; this record adds 5
                                    // more, so totals drop by 10 and rise by 15, a net of +5.
                                    this.mCallNumber -= data.mCallNumber;
                                    this.mCallFailNumberMO -= data.mCallFailNumberMO;
                                    this.mCallFailNumberMT -= data.mCallFailNumberMT;
                                    // Each count is the text after its key in the value. A missing
                                    // or non-numeric count throws, which skips the remaining
                                    // counts in this block, but the counts parsed before it stay
                                    // added.
                                    try {
                                        data.mCallSuccessNumberMO += Integer.parseInt(getValueByKey(value, "mCallSuccessNumberMO"));
                                        data.mCallSuccessNumberMT += Integer.parseInt(getValueByKey(value, "mCallSuccessNumberMT"));
                                        data.mCallFailNumberMO += Integer.parseInt(getValueByKey(value, "mCallFailNumberMO"));
                                        data.mCallFailNumberMT += Integer.parseInt(getValueByKey(value, "mCallFailNumberMT"));
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    // The day's call total is recomputed from the four accumulated
                                    // counts rather than incremented, because those counts already
                                    // include earlier records for this day.
                                    data.mCallNumber = data.mCallSuccessNumberMO + data.mCallSuccessNumberMT + data.mCallFailNumberMO + data.mCallFailNumberMT;
                                    this.mCallNumber += data.mCallNumber;
                                    this.mCallFailNumberMO += data.mCallFailNumberMO;
                                    this.mCallFailNumberMT += data.mCallFailNumberMT;
                                    this.mCallDataMap.put(dayno, data);
                                    logd("050101 kpi: dayno = " + dayno + " mCallSuccessNumberMO = " + data.mCallSuccessNumberMO + " mCallSuccessNumberMT = " + data.mCallSuccessNumberMT + " mCallFailNumberMO = " + data.mCallFailNumberMO + " mCallFailNumberMT =" + data.mCallFailNumberMT);
                                }
                            }
                        } else {
                            // Drop records are not moved by the hour rule; they stay under their
                            // own day.
                            CallQualityData data = new CallQualityData();
                            if (this.mCallDataMap.containsKey(dayno) && this.mCallDataMap.get(dayno) != null) {
                                data = this.mCallDataMap.get(dayno);
                                this.mCallDataMap.remove(dayno);
                            }
                            // Each matching key group counts one drop and one call, so a record
                            // carrying both an MO and an MT drop key counts twice.
                            if (logMap.containsKey("mo_call_drop") || logMap.containsKey("mo_drop")) {
                                logd("mo drop number ++");
                                this.mDropNum++;
                                this.mCallNumber++;
                                data.mDropNumber++;
                                data.addChildren("Network problem", event.getTimeStamp(), "MO_CALL_DROP", CallCauseList.CAUSE_TYPE_CALL_DROP);
                            }
                            if (logMap.containsKey("mt_call_drop") || logMap.containsKey("mt_fail_after_page") || logMap.containsKey("ims_mt_call_missed")) {
                                logd("mt drop number ++");
                                this.mDropNum++;
                                this.mCallNumber++;
                                data.mDropNumber++;
                                data.addChildren("Network problem", event.getTimeStamp(), "MT_CALL_DROP", CallCauseList.CAUSE_TYPE_CALL_DROP);
                            }
                            this.mCallDataMap.put(dayno, data);
                        }
                    }
                }
            }
            // Old-path verdict, based only on the instance totals; this path adds nothing to
            // mCallCount.
            ErrorData errorData = new ErrorData();
            itemResult.setCharts(getChartData(false));
            itemResult.setItemNo("050101");
            errorData.setErrorType(new UEIssueJudge().getUeIssue());
            logd("mCallCount =" + this.mCallCount.toString());
            String[] issue = {String.valueOf(this.mCallFailNumberMO), String.valueOf(this.mCallFailNumberMT), String.valueOf(this.mDropNum)};
            // With more than 10 calls, a problem share above 8 percent is flagged; otherwise the
            // share must exceed 15 percent. Shares are truncated integer percentages. Example: 2
            // issues in 20 calls gives 200/20 = 10 > 8, so "1" with 05010143. 1 issue in 10 calls
            // fails the first test (10 is not > 10) and gives 100/10 = 10, not > 15, so "0" with
            // 05010144.
            if (this.mCallFailNumberMO + this.mCallFailNumberMT + this.mDropNum > 0) {
                int i = this.mCallNumber;
                if ((i > 10 && (((this.mCallFailNumberMO + this.mCallFailNumberMT) + this.mDropNum) * 100) / i > 8) || (((this.mCallFailNumberMO + this.mCallFailNumberMT) + this.mDropNum) * 100) / this.mCallNumber > 15) {
                    itemResult.setDiagnosisResult("1");
                    errorData.setErrorNo("05010143");
                    errorData.setParams(issue);
                    itemResult.setErrors(Arrays.asList(errorData));
                } else {
                    itemResult.setDiagnosisResult("0");
                    errorData.setErrorNo("05010144");
                    errorData.setParams(issue);
                    itemResult.setErrors(Arrays.asList(errorData));
                }
            } else {
                // With no failures or drops, the result is "0" with error number "0" and no
                // params.
                itemResult.setDiagnosisResult("0");
                errorData.setErrorNo("0");
                itemResult.setErrors(Arrays.asList(errorData));
            }
            return itemResult;
        }
        // New-platform path, first pass: reads the "053100" daily call totals.
        List<StampEvent> recordEvents = stampData.get("053100");
        logd("053100: recordEvents = " + recordEvents);
        if (recordEvents != null) {
            for (StampEvent event : recordEvents) {
                Map<String, String> logMap = new Gson().fromJson(event.getLogMap(), new TypeToken<HashMap<String, Object>>() {
                }.getType());
                String dayno = event.getDayNo();
                String hour = event.getHour();
                logd(" 053100 dayno = " + dayno + "hour = " + hour + "hour.compareTo(KPI_TIME) = " + hour.compareTo(KPI_TIME) + "dayno.compareTo(currentDay) = " + dayno.compareTo(currentDay));
                // Uses the same cutoff as the old path: only records dated today or earlier and
                // logged before hour "01" count, and they are filed under the previous day. Other
                // 053100 records contribute nothing.
                if (logMap != null && dayno.compareTo(currentDay) <= 0 && hour.compareTo(KPI_TIME) <= -1) {
                    // KPI records reported before 01:00 are counted for the previous day
                    try {
                        dayno = previousDay(simpleDateFormat, dayno);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    logd("logMap = " + logMap.toString());
                    CallQualityData data = new CallQualityData();
                    if (this.mCallDataMap.containsKey(dayno) && this.mCallDataMap.get(dayno) != null) {
                        data = this.mCallDataMap.get(dayno);
                        this.mCallDataMap.remove(dayno);
                    }
                    // The MO total sums three counters and the MT total sums four. A missing key
                    // counts as "0", but a present non-numeric value makes parseInt throw out of
                    // performDetection, because nothing here catches it.
                    data.mCallNumberMO += Integer.parseInt(Objects.requireNonNull(logMap.getOrDefault("ImsMoC", "0"))) + Integer.parseInt(Objects.requireNonNull(logMap.getOrDefault("MoC_All", "0"))) + Integer.parseInt(Objects.requireNonNull(logMap.getOrDefault("SaMoC", "0")));
                    data.mCallNumberMT += Integer.parseInt(Objects.requireNonNull(logMap.getOrDefault("LIpMtInvC", "0"))) + Integer.parseInt(Objects.requireNonNull(logMap.getOrDefault("1xCsPgC", "0"))) + Integer.parseInt(Objects.requireNonNull(logMap.getOrDefault("GtwCsPgC", "0"))) + Integer.parseInt(Objects.requireNonNull(logMap.getOrDefault("NrIpMtInvC", "0")));
                    // The day's call total is replaced by the accumulated MO plus MT, so several
                    // 053100 records for one day add up. Example: 3 MO and 2 MT give 5 calls.
                    data.mCallNumber = data.mCallNumberMO + data.mCallNumberMT;
                    this.mCallDataMap.put(dayno, data);
                    logd("053100: dayno =" + dayno + " mCallNumberMO = " + data.mCallNumberMO + " mCallNumberMT =" + data.mCallNumberMT + " mCallNumber =" + data.mCallNumber);
                }
            }
        }
        // Second pass over every event list in the input, including "053100". Only ids 053101 to
        // 053106 change counts; any other event only leaves an entry, possibly empty, for its own
        // day.
        for (List<StampEvent> recordEventList : stampData.values()) {
            for (StampEvent event : recordEventList) {
                Map<String, String> logMap = new Gson().fromJson(event.getLogMap(), new TypeToken<HashMap<String, Object>>() {
                }.getType());
                String dayno = event.getDayNo();
                logd(" event dayno = " + dayno + " dayno.compareTo(currentDay) = " + dayno.compareTo(currentDay));
                // No hour shift here: failure and drop events stay on their own day even when that
                // day's KPI totals were moved to the day before.
                if (logMap != null && dayno.compareTo(currentDay) <= 0) {
                    CallQualityData data = new CallQualityData();
                    if (this.mCallDataMap.containsKey(dayno) && this.mCallDataMap.get(dayno) != null) {
                        data = this.mCallDataMap.get(dayno);
                        this.mCallDataMap.remove(dayno);
                    }
                    // errorName stays empty unless one of the three event groups below matches. An
                    // empty name leaves both reason counts unchanged.
                    String errorName = "";
                    if ("053101".equals(event.getEventId()) || "053102".equals(event.getEventId())) {
                        String content = logMap.getOrDefault("content", "");
                        content = content.replace("\\\"", "\"");
                        String keylog = logMap.getOrDefault("keylog", "");
                        // A 053101 or 053102 event whose content lacks "COMMIT" is not counted,
                        // and the day entry is put back unchanged.
                        if (!content.contains("COMMIT")) {
                            this.mCallDataMap.put(dayno, data);
                        } else {
                            // Keeps the text after the first commit marker; if the marker is
                            // absent, content stays whole. split treats the marker as a regular
                            // expression, and these markers contain no special characters.
                            List<String> keyList = Arrays.asList(content.split("053101".equals(event.getEventId()) ? "MODEM_IMS_MT_CALL_COMMIT" : "MODEM_CS_MT_CALL_COMMIT"));
                            if (keyList.size() > 1) {
                                content = keyList.get(1);
                            }
                            getValueByKey(content, "client_end_cause");
                            getValueByKey(content, "cause");
                            getValueByKey(content, "rrcCause");
                            getValueByKey(content, "emmCause");
                            getValueByKey(content, "preciseCause");
                            // For every id and platform branch, a keylog containing
                            // CALL_MODEM_CRASH_KEYLOG gives "Phone problem" and anything else
                            // gives "Network problem". keylog is "" when the key is absent.
                            if ("053101".equals(event.getEventId()) && isQC()) {
                                if (Objects.requireNonNull(keylog).contains("CALL_MODEM_CRASH_KEYLOG")) {
                                    errorName = "Phone problem";
                                } else {
                                    errorName = "Network problem";
                                }
                            }
                            if ("053101".equals(event.getEventId()) && !isQC()) {
                                if (Objects.requireNonNull(keylog).contains("CALL_MODEM_CRASH_KEYLOG")) {
                                    errorName = "Phone problem";
                                } else {
                                    errorName = "Network problem";
                                }
                            }
                            if ("053102".equals(event.getEventId()) && isQC()) {
                                if (Objects.requireNonNull(keylog).contains("CALL_MODEM_CRASH_KEYLOG")) {
                                    errorName = "Phone problem";
                                } else {
                                    errorName = "Network problem";
                                }
                            }
                            if ("053102".equals(event.getEventId()) && !isQC()) {
                                if (Objects.requireNonNull(keylog).contains("CALL_MODEM_CRASH_KEYLOG")) {
                                    errorName = "Phone problem";
                                } else {
                                    errorName = "Network problem";
                                }
                            }
                            // Each counted event adds one to the instance MT failure count and to
                            // the day's. It also adds a child entry with the label, timestamp,
                            // type and cause type.
                            String type = "053101".equals(event.getEventId()) ? "IMS_MT_FAIL" : "CS_MT_FAIL";
                            this.mCallFailNumberMT++;
                            Objects.requireNonNull(data).mCallFailNumberMT++;
                            Objects.requireNonNull(data).addChildren(errorName, event.getTimeStamp(), type, CallCauseList.CAUSE_TYPE_MT_FAIL);
                            logd("053101 && 053102: mCallFailNumberMT =" + data.mCallFailNumberMT + "reason =" + errorName);
                        }
                    }
                    // MO failures need a "content" key; without one, the event is not counted.
                    // Unlike the MT branch, no "COMMIT" text is required.
                    if (("053103".equals(event.getEventId()) || "053104".equals(event.getEventId())) && logMap.containsKey("content")) {
                        String rawContent = logMap.get("content");
                        String keylog = logMap.getOrDefault("keylog", "");
                        String content = rawContent.replace("\\\"", "\"");
                        List<String> keyList = Arrays.asList(content.split("053103".equals(event.getEventId()) ? "IMS_MO_FAIL_COMMIT" : "CS_MO_FAIL_COMMIT"));
                        if (keyList.size() > 1) {
                            content = keyList.get(1);
                        }
                        getValueByKey(content, "client_end_cause");
                        getValueByKey(content, "cause");
                        getValueByKey(content, "rrcCause");
                        getValueByKey(content, "emmCause");
                        getValueByKey(content, "preciseCause");
                        if ("053103".equals(event.getEventId()) && isQC()) {
                            if (Objects.requireNonNull(keylog).contains("CALL_MODEM_CRASH_KEYLOG")) {
                                errorName = "Phone problem";
                            } else {
                                errorName = "Network problem";
                            }
                        }
                        if ("053103".equals(event.getEventId()) && !isQC()) {
                            if (Objects.requireNonNull(keylog).contains("CALL_MODEM_CRASH_KEYLOG")) {
                                errorName = "Phone problem";
                            } else {
                                errorName = "Network problem";
                            }
                        }
                        if ("053104".equals(event.getEventId()) && isQC()) {
                            if (Objects.requireNonNull(keylog).contains("CALL_MODEM_CRASH_KEYLOG")) {
                                errorName = "Phone problem";
                            } else {
                                errorName = "Network problem";
                            }
                        }
                        if ("053104".equals(event.getEventId()) && !isQC()) {
                            if (Objects.requireNonNull(keylog).contains("CALL_MODEM_CRASH_KEYLOG")) {
                                errorName = "Phone problem";
                            } else {
                                errorName = "Network problem";
                            }
                        }
                        // 053103 is typed IMS_MO_FAIL and 053104 CS_MO_FAIL. The count goes to
                        // both the instance total and the day.
                        String type = "053103".equals(event.getEventId()) ? "IMS_MO_FAIL" : "CS_MO_FAIL";
                        this.mCallFailNumberMO++;
                        Objects.requireNonNull(data).mCallFailNumberMO++;
                        Objects.requireNonNull(data).addChildren(errorName, event.getTimeStamp(), type, CallCauseList.CAUSE_TYPE_MO_FAIL);
                        logd("053103 && 053104: mCallFailNumberMO =" + data.mCallFailNumberMO + "reason =" + errorName);
                    }
                    // Drops also need a "content" key. They add to the drop counts but never to
                    // any call count.
                    if (("053105".equals(event.getEventId()) || "053106".equals(event.getEventId())) && logMap.containsKey("content")) {
                        String rawContent = logMap.get("content");
                        String keylog = logMap.getOrDefault("keylog", "");
                        String content = rawContent.replace("\\\"", "\"");
                        logd("053105 && 053106 keylog =" + keylog + "logMap" + logMap.toString());
                        List<String> keyList = Arrays.asList(content.split("053105".equals(event.getEventId()) ? "IMS_CALL_DROP_COMMIT" : "CS_CALL_DROP_COMMIT"));
                        if (keyList.size() > 1) {
                            content = keyList.get(1);
                        }
                        getValueByKey(content, "client_end_cause");
                        getValueByKey(content, "cause");
                        getValueByKey(content, "rrcCause");
                        getValueByKey(content, "emmCause");
                        getValueByKey(content, "preciseCause");
                        if ("053105".equals(event.getEventId()) && isQC()) {
                            if (Objects.requireNonNull(keylog).contains("CALL_MODEM_CRASH_KEYLOG")) {
                                errorName = "Phone problem";
                            } else {
                                errorName = "Network problem";
                            }
                        }
                        if ("053105".equals(event.getEventId()) && !isQC()) {
                            if (Objects.requireNonNull(keylog).contains("CALL_MODEM_CRASH_KEYLOG")) {
                                errorName = "Phone problem";
                            } else {
                                errorName = "Network problem";
                            }
                        }
                        if ("053106".equals(event.getEventId()) && isQC()) {
                            if (Objects.requireNonNull(keylog).contains("CALL_MODEM_CRASH_KEYLOG")) {
                                errorName = "Phone problem";
                            } else {
                                errorName = "Network problem";
                            }
                        }
                        if ("053106".equals(event.getEventId()) && !isQC()) {
                            if (Objects.requireNonNull(keylog).contains("CALL_MODEM_CRASH_KEYLOG")) {
                                errorName = "Phone problem";
                            } else {
                                errorName = "Network problem";
                            }
                        }
                        // 053105 is typed VOLTE_CALL_DROP and 053106 CS_CALL_DROP.
                        String type = "053105".equals(event.getEventId()) ? "VOLTE_CALL_DROP" : "CS_CALL_DROP";
                        this.mDropNum++;
                        Objects.requireNonNull(data).mDropNumber++;
                        Objects.requireNonNull(data).addChildren(errorName, event.getTimeStamp(), type, CallCauseList.CAUSE_TYPE_CALL_DROP);
                        logd("053105 && 053106: mDropNumber =" + data.mDropNumber + " reason =" + errorName);
                    }
                    // Each labelled event adds one under its label, both to the instance-wide
                    // mCallCount and to the day's mReasonCount, which the day-window checks below
                    // read.
                    if (!errorName.isEmpty()) {
                        int count = this.mCallCount.getOrDefault(errorName, 0) + 1;
                        int reasoncount = Objects.requireNonNull(data).mReasonCount.getOrDefault(errorName, 0) + 1;
                        Objects.requireNonNull(data).mReasonCount.put(errorName, reasoncount);
                        this.mCallCount.put(errorName, count);
                        logd("count = " + count + " reasonCount = " + reasoncount);
                    }
                    // The entry is put back even when nothing was counted, so every day seen in
                    // the input gets an entry and a chart point.
                    this.mCallDataMap.put(dayno, data);
                }
            }
        }
        logd("mCallDataMap = " + this.mCallDataMap.toString());
        // Params in order: MO failures, MT failures, drops.
        String[] recommendation = {String.valueOf(this.mCallFailNumberMO), String.valueOf(this.mCallFailNumberMT), String.valueOf(this.mDropNum)};
        ErrorData errorData = new ErrorData();
        // Charts use the new-platform success arithmetic and are set before the verdict, so every
        // return path carries them.
        itemResult.setCharts(getChartData(true));
        itemResult.setItemNo("050101");
        errorData.setErrorType(new UEIssueJudge().getUeIssue());
        logd("mCallCount =" + this.mCallCount.toString());
        // Phone verdict first: five or more phone-labelled events over the whole input give "1"
        // with 05010142, before any network check.
        int phoneProblemCount = this.mCallCount.getOrDefault("Phone problem", 0) + this.mCallCount.getOrDefault("High probability mobile phone problem", 0);
        if (phoneProblemCount >= 5) {
            itemResult.setDiagnosisResult("1");
            errorData.setErrorNo("05010142");
            errorData.setParams(recommendation);
            itemResult.setErrors(Arrays.asList(errorData));
        } else if (this.mCallCount.getOrDefault("Network problem", 0) + phoneProblemCount + this.mCallCount.getOrDefault("Uncertain problem", 0) != 0) {
            int recentPhoneProblemCount = 0;
            // Window of the nine days before today (i = 1 to 9, today excluded), newest first.
            // Phone labels accumulate across days, and the third one found returns "1" with
            // 05010142. Example: 1 yesterday, none the day before, 2 three days ago reaches 3 at
            // the third day.
            for (int i = 1; i < 10; i++) {
                String dayno = simpleDateFormat.format(nowTime - (i * DAYMILLS));
                logd("errordata : dayno =" + dayno);
                CallQualityData callQualityData = this.mCallDataMap.get(dayno);
                if (callQualityData != null) {
                    recentPhoneProblemCount += callQualityData.mReasonCount.getOrDefault("Phone problem", 0) + callQualityData.mReasonCount.getOrDefault("High probability mobile phone problem", 0);
                    logd("dayno =" + dayno + " count =" + recentPhoneProblemCount);
                    if (recentPhoneProblemCount >= 3) {
                        itemResult.setDiagnosisResult("1");
                        errorData.setErrorNo("05010142");
                        errorData.setParams(recommendation);
                        itemResult.setErrors(Arrays.asList(errorData));
                        return itemResult;
                    }
                }
            }
            // The network check runs only when some event was labelled "Network problem".
            if (this.mCallCount.getOrDefault("Network problem", 0) != 0) {
                int abnomalDays = 0;
                for (int i = 1; i < 10; i++) {
                    CallQualityData callQualityData = this.mCallDataMap.get(simpleDateFormat.format(nowTime - (i * DAYMILLS)));
                    // Days with fewer than 3 calls are skipped. This includes days without 053100
                    // totals, whose call count is 0, and it keeps the divisions below from
                    // dividing by zero.
                    if (callQualityData != null && callQualityData.mCallNumber >= 3) {
                        // Example: 5 calls with 4 network labels gives 400/5 = 80 > 60, so "1"
                        // with 05010143 at once. 3 calls with 2 network labels is below 4 calls,
                        // but 200/3 = 66 > 30 marks an abnormal day.
                        if (callQualityData.mCallNumber >= 4 && (callQualityData.mReasonCount.getOrDefault("Network problem", 0) * 100) / callQualityData.mCallNumber > 60) {
                            itemResult.setDiagnosisResult("1");
                            errorData.setErrorNo("05010143");
                            errorData.setParams(recommendation);
                            itemResult.setErrors(Arrays.asList(errorData));
                            return itemResult;
                        } else if ((callQualityData.mReasonCount.getOrDefault("Network problem", 0) * 100) / callQualityData.mCallNumber > 30) {
                            abnomalDays++;
                        }
                    }
                }
                logd("Internet problem number = " + String.valueOf(this.mCallCount.getOrDefault("Network problem", 0)) + "abnomalDays =" + abnomalDays);
                // Eleven or more network-labelled events overall, or three abnormal days in the
                // window, give "1" with 05010143.
                if (this.mCallCount.getOrDefault("Network problem", 0) >= 11 || abnomalDays >= 3) {
                    itemResult.setDiagnosisResult("1");
                    errorData.setErrorNo("05010143");
                    errorData.setParams(recommendation);
                    itemResult.setErrors(Arrays.asList(errorData));
                    return itemResult;
                }
            }
            // Labelled events that met none of the thresholds give "0" with 05010144 and the
            // params.
            itemResult.setDiagnosisResult("0");
            errorData.setErrorNo("05010144");
            errorData.setParams(recommendation);
            itemResult.setErrors(Arrays.asList(errorData));
        } else {
            // With no labelled events, the result is "0" with error number "0" and no params.
            itemResult.setDiagnosisResult("0");
            errorData.setErrorNo("0");
            itemResult.setErrors(Arrays.asList(errorData));
        }
        return itemResult;
    }

    /**
     * Strips quotes, backslashes, colons and closing braces, then returns the text after the first
     * occurrence of key, up to the next comma. It returns "" when the key is absent or nothing
     * follows it. Example: {"cause":"16","x":"3"} becomes {cause16,x3; splitting on "cause" leaves
     * "16,x3", giving "16". split treats key as a case-sensitive regular expression, and it also
     * matches inside longer keys.
     */
    private String getValueByKey(String content, String key) {
        List<String> keyList = Arrays.asList(content.replace("\"", "").replace("\\", "").replace(":", "").replace("}", "").split(key));
        List<String> resultList = new ArrayList<>();
        if (keyList.size() > 1) {
            resultList = Arrays.asList(keyList.get(1).split(","));
        }
        if (resultList.size() > 0) {
            return resultList.get(0);
        }
        return "";
    }

    /**
     * Parses the yyyyMMdd day and steps back one calendar day, so month and year boundaries roll
     * over; for example, the first of a month yields the last day of the month before. An
     * unparsable day is returned unchanged.
     */
    private String previousDay(SimpleDateFormat format, String dayno) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(dayno));
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            return format.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return dayno;
        }
    }

    /**
     * Returns true unless the lowercased "ro.board.platform" property starts with "mt". An empty
     * or one-character value also yields true.
     */
    private boolean isQC() {
        String value = SystemProperties.get("ro.board.platform", "").toLowerCase(Locale.ENGLISH);
        if (TextUtils.isEmpty(value) || value.length() < 2 || !value.substring(0, 2).equalsIgnoreCase("mt")) {
            return true;
        }
        return false;
    }

    /**
     * Builds the MO, MT and drop charts from mCallDataMap. Each holds one JSON entry per day with
     * date, normal count, abnormal count and children. The success counts it computes are written
     * back into the stored day objects.
     */
    private List<ChartData> getChartData(Boolean isNewPlatform) {
        int i;
        List<ChartData> charts = new ArrayList<>();
        ChartData moChartData = new ChartData();
        ChartData mtChartData = new ChartData();
        ChartData dropChartData = new ChartData();
        moChartData.setChartType("01");
        moChartData.setChartId("05010101");
        moChartData.setChartVersion("V0.1");
        mtChartData.setChartType("01");
        mtChartData.setChartId("05010102");
        mtChartData.setChartVersion("V0.1");
        dropChartData.setChartType("01");
        dropChartData.setChartId("05010103");
        dropChartData.setChartVersion("V0.1");
        long nowTime = System.currentTimeMillis();
        SimpleDateFormat sdfType = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        JSONArray moArray = new JSONArray();
        JSONArray mtArray = new JSONArray();
        JSONArray dropArray = new JSONArray();
        // Nine entries, from nine days ago up to yesterday, oldest first; today is not charted.
        // Day keys match the verdict loops because both format nowTime minus i whole days.
        for (i = 9; i >= 1; i--) {
            long dayTime = nowTime - (i * DAYMILLS);
            String dayNo = sdfType.format(dayTime);
            String date = sdfDate.format(dayTime);
            logd("chart json: dayno =" + dayNo + "mCallDataMap.containsKey(dayno) =" + this.mCallDataMap.containsKey(dayNo));
            CallQualityData data = this.mCallDataMap.get(dayNo);
            JSONObject moSubObj = new JSONObject();
            JSONObject mtSubObj = new JSONObject();
            JSONObject dropSubObj = new JSONObject();
            try {
                if (this.mCallDataMap.containsKey(dayNo)) {
                    // New platform: successes are totals minus failures, and the drop chart's
                    // normal value is both successes minus drops. Example: 6 MO with 1 failure, 4
                    // MT with none, and 2 drops give 5, 4 and 7. Old platform: the KPI success
                    // counts are summed directly.
                    if (isNewPlatform) {
                        data.mCallSuccessNumberMO = data.mCallNumberMO - data.mCallFailNumberMO;
                        data.mCallSuccessNumberMT = data.mCallNumberMT - data.mCallFailNumberMT;
                        data.mCallSuccessNumber = (data.mCallSuccessNumberMT + data.mCallSuccessNumberMO) - data.mDropNumber;
                    } else {
                        data.mCallSuccessNumber = data.mCallSuccessNumberMT + data.mCallSuccessNumberMO;
                    }
                    // A negative result zeroes all three success values while keeping the failure
                    // counts. This happens, for example, on a day with failure events but no
                    // 053100 totals, where 0 - 1 = -1.
                    if (data.mCallSuccessNumberMO < 0 || data.mCallSuccessNumberMT < 0 || data.mCallSuccessNumber < 0) {
                        logd("Counting error , clear call number");
                        data.mCallSuccessNumberMO = 0;
                        data.mCallSuccessNumberMT = 0;
                        data.mCallSuccessNumber = 0;
                    }
                    moSubObj.put("date", date);
                    moSubObj.put("normal", data.mCallSuccessNumberMO);
                    moSubObj.put("abnormal", data.mCallFailNumberMO);
                    moSubObj.put("children", data.mMoFailChildren);
                    mtSubObj.put("date", date);
                    mtSubObj.put("normal", data.mCallSuccessNumberMT);
                    mtSubObj.put("abnormal", data.mCallFailNumberMT);
                    mtSubObj.put("children", data.mMtFailChildren);
                    dropSubObj.put("date", date);
                    dropSubObj.put("normal", data.mCallSuccessNumber);
                    dropSubObj.put("abnormal", data.mDropNumber);
                    dropSubObj.put("children", data.mDropChildren);
                } else {
                    moSubObj.put("date", date);
                    moSubObj.put("normal", 0);
                    moSubObj.put("abnormal", 0);
                    mtSubObj.put("date", date);
                    mtSubObj.put("normal", 0);
                    mtSubObj.put("abnormal", 0);
                    dropSubObj.put("date", date);
                    dropSubObj.put("normal", 0);
                    dropSubObj.put("abnormal", 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moArray.put(moSubObj);
            mtArray.put(mtSubObj);
            dropArray.put(dropSubObj);
        }
        // Charts are added in the order MO, MT, drop; each chart's data is its JSON array as a
        // string.
        moChartData.setChartData(String.valueOf(moArray));
        mtChartData.setChartData(String.valueOf(mtArray));
        dropChartData.setChartData(String.valueOf(dropArray));
        charts.add(moChartData);
        charts.add(mtChartData);
        charts.add(dropChartData);
        return charts;
    }

    private void logd(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Registers the eight event ids that performDetection reads in the inherited mDetectionIds
     * list.
     */
    public CallSuccessDetectionItem() {
        this.mDetectionIds.add("053100");
        this.mDetectionIds.add("053101");
        this.mDetectionIds.add("053102");
        this.mDetectionIds.add("053103");
        this.mDetectionIds.add("053104");
        this.mDetectionIds.add("053105");
        this.mDetectionIds.add("053106");
        this.mDetectionIds.add("050101");
    }
}
