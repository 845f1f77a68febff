/*
 * Holds the attributes of one heat event as text, each defaulting to the empty string, with one
 * getter and one setter per attribute. clearAll() sets all 26 fields back to the empty string so
 * one instance can be reused for a later event.
 */
package com.oplus.postmanservice.diagnosisengine;

public class ThermalHeatEvent {
    //Max Temperature of mobile phone.
    private String mMaxPhoneTemp = "";
    //Max temperature of battery.
    private String mMaxBatTemp = "";
    //Temperature at the Beginning of the heating state.
    private String mEviTemp = "";
    //With the highest CPU load process names and CPU time ratio.
    private String mCpuProc = "";
    //Top 3 anterior processes, and Source Distribution of anterior processes.
    private String mForeProc = "";
    //Heating Time.
    private String mHeatTime = "";
    //Percentage of GPS.op.
    private String mGpsTimeRatio = "";
    //Percentage of Sync.op.
    private String mSyncTimeRatio = "";
    //Process name with Sync.op.
    private String mSyncProcc = "";
    //Percentage of Job.op.
    private String mJobTimeRatio = "";
    //Top2 Process Names,PID and LifeTime.
    private String mJobProc = "";
    //Percentage of Phone.On.
    private String mPhoneOnTimeRatio = "";
    //Percentage of Working Camera.
    private String mCameraTimeRatio = "";
    //Black Light .
    private String mBlackLight = "";
    //Phone signal strength.
    private String mPhoneSignal = "";
    //Flashlight Time Ratio.
    private String mFlashlightTimeRatio = "";
    //2G Occupancy Ratio.
    private String m2GTimeRatio = "";
    //3G Occupancy Ratio.
    private String m3GTimeRatio = "";
    //Heat Reason.
    private String mHeatReason = "";
    //Game Name.
    private String mGameName = "";
    //Game Quality.
    private String mGameQuality = "";
    //Game Resolved.
    private String mGameResolved = "";
    //Game Performance Value.
    private String mGamePerformanceValue = "";
    //Is screen heat event.
    private String mIsScreenOn = "";
    //Is charging when heat.
    private String mIsCharging = "";
    //Wifi Occupancy Ratio.
    private String mWifiRatio = "";

    /**
     * Temperatures are returned exactly as stored; no parsing or unit conversion happens in this
     * class.
     */
    public String getmMaxPhoneTemp() {
        return mMaxPhoneTemp;
    }

    public String getmMaxBatTemp() {
        return mMaxBatTemp;
    }

    public String getmEviTemp() {
        return mEviTemp;
    }

    /**
     * Process descriptions are kept as one free-text string; any list inside it is not split here.
     */
    public String getmCpuProc() {
        return mCpuProc;
    }

    public String getmForeProc() {
        return mForeProc;
    }

    public String getmHeatTime() {
        return mHeatTime;
    }

    /**
     * Ratio values are strings, and nothing here checks that they hold a number or lie in any
     * range.
     */
    public String getmGpsTimeRatio() {
        return mGpsTimeRatio;
    }

    public String getmSyncTimeRatio() {
        return mSyncTimeRatio;
    }

    public String getmSyncProcc() {
        return mSyncProcc;
    }

    public String getmJobTimeRatio() {
        return mJobTimeRatio;
    }

    public String getmJobProc() {
        return mJobProc;
    }

    public String getmPhoneOnTimeRatio() {
        return mPhoneOnTimeRatio;
    }

    public String getmCameraTimeRatio() {
        return mCameraTimeRatio;
    }

    /**
     * Returns the stored text unchanged, or the empty string if the setter was never called or
     * clearAll ran last.
     */
    public String getmBlackLight() {
        return mBlackLight;
    }

    public String getmPhoneSignal() {
        return mPhoneSignal;
    }

    public String getmFlashlightTimeRatio() {
        return mFlashlightTimeRatio;
    }

    /**
     * Returns the empty string until setM2GTimeRatio stores a value.
     */
    public String getM2GTimeRatio() {
        return m2GTimeRatio;
    }

    public String getM3GTimeRatio() {
        return m3GTimeRatio;
    }

    public String getmHeatReason() {
        return mHeatReason;
    }

    /**
     * The four game attributes are set independently, so a caller can see a game name while
     * quality or performance values are still empty.
     */
    public String getmGameName() {
        return mGameName;
    }

    public String getmGameQuality() {
        return mGameQuality;
    }

    public String getmGameResolved() {
        return mGameResolved;
    }

    public String getmGamePerformanceValue() {
        return mGamePerformanceValue;
    }

    /**
     * Stored as text rather than a boolean, so callers compare strings and must handle the
     * empty-string default.
     */
    public String getmIsScreenOn() {
        return mIsScreenOn;
    }

    public String getmIsCharging() {
        return mIsCharging;
    }

    public String getmWifiRatio() {
        return mWifiRatio;
    }

    /**
     * Setters store the argument as given with no check; passing null replaces the empty-string
     * default, and the getter then returns null until clearAll or another set.
     */
    public void setmWifiRatio(String mWifiRatio) {
        this.mWifiRatio = mWifiRatio;
    }

    public void setmHeatReason(String mHeatReason) {
        this.mHeatReason = mHeatReason;
    }

    public void setmCpuProc(String mCpuProc) {
        this.mCpuProc = mCpuProc;
    }

    public void setmSyncProcc(String mSyncProcc) {
        this.mSyncProcc = mSyncProcc;
    }

    /**
     * The temperature setters take text, so a numeric reading has to be turned into a string by
     * the caller.
     */
    public void setmMaxPhoneTemp(String mMaxPhoneTemp) {
        this.mMaxPhoneTemp = mMaxPhoneTemp;
    }

    public void setmMaxBatTemp(String mMaxBatTemp) {
        this.mMaxBatTemp = mMaxBatTemp;
    }

    public void setmEviTemp(String mEviTemp) {
        this.mEviTemp = mEviTemp;
    }

    /**
     * The 2G and 3G ratios are set separately; nothing here keeps them consistent with each other
     * or with the Wi-Fi ratio.
     */
    public void setM2GTimeRatio(String m2GTimeRatio) {
        this.m2GTimeRatio = m2GTimeRatio;
    }

    public void setM3GTimeRatio(String m3GTimeRatio) {
        this.m3GTimeRatio = m3GTimeRatio;
    }

    public void setmGameName(String mGameName) {
        this.mGameName = mGameName;
    }

    public void setmGameQuality(String mGameQuality) {
        this.mGameQuality = mGameQuality;
    }

    public void setmGameResolved(String mGameResolved) {
        this.mGameResolved = mGameResolved;
    }

    public void setmGamePerformanceValue(String mGamePerformanceValue) {
        this.mGamePerformanceValue = mGamePerformanceValue;
    }

    /**
     * Foreground-process text is stored whole, with no limit on its length.
     */
    public void setmForeProc(String mForeProc) {
        this.mForeProc = mForeProc;
    }

    /**
     * The heating time is stored as text, with no format check.
     */
    public void setmHeatTime(String mHeatTime) {
        this.mHeatTime = mHeatTime;
    }

    public void setmIsScreenOn(String mIsScreenOn) {
        this.mIsScreenOn = mIsScreenOn;
    }

    public void setmIsCharging(String mIsCharging) {
        this.mIsCharging = mIsCharging;
    }

    public void setmGpsTimeRatio(String mGpsTimeRatio) {
        this.mGpsTimeRatio = mGpsTimeRatio;
    }

    public void setmSyncTimeRatio(String mSyncTimeRatio) {
        this.mSyncTimeRatio = mSyncTimeRatio;
    }

    public void setmJobTimeRatio(String mJobTimeRatio) {
        this.mJobTimeRatio = mJobTimeRatio;
    }

    public void setmPhoneOnTimeRatio(String mPhoneOnTimeRatio) {
        this.mPhoneOnTimeRatio = mPhoneOnTimeRatio;
    }

    public void setmCameraTimeRatio(String mCameraTimeRatio) {
        this.mCameraTimeRatio = mCameraTimeRatio;
    }

    public void setmBlackLight(String mBlackLight) {
        this.mBlackLight = mBlackLight;
    }

    /**
     * Signal strength is text like every other field, so no numeric range is enforced.
     */
    public void setmPhoneSignal(String mPhoneSignal) {
        this.mPhoneSignal = mPhoneSignal;
    }

    public void setmFlashlightTimeRatio(String mFlashlightTimeRatio) {
        this.mFlashlightTimeRatio = mFlashlightTimeRatio;
    }

    /**
     * Replaces any previous job process text rather than appending to it.
     */
    public void setmJobProc(String mJobProc) {
        this.mJobProc = mJobProc;
    }

    /**
     * Resets every field to the empty string rather than null, so afterwards every getter returns
     * "" and nothing from the previous event remains.
     */
    public void clearAll() {
        // A field added to this class must also be reset here, or its value from a previous event
        // survives reuse.
        mMaxPhoneTemp = "";
        mMaxBatTemp = "";
        mEviTemp = "";
        mCpuProc = "";
        mForeProc = "";
        mHeatTime = "";
        mGpsTimeRatio = "";
        mSyncTimeRatio = "";
        mSyncProcc = "";
        mJobTimeRatio = "";
        mJobProc = "";
        mPhoneOnTimeRatio = "";
        mCameraTimeRatio = "";
        mBlackLight = "";
        mPhoneSignal = "";
        mFlashlightTimeRatio = "";
        m2GTimeRatio = "";
        m3GTimeRatio = "";
        mHeatReason = "";
        mGameName = "";
        mGameQuality = "";
        mGameResolved = "";
        mGamePerformanceValue = "";
        mIsScreenOn = "";
        mIsCharging = "";
        mWifiRatio = "";
    }
}
