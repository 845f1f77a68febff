/*
 * Holds one diagnosis entry's name, key, integer score threshold and attached buried-point
 * details, filled in through setters and printed by toString.
 */
package com.oplus.postmanservice.diagnosisengine;

import com.oplus.postmanservice.common.utils.Log;

/**
 * 诊断项，包含诊断名、诊断key、分值阈值以及埋点说明
 */
public class DiagnosisItem {
    private String mName = null;
    private String mKey = null;
    private int mThresh = 0;
    private BuriedPointItem mBuriedPointItem = null;

    public String getName() {
        return mName;
    }

    public String getKey() {
        return mKey;
    }

    public int getThresh() {
        return mThresh;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setKey(String key) {
        mKey = key;
    }

    /**
     * Parses the threshold from text. A non-numeric or null string, such as "abc", leaves the
     * threshold at 0 and logs the raw value instead of throwing.
     */
    public void setThresh(String thresh) {
        try {
            mThresh = Integer.parseInt(thresh);
        } catch (NumberFormatException e) {
            mThresh = 0;
            Log.e("DiagnosisItem", "thresh read error: " + thresh);
        }
    }

    public BuriedPointItem getBuriedPointItem() {
        return mBuriedPointItem;
    }

    /**
     *	埋点信息
     *
     */
    public void setBuriedPointItem(BuriedPointItem buryPoint) {
        mBuriedPointItem = buryPoint;
    }

    @Override
    public String toString() {
        // A null buried-point item is printed as "null" by the string concatenation.
        return "name: " + mName
            + ", key: " + mKey
            + ", thresh: " + mThresh
            + ", buryPoint: " + mBuriedPointItem;
    }

}
