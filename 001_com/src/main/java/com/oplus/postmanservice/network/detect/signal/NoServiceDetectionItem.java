/*
 * Judges, per SIM, whether a phone has spent too long without cellular service, using daily signal
 * statistics, and builds a DiagnosisData holding a result state, one error entry and per-SIM
 * percentage charts. A device feature flag picks one of two paths. The current path merges two
 * event lists into per-day SignalItem records and counts qualifying days anywhere in the map. The
 * legacy path reuses a static SignalItem.sharedMap built from an older event and looks for three
 * consecutive qualifying calendar days. Both paths report state "3" when neither SIM has data.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class NoServiceDetectionItem extends DetectionItem {
    /**
     * Registers the event IDs whose record lists diagnose reads from its input map: 053000 and
     * 053002 feed the current path, and 050201 feeds only the legacy path.
     */
    public NoServiceDetectionItem() {
        eventIds.add("053000");
        eventIds.add("053002");

        //old event
        eventIds.add("050201");
    }

    @Override
    public DiagnosisData diagnose(Map data) {
        Log.i("NoServiceDetection","start to performDetection");
        DiagnosisData diagnosisData = new DiagnosisData();
        //解析数据
        SignalItem signalItem = new SignalItem();
        // These counters are never reset inside the day loop, so they total qualifying days across
        // the whole map, not within any window.
        int sim1NoServiceCount = 0;
        int sim2NoServiceCount = 0;
        // Starts as "0". Inside the loops it can only move to "1", and it becomes "3" afterwards
        // only when the error number is still t3.
        String state = "0";

        // Legacy per-SIM hit flags. Once set true they stay true for every later day in the loop.
        boolean sim1NoSrv = false;
        boolean sim2NoSrv = false;

        // Shared by both paths. Charts are attached to the result only when at least one SIM has
        // data.
        List<ChartData> charts = new ArrayList<>();
        // formatter01 parses the yyyyMMdd day keys and builds the neighbouring-day keys.
        // formatter02 renders the same date with dashes for chart labels.
        DateTimeFormatter formatter01 = DateTimeFormatter.ofPattern("yyyyMMdd");
        DateTimeFormatter formatter02 =DateTimeFormatter.ofPattern("yyyy-MM-dd");

        // The feature flag alone chooses the path. The two paths read different event IDs and
        // apply different thresholds.
        boolean hasOldSignalLevel = OplusFeatureHelper.getInstance().hasFeature("oplus.software.radio.diagnosis_old_platform");
        if(!hasOldSignalLevel) {
            Map<String, SignalItem> fullSignalMap = new HashMap<String, SignalItem>();
            // The map returned by the first call is passed into the second, so records from both
            // event lists merge under the same day keys. The last argument is 1 for 053000 and 0
            // for 053002. The hasSim1Data/hasSim2Data flags read later are queried on this builder
            // instance, not on the per-day items.
            fullSignalMap = signalItem.buildSignalItems((List) data.get("053000"), fullSignalMap, 1);
            fullSignalMap = signalItem.buildSignalItems((List) data.get("053002"), fullSignalMap, 0);

            JSONArray sim1CharData = new JSONArray();
            JSONArray sim2CharData = new JSONArray();

            // A null or empty map skips the loop entirely. The JSON arrays stay empty, and charts
            // are still emitted for any SIM whose flag is set.
            if (fullSignalMap != null && fullSignalMap.size() != 0) {
                Log.i("NoServiceDetection", "original data size： " + fullSignalMap.size());

                // HashMap iteration order is unspecified, so chart points are appended in that
                // order rather than by date.
                for (String dayNo : fullSignalMap.keySet()) {
                    LocalDate localDate;
                    try {
                        // A key that does not parse as yyyyMMdd is logged and skipped, so it adds
                        // nothing to the counts or the charts.
                        localDate = LocalDate.parse(dayNo, formatter01);
                    } catch (DateTimeException e) {
                        Log.e("NoServiceDetection","tempDate parse error " + dayNo);
                        continue;
                    }
                    // In this path the next-day keys are only logged. No multi-day window is
                    // checked here, unlike the legacy path.
                    String secondDay = formatter01.format(localDate.plusDays(1));
                    String thirdDay = formatter01.format(localDate.plusDays(2));
                    String showDate = formatter02.format(localDate);
                    Log.i("NoServiceDetection", "first day:" + dayNo);
                    Log.i("NoServiceDetection", "second day:" + secondDay);
                    Log.i("NoServiceDetection", "third day:" + thirdDay);
                    Log.i("NoServiceDetection", "sim 1 has record? ：" + signalItem.getHasSim1Data() + " ,sim 2 has record? ：：" + signalItem.getHasSim2Data());

                    //解析数据

                    if (fullSignalMap.get(dayNo) != null) {
                        if (signalItem.getHasSim1Data()) {
                            // 检查 CsServiceTime1 和 PsServiceTime1 是否为 0
                            Log.i("NoServiceDetection", "Date:" + dayNo + ",sim1 CsServiceTime is " + fullSignalMap.get(dayNo).getCsServiceTime1());
                            Log.i("NoServiceDetection", "Date:" + dayNo + ",sim1 PsServiceTime is " + fullSignalMap.get(dayNo).getPsServiceTime1());
                            // Both CS and PS times must be non-zero because they are the
                            // denominators of the percentages computed just below.
                            if ((fullSignalMap.get(dayNo).getCsServiceTime1() != 0 && fullSignalMap.get(dayNo).getPsServiceTime1() != 0)) {
                                Log.i("NoServiceDetection", "Date:" + dayNo + ",sim1 NoServiceTime is " + fullSignalMap.get(dayNo).getDuration1());
                                Log.i("NoServiceDetection", "Date:" + dayNo + ",sim1 CS NoServiceTime percent is " + fullSignalMap.get(dayNo).getDuration1() * 100 / fullSignalMap.get(dayNo).getCsServiceTime1());
                                Log.i("NoServiceDetection", "Date:" + dayNo + ",sim1 PS NoServiceTime percent is " + fullSignalMap.get(dayNo).getDuration1() * 100 / fullSignalMap.get(dayNo).getPsServiceTime1());

                                // A day counts when SIM1's no-service duration exceeds 2400 and is
                                // more than 10 percent of both CS and PS time. With CS 20000 and
                                // PS 25000, a duration of 3000 gives 15 and 12, so the day counts.
                                // A duration of exactly 2400 never counts, whatever its share.
                                if ((fullSignalMap.get(dayNo).getDuration1() > 2400 && fullSignalMap.get(dayNo).getDuration1() * 100 / fullSignalMap.get(dayNo).getCsServiceTime1() > 10)
                                        && (fullSignalMap.get(dayNo).getDuration1() * 100 / fullSignalMap.get(dayNo).getPsServiceTime1()) > 10) {
                                    sim1NoServiceCount += 1;
                                    Log.i("NoServiceDetection", "sim1NoServiceCount" + sim1NoServiceCount);
                                }
                            }
                        }

                        // SIM2 uses the same zero guard and the same thresholds as SIM1, reading
                        // the second set of getters.
                        if (signalItem.getHasSim2Data()) {
                            // 检查 CsServiceTime2 和 PsServiceTime2 是否为 0
                            Log.i("NoServiceDetection", "Date:" + dayNo + ",sim2 CsServiceTime is " + fullSignalMap.get(dayNo).getCsServiceTime2());
                            Log.i("NoServiceDetection", "Date:" + dayNo + ",sim2 PsServiceTime is " + fullSignalMap.get(dayNo).getPsServiceTime2());
                            if ((fullSignalMap.get(dayNo).getCsServiceTime2() != 0 && fullSignalMap.get(dayNo).getPsServiceTime2() != 0)) {
                                Log.i("NoServiceDetection", "Date:" + dayNo + ",sim2 NoServiceTime is " + fullSignalMap.get(dayNo).getDuration2());
                                Log.i("NoServiceDetection", "Date:" + dayNo + ",sim2 CS NoServiceTime percent is " + fullSignalMap.get(dayNo).getDuration2() * 100 / fullSignalMap.get(dayNo).getCsServiceTime2());
                                Log.i("NoServiceDetection", "Date:" + dayNo + ",sim2 PS NoServiceTime percent is " + fullSignalMap.get(dayNo).getDuration2() * 100 / fullSignalMap.get(dayNo).getPsServiceTime2());

                                if ((fullSignalMap.get(dayNo).getDuration2() > 2400 && fullSignalMap.get(dayNo).getDuration2() * 100 / fullSignalMap.get(dayNo).getCsServiceTime2() > 10)
                                        && (fullSignalMap.get(dayNo).getDuration2() * 100 / fullSignalMap.get(dayNo).getPsServiceTime2()) > 10) {
                                    sim2NoServiceCount += 1;
                                    Log.i("NoServiceDetection", "sim2NoServiceCount" + sim2NoServiceCount);
                                }
                            }
                        }
                    }

                    //更新诊断项结果

                    if ((sim1NoServiceCount >= 2) || (sim2NoServiceCount >= 2)) {
                        // The two qualifying days need not be consecutive and can fall anywhere in
                        // the map. Once either counter reaches 2, the state stays "1" for the rest
                        // of the loop.
                        state = "1";

                    }
                    Log.i("NoServiceDetection", "sim1NoServiceCount：" + sim1NoServiceCount + ",sim2NoServiceCount" + sim2NoServiceCount);

                    //绘图
                    try {
                        // Each date adds two points per SIM, "无服务" with the no-service percentage
                        // and "有服务" with 100 minus it. calcServicePercent takes SIM index 0 for
                        // SIM1 and 1 for SIM2.
                        if (fullSignalMap.get(dayNo) != null) {
                            if (signalItem.getHasSim1Data()) {
                                JSONObject a = new JSONObject();
                                float percent = signalItem.calcServicePercent(fullSignalMap.get(dayNo).getDuration1(), fullSignalMap, dayNo, 0, false);

                                a.put("Date", showDate);
                                a.put("type", "无服务");
                                a.put("support_version", 31);
                                a.put("Value", percent);
                                sim1CharData.put(a);
                                a = new JSONObject();
                                int servicePercent = 100 - signalItem.calcServicePercent(fullSignalMap.get(dayNo).getDuration1(), fullSignalMap, dayNo, 0, false);
                                a.put("Date", showDate);
                                a.put("type", "有服务");
                                a.put("support_version", 31);
                                a.put("Value", servicePercent);
                                sim1CharData.put(a);
                            }
                            if (signalItem.getHasSim2Data()) {
                                JSONObject a = new JSONObject();
                                float percent = signalItem.calcServicePercent(fullSignalMap.get(dayNo).getDuration2(), fullSignalMap, dayNo, 1, false);

                                a.put("Date", showDate);
                                a.put("type", "无服务");
                                a.put("support_version", 31);
                                a.put("Value", percent);
                                sim2CharData.put(a);
                                a = new JSONObject();
                                int servicePercent = 100 - signalItem.calcServicePercent(fullSignalMap.get(dayNo).getDuration2(), fullSignalMap, dayNo, 1, false);

                                a.put("Date", showDate);
                                a.put("type", "有服务");
                                a.put("support_version", 31);
                                a.put("Value", servicePercent);
                                sim2CharData.put(a);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while building points, including JSON errors, is rethrown
                        // as a RuntimeException with no cause attached, so diagnose ends without a
                        // result.
                        throw new RuntimeException();
                    }
                }
            }


            // Chart 05020201 belongs to SIM1 and 05020202 to SIM2. A chart is added whenever its
            // SIM flag is set, even if no day produced points for it.
            if (signalItem.getHasSim1Data()) {
                ChartData sim1Chart = new ChartData();
                sim1Chart.setChartData(sim1CharData.toString());
                sim1Chart.setChartId("05020201");
                sim1Chart.setChartVersion("V1.0");
                sim1Chart.setChartType("01");
                charts.add(sim1Chart);
            }
            if (signalItem.getHasSim2Data()) {
                ChartData sim2Chart = new ChartData();
                sim2Chart.setChartData(sim2CharData.toString());
                sim2Chart.setChartId("05020202");
                sim2Chart.setChartVersion("V1.0");
                sim2Chart.setChartType("01");
                charts.add(sim2Chart);
            }

            ErrorData errorData = new ErrorData();
            // The error number starts at t3, meaning no data. It becomes t0 when either SIM has
            // data, and t05020201 when the state was flagged "1".
            errorData.setErrorNo("t3");
            //诊断结果
            if (signalItem.getHasSim1Data() || signalItem.getHasSim2Data()) {
                errorData.setErrorNo("t0");

                if ("1".equals(state)) {
                    errorData.setErrorNo("t05020201");
                }

                //获取判决结果
                UEIssueJudge ueIssueJudge = new UEIssueJudge();
                // UEIssueJudge is created with no inputs, and its reason string becomes the error
                // type. This is set only in the current path.
                String reasonStr = ueIssueJudge.getReason();

                errorData.setErrorType(reasonStr);
                diagnosisData.setCharts(charts);
            }


            // Only the no-data case reaches here with t3. Its counters are zero, so the state was
            // still "0" and is overwritten with "3".
            if ("t3".equals(errorData.getErrorNo())) {
                state = "3";   // 无数据的情况需要将结果置为3
            }
            List<ErrorData> errors = new ArrayList<>();
            errors.add(errorData);

            // Item number and version match the legacy branch, so both paths report under the same
            // diagnosis item.
            diagnosisData.setItemNo("050202");
            diagnosisData.setDiagnosisVersion("V1.0");
            diagnosisData.setDiagnosisResult(state);
            diagnosisData.setErrors(errors);
            Log.i("NoServiceDetection", "diagnosisResult" + diagnosisData.getDiagnosisResult());
        }else
        {
            Log.i("NoServiceDetection","start to performDetection old");

            // sharedMap is static, so it is built from event 050201 only on the first call and
            // reused by later calls and instances. Later 050201 data is ignored. An empty result
            // stays non-null and is never rebuilt, while a null result is retried on the next
            // call.
            if(SignalItem.sharedMap==null)
            {
                SignalItem.sharedMap = signalItem.OldStampListToSignalItem((List) data.get("050201"));
                Log.i("NoServiceDetection","oldFullMap is null,so creat it");
            }
            Map<String, SignalItem> oldFullMap = SignalItem.sharedMap;
            // An empty shared map is treated like a missing one, so the day loop is skipped.
            if(oldFullMap==null || oldFullMap.size()==0)
            {
                oldFullMap = null;
            }
            else
            {
                Log.i("NoServiceDetection","start to performDetection old" + " oldFullMap.size = " + oldFullMap.size());
            }

            JSONArray sim1CharData = new JSONArray();
            JSONArray sim2CharData = new JSONArray();

            if(oldFullMap != null)  //有数据分析
            {

                // Every parsable key is tried as the first day of a three-day window.
                for (String dayNo : oldFullMap.keySet()) {

                    LocalDate localDate;
                    try {
                        localDate = LocalDate.parse(dayNo, formatter01);
                    } catch (DateTimeException e) {
                        Log.e("NoServiceDetection","tempDate parse error " + dayNo);
                        continue;
                    }
                    String secondDay = formatter01.format(localDate.plusDays(1));
                    String thirdDay = formatter01.format(localDate.plusDays(2));
                    String oldShowDate = formatter02.format(localDate);
                    Log.i("NoServiceDetection","first day:" + dayNo);
                    Log.i("NoServiceDetection","second day:" + secondDay);
                    Log.i("NoServiceDetection","third day:" + thirdDay);
                    Log.i("NoServiceDetection","oldShowDate:" + oldShowDate);

                    Log.i("NoServiceDetection","sim 1 has record? ：" + signalItem.sim1Present + " ,sim 2 has record? ：" + signalItem.sim2Present);
                    Log.i("NoServiceDetection","oldFullMap.get(dayNo):" + oldFullMap.get(dayNo));
                    Log.i("NoServiceDetection","oldFullMap.get(secDay):" + oldFullMap.get(secondDay));
                    Log.i("NoServiceDetection","oldFullMap.get(trdDay):" + oldFullMap.get(thirdDay));

                    // A window needs records for the day and the next two calendar days. A gap in
                    // the keys means no window starts at that day, though its chart points are
                    // still drawn below.
                    if(oldFullMap.get(dayNo) != null && oldFullMap.get(secondDay) != null && oldFullMap.get(thirdDay) != null)
                    {
                        Log.i("NoServiceDetection", "oldFullMap.get(dayNo).getOldTotalserviceTime1():" + oldFullMap.get(dayNo).getTotalServiceTime1());
                        Log.i("NoServiceDetection","oldFullMap.get(secDay).getOldTotalserviceTime1():" + oldFullMap.get(secondDay).getTotalServiceTime1());
                        Log.i("NoServiceDetection","oldFullMap.get(trdDay).getOldTotalserviceTime1():" + oldFullMap.get(thirdDay).getTotalServiceTime1());

                        Log.i("NoServiceDetection","oldFullMap.get(dayNo).getOldNoserviceTime1():" + oldFullMap.get(dayNo).getNoServiceTime1());
                        Log.i("NoServiceDetection","oldFullMap.get(secDay).getOldNoserviceTime1():" + oldFullMap.get(secondDay).getNoServiceTime1());
                        Log.i("NoServiceDetection","oldFullMap.get(trdDay).getOldNoserviceTime1():" + oldFullMap.get(thirdDay).getNoServiceTime1());

                        Log.i("NoServiceDetection","oldFullMap.get(dayNo).getOldTotalserviceTime2():" + oldFullMap.get(dayNo).getTotalServiceTime2());
                        Log.i("NoServiceDetection","oldFullMap.get(secDay).getOldTotalserviceTime2():" + oldFullMap.get(secondDay).getTotalServiceTime2());
                        Log.i("NoServiceDetection","oldFullMap.get(trdDay).getOldTotalserviceTime2():" + oldFullMap.get(thirdDay).getTotalServiceTime2());

                        Log.i("NoServiceDetection","oldFullMap.get(dayNo).getOldNoserviceTime2():" + oldFullMap.get(dayNo).getNoServiceTime2());
                        Log.i("NoServiceDetection","oldFullMap.get(secDay).getOldNoserviceTime2():" + oldFullMap.get(secondDay).getNoServiceTime2());
                        Log.i("NoServiceDetection","oldFullMap.get(trdDay).getOldNoserviceTime2():" + oldFullMap.get(thirdDay).getNoServiceTime2());

                        if(signalItem.sim1Present)
                        {
                            // Total service time must be non-zero on all three days, since each
                            // day's percentage divides by it.
                            if(oldFullMap.get(dayNo).getTotalServiceTime1()!=0 && oldFullMap.get(secondDay).getTotalServiceTime1()!=0 && oldFullMap.get(thirdDay).getTotalServiceTime1()!=0)
                            {
                                // Each day in turn must have no-service time above 7200, total
                                // time above 4*3600 = 14400, and a no-service share above 50
                                // percent. For example, 9000 out of 15000 gives 60 and passes, but
                                // a total of exactly 14400 fails. The checks are nested, so all
                                // three days must pass.
                                if(oldFullMap.get(dayNo).getNoServiceTime1() > 7200 && oldFullMap.get(dayNo).getTotalServiceTime1() > 4*3600 && (100*oldFullMap.get(dayNo).getNoServiceTime1()/oldFullMap.get(dayNo).getTotalServiceTime1())>50)
                                {
                                    Log.i("NoServiceDetection","sim1 dayNo percent:" + (100*oldFullMap.get(dayNo).getNoServiceTime1()/oldFullMap.get(dayNo).getTotalServiceTime1()));
                                    if(oldFullMap.get(secondDay).getNoServiceTime1() > 7200 && oldFullMap.get(secondDay).getTotalServiceTime1() > 4*3600 && (100*oldFullMap.get(secondDay).getNoServiceTime1()/oldFullMap.get(secondDay).getTotalServiceTime1())>50)
                                    {
                                        Log.i("NoServiceDetection","sim1 secDay percent:" + (100*oldFullMap.get(secondDay).getNoServiceTime1()/oldFullMap.get(secondDay).getTotalServiceTime1()));
                                        if(oldFullMap.get(thirdDay).getNoServiceTime1() > 7200 && oldFullMap.get(thirdDay).getTotalServiceTime1() > 4*3600 && (100*oldFullMap.get(thirdDay).getNoServiceTime1()/oldFullMap.get(thirdDay).getTotalServiceTime1())>50)
                                        {
                                            Log.i("NoServiceDetection","sim1 trdDay percent:" + (100*oldFullMap.get(thirdDay).getNoServiceTime1()/oldFullMap.get(thirdDay).getTotalServiceTime1()));
                                            // Sticky: one qualifying window anywhere in the map is
                                            // enough for SIM1 to count as hit.
                                            sim1NoSrv=true;
                                        }
                                    }
                                }
                            }
                        }

                        // SIM2 uses the same three-day window and the same thresholds as SIM1.
                        if(signalItem.sim2Present)
                        {
                            if(oldFullMap.get(dayNo).getTotalServiceTime2()!=0 && oldFullMap.get(secondDay).getTotalServiceTime2()!=0 && oldFullMap.get(thirdDay).getTotalServiceTime2()!=0)
                            {
                                if(oldFullMap.get(dayNo).getNoServiceTime2() > 7200 && oldFullMap.get(dayNo).getTotalServiceTime2() > 4*3600 && (100*oldFullMap.get(dayNo).getNoServiceTime2()/oldFullMap.get(dayNo).getTotalServiceTime2())>50)
                                {
                                    Log.i("NoServiceDetection","sim2 dayNo percent:" + (100*oldFullMap.get(dayNo).getNoServiceTime2()/oldFullMap.get(dayNo).getTotalServiceTime2()));
                                    if(oldFullMap.get(secondDay).getNoServiceTime2() > 7200 && oldFullMap.get(secondDay).getTotalServiceTime2() > 4*3600 && (100*oldFullMap.get(secondDay).getNoServiceTime2()/oldFullMap.get(secondDay).getTotalServiceTime2())>50)
                                    {
                                        Log.i("NoServiceDetection","sim2 secDay percent:" + (100*oldFullMap.get(secondDay).getNoServiceTime2()/oldFullMap.get(secondDay).getTotalServiceTime2()));
                                        if(oldFullMap.get(thirdDay).getNoServiceTime2() > 7200 && oldFullMap.get(thirdDay).getTotalServiceTime2() > 4*3600 && (100*oldFullMap.get(thirdDay).getNoServiceTime2()/oldFullMap.get(thirdDay).getTotalServiceTime2())>50)
                                        {
                                            Log.i("NoServiceDetection","sim2 trdDay percent:" + (100*oldFullMap.get(thirdDay).getNoServiceTime2()/oldFullMap.get(thirdDay).getTotalServiceTime2()));
                                            sim2NoSrv=true;
                                        }
                                    }
                                }
                            }
                        }

                    }

                    //更新诊断项结果

                    if((sim1NoSrv && !signalItem.sim2Present) || (sim1NoSrv && sim2NoSrv) )
                    {
                        // Fires when SIM1 is hit and no SIM2 is present, or when both SIMs are
                        // hit. A SIM2 hit alone never sets state "1".
                        state = "1";
                    }
                    Log.i("NoServiceDetection","oldSim1NoSrv = ：" + sim1NoSrv + ",oldSim2NoSrv = " + sim2NoSrv);
                    // Written again on every iteration, and overwritten after the loop. The values
                    // set at the end are the ones returned.
                    diagnosisData.setItemNo("050202");
                    diagnosisData.setDiagnosisResult(state);
                    diagnosisData.setDiagnosisVersion("V1.0");

                    //绘图
                    try {
                        // Chart values come from calcPercent of that single day's no-service and
                        // total times, so every parsable day gets points whether or not its window
                        // was complete.
                        if (oldFullMap.get(dayNo) != null) {
                            if (signalItem.sim1Present) {
                                JSONObject a = new JSONObject();
                                int percent = signalItem.calcPercent(oldFullMap.get(dayNo).getNoServiceTime1(), oldFullMap.get(dayNo).getTotalServiceTime1());

                                a.put("Date", oldShowDate);
                                Log.i("NoServiceDetection","oldShowDate= ："+ a.get("Date"));
                                a.put("type", "无服务");
                                a.put("support_version", 31);
                                a.put("Value", percent);
                                sim1CharData.put(a);
                                a = new JSONObject();
                                percent = 100 - percent;
                                a.put("Date", oldShowDate);
                                a.put("type", "有服务");
                                a.put("support_version", 31);
                                a.put("Value", percent);
                                sim1CharData.put(a);
                            }
                            if (signalItem.sim2Present) {
                                JSONObject a = new JSONObject();
                                int percent = signalItem.calcPercent(oldFullMap.get(dayNo).getNoServiceTime2(), oldFullMap.get(dayNo).getTotalServiceTime2());

                                a.put("Date", oldShowDate);
                                a.put("type", "无服务");
                                a.put("support_version", 31);
                                a.put("Value", percent);
                                sim2CharData.put(a);
                                a = new JSONObject();
                                percent = 100 - percent;
                                a.put("Date", oldShowDate);
                                a.put("type", "有服务");
                                a.put("support_version", 31);
                                a.put("Value", percent);
                                sim2CharData.put(a);
                            }
                        }
                    } catch (Exception e) {
                        // As in the current path, a chart-building failure becomes a bare
                        // RuntimeException and aborts the diagnosis.
                        throw new RuntimeException();
                    }
                }
            }

            // Chart IDs per SIM are the same as in the current path, keyed on the
            // sim1Present/sim2Present fields.
            if(signalItem.sim1Present)
            {
                ChartData sim1Chart = new ChartData();
                sim1Chart.setChartData(sim1CharData.toString());
                sim1Chart.setChartId("05020201");
                sim1Chart.setChartVersion("V1.0");
                sim1Chart.setChartType("01");
                charts.add(sim1Chart);
            }
            if(signalItem.sim2Present)
            {
                ChartData sim2Chart = new ChartData();
                sim2Chart.setChartData(sim2CharData.toString());
                sim2Chart.setChartId("05020202");
                sim2Chart.setChartVersion("V1.0");
                sim2Chart.setChartType("01");
                charts.add(sim2Chart);
            }

            ErrorData errorData = new ErrorData();
            // Same t3 → t0 → t05020201 progression as the current path, but no UEIssueJudge is
            // consulted, so no error type is set here.
            errorData.setErrorNo("t3");
            //诊断结果
            if(signalItem.sim1Present || signalItem.sim2Present)
            {
                errorData.setErrorNo("t0");

                if ("1".equals(state)) {
                    errorData.setErrorNo("t05020201");
                }

                diagnosisData.setCharts(charts);
            }

            // Both SIM fields false means no data, so the state is overwritten with "3".
            if ("t3".equals(errorData.getErrorNo()))
            {
                state = "3"; //无数据的情况需要将结果置为3
            }

            List<ErrorData> errors = new ArrayList<>();
            errors.add(errorData);

            diagnosisData.setItemNo("050202");
            diagnosisData.setDiagnosisVersion("V1.0");
            diagnosisData.setDiagnosisResult(state);
            diagnosisData.setErrors(errors);
            Log.i("NoServiceDetection","diagnosisResult : " + diagnosisData.getDiagnosisResult());
        }

        // Both branches fill the same object, and it is returned even when the map produced no
        // usable days.
        return diagnosisData;
    }

}
