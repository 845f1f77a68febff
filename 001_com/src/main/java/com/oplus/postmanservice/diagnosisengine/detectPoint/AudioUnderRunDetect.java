/*
 * Counts every stamp event passed to detect without looking at its data; repeated calls add to the
 * same count, which both getters return.
 */
package com.oplus.postmanservice.diagnosisengine.detectPoint;

import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;

import java.util.List;

public class AudioUnderRunDetect {

    private int mBuriedPointCount = 0;

    public void detect(List<StampEvent> stampEvents) {
        for (StampEvent stampEvent : stampEvents) {
            mBuriedPointCount++;
        }
    }

    public int getTotalCount() {
        return mBuriedPointCount;
    }

    /**
     * @return int 埋点数
     */
    public int getBuriedPointCount() {
        return mBuriedPointCount;
    }

}
