/*
 * Rebuilds a DiagnoseReport from version-4 records, each given as one JSON object string whose
 * values the code reads as strings. Builder only carries the entry list; createParser passes it to
 * the constructor, which decodes every entry into a HashMap at once, and buildReport later walks
 * those maps in their original order. A map with a "Top5App" key fills the period fields of the
 * report, one with "Top3App" becomes an HourReport appended to mHoursReport, and any other map is
 * ignored. Times use six dash-separated parts, shares are percent strings, and a field that is
 * missing or fails to parse mostly keeps its default while the rest of the record is still read.
 */
package com.oplus.postmanservice.power.background.report;

import com.google.gson.Gson;
import com.oplus.postmanservice.common.utils.Log;

import java.text.NumberFormat;
import java.text.ParseException;
import java.time.DateTimeException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class V4DiagnoseReportTypeParser {
    /**
     * Year through second, all separated by dashes; BeginTime, EndTime and the times inside
     * PowerAndDate and the AndPowerLevel fields must match it exactly, or parsing throws
     * DateTimeException and that time is dropped.
     */
    public final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss");
    /**
     * Percent format of the default locale, shared by all instances: it divides by 100, so "25%"
     * in a locale that writes percents that way parses to 0.25, and text without the expected
     * percent sign raises ParseException.
     */
    public static final NumberFormat percentFormat = NumberFormat.getPercentInstance();
    public boolean debug = false;
    /**
     * One decoded HashMap per entry, in entry order, read by buildReport.
     */
    public ArrayList records = new ArrayList();

    /**
     * Decoding happens here rather than in buildReport, so a malformed entry makes Gson throw
     * JsonSyntaxException out of the constructor and no parser is created; a null entries list
     * fails the loop with NullPointerException.
     */
    public V4DiagnoseReportTypeParser(Builder builder) {
        Gson gson = new Gson();
        for (String s : (ArrayList<String>) builder.entries) {
            Log.d("V4DiagnoseReportTypeParser", "s = " + s);
            // Gson keeps JSON types in a raw HashMap: strings stay String but numbers become
            // Double, and a non-string value fails the (String) casts in buildReport with an
            // uncaught ClassCastException.
            HashMap hashMap = gson.fromJson(s, HashMap.class);
            // fromJson yields null for a null or empty entry, and such entries are left out of
            // records.
            if (hashMap != null) {
                this.records.add(hashMap);
            }

            if (this.debug) {
                for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
                    Log.d("V4DiagnoseReportTypeParser", "key = " + (String) entry.getKey() + ", value = " + (String) entry.getValue());
                }
            }
        }
    }

    /**
     * Each call starts from a fresh report and reads all records again, so two calls give two
     * independent reports; a record holding both keys is read only as a period record.
     */
    public DiagnoseReport buildReport() {
        DiagnoseReport diagnoseReport = new DiagnoseReport();
        diagnoseReport.mVersion = DiagnoseReport.VERSION_4;
        Iterator iterator = this.records.iterator();
        while (iterator.hasNext()) {
            HashMap record = (HashMap) iterator.next();
            // Every Top5App record assigns the period fields anew, so with several such records
            // the last one wins for each field it sets; light and dark durations are set only when
            // both times parsed.
            if (record.containsKey("Top5App")) {
                String powerConsumptionLevel = (String) record.get("PowerConsumptionLevel");
                int consumptionLevel = 0;
                try {
                    // Integer.parseInt throws NumberFormatException for null as well as for bad
                    // text, so a missing or malformed level leaves 0.
                    consumptionLevel = Integer.parseInt(powerConsumptionLevel);
                } catch (NumberFormatException ignored) {

                }
                diagnoseReport.mPowerConsumptionLevel = consumptionLevel;
                diagnoseReport.mCpuUseInfo = (String) record.get("CpuUseApps");
                // The literal "UNKNOW" is stored as an empty string; a missing CpuUseApps key
                // leaves null in mCpuUseInfo instead of the default "".
                if ("UNKNOW".equals(diagnoseReport.mCpuUseInfo)) {
                    diagnoseReport.mCpuUseInfo = "";
                }
                LocalDateTime beginDateTime = null;
                try {
                    // LocalDateTime.parse rejects null text with NullPointerException, caught
                    // together with format errors, so a missing or malformed time leaves null.
                    beginDateTime = LocalDateTime.parse((String) record.get("BeginTime"), this.dateTimeFormatter);
                } catch (DateTimeException | NullPointerException e) {
                    Log.e("V4DiagnoseReportTypeParser", "beginDateTime parse error " + e);
                }
                diagnoseReport.mBeginTime = beginDateTime;
                LocalDateTime endDateTime = null;
                try {
                    endDateTime = LocalDateTime.parse((String) record.get("EndTime"), this.dateTimeFormatter);
                } catch (DateTimeException | NullPointerException e) {
                    Log.e("V4DiagnoseReportTypeParser", "endDateTime parse error " + e);
                }
                diagnoseReport.mEndTime = endDateTime;
                Number number;
                double lightDuration = 0.0;

                try {
                    // LightDuration is read as a fraction through percentFormat; a missing key or
                    // bad text leaves 0.0.
                    number = percentFormat.parse((String) record.get("LightDuration"));
                    lightDuration = number.doubleValue();
                } catch (ParseException | NullPointerException e) {
                    e.printStackTrace();
                }

                if (!Double.isFinite(lightDuration)) {
                    lightDuration = 0.0;
                }
                if (!(beginDateTime == null || endDateTime == null)) {
                    // Converts the share to seconds: a two-hour span is 7,200,000 ms, and a share
                    // of 0.25 gives 7,200,000 × 0.25 / 1000 = 1800. If either time is null the
                    // field keeps its previous value.
                    diagnoseReport.mLightDuration = (Duration.between(beginDateTime, endDateTime).toMillis() * lightDuration) / 1000.0;
                }
                double darkDuration = 0.0;
                try {
                    number = percentFormat.parse((String) record.get("DarkDuration"));
                    darkDuration = number.doubleValue();
                } catch (ParseException | NullPointerException e) {
                    e.printStackTrace();
                }
                if (!Double.isFinite(darkDuration)) {
                    darkDuration = 0.0;
                }
                if (!(beginDateTime == null || endDateTime == null)) {
                    // Same seconds calculation with the dark share; light and dark are computed
                    // independently, so nothing makes them add up to the span.
                    diagnoseReport.mDarkDuration = (Duration.between(beginDateTime, endDateTime).toMillis() * darkDuration) / 1000.0;
                }
                int countTurnOnOffScreen = 0;
                try {
                    countTurnOnOffScreen = Integer.parseInt((String) record.get("CountTurnOnOffScreen"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                diagnoseReport.mCountTurnOnOffScreen = countTurnOnOffScreen;
                // Reason and Extra are copied as they are, so a missing key stores null over the
                // empty-string defaults.
                diagnoseReport.mReason = (String) record.get("Reason");
                // Unlike the other numbers, Result falls back to 1, not 0, when the value is
                // missing or not an integer.
                int result = 1;
                try {
                    result = Integer.parseInt((String) record.get("Result"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                diagnoseReport.mResult = result;
                diagnoseReport.mExtra = (String) record.get("Extra");
                double maxAvgStandbyCurrent = 0.0;
                try {
                    // Double.parseDouble throws NullPointerException for null, hence its place in
                    // the catch; non-finite values such as "NaN" are reset to 0.0 below.
                    maxAvgStandbyCurrent = Double.parseDouble((String) record.get("MaxAvgStandbyCurrent"));
                } catch (NumberFormatException | NullPointerException e) {
                    e.printStackTrace();
                }
                if (!Double.isFinite(maxAvgStandbyCurrent)) {
                    maxAvgStandbyCurrent = 0.0;
                }
                diagnoseReport.mStandbyCurrent = maxAvgStandbyCurrent;

                // Both maps are new and replace the report's maps whole, so values from an earlier
                // Top5App record are not merged in.
                Map<LocalDateTime, Integer> powerAndDateMap = new HashMap<>();
                Map<String, Float> topAppsUsage = new HashMap<>();

                // Format is time,level pairs joined by semicolons; a pair without exactly two
                // parts, or whose time or level fails to parse, is skipped on its own, and a
                // repeated time keeps the last level.
                String fieldValue = (String) record.get("PowerAndDate");
                if (!(fieldValue == null || fieldValue.length() == 0)) {
                    String[] entries = fieldValue.split(";");
                    if (!(entries == null || entries.length == 0)) {
                        for (String entry : entries) {
                            String[] pair = entry.split(",");
                            if (!(pair == null || pair.length != 2)) {
                                try {
                                    powerAndDateMap.put(LocalDateTime.parse(pair[0], this.dateTimeFormatter), Integer.parseInt(pair[1]));
                                } catch (NumberFormatException | DateTimeException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                diagnoseReport.mPowerAndDate = powerAndDateMap;
                // Same pair format with an app name and a plain decimal, not a percent; pairs go
                // straight into the map, bypassing addTopAppUsage, so mMaxAppLimit is not applied
                // and a repeated name keeps its last value. parseFloat accepts "NaN" and
                // "Infinity", which the finiteness check turns into 0.
                fieldValue = (String) record.get("PercentageOfPowerConsumption");
                if (!(fieldValue == null || fieldValue.length() == 0)) {
                    String[] entries = fieldValue.split(";");
                    if (!(entries == null || entries.length == 0)) {
                        for (String entry : entries) {
                            String[] pair = entry.split(",");
                            if (!(pair == null || pair.length != 2)) {
                                try {
                                    String appName = pair[0];
                                    double usage = Float.parseFloat(pair[1]);
                                    if (!Double.isFinite(usage)) {
                                        usage = 0.0d;
                                    }
                                    topAppsUsage.put(appName, (float) usage);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                diagnoseReport.mTopAppsUsage = topAppsUsage;
                Map<String, Float> brightnessDuration = new HashMap<>();
                // Five percent strings in the order bright, light, medium, dim, dark; fewer than
                // five leaves the map empty and extra parts are ignored. A parse failure stops at
                // that bucket, keeping earlier buckets and leaving later ones absent, after which
                // addBrightnessDuration on this report throws for a missing key.
                fieldValue = (String) record.get("Brightness");
                if (!(fieldValue == null || fieldValue.length() == 0)) {
                    String[] buckets = fieldValue.split(";");
                    if (!(buckets == null || buckets.length < 5)) {
                        try {
                            brightnessDuration.put("bright", percentFormat.parse(buckets[0]).floatValue());
                            brightnessDuration.put("light", percentFormat.parse(buckets[1]).floatValue());
                            brightnessDuration.put("medium", percentFormat.parse(buckets[2]).floatValue());
                            brightnessDuration.put("dim", percentFormat.parse(buckets[3]).floatValue());
                            brightnessDuration.put("dark", percentFormat.parse(buckets[4]).floatValue());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                diagnoseReport.mBrightnessDuration = brightnessDuration;
            } else if (record.containsKey("Top3App")) {
                // Each Top3App record becomes its own HourReport, appended in record order with no
                // sorting or overlap check.
                DiagnoseReport.HourReport report = new DiagnoseReport.HourReport();
                int countTurnOnOffScreen = 0;
                try {
                    countTurnOnOffScreen = Integer.parseInt((String) record.get("CountTurnOnOffScreen"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                report.countTurnOnOffScreen = countTurnOnOffScreen;
                LocalDateTime beginDateTime = null;
                int beginPowerLevel = 0;
                // Format is time,level; a null or empty value, or one with fewer than two parts,
                // leaves the time null and the level 0, and parts after the second are ignored.
                String fieldValue = (String) record.get("BeginTimeAndPowerLevel");
                if (!(fieldValue == null || fieldValue.length() < 0)) {
                    String[] timeAndLevel = fieldValue.split(",");
                    if (!(timeAndLevel == null || timeAndLevel.length < 2)) {
                        try {
                            // The time is assigned before the level is parsed, so a good time with
                            // a bad level keeps the time and leaves the level at 0.
                            beginDateTime = LocalDateTime.parse(timeAndLevel[0], this.dateTimeFormatter);
                            beginPowerLevel = Integer.parseInt(timeAndLevel[1]);
                        } catch (DateTimeException | NumberFormatException e) {
                            Log.e("V4DiagnoseReportTypeParser", "keyValuePairs parse error " + e);
                        }
                    }
                }
                report.beginTime = beginDateTime;
                report.beginPowerLevel = beginPowerLevel;
                LocalDateTime endDateTime = null;
                int endPowerLevel = 0;
                fieldValue = (String) record.get("EndTimeAndPowerLevel");
                if (!(fieldValue == null || fieldValue.length() < 0)) {
                    String[] timeAndLevel = fieldValue.split(",");
                    if (!(timeAndLevel == null || timeAndLevel.length < 2)) {
                        try {
                            endDateTime = LocalDateTime.parse(timeAndLevel[0], this.dateTimeFormatter);
                            endPowerLevel = Integer.parseInt(timeAndLevel[1]);
                        } catch (DateTimeException | NumberFormatException e) {
                            Log.e("V4DiagnoseReportTypeParser", "keyValuePairs error " + e);
                        }
                    }
                }
                report.endTime = endDateTime;
                report.endPowerLevel = endPowerLevel;
                double lightDuration = 0.0;
                try {
                    lightDuration = percentFormat.parse((String) record.get("LightDuration")).doubleValue();
                } catch (ParseException | NullPointerException e) {
                    e.printStackTrace();
                }
                double finiteLightDuration = Double.isFinite(lightDuration) ? lightDuration : 0.0;
                if (!(report.beginTime == null || report.endTime == null)) {
                    // Seconds from the hour's own span, as in the period branch: a 60-minute hour
                    // is 3,600,000 ms, so a share of 0.5 gives 1800.
                    report.lightDuration = (Duration.between(report.beginTime, report.endTime).toMillis() * finiteLightDuration) / 1000.0;
                }

                double darkDuration = 0.0;
                try {
                    darkDuration = percentFormat.parse((String) record.get("DarkDuration")).doubleValue();
                } catch (ParseException | NullPointerException e) {
                    e.printStackTrace();
                }
                if (!Double.isFinite(darkDuration)) {
                    darkDuration = 0.0;
                }
                if (!(report.beginTime == null || report.endTime == null)) {
                    report.darkDuration = (Duration.between(report.beginTime, report.endTime).toMillis() * darkDuration) / 1000.0;
                }

                Map topAppsUsage = new HashMap();
                // Same app,value format as PercentageOfPowerConsumption, but a pair needs at least
                // two parts and the try wraps the whole loop, so one bad number drops that pair
                // and every pair after it while earlier pairs stay; HourReport.maxAppLimit is not
                // applied.
                fieldValue = (String) record.get("Top3App");
                if (!(fieldValue == null || fieldValue.length() == 0)) {
                    String[] entries = fieldValue.split(";");
                    if (!(entries == null || entries.length == 0)) {
                        try {
                            for (String entry : entries) {
                                String[] pair = entry.split(",");
                                if (pair.length >= 2) {
                                    String appName = pair[0];
                                    double usage = Float.parseFloat(pair[1]);
                                    if (!Double.isFinite(usage)) {
                                        usage = 0.0d;
                                    }
                                    topAppsUsage.put(appName, (float) usage);
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                report.topAppsUsage = topAppsUsage;
                Map brightnessDuration = new HashMap();
                fieldValue = (String) record.get("Brightness");
                if (!(fieldValue == null || fieldValue.length() == 0)) {
                    String[] buckets = fieldValue.split(";");
                    // Exactly five buckets are required here, where the period branch accepts five
                    // or more; otherwise the map is left empty.
                    if (!(buckets == null || buckets.length != 5)) {
                        try {
                            brightnessDuration.put("bright", percentFormat.parse(buckets[0]).floatValue());
                            brightnessDuration.put("light", percentFormat.parse(buckets[1]).floatValue());
                            brightnessDuration.put("medium", percentFormat.parse(buckets[2]).floatValue());
                            brightnessDuration.put("dim", percentFormat.parse(buckets[3]).floatValue());
                            brightnessDuration.put("dark", percentFormat.parse(buckets[4]).floatValue());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                report.brightnessDuration = brightnessDuration;
                diagnoseReport.mHoursReport.add(report);
            }
        }
        return diagnoseReport;
    }

    /**
     * Holds the caller's list without copying it; since the parser decodes every entry in its
     * constructor, changes to the list after createParser do not reach that parser.
     */
    public static class Builder {
        public ArrayList entries;

        public Builder(ArrayList entries) {
            this.entries = entries;
        }

        public V4DiagnoseReportTypeParser createParser() {
            return new V4DiagnoseReportTypeParser(this);
        }
    }
}
