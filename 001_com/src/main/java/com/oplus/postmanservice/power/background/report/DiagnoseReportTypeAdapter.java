/*
 * Converts DiagnoseReport objects to and from JSON for Gson. read walks one top-level object and
 * sends each member name to a matching report field. It hands each element of the "Hourly" array
 * to readHourReport, and it logs and skips any name it does not know. write emits the same names
 * with raw values, so read can rebuild the report from its output. writeFormatted emits a display
 * form instead: durations scaled and formatted as text, brightness buckets as percentage shares,
 * and app maps sorted and cut to five entries per report and three per hour.
 */
package com.oplus.postmanservice.power.background.report;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.oplus.postmanservice.common.utils.DateUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.power.background.report.DiagnoseReport.HourReport;
import com.oplus.postmanservice.power.utils.MapDoubleComparator;
import com.oplus.postmanservice.power.utils.MapFloatComparator;
import com.oplus.postmanservice.power.utils.MapLongComparator;

import java.io.IOException;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every map-valued field travels as a JSON array of single-member objects, for example
 * [{"bright":12.0},{"dark":3.5}]. The readers below open and close one object per element and take
 * exactly one name and value from it, so every writer must keep that shape.
 */
public class DiagnoseReportTypeAdapter extends TypeAdapter<DiagnoseReport> {

    private static final String TAG = "DiagnoseReportTypeAdapter";

    /**
     * These constants are the JSON keys shared by the readers and the writers. A field survives a
     * round trip only if both sides use the same constant. A key the reader has no case for falls
     * to its default branch and the value is dropped.
     */
    private static final String NAME_BEGIN_TIME = "BeginTime";

    /**
     * Written from the date part of the end time. read skips it because EndTime already carries
     * the same information.
     */
    private static final String NAME_DATE = "Date";

    private static final String NAME_END_TIME = "EndTime";

    private static final String NAME_OTA_VERSION = "OtaVersion";

    private static final String NAME_EVENT_DURATION = "EventDuration";

    private static final String NAME_POWER_CONSUMPTION_LEVEL = "PowerConsumptionLevel";

    private static final String NAME_COUNT_TURN_ON_OFF_SCREEN = "CountTurnOnOffScreen";

    private static final String NAME_CPU_USE_APPS = "CpuUseApps";

    private static final String NAME_DARK_DURATION = "DarkDuration";

    private static final String NAME_LIGHT_DURATION = "LightDuration";

    private static final String NAME_SCREEN_ON_CURRENT = "ScreenOnCurrent";

    private static final String NAME_SCREEN_OFF_CURRENT = "ScreenOffCurrent";

    private static final String NAME_TOTAL_MOBILE_TRAFFIC =
            "TotalMobileTraffic";

    private static final String NAME_TOTAL_WIFI_TRAFFIC = "TotalWifiTraffic";

    private static final String NAME_HIGH_REFRESH_RATIO = "HighRefreshRatio";

    private static final String NAME_QHD_RATIO = "QHDRatio";

    private static final String NAME_ALARM_SPEAKER_VOLUME_HIGH_RATIO =
            "AlarmSpeakerVolumeHighRatio";

    private static final String NAME_MUSIC_SPEAKER_VOLUME_HIGH_RATIO =
            "MusicSpeakerVolumeHighRatio";

    private static final String NAME_NOTIFICATION_SPEAKER_VOLUME_HIGH_RATIO =
            "NotificationSpeakerVolumeHighRatio";

    private static final String NAME_RING_SPEAKER_VOLUME_HIGH_RATIO =
            "RingSpeakerVolumeHighRatio";

    private static final String NAME_STANDBY_CURRENT = "StandbyCurrent";

    private static final String NAME_STANDBY_ERROR_CODE = "StandbyErrorCode";

    private static final String NAME_STANDBY_EXTRA = "StandbyExtra";

    private static final String NAME_BRIGHTNESS = "Brightness";

    /**
     * The formatted writers look up only these five keys in a brightness map. Entries under any
     * other key still add to the total they divide by, but they get no entry of their own.
     */
    private static final String NAME_BRIGHT = "bright";

    private static final String NAME_LIGHT = "light";

    private static final String NAME_MEDIUM = "medium";

    private static final String NAME_DIM = "dim";

    private static final String NAME_DARK = "dark";

    private static final String NAME_POWER_AND_DATE = "PowerAndDate";

    private static final String NAME_TOP5_APP_USAGE = "Top5AppUsage";

    private static final String NAME_TOP5_APP_CURRENT = "Top5AppCurrent";

    private static final String NAME_APP_TRAFFIC = "AppTraffic";

    private static final String NAME_HOTSPOT_DURATION = "HotspotDuration";

    private static final String NAME_SCREEN_BRIGHTNESS_MODE = "ScreenBrightnessMode";

    private static final String NAME_HAS_ERROR_APPS = "hasErrorTopApps";

    private static final String NAME_ERROR_TOP_APPS = "errorTopApps";

    private static final String NAME_EXTRA = "Extra";

    private static final String NAME_REASON = "Reason";

    private static final String NAME_RESULT = "Result";

    /**
     * Key of the array of per-hour objects. write emits it last, after all top-level fields.
     */
    private static final String NAME_HOURLY = "Hourly";

    private static final String NAME_TOP3_APPS_USAGE = "Top3AppUsage";

    private static final String NAME_TOP3_APPS_CURRENT = "Top3AppCurrent";

    private static final String NAME_BEGIN_POWER_LEVEL = "BeginPowerLevel";

    private static final String NAME_END_POWER_LEVEL = "EndPowerLevel";

    /**
     * Writers fill this from beginPowerLevel, the same value as BeginPowerLevel, so readHourReport
     * reads and discards it.
     */
    private static final String NAME_POWER_LEVEL = "PowerLevel";

    /**
     * Derived from the hour of the end time when written, so readHourReport discards it.
     */
    private static final String NAME_HOUR = "Hour";

    /**
     * Used to format and parse every full timestamp, including the hour-report times and the keys
     * of PowerAndDate. It keeps second precision. DateTimeFormatter is immutable, so sharing one
     * instance across calls is fine.
     */
    public final DateTimeFormatter dateTimeFormatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Date-only pattern, used only by the writers for the "Date" member.
     */
    public final DateTimeFormatter dateFormatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * Percent formatter for the default locale. It multiplies by 100 and by default keeps no
     * fraction digits, so 0.7498 prints as "75%". The percent sign and digit grouping depend on
     * the device locale.
     */
    public static NumberFormat percentFormat = NumberFormat.getPercentInstance();

    /**
     * General number formatter for the default locale, used to print scaled durations and currents
     * as text. Its grouping and decimal separator follow the locale.
     */
    public static NumberFormat numberFormat = NumberFormat.getNumberInstance();

    static {
        // With at most two fraction digits, 1.236 prints as "1.24" and 1.5 prints as "1.5".
        // Trailing zeros are not padded.
        numberFormat.setMaximumFractionDigits(2);
    }

    /**
     * Reads one hour object at the reader's current position and consumes it through its closing
     * brace, so read can call it once per array element. Keys that are missing leave the matching
     * HourReport fields at whatever HourReport initialises them to.
     */
    public final HourReport readHourReport(JsonReader jsonReader) {
        HourReport hourReport = new HourReport();
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                switch (name) {
                    case NAME_BEGIN_TIME:
                        // LocalDateTime.parse throws the unchecked DateTimeParseException if the
                        // text does not match the pattern. That exception is not an IOException,
                        // so it leaves this method uncaught.
                        hourReport.beginTime = LocalDateTime.parse(jsonReader.nextString(), dateTimeFormatter);
                        break;
                    case NAME_END_TIME:
                        hourReport.endTime = LocalDateTime.parse(jsonReader.nextString(), dateTimeFormatter);
                        break;
                    case NAME_HOUR:
                        // Hour is only a derived label of the end time, so its value is consumed
                        // to keep the reader in step and is not stored.
                        jsonReader.nextString();
                        break;
                    case NAME_POWER_LEVEL:
                        // PowerLevel repeats BeginPowerLevel, so it is consumed and dropped.
                        jsonReader.nextString();
                        break;
                    case NAME_COUNT_TURN_ON_OFF_SCREEN:
                        hourReport.countTurnOnOffScreen = jsonReader.nextInt();
                        break;
                    case NAME_DARK_DURATION:
                        hourReport.darkDuration = jsonReader.nextDouble();
                        break;
                    case NAME_BEGIN_POWER_LEVEL:
                        hourReport.beginPowerLevel = jsonReader.nextInt();
                        break;
                    case NAME_END_POWER_LEVEL:
                        hourReport.endPowerLevel = jsonReader.nextInt();
                        break;
                    case NAME_LIGHT_DURATION:
                        hourReport.lightDuration = jsonReader.nextDouble();
                        break;
                    case NAME_BRIGHTNESS:
                        // A new map replaces any earlier one, so if the key appeared twice only
                        // the last array is kept. Within the array a repeated bucket name
                        // overwrites the earlier value.
                        hourReport.brightnessDuration = new HashMap<String, Float>();
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            jsonReader.beginObject();
                            // Each element must be an object with exactly one member. A second
                            // member would make endObject throw, which the catch below absorbs.
                            hourReport.brightnessDuration.put(jsonReader.nextName(), (float) jsonReader.nextDouble());
                            jsonReader.endObject();
                        }
                        jsonReader.endArray();
                        break;
                    case NAME_TOP3_APPS_CURRENT:
                        hourReport.topAppsCurrent = new HashMap<String, Double>();
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            jsonReader.beginObject();
                            // Current values stay double here, unlike the usage and brightness
                            // maps, which are narrowed to float.
                            hourReport.topAppsCurrent.put(jsonReader.nextName(), jsonReader.nextDouble());
                            jsonReader.endObject();
                        }
                        jsonReader.endArray();
                        break;
                    case NAME_TOP3_APPS_USAGE:
                        hourReport.topAppsUsage = new HashMap<String, Float>();
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            jsonReader.beginObject();
                            hourReport.topAppsUsage.put(jsonReader.nextName(), (float) jsonReader.nextDouble());
                            jsonReader.endObject();
                        }
                        jsonReader.endArray();
                        break;
                    default:
                        // Skipping the whole value, even an array or object, keeps the reader
                        // aligned so later known keys still parse.
                        Log.v(TAG, "Unrecognizable name " + name);
                        jsonReader.skipValue();
                        break;
                }
            }
            jsonReader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return hourReport;
    }

    @Override
    public DiagnoseReport read(JsonReader jsonReader) {
        DiagnoseReport diagnoseReport = new DiagnoseReport();
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                switch (name) {
                    case NAME_BEGIN_TIME:
                        // Uses the same pattern string as dateTimeFormatter, so text produced by
                        // write parses back here.
                        diagnoseReport.mBeginTime = DateUtils.getLocalDateTime(jsonReader.nextString(), "yyyy-MM-dd HH:mm:ss");
                        break;
                    case NAME_DATE:
                        // Date is derived from EndTime when written, so the value is consumed and
                        // dropped.
                        jsonReader.nextString();
                        break;
                    case NAME_END_TIME:
                        diagnoseReport.mEndTime = DateUtils.getLocalDateTime(jsonReader.nextString(), "yyyy-MM-dd HH:mm:ss");
                        break;
                    case NAME_OTA_VERSION:
                        diagnoseReport.mOtaVersion = jsonReader.nextString();
                        break;
                    case NAME_EVENT_DURATION:
                        // nextDouble also accepts a numeric string such as "1.50", which is then
                        // narrowed to float.
                        diagnoseReport.mEventDuration = (float) jsonReader.nextDouble();
                        break;
                    case NAME_POWER_CONSUMPTION_LEVEL:
                        // nextInt rejects a value with a fractional part, such as 2.5, with
                        // NumberFormatException rather than truncating it.
                        diagnoseReport.mPowerConsumptionLevel = jsonReader.nextInt();
                        break;
                    case NAME_COUNT_TURN_ON_OFF_SCREEN:
                        diagnoseReport.mCountTurnOnOffScreen = jsonReader.nextInt();
                        break;
                    case NAME_CPU_USE_APPS:
                        diagnoseReport.mCpuUseInfo = jsonReader.nextString();
                        break;
                    case NAME_DARK_DURATION:
                        diagnoseReport.mDarkDuration = jsonReader.nextDouble();
                        break;
                    case NAME_LIGHT_DURATION:
                        diagnoseReport.mLightDuration = jsonReader.nextDouble();
                        break;
                    case NAME_SCREEN_ON_CURRENT:
                        diagnoseReport.mScreenOnCurrent = jsonReader.nextDouble();
                        break;
                    case NAME_SCREEN_OFF_CURRENT:
                        diagnoseReport.mScreenOffCurrent = jsonReader.nextDouble();
                        break;
                    case NAME_TOTAL_MOBILE_TRAFFIC:
                        // Traffic totals are read as long, so values beyond the int range survive.
                        diagnoseReport.mTotalMobileTraffic = jsonReader.nextLong();
                        break;
                    case NAME_TOTAL_WIFI_TRAFFIC:
                        diagnoseReport.mTotalWifiTraffic = jsonReader.nextLong();
                        break;
                    case NAME_HIGH_REFRESH_RATIO:
                        diagnoseReport.mHighRefreshRatio = jsonReader.nextDouble();
                        break;
                    case NAME_QHD_RATIO:
                        diagnoseReport.mQHDRatio = jsonReader.nextDouble();
                        break;
                    case NAME_ALARM_SPEAKER_VOLUME_HIGH_RATIO:
                        diagnoseReport.mAlarmSpeakerVolumeHighRatio =
                                jsonReader.nextDouble();
                        break;
                    case NAME_MUSIC_SPEAKER_VOLUME_HIGH_RATIO:
                        diagnoseReport.mMusicSpeakerVolumeHighRatio =
                                jsonReader.nextDouble();
                        break;
                    case NAME_NOTIFICATION_SPEAKER_VOLUME_HIGH_RATIO:
                        diagnoseReport.mNotificationSpeakerVolumeHighRatio =
                                jsonReader.nextDouble();
                        break;
                    case NAME_RING_SPEAKER_VOLUME_HIGH_RATIO:
                        diagnoseReport.mRingSpeakerVolumeHighRatio =
                                jsonReader.nextDouble();
                        break;
                    case NAME_STANDBY_CURRENT:
                        diagnoseReport.mStandbyCurrent = jsonReader.nextDouble();
                        break;
                    case NAME_STANDBY_ERROR_CODE:
                        diagnoseReport.mStandbyErrorCode = jsonReader.nextInt();
                        break;
                    case NAME_STANDBY_EXTRA:
                        diagnoseReport.mStandbyExtra = jsonReader.nextString();
                        break;
                    case NAME_EXTRA:
                        diagnoseReport.mExtra = jsonReader.nextString();
                        break;
                    case NAME_REASON:
                        diagnoseReport.mReason = jsonReader.nextString();
                        break;
                    case NAME_RESULT:
                        diagnoseReport.mResult = jsonReader.nextInt();
                        break;
                    case NAME_BRIGHTNESS:
                        diagnoseReport.mBrightnessDuration = new HashMap<String, Float>();
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            jsonReader.beginObject();
                            diagnoseReport.mBrightnessDuration.put(jsonReader.nextName(), (float) jsonReader.nextDouble());
                            jsonReader.endObject();
                        }
                        jsonReader.endArray();
                        break;
                    case NAME_POWER_AND_DATE:
                        // Keys are timestamps in dateTimeFormatter's pattern, parsed back into
                        // LocalDateTime. Two objects with the same timestamp leave only the later
                        // value.
                        diagnoseReport.mPowerAndDate = new HashMap<LocalDateTime, Integer>();
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            jsonReader.beginObject();
                            diagnoseReport.mPowerAndDate.put(
                                    LocalDateTime.parse(jsonReader.nextName(), dateTimeFormatter),
                                    jsonReader.nextInt());
                            jsonReader.endObject();
                        }
                        jsonReader.endArray();
                        break;
                    case NAME_TOP5_APP_USAGE:
                        diagnoseReport.mTopAppsUsage = new HashMap<String, Float>();
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            jsonReader.beginObject();
                            diagnoseReport.mTopAppsUsage.put(jsonReader.nextName(), (float) jsonReader.nextDouble());
                            jsonReader.endObject();
                        }
                        jsonReader.endArray();
                        break;
                    case NAME_SCREEN_BRIGHTNESS_MODE:
                        // nextBoolean needs a JSON true or false literal. A quoted "true" would
                        // throw.
                        diagnoseReport.mScreenBrightnessMode = jsonReader.nextBoolean();
                        break;
                    case NAME_TOP5_APP_CURRENT:
                        diagnoseReport.mTopAppsCurrent = new HashMap<String, Double>();
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            jsonReader.beginObject();
                            diagnoseReport.mTopAppsCurrent.put(jsonReader.nextName(), jsonReader.nextDouble());
                            jsonReader.endObject();
                        }
                        jsonReader.endArray();
                        break;
                    case NAME_APP_TRAFFIC:
                        diagnoseReport.mAppTraffic = new HashMap<String, Long>();
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            jsonReader.beginObject();
                            diagnoseReport.mAppTraffic.put(jsonReader.nextName(), jsonReader.nextLong());
                            jsonReader.endObject();
                        }
                        jsonReader.endArray();
                        break;
                    case NAME_HAS_ERROR_APPS:
                        diagnoseReport.mHasErrorTopApps = jsonReader.nextBoolean();
                        break;
                    case NAME_ERROR_TOP_APPS:
                        // Unlike the maps, this is a plain array of strings. It is present only
                        // when the writer found mHasErrorTopApps set.
                        diagnoseReport.mErrorTopApps = new ArrayList<String>();
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            diagnoseReport.mErrorTopApps.add(jsonReader.nextString());
                        }
                        jsonReader.endArray();
                        break;
                    case NAME_HOTSPOT_DURATION:
                        diagnoseReport.mHotspotDuration = jsonReader.nextDouble();
                        break;
                    case NAME_HOURLY:
                        // Each array element is consumed by readHourReport, which leaves the
                        // reader just past that element's closing brace, ready for the next
                        // hasNext check.
                        diagnoseReport.mHoursReport = new ArrayList<HourReport>();
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            diagnoseReport.mHoursReport.add(readHourReport(jsonReader));
                        }
                        jsonReader.endArray();
                        break;
                    default:
                        Log.v(TAG, "Unrecognizable name " + name);
                        // Logged at verbose level, then the value is skipped whole so the rest of
                        // the object stays readable.
                        jsonReader.skipValue();
                        break;
                }
            }
            jsonReader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
            // A report that can't be read whole is not handed on; the caller skips a null report.
            return null;
        }
        return diagnoseReport;
    }

    /**
     * Writes the raw per-hour values in the shape readHourReport expects. The list, both times and
     * all three maps of every HourReport must be non-null, since each is dereferenced without a
     * check.
     */
    private void writeHourReports(JsonWriter jsonWriter, List<HourReport> hourReports) throws IOException {
        jsonWriter.name(NAME_HOURLY);
        jsonWriter.beginArray();
        for (HourReport hourReport : hourReports) {
            jsonWriter.beginObject();
            jsonWriter.name(NAME_BEGIN_TIME).value(hourReport.beginTime.format(dateTimeFormatter));
            jsonWriter.name(NAME_END_TIME).value(hourReport.endTime.format(dateTimeFormatter));
            // For an end time of 14:00:00 this writes "14". readHourReport discards it again.
            jsonWriter.name(NAME_HOUR).value(String.format("%d", hourReport.endTime.getHour()));
            // PowerLevel carries the begin level, so it duplicates BeginPowerLevel two lines
            // below.
            jsonWriter.name(NAME_POWER_LEVEL).value(hourReport.beginPowerLevel);
            jsonWriter.name(NAME_COUNT_TURN_ON_OFF_SCREEN).value(hourReport.countTurnOnOffScreen);
            jsonWriter.name(NAME_DARK_DURATION).value(hourReport.darkDuration);
            jsonWriter.name(NAME_BEGIN_POWER_LEVEL).value(hourReport.beginPowerLevel);
            jsonWriter.name(NAME_END_POWER_LEVEL).value(hourReport.endPowerLevel);
            jsonWriter.name(NAME_LIGHT_DURATION).value(hourReport.lightDuration);
            jsonWriter.name(NAME_BRIGHTNESS);
            jsonWriter.beginArray();
            // Entries come out in HashMap iteration order, which is unspecified. Consumers must
            // not rely on the order of the array elements.
            for (Map.Entry<String, Float> brightnessEntry : hourReport.brightnessDuration.entrySet()) {
                jsonWriter.beginObject();
                jsonWriter.name(brightnessEntry.getKey()).value(brightnessEntry.getValue());
                jsonWriter.endObject();
            }
            jsonWriter.endArray();
            jsonWriter.name(NAME_TOP3_APPS_USAGE);
            jsonWriter.beginArray();
            for (Map.Entry<String, Float> topAppsUsageEntry : hourReport.topAppsUsage.entrySet()) {
                jsonWriter.beginObject();
                jsonWriter.name(topAppsUsageEntry.getKey()).value(topAppsUsageEntry.getValue());
                jsonWriter.endObject();
            }
            jsonWriter.endArray();
            jsonWriter.name(NAME_TOP3_APPS_CURRENT);
            jsonWriter.beginArray();
            for (Map.Entry<String, Double> topAppsCurrentEntry : hourReport.topAppsCurrent.entrySet()) {
                jsonWriter.beginObject();
                jsonWriter.name(topAppsCurrentEntry.getKey()).value(topAppsCurrentEntry.getValue());
                jsonWriter.endObject();
            }
            jsonWriter.endArray();
            jsonWriter.endObject();
        }
        jsonWriter.endArray();
    }

    @Override
    public void write(JsonWriter jsonWriter, DiagnoseReport report) throws IOException {
        jsonWriter.beginObject();
        jsonWriter.name(NAME_BEGIN_TIME).value(report.mBeginTime.format(dateTimeFormatter));
        // Only the date part of the end time is written here. read does not parse it back.
        jsonWriter.name(NAME_DATE).value(report.mEndTime.format(dateFormatter));
        jsonWriter.name(NAME_END_TIME).value(report.mEndTime.format(dateTimeFormatter));
        jsonWriter.name(NAME_OTA_VERSION).value(report.mOtaVersion);
        // Written unscaled, unlike writeFormatted, which divides by 3600 and prints text.
        jsonWriter.name(NAME_EVENT_DURATION).value(report.mEventDuration);
        jsonWriter.name(NAME_POWER_CONSUMPTION_LEVEL).value(report.mPowerConsumptionLevel);
        jsonWriter.name(NAME_COUNT_TURN_ON_OFF_SCREEN).value(report.mCountTurnOnOffScreen);
        jsonWriter.name(NAME_CPU_USE_APPS).value(report.mCpuUseInfo);
        jsonWriter.name(NAME_DARK_DURATION).value(report.mDarkDuration);
        jsonWriter.name(NAME_LIGHT_DURATION).value(report.mLightDuration);
        jsonWriter.name(NAME_SCREEN_ON_CURRENT).value(report.mScreenOnCurrent);
        jsonWriter.name(NAME_SCREEN_OFF_CURRENT).value(report.mScreenOffCurrent);
        jsonWriter.name(NAME_TOTAL_MOBILE_TRAFFIC).value(report.mTotalMobileTraffic);
        jsonWriter.name(NAME_TOTAL_WIFI_TRAFFIC).value(report.mTotalWifiTraffic);
        jsonWriter.name(NAME_HIGH_REFRESH_RATIO).value(report.mHighRefreshRatio);
        jsonWriter.name(NAME_QHD_RATIO).value(report.mQHDRatio);
        jsonWriter.name(NAME_ALARM_SPEAKER_VOLUME_HIGH_RATIO).
                value(report.mAlarmSpeakerVolumeHighRatio);
        jsonWriter.name(NAME_MUSIC_SPEAKER_VOLUME_HIGH_RATIO).
                value(report.mMusicSpeakerVolumeHighRatio);
        jsonWriter.name(NAME_NOTIFICATION_SPEAKER_VOLUME_HIGH_RATIO).
                value(report.mNotificationSpeakerVolumeHighRatio);
        jsonWriter.name(NAME_RING_SPEAKER_VOLUME_HIGH_RATIO).
                value(report.mRingSpeakerVolumeHighRatio);
        jsonWriter.name(NAME_STANDBY_CURRENT).value(report.mStandbyCurrent);
        jsonWriter.name(NAME_STANDBY_ERROR_CODE).value(report.mStandbyErrorCode);
        jsonWriter.name(NAME_STANDBY_EXTRA).value(report.mStandbyExtra);
        jsonWriter.name(NAME_EXTRA).value(report.mExtra);
        jsonWriter.name(NAME_REASON).value(report.mReason);
        jsonWriter.name(NAME_RESULT).value(report.mResult);
        jsonWriter.name(NAME_BRIGHTNESS);
        jsonWriter.beginArray();
        for (Map.Entry<String, Float> brightnessEntry : report.mBrightnessDuration.entrySet()) {
            jsonWriter.beginObject();
            jsonWriter.name(brightnessEntry.getKey()).value(brightnessEntry.getValue());
            jsonWriter.endObject();
        }
        jsonWriter.endArray();
        jsonWriter.name(NAME_POWER_AND_DATE);
        jsonWriter.beginArray();
        // Each timestamp key is written with dateTimeFormatter, which is exactly what read parses
        // back.
        for (Map.Entry<LocalDateTime, Integer> entry : report.mPowerAndDate.entrySet()) {
            jsonWriter.beginObject();
            jsonWriter.name(entry.getKey().format(dateTimeFormatter)).value(entry.getValue());
            jsonWriter.endObject();
        }
        jsonWriter.endArray();
        jsonWriter.name(NAME_TOP5_APP_USAGE);
        jsonWriter.beginArray();
        for (Map.Entry<String, Float> topAppsUsageEntry : report.mTopAppsUsage.entrySet()) {
            jsonWriter.beginObject();
            jsonWriter.name(topAppsUsageEntry.getKey()).value(topAppsUsageEntry.getValue());
            jsonWriter.endObject();
        }
        jsonWriter.endArray();
        // The flag is always written, but the list follows only when it is true. For a false flag
        // the key is absent, and read leaves mErrorTopApps as DiagnoseReport initialises it.
        jsonWriter.name(NAME_HAS_ERROR_APPS).value(report.mHasErrorTopApps);
        if (report.mHasErrorTopApps) {
            jsonWriter.name(NAME_ERROR_TOP_APPS);
            jsonWriter.beginArray();
            for (String err_app : report.mErrorTopApps) {
                jsonWriter.value(err_app);
            }
            jsonWriter.endArray();
        }
        jsonWriter.name(NAME_SCREEN_BRIGHTNESS_MODE).value(report.mScreenBrightnessMode);
        jsonWriter.name(NAME_TOP5_APP_CURRENT);
        jsonWriter.beginArray();
        for (Map.Entry<String, Double> topAppsCurrentEntry : report.mTopAppsCurrent.entrySet()) {
            jsonWriter.beginObject();
            // Written as text with two decimals and a dot separator, so 12.345 becomes "12.35".
            // read parses it back with nextDouble.
            jsonWriter.name(topAppsCurrentEntry.getKey()).value(String.format(Locale.ROOT, "%.2f", topAppsCurrentEntry.getValue()));
            jsonWriter.endObject();
        }
        jsonWriter.endArray();
        jsonWriter.name(NAME_APP_TRAFFIC);
        jsonWriter.beginArray();
        for (Map.Entry<String, Long> appTrafficEntry : report.mAppTraffic.entrySet()) {
            jsonWriter.beginObject();
            jsonWriter.name(appTrafficEntry.getKey()).value(appTrafficEntry.getValue());
            jsonWriter.endObject();
        }
        jsonWriter.endArray();
        jsonWriter.name(NAME_HOTSPOT_DURATION).value(report.mHotspotDuration);
        // The hourly array is the last member, so the top-level object can be closed right after
        // it.
        writeHourReports(jsonWriter, report.mHoursReport);
        jsonWriter.endObject();
        // Flushing pushes the finished object through to the writer's underlying stream before
        // Gson returns.
        jsonWriter.flush();
    }

    /**
     * Display version of writeHourReports. Durations are divided by 60 and printed as text,
     * brightness is printed as shares of the hour's total, and usage and current are cut to three
     * entries after sorting. The output is made of locale-formatted strings, not the plain numbers
     * readHourReport reads.
     */
    private void writeFormatHour(JsonWriter jsonWriter, List<HourReport> hourReports) throws IOException {
        jsonWriter.name(NAME_HOURLY);
        jsonWriter.beginArray();
        for (HourReport hourReport : hourReports) {
            jsonWriter.beginObject();
            jsonWriter.name(NAME_BEGIN_TIME).value(hourReport.beginTime.format(dateTimeFormatter));
            jsonWriter.name(NAME_END_TIME).value(hourReport.endTime.format(dateTimeFormatter));
            jsonWriter.name(NAME_HOUR).value(String.format("%d", hourReport.endTime.getHour()));
            jsonWriter.name(NAME_POWER_LEVEL).value(hourReport.beginPowerLevel);
            jsonWriter.name(NAME_COUNT_TURN_ON_OFF_SCREEN).value(hourReport.countTurnOnOffScreen);
            // A dark duration of 90 becomes 90 / 60 = 1.5 and prints as "1.5".
            jsonWriter.name(NAME_DARK_DURATION).value(
                    numberFormat.format(hourReport.darkDuration / 60));
            jsonWriter.name(NAME_BEGIN_POWER_LEVEL).value(hourReport.beginPowerLevel);
            jsonWriter.name(NAME_END_POWER_LEVEL).value(hourReport.endPowerLevel);
            jsonWriter.name(NAME_LIGHT_DURATION).value(
                    numberFormat.format(hourReport.lightDuration / 60));
            // starts above zero so the shares below never divide by zero
            float total = 0.01f;
            // Every entry counts toward the total, including keys other than the five printed
            // buckets. With bright=30 and light=10 the total is 40.01, so bright prints 30 / 40.01
            // ≈ 0.7498, which is "75%".
            for (Map.Entry<String, Float> brightnessEntry : hourReport.brightnessDuration.entrySet()) {
                total += brightnessEntry.getValue();
            }
            jsonWriter.name(NAME_BRIGHTNESS);
            jsonWriter.beginArray();
            Float brightDuration = hourReport.brightnessDuration.get(NAME_BRIGHT);
            // A missing bucket, or one holding NaN or an infinite value, counts as zero in its own
            // share.
            brightDuration = brightDuration != null && Float.isFinite(brightDuration) ? brightDuration : 0.0f;
            jsonWriter.beginObject();
            jsonWriter.name(NAME_BRIGHT).value(percentFormat.format(brightDuration / total));
            jsonWriter.endObject();
            Float lightDuration = hourReport.brightnessDuration.get(NAME_LIGHT);
            lightDuration = lightDuration != null && Float.isFinite(lightDuration) ? lightDuration : 0.0f;
            jsonWriter.beginObject();
            jsonWriter.name(NAME_LIGHT).value(percentFormat.format(lightDuration / total));
            jsonWriter.endObject();
            Float mediumDuration = hourReport.brightnessDuration.get(NAME_MEDIUM);
            mediumDuration = mediumDuration != null && Float.isFinite(mediumDuration) ? mediumDuration : 0.0f;
            jsonWriter.beginObject();
            jsonWriter.name(NAME_MEDIUM).value(percentFormat.format(mediumDuration / total));
            jsonWriter.endObject();
            Float dimDuration = hourReport.brightnessDuration.get(NAME_DIM);
            dimDuration = dimDuration != null && Float.isFinite(dimDuration) ? dimDuration : 0.0f;
            jsonWriter.beginObject();
            jsonWriter.name(NAME_DIM).value(percentFormat.format(dimDuration / total));
            jsonWriter.endObject();
            Float darkDuration = hourReport.brightnessDuration.get(NAME_DARK);
            darkDuration = darkDuration != null && Float.isFinite(darkDuration) ? darkDuration : 0.0f;
            jsonWriter.beginObject();
            // Only the dark share adds 0.01 before dividing. With an empty map the total is 0.01
            // and dark prints (0 + 0.01) / 0.01 = 1, which is "100%", while the other four print
            // "0%".
            jsonWriter.name(NAME_DARK).value(percentFormat.format((darkDuration + 0.01) / total));
            jsonWriter.endObject();
            jsonWriter.endArray();
            // The entries are copied into a list so sorting does not touch the report's map. The
            // ordering comes from MapFloatComparator, and only the first three in that order are
            // written.
            List<Map.Entry<String, Float>> smallTopAppsUsages = new ArrayList<>(hourReport.topAppsUsage.entrySet());
            Collections.sort(smallTopAppsUsages, new MapFloatComparator());
            jsonWriter.name(NAME_TOP3_APPS_USAGE);
            jsonWriter.beginArray();
            int index = 0;
            int maxTopApp = 3;
            // The loop stops at the list's end as well as at three, so an hour with fewer apps
            // writes all of them and an empty map writes an empty array.
            while (index < smallTopAppsUsages.size() && index < maxTopApp) {
                Map.Entry<String, Float> topAppsUsageEntry = smallTopAppsUsages.get(index);
                jsonWriter.beginObject();
                jsonWriter.name(topAppsUsageEntry.getKey()).
                        value(numberFormat.format(topAppsUsageEntry.getValue() / 60));
                jsonWriter.endObject();
                index++;
            }
            jsonWriter.endArray();
            List<Map.Entry<String, Double>> smallTopAppsCurrents = new ArrayList<>(hourReport.topAppsCurrent.entrySet());
            // Currents are ordered by MapDoubleComparator and, like usage, limited to the first
            // three.
            Collections.sort(smallTopAppsCurrents, new MapDoubleComparator());
            jsonWriter.name(NAME_TOP3_APPS_CURRENT);
            jsonWriter.beginArray();
            index = 0;
            while (index < smallTopAppsCurrents.size() && index < maxTopApp) {
                Map.Entry<String, Double> topAppsCurrentEntry = smallTopAppsCurrents.get(index);
                jsonWriter.beginObject();
                jsonWriter.name(topAppsCurrentEntry.getKey()).
                        value(numberFormat.format(topAppsCurrentEntry.getValue()));
                jsonWriter.endObject();
                index++;
            }
            jsonWriter.endArray();
            jsonWriter.endObject();
        }
        jsonWriter.endArray();
    }

    /**
     * Display form of a report. It keeps write's member names, but durations become scaled text,
     * brightness becomes percentage shares, and the app maps are sorted and cut to five. Its
     * preconditions on non-null fields match write's. Because values are locale-formatted strings
     * such as "75%", read is not built to restore a report from this output.
     */
    public void writeFormatted(JsonWriter jsonWriter, DiagnoseReport report) throws IOException{
        jsonWriter.beginObject();
        jsonWriter.name(NAME_BEGIN_TIME).value(report.mBeginTime.format(dateTimeFormatter));
        jsonWriter.name(NAME_DATE).value(report.mEndTime.format(dateFormatter));
        jsonWriter.name(NAME_END_TIME).value(report.mEndTime.format(dateTimeFormatter));
        jsonWriter.name(NAME_OTA_VERSION).value(report.mOtaVersion);
        jsonWriter.name(NAME_EVENT_DURATION).
                value(numberFormat.format(report.mEventDuration/3600));
        jsonWriter.name(NAME_POWER_CONSUMPTION_LEVEL).value(report.mPowerConsumptionLevel);
        jsonWriter.name(NAME_COUNT_TURN_ON_OFF_SCREEN).value(report.mCountTurnOnOffScreen);
        jsonWriter.name(NAME_CPU_USE_APPS).value(report.mCpuUseInfo);
        jsonWriter.name(NAME_DARK_DURATION).
                value(numberFormat.format(report.mDarkDuration/3600));
        jsonWriter.name(NAME_LIGHT_DURATION).
                value(numberFormat.format(report.mLightDuration/3600));
        jsonWriter.name(NAME_SCREEN_ON_CURRENT).value(report.mScreenOnCurrent);
        jsonWriter.name(NAME_SCREEN_OFF_CURRENT).value(report.mScreenOffCurrent);
        jsonWriter.name(NAME_TOTAL_MOBILE_TRAFFIC).value(report.mTotalMobileTraffic);
        jsonWriter.name(NAME_TOTAL_WIFI_TRAFFIC).value(report.mTotalWifiTraffic);
        jsonWriter.name(NAME_HIGH_REFRESH_RATIO).value(report.mHighRefreshRatio);
        jsonWriter.name(NAME_QHD_RATIO).value(report.mQHDRatio);
        jsonWriter.name(NAME_ALARM_SPEAKER_VOLUME_HIGH_RATIO).
                value(report.mAlarmSpeakerVolumeHighRatio);
        jsonWriter.name(NAME_MUSIC_SPEAKER_VOLUME_HIGH_RATIO).
                value(report.mMusicSpeakerVolumeHighRatio);
        jsonWriter.name(NAME_NOTIFICATION_SPEAKER_VOLUME_HIGH_RATIO).
                value(report.mNotificationSpeakerVolumeHighRatio);
        jsonWriter.name(NAME_RING_SPEAKER_VOLUME_HIGH_RATIO).
                value(report.mRingSpeakerVolumeHighRatio);
        jsonWriter.name(NAME_STANDBY_CURRENT).value(report.mStandbyCurrent);
        jsonWriter.name(NAME_STANDBY_ERROR_CODE).value(report.mStandbyErrorCode);
        jsonWriter.name(NAME_STANDBY_EXTRA).value(report.mStandbyExtra);
        jsonWriter.name(NAME_EXTRA).value(report.mExtra);
        jsonWriter.name(NAME_REASON).value(report.mReason);
        jsonWriter.name(NAME_RESULT).value(report.mResult);
        // starts above zero so the shares below never divide by zero
        float total = 0.01f;
        for (Map.Entry<String, Float> brightnessEntry : report.mBrightnessDuration.entrySet()) {
            total += brightnessEntry.getValue();
        }
        jsonWriter.name(NAME_BRIGHTNESS);
        jsonWriter.beginArray();
        Float brightDuration = report.mBrightnessDuration.get(NAME_BRIGHT);
        brightDuration = brightDuration != null && Float.isFinite(brightDuration) ? brightDuration : 0.0f;
        jsonWriter.beginObject();
        jsonWriter.name(NAME_BRIGHT).value(percentFormat.format(brightDuration/total));
        jsonWriter.endObject();
        Float lightDuration = report.mBrightnessDuration.get(NAME_LIGHT);
        lightDuration = lightDuration != null && Float.isFinite(lightDuration) ? lightDuration : 0.0f;
        jsonWriter.beginObject();
        jsonWriter.name(NAME_LIGHT).value(percentFormat.format(lightDuration/total));
        jsonWriter.endObject();
        Float mediumDuration = report.mBrightnessDuration.get(NAME_MEDIUM);
        mediumDuration = mediumDuration != null && Float.isFinite(mediumDuration) ? mediumDuration : 0.0f;
        jsonWriter.beginObject();
        jsonWriter.name(NAME_MEDIUM).value(percentFormat.format(mediumDuration/total));
        jsonWriter.endObject();
        Float dimDuration = report.mBrightnessDuration.get(NAME_DIM);
        dimDuration = dimDuration != null && Float.isFinite(dimDuration) ? dimDuration : 0.0f;
        jsonWriter.beginObject();
        jsonWriter.name(NAME_DIM).value(percentFormat.format(dimDuration/total));
        jsonWriter.endObject();
        Float darkDuration = report.mBrightnessDuration.get(NAME_DARK);
        darkDuration = darkDuration != null && Float.isFinite(darkDuration) ? darkDuration : 0.0f;
        jsonWriter.beginObject();
        jsonWriter.name(NAME_DARK).value(percentFormat.format((darkDuration + 0.01)/total));
        jsonWriter.endObject();
        jsonWriter.endArray();
        jsonWriter.name(NAME_POWER_AND_DATE);
        jsonWriter.beginArray();
        // PowerAndDate is not trimmed or sorted here. It is written whole, in HashMap order,
        // exactly as write does.
        for (Map.Entry<LocalDateTime, Integer> entry : report.mPowerAndDate.entrySet()) {
            jsonWriter.beginObject();
            jsonWriter.name(entry.getKey().format(dateTimeFormatter)).value(entry.getValue());
            jsonWriter.endObject();
        }
        jsonWriter.endArray();
        // Usage values are passed straight to percentFormat with no division, so a stored 0.42
        // prints as "42%" and a stored 3 prints as "300%".
        List<Map.Entry<String, Float>> appUsages = new ArrayList<>(report.mTopAppsUsage.entrySet());
        Collections.sort(appUsages, new MapFloatComparator());
        jsonWriter.name(NAME_TOP5_APP_USAGE);
        jsonWriter.beginArray();
        int index = 0;
        // This limit of five is shared by the usage, current and traffic lists below. index is
        // reset to 0 before each list.
        int maxTopApps = 5;
        while (index < appUsages.size() && index < maxTopApps){
            Map.Entry<String, Float> topAppsUsageEntry = appUsages.get(index);
            jsonWriter.beginObject();
            jsonWriter.name(topAppsUsageEntry.getKey()).
                    value(percentFormat.format(topAppsUsageEntry.getValue()));
            jsonWriter.endObject();
            index++;
        }
        jsonWriter.endArray();
        List<Map.Entry<String, Double>> appCurrents = new ArrayList<>(report.mTopAppsCurrent.entrySet());
        Collections.sort(appCurrents, new MapDoubleComparator());
        jsonWriter.name(NAME_TOP5_APP_CURRENT);
        jsonWriter.beginArray();
        index = 0;
        while (index < appCurrents.size() && index < maxTopApps) {
            Map.Entry<String, Double> topAppsCurrentEntry = appCurrents.get(index);
            jsonWriter.beginObject();
            jsonWriter.name(topAppsCurrentEntry.getKey()).
                    value(numberFormat.format(topAppsCurrentEntry.getValue()));
            jsonWriter.endObject();
            index++;
        }
        jsonWriter.endArray();
        // Traffic is ordered by MapLongComparator and limited to five entries. The values stay raw
        // longs, not formatted text.
        List<Map.Entry<String, Long>> appTraffics = new ArrayList<>(report.mAppTraffic.entrySet());
        Collections.sort(appTraffics, new MapLongComparator());
        jsonWriter.name(NAME_APP_TRAFFIC);
        jsonWriter.beginArray();
        index = 0;
        while (index < appTraffics.size() && index < maxTopApps) {
            Map.Entry<String, Long> appTrafficEntry = appTraffics.get(index);
            jsonWriter.beginObject();
            jsonWriter.name(appTrafficEntry.getKey()).value(appTrafficEntry.getValue());
            jsonWriter.endObject();
            index++;
        }
        jsonWriter.endArray();
        // The hotspot duration is the one duration written unscaled in this form.
        jsonWriter.name(NAME_HOTSPOT_DURATION).value(report.mHotspotDuration);
        // Hour entries go through the display writer, so they carry the three-entry lists and
        // percentage brightness shares rather than raw values.
        writeFormatHour(jsonWriter, report.mHoursReport);
        jsonWriter.endObject();
        // Flushing makes the finished display object visible on the underlying stream before the
        // method returns.
        jsonWriter.flush();
    }

}
