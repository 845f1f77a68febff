/*
 * Pairs a name with a stamp ID as two plain strings, each set and read back unchanged.
 */
package com.oplus.postmanservice.diagnosisengine.configdata;

public class StampItemConfig {

    private String mName;

    private String mStampId;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getStampId() {
        return mStampId;
    }

    public void setStampId(String stampId) {
        mStampId = stampId;
    }
}
