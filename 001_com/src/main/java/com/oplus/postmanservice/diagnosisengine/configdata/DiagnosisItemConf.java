/*
 * Holds a diagnosis ID together with its list of stamp item entries; the list is stored and
 * returned by reference, with no copy and no null check.
 */
package com.oplus.postmanservice.diagnosisengine.configdata;

import java.util.List;

public class DiagnosisItemConf {

    private String mDiagnosisId;

    private List<StampItemConf> mStampItemConfList;

    public String getDiagnosisId() {
        return mDiagnosisId;
    }

    public void setDiagnosisId(String diagnosisId) {
        mDiagnosisId = diagnosisId;
    }

    /**
     * Returns the list last passed to setBuriedPointItemConfList, or null if it was never set.
     */
    public List<StampItemConf> getBuriedPointItemConfList() {
        return mStampItemConfList;
    }

    public void setBuriedPointItemConfList(List<StampItemConf> stampItemConfList) {
        mStampItemConfList = stampItemConfList;
    }
}
