/*
 * Holds one diagnosis item's configuration: the id, which the handler copies into the result as
 * the item number, and the stamp items whose detectors run for that item.
 */
package com.oplus.postmanservice.diagnosisengine.wirelessconfigdata;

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

    public List<StampItemConf> getBuriedPointItemConfList() {
        return mStampItemConfList;
    }

    public void setBuriedPointItemConfList(List<StampItemConf> stampItemConfList) {
        mStampItemConfList = stampItemConfList;
    }
}
