package com.oplus.postmanservice.diagnosisengine.diagnosereport;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serialization and parsing go through the static Gson below, which routes DiagnoseReport through
 * DiagnoseReportTypeAdapter and parses leniently.
 */
public class DiagnoseReport {

    @Expose(serialize = false, deserialize = false)
    public static final String SIMPLE_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    @Expose(serialize = false, deserialize = false)
    public static final String SIMPLE_DATE_FORMAT = "yyyy-MM-dd";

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
    public static final String VERSION_5 = "v5.0";

    public static final String VERSION_4 = "v4.0";

    @Expose(serialize = false, deserialize = false)
    public int mMaxAppLimit = 5;

    private static Gson sGson;

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(DiagnoseReport.class, new DiagnoseReportTypeAdapter());
        gsonBuilder.setLenient();
        sGson = gsonBuilder.create();
    }

    /**
     * The five brightness keys are pre-seeded with 0 so that addBrightnessDuration always finds a
     * value to add to.
     */
    public DiagnoseReport() {
        mTopAppsUsage = new HashMap();
        mTopAppsCurrent = new HashMap();
        mAppTraffic = new HashMap();
        mBrightnessDuration = new HashMap();
        mPowerAndDate = new HashMap();
        mBrightnessDuration.put(BRIGHTNESS_TYPE_BRIGHT, 0.0f);
        mBrightnessDuration.put(BRIGHTNESS_TYPE_LIGHT, 0.0f);
        mBrightnessDuration.put(BRIGHTNESS_TYPE_MEDIUM, 0.0f);
        mBrightnessDuration.put(BRIGHTNESS_TYPE_DIM, 0.0f);
        mBrightnessDuration.put(BRIGHTNESS_TYPE_DARK, 0.0f);

        mHoursReport = new ArrayList<>();
    }

    /**
     * The type must be one of the five BRIGHTNESS_TYPE_* keys. Any other key yields null, and
     * unboxing it throws NullPointerException.
     */
    public void addBrightnessDuration(String type, float duration) {
        float ori = mBrightnessDuration.get(type);
        mBrightnessDuration.put(type, ori + duration);
    }

    /**
     * A new package is accepted while the map holds at most mMaxAppLimit entries, so it can reach
     * mMaxAppLimit + 1. With the limit of 5, once 6 packages are present every call is ignored,
     * including calls for packages already in the map.
     */
    public void addTopAppUsage(String pkg, float duration) {
        if (mTopAppsUsage.size() <= mMaxAppLimit) {
            if (mTopAppsUsage.containsKey(pkg)) {
                float oldDuration = mTopAppsUsage.get(pkg);
                mTopAppsUsage.put(pkg, oldDuration + duration);
            } else {
                mTopAppsUsage.put(pkg, duration);
            }
        }
    }

    /**
     * Gson returns null for empty input and throws JsonSyntaxException for text it cannot parse,
     * even in lenient mode.
     */
    public static DiagnoseReport parseDiagnoseReport(String jsonString) {
        return sGson.fromJson(jsonString, DiagnoseReport.class);
    }

    /**
     * All lines in v4Data are combined into a single report. DiagnoseReportDepositary passes the
     * lines of one day number.
     */
    public static DiagnoseReport parseV4DiagnoseReport(ArrayList<String> v4Data) {
        return new V4DiagnoseReportTypeParser.Builder(v4Data).build().generateDiagnoseReport();
    }

    @Override
    public String toString() {
        // The JSON text as written, so escapes inside string values stay and it parses back.
        return sGson.toJson(this);
    }

    /**
     * version for DiagnoseReport format
     */
    public String mVersion = VERSION_5;
    /**
     * start recorder time
     */
    public LocalDateTime mBeginTime = null;
    /**
     * end recorder time
     */
    public LocalDateTime mEndTime = null;
    /**
     * install OTA version
     */
    public String mOtaVersion = null;
    /**
     * event duration for the period
     */
    public float mEventDuration = 0;
    /**
     * The top N apps and their usage duration for the period<br />
     * Packagename is the index
     */
    public Map<String, Float> mTopAppsUsage = null;
    /**
     * The top N apps and their current for the period<br />
     * Packagename is the index
     */
    public Map<String, Double> mTopAppsCurrent = null;
    /**
     * The apps and their network traffic usage for the period<br />
     * Packagename is the index
     */
    public Map<String, Long> mAppTraffic = null;

    public double mLightDuration = 0;
    public double mDarkDuration = 0;

    /**
     * count of turn on and off screen for the period
     */
    public int mCountTurnOnOffScreen = 0;

    /**
     * duration for various brightness
     */
    public Map<String, Float> mBrightnessDuration = null;
    /**
     * map of power and date
     */
    public Map<LocalDateTime, Integer> mPowerAndDate = null;
    /**
     * power consumption level for the period
     */
    public int mPowerConsumptionLevel = 0;
    /**
     * average standby current
     */
    public double mStandbyCurrent = 0;
    public int mStandbyErrorCode = 0;
    public String mStandbyExtra = "";
    /**
     * average current during screen on
     */
    public double mScreenOnCurrent = 0;
    /**
     * average current during screen off
     */
    public double mScreenOffCurrent = 0;
    /**
     * total mobile traffic
     */
    public long mTotalMobileTraffic = 0;
    /**
     * total wifi traffic
     */
    public long mTotalWifiTraffic = 0;
    /**
     * the ratio of high refresh for the period
     */
    public double mHighRefreshRatio = 0;
    /**
     * the ratio of QHD
     */
    public double mQHDRatio = 0;
    /**
     * alarm high volume ratio
     */
    public double mAlarmSpeakerVolumeHighRatio = 0;
    /**
     * music high volume ratio
     */
    public double mMusicSpeakerVolumeHighRatio = 0;
    /**
     * notification high volume ratio
     */
    public double mNotificationSpeakerVolumeHighRatio = 0;
    /**
     * ringer high volume ratio
     */
    public double mRingSpeakerVolumeHighRatio = 0;
    public int mResult = 0;
    public String mReason = "";
    public String mExtra = "";
    /**
     * cpu usage info
     */
    public String mCpuUseInfo = "";
    /**
     * all hour data for one day
     */
    public ArrayList<HourReport> mHoursReport;

    /**
     * A structure of one hour for diagnose
     */
    public static class HourReport {
        /**
         * Same rule as the outer report: up to mMaxAppLimit + 1 packages, here 4. Once that many
         * are present, further usage is ignored.
         */
        @Expose(serialize = false, deserialize = false)
        public int mMaxAppLimit = 3;
        /**
         * start recorder time
         */
        public LocalDateTime mBeginTime = null;
        /**
         * end recorder time
         */
        public LocalDateTime mEndTime = null;
        /**
         * event duration for the period
         */
        public float mEventDuration = 0;
        /**
         * The top N apps and their usage duration for the period.<br />
         * Packagename is the index
         */
        public Map<String, Float> mTopAppsUsage = null;
        /**
         * The top N apps and their current for the period<br />
         * Packagename is the index
         */
        public Map<String, Double> mTopAppsCurrent = null;
        public double mLightDuration = 0;
        public double mDarkDuration = 0;
        /**
         * count of turn on and off screen for the period
         */
        public int mCountTurnOnOffScreen = 0;
        /**
         * duration for various brightness
         */
        public Map<String, Float> mBrightnessDuration = null;

        public int mBeginPowerLevel = 0;
        public int mEndPowerLevel = 0;

        /** constructor */
        public HourReport() {
            mTopAppsUsage = new HashMap<>();
            mTopAppsCurrent = new HashMap<>();
            mBrightnessDuration = new HashMap<>();
            mBrightnessDuration.put(BRIGHTNESS_TYPE_BRIGHT, 0.0f);
            mBrightnessDuration.put(BRIGHTNESS_TYPE_LIGHT, 0.0f);
            mBrightnessDuration.put(BRIGHTNESS_TYPE_MEDIUM, 0.0f);
            mBrightnessDuration.put(BRIGHTNESS_TYPE_DIM, 0.0f);
            mBrightnessDuration.put(BRIGHTNESS_TYPE_DARK, 0.0f);
        }

        /**
         * The type must be one of the five keys seeded in the constructor. Otherwise unboxing the
         * missing value throws NullPointerException.
         */
        public void addBrightnessDuration(String type, float duration) {
            float ori = mBrightnessDuration.get(type);
            mBrightnessDuration.put(type, ori + duration);
        }

        public void addTopAppUsage(String pkg, float duration) {
            if (mTopAppsUsage.size() <= mMaxAppLimit) {
                if (mTopAppsUsage.containsKey(pkg)) {
                    float oldDuration = mTopAppsUsage.get(pkg);
                    mTopAppsUsage.put(pkg, oldDuration + duration);
                } else {
                    mTopAppsUsage.put(pkg, duration);
                }
            }
        }
    }

}
