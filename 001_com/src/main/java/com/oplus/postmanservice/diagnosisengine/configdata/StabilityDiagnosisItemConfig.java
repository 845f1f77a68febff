/*
 * Holds a diagnosis ID together with its list of StampItemConfig entries; the list is stored and
 * returned by reference, with no copy and no null check.
 */
package com.oplus.postmanservice.diagnosisengine.configdata;

import java.util.List;

public class StabilityDiagnosisItemConfig {

    private String mDiagnosisId;

    private List<StampItemConfig> mStampItemConfList;

    public String getDiagnosisId() {
        return mDiagnosisId;
    }

    public void setDiagnosisId(String diagnosisId) {
        mDiagnosisId = diagnosisId;
    }

    /**
     * Returns the list last passed to setBuriedPointItemConfList, or null if it was never set.
     */
    public List<StampItemConfig> getBuriedPointItemConfList() {
        return mStampItemConfList;
    }

    public void setBuriedPointItemConfList(List<StampItemConfig> stampItemConfList) {
        mStampItemConfList = stampItemConfList;
    }
}
