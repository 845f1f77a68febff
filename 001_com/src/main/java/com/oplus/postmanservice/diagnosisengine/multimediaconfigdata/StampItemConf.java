/*
 * Mutable holder for one stamp entry, a name and a stamp ID, both null until their setters are
 * called.
 */
package com.oplus.postmanservice.diagnosisengine.multimediaconfigdata;

public class StampItemConf  {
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
