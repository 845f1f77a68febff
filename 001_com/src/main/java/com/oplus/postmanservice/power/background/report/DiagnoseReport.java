/*
 * Holds one power diagnosis as public, directly written fields: figures for a whole period plus a
 * list of HourReport slices, one per hour record. A single static Gson, with
 * DiagnoseReportTypeAdapter registered for this class, serves toJson, toString and
 * parseDiagnoseReport, so the text that is written and the text that is read pass through the same
 * adapter. Version-4 input, a list of JSON strings, goes instead through
 * V4DiagnoseReportTypeParser, which builds a fresh report marked VERSION_4. A new report starts as
 * VERSION_5 with all five brightness buckets at zero, which addBrightnessDuration depends on.
 */
package com.oplus.postmanservice.power.background.report;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiagnoseReport {
    /**
     * A new report carries VERSION_5 in mVersion; the v4 parser replaces it with VERSION_4 on
     * every report it builds.
     */
    @Expose(serialize = false, deserialize = false)
    public static final String VERSION_5 = "v5.0";
    public static final String VERSION_4 = "v4.0";

    @Expose(serialize = false, deserialize = false)
    public static final String SIMPLE_DATE_FORMAT = "yyyy-MM-dd";

    @Expose(serialize = false, deserialize = false)
    public static final String SIMPLE_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * These five strings are the keys of mBrightnessDuration and HourReport.brightnessDuration;
     * the v4 parser writes the same words as literals, so a change here must be matched there or
     * the maps end up holding two sets of keys.
     */
    @Expose(serialize = false, deserialize = false)
    public static final String BRIGHTNESS_TYPE_BRIGHT = "bright";
    @Expose(serialize = false, deserialize = false)
    public static final String BRIGHTNESS_TYPE_LIGHT = "light";
    @Expose(serialize = false, deserialize = false)
    public static final String BRIGHTNESS_TYPE_MEDIUM = "medium";
    @Expose(serialize = false, deserialize = false)
    public static final String BRIGHTNESS_TYPE_DIM = "dim";
    @Expose(serialize = false, deserialize = false)
    public static final String BRIGHTNESS_TYPE_DARK = "dark";

    @Expose(serialize = false, deserialize = false)
    public int mMaxAppLimit = 5;

    // 字段: 版本
    public String mVersion = VERSION_5;
    // 字段: 开始时间
    public LocalDateTime mBeginTime = null;
    // 字段: 结束时间
    public LocalDateTime mEndTime = null;
    // 字段: OTA 版本号
    public String mOtaVersion = null;
    // 字段: 总时长
    public float mEventDuration = 0.0f;
    // 字段: top APP 使用时长
    public Map<String, Float> mTopAppsUsage = new HashMap<>();
    // 字段: top APP 电流
    public Map<String, Double> mTopAppsCurrent = new HashMap<>();
    // 字段: 异常 top APP
    public List<String> mErrorTopApps = new ArrayList<>();
    // 字段: 是否存在异常 top APP
    public boolean mHasErrorTopApps = false;
    // 字段: 应用流量
    public Map<String, Long> mAppTraffic = new HashMap<>();
    // 字段: 屏幕亮屏时长
    public double mLightDuration = 0.0;
    // 字段: 息屏时长
    public double mDarkDuration = 0.0;
    // 字段: 屏幕亮息屏次数
    public int mCountTurnOnOffScreen = 0;
    // 字段: 亮度范围占比
    public Map<String, Float> mBrightnessDuration = new HashMap<>();
    // 字段: 亮度模式
    public boolean mScreenBrightnessMode = true;
    // 字段: 时间与电量百分比
    public Map<LocalDateTime, Integer> mPowerAndDate = new HashMap<>();
    // 字段: 电量消耗等级
    public int mPowerConsumptionLevel = 0;
    // 字段: 待机电流
    public double mStandbyCurrent = 0.0;
    // 字段: 待机异常原因
    public int mStandbyErrorCode = 0;
    // 字段: 待机异常补充原因
    public String mStandbyExtra = "";
    // 字段: 亮屏平均电流
    public double mScreenOnCurrent = 0.0;
    // 字段: 息屏平均电流
    public double mScreenOffCurrent = 0.0;
    // 字段: 蜂窝流量
    public long mTotalMobileTraffic = 0;
    // 字段: WiFi流量
    public long mTotalWifiTraffic = 0;
    // 字段: 高刷时长占比
    public double mHighRefreshRatio = 0.0;
    // 字段: QHD+分辨率占比
    public double mQHDRatio = 0.0;
    // 字段: 闹钟高音量占比
    public double mAlarmSpeakerVolumeHighRatio = 0.0;
    // 字段: 媒体高音量占比
    public double mMusicSpeakerVolumeHighRatio = 0.0;
    // 字段: 通知高音量占比
    public double mNotificationSpeakerVolumeHighRatio = 0.0;
    // 字段: 电话铃声高音量占比
    public double mRingSpeakerVolumeHighRatio = 0.0;
    // 字段: 诊断结果
    public int mResult = 0;
    // 字段: 原因码
    public String mReason = "";
    // 字段: 异常补充原因
    public String mExtra = "";
    // 字段: CPU 使用信息
    public String mCpuUseInfo = "";
    // 字段: 热点时长
    public double mHotspotDuration = 0.0;
    // 字段: 每小时使用情况
    public ArrayList<HourReport> mHoursReport = new ArrayList<>();

    /**
     * Built once when the class loads and shared by every report, so any change to its
     * configuration changes both the JSON this class writes and the JSON it accepts; the
     * registered adapter decides that layout, not only the field names above.
     */
    private static Gson sGson;

    static {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(DiagnoseReport.class, new DiagnoseReportTypeAdapter());
        builder.setLenient();
        sGson = builder.create();
    }

    public DiagnoseReport() {
        mBrightnessDuration.put(BRIGHTNESS_TYPE_BRIGHT, 0.0f);
        mBrightnessDuration.put(BRIGHTNESS_TYPE_LIGHT, 0.0f);
        mBrightnessDuration.put(BRIGHTNESS_TYPE_MEDIUM, 0.0f);
        mBrightnessDuration.put(BRIGHTNESS_TYPE_DIM, 0.0f);
        mBrightnessDuration.put(BRIGHTNESS_TYPE_DARK, 0.0f);
    }

    /**
     * Adds to a bucket's running total: "dim" at 1.5 plus 2.0 becomes 3.5. The key must already be
     * in the map; for any other key get returns null and unboxing it to float throws
     * NullPointerException, which also happens after the v4 parser has replaced the map with one
     * lacking that key.
     */
    public void addBrightnessDuration(String brightness, float duration) {
        float total = mBrightnessDuration.get(brightness);
        mBrightnessDuration.put(brightness, total + duration);
    }

    /**
     * The size check comes before the key lookup, so with mMaxAppLimit at 5 a call is accepted
     * while the map holds 0 to 5 packages, letting a sixth package in; once there are 6, every
     * later call is dropped, even one adding time to a package already present.
     */
    public void addTopAppUsage(String packageName, float duration) {
        if (mTopAppsUsage.size() <= mMaxAppLimit) {
            if (mTopAppsUsage.containsKey(packageName)) {
                float total = mTopAppsUsage.get(packageName);
                mTopAppsUsage.put(packageName, total + duration);
            } else {
                mTopAppsUsage.put(packageName, duration);
            }
        }
    }

    public String toJson() {
        return sGson.toJson(this);
    }

    /**
     * Gson returns null when json is null, so callers may receive a null report.
     */
    public static DiagnoseReport parseDiagnoseReport(String json) {
        return sGson.fromJson(json, DiagnoseReport.class);
    }

    /**
     * Every string is one JSON record; a record with a Top5App key supplies the period fields and
     * each record with a Top3App key adds one HourReport.
     */
    public static DiagnoseReport parseV4DiagnoseReport(ArrayList<String> entries) {
        return new V4DiagnoseReportTypeParser.Builder(entries).createParser().buildReport();
    }

    @Override
    public String toString() {
        // The same text as toJson: escapes inside string values stay, so it parses back.
        return sGson.toJson(this);
    }

    /**
     * One hour's slice of a report, appended to mHoursReport by the v4 parser in record order; its
     * light and dark durations are in seconds, derived from that record's own time span.
     */
    public static class HourReport {
        public int maxAppLimit = 3;
        public float eventDuration = 0.0f;
        // 字段: Top3 APP 使用时间
        public Map<String, Float> topAppsUsage = new HashMap<>();
        public Map<String, Double> topAppsCurrent = new HashMap<>();
        public LocalDateTime beginTime = null;
        public LocalDateTime endTime = null;
        // 字段: 屏幕亮屏时长
        public double lightDuration = 0.0;
        // 字段: 息屏时长
        public double darkDuration = 0.0;
        // 字段: 屏幕亮息屏次数
        public int countTurnOnOffScreen = 0;
        // 字段: 亮度范围占比
        public Map<String, Float> brightnessDuration = new HashMap<>();
        // 字段: 开始时间的电量
        public int beginPowerLevel = 0;
        // 字段: 结束时间的电量
        public int endPowerLevel = 0;

        /**
         * Starts with the five buckets at zero; the v4 parser later assigns its own map, which
         * holds only the buckets it managed to parse.
         */
        public HourReport() {
            brightnessDuration.put(DiagnoseReport.BRIGHTNESS_TYPE_BRIGHT, 0.0f);
            brightnessDuration.put(DiagnoseReport.BRIGHTNESS_TYPE_LIGHT, 0.0f);
            brightnessDuration.put(DiagnoseReport.BRIGHTNESS_TYPE_MEDIUM, 0.0f);
            brightnessDuration.put(DiagnoseReport.BRIGHTNESS_TYPE_DIM, 0.0f);
            brightnessDuration.put(DiagnoseReport.BRIGHTNESS_TYPE_DARK, 0.0f);
        }
    }
}
