/*
 * Holds one diagnosis item's settings: its diagnosis and stamp IDs, a daily threshold, result and
 * reason maps, and a target class name, each behind a plain getter and setter. Only the threshold
 * is parsed from text; the maps and strings are stored by reference as given.
 */
package com.oplus.postmanservice.diagnosisengine.configdata;

import android.util.ArrayMap;

public class DiagnosisItemConfig {

    private String mDiagnosisId;

    private String mStampId;

    /**
     * Starts at 99 and keeps its last good value whenever a later parse fails.
     */
    private int mThresholdPerDay = 99;

    private ArrayMap<String, String> mDiagnosisResult;

    private String mTargetClass; //detection item full name

    private ArrayMap<String, String> mDiagnosisReason;

    public String getDiagnosisId() {
        return mDiagnosisId;
    }

    public void setDiagnosisId(String diagnosisId) {
        mDiagnosisId = diagnosisId;
    }

    public String getStampId() {
        return mStampId;
    }

    public void setStampId(String stampId) {
        mStampId = stampId;
    }

    /**
     * Parses a decimal string; an invalid or null input makes Integer.parseInt throw
     * NumberFormatException, which is caught and printed, so the threshold stays as it was, e.g.
     * "abc" leaves 99 in place.
     */
    public void setThresholdPerDay(String thresholdPerDay) {
        try {
            mThresholdPerDay = Integer.parseInt(thresholdPerDay);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public int getThresholdPerDay() {
        return mThresholdPerDay;
    }

    public void setDiagnosisResult(ArrayMap<String, String> diagnosisResult) {
        mDiagnosisResult = diagnosisResult;
    }

    public ArrayMap<String, String> getDiagnosisResult() {
        return mDiagnosisResult;
    }

    public String getDetectTargetClass() {
        return mTargetClass;
    }

    public void setDetectTargetClass(String targetClass) {
        mTargetClass = targetClass;
    }

    public ArrayMap<String, String> getDiagnosisReason() {
        return mDiagnosisReason;
    }

    public void setDiagnosisReason(ArrayMap<String, String> diagnosisReason) {
        mDiagnosisReason = diagnosisReason;
    }

    @Override
    public String toString() {
        // The daily threshold is not included in this text.
        return "DiagnosisItemConfig{" +
                "mDiagnosisId='" + mDiagnosisId + '\'' +
                ", mStampId='" + mStampId + '\'' +
                ", mTargetClass='" + mTargetClass + '\'' +
                ", mDiagnosisResult=" + mDiagnosisResult + '\''+
                ", mDiagnosisReason=" + mDiagnosisReason +
                '}';
    }
}
