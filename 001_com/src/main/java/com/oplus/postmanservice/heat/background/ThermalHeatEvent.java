/*
 * Holds one heat event as a flat record of temperatures, process names, usage ratios, game details
 * and heat reasons, each field tied to a JSON key through a Gson annotation. Apart from a reason
 * list that starts null and a download flag that starts false, every value is a string that starts
 * empty. Gson fills an instance from JSON or writes one out, and the getters and setters give
 * direct access to each field. clearAll returns an instance to its starting values so it can be
 * filled again.
 */
package com.oplus.postmanservice.heat.background;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThermalHeatEvent {

    /**
     * The SerializedName value, not the Java field name, is the key Gson reads and writes.
     * Renaming a field keeps the JSON format, while editing an annotation string changes it and
     * stops matching data written under the old key.
     */
    @SerializedName("maxPhoneTemp")
    private String mMaxPhoneTemp = "";
    @SerializedName("maxBatTemp")
    private String mMaxBatTemp = "";
    @SerializedName("eviTemp")
    private String mEviTemp = "";
    @SerializedName("cpuProc")
    private String mCpuProc = "";
    @SerializedName("foreProc")
    private String mForeProc = "";
    @SerializedName("heatTime")
    private String mHeatTime = "";
    @SerializedName("gpsTimeRatio")
    private String mGpsTimeRatio = "";
    @SerializedName("syncTimeRatio")
    private String mSyncTimeRatio = "";
    @SerializedName("syncProcc")
    private String mSyncProcc = "";
    @SerializedName("jobTimeRatio")
    private String mJobTimeRatio = "";
    @SerializedName("jobProc")
    private String mJobProc = "";
    @SerializedName("phoneOnTimeRatio")
    private String mPhoneOnTimeRatio = "";
    @SerializedName("cameraTimeRatio")
    private String mCameraTimeRatio = "";
    @SerializedName("blackLight")
    private String mBlackLight = "";
    @SerializedName("phoneSignal")
    private String mPhoneSignal = "";
    @SerializedName("flashlightTimeRatio")
    private String mFlashlightTimeRatio = "";
    /**
     * This key starts with a digit, which a Java identifier cannot, so the link to m2GTimeRatio
     * rests on this annotation alone. The accessors for this field and the 3G field follow a
     * getM/setM pattern, unlike the getm/setm pattern of the others.
     */
    @SerializedName("2GTimeRatio")
    private String m2GTimeRatio = "";
    @SerializedName("3GTimeRatio")
    private String m3GTimeRatio = "";
    @SerializedName("heatReason")
    private String mHeatReason = "";
    @SerializedName("gameName")
    private String mGameName = "";
    @SerializedName("gameQuality")
    private String mGameQuality = "";
    @SerializedName("gameResolved")
    private String mGameResolved = "";
    @SerializedName("gamePerformanceValue")
    private String mGamePerformanceValue = "";
    /**
     * Unlike the string fields, this list has no initializer. It stays null on a new instance and
     * after Gson reads a record without the key. Gson's default settings also leave null fields
     * out when writing, so the key is absent from output until a list is set.
     */
    @SerializedName("heatReasonList")
    private List<String> mHeatReasonList;
    @SerializedName("isScreenOn")
    private String mIsScreenOn = "";
    @SerializedName("isCharging")
    private String mIsCharging = "";
    @SerializedName("wifiRatio")
    private String mWifiRatio = "";
    /**
     * A primitive boolean cannot be null, so a record without this key reads as false, the same as
     * one that reports false.
     */
    @SerializedName("trafficDownloadHeatDetect")
    private boolean mTrafficDownloadHeatDetect;


    /**
     * Temperatures, ratios and flags are all kept as text. A getter hands back the string exactly
     * as stored, and it is empty when the record carried no value, so parsing and numeric
     * comparison are left to the caller.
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

    public String getmCpuProc() {
        return mCpuProc;
    }

    public String getmForeProc() {
        return mForeProc;
    }

    public String getmHeatTime() {
        return mHeatTime;
    }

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

    public String getmBlackLight() {
        return mBlackLight;
    }

    public String getmPhoneSignal() {
        return mPhoneSignal;
    }

    public String getmFlashlightTimeRatio() {
        return mFlashlightTimeRatio;
    }

    public String getM2GTimeRatio() {
        return m2GTimeRatio;
    }

    public String getM3GTimeRatio() {
        return m3GTimeRatio;
    }

    public String getmHeatReason() {
        return mHeatReason;
    }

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
     * Returns the stored list itself, which may be null. Changes the caller makes through it show
     * up in this event and in any later serialization.
     */
    public List<String> getmHeatReasonList() {
        return mHeatReasonList;
    }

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
     * Only this accessor uses the "is" prefix, because only this field is a boolean.
     */
    public boolean ismTrafficDownloadHeatDetect() {
        return mTrafficDownloadHeatDetect;
    }

    /**
     * The setters store the argument as given, without checks. Passing null replaces the
     * empty-string default, and Gson's default settings would then omit that key when writing.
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

    public void setmCpuProc(String mCpuProc) {
        this.mCpuProc = mCpuProc;
    }

    public void setmForeProc(String mForeProc) {
        this.mForeProc = mForeProc;
    }

    public void setmHeatTime(String mHeatTime) {
        this.mHeatTime = mHeatTime;
    }

    public void setmGpsTimeRatio(String mGpsTimeRatio) {
        this.mGpsTimeRatio = mGpsTimeRatio;
    }

    public void setmSyncTimeRatio(String mSyncTimeRatio) {
        this.mSyncTimeRatio = mSyncTimeRatio;
    }

    public void setmSyncProcc(String mSyncProcc) {
        this.mSyncProcc = mSyncProcc;
    }

    public void setmJobTimeRatio(String mJobTimeRatio) {
        this.mJobTimeRatio = mJobTimeRatio;
    }

    public void setmJobProc(String mJobProc) {
        this.mJobProc = mJobProc;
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

    public void setmPhoneSignal(String mPhoneSignal) {
        this.mPhoneSignal = mPhoneSignal;
    }

    public void setmFlashlightTimeRatio(String mFlashlightTimeRatio) {
        this.mFlashlightTimeRatio = mFlashlightTimeRatio;
    }

    public void setM2GTimeRatio(String m2GTimeRatio) {
        this.m2GTimeRatio = m2GTimeRatio;
    }

    public void setM3GTimeRatio(String m3GTimeRatio) {
        this.m3GTimeRatio = m3GTimeRatio;
    }

    public void setmHeatReason(String mHeatReason) {
        this.mHeatReason = mHeatReason;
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
     * Keeps a reference to the caller's list rather than copying it, so later changes to that list
     * are seen by this event.
     */
    public void setmHeatReasonList(List<String> mHeatReasonList) {
        this.mHeatReasonList = mHeatReasonList;
    }

    public void setmIsScreenOn(String mIsScreenOn) {
        this.mIsScreenOn = mIsScreenOn;
    }

    public void setmIsCharging(String mIsCharging) {
        this.mIsCharging = mIsCharging;
    }

    public void setmWifiRatio(String mWifiRatio) {
        this.mWifiRatio = mWifiRatio;
    }

    public void setmTrafficDownloadHeatDetect(boolean mTrafficDownloadHeatDetect) {
        this.mTrafficDownloadHeatDetect = mTrafficDownloadHeatDetect;
    }
    /**
     * Restores all 28 fields to their declared starting values: 26 strings to empty, the reason
     * list to null and the download flag to false. One instance can then take a new event without
     * stale values. A field added to the class needs a matching line here, or its value carries
     * over between uses.
     */
    public void clearAll() {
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
        // Set to null rather than an empty list to match the declaration, so default Gson output
        // drops the key again.
        mHeatReasonList = null;
        mTrafficDownloadHeatDetect = false;
    }

}
