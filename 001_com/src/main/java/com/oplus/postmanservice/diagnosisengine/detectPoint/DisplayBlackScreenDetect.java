/*
 * Counts each stamp event passed to detect without reading it. The constructor starts the count at
 * zero, and repeated detect calls keep adding to it.
 */
package com.oplus.postmanservice.diagnosisengine.detectPoint;

import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;

import java.util.List;

public class DisplayBlackScreenDetect {

    private int mBuriedPointCount; // 埋点数

    public DisplayBlackScreenDetect() {
        mBuriedPointCount = 0;
    }

    public void detect(List<StampEvent> stampEvents) {
        for (StampEvent stampEvent : stampEvents) {
            mBuriedPointCount++;
        }
    }

    /**
     * @return int 埋点数
     */
    public int getBuriedPointCount() {
        return mBuriedPointCount;
    }
}
