/*
 * Parses a list of JSON strings from a four-dimensional device profile into one DiagnoseReport.
 * The builder hands the raw strings to the private constructor, which decodes each one with Gson
 * into a string map and keeps the non-null results in mData. generateDiagnoseReport then walks
 * mData in order. A map holding the Top5App key fills the report's day-level fields, and a map
 * holding Top3App becomes one HourReport appended to the report. Missing or malformed values fall
 * back to defaults instead of aborting the whole report.
 */
package com.oplus.postmanservice.diagnosisengine.diagnosereport;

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
import java.util.Map;

/**
 * 四维画像的结果抽象成Bean
 */
public class V4DiagnoseReportTypeParser {
    private static final String TAG = "V4DiagnoseReportTypeParser";

    /**
     * Marker keys that decide how a decoded map is read: TOP5_APP selects the daily branch and
     * TOP3_APP the hourly branch; the *_REPORT_MARK aliases hold the same two strings.
     */
    public static final String TOP5_APP = "Top5App";
    public static final String TOP3_APP = "Top3App";
    public static final String DAY_REPORT_MARK = "Top5App";
    public static final String HOUR_REPORT_MARK = "Top3App";
    public static final int MAX_DAILY_APP_LIMIT = 5;
    public static final int MAX_HOURLY_APP_LIMIT = 3;

    /**
     * JSON keys looked up in each decoded map; a missing key yields null from Map.get and is
     * handled by each field's fallback.
     */
    public static final String POWER_CONSUMPTION_LEVEL = "PowerConsumptionLevel";
    public static final String CPU_USE_APPS = "CpuUseApps";
    public static final String BEGIN_TIME = "BeginTime";
    public static final String END_TIME = "EndTime";
    public static final String DATE = "Date";
    public static final String LIGHT_DURATION = "LightDuration";
    public static final String DARK_DURATION = "DarkDuration";
    public static final String COUNT_TURN_ON_OFF_SCREEN = "CountTurnOnOffScreen";
    public static final String REASON = "Reason";
    public static final String RESULT = "Result";
    public static final String EXTRA = "Extra";
    public static final String MAX_AVG_STANDBY_CURRENT = "MaxAvgStandbyCurrent";
    public static final String POWER_AND_DATE = "PowerAndDate";
    public static final String BEGIN_TIME_AND_POWER_LEVEL = "BeginTimeAndPowerLevel";
    public static final String END_TIME_AND_POWER_LEVEL = "EndTimeAndPowerLevel";
    public static final String PERCENTAGE_OF_POWER_CONSUMPTION = "PercentageOfPowerConsumption";
    public static final String BRIGHTNESS = "Brightness";
    /**
     * Exception codes exposed as public constants; generateDiagnoseReport does not branch on them.
     */
    public static final String EXCEPTION_CODE_SCREEN_HIGH_REFRESH = "10101";
    public static final String EXCEPTION_CODE_HIGH_QHD = "10102";
    public static final String EXCEPTION_CODE_CPU_LONG_RUN = "300";
    public static final String EXCEPTION_CODE_HIGH_VOLUME = "10105";
    public static final String EXCEPTION_CODE_APP_CURRENT_EXCEED = "10110";
    public static final String EXCEPTION_CODE_HIGH_MOBILE_TRAFFIC = "10108";
    public static final String EXCEPTION_CODE_HIGH_WIFI_TRAFFIC = "10109";
    public static final String EXCEPTION_CODE_SCREEN_BRIGHT = "302";
    private boolean mIsDebug = false;
    /**
     * Separators for list-valued fields: SEMICOLON splits entries and COMMA splits each entry into
     * key and value, as in "k1,v1;k2,v2".
     */
    public static final String COMMA = ",";
    public static final String SEMICOLON = ";";
    /**
     * Shared percent parser for the default locale, so "25%" parses to 0.25; text without the
     * percent suffix fails to parse. NumberFormat instances are not thread-safe, so concurrent
     * parsers would share this one.
     */
    public static final NumberFormat PERCENTFORMAT = NumberFormat.getPercentInstance();
    /**
     * Number of brightness buckets expected in the Brightness field, mapped in order to bright,
     * light, medium, dim and dark.
     */
    public static final int BRIGHTNESS_DIMENSION = 5;

    /**
     * Pattern for every timestamp in the input: year, month, day, hour, minute and second joined
     * by hyphens.
     */
    private final DateTimeFormatter mDateTimeFormatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss");
    /**
     * Decoded input maps in the same order as the builder's strings, filled once by the
     * constructor and read by generateDiagnoseReport.
     */
    private ArrayList<Map<String, String>> mData = new ArrayList<>();

    /**
     * Decodes each builder string eagerly, so every JSON parse happens at build time rather than
     * at report time.
     */
    private V4DiagnoseReportTypeParser(Builder builder) {
        Gson gson = new Gson();
        for (String s : builder.data) {
            Log.d(TAG, "s = " + s);
            // 将 JSON 字符串解析为 Map 对象
            HashMap<String, String> map = gson.fromJson(s, HashMap.class);
            // Gson returns null for empty JSON input, and such entries are skipped, so mData can
            // be shorter than the input list.
            if (map != null) {
                mData.add(map);
            }
            if (mIsDebug) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    Log.d(TAG, "key = " + key + ", value = " + value);
                }
            }
        }
    }

    /**
     * Captures the list of JSON strings; the list reference is stored as given, and build()
     * creates a new parser from it on each call.
     */
    public static class Builder {
        private ArrayList<String> data;

        public Builder(ArrayList<String> data) {
            this.data = data;
        }

        public V4DiagnoseReportTypeParser build() {
            return new V4DiagnoseReportTypeParser(this);
        }
    }

    /**
     * 生成诊断报告
     * @return diagnoseReport
     */
    public DiagnoseReport generateDiagnoseReport() {
        // Builds a fresh report on each call from mData; the version tag is fixed at "v4.0" for
        // this format.
        DiagnoseReport diagnoseReport = new DiagnoseReport();
        diagnoseReport.mVersion = "v4.0";
        for (Map<String, String> map : mData) {
            // A map with both marker keys is handled only as a daily map. Maps with neither key
            // are ignored. When several daily maps appear, each one overwrites the day fields, so
            // the last one wins.
            if (map.containsKey(TOP5_APP)) {
                String powerConsumptionLevelStr = map.get(POWER_CONSUMPTION_LEVEL);
                // Stays 0 when the level is missing or not an integer, because Integer.parseInt
                // rejects null and bad text with NumberFormatException.
                int powerConsumptionLevel = 0;
                try {
                    powerConsumptionLevel = Integer.parseInt(powerConsumptionLevelStr);
                } catch (NumberFormatException ignore) {
                }
                diagnoseReport.mPowerConsumptionLevel = powerConsumptionLevel;
                diagnoseReport.mCpuUseInfo = map.get(CPU_USE_APPS);
                // The literal "UNKNOW" is turned into an empty string, so consumers see "" rather
                // than that sentinel.
                if ("UNKNOW".equals(diagnoseReport.mCpuUseInfo)) {
                    diagnoseReport.mCpuUseInfo = "";
                }
                // A missing or badly formatted begin time leaves null, which then blocks both
                // duration calculations below.
                LocalDateTime beginDateTime = null;
                try {
                    beginDateTime = LocalDateTime.parse(map.get(BEGIN_TIME),
                            mDateTimeFormatter);
                } catch (DateTimeException | NullPointerException e) {
                    Log.e(TAG, "beginDateTime parse error " + e);
                }
                diagnoseReport.mBeginTime = beginDateTime;
                LocalDateTime endDateTime = null;
                try {
                    endDateTime = LocalDateTime.parse(map.get(END_TIME),
                            mDateTimeFormatter);
                } catch (DateTimeException | NullPointerException e) {
                    Log.e(TAG, "endDateTime parse error " + e);
                }
                diagnoseReport.mEndTime = endDateTime;
                // LightDuration is a percentage of the begin-to-end window. For a two-hour window
                // (7,200,000 ms) and "25%", the result is 7,200,000 × 0.25 / 1000 = 1800 seconds.
                double lightDuration = 0.0;
                try {
                    lightDuration = PERCENTFORMAT.parse(map.get(LIGHT_DURATION)).
                            doubleValue();
                } catch (ParseException | NullPointerException e) {
                    e.printStackTrace();
                }
                // A non-finite parse result is replaced by 0.0 so it cannot propagate into the
                // stored duration.
                if (!Double.isFinite(lightDuration)) {
                    lightDuration = 0.0;
                }
                // mLightDuration is only assigned when both times parsed; otherwise it keeps
                // whatever default DiagnoseReport gives it. An end before the begin gives a
                // negative duration.
                if (beginDateTime != null && endDateTime != null) {
                    diagnoseReport.mLightDuration = Duration.between(beginDateTime,
                            endDateTime).toMillis() * lightDuration / 1000.0;
                }

                double darkDuration = 0.0;
                try {
                    darkDuration = PERCENTFORMAT.parse(map.get(DARK_DURATION)).
                            doubleValue();
                } catch (ParseException | NullPointerException e) {
                    e.printStackTrace();
                }
                if (!Double.isFinite(darkDuration)) {
                    darkDuration = 0.0;
                }
                if (beginDateTime != null && endDateTime != null) {
                    diagnoseReport.mDarkDuration = Duration.between(beginDateTime,
                            endDateTime).toMillis() * darkDuration / 1000.0;
                }

                // A missing or non-numeric count leaves 0, because a null argument also raises
                // NumberFormatException.
                int countTurnOnOffScreen = 0;
                try {
                    countTurnOnOffScreen = Integer.parseInt(map.
                            get(COUNT_TURN_ON_OFF_SCREEN));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                diagnoseReport.mCountTurnOnOffScreen =
                        countTurnOnOffScreen;
                diagnoseReport.mReason = map.get(REASON);
                // Result defaults to 1, not 0, when absent or unparsable.
                int result = 1;
                try {
                    result = Integer.parseInt(map.get(RESULT));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                diagnoseReport.mResult = result;
                diagnoseReport.mExtra = map.get(EXTRA);
                // Double.parseDouble throws NullPointerException on a missing key, which is why
                // that exception is caught here alongside the format error.
                double maxAvgStandbyCurrent = 0.0;
                try {
                    maxAvgStandbyCurrent = Double.parseDouble(map.
                            get(MAX_AVG_STANDBY_CURRENT));
                } catch (NumberFormatException | NullPointerException e) {
                    e.printStackTrace();
                }
                if (!Double.isFinite(maxAvgStandbyCurrent)) {
                    maxAvgStandbyCurrent = 0.0;
                }
                diagnoseReport.mStandbyCurrent = maxAvgStandbyCurrent;
                // Maps each sample timestamp to its battery level. A repeated timestamp keeps only
                // the last value, and a missing or empty field gives an empty map.
                Map<LocalDateTime, Integer> powerAndDateHashMap =
                        new HashMap<>();
                String powerAndDateStr = map.get(POWER_AND_DATE);
                if (powerAndDateStr != null
                        && powerAndDateStr.length() != 0) {
                    // Each semicolon-separated entry must split on the comma into exactly two
                    // parts, a timestamp in the pattern above and an integer. Entries with any
                    // other shape are silently skipped.
                    String[] powerAndDateInfo = powerAndDateStr.split(SEMICOLON);
                    if (powerAndDateInfo != null && powerAndDateInfo.length != 0) {
                        for (String s : powerAndDateInfo) {
                            String[] keyValuePairs = s.split(COMMA);
                            // Failures are caught per entry, so one bad timestamp or level drops
                            // only that entry and the loop continues.
                            if (keyValuePairs != null && keyValuePairs.length == 2) {
                                try {
                                    LocalDateTime localDateTime =
                                            LocalDateTime.parse(keyValuePairs[0],
                                                    mDateTimeFormatter);
                                    int powerLevel =
                                            Integer.parseInt(keyValuePairs[1]);
                                    powerAndDateHashMap.put(localDateTime,
                                            powerLevel);
                                } catch (NumberFormatException | DateTimeException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                diagnoseReport.mPowerAndDate = powerAndDateHashMap;

                // Per-app share of power keyed by the text before the comma. A non-finite float
                // becomes 0 and a bad number drops just that entry.
                Map<String, Float> topAppsUsage = new HashMap<>();
                String consumptionMapStr = map.get(PERCENTAGE_OF_POWER_CONSUMPTION);
                if (consumptionMapStr != null && consumptionMapStr.length() != 0) {
                    String[] consumptionMapInfo = consumptionMapStr.split(SEMICOLON);
                    if (consumptionMapInfo != null && consumptionMapInfo.length != 0) {
                        for (String s : consumptionMapInfo) {
                            String[] keyValuePairs = s.split(COMMA);
                            if (keyValuePairs != null && keyValuePairs.length == 2) {
                                try {
                                    String key = keyValuePairs[0];
                                    Float value = Float.parseFloat(keyValuePairs[1]);
                                    if (!Float.isFinite(value)) {
                                        value = 0f;
                                    }
                                    topAppsUsage.put(key, value);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                diagnoseReport.mTopAppsUsage = topAppsUsage;

                // Five-bucket brightness breakdown keyed bright, light, medium, dim and dark, each
                // a fraction parsed from a percent string.
                Map<String, Float> brightnessDuration = new HashMap<>();

                String brightnessDurationStr = map.get(
                        BRIGHTNESS);
                if (brightnessDurationStr != null && brightnessDurationStr.length() != 0) {
                    String[] brightnessDurationInfo = brightnessDurationStr.split(SEMICOLON);
                    // The daily branch accepts five or more parts and ignores extras, whereas the
                    // hourly branch below requires exactly five.
                    if (brightnessDurationInfo != null
                            && brightnessDurationInfo.length >= BRIGHTNESS_DIMENSION) {
                        // The buckets are parsed in order inside one try. If a later one fails,
                        // the buckets already stored stay in the map and the rest are missing.
                        try {
                            brightnessDuration.put("bright",
                                    PERCENTFORMAT.parse(brightnessDurationInfo[0]).
                                            floatValue());
                            brightnessDuration.put("light",
                                    PERCENTFORMAT.parse(brightnessDurationInfo[1]).
                                            floatValue());
                            brightnessDuration.put("medium",
                                    PERCENTFORMAT.parse(brightnessDurationInfo[2]).
                                            floatValue());
                            brightnessDuration.put("dim",
                                    PERCENTFORMAT.parse(brightnessDurationInfo[3]).
                                            floatValue());
                            brightnessDuration.put("dark",
                                    PERCENTFORMAT.parse(brightnessDurationInfo[4]).
                                            floatValue());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                diagnoseReport.mBrightnessDuration = brightnessDuration;
            } else if (map.containsKey(TOP3_APP)) {
                // Each Top3App map yields one HourReport, and the hourly entries appear in the
                // report in the same order as in mData.
                DiagnoseReport.HourReport hourReport = new DiagnoseReport.HourReport();
                int countTurnOnOffScreen = 0;
                try {
                    countTurnOnOffScreen = Integer.parseInt(map.
                            get(COUNT_TURN_ON_OFF_SCREEN));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                hourReport.mCountTurnOnOffScreen = countTurnOnOffScreen;
                // localDateTime and powerLevel are reused for the end values below, so they are
                // reset to null and 0 between the two parses.
                LocalDateTime localDateTime = null;
                int powerLevel = 0;
                String keyValueStr = map.get(BEGIN_TIME_AND_POWER_LEVEL);
                if (keyValueStr != null && keyValueStr.length() >= 0) {
                    String[] keyValuePairs = keyValueStr.split(COMMA);
                    // The field is "timestamp,level"; parts beyond the second are ignored. If the
                    // timestamp parses but the level does not, the time is kept and the level
                    // stays 0.
                    if (keyValuePairs != null && keyValuePairs.length >= 2) {
                        try {
                            localDateTime = LocalDateTime.parse(keyValuePairs[0],
                                    mDateTimeFormatter);
                            powerLevel = Integer.parseInt(keyValuePairs[1]);
                        } catch (DateTimeException | NumberFormatException e) {
                            Log.e(TAG, "keyValuePairs parse error " + e);
                        }
                    }
                }
                hourReport.mBeginTime = localDateTime;
                hourReport.mBeginPowerLevel = powerLevel;

                // Reset so a failed end parse cannot carry over the begin values.
                localDateTime = null;
                powerLevel = 0;
                String keyValueStr1 = map.get(END_TIME_AND_POWER_LEVEL);
                if (keyValueStr1 != null && keyValueStr1.length() >= 0) {
                    String[] keyValuePairs = keyValueStr1.split(COMMA);
                    if (keyValuePairs != null && keyValuePairs.length >= 2) {
                        try {
                            localDateTime = LocalDateTime.parse(keyValuePairs[0],
                                    mDateTimeFormatter);
                            powerLevel = Integer.parseInt(keyValuePairs[1]);
                        } catch (DateTimeException | NumberFormatException e) {
                            Log.e(TAG, "keyValuePairs error " + e);
                        }
                    }
                }
                hourReport.mEndTime = localDateTime;
                hourReport.mEndPowerLevel = powerLevel;

                // Same percent-of-window calculation as the daily branch, based on the hour's own
                // begin and end times. It is skipped when either time failed to parse.
                Double lightDuration = 0.0;
                try {
                    lightDuration = PERCENTFORMAT.parse(map.get(LIGHT_DURATION)).
                            doubleValue();
                } catch (ParseException | NullPointerException e) {
                    e.printStackTrace();
                }
                if (!Double.isFinite(lightDuration)) {
                    lightDuration = 0.0;
                }
                if (hourReport.mBeginTime != null && hourReport.mEndTime != null) {
                    hourReport.mLightDuration = Duration.between(hourReport.mBeginTime,
                            hourReport.mEndTime).toMillis() * lightDuration / 1000.0;
                }

                Double darkDuration = 0.0;
                try {
                    darkDuration = PERCENTFORMAT.parse(map.get(DARK_DURATION)).
                            doubleValue();
                } catch (ParseException | NullPointerException e) {
                    e.printStackTrace();
                }
                if (!Double.isFinite(darkDuration)) {
                    darkDuration = 0.0;
                }
                if (hourReport.mBeginTime != null && hourReport.mEndTime != null) {
                    hourReport.mDarkDuration = Duration.between(hourReport.mBeginTime,
                            hourReport.mEndTime).toMillis() * darkDuration / 1000.0;
                }

                // Top3App is used both as the marker and as the data, holding "app,share" entries
                // separated by semicolons.
                Map<String, Float> topAppsUsage = new HashMap<>();
                String topAppsUsageStr = map.get(TOP3_APP);
                if (topAppsUsageStr != null && topAppsUsageStr.length() != 0) {
                    String[] topAppsUsageInfo = topAppsUsageStr.split(SEMICOLON);
                    if (topAppsUsageInfo != null && topAppsUsageInfo.length != 0) {
                        // The try wraps the whole loop, so the first unparsable share stops the
                        // loop. Entries read before it stay in the map, and later ones are
                        // dropped.
                        try {
                            for (String s : topAppsUsageInfo) {
                                String[] keyValuePairs = s.split(COMMA);
                                // Entries with fewer than two comma parts are skipped; extra parts
                                // are ignored.
                                if (keyValuePairs.length >= 2) {
                                    String key = keyValuePairs[0];
                                    float value = Float.parseFloat(keyValuePairs[1]);
                                    if (!Float.isFinite(value)) {
                                        value = 0f;
                                    }
                                    topAppsUsage.put(key, value);
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                hourReport.mTopAppsUsage = topAppsUsage;

                Map<String, Float> brightnessDuration = new HashMap<>();

                String brightnessDurationStr = map.get(BRIGHTNESS);
                if (brightnessDurationStr != null && brightnessDurationStr.length() != 0) {
                    String[] brightnessDurationInfo = brightnessDurationStr.split(SEMICOLON);
                    // Only an exact count of five parts is accepted here; other counts leave the
                    // map empty.
                    if (brightnessDurationInfo != null
                            && brightnessDurationInfo.length == BRIGHTNESS_DIMENSION) {
                        try {
                            brightnessDuration.put("bright",
                                    PERCENTFORMAT.parse(brightnessDurationInfo[0]).
                                            floatValue());
                            brightnessDuration.put("light",
                                    PERCENTFORMAT.parse(brightnessDurationInfo[1]).
                                            floatValue());
                            brightnessDuration.put("medium",
                                    PERCENTFORMAT.parse(brightnessDurationInfo[2]).
                                            floatValue());
                            brightnessDuration.put("dim",
                                    PERCENTFORMAT.parse(brightnessDurationInfo[3]).
                                            floatValue());
                            brightnessDuration.put("dark",
                                    PERCENTFORMAT.parse(brightnessDurationInfo[4]).
                                            floatValue());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                hourReport.mBrightnessDuration = brightnessDuration;
                // mHoursReport must already be a usable list on a new DiagnoseReport, since hourly
                // entries are appended without creating one.
                diagnoseReport.mHoursReport.add(hourReport);
            }
        }
        // Inputs with no daily map leave the day fields at the defaults of a new DiagnoseReport,
        // apart from the version tag.
        return diagnoseReport;
    }
}
