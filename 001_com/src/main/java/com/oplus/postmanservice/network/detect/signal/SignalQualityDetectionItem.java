/*
 * Scores cellular signal quality per SIM from preprocessed daily event lists and returns a
 * DiagnosisData holding per-SIM chart JSON, one error entry and a result code. diagnose picks one
 * of two algorithms by a platform feature flag. The new path merges the service-time, weak-signal
 * and no-4G/5G lists into a per-day map through SignalItem.buildSignalItems, counts failing days
 * per SIM and measure, and reports a fault once any count reaches two. The old path reads the
 * static SignalItem.sharedMap, built here only when null from the 050201 list, and reports a fault
 * on three consecutive days of long low-bar time. Both paths use the same chart ids and map the
 * error code to result code 3, 1 or 0 in the same way.
 */
package com.oplus.postmanservice.network.detect.signal;

import com.android.internal.telephony.OplusFeatureHelper;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.ChartData;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.network.detect.DetectionItem;
import com.oplus.postmanservice.network.detect.UEIssueJudge;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自动探测网络诊断-网络信号质量诊断（问题探测）
 */
public class SignalQualityDetectionItem extends DetectionItem {
    /**
     * Fills the inherited eventIds with the keys that diagnose reads from analysedData: 053000,
     * 053001 and 053003 on the new-platform path, and 050201 on the old-platform path.
     */
    public SignalQualityDetectionItem() {
        eventIds.add("053000"); // 服务时长
        eventIds.add("053001"); // 无4G或5G
        eventIds.add("053003"); // 弱信号
        eventIds.add("050201"); // 旧平台数据
    }

    /**
     * 统计每张SIM卡弱信号、0格或1格信号、无4G或5G时长占比，生成图表和诊断结果；
     * 旧平台只判断连续三天的低格时长占比
     *
     * @param analysedData 预处理后的数据
     */
    @Override
    public DiagnosisData diagnose(Map analysedData) {
        Log.i("SignalQualityDetection", "start to performDetection");
        final DiagnosisData diagnosisData = new DiagnosisData();
        // result starts false. On the new path it only ever turns true, while on the old path it
        // is recomputed for every day of the loop.
        boolean result = false;

        // The same SignalItem instance that builds the map is later asked for getHasSim1Data,
        // getHasSim2Data and isQcPlatform, so those reads all come after the build calls.
        SignalItem signalItem = new SignalItem();

        List<ChartData> charts = new ArrayList<>();

        Map<String, SignalItem> fullMap = null;

        // dayFormatter parses the map keys, which must be yyyyMMdd strings, and also builds the
        // keys of the following days. showFormatter renders the chart Date field as yyyy-MM-dd.
        DateTimeFormatter dayFormatter = DateTimeFormatter.ofPattern("yyyyMMdd");
        DateTimeFormatter showFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

        Log.i("SignalQualityDetection", "isOldPlatform = " + OplusFeatureHelper.getInstance().hasFeature("oplus.software.radio.diagnosis_old_platform"));
        // The flag selects the whole algorithm. True runs the three-consecutive-day low-bar check
        // on SignalItem.sharedMap. False runs the count-of-failing-days check on the three event
        // lists.
        boolean isOldPlatform = OplusFeatureHelper.getInstance().hasFeature("oplus.software.radio.diagnosis_old_platform");
        if (!isOldPlatform) {
            Map<String, SignalItem> serviceMap = new HashMap<>();
            // The list must be present: a missing 053000 entry leaves serviceTimeList null, and
            // the size() call in the log below throws NullPointerException.
            List serviceTimeList = (List) analysedData.get("053000");
            Log.i("SignalQualityDetection", "serviceTimeList.size:" + serviceTimeList.size());
            fullMap = new HashMap<>();
            // Four passes over the same service-time list share serviceMap, with modes 1 to 4.
            // Only the map returned by the fourth pass is kept as fullMap, so anything the first
            // three produce reaches fullMap only through serviceMap or the SignalItem itself.
            signalItem.buildSignalItems(serviceTimeList, serviceMap, 1);
            signalItem.buildSignalItems(serviceTimeList, serviceMap, 2);
            signalItem.buildSignalItems(serviceTimeList, serviceMap, 3);
            fullMap = signalItem.buildSignalItems(serviceTimeList, serviceMap, 4);

            // The same precondition holds for the 053003 and 053001 lists: either one missing
            // throws at its size() log. Each merge call with mode 0 takes the running map and
            // returns the one that replaces fullMap.
            List weakSignalsList = (List) analysedData.get("053003");
            Log.i("SignalQualityDetection", "weakSignalList.size:" + weakSignalsList.size());
            fullMap = signalItem.buildSignalItems(weakSignalsList, fullMap, 0);
            Log.i("SignalQualityDetection", "performDetection: " + signalItem.getWeakArray1());

            List no4GOr5GList = (List) analysedData.get("053001");
            Log.i("SignalQualityDetection", "no4GOr5GList.size:" + no4GOr5GList.size());
            fullMap = signalItem.buildSignalItems(no4GOr5GList, fullMap, 0);

            JSONArray chartArray1 = new JSONArray();
            JSONArray chartArray2 = new JSONArray();

            // These six counters live outside the day loop, so they count failing days over the
            // whole map, not consecutive days. Each counter moves by at most one per SIM per day.
            // Example: SIM 1 failing the weak-signal test on any two days of the map is enough for
            // a fault, wherever those days fall.
            int sim1WeakSignalCount = 0;
            int sim1No4GOr5GCount = 0;
            int sim101GridCount = 0;
            int sim2WeakSignalCount = 0;
            int sim201GridCount = 0;
            int sim2No4GOr5GCount = 0;

            // If the last build call returned null or an empty map, the loop is skipped and the
            // counts stay zero. A SIM that still reports data then gets a chart whose JSON is an
            // empty array, and the error code is t0.
            if (fullMap != null && fullMap.size() != 0) {
                Log.i("SignalQualityDetection", "original data size： " + fullMap.size());

                // fullMap is a HashMap, so days come in no set date order. The fault counts don't
                // depend on that order, but chart entries are appended in iteration order.
                for (String day : fullMap.keySet()) {
                    LocalDate currentDate;
                    try {
                        // A key that is not a valid yyyyMMdd date is logged and skipped, so it
                        // adds nothing to the counts or the charts.
                        currentDate = LocalDate.parse(day, dayFormatter);
                    } catch (DateTimeException e) {
                        Log.e("SignalQualityDetection", day + "parse error");
                        continue;
                    }
                    // currentDay is the yyyy-MM-dd form written to the chart Date field; the map
                    // key itself stays yyyyMMdd.
                    String currentDay = showFormatter.format(currentDate);
                    String secondDay = dayFormatter.format(currentDate.plusDays(1L));
                    String thirdDay = dayFormatter.format(currentDate.plusDays(2L));
                    Log.i("SignalQualityDetection", "first day:" + day);
                    Log.i("SignalQualityDetection", "second day:" + secondDay);
                    Log.i("SignalQualityDetection", "third day:" + thirdDay);
                    Log.i("SignalQualityDetection", "sim 1 has record? ：" + signalItem.getHasSim1Data() + " ,sim 2 has record? ：：" + signalItem.getHasSim2Data());
                    // A day mapped to null is not counted, but it still reaches the result check
                    // and the chart block, which repeats the null test.
                    if (fullMap.get(day) != null) {
                        // The SIM 1 and SIM 2 blocks are independent. Each runs only when the
                        // SignalItem reports data for that SIM and updates only that SIM's
                        // counters.
                        if (signalItem.getHasSim1Data()) {
                            Log.i("SignalQualityDetection", "Date:" + day + ",sim1 CsServiceTime is " + fullMap.get(day).getCsServiceTime1());
                            Log.i("SignalQualityDetection", "Date:" + day + ",sim1 PsServiceTime is " + fullMap.get(day).getPsServiceTime1());
                            // CS和PS服务时长都不为0才进行判断
                            if (fullMap.get(day).getCsServiceTime1() != 0 && fullMap.get(day).getPsServiceTime1() != 0) {

                                // Each weak-RSRP count weighs 240 and each grid count weighs 300.
                                // Multiplying by 24000 or 30000 folds that weight and the ×100 of
                                // a percentage into one step. Example: 20 weak counts give 4800 >
                                // 2400, and over a CS service time of 40000 give 20×24000/40000 =
                                // 12, which passes the over-10 test.
                                Log.i("SignalQualityDetection", "Date:" + day + ",sim1 WeakSignalTime is " + fullMap.get(day).getWeakRsrpCount1() * 240);
                                Log.i("SignalQualityDetection", "Date:" + day + ",sim1 CS WeakSignalTime percent is " + (fullMap.get(day).getWeakRsrpCount1()*24000 / fullMap.get(day).getCsServiceTime1()));
                                Log.i("SignalQualityDetection", "Date:" + day + ",sim1 PS WeakSignalTime percent is " + (fullMap.get(day).getWeakRsrpCount1()*24000 / fullMap.get(day).getPsServiceTime1()));
                                Log.i("SignalQualityDetection", "Date:" + day + ",sim1 LessGridTime is " + (fullMap.get(day).getGridCount1() * 300));
                                Log.i("SignalQualityDetection", "Date:" + day + ",sim1 CS LessGridTime percent is " + (fullMap.get(day).getGridCount1()*30000 / fullMap.get(day).getCsServiceTime1()));
                                Log.i("SignalQualityDetection", "Date:" + day + ",sim1 PS LessGridTime percent is " + (fullMap.get(day).getGridCount1()*30000 / fullMap.get(day).getPsServiceTime1()));
                                Log.i("SignalQualityDetection", "Date:" + day + ",sim1 No4GOr5GTime is " + (fullMap.get(day).getNo4GTime1()));
                                Log.i("SignalQualityDetection", "Date:" + day + ",sim1 CS No4GOr5GTime percent is " + (fullMap.get(day).getNo4GTime1() * 100 / fullMap.get(day).getCsServiceTime1()));
                                Log.i("SignalQualityDetection", "Date:" + day + ",sim1 PS No4GOr5GTime percent is " + (fullMap.get(day).getNo4GTime1() * 100 / fullMap.get(day).getPsServiceTime1()));

                                // MTK ratios are logged only when the MTK service time is nonzero,
                                // because it is their divisor.
                                if (fullMap.get(day).getMtkServiceTime1() != 0) {
                                    Log.i("SignalQualityDetection", "Date:" + day + ",sim1 mtkLessGridTime percent is " + (fullMap.get(day).getMtkLessGridTime1() * 100 / fullMap.get(day).getMtkServiceTime1()));
                                    Log.i("SignalQualityDetection", "Date:" + day + ",sim1 mtkWeakSignalTime percent is " + (fullMap.get(day).getMtkWeakSignalTime1() * 100 / fullMap.get(day).getMtkServiceTime1()));
                                } else {
                                    Log.i("SignalQualityDetection", "Date:" + day + ",sim1 getMtkServiceTime1 is " + 0);
                                }
                                Log.i("SignalQualityDetection", "Date:" + day + ",sim1 mtkLessGridTime is " + (fullMap.get(day).getMtkLessGridTime1()));
                                Log.i("SignalQualityDetection", "Date:" + day + ",sim1 mtkWeakSignalTime is " + (fullMap.get(day).getMtkWeakSignalTime1()));
                                // 无4G或5G时长小于等于2400或占比小于等于10%不算故障
                                if (fullMap.get(day).getNo4GTime1() > 2400 && fullMap.get(day).getNo4GTime1() * 100 / fullMap.get(day).getCsServiceTime1() > 10
                                        && fullMap.get(day).getNo4GTime1() * 100 / fullMap.get(day).getPsServiceTime1() > 10) {
                                    // Integer division truncates, so a ratio must reach 11 to
                                    // count. Example: a no-4G/5G time of 3000 with CS 20000 and PS
                                    // 40000 gives 15 and 7; the PS ratio fails, so the day is not
                                    // counted.
                                    sim1No4GOr5GCount++;
                                    Log.i("SignalQualityDetection", "sim1No45GCount:" + sim1No4GOr5GCount);
                                }
                                Log.i("SignalQualityDetection", "sim1 isQC:" + signalItem.isQcPlatform());
                                // isQcPlatform selects the measure. True tests the weighted
                                // weak-RSRP and grid counts against both CS and PS service time
                                // with a 2400 duration bar. False tests the MTK times against the
                                // MTK service time with a 10800 bar. The no-4G/5G test above
                                // applies on both platforms.
                                if (signalItem.isQcPlatform()) {
                                    // 低格时长小于等于2400或占比小于等于10%不算故障
                                    if (fullMap.get(day).getGridCount1() * 300 > 2400 && fullMap.get(day).getGridCount1()*30000 / fullMap.get(day).getCsServiceTime1() > 10
                                            && fullMap.get(day).getGridCount1()*30000 / fullMap.get(day).getPsServiceTime1() > 10) {
                                        // Example: 9 grid counts give 2700 > 2400. Over CS 20000
                                        // and PS 25000 they give 13 and 10; the PS ratio is not
                                        // above 10, so this day is not counted.
                                        sim101GridCount++;
                                        Log.i("SignalQualityDetection", "sim101GridCount:" + sim101GridCount);
                                    }

                                    // 弱信号时长小于等于2400或占比小于等于10%不算故障
                                    if (fullMap.get(day).getWeakRsrpCount1()*240 > 2400 && fullMap.get(day).getWeakRsrpCount1()*24000 / fullMap.get(day).getCsServiceTime1() > 10
                                            && fullMap.get(day).getWeakRsrpCount1()*24000 / fullMap.get(day).getPsServiceTime1() > 10) {
                                        // Because the duration test is a strict > 2400, at least
                                        // 11 weak counts are needed: 10×240 equals 2400 exactly
                                        // and fails.
                                        sim1WeakSignalCount++;
                                        Log.i("SignalQualityDetection", "sim1WeakSignalCount:" + sim1WeakSignalCount);
                                    }
                                } else {
                                    // With zero MTK service time both MTK tests are skipped, so on
                                    // this platform the day can count only toward the no-4G/5G
                                    // counter.
                                    if (fullMap.get(day).getMtkServiceTime1() != 0) {
                                        // MTK低格时长大于10800且占比大于10%才算故障
                                        if (fullMap.get(day).getMtkLessGridTime1() > 10800 && fullMap.get(day).getMtkLessGridTime1() * 100 / fullMap.get(day).getMtkServiceTime1() > 10) {
                                            // Example: a low-bar time of 12000 over an MTK service
                                            // time of 100000 gives 12, above 10, and 12000 exceeds
                                            // 10800, so the day counts.
                                            sim101GridCount++;
                                            Log.i("SignalQualityDetection", "mtk sim101GridCount:" + sim101GridCount);
                                        }
                                        // MTK弱信号时长大于10800且占比大于10%才算故障
                                        if (fullMap.get(day).getMtkWeakSignalTime1() > 10800 && fullMap.get(day).getMtkWeakSignalTime1() * 100 / fullMap.get(day).getMtkServiceTime1() > 10) {
                                            // The MTK weak-signal test uses the same 10800 and
                                            // over-10 bars as the low-bar test and is checked
                                            // independently of it.
                                            sim1WeakSignalCount++;
                                            Log.i("SignalQualityDetection", "mtk sim1WeakSignalCount:" + sim1WeakSignalCount);
                                        }
                                    } else {
                                        Log.i("SignalQualityDetection", "Date:" + day + ",sim1 getMtkServiceTime1 is " + 0);
                                    }
                                }
                            }
                        }
                        // SIM 2 mirrors SIM 1 with the same thresholds. Here the no-4G/5G test
                        // runs after the platform branch instead of before it, which changes no
                        // count because the counters are separate.
                        if (signalItem.getHasSim2Data()) {
                            Log.i("SignalQualityDetection", "Date:" + day + ",sim2 CsServiceTime is " + fullMap.get(day).getCsServiceTime2());
                            Log.i("SignalQualityDetection", "Date:" + day + ",sim2 PsServiceTime is " + fullMap.get(day).getPsServiceTime2());

                            // Both CS and PS service times must be nonzero because each one is a
                            // divisor in the ratio tests. A day with either at zero is neither
                            // counted nor ratio-logged for SIM 2.
                            if (fullMap.get(day).getCsServiceTime2() != 0 && fullMap.get(day).getPsServiceTime2() != 0) {

                                Log.i("SignalQualityDetection", "Date:" + day + ",sim2 WeakSignalTime is " + fullMap.get(day).getWeakRsrpCount2() * 240);
                                Log.i("SignalQualityDetection", "Date:" + day + ",sim2 CS WeakSignalTime percent is " + (fullMap.get(day).getWeakRsrpCount2()*24000 / fullMap.get(day).getCsServiceTime2()));
                                Log.i("SignalQualityDetection", "Date:" + day + ",sim2 PS WeakSignalTime percent is " + (fullMap.get(day).getWeakRsrpCount2()*24000 / fullMap.get(day).getPsServiceTime2()));
                                Log.i("SignalQualityDetection", "Date:" + day + ",sim2 LessGridTime is " + fullMap.get(day).getGridCount2() * 300);
                                Log.i("SignalQualityDetection", "Date:" + day + ",sim2 CS LessGridTime percent is " + (fullMap.get(day).getGridCount2()*30000 / fullMap.get(day).getCsServiceTime2()));
                                Log.i("SignalQualityDetection", "Date:" + day + ",sim1 PS LessGridTime percent is " + (fullMap.get(day).getGridCount2()*30000 / fullMap.get(day).getPsServiceTime2()));
                                Log.i("SignalQualityDetection", "Date:" + day + ",sim2 No4GOr5GTime is " + (fullMap.get(day).getNo4GTime2()));
                                Log.i("SignalQualityDetection", "Date:" + day + ",sim2 CS No4GOr5GTime percent is " + (fullMap.get(day).getNo4GTime2() * 100 / fullMap.get(day).getCsServiceTime2()));
                                Log.i("SignalQualityDetection", "Date:" + day + ",sim2 PS No4GOr5GTime percent is " + (fullMap.get(day).getNo4GTime2() * 100 / fullMap.get(day).getPsServiceTime2()));


                                if (fullMap.get(day).getMtkServiceTime2() != 0) {
                                    Log.i("SignalQualityDetection", "Date:" + day + ",sim2 mtkLessGridTime percent is " + (fullMap.get(day).getMtkLessGridTime2() * 100 / fullMap.get(day).getMtkServiceTime2()));
                                    Log.i("SignalQualityDetection", "Date:" + day + ",sim2 mtkWeakSignalTime percent is " + (fullMap.get(day).getMtkWeakSignalTime2() * 100 / fullMap.get(day).getMtkServiceTime2()));
                                } else {
                                    Log.i("SignalQualityDetection", "Date:" + day + ",sim2 getMtkServiceTime2 is " + 0);
                                }
                                Log.i("SignalQualityDetection", "Date:" + day + ",sim2 mtkLessGridTime is " + fullMap.get(day).getMtkLessGridTime2());
                                Log.i("SignalQualityDetection", "Date:" + day + ",sim2 mtkWeakSignalTime is " + fullMap.get(day).getMtkWeakSignalTime2());

                                Log.i("SignalQualityDetection", "sim2 isQC:" + signalItem.isQcPlatform());
                                if (signalItem.isQcPlatform()) {
                                    // 弱信号时长小于等于2400或占比小于等于10%不算故障
                                    if (fullMap.get(day).getWeakRsrpCount2()*240 > 2400 && fullMap.get(day).getWeakRsrpCount2()*24000 / fullMap.get(day).getCsServiceTime2() > 10
                                            && fullMap.get(day).getWeakRsrpCount2()*24000 / fullMap.get(day).getPsServiceTime2() > 10) {
                                        sim2WeakSignalCount++;
                                        Log.i("SignalQualityDetection", "sim2WeakSignalCount:" + sim2WeakSignalCount);
                                    }

                                    // 低格时长小于等于2400或占比小于等于10%不算故障
                                    if (fullMap.get(day).getGridCount2()*300 > 2400 && fullMap.get(day).getGridCount2()*30000 / fullMap.get(day).getCsServiceTime2() > 10
                                            && fullMap.get(day).getGridCount2()*30000 / fullMap.get(day).getPsServiceTime2()  >10) {
                                        sim201GridCount++;
                                        Log.i("SignalQualityDetection", "sim201GridCount:" + sim201GridCount);
                                    }
                                } else {
                                    if (fullMap.get(day).getMtkServiceTime2() != 0) {
                                        // MTK低格时长大于10800且占比大于10%才算故障
                                        if (fullMap.get(day).getMtkLessGridTime2() > 10800 && fullMap.get(day).getMtkLessGridTime2() * 100 / fullMap.get(day).getMtkServiceTime2() > 10) {
                                            sim201GridCount++;
                                            Log.i("SignalQualityDetection", "mtk sim201GridCount:" + sim201GridCount);
                                        }
                                        // MTK弱信号时长大于10800且占比大于10%才算故障
                                        if (fullMap.get(day).getMtkWeakSignalTime2() > 10800 && fullMap.get(day).getMtkWeakSignalTime2() * 100 / fullMap.get(day).getMtkServiceTime2() > 10) {
                                            sim2WeakSignalCount++;
                                            Log.i("SignalQualityDetection", "mtk sim2WeakSignalCount:" + sim2WeakSignalCount);
                                        }
                                    } else {
                                        Log.i("SignalQualityDetection", "Date:" + day + ",sim2 getMtkServiceTime2 is " + 0);
                                    }
                                }

                                // 无4G或5G时长小于等于2400或占比小于等于10%不算故障
                                if (fullMap.get(day).getNo4GTime2() > 2400 && fullMap.get(day).getNo4GTime2() * 100 / fullMap.get(day).getCsServiceTime2() > 10
                                        && fullMap.get(day).getNo4GTime2() * 100 / fullMap.get(day).getPsServiceTime2() > 10) {
                                    sim2No4GOr5GCount++;
                                    Log.i("SignalQualityDetection", "sim2No45GCount:" + sim2No4GOr5GCount);
                                }
                            }
                        }
                    }

                    // This is checked after each day inside the loop, so result turns true as soon
                    // as any counter reaches two and is never reset on this path. Example: SIM 2
                    // failing only the low-bar test on two days still makes result true.
                    if (sim1WeakSignalCount >= 2 || sim2WeakSignalCount >= 2 || sim101GridCount >= 2 || sim201GridCount >= 2 ||
                            sim1No4GOr5GCount >= 2 || sim2No4GOr5GCount >= 2) {
                        result = true;
                    }
                    Log.i("SignalQualityDetection", "sim1WeakSignalCount:" + sim1WeakSignalCount + ",sim2WeakSignalCount:" + sim2WeakSignalCount);
                    Log.i("SignalQualityDetection", "sim101GridCount:" + sim101GridCount + ",sim201GridCount:" + sim201GridCount);
                    Log.i("SignalQualityDetection", "sim1No45GCount:" + sim1No4GOr5GCount + ",sim2No45GCount:" + sim2No4GOr5GCount);
                    // Any exception while building the chart JSON, such as one from
                    // JSONObject.put, ends diagnose with a new RuntimeException that carries no
                    // message or cause.
                    try {
                        Log.i("SignalQualityDetection", "fullMap:" + fullMap.get(day));
                        // A day mapped to null adds no chart entries. Any other day adds three
                        // entries for each SIM that has data, in the order weak signal, 0 or 1
                        // bar, no 4G or 5G.
                        if (fullMap.get(day) != null) {
                            if (signalItem.getHasSim1Data()) {
                                JSONObject chartJson1 = new JSONObject();
                                JSONObject chartJson2 = new JSONObject();
                                JSONObject chartJson3 = new JSONObject();
                                float percent1 = 0;
                                float percent2 = 0;
                                float percent3 = 0;
                                if (signalItem.isQcPlatform()) {
                                    // calcServicePercent receives the same weighted values as the
                                    // fault tests (counts ×240 and ×300) on this platform and the
                                    // raw MTK times otherwise. Its last argument is true only for
                                    // the MTK times, and its fourth argument is 0 in the SIM 1
                                    // block and 1 in the SIM 2 block.
                                    percent1 = signalItem.calcServicePercent(fullMap.get(day).getWeakRsrpCount1() * 240, fullMap, day, 0, false);
                                    percent2 = signalItem.calcServicePercent(fullMap.get(day).getGridCount1() * 300, fullMap, day, 0,false);
                                } else {
                                    percent1 = signalItem.calcServicePercent(fullMap.get(day).getMtkWeakSignalTime1(), fullMap, day, 0, true);
                                    percent2 = signalItem.calcServicePercent(fullMap.get(day).getMtkLessGridTime1(), fullMap, day, 0,true);
                                }
                                // The no-4G/5G percent is computed the same way on both platforms,
                                // always with false as the last argument.
                                percent3 = signalItem.calcServicePercent(fullMap.get(day).getNo4GTime1(), fullMap, day, 0, false);
                                // Each entry carries the display date, a type label, a fixed
                                // support_version of 31 and one measure key: weak_signal,
                                // sim_01_grid or no_45g. The children key is added only when the
                                // day has a detail array.
                                chartJson1.put("Date", currentDay);
                                chartJson1.put("type", "弱信号");
                                chartJson1.put("support_version", 31);
                                chartJson1.put("weak_signal", percent1);
                                if (fullMap.get(day).getWeakArray1() != null) {
                                    chartJson1.put("children", fullMap.get(day).getWeakArray1());
                                    Log.i("SignalQualityDetection", "getWeakSignalArray1" + fullMap.get(day).getWeakArray1());
                                }
                                chartJson2.put("Date", currentDay);
                                chartJson2.put("type", "0格或1格信号");
                                chartJson2.put("support_version", 31);
                                chartJson2.put("sim_01_grid", percent2);
                                if (fullMap.get(day).getGridArray1() != null) {
                                    chartJson2.put("children", fullMap.get(day).getGridArray1());
                                    Log.i("SignalQualityDetection", "getLessGridArray1" + fullMap.get(day).getGridArray1());
                                }
                                chartJson3.put("Date", currentDay);
                                chartJson3.put("type", "无4G或5G");
                                chartJson3.put("support_version", 31);
                                chartJson3.put("no_45g", percent3);
                                if (fullMap.get(day).getNo4GArray1() != null) {
                                    chartJson3.put("children", fullMap.get(day).getNo4GArray1());
                                    Log.i("SignalQualityDetection", "sim1 getNo4GOr5GArray1" + fullMap.get(day).getNo4GArray1());
                                }
                                // chartArray1 collects the SIM 1 entries of every day; after the
                                // loop it becomes the JSON of chart 05020101.
                                chartArray1.put(chartJson1);
                                chartArray1.put(chartJson2);
                                chartArray1.put(chartJson3);
                            }
                            if (signalItem.getHasSim2Data()) {

                                JSONObject chartJson1 = new JSONObject();
                                JSONObject chartJson2 = new JSONObject();
                                JSONObject chartJson3 = new JSONObject();
                                float percent1 = 0;
                                float percent2 = 0;
                                float percent3 = 0;
                                if (signalItem.isQcPlatform()) {
                                    // Same layout as SIM 1, using the SIM 2 getters and 1 as the
                                    // fourth argument to calcServicePercent. The entries go to
                                    // chartArray2, the JSON of chart 05020102.
                                    percent1 = signalItem.calcServicePercent(fullMap.get(day).getWeakRsrpCount2() * 240, fullMap, day, 1,false);
                                    percent2 = signalItem.calcServicePercent(fullMap.get(day).getGridCount2() * 300, fullMap, day, 1,false);
                                } else {
                                    percent1 = signalItem.calcServicePercent(fullMap.get(day).getMtkWeakSignalTime2(), fullMap, day, 1,true);
                                    percent2 = signalItem.calcServicePercent(fullMap.get(day).getMtkLessGridTime2(), fullMap, day, 1,true);
                                }
                                percent3 = signalItem.calcServicePercent(fullMap.get(day).getNo4GTime2(), fullMap, day, 1,false);
                                chartJson1.put("Date", currentDay);
                                chartJson1.put("type", "弱信号");
                                chartJson1.put("support_version", 31);
                                chartJson1.put("weak_signal", percent1);
                                if (fullMap.get(day).getWeakArray2() != null) {
                                    chartJson1.put("children", fullMap.get(day).getWeakArray2());
                                    Log.i("SignalQualityDetection", "getWeakSignalArray2" + fullMap.get(day).getWeakArray2());
                                }
                                chartJson2.put("Date", currentDay);
                                chartJson2.put("type", "0格或1格信号");
                                chartJson2.put("support_version", 31);
                                chartJson2.put("sim_01_grid", percent2);
                                if (fullMap.get(day).getGridArray2() != null) {
                                    chartJson2.put("children", fullMap.get(day).getGridArray2());
                                    Log.i("SignalQualityDetection", "getLessGridArray2" + fullMap.get(day).getGridArray2());
                                }
                                chartJson3.put("Date", currentDay);
                                chartJson3.put("type", "无4G或5G");
                                chartJson3.put("support_version", 31);
                                chartJson3.put("no_45g", percent3);
                                if (fullMap.get(day).getNo4GArray2() != null) {
                                    chartJson3.put("children", fullMap.get(day).getNo4GArray2());
                                    Log.i("SignalQualityDetection", "getNo4GOr5GArray2" + fullMap.get(day).getNo4GArray2());
                                }
                                chartArray2.put(chartJson1);
                                chartArray2.put(chartJson2);
                                chartArray2.put(chartJson3);
                            }
                        }
                    } catch (Exception e) {
                        throw new RuntimeException();
                    }

                }
            }

            // A chart is added only for a SIM with data, so the list holds zero, one or two
            // charts: 05020101 for SIM 1 and 05020102 for SIM 2.
            if (signalItem.getHasSim1Data()) {
                ChartData chart1 = new ChartData();
                chart1.setChartData(chartArray1.toString());
                chart1.setChartId("05020101");
                chart1.setChartVersion("V1.0");
                chart1.setChartType("01");
                charts.add(chart1);
            }

            if (signalItem.getHasSim2Data()) {
                ChartData chart2 = new ChartData();
                chart2.setChartData(chartArray2.toString());
                chart2.setChartId("05020102");
                chart2.setChartVersion("V1.0");
                chart2.setChartType("01");
                charts.add(chart2);
            }

            // The error code is t3 when neither SIM has data and t0 otherwise, raised to t05020110
            // when result is true. Example: SIM 1 has data and no counter reached two, which gives
            // t0 and result code 0.
            ErrorData error = new ErrorData();
            error.setErrorNo("t3");
            if (signalItem.getHasSim1Data() || signalItem.getHasSim2Data()) {
                error.setErrorNo("t0");
                if (result) {
                    error.setErrorNo("t05020110");

                }

                // The error type is the getReason of a new UEIssueJudge and is set only when some
                // SIM has data. The old path sets no error type.
                UEIssueJudge issueJudge = new UEIssueJudge();
                error.setErrorType(issueJudge.getReason());

                diagnosisData.setCharts(charts);
            }


            // The result code follows the error code. t3 maps to 3 and takes priority over result;
            // otherwise the code is 1 for a fault and 0 for none.
            String diagnosisResultLast = "0";
            if ("t3".equals(error.getErrorNo())) {
                diagnosisResultLast = "3";
            } else {
                diagnosisResultLast = result ? "1" : "0";
            }

            List<ErrorData> errors = new ArrayList<>();
            errors.add(error);
            diagnosisData.setDiagnosisResult(diagnosisResultLast);
            diagnosisData.setErrors(errors);
            diagnosisData.setItemNo("050201");
            diagnosisData.setDiagnosisVersion("V1.0");
            // charts is set again here, so it is attached even when no SIM has data, and is then
            // an empty list.
            diagnosisData.setCharts(charts);
            Log.i("SignalQualityDetection", "diagnosisResult" + diagnosisData.getDiagnosisResult());

            return diagnosisData;
        } else {
            Log.i("SignalQualityDetection", "start to performDetection old");
            // sharedMap is static and is built from the 050201 list only when it is null. A later
            // call therefore reuses the map from an earlier call and does not read analysedData
            // while the map is set.
            if (SignalItem.sharedMap == null){
                List noOr5GList = (List) analysedData.get("050201");
                SignalItem.sharedMap = signalItem.OldStampListToSignalItem(noOr5GList);
                Log.i("SignalQualityDetection", "oldFullMap is null,so creat it");
            }
            Map<String, SignalItem> oldFullMap = SignalItem.sharedMap;
            // An empty map is treated like a missing one: the loop is skipped, no chart entries
            // are made, and result stays false.
            if (oldFullMap != null && oldFullMap.size() != 0) {
                Log.i("SignalQualityDetection", "start to performDetection old oldFullMap.size = " + oldFullMap.size());
            } else {
                oldFullMap = null;
            }

            JSONArray chartArray1 = new JSONArray();
            JSONArray chartArray2 = new JSONArray();
            // Both flags are declared outside the day loop and are only ever set to true. One
            // qualifying three-day run for a SIM anywhere in the map marks that SIM for every
            // later day and for the final result.
            boolean oldSim1LessGrid = false;
            boolean oldSim2LessGrid = false;
            if (oldFullMap != null) {
                // Days come in HashMap order, but each day is checked against its next two
                // calendar days looked up by key, and the flags only accumulate. The visiting
                // order therefore doesn't change the final result.
                for (String day : oldFullMap.keySet()) {
                    LocalDate currentDate;
                    try {
                        currentDate = LocalDate.parse(day, dayFormatter);
                    } catch (DateTimeException e) {
                        Log.e("SignalQualityDetection", day + " parse error " + e);
                        continue;
                    }
                    // plusDays rolls over month and year ends, so the keys of the two following
                    // days are valid yyyyMMdd strings for any day that parsed.
                    String secondDay = dayFormatter.format(currentDate.plusDays(1L));
                    String thirdDay = dayFormatter.format(currentDate.plusDays(2L));
                    // oldShowDate is the yyyy-MM-dd form used for the chart Date. It is computed
                    // for every parsed day, whether or not that day has a value.
                    String oldShowDate = showFormatter.format(currentDate);
                    Log.i("SignalQualityDetection", "first day:" + day);
                    Log.i("SignalQualityDetection", "second day:" + secondDay);
                    Log.i("SignalQualityDetection", "third day:" + thirdDay);
                    Log.i("SignalQualityDetection", "oldShowDate:" + oldShowDate);
                    Log.i("SignalQualityDetection", "sim 1 has record? ：" + SignalItem.sim1Present + " ,sim 2 has record? ：：" + SignalItem.sim2Present);
                    Log.i("SignalQualityDetection", "oldFullMap.get(dayNo):" + oldFullMap.get(day));
                    Log.i("SignalQualityDetection", "oldFullMap.get(secDay):" + oldFullMap.get(secondDay));
                    Log.i("SignalQualityDetection", "oldFullMap.get(trdDay):" + oldFullMap.get(thirdDay));

                    // 连续三天低格时长大于7200且占比大于50%才算故障
                    if (oldFullMap.get(day) != null && oldFullMap.get(secondDay) != null && oldFullMap.get(thirdDay) != null) {
                        Log.i("SignalQualityDetection", "old 1");

                        Log.i("SignalQualityDetection", "oldFullMap.get(dayNo).getOldTotalGridTime1():" + oldFullMap.get(day).getTotalGridTime1());
                        Log.i("SignalQualityDetection", "oldFullMap.get(secDay).getOldTotalGridTime1():" + oldFullMap.get(secondDay).getTotalGridTime1());
                        Log.i("SignalQualityDetection", "oldFullMap.get(trdDay).getOldTotalGridTime1():" + oldFullMap.get(thirdDay).getTotalGridTime1());

                        Log.i("SignalQualityDetection", "oldFullMap.get(dayNo).getOldLessGridTime1():" + oldFullMap.get(day).getLessGridTime1());
                        Log.i("SignalQualityDetection", "oldFullMap.get(secDay).getOldLessGridTime1():" + oldFullMap.get(secondDay).getLessGridTime1());
                        Log.i("SignalQualityDetection", "oldFullMap.get(trdDay).getOldLessGridTime1():" + oldFullMap.get(thirdDay).getLessGridTime1());

                        Log.i("SignalQualityDetection", "oldFullMap.get(dayNo).getOldTotalGridTime2():" + oldFullMap.get(day).getTotalGridTime2());
                        Log.i("SignalQualityDetection", "oldFullMap.get(secDay).getOldTotalGridTime2():" + oldFullMap.get(secondDay).getTotalGridTime2());
                        Log.i("SignalQualityDetection", "oldFullMap.get(trdDay).getOldTotalGridTime2():" + oldFullMap.get(thirdDay).getTotalGridTime2());

                        Log.i("SignalQualityDetection", "oldFullMap.get(dayNo).getOldLessGridTime2():" + oldFullMap.get(day).getLessGridTime2());
                        Log.i("SignalQualityDetection", "oldFullMap.get(secDay).getOldLessGridTime2():" + oldFullMap.get(secondDay).getLessGridTime2());
                        Log.i("SignalQualityDetection", "oldFullMap.get(trdDay).getOldLessGridTime2():" + oldFullMap.get(thirdDay).getLessGridTime2());

                        // All three days must be in the map, and for the SIM being tested each
                        // must have a nonzero total time, since each total is a divisor. Example:
                        // a low-bar time of 9000 out of a total of 15000 gives 60 and passes,
                        // while a low-bar time of exactly 7200 fails the strict > 7200 test.
                        if (SignalItem.sim1Present &&
                                oldFullMap.get(day).getTotalGridTime1() != 0 && oldFullMap.get(secondDay).getTotalGridTime1() != 0 && oldFullMap.get(thirdDay).getTotalGridTime1() != 0) {
                            // The three day tests are nested in order, so a failure on an earlier
                            // day skips the later tests and their logs.
                            if (oldFullMap.get(day).getLessGridTime1() > 7200 && oldFullMap.get(day).getLessGridTime1() * 100 / oldFullMap.get(day).getTotalGridTime1() > 50) {
                                Log.i("SignalQualityDetection", "dayNo percent:" + oldFullMap.get(day).getLessGridTime1() * 100 / oldFullMap.get(day).getTotalGridTime1());
                                if (oldFullMap.get(secondDay).getLessGridTime1() > 7200 && oldFullMap.get(secondDay).getLessGridTime1() * 100 / oldFullMap.get(secondDay).getTotalGridTime1() > 50) {
                                    Log.i("SignalQualityDetection", "secDay percent:" + oldFullMap.get(secondDay).getLessGridTime1() * 100 / oldFullMap.get(secondDay).getTotalGridTime1());
                                    if (oldFullMap.get(thirdDay).getLessGridTime1() > 7200 && oldFullMap.get(thirdDay).getLessGridTime1() * 100 / oldFullMap.get(thirdDay).getTotalGridTime1() > 50) {
                                        Log.i("SignalQualityDetection", "trdDay percent:" + oldFullMap.get(thirdDay).getLessGridTime1() * 100 / oldFullMap.get(thirdDay).getTotalGridTime1());
                                        oldSim1LessGrid = true;
                                    }
                                }
                            }
                        }

                        // SIM 2 is tested the same way and independently, so the two flags can
                        // come from different three-day runs.
                        if (SignalItem.sim2Present &&
                                oldFullMap.get(day).getTotalGridTime2() != 0 && oldFullMap.get(secondDay).getTotalGridTime2() != 0 && oldFullMap.get(thirdDay).getTotalGridTime2() != 0) {
                            if (oldFullMap.get(day).getLessGridTime2() > 7200 && oldFullMap.get(day).getLessGridTime2() * 100 / oldFullMap.get(day).getTotalGridTime2() > 50) {
                                Log.i("SignalQualityDetection", "dayNo 2 percent:" + oldFullMap.get(day).getLessGridTime2() * 100 / oldFullMap.get(day).getTotalGridTime2());
                                if (oldFullMap.get(secondDay).getLessGridTime2() > 7200 && oldFullMap.get(secondDay).getLessGridTime2() * 100 / oldFullMap.get(secondDay).getTotalGridTime2() > 50) {
                                    Log.i("SignalQualityDetection", "secDay 2 percent:" + oldFullMap.get(secondDay).getLessGridTime2() * 100 / oldFullMap.get(secondDay).getTotalGridTime2());
                                    if (oldFullMap.get(thirdDay).getLessGridTime2() > 7200 && oldFullMap.get(thirdDay).getLessGridTime2() * 100 / oldFullMap.get(thirdDay).getTotalGridTime2() > 50) {
                                        Log.i("SignalQualityDetection", "trdDay 2 percent:" + oldFullMap.get(thirdDay).getLessGridTime2() * 100 / oldFullMap.get(thirdDay).getTotalGridTime2());
                                        oldSim2LessGrid = true;
                                    }
                                }
                            }
                        }
                    }
                    // This runs on every day and carries the flags from earlier days, so a single
                    // three-day run anywhere in the map is enough. A SIM failing is enough on its
                    // own when the other SIM has no record; otherwise both must have failed.
                    result = ((oldSim1LessGrid && !SignalItem.sim2Present) || (oldSim2LessGrid && !SignalItem.sim1Present)
                            || (oldSim1LessGrid && oldSim2LessGrid));
                    Log.i("SignalQualityDetection", "oldSim1LessGrid = ：" + SignalItem.sim1Present + ",oldSim2LessGrid = " + SignalItem.sim2Present);
                    // These per-day settings are overwritten after the loop, where the final
                    // result code, error list and charts are set.
                    diagnosisData.setItemNo("050201");

                    String diagnosisResultLast = (result ? "1" : "0");
                    diagnosisData.setDiagnosisResult(diagnosisResultLast);
                    diagnosisData.setDiagnosisVersion("V1.0");
                    try {
                        // Each day with a value adds one 0 or 1 bar entry per present SIM, with
                        // calcPercent of low-bar time over total time as sim_01_grid. The old path
                        // adds no weak-signal or no-4G/5G entries.
                        if (oldFullMap.get(day) != null) {
                            if (SignalItem.sim1Present) {
                                JSONObject chartJson1 = new JSONObject();
                                int percent2 = signalItem.calcPercent(oldFullMap.get(day).getLessGridTime1(), oldFullMap.get(day).getTotalGridTime1());
                                chartJson1.put("Date", oldShowDate);
                                Log.i("SignalQualityDetection", "oldShowDate= ：" + chartJson1.get("Date"));
                                chartJson1.put("type", "0格或1格信号");
                                chartJson1.put("support_version", 31);
                                chartJson1.put("sim_01_grid", percent2);
                                if (oldFullMap.get(day).getOldGridArray1() != null) {
                                    chartJson1.put("children", oldFullMap.get(day).getOldGridArray1());
                                    Log.i("SignalQualityDetection", "getOldLessGridArray1" + oldFullMap.get(day).getOldGridArray1());
                                }
                                chartArray1.put(chartJson1);
                            }
                            if (SignalItem.sim2Present) {

                                JSONObject chartJson2 = new JSONObject();
                                int percent2 = signalItem.calcPercent(oldFullMap.get(day).getLessGridTime2(), oldFullMap.get(day).getTotalGridTime2());
                                chartJson2.put("Date", oldShowDate);

                                chartJson2.put("type", "0格或1格信号");
                                chartJson2.put("support_version", 31);
                                chartJson2.put("sim_01_grid", percent2);
                                if (oldFullMap.get(day).getOldGridArray2() != null) {
                                    chartJson2.put("children", oldFullMap.get(day).getOldGridArray2());
                                    Log.i("SignalQualityDetection", "getOldLessGridArray2" + oldFullMap.get(day).getOldGridArray2());
                                }
                                chartArray2.put(chartJson2);

                            }
                        }

                    } catch (Exception e) {
                        throw new RuntimeException();
                    }
                }
            }
            // On this path SIM presence comes from the static SignalItem flags, not from the
            // instance getters used on the new path.
            if (SignalItem.sim1Present) {
                ChartData chart1 = new ChartData();
                chart1.setChartData(chartArray1.toString());
                chart1.setChartId("05020101");
                chart1.setChartVersion("V1.0");
                chart1.setChartType("01");
                charts.add(chart1);
            }

            if (SignalItem.sim2Present) {
                ChartData chart2 = new ChartData();
                chart2.setChartData(chartArray2.toString());
                chart2.setChartId("05020102");
                chart2.setChartVersion("V1.0");
                chart2.setChartType("01");
                charts.add(chart2);
            }

            // The error and result codes are mapped as on the new path: t3 to 3 when no SIM is
            // present, otherwise t0 or t05020110 giving 0 or 1.
            ErrorData error = new ErrorData();
            error.setErrorNo("t3");
            if (SignalItem.sim1Present || SignalItem.sim2Present) {
                error.setErrorNo("t0");
                if (result) {
                    error.setErrorNo("t05020110");

                }

                // charts is attached inside this check and again below, so a call with no present
                // SIM still returns an empty charts list.
                diagnosisData.setCharts(charts);
            }


            String diagnosisResultLast = "0";
            if ("t3".equals(error.getErrorNo())) {
                diagnosisResultLast = "3";
            } else {
                diagnosisResultLast = result ? "1" : "0";
            }

            List<ErrorData> errors = new ArrayList<>();
            errors.add(error);
            diagnosisData.setDiagnosisResult(diagnosisResultLast);
            diagnosisData.setErrors(errors);
            diagnosisData.setItemNo("050201");
            diagnosisData.setDiagnosisVersion("V1.0");
            diagnosisData.setCharts(charts);
            Log.i("SignalQualityDetection", "diagnosisResult" + diagnosisData.getDiagnosisResult());
            return diagnosisData;
        }
    }
}
