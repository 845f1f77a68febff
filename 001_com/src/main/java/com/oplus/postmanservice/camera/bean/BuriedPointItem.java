/*
 * Holds three strings for one stamp check: the key selects stamp records, the tag must be present
 * in a record's log map for it to count, and errNo labels the errors and charts that result.
 */
package com.oplus.postmanservice.camera.bean;

/**
 * 用于记录一个埋点关键字的信息
 */
public class BuriedPointItem {
    // 埋点中的TAG
    public String tag = null;

    // 埋点中的KEY
    public String key = null;

    // 用于统计的错误码
    public String errNo = null;

    public String getErrNo() {
        return errNo;
    }

    public String getKey() {
        return key;
    }

    public String getTag() {
        return tag;
    }

    public void setErrNo(String errNo) {
        this.errNo = errNo;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "[tag: " + tag + ", key: " + key + ", errNo: " + errNo + "]";
    }
}
