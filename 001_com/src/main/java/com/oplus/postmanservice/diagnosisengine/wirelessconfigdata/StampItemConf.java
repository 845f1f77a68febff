/*
 * Pairs a stamp id, used as the key into the stored stamp events, with a name that the handler
 * loads by reflection as a detector class.
 */
package com.oplus.postmanservice.diagnosisengine.wirelessconfigdata;

public class StampItemConf {
    private String mName;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    private String mStampId;

    public String getStampId() {
        return mStampId;
    }

    public void setStampId(String stampId) {
        this.mStampId = stampId;
    }
}
