/*
 * Mutable holder pairing a diagnosis ID with its list of stamp configurations. The setters store
 * the given references as they are and the getters return them, so either can be null until it is
 * set.
 */
package com.oplus.postmanservice.diagnosisengine.multimediaconfigdata;

import java.util.List;

public class DiagnosisItemConf {
    private String mDiagnosisId;
    private List<StampItemConf> mStampItemConfList;

    public String getDiagnosisId() {
        return mDiagnosisId;
    }

    public void setDiagnosisId(String id) {
        mDiagnosisId = id;
    }

    public List<StampItemConf> getStampItemConfList() {
        return mStampItemConfList;
    }

    public void setStampItemConfList(List<StampItemConf> confList) {
        mStampItemConfList = confList;
    }
}
