/*
 * Holds one diagnosis item's settings (id, stamp id, target class name, priority, and two raw maps
 * for reasons and results), filled through setters and read through getters. getErrorItemNoMap
 * builds a new reverse map on each call, so edits to the returned map do not reach the stored
 * result map.
 */
package com.oplus.postmanservice.performance.software.detect.configdata;

import android.util.ArrayMap;

public class DiagnosisItemConfig {
    public ArrayMap mDiagnosisReason;
    public ArrayMap mDiagnosisResult;
    public String mDiagnosisId;

    public String mStampId;

    public String mTargetClass;

    /**
     * Stays 99 until setPriority receives text that parses as an int.
     */
    public int mPriority = 99;

    public String getDiagnosisId() {
        return mDiagnosisId;
    }

    public ArrayMap getDiagnosisReason() {
        return mDiagnosisReason;
    }

    public ArrayMap getDiagnosisResult() {
        return mDiagnosisResult;
    }

    /**
     * The diagnosis-result items turned round: each error number mapped to its item type.
     */
    public ArrayMap<String, String> getErrorItemNoMap() {
        // Built fresh on every call, so an unset result map yields an empty map rather than null.
        ArrayMap<String, String> errorItemNoMap = new ArrayMap<>();
        if (mDiagnosisResult != null) {
            for (int i = 0; i < mDiagnosisResult.size(); i++) {
                // Keys and values must be Strings or the cast throws ClassCastException. When two
                // items share an error number, the one at the higher index wins, e.g. {A→01, B→01}
                // gives {01→B}.
                errorItemNoMap.put((String) mDiagnosisResult.valueAt(i), (String) mDiagnosisResult.keyAt(i));
            }
        }
        return errorItemNoMap;
    }

    public String getStampId() {
        return mStampId;
    }

    public int getPriority(){
        return mPriority;
    }


    public void setTargetClass(String targetClass) {
        mTargetClass = targetClass;
    }

    public void setDiagnosisId(String diagnosisId) {
        mDiagnosisId = diagnosisId;
    }

    public void setDiagnosisReason(ArrayMap diagnosisReason) {
        mDiagnosisReason = diagnosisReason;
    }

    public void setDiagnosisResult(ArrayMap diagnosisResult) {
        mDiagnosisResult = diagnosisResult;
    }

    public void setStampId(String stampId) {
        mStampId = stampId;
    }

    /**
     * Non-numeric text, null included, makes parseInt throw NumberFormatException; the trace is
     * printed and the previous value stays, e.g. "abc" on a fresh object leaves 99.
     */
    public void setPriority(String priority) {
        try {
            mPriority = Integer.parseInt(priority);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String toString() {
        return "DiagnosisItemConfig{" +
                "mDiagnosisId='" + mDiagnosisId + '\'' +
                ", mStampId='" + mStampId + '\'' +
                ", mTargetClass='" + mTargetClass + '\'' +
                ", mDiagnosisResult=" + mDiagnosisResult +
                "', mDiagnosisReason=" + mDiagnosisReason +
                '}';
    }
}
