/*
 * Scores the device's recent radio health from stamp records of the last three full days and
 * returns 0, 1 or 2, where the method's own comment maps 1 to a mobile issue and 2 to a network
 * issue. UEIssueJudge() loads five stamp ids through StampDbHelper, folds them through one
 * SignalItem into a per-day map keyed by yyyyMMdd strings, and then applies coverage, modem dump
 * and Rx break thresholds per SIM. That method does not store its number. setUeIssue turns it into
 * the static text that getUeIssue returns, so every instance shares that text.
 */
package com.oplus.postmanservice.diagnosisengine;

import com.oplus.postmanservice.diagnosisengine.signal.SignalItem;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.diagnosisengine.utils.StampDbHelper;
import com.oplus.postmanservice.common.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UEIssueJudge {
    private static final String TAG = "UEIssueJudge";
    /**
     * Stamp ids queried by UEIssueJudge(), which appends its five ids here before passing the list
     * to StampDbHelper.getStamps.
     */
    public List<String> stampIds = new ArrayList<>();
    /**
     * Static, so a value set through any instance is what every getUeIssue call sees; it stays
     * empty until setUeIssue or setUEIssueValue runs.
     */
    private static String mUEIssue = "";
    public static String getUeIssue() {
        return mUEIssue;
    }
    /**
     * Maps a UEIssueJudge() result to text: 1 gives mobile and 2 gives net, while 0 or any other
     * value leaves the previous text unchanged rather than clearing it.
     */
    public void setUeIssue(int result) {
        if (result == 1) {
            setUEIssueValue("mobile");
        } else {
            if (result == 2) {
                setUEIssueValue("net");
            }
        }
    }

    public static void setUEIssueValue(String ueIssue) {
        mUEIssue = ueIssue;
    }

    /**
     * Not a constructor, because it has an int return type, so it must be called explicitly on an
     * instance. The three-day coverage checks and the dump check can set 1, and the Rx break check
     * runs last and can overwrite that with 2.
     */
    public int UEIssueJudge() {
        // 0: no issue, 1: mobile issue, 2: network issue
        int isUEIssue = 0;
        stampIds.add("053000");
        stampIds.add("053001");
        stampIds.add("053002");
        stampIds.add("053401");
        stampIds.add("053700");
        // get the current time as java timestamp
        long currentTimestamp = System.currentTimeMillis();
        // These yyyyMMdd strings both pick the query start and act as keys of the per-day map, so
        // the day labels below must use this same formatter.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        // Milliseconds in 24 hours (24 * 60 * 60 * 1000).
        long oneDay = 86400000;
        // The date argument is three days back, the earliest of the days evaluated below.
        Map<String, List<StampEvent>> StampsMap = StampDbHelper.getStamps(stampIds, formatter.format(currentTimestamp - 3 * oneDay));

        Map<String, SignalItem> signalItemMap = new HashMap<>();
        SignalItem signalItem = new SignalItem();
        // Each call receives the map returned by the previous one, so all five stamp lists fold
        // into the same per-day entries; only 053000 is passed with 1 as the last argument.
        signalItemMap = signalItem.StampListToSignalItem(StampsMap.get("053000"), signalItemMap, 1);
        signalItemMap = signalItem.StampListToSignalItem(StampsMap.get("053002"), signalItemMap, 0);
        signalItemMap = signalItem.StampListToSignalItem(StampsMap.get("053401"), signalItemMap, 0);
        signalItemMap = signalItem.StampListToSignalItem(StampsMap.get("053001"), signalItemMap, 0);
        signalItemMap = signalItem.StampListToSignalItem(StampsMap.get("053700"), signalItemMap, 0);
        Log.i(TAG, "sim 1 has record? ：" + signalItem.getIsSim1HasRecord() + " ," +
                "sim 2 has record? ：" + "：" + signalItem.getIsSim2HasRecord());
        // With today as day D, firstDay is D-3, secondDay is D-2 and thirdDay is D-1 (yesterday);
        // today itself is only logged, so a partial current day never enters the checks.
        String currentDay = formatter.format(currentTimestamp);
        String thirdDay = formatter.format(currentTimestamp - oneDay);
        String secondDay = formatter.format(currentTimestamp - 2 * oneDay);
        String firstDay = formatter.format(currentTimestamp - 3 * oneDay);
        Log.i(TAG, "currentDay:" + currentDay);
        Log.i(TAG, "first day:" + firstDay);
        Log.i(TAG, "second day:" + secondDay);
        Log.i(TAG, "third day:" + thirdDay);
        boolean sim1NoServiceRet = false;
        boolean sim1No45GRet = false;
        boolean sim2NoServiceRet = false;
        boolean sim2No45GRet = false;
        // The coverage checks run only when all three days have an entry; if any day is missing,
        // isUEIssue can still be set by the dump and break checks below.
        if (signalItemMap.get(firstDay) != null && signalItemMap.get(secondDay) != null && signalItemMap.get(thirdDay) != null) {
            if (signalItem.getIsSim1HasRecord()) {
                Log.i(TAG, "Date:" + firstDay + ",sim1 NoServiceTime is " + signalItemMap.get(firstDay).getNoServiceTime1());
                Log.i(TAG, "Date:" + secondDay + ",sim1 NoServiceTime is " + signalItemMap.get(secondDay).getNoServiceTime1());
                Log.i(TAG, "Date:" + thirdDay + ",sim1 NoServiceTime is " + signalItemMap.get(thirdDay).getNoServiceTime1());
                Log.i(TAG, "Date:" + firstDay + ",sim1 CsServiceTime is " + signalItemMap.get(firstDay).getCsServiceTime1());
                Log.i(TAG, "Date:" + firstDay + ",sim1 PsServiceTime is " + signalItemMap.get(firstDay).getPsServiceTime1());
                Log.i(TAG, "Date:" + secondDay + ",sim1 CsServiceTime is " + signalItemMap.get(secondDay).getCsServiceTime1());
                Log.i(TAG, "Date:" + secondDay + ",sim1 PsServiceTime is " + signalItemMap.get(secondDay).getPsServiceTime1());
                Log.i(TAG, "Date:" + thirdDay + ",sim1 CsServiceTime is " + signalItemMap.get(thirdDay).getCsServiceTime1());
                Log.i(TAG, "Date:" + thirdDay + ",sim1 PsServiceTime is " + signalItemMap.get(thirdDay).getPsServiceTime1());
                // All six service times must be non-zero because they are divisors in the ratios
                // below; if any is zero, both SIM 1 checks are skipped and stay false.
                if (signalItemMap.get(firstDay).getCsServiceTime1() != 0 &&
                        signalItemMap.get(firstDay).getPsServiceTime1() != 0 &&
                        signalItemMap.get(secondDay).getCsServiceTime1() != 0 &&
                        signalItemMap.get(secondDay).getPsServiceTime1() != 0 &&
                        signalItemMap.get(thirdDay).getCsServiceTime1() != 0 &&
                        signalItemMap.get(thirdDay).getPsServiceTime1() != 0) {
                    // Each of the three days must pass: the time must be above 7200 and above 95
                    // percent of both the CS and the PS service time. Example: No4GOr5G 9800
                    // against CS and PS of 10000 gives 9800 * 100 / 10000 = 98, which passes; 9000
                    // gives 90, which fails the whole check.
                    if (signalItemMap.get(firstDay).getNo4GOr5GTime1() > 7200 &&
                            (signalItemMap.get(firstDay).getNo4GOr5GTime1() * 100 / (signalItemMap.get(firstDay).getCsServiceTime1())) > 95 &&
                            (signalItemMap.get(firstDay).getNo4GOr5GTime1() * 100 / (signalItemMap.get(firstDay).getPsServiceTime1())) > 95
                            &&
                            signalItemMap.get(secondDay).getNo4GOr5GTime1() > 7200 &&
                            (signalItemMap.get(secondDay).getNo4GOr5GTime1() * 100 / (signalItemMap.get(secondDay).getCsServiceTime1())) > 95 &&
                            (signalItemMap.get(secondDay).getNo4GOr5GTime1() * 100 / (signalItemMap.get(secondDay).getPsServiceTime1())) > 95
                            &&
                            signalItemMap.get(thirdDay).getNo4GOr5GTime1() > 7200 &&
                            (signalItemMap.get(thirdDay).getNo4GOr5GTime1() * 100 / (signalItemMap.get(thirdDay).getCsServiceTime1())) > 95 &&
                            (signalItemMap.get(thirdDay).getNo4GOr5GTime1() * 100 / (signalItemMap.get(thirdDay).getPsServiceTime1())) > 95) {
                        sim1No45GRet = true;
                    }

                    // Same three-day rule as above, applied to the no-service time.
                    if (signalItemMap.get(firstDay).getNoServiceTime1() > 7200 &&
                            (signalItemMap.get(firstDay).getNoServiceTime1() * 100 / (signalItemMap.get(firstDay).getCsServiceTime1())) > 95 &&
                            (signalItemMap.get(firstDay).getNoServiceTime1() * 100 / (signalItemMap.get(firstDay).getPsServiceTime1())) > 95
                            &&
                            signalItemMap.get(secondDay).getNoServiceTime1() > 7200 &&
                            (signalItemMap.get(secondDay).getNoServiceTime1() * 100 / (signalItemMap.get(secondDay).getCsServiceTime1())) > 95 &&
                            (signalItemMap.get(secondDay).getNoServiceTime1() * 100 / (signalItemMap.get(secondDay).getPsServiceTime1())) > 95
                            &&
                            signalItemMap.get(thirdDay).getNoServiceTime1() > 7200 &&
                            (signalItemMap.get(thirdDay).getNoServiceTime1() * 100 / (signalItemMap.get(thirdDay).getCsServiceTime1())) > 95 &&
                            (signalItemMap.get(thirdDay).getNoServiceTime1() * 100 / (signalItemMap.get(thirdDay).getPsServiceTime1())) > 95) {
                        sim1NoServiceRet = true;
                    }
                }

            }
            if (signalItem.getIsSim2HasRecord()) {
                // Mirrors the SIM 1 block with the SIM 2 getters, including the non-zero divisor
                // guard, but logs nothing per day.
                if (signalItemMap.get(firstDay).getCsServiceTime2() != 0 &&
                        signalItemMap.get(firstDay).getPsServiceTime2() != 0 &&
                        signalItemMap.get(secondDay).getCsServiceTime2() != 0 &&
                        signalItemMap.get(secondDay).getPsServiceTime2() != 0 &&
                        signalItemMap.get(thirdDay).getCsServiceTime2() != 0 &&
                        signalItemMap.get(thirdDay).getPsServiceTime2() != 0) {
                    if (signalItemMap.get(firstDay).getNo4GOr5GTime2() > 7200 &&
                            (signalItemMap.get(firstDay).getNo4GOr5GTime2() * 100 / (signalItemMap.get(firstDay).getCsServiceTime2())) > 95 &&
                            (signalItemMap.get(firstDay).getNo4GOr5GTime2() * 100 / (signalItemMap.get(firstDay).getPsServiceTime2())) > 95
                            &&
                            signalItemMap.get(secondDay).getNo4GOr5GTime2() > 7200 &&
                            (signalItemMap.get(secondDay).getNo4GOr5GTime2() * 100 / (signalItemMap.get(secondDay).getCsServiceTime2())) > 95 &&
                            (signalItemMap.get(secondDay).getNo4GOr5GTime2() * 100 / (signalItemMap.get(secondDay).getPsServiceTime2())) > 95
                            &&
                            signalItemMap.get(thirdDay).getNo4GOr5GTime2() > 7200 &&
                            (signalItemMap.get(thirdDay).getNo4GOr5GTime2() * 100 / (signalItemMap.get(thirdDay).getCsServiceTime2())) > 95 &&
                            (signalItemMap.get(thirdDay).getNo4GOr5GTime2() * 100 / (signalItemMap.get(thirdDay).getPsServiceTime2())) > 95) {
                        sim2No45GRet = true;
                    }

                    if (signalItemMap.get(firstDay).getNoServiceTime2() > 7200 &&
                            (signalItemMap.get(firstDay).getNoServiceTime2() * 100 / (signalItemMap.get(firstDay).getCsServiceTime2())) > 95 &&
                            (signalItemMap.get(firstDay).getNoServiceTime2() * 100 / (signalItemMap.get(firstDay).getPsServiceTime2())) > 95
                            &&
                            signalItemMap.get(secondDay).getNoServiceTime2() > 7200 &&
                            (signalItemMap.get(secondDay).getNoServiceTime2() * 100 / (signalItemMap.get(secondDay).getCsServiceTime2())) > 95 &&
                            (signalItemMap.get(secondDay).getNoServiceTime2() * 100 / (signalItemMap.get(secondDay).getPsServiceTime2())) > 95
                            &&
                            signalItemMap.get(thirdDay).getNoServiceTime2() > 7200 &&
                            (signalItemMap.get(thirdDay).getNoServiceTime2() * 100 / (signalItemMap.get(thirdDay).getCsServiceTime2())) > 95 &&
                            (signalItemMap.get(thirdDay).getNoServiceTime2() * 100 / (signalItemMap.get(thirdDay).getPsServiceTime2())) > 95) {
                        sim2NoServiceRet = true;
                    }
                }
            }
            // && binds tighter than ||, so this flags 1 when only SIM 1 has records and it met the
            // condition, or when both SIMs met it. Each ret flag can turn true only inside its own
            // SIM's has-record block, so the second branch implies both SIMs have records. One SIM
            // meeting the condition beside a recorded SIM that does not meet it is not flagged.
            if (signalItem.getIsSim1HasRecord() && sim1No45GRet == true && signalItem.getIsSim2HasRecord() == false ||
                    sim1No45GRet == true && sim2No45GRet == true) {
                isUEIssue = 1;
            }
            // Same SIM combination rule, applied to the no-service results.
            if (signalItem.getIsSim1HasRecord() && sim1NoServiceRet == true && signalItem.getIsSim2HasRecord() == false ||
                    sim1NoServiceRet == true && sim2NoServiceRet == true) {
                isUEIssue = 1;
            }
        }
        // The dump and Rx break totals add whichever of the three days have entries, independent
        // of the all-three-days condition above; a missing day simply adds nothing.
        boolean sim1BreakRet = false;
        boolean sim2BreakRet = false;
        int sim1TotalRxBreakTimes = 0;
        int sim2TotalRxBreakTimes = 0;
        int totalDumpTimes = 0;
        if (signalItemMap.get(firstDay) != null) {
            totalDumpTimes += signalItemMap.get(firstDay).getModemDumpTime();
            sim1TotalRxBreakTimes += signalItemMap.get(firstDay).getSimRxBreakTime1();
            sim2TotalRxBreakTimes += signalItemMap.get(firstDay).getSimRxBreakTime2();
        }
        if (signalItemMap.get(secondDay) != null) {
            totalDumpTimes += signalItemMap.get(secondDay).getModemDumpTime();
            sim1TotalRxBreakTimes += signalItemMap.get(secondDay).getSimRxBreakTime1();
            sim2TotalRxBreakTimes += signalItemMap.get(secondDay).getSimRxBreakTime2();
        }
        if (signalItemMap.get(thirdDay) != null) {
            totalDumpTimes += signalItemMap.get(thirdDay).getModemDumpTime();
            sim1TotalRxBreakTimes += signalItemMap.get(thirdDay).getSimRxBreakTime1();
            sim2TotalRxBreakTimes += signalItemMap.get(thirdDay).getSimRxBreakTime2();
        }

        Log.i(TAG, "totalDumpTimes：" + totalDumpTimes);
        boolean dumpRet = false;
        // One dump total with no per-SIM split: for example, 40 + 30 + 25 = 95 exceeds 90 and
        // marks a mobile issue.
        if (totalDumpTimes > 90) {
            dumpRet = true;
        }
        if (dumpRet == true) {
            isUEIssue = 1;
        }
        Log.i(TAG, "sim1TotalRxBreakTimes：" + sim1TotalRxBreakTimes);
        // A SIM is flagged only when its three-day total exceeds 10, for example 4 + 4 + 3 = 11.
        if (sim1TotalRxBreakTimes > 10) {
            sim1BreakRet = true;
        }
        Log.i(TAG, "sim2TotalRxBreakTimes：" + sim2TotalRxBreakTimes);
        if (sim2TotalRxBreakTimes > 10) {
            sim2BreakRet = true;
        }
        // Same SIM combination rule as the coverage checks, but assigned last, so a break result
        // of 2 replaces any 1 set by the coverage or dump checks.
        if (signalItem.getIsSim1HasRecord() && sim1BreakRet == true && signalItem.getIsSim2HasRecord() == false ||
                sim1BreakRet == true && sim2BreakRet == true) {
            isUEIssue = 2;
        }
        Log.i(TAG, "sim1No45GRet：" + sim1No45GRet + " " +
                ",sim1NoServiceRet：" + sim1NoServiceRet);
        Log.i(TAG, "sim2No45GRet：" + sim2No45GRet + " " +
                ",sim2NoServiceRet：" + sim2NoServiceRet);
        Log.i(TAG, "sim1BreakRet：" + sim1BreakRet + " " +
                ",sim2BreakRet：" + sim2BreakRet);
        Log.i(TAG, "dumpRet：" + dumpRet);
        Log.i(TAG, "isUEIssue：" + isUEIssue);
        return isUEIssue;
    }
}
