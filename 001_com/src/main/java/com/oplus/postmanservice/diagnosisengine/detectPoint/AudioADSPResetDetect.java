/*
 * Counts every stamp event passed to detect and clears the reset flag once at least one has been
 * seen. The count adds up across repeated calls, and both count getters return it.
 */
package com.oplus.postmanservice.diagnosisengine.detectPoint;

import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;

import java.util.List;

public class AudioADSPResetDetect {
    private int mBuriedPointCount = 0;
    /**
     * Starts true and can only turn false, so it stays true only while no call has supplied any
     * event.
     */
    private boolean mADSPResetFlag = true;

    public void detect(List<StampEvent> stampEvents) {
        for (StampEvent stampEvent : stampEvents) {
            mBuriedPointCount++;
        }
        if (mBuriedPointCount > 0) {
            mADSPResetFlag = false;
        }
    }

    public boolean getADSPResetFlag() {
        return mADSPResetFlag;
    }

    public int getBuriedPointCount() {
        return mBuriedPointCount;
    }

    public int getTotalCount() {
        return mBuriedPointCount;
    }
}
