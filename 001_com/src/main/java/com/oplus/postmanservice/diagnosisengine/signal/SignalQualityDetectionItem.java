/*
 * Runs the signal-quality diagnosis for item 050201. It turns stamped events from eventMap into
 * per-day SignalItem records keyed by yyyyMMdd, judges each SIM's days, and packs the outcome into
 * one DiagnosisData with one chart per SIM that has records and a single ErrorData. A feature flag
 * picks the path. The new path merges service-time, weak-signal and no-4G/5G events into one map
 * and flags the run when any per-SIM counter reaches two qualifying days. The old path caches its
 * map in the static SignalItem.oldFullMap and flags a SIM when three consecutive days show a high
 * less-grid share. Both paths share one result scheme: t3 with result 3 when no SIM has records,
 * otherwise t0, or t05020110 with result 1.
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
 * Declares no fields besides its constants, so each performDetection call starts fresh on the new
 * path. The old path reads and fills static fields on SignalItem, so its state outlives a single
 * call.
 */
public class SignalQualityDetectionItem extends DetectionItem {

    private static final String TAG = "SignalQualityDetection";
    /**
     * Feature name queried through the feature helper; when the feature is present, the
     * old-platform branch runs instead of the new one.
     */
    private static final String FEATURE_DIAGNOSIS_OLD_PLATFORM = "oplus.software.radio.diagnosis_old_platform";

    /**
     * Registers the event IDs this item consumes in the inherited mDetectionIds. performDetection
     * reads the same IDs as eventMap keys: 053000, 053001 and 053003 on the new path, and 050201
     * on the old path, which is also the item number written into the result.
     */
    public SignalQualityDetectionItem() {
        mDetectionIds.add("053000");
        mDetectionIds.add("053001");
        mDetectionIds.add("053003");
        mDetectionIds.add("050201");
    }

    /**
     * Builds the DiagnosisData for one run. Each branch ends by setting result, errors, item
     * number, version and charts, so a returned object is fully populated. A failure while
     * building chart JSON surfaces as a RuntimeException rather than a partial result.
     */
    @Override
    public DiagnosisData performDetection(Map<String, List<StampEvent>> eventMap) {
        Log.i(TAG, "start to performDetection");
        DiagnosisData data = new DiagnosisData();
        // myItem serves both as the loader that turns stamp lists into per-day maps and as the
        // source of run-wide answers such as getIsSim1HasRecord, getIsSim2HasRecord and isQC. The
        // loop below reads those only after all loads have run.
        SignalItem myItem = new SignalItem();
        List<ChartData> chartList = new ArrayList<>();
        // Stays null on the old path; on the new path it becomes the final merged per-day map.
        Map<String, SignalItem> fullMap = null;
        // Map keys are parsed with the yyyyMMdd pattern; the second formatter produces the
        // yyyy-MM-dd text written to each chart entry's Date field.
        DateTimeFormatter ymdFormatter = DateTimeFormatter.ofPattern("yyyyMMdd");
        DateTimeFormatter showYmdFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        Log.i(TAG, "isOldPlatform = " + (OplusFeatureHelper.getInstance().hasFeature(FEATURE_DIAGNOSIS_OLD_PLATFORM)));
        // The feature is queried again rather than reusing the logged value; when the feature is
        // absent, the new path runs.
        if (!OplusFeatureHelper.getInstance().hasFeature(FEATURE_DIAGNOSIS_OLD_PLATFORM)) {
            HashMap<String, SignalItem> serviceTimeMap = new HashMap<>();
            // The lists are used without a null check, so on this path eventMap must hold an entry
            // for each of 053000, 053003 and 053001.
            List<StampEvent> serviceTimeList = eventMap.get("053000");
            Log.i(TAG, "serviceTimeList.size:" + serviceTimeList.size());
            // The same service-time list is fed four times with modes 1 to 4, every call writing
            // into serviceTimeMap. Only the fourth call's returned map is kept as the base for the
            // weak-signal merge, so all four calls have to run before that stage.
            myItem.StampListToSignalItem(serviceTimeList, serviceTimeMap, 1);
            myItem.StampListToSignalItem(serviceTimeList, serviceTimeMap, 2);
            myItem.StampListToSignalItem(serviceTimeList, serviceTimeMap, 3);
            Map<String, SignalItem> serviceTimeResultMap = myItem.StampListToSignalItem(serviceTimeList, serviceTimeMap, 4);

            List<StampEvent> weakSignalList = eventMap.get("053003");
            Log.i(TAG, "weakSignalList.size:" + weakSignalList.size());
            // Weak-signal events are merged with mode 0 onto the service-time result, and the
            // no-4G/5G events are merged onto that. As a result, fullMap carries service,
            // weak-signal and no-4G/5G values per day, and the three stages depend on this order.
            Map<String, SignalItem> weakSignalMap = myItem.StampListToSignalItem(weakSignalList, serviceTimeResultMap, 0);
            Log.i(TAG, "performDetection: " + myItem.getWeakSignalArray1());

            List<StampEvent> no4GOr5GList = eventMap.get("053001");
            Log.i(TAG, "no4GOr5GList.size:" + no4GOr5GList.size());
            fullMap = myItem.StampListToSignalItem(no4GOr5GList, weakSignalMap, 0);

            // One JSON array per SIM collects chart entries across all days; each charted day
            // appends three objects to it.
            JSONArray chartArray1 = new JSONArray();
            JSONArray chartArray2 = new JSONArray();
            // Per-SIM counters of qualifying days for each metric. They live outside the day loop
            // and are never reset, so they add up over every day in fullMap; two qualifying days
            // in any single counter is the trigger for result 1.
            int sim1WeakSignalCount = 0;
            int sim2WeakSignalCount = 0;
            int sim1No45GCount = 0;
            int sim2No45GCount = 0;
            // Stays 0 unless a counter reaches two; after the loop it is forced to 3 when neither
            // SIM has a record.
            String diagnosisResult = "0";
            int sim101GridCount = 0;
            int sim201GridCount = 0;

            if (fullMap != null && fullMap.size() != 0) {
                Log.i(TAG, "original data size： " + fullMap.size());
                // Days are visited in the map's iteration order. The counters only add, so the
                // verdict does not depend on that order, but the order of chart entries does.
                for (String dayNo : fullMap.keySet()) {
                    String showDate;
                    String secDay;
                    String trdDay;
                    LocalDate date;
                    try {
                        // A key that does not parse with yyyyMMdd is logged and skipped, so it
                        // adds to no counter and to no chart.
                        date = LocalDate.parse(dayNo, ymdFormatter);
                    } catch (DateTimeException e) {
                        Log.e(TAG, dayNo + "parse error");
                        continue;
                    }
                    showDate = showYmdFormatter.format(date);
                    // plusDays rolls over month and year ends, so these are valid next-day keys.
                    // On this path they are only logged, because each day is judged on its own.
                    secDay = ymdFormatter.format(date.plusDays(1));
                    trdDay = ymdFormatter.format(date.plusDays(2));

                    Log.i(TAG, "first day:" + dayNo);
                    Log.i(TAG, "second day:" + secDay);
                    Log.i(TAG, "third day:" + trdDay);

                    Log.i(TAG, "sim 1 has record? ：" + myItem.getIsSim1HasRecord()
                            + " ,sim 2 has record? ：：" + myItem.getIsSim2HasRecord());

                    // Every share below divides by the day's service times, which is why those are
                    // checked against zero before any share is logged or compared.
                    if (fullMap.get(dayNo) != null) {
                        if (myItem.getIsSim1HasRecord()) { // 判断sim1是否有记录
                            Log.i(TAG, "Date:" + dayNo + ",sim1 CsServiceTime is "
                                    + fullMap.get(dayNo).getCsServiceTime1());
                            Log.i(TAG, "Date:" + dayNo + ",sim1 PsServiceTime is "
                                    + fullMap.get(dayNo).getPsServiceTime1());
                            // A SIM-1 day is judged only when both CS and PS service times are
                            // non-zero; a day with either at zero adds to no SIM-1 counter.
                            if (fullMap.get(dayNo).getCsServiceTime1() != 0 && fullMap.get(dayNo).getPsServiceTime1() != 0) {
                                // The weak-signal value is scaled by 4 * 60 (240) and the
                                // less-grid value by 5 * 60 (300) before it is compared with
                                // service time; the no-4G/5G value is used unscaled.
                                Log.i(TAG, "Date:" + dayNo + ",sim1 WeakSignalTime is "
                                        + fullMap.get(dayNo).getWeakSignalTime1() * 4 * 60);
                                Log.i(TAG, "Date:" + dayNo + ",sim1 CS WeakSignalTime percent is "
                                        + fullMap.get(dayNo).getWeakSignalTime1() * 4 * 60 * 100 / fullMap
                                                .get(dayNo).getCsServiceTime1());
                                Log.i(TAG, "Date:" + dayNo + ",sim1 PS WeakSignalTime percent is "
                                        + fullMap.get(dayNo).getWeakSignalTime1() * 4 * 60 * 100 / fullMap
                                                .get(dayNo).getPsServiceTime1());
                                Log.i(TAG, "Date:" + dayNo + ",sim1 LessGridTime is "
                                        + fullMap.get(dayNo).getLessGridTime1() * 5 * 60);
                                Log.i(TAG, "Date:" + dayNo + ",sim1 CS LessGridTime percent is "
                                        + fullMap.get(dayNo).getLessGridTime1() * 5 * 60 * 100 / fullMap
                                                .get(dayNo).getCsServiceTime1());
                                Log.i(TAG, "Date:" + dayNo + ",sim1 PS LessGridTime percent is "
                                        + fullMap.get(dayNo).getLessGridTime1() * 5 * 60 * 100 / fullMap
                                                .get(dayNo).getPsServiceTime1());
                                Log.i(TAG, "Date:" + dayNo + ",sim1 No4GOr5GTime is "
                                        + fullMap.get(dayNo).getNo4GOr5GTime1());
                                Log.i(TAG, "Date:" + dayNo + ",sim1 CS No4GOr5GTime percent is "
                                        + fullMap.get(dayNo).getNo4GOr5GTime1() * 100 / fullMap.get(dayNo)
                                                .getCsServiceTime1());
                                Log.i(TAG, "Date:" + dayNo + ",sim1 PS No4GOr5GTime percent is "
                                        + fullMap.get(dayNo).getNo4GOr5GTime1() * 100 / fullMap.get(dayNo)
                                                .getPsServiceTime1());
                                // The Mtk-prefixed values use the Mtk service time as their own
                                // denominator, so that time gets a separate zero check.
                                if (fullMap.get(dayNo).getMtkServiceTime1() != 0) {
                                    Log.i(TAG, "Date:" + dayNo + ",sim1 mtkLessGridTime percent is "
                                            + fullMap.get(dayNo).getMtkLessGridTime1() * 100 / fullMap.get(dayNo).getMtkServiceTime1());
                                    Log.i(TAG, "Date:" + dayNo + ",sim1 mtkWeakSignalTime percent is "
                                            + fullMap.get(dayNo).getMtkWeakSignalTime1() * 100 / fullMap.get(dayNo).getMtkServiceTime1());
                                } else {
                                    Log.i(TAG, "Date:" + dayNo + ",sim1 getMtkServiceTime1 is 0");
                                }
                                Log.i(TAG, "Date:" + dayNo + ",sim1 mtkLessGridTime is "
                                        + fullMap.get(dayNo).getMtkLessGridTime1());
                                Log.i(TAG, "Date:" + dayNo + ",sim1 mtkWeakSignalTime is "
                                        + fullMap.get(dayNo).getMtkWeakSignalTime1());
                                // No-4G/5G counts for SIM 1 on both isQC branches. The value must
                                // exceed 2400 and exceed 10 percent of both CS and PS service
                                // time. Example: 3000 with CS 20000 and PS 25000 gives shares of
                                // 15 and 12, so the day counts; with PS 30000 the PS share is
                                // exactly 10, which is not above 10, so it does not.
                                if (fullMap.get(dayNo).getNo4GOr5GTime1() > 2400
                                        && (fullMap.get(dayNo).getNo4GOr5GTime1() * 100 / fullMap.get(dayNo).getCsServiceTime1() > 10
                                                && fullMap.get(dayNo).getNo4GOr5GTime1() * 100 / fullMap.get(dayNo)
                                                        .getPsServiceTime1() > 10)) {
                                    sim1No45GCount++;
                                    Log.i(TAG, "sim1No45GCount:" + sim1No45GCount);
                                }
                                Log.i(TAG, "sim1 isQC:" + myItem.isQC());
                                // isQC decides which values judge weak signal and less grid. When
                                // true, the scaled WeakSignalTime1 and LessGridTime1 are compared
                                // against CS and PS service time. Otherwise, the Mtk values are
                                // compared against the Mtk service time with a higher absolute
                                // floor.
                                if (myItem.isQC()) {
                                    // Example: a less-grid value of 9 scales to 2700, which is
                                    // above 2400. With CS 20000 and PS 18000 the shares are 13.5
                                    // and 15, both above 10, so sim101GridCount goes up.
                                    if (fullMap.get(dayNo).getLessGridTime1() * 5 * 60 > 2400
                                            && ((fullMap.get(dayNo).getLessGridTime1() * 5 * 60 * 100 / fullMap.get(dayNo).getCsServiceTime1() > 10)
                                                    && (fullMap.get(dayNo).getLessGridTime1() * 5 * 60 * 100 / fullMap.get(dayNo)
                                                            .getPsServiceTime1() > 10))) {
                                        sim101GridCount++;
                                        Log.i(TAG, "sim101GridCount:" + sim101GridCount);
                                    }
                                    // Example: a weak-signal value of 10 scales to exactly 2400,
                                    // which is not above 2400, so the day does not count whatever
                                    // its shares are; a value of 11 scales to 2640 and passes that
                                    // floor.
                                    if (fullMap.get(dayNo).getWeakSignalTime1() * 4 * 60 > 2400
                                            && ((fullMap.get(dayNo).getWeakSignalTime1() * 4 * 60 * 100 / fullMap.get(dayNo).getCsServiceTime1() > 10)
                                                    && (fullMap.get(dayNo).getWeakSignalTime1() * 4 * 60 * 100 / fullMap
                                                            .get(dayNo).getPsServiceTime1() > 10))) {
                                        sim1WeakSignalCount++;
                                        Log.i(TAG, "sim1WeakSignalCount:" + sim1WeakSignalCount);
                                    }
                                } else {
                                    // Without a non-zero Mtk service time no share can be formed,
                                    // so on this branch the day adds nothing to the SIM-1 grid or
                                    // weak-signal counters.
                                    if (fullMap.get(dayNo).getMtkServiceTime1() != 0) {
                                        // The floor here is 60 * 3 * 60 = 10800, plus a share
                                        // above 10 percent. For example, 12000 out of 100000 gives
                                        // 12 and counts, while 12000 out of 150000 gives 8 and
                                        // does not.
                                        if (fullMap.get(dayNo).getMtkLessGridTime1() > 60 * 3 * 60 && (fullMap.get(dayNo).getMtkLessGridTime1() * 100 / fullMap.get(dayNo).getMtkServiceTime1()) > 10) {
                                            sim101GridCount++;
                                            Log.i(TAG, "mtk sim101GridCount:" + sim101GridCount);
                                        }
                                        if (fullMap.get(dayNo).getMtkWeakSignalTime1() > 60 * 3 * 60 && (fullMap.get(dayNo).getMtkWeakSignalTime1() * 100 / fullMap.get(dayNo).getMtkServiceTime1()) > 10) {
                                            sim1WeakSignalCount++;
                                            Log.i(TAG, "mtk sim1WeakSignalCount:" + sim1WeakSignalCount);
                                        }
                                    } else {
                                        Log.i(TAG, "Date:" + dayNo + ",sim1 getMtkServiceTime1 is 0");
                                    }
                                }
                            }
                        }
                        // SIM 2 mirrors SIM 1 using the 2-suffixed getters. Its no-4G/5G check
                        // comes after the isQC branch instead of before it, which does not affect
                        // the outcome because the counters are independent.
                        if (myItem.getIsSim2HasRecord()) { // 判断sim2是否有记录
                            Log.i(TAG, "Date:" + dayNo + ",sim2 CsServiceTime is "
                                    + fullMap.get(dayNo).getCsServiceTime2());
                            Log.i(TAG, "Date:" + dayNo + ",sim2 PsServiceTime is "
                                    + fullMap.get(dayNo).getPsServiceTime2());
                            // As for SIM 1, both service times must be non-zero before any SIM-2
                            // share is computed or counted.
                            if (fullMap.get(dayNo).getCsServiceTime2() != 0 && fullMap.get(dayNo).getPsServiceTime2() != 0) {
                                Log.i(TAG, "Date:" + dayNo + ",sim2 WeakSignalTime is "
                                        + fullMap.get(dayNo).getWeakSignalTime2() * 4 * 60);
                                Log.i(TAG, "Date:" + dayNo + ",sim2 CS WeakSignalTime percent is "
                                        + fullMap.get(dayNo).getWeakSignalTime2() * 4 * 60 * 100 / fullMap
                                                .get(dayNo).getCsServiceTime2());
                                Log.i(TAG, "Date:" + dayNo + ",sim2 PS WeakSignalTime percent is "
                                        + fullMap.get(dayNo).getWeakSignalTime2() * 4 * 60 * 100 / fullMap
                                                .get(dayNo).getPsServiceTime2());
                                Log.i(TAG, "Date:" + dayNo + ",sim2 LessGridTime is "
                                        + fullMap.get(dayNo).getLessGridTime2() * 5 * 60);
                                Log.i(TAG, "Date:" + dayNo + ",sim2 CS LessGridTime percent is "
                                        + fullMap.get(dayNo).getLessGridTime2() * 5 * 60 * 100 /
                                                fullMap.get(dayNo).getCsServiceTime2());
                                Log.i(TAG, "Date:" + dayNo + ",sim1 PS LessGridTime percent is "
                                        + fullMap.get(dayNo).getLessGridTime2() * 5 * 60 * 100 / fullMap
                                                .get(dayNo).getPsServiceTime2());
                                Log.i(TAG, "Date:" + dayNo + ",sim2 No4GOr5GTime is "
                                        + fullMap.get(dayNo).getNo4GOr5GTime2());
                                Log.i(TAG, "Date:" + dayNo + ",sim2 CS No4GOr5GTime percent is "
                                        + fullMap.get(dayNo).getNo4GOr5GTime2() * 100 / fullMap.get(dayNo)
                                                .getCsServiceTime2());
                                Log.i(TAG, "Date:" + dayNo + ",sim2 PS No4GOr5GTime percent is "
                                        + fullMap.get(dayNo).getNo4GOr5GTime2() * 100 / fullMap.get(dayNo)
                                                .getPsServiceTime2());
                                if (fullMap.get(dayNo).getMtkServiceTime2() != 0) {
                                    Log.i(TAG, "Date:" + dayNo + ",sim2 mtkLessGridTime percent is "
                                            + fullMap.get(dayNo).getMtkLessGridTime2() * 100 / fullMap.get(dayNo).getMtkServiceTime2());
                                    Log.i(TAG, "Date:" + dayNo + ",sim2 mtkWeakSignalTime percent is "
                                            + fullMap.get(dayNo).getMtkWeakSignalTime2() * 100 / fullMap.get(dayNo).getMtkServiceTime2());
                                } else {
                                    Log.i(TAG, "Date:" + dayNo + ",sim2 getMtkServiceTime2 is 0");
                                }
                                Log.i(TAG, "Date:" + dayNo + ",sim2 mtkLessGridTime is "
                                        + fullMap.get(dayNo).getMtkLessGridTime2());
                                Log.i(TAG, "Date:" + dayNo + ",sim2 mtkWeakSignalTime is "
                                        + fullMap.get(dayNo).getMtkWeakSignalTime2());
                                Log.i(TAG, "sim2 isQC:" + myItem.isQC());
                                // Same rule as SIM 1: the scaled value must exceed 2400 and exceed
                                // 10 percent of both SIM-2 service times.
                                if (myItem.isQC()) {
                                    if (fullMap.get(dayNo).getWeakSignalTime2() * 4 * 60 > 2400
                                            && ((fullMap.get(dayNo).getWeakSignalTime2() * 4 * 60 * 100 / fullMap.get(dayNo).getCsServiceTime2() > 10)
                                            && (fullMap.get(dayNo).getWeakSignalTime2() * 4 * 60 * 100 / fullMap.get(dayNo).getPsServiceTime2() > 10))) {
                                        sim2WeakSignalCount++;
                                        Log.i(TAG, "sim2WeakSignalCount:" + sim2WeakSignalCount);
                                    }
                                    if (fullMap.get(dayNo).getLessGridTime2() * 5 * 60 > 2400
                                            && ((fullMap.get(dayNo).getLessGridTime2() * 5 * 60 * 100 / fullMap.get(dayNo).getCsServiceTime2() > 10)
                                            && (fullMap.get(dayNo).getLessGridTime2() * 5 * 60 * 100 / fullMap.get(dayNo).getPsServiceTime2() > 10))) {
                                        sim201GridCount++;
                                        Log.i(TAG, "sim201GridCount:" + sim201GridCount);
                                    }
                                } else {
                                    // Same 10800 floor and 10 percent share as SIM 1, measured
                                    // against the SIM-2 Mtk service time.
                                    if (fullMap.get(dayNo).getMtkServiceTime2() != 0 ) {
                                        if (fullMap.get(dayNo).getMtkLessGridTime2() > 60 * 3 * 60 && (fullMap.get(dayNo).getMtkLessGridTime2() * 100 / fullMap.get(dayNo).getMtkServiceTime2()) > 10) {
                                            sim201GridCount++;
                                            Log.i(TAG, "mtk sim201GridCount:" + sim201GridCount);
                                        }
                                        if (fullMap.get(dayNo).getMtkWeakSignalTime2() > 60 * 3 * 60 && (fullMap.get(dayNo).getMtkWeakSignalTime2() * 100 / fullMap.get(dayNo).getMtkServiceTime2()) > 10) {
                                            sim2WeakSignalCount++;
                                            Log.i(TAG, "mtk sim2WeakSignalCount:" + sim2WeakSignalCount);
                                        }
                                    } else {
                                        Log.i(TAG, "Date:" + dayNo + ",sim2 getMtkServiceTime2 is 0");
                                    }
                                }
                                // Example: 2500 with CS 10000 and PS 20000 gives shares of 25 and
                                // 12.5, so sim2No45GCount goes up.
                                if (fullMap.get(dayNo).getNo4GOr5GTime2() > 2400
                                        && (fullMap.get(dayNo).getNo4GOr5GTime2() * 100 / fullMap.get(dayNo).getCsServiceTime2() > 10)
                                                && fullMap.get(dayNo).getNo4GOr5GTime2() * 100 / fullMap.get(dayNo)
                                                        .getPsServiceTime2() > 10) {
                                    sim2No45GCount++;
                                    Log.i(TAG, "sim2No45GCount:" + sim2No45GCount);
                                }
                            }
                        }
                    }
                    // Checked after each day, but the counters never fall and nothing sets the
                    // result back to 0. In effect, any counter reaching two across the whole map
                    // marks the run as 1. Example: SIM 1 weak signal on one day and SIM 2 weak
                    // signal on another leaves both counters at 1, so the result stays 0.
                    if (sim1WeakSignalCount >= 2 || sim2WeakSignalCount >= 2 || sim101GridCount >= 2 || sim201GridCount >= 2
                            || sim1No45GCount >= 2 || sim2No45GCount >= 2 ) {
                        diagnosisResult = "1";
                    }
                    Log.i(TAG, "sim1WeakSignalCount:" + sim1WeakSignalCount + ",sim2WeakSignalCount:" + sim2WeakSignalCount);
                    Log.i(TAG, "sim101GridCount:" + sim101GridCount + ",sim201GridCount:" + sim201GridCount);
                    Log.i(TAG, "sim1No45GCount:" + sim1No45GCount + ",sim2No45GCount:" + sim2No45GCount);

                    // Chart building runs for every parsed day regardless of the service-time
                    // checks above, so days with zero service time still get chart entries.
                    try {
                        Log.i(TAG, "fullMap:" + fullMap.get(dayNo));
                        // Any exception in this block, including a JSON error, is rethrown as a
                        // RuntimeException without a message, which ends the whole detection.
                        if (fullMap.get(dayNo) != null) {
                            float simXGridPercent;
                            if (myItem.getIsSim1HasRecord()) {
                                JSONObject weekSimSignal = new JSONObject();
                                JSONObject no45GJson = new JSONObject();
                                JSONObject lessGridJson = new JSONObject();
                                float no45Percent = 0;
                                float mtkWeakSignalPercent = 0;
                                int mtkLessGridPercent = 0;
                                // getPercent receives the value, the map and the day, a SIM index
                                // (0 for SIM 1, 1 for SIM 2) and true only for the Mtk values. On
                                // the isQC branch the values are scaled by 240 and 300, as in the
                                // counting above.
                                if (myItem.isQC()) {
                                    mtkWeakSignalPercent = myItem.getPercent(fullMap.get(dayNo).getWeakSignalTime1() * 4 * 60, fullMap, dayNo, 0, false);
                                    mtkLessGridPercent = myItem.getPercent(fullMap.get(dayNo).getLessGridTime1() * 5 * 60, fullMap, dayNo, 0, false);
                                } else {
                                    mtkWeakSignalPercent = myItem.getPercent(fullMap.get(dayNo).getMtkWeakSignalTime1(), fullMap, dayNo,0, true);
                                    mtkLessGridPercent = myItem.getPercent(fullMap.get(dayNo).getMtkLessGridTime1(), fullMap, dayNo,0, true);
                                }
                                // The less-grid result is held as an int and widened to float for
                                // the sim_01_grid field.
                                simXGridPercent = mtkLessGridPercent;
                                // The no-4G/5G share is computed the same way under both branches,
                                // with the Mtk flag false.
                                no45Percent = myItem.getPercent(fullMap.get(dayNo).getNo4GOr5GTime1(), fullMap, dayNo,0, false);
                                // Each entry carries the display date, a type label,
                                // support_version 31 and one metric key. children is added only
                                // when the day's detail array for that metric is non-null.
                                weekSimSignal.put("Date", showDate);
                                weekSimSignal.put("type", "弱信号");
                                weekSimSignal.put("support_version", 31);
                                weekSimSignal.put("weak_signal", mtkWeakSignalPercent);
                                if (fullMap.get(dayNo).getWeakSignalArray1() != null) {
                                    weekSimSignal.put("children", fullMap.get(dayNo).getWeakSignalArray1());
                                    Log.i(TAG, "getWeakSignalArray1" + fullMap.get(dayNo).getWeakSignalArray1());
                                }
                                lessGridJson.put("Date", showDate);
                                lessGridJson.put("type", "0格或1格信号");
                                lessGridJson.put("support_version", 31);
                                lessGridJson.put("sim_01_grid", simXGridPercent);

                                if (fullMap.get(dayNo).getLessGridArray1() != null) {
                                    lessGridJson.put("children", fullMap.get(dayNo).getLessGridArray1());
                                    Log.i(TAG, "getLessGridArray1" + fullMap.get(dayNo).getLessGridArray1());
                                }

                                no45GJson.put("Date", showDate);
                                no45GJson.put("type", "无4G或5G");
                                no45GJson.put("support_version", 31);
                                no45GJson.put("no_45g", no45Percent);
                                if (fullMap.get(dayNo).getNo4GOr5GArray1() != null) {
                                    no45GJson.put("children", fullMap.get(dayNo).getNo4GOr5GArray1());
                                    Log.i(TAG, "sim1 getNo4GOr5GArray1" + fullMap.get(dayNo).getNo4GOr5GArray1());
                                }

                                // Appended in a fixed order (weak signal, less grid, no-4G/5G), so
                                // SIM 1's array holds three consecutive entries per charted day.
                                chartArray1.put(weekSimSignal);
                                chartArray1.put(lessGridJson);
                                chartArray1.put(no45GJson);
                            }

                            // Same as SIM 1, using SIM index 1 and the 2-suffixed getters; the
                            // entries go to chartArray2.
                            if (myItem.getIsSim2HasRecord()) {
                                JSONObject weekSimSignal = new JSONObject();
                                JSONObject no45GJson = new JSONObject();
                                JSONObject lessGridJson = new JSONObject();
                                float mtkWeakSignalPercent = 0;
                                int mtkLessGridPercent = 0;
                                float no45Percent = 0;
                                if (myItem.isQC()) {
                                    mtkWeakSignalPercent = myItem.getPercent(fullMap.get(dayNo).getWeakSignalTime2() * 4 * 60, fullMap, dayNo, 1, false);
                                    mtkLessGridPercent = myItem.getPercent(fullMap.get(dayNo).getLessGridTime2() * 5 * 60, fullMap, dayNo, 1, false);
                                } else {
                                    mtkWeakSignalPercent = myItem.getPercent(fullMap.get(dayNo).getMtkWeakSignalTime2(), fullMap, dayNo, 1, true);
                                    mtkLessGridPercent = myItem.getPercent(fullMap.get(dayNo).getMtkLessGridTime2(), fullMap, dayNo, 1, true);
                                }
                                simXGridPercent = mtkLessGridPercent;
                                no45Percent = myItem.getPercent(fullMap.get(dayNo).getNo4GOr5GTime2(), fullMap, dayNo, 1, false);
                                weekSimSignal.put("Date", showDate);
                                weekSimSignal.put("type", "弱信号");
                                weekSimSignal.put("support_version", 31);
                                weekSimSignal.put("weak_signal", mtkWeakSignalPercent);
                                if (fullMap.get(dayNo).getWeakSignalArray2() != null) {
                                    weekSimSignal.put("children", fullMap.get(dayNo).getWeakSignalArray2());
                                    Log.i(TAG, "getWeakSignalArray2" + fullMap.get(dayNo).getWeakSignalArray2());
                                }
                                lessGridJson.put("Date", showDate);
                                lessGridJson.put("type", "0格或1格信号");
                                lessGridJson.put("support_version", 31);
                                lessGridJson.put("sim_01_grid", simXGridPercent);
                                if (fullMap.get(dayNo).getLessGridArray2() != null) {
                                    lessGridJson.put("children", fullMap.get(dayNo).getLessGridArray2());
                                    Log.i(TAG, "getLessGridArray2" + fullMap.get(dayNo).getLessGridArray2());
                                }

                                no45GJson.put("Date", showDate);
                                no45GJson.put("type", "无4G或5G");
                                no45GJson.put("support_version", 31);
                                no45GJson.put("no_45g", no45Percent);
                                if (fullMap.get(dayNo).getNo4GOr5GArray2() != null) {
                                    no45GJson.put("children", fullMap.get(dayNo).getNo4GOr5GArray2());
                                    Log.i(TAG, "getNo4GOr5GArray2" + fullMap.get(dayNo).getNo4GOr5GArray2());
                                }

                                // chartArray2 gets the same three-entry layout per day as
                                // chartArray1.
                                chartArray2.put(weekSimSignal);
                                chartArray2.put(lessGridJson);
                                chartArray2.put(no45GJson);
                            }
                        }
                    } catch (Exception e) {
                        throw new RuntimeException();
                    }
                }
            }
            // A chart is attached for each SIM with a record, even when no day produced entries;
            // its data is then the text of an empty JSON array. ID 05020101 is SIM 1 and 05020102
            // is SIM 2.
            if (myItem.getIsSim1HasRecord()) {
                ChartData chart1 = new ChartData();
                chart1.setChartData(chartArray1.toString());
                chart1.setChartId("05020101");
                chart1.setChartVersion("V1.0");
                chart1.setChartType("01");
                chartList.add(chart1);
            }
            if (myItem.getIsSim2HasRecord()) {
                ChartData chart2 = new ChartData();
                chart2.setChartData(chartArray2.toString());
                chart2.setChartId("05020102");
                chart2.setChartVersion("V1.0");
                chart2.setChartType("01");
                chartList.add(chart2);
            }
            // t3 remains only when neither SIM has a record. Otherwise the code is t0, or
            // t05020110 when diagnosisResult was set to 1.
            ErrorData error = new ErrorData();
            error.setErrorNo("t3");
            if (myItem.getIsSim1HasRecord() || myItem.getIsSim2HasRecord()) {
                error.setErrorNo("t0");
                if ("1".equals(diagnosisResult)) {
                    error.setErrorNo("t05020110");
                }
                // The error type is set from UEIssueJudge only when a SIM has a record; on the t3
                // path this call is skipped.
                UEIssueJudge ueIssueJudge = new UEIssueJudge();
                error.setErrorType(ueIssueJudge.getUeIssue());
                data.setCharts(chartList);
            }
            // With neither SIM on record the result is forced to 3, whatever the day loop
            // produced.
            if ("t3".equals(error.getErrorNo())) {
                diagnosisResult = "3";
            }
            List<ErrorData> errorList = new ArrayList<>();
            errorList.add(error);
            // setCharts runs again here unconditionally, so the chart list, possibly empty, is
            // attached even when no SIM has a record.
            data.setDiagnosisResult(diagnosisResult);
            data.setErrors(errorList);
            data.setItemNo("050201");
            data.setDiagnosisVersion("V1.0");
            data.setCharts(chartList);
            Log.i(TAG, "diagnosisResult" + data.getDiagnosisResult());
        } else {
            Log.i(TAG, "start to performDetection old");
            String diagnosisResult = "0";
            // Holds the cached map only when it is non-empty; if it stays null, the day loop is
            // skipped and the outcome depends on the record flags alone.
            Map<String, SignalItem> subOldFullMap = null;
            // The map lives in the static SignalItem.oldFullMap and is built from the 050201
            // events only while it is null. Once set, later calls reuse it and do not read the
            // eventMap passed to them.
            if (SignalItem.oldFullMap == null) {
                SignalItem.oldFullMap = myItem.OldStampListToSignalItem(eventMap.get("050201"));
                Log.i(TAG, "oldFullMap is null,so creat it");
            }
            // An empty cached map is treated the same as a missing one.
            if (SignalItem.oldFullMap != null && SignalItem.oldFullMap.size() != 0 ) {
                subOldFullMap = SignalItem.oldFullMap;
                Log.i(TAG, "start to performDetection old oldFullMap.size = " + subOldFullMap.size());
            }
            // On this path each SIM's array gets one less-grid entry per charted day.
            JSONArray chartArray1 = new JSONArray();
            JSONArray chartArray2 = new JSONArray();
            // Per-SIM flags set to 1 when a three-day run qualifies; nothing clears them inside
            // the loop.
            int oldSim1LessGrid = 0;
            int oldSim2LessGrid = 0;
            if (subOldFullMap != null) {
                for (String dayNo : subOldFullMap.keySet()) {
                    String secDay;
                    String trdDay;
                    String showDate;
                    LocalDate date;
                    try {
                        // An unparsable key is logged together with the exception and skipped.
                        date = LocalDate.parse(dayNo, ymdFormatter);
                    } catch (DateTimeException e) {
                        Log.e(TAG, dayNo + " parse error " + e);
                        continue;
                    }
                    // Unlike on the new path, these next-day keys are used: a start day is judged
                    // only together with the two following calendar days.
                    secDay = ymdFormatter.format(date.plusDays(1));
                    trdDay = ymdFormatter.format(date.plusDays(2));
                    showDate = showYmdFormatter.format(date);

                    Log.i(TAG, "first day:" + dayNo);
                    Log.i(TAG, "second day:" + secDay);
                    Log.i(TAG, "third day:" + trdDay);
                    Log.i(TAG, "oldShowDate:" + showDate);
                    Log.i(TAG, "sim 1 has record? ：" + SignalItem.isOldSim1HasRecord
                            + " ,sim 2 has record? ：：" + SignalItem.isOldSim2HasRecord);
                    Log.i(TAG, "oldFullMap.get(dayNo):" + subOldFullMap.get(dayNo));
                    Log.i(TAG, "oldFullMap.get(secDay):" + subOldFullMap.get(secDay));
                    Log.i(TAG, "oldFullMap.get(trdDay):" + subOldFullMap.get(trdDay));
                    // All three consecutive days must be present in the map. A gap on either
                    // following day means this start day is not judged, though its chart entry is
                    // still built below.
                    if (subOldFullMap.get(dayNo) != null && subOldFullMap.get(secDay) != null && subOldFullMap.get(trdDay) != null) {
                        Log.i(TAG, "old 1");
                        Log.i(TAG, "oldFullMap.get(dayNo).getOldTotalGridTime1():" + subOldFullMap.get(dayNo).getOldTotalGridTime1());
                        Log.i(TAG, "oldFullMap.get(secDay).getOldTotalGridTime1():" + subOldFullMap.get(secDay).getOldTotalGridTime1());
                        Log.i(TAG, "oldFullMap.get(trdDay).getOldTotalGridTime1():" + subOldFullMap.get(trdDay).getOldTotalGridTime1());
                        Log.i(TAG, "oldFullMap.get(dayNo).getOldLessGridTime1():" + subOldFullMap.get(dayNo).getOldLessGridTime1());
                        Log.i(TAG, "oldFullMap.get(secDay).getOldLessGridTime1():" + subOldFullMap.get(secDay).getOldLessGridTime1());
                        Log.i(TAG, "oldFullMap.get(trdDay).getOldLessGridTime1():" + subOldFullMap.get(trdDay).getOldLessGridTime1());
                        Log.i(TAG, "oldFullMap.get(dayNo).getOldTotalGridTime2():" + subOldFullMap.get(dayNo).getOldTotalGridTime2());
                        Log.i(TAG, "oldFullMap.get(secDay).getOldTotalGridTime2():" + subOldFullMap.get(secDay).getOldTotalGridTime2());
                        Log.i(TAG, "oldFullMap.get(trdDay).getOldTotalGridTime2():" + subOldFullMap.get(trdDay).getOldTotalGridTime2());
                        Log.i(TAG, "oldFullMap.get(dayNo).getOldLessGridTime2():" + subOldFullMap.get(dayNo).getOldLessGridTime2());
                        Log.i(TAG, "oldFullMap.get(secDay).getOldLessGridTime2():" + subOldFullMap.get(secDay).getOldLessGridTime2());
                        Log.i(TAG, "oldFullMap.get(trdDay).getOldLessGridTime2():" + subOldFullMap.get(trdDay).getOldLessGridTime2());
                        if (SignalItem.isOldSim1HasRecord) {
                            // Each of the three days needs a non-zero SIM-1 total grid time, which
                            // also keeps the shares below from dividing by zero.
                            if (subOldFullMap.get(dayNo).getOldTotalGridTime1() != 0 && subOldFullMap.get(secDay).getOldTotalGridTime1() != 0
                                    && subOldFullMap.get(trdDay).getOldTotalGridTime1() != 0) {
                                // Each day must show more than 60 * 60 * 2 = 7200 of less-grid
                                // time and a share above 50 percent of its total. The checks nest,
                                // so the flag is set only when all three days pass. Example: 12000
                                // of 20000 gives 60 and passes; 7000 of 8000 has a high share but
                                // fails the 7200 floor.
                                if (subOldFullMap.get(dayNo).getOldLessGridTime1() > 60 * 60 * 2 && ((subOldFullMap.get(dayNo).getOldLessGridTime1()) * 100 / subOldFullMap.get(dayNo).getOldTotalGridTime1()) > 50){
                                    Log.i(TAG, "dayNo percent:" + (subOldFullMap.get(dayNo).getOldLessGridTime1()) * 100 / subOldFullMap.get(dayNo).getOldTotalGridTime1());
                                    if (subOldFullMap.get(secDay).getOldLessGridTime1() > 60 * 60 * 2 && ((subOldFullMap.get(secDay).getOldLessGridTime1()) * 100 / subOldFullMap.get(secDay).getOldTotalGridTime1()) > 50){
                                        Log.i(TAG, "secDay percent:" + (subOldFullMap.get(secDay).getOldLessGridTime1()) * 100 / subOldFullMap.get(secDay).getOldTotalGridTime1());
                                        if (subOldFullMap.get(trdDay).getOldLessGridTime1() > 60 * 60 * 2 && ((subOldFullMap.get(trdDay).getOldLessGridTime1()) * 100 / subOldFullMap.get(trdDay).getOldTotalGridTime1()) > 50){
                                            Log.i(TAG, "trdDay percent:" + (subOldFullMap.get(trdDay).getOldLessGridTime1()) * 100 / subOldFullMap.get(trdDay).getOldTotalGridTime1());
                                            oldSim1LessGrid = 1;
                                        }
                                    }
                                }
                            }
                        }
                        // SIM 2 uses the same three-day rule with the 2-suffixed getters and sets
                        // its own flag.
                        if (SignalItem.isOldSim2HasRecord){
                            if (subOldFullMap.get(dayNo).getOldTotalGridTime2() != 0 && subOldFullMap.get(secDay).getOldTotalGridTime2() != 0
                                    && subOldFullMap.get(trdDay).getOldTotalGridTime2() != 0) {
                                if (subOldFullMap.get(dayNo).getOldLessGridTime2() > 60 * 60 * 2 && ((subOldFullMap.get(dayNo).getOldLessGridTime2()) * 100 / subOldFullMap.get(dayNo).getOldTotalGridTime2()) > 50){
                                    Log.i(TAG, "dayNo 2 percent:" + (subOldFullMap.get(dayNo).getOldLessGridTime2()) * 100 / subOldFullMap.get(dayNo).getOldTotalGridTime2());
                                    if (subOldFullMap.get(secDay).getOldLessGridTime2() > 60 * 60 * 2 && ((subOldFullMap.get(secDay).getOldLessGridTime2()) * 100 / subOldFullMap.get(secDay).getOldTotalGridTime2()) > 50){
                                        Log.i(TAG, "secDay 2 percent:" + (subOldFullMap.get(secDay).getOldLessGridTime2()) * 100 / subOldFullMap.get(secDay).getOldTotalGridTime2());
                                        if (subOldFullMap.get(trdDay).getOldLessGridTime2() > 60 * 60 * 2 && ((subOldFullMap.get(trdDay).getOldLessGridTime2()) * 100 / subOldFullMap.get(trdDay).getOldTotalGridTime2()) > 50){
                                            Log.i(TAG, "trdDay 2 percent:" + (subOldFullMap.get(trdDay).getOldLessGridTime2()) * 100 / subOldFullMap.get(trdDay).getOldTotalGridTime2());
                                            oldSim2LessGrid = 1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A SIM's flag is enough on its own only when the other SIM has no record;
                    // otherwise both SIMs must be flagged. The flags are never reset, so a hit on
                    // one start day holds for the rest of the loop.
                    if ((oldSim1LessGrid != 0 && !SignalItem.isOldSim2HasRecord) || (oldSim2LessGrid != 0 && !SignalItem.isOldSim1HasRecord)
                            || (oldSim1LessGrid != 0 && oldSim2LessGrid != 0)) {
                        diagnosisResult = "1";
                    }
                    Log.i(TAG, "oldSim1LessGrid = ：" + SignalItem.isOldSim1HasRecord + ",oldSim2LessGrid = " + SignalItem.isOldSim2HasRecord);
                    // These fields are written on every iteration and again after the loop, so
                    // only the values set after the loop remain.
                    data.setItemNo("050201");
                    data.setDiagnosisResult(diagnosisResult);
                    data.setDiagnosisVersion("V1.0");
                    try {
                        // Chart entries are built for every parsed day present in the map, whether
                        // or not the three-day rule could be judged from it.
                        if (subOldFullMap.get(dayNo) != null) {
                            if (SignalItem.isOldSim1HasRecord) {
                                JSONObject jsonDetail = new JSONObject();
                                int oldSimXGridPercent = 0;
                                // getOldPercent takes the day's SIM-1 less-grid time and total
                                // grid time; its int result goes into sim_01_grid.
                                oldSimXGridPercent = myItem.getOldPercent(subOldFullMap.get(dayNo).getOldLessGridTime1(), subOldFullMap.get(dayNo).getOldTotalGridTime1());
                                jsonDetail.put("Date", showDate);
                                Log.i(TAG, "oldShowDate= ："  + jsonDetail.get("Date"));
                                jsonDetail.put("type", "0格或1格信号");
                                jsonDetail.put("support_version", 31);
                                jsonDetail.put("sim_01_grid", oldSimXGridPercent);
                                if (subOldFullMap.get(dayNo).getOldLessGridArray1() != null) {
                                    jsonDetail.put("children", subOldFullMap.get(dayNo).getOldLessGridArray1());
                                    Log.i(TAG, "getOldLessGridArray1" + subOldFullMap.get(dayNo).getOldLessGridArray1());
                                }
                                // One entry per day, using the same field layout as the new path's
                                // less-grid entry.
                                chartArray1.put(jsonDetail);
                            }
                            if (SignalItem.isOldSim2HasRecord){
                                JSONObject jsonDetail = new JSONObject();
                                int oldSimXGridPercent = 0;
                                // Same as SIM 1, using the SIM-2 less-grid and total grid times.
                                oldSimXGridPercent = myItem.getOldPercent(subOldFullMap.get(dayNo).getOldLessGridTime2(), subOldFullMap.get(dayNo).getOldTotalGridTime2());
                                jsonDetail.put("Date", showDate);
                                jsonDetail.put("type", "0格或1格信号");
                                jsonDetail.put("support_version", 31);
                                jsonDetail.put("sim_01_grid", oldSimXGridPercent);
                                if (subOldFullMap.get(dayNo).getOldLessGridArray2() != null) {
                                    jsonDetail.put("children", subOldFullMap.get(dayNo).getOldLessGridArray2());
                                    Log.i(TAG, "getOldLessGridArray2" + subOldFullMap.get(dayNo).getOldLessGridArray2());
                                }
                                chartArray2.put(jsonDetail);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while building an entry is rethrown as a RuntimeException
                        // without a message, ending the run.
                        throw new RuntimeException();
                    }
                }
            }
            // Charts follow the static record flags and use the same IDs as the new path: 05020101
            // for SIM 1 and 05020102 for SIM 2.
            if (SignalItem.isOldSim1HasRecord) {
                ChartData chart1 = new ChartData();
                chart1.setChartData(chartArray1.toString());
                chart1.setChartId("05020101");
                chart1.setChartVersion("V1.0");
                chart1.setChartType("01");
                chartList.add(chart1);
            }
            if (SignalItem.isOldSim2HasRecord) {
                ChartData chart2 = new ChartData();
                chart2.setChartData(chartArray2.toString());
                chart2.setChartId("05020102");
                chart2.setChartVersion("V1.0");
                chart2.setChartType("01");
                chartList.add(chart2);
            }

            // Same error-code scheme as the new path, but no error type is set on this path.
            ErrorData error = new ErrorData();
            error.setErrorNo("t3");
            if (SignalItem.isOldSim1HasRecord || SignalItem.isOldSim2HasRecord) {
                error.setErrorNo("t0");
                if ("1".equals(diagnosisResult)) {
                    error.setErrorNo("t05020110");
                }
                data.setCharts(chartList);
            }
            // With neither SIM on record the result becomes 3; in that case no flag can have been
            // set, because each flag is only raised for a SIM with a record.
            if ("t3".equals(error.getErrorNo())) {
                diagnosisResult = "3";
            }
            List<ErrorData> errorList = new ArrayList<>();
            errorList.add(error);
            data.setDiagnosisResult(diagnosisResult);
            data.setErrors(errorList);
            data.setItemNo("050201");
            data.setDiagnosisVersion("V1.0");
            // As on the new path, the chart list is attached unconditionally, even when it is
            // empty.
            data.setCharts(chartList);
            Log.i(TAG, "diagnosisResult" + data.getDiagnosisResult());
        }
        // Both paths return this single DiagnosisData, with item 050201 and version V1.0.
        return data;
    }
}
