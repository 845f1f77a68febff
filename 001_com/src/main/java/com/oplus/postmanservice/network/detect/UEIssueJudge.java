/*
 * Decides whether three days of modem stamp records point to a device-side problem and turns the
 * verdict into a reason string. judgeIssue loads five event ids from StampDbHelper starting three
 * calendar days back and folds them into one SignalItem per day through buildSignalItems. It then
 * checks the three days before today for SIM1 and SIM2 no-4G and no-service time, sums modem
 * failure and SIM RX-break counts, and returns 0, 1 or 2. setReasonByType maps that code into the
 * static reason, which getReason exposes to any caller, as NetworkDetection does after calling the
 * two in that order.
 */
package com.oplus.postmanservice.network.detect;

import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.StampDbHelper;
import com.oplus.postmanservice.network.detect.signal.SignalItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UE问题判断结果类
 */
public class UEIssueJudge {
    private static final String TAG = "UEIssueJudge";

    /**
     * Static, so the last reason set by any instance is what every caller of getReason sees; it
     * stays empty until a non-zero code is set.
     */
    public static String reason = "";
    /**
     * Filled by judgeIssue, which appends the five ids on every call.
     */
    public List<String> eventIds = new ArrayList<>();

    public static String getReason()
    {
        return reason;
    }

    public static void setReason(String reason)
    {
        UEIssueJudge.reason = reason;
    }

    /**
     * 判断是否为UE问题。
     *
     * @return UE问题 1：mobile  2：net 0: 非UE问题
     */
    public int judgeIssue()
    {
        // Later checks overwrite this code, so the order below sets the priority: an RX-break
        // verdict of 2 replaces an earlier 1.
        int isUEIssue = 0;
        boolean sim1NoServiceRet = false;
        boolean sim2NoServiceRet = false;
        boolean sim1No45GRet = false;
        boolean sim2No45GRet = false;
        boolean dumpRet = false;
        boolean sim1BreakRet = false;
        boolean sim2BreakRet = false;

        // These five ids are queried together, and each feeds one buildSignalItems pass below.
        eventIds.add("053000");
        eventIds.add("053001");
        eventIds.add("053002");
        eventIds.add("053401");
        eventIds.add("053700");


        // One timestamp serves every date below, so all day strings stay consistent within a call.
        long nowMillis=System.currentTimeMillis();//设置当前时间 毫秒

        SimpleDateFormat initDateFormat = new SimpleDateFormat("yyyyMMdd");

        // The start date is three days back in local yyyyMMdd form, so today's records are fetched
        // as well, though only the three earlier days are checked.
        Map<String, List<StampEvent>> data = StampDbHelper.getStamps(eventIds, initDateFormat.format(nowMillis-3*24*60*60*1000L));

        Map<String, SignalItem> signalItems = new HashMap<>();
        SignalItem signalItem = new SignalItem();

        int initState = 1;
        // The map is reassigned from each call, so every pass merges one event type into the
        // per-day SignalItems built so far; only the first pass gets state 1.
        signalItems = signalItem.buildSignalItems(data.get("053000"),signalItems,initState);

        signalItems = signalItem.buildSignalItems(data.get("053002"),signalItems,0);

        signalItems = signalItem.buildSignalItems(data.get("053401"),signalItems,0);

        signalItems = signalItem.buildSignalItems(data.get("053001"),signalItems,0);

        signalItems = signalItem.buildSignalItems(data.get("053700"),signalItems,0);

        // The has-data flags are read from the builder instance signalItem, not from the per-day
        // entries in the map.
        Log.i(TAG,"sim 1 has record? ："+ signalItem.getHasSim1Data()+" ,sim 2 has record? ：："+ signalItem.getHasSim2Data());

        // dateString is yesterday, dateString1 two days ago and dateString2 three days ago; each
        // subtracts whole 24-hour blocks from now before formatting.
        String dateString = initDateFormat.format(nowMillis-1*24*60*60*1000L);//日期格式化
        String dateString1 = initDateFormat.format(nowMillis-2*24*60*60*1000L);
        String dateString2 = initDateFormat.format(nowMillis-3*24*60*60*1000L);

        Log.i(TAG,"currentDay:" + initDateFormat.format(nowMillis));
        Log.i(TAG,"first day:" + dateString2);
        Log.i(TAG,"second day:" + dateString1);
        Log.i(TAG,"third day:" + dateString);
        // The no-4G and no-service checks need an entry for all three days; if any day is missing,
        // every such flag stays false and only the dump and RX-break sums below can set the code.
        if (signalItems.get(dateString2) != null && signalItems.get(dateString1) != null && signalItems.get(dateString) != null) {
            // SIM1 checks run only when the builder saw SIM1 data; otherwise both SIM1 flags stay
            // false.
            if (signalItem.getHasSim1Data()) {
                Log.i(TAG,"Date:" + dateString2 + ",sim1 NoServiceTime is "+ ((SignalItem)signalItems.get(dateString2)).getDuration1());
                Log.i(TAG,"Date:" + dateString1 + ",sim1 NoServiceTime is "+ ((SignalItem) signalItems.get(dateString1)).getDuration1());
                Log.i(TAG,"Date:" + dateString + ",sim1 NoServiceTime is "+ ((SignalItem) signalItems.get(dateString)).getDuration1());

                Log.i(TAG,"Date:" + dateString2 + ",sim1 CsServiceTime is "+ ((SignalItem)signalItems.get(dateString2)).getCsServiceTime1());
                Log.i(TAG,"Date:" + dateString2 + ",sim1 PsServiceTime is "+((SignalItem)signalItems.get(dateString2)).getPsServiceTime1());
                Log.i(TAG,"Date:" + dateString1 + ",sim1 CsServiceTime is "+((SignalItem) signalItems.get(dateString1)).getCsServiceTime1());
                Log.i(TAG,"Date:" + dateString1 + ",sim1 PsServiceTime is "+((SignalItem) signalItems.get(dateString1)).getPsServiceTime1());
                Log.i(TAG,"Date:" + dateString + ",sim1 CsServiceTime is "+((SignalItem) signalItems.get(dateString)).getCsServiceTime1());
                Log.i(TAG,"Date:" + dateString + ",sim1 PsServiceTime is "+((SignalItem) signalItems.get(dateString)).getPsServiceTime1());
                // All six service times must be non-zero first, which also keeps the divisions in
                // the next condition away from zero.
                if(((SignalItem)signalItems.get(dateString2)).getCsServiceTime1() != 0 && ((SignalItem)signalItems.get(dateString2)).getPsServiceTime1() != 0 &&
                        ((SignalItem)signalItems.get(dateString1)).getCsServiceTime1() != 0 && ((SignalItem)signalItems.get(dateString1)).getPsServiceTime1() != 0 &&
                        ((SignalItem)signalItems.get(dateString)).getCsServiceTime1() != 0 && ((SignalItem)signalItems.get(dateString)).getPsServiceTime1() != 0) {
                    // Each of the three days must show more than 7200 no-4G units and a no-4G
                    // share above 95 percent of both CS and PS service time. Example: no-4G 8000
                    // with CS 8200 and PS 8100 gives 800000/8200 ≈ 97 and 800000/8100 ≈ 98, so the
                    // day passes; with CS 9000 it gives about 88 and the whole check fails.
                    if (((SignalItem) signalItems.get(dateString2)).getNo4GTime1() > 2 * 3600 && (((SignalItem) signalItems.get(dateString2)).getNo4GTime1() * 100) / ((SignalItem) signalItems.get(dateString2)).getCsServiceTime1() > 95 && (((SignalItem) signalItems.get(dateString2)).getNo4GTime1() * 100) / ((SignalItem) signalItems.get(dateString2)).getPsServiceTime1() > 95
                            && ((SignalItem) signalItems.get(dateString1)).getNo4GTime1() > 2 * 3600 && (((SignalItem) signalItems.get(dateString1)).getNo4GTime1() * 100 / ((SignalItem) signalItems.get(dateString1)).getCsServiceTime1()) > 95 &&
                            (((SignalItem) signalItems.get(dateString1)).getNo4GTime1() * 100) / ((SignalItem) signalItems.get(dateString1)).getPsServiceTime1() > 95
                            && ((SignalItem) signalItems.get(dateString)).getNo4GTime1() > 2 * 3600 && (((SignalItem) signalItems.get(dateString)).getNo4GTime1() * 100 / ((SignalItem) signalItems.get(dateString)).getCsServiceTime1()) > 95 &&
                            (((SignalItem) signalItems.get(dateString)).getNo4GTime1() * 100) / ((SignalItem) signalItems.get(dateString)).getPsServiceTime1() > 95) {
                        sim1No45GRet = true;//判断 不放4G问题
                    }
                }

                // The guard repeats the SIM1 service-time check, so this division also stays away
                // from zero.
                if(((SignalItem)signalItems.get(dateString2)).getCsServiceTime1() != 0 && ((SignalItem)signalItems.get(dateString2)).getPsServiceTime1() != 0 &&
                       ((SignalItem)signalItems.get(dateString1)).getCsServiceTime1() != 0 && ((SignalItem)signalItems.get(dateString1)).getPsServiceTime1() != 0 &&
                        ((SignalItem)signalItems.get(dateString)).getCsServiceTime1() != 0 && ((SignalItem)signalItems.get(dateString)).getPsServiceTime1() != 0) {
                    // Same three-day rule as the no-4G check, applied to the SIM1 no-service
                    // duration.
                    if (((SignalItem) signalItems.get(dateString2)).getDuration1() > 2 * 3600 && (((SignalItem) signalItems.get(dateString2)).getDuration1() * 100) / ((SignalItem) signalItems.get(dateString2)).getCsServiceTime1() > 95 && (((SignalItem) signalItems.get(dateString2)).getDuration1() * 100) / ((SignalItem) signalItems.get(dateString2)).getPsServiceTime1() > 95
                            && ((SignalItem) signalItems.get(dateString1)).getDuration1() > 2 * 3600 && (((SignalItem) signalItems.get(dateString1)).getDuration1() * 100 / ((SignalItem) signalItems.get(dateString1)).getCsServiceTime1()) > 95 &&
                            (((SignalItem) signalItems.get(dateString1)).getDuration1() * 100) / ((SignalItem) signalItems.get(dateString1)).getPsServiceTime1() > 95
                            && ((SignalItem) signalItems.get(dateString)).getDuration1() > 2 * 3600 && (((SignalItem) signalItems.get(dateString)).getDuration1() * 100 / ((SignalItem) signalItems.get(dateString)).getCsServiceTime1()) > 95 &&
                            (((SignalItem) signalItems.get(dateString)).getDuration1() * 100) / ((SignalItem) signalItems.get(dateString)).getPsServiceTime1() > 95) {
                        sim1NoServiceRet = true;
                    }
                }

            }

            // SIM2 checks do not depend on SIM1 data being present, only on SIM2 data and non-zero
            // SIM2 service times on all three days.
            if (signalItem.getHasSim2Data() && ((SignalItem) signalItems.get(dateString2)).getCsServiceTime2() != 0 && ((SignalItem) signalItems.get(dateString2)).getPsServiceTime2() != 0 &&
                    ((SignalItem) signalItems.get(dateString1)).getCsServiceTime2() != 0 && ((SignalItem) signalItems.get(dateString1)).getPsServiceTime2() != 0 &&
                    ((SignalItem) signalItems.get(dateString)).getCsServiceTime2() != 0 && ((SignalItem) signalItems.get(dateString)).getPsServiceTime2() != 0) {
                // SIM2 version of the no-4G rule: more than 7200 units and above 95 percent of
                // both SIM2 service times on each day.
                if (((SignalItem) signalItems.get(dateString2)).getNo4GTime2() > 2 * 3600 && (((SignalItem) signalItems.get(dateString2)).getNo4GTime2() * 100) / ((SignalItem) signalItems.get(dateString2)).getCsServiceTime2() > 95 && (((SignalItem) signalItems.get(dateString2)).getNo4GTime2() * 100) / ((SignalItem) signalItems.get(dateString2)).getPsServiceTime2() > 95
                        && ((SignalItem) signalItems.get(dateString1)).getNo4GTime2() > 2 * 3600 && (((SignalItem) signalItems.get(dateString1)).getNo4GTime2() * 100 / ((SignalItem) signalItems.get(dateString1)).getCsServiceTime2()) > 95 &&
                        (((SignalItem) signalItems.get(dateString1)).getNo4GTime2() * 100) / ((SignalItem) signalItems.get(dateString1)).getPsServiceTime2() > 95
                        && ((SignalItem) signalItems.get(dateString)).getNo4GTime2() > 2 * 3600 && (((SignalItem) signalItems.get(dateString)).getNo4GTime2() * 100 / ((SignalItem) signalItems.get(dateString)).getCsServiceTime2()) > 95 &&
                        (((SignalItem) signalItems.get(dateString)).getNo4GTime2() * 100) / ((SignalItem) signalItems.get(dateString)).getPsServiceTime2() > 95) {
                    sim2No45GRet = true;//判断 不放4G问题
                }
            }

            if(signalItem.getHasSim2Data() && ((SignalItem)signalItems.get(dateString2)).getCsServiceTime2() != 0 && ((SignalItem)signalItems.get(dateString2)).getPsServiceTime2() != 0 &&
                    ((SignalItem)signalItems.get(dateString1)).getCsServiceTime2() != 0 && ((SignalItem)signalItems.get(dateString1)).getPsServiceTime2() != 0 &&
                    ((SignalItem)signalItems.get(dateString)).getCsServiceTime2() != 0 && ((SignalItem)signalItems.get(dateString)).getPsServiceTime2() != 0) {
                // Same 7200-unit and 95 percent rule, on the SIM2 no-service duration.
                if (((SignalItem) signalItems.get(dateString2)).getDuration2() > 2 * 3600 && (((SignalItem) signalItems.get(dateString2)).getDuration2() * 100) / ((SignalItem) signalItems.get(dateString2)).getCsServiceTime2() > 95 && (((SignalItem) signalItems.get(dateString2)).getDuration2() * 100) / ((SignalItem) signalItems.get(dateString2)).getPsServiceTime2() > 95
                        && ((SignalItem) signalItems.get(dateString1)).getDuration2() > 2 * 3600 && (((SignalItem) signalItems.get(dateString1)).getDuration2() * 100 / ((SignalItem) signalItems.get(dateString1)).getCsServiceTime2()) > 95 &&
                        (((SignalItem) signalItems.get(dateString1)).getDuration2() * 100) / ((SignalItem) signalItems.get(dateString1)).getPsServiceTime2() > 95
                        && ((SignalItem) signalItems.get(dateString)).getDuration2() > 2 * 3600 && (((SignalItem) signalItems.get(dateString)).getDuration2() * 100 / ((SignalItem) signalItems.get(dateString)).getCsServiceTime2()) > 95 &&
                        (((SignalItem) signalItems.get(dateString)).getDuration2() * 100) / ((SignalItem) signalItems.get(dateString)).getPsServiceTime2() > 95) {
                    sim2NoServiceRet = true;
                }
            }
            // Because && binds before ||, this reads: a device with only SIM1 data and the SIM1
            // flag set, or both SIM flags set. With SIM2 data present, a SIM1 problem alone is not
            // enough.
            if(signalItem.getHasSim1Data() && sim1No45GRet && !signalItem.getHasSim2Data() || (sim1No45GRet && sim2No45GRet)) {
                isUEIssue = 1;
            }
            // Same SIM combination rule as above, for no-service; either rule gives code 1.
            if(signalItem.getHasSim1Data() && sim1NoServiceRet && !signalItem.getHasSim2Data() || (sim1NoServiceRet && sim2NoServiceRet)) {
                isUEIssue = 1;
            }

        }
        //再判断dump的问题
        //过去3天，dump次数超过90次，视为有问题
        int totalDumpTimes = 0;
        // The dump count and RX-break counts start at zero and stay zero when no day has an entry,
        // so none of their flags can be set then.
        int sim1TotalRxBreakTimes = 0;
        int sim2TotalRxBreakTimes = 0;
        // Unlike the checks above, these sums use whichever of the three days have an entry, so a
        // missing day just adds nothing.
        if (signalItems.get(dateString2+"") != null) {
            totalDumpTimes += signalItems.get(dateString2+"").getModemFailureCount();
            sim1TotalRxBreakTimes += signalItems.get(dateString2+"").getSimRxBreakTime1();
            sim2TotalRxBreakTimes += signalItems.get(dateString2+"").getSimRxBreakTime2();
        }
        if (signalItems.get(dateString1+"") != null) {
            totalDumpTimes += signalItems.get(dateString1+"").getModemFailureCount();
            sim1TotalRxBreakTimes += signalItems.get(dateString1+"").getSimRxBreakTime1();
            sim2TotalRxBreakTimes += signalItems.get(dateString1+"").getSimRxBreakTime2();
        }
        if (signalItems.get(dateString+"") != null) {
            totalDumpTimes += signalItems.get(dateString+"").getModemFailureCount();
            sim1TotalRxBreakTimes += signalItems.get(dateString+"").getSimRxBreakTime1();
            sim2TotalRxBreakTimes += signalItems.get(dateString+"").getSimRxBreakTime2();
        }
        Log.i(TAG,"totalDumpTimes："+totalDumpTimes);
        // More than 90 modem failures over the summed days gives code 1 regardless of SIM data.
        if (totalDumpTimes > 90) {
            dumpRet = true;
        }
        if (dumpRet) {
            isUEIssue = 1;
        }
        //再判断RxBreak问题
        Log.i(TAG,"sim1TotalRxBreakTimes："+sim1TotalRxBreakTimes);
        // More than 10 RX breaks on a SIM over the summed days sets that SIM's flag; exactly 10
        // does not.
        if (sim1TotalRxBreakTimes > 10) {
            sim1BreakRet = true;
        }
        Log.i(TAG,"sim2TotalRxBreakTimes："+sim2TotalRxBreakTimes);
        if (sim2TotalRxBreakTimes > 10) {
            sim2BreakRet = true;
        }
        // Same SIM combination as the service checks; because it comes last, it returns 2 even
        // when a service or dump check already gave 1.
        if(signalItem.getHasSim1Data() && sim1BreakRet && !signalItem.getHasSim2Data() || (sim1BreakRet && sim2BreakRet)) {
            isUEIssue = 2;
        }

        Log.i(TAG,"sim1No45GRet："+ sim1No45GRet + " ,sim1NoServiceRet："+ sim1NoServiceRet);
        Log.i(TAG,"sim2No45GRet："+ sim2No45GRet + " ,sim2NoServiceRet："+ sim2NoServiceRet);
        Log.i(TAG,"sim1BreakRet："+ sim1BreakRet + " ,sim2BreakRet："+ sim2BreakRet);
        Log.i(TAG,"dumpRet："+ dumpRet);
        Log.i(TAG,"isUEIssue："+ isUEIssue);

        return isUEIssue;
    }

    /**
     * 根据类型设置原因
     */
    public void setReasonByType(int issue)
    {
        // Code 0 or any other value leaves the static reason unchanged.
        if(issue==1){setReason("mobile");}
        else if(issue==2){setReason("net");}
    }
}
