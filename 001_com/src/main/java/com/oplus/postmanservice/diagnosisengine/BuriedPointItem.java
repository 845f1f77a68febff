/*
 * Plain holder for one buried-point entry parsed from the camera config, holding its key, error
 * number and tag text, each null until set.
 */
package com.oplus.postmanservice.diagnosisengine;

public class BuriedPointItem {
    private String mErrNo;
    private String mKey;
    private String mTag;

    @Override
    public String toString() {
        // Prints null for any field that was never set.
        return "[tag: " + this.mTag + ", key: " + this.mKey + ", errNo: " + this.mErrNo + "]";
    }

    public String getTag() {
        return this.mTag;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    public String getKey() {
        return this.mKey;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    public String getErrNo() {
        return this.mErrNo;
    }

    public void setErrNo(String mErrNo) {
        this.mErrNo = mErrNo;
    }
}
