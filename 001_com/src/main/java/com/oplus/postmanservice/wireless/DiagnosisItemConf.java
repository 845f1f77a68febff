/*
 * Holds one diagnosis-item entry from the wireless XML configuration: its diagnosis id and its
 * stamp items in file order, which WirelessDetectHandler queries and dispatches.
 */
package com.oplus.postmanservice.wireless;

import java.util.List;

/**
 * Description : 项目支持 xml 存放
 */
public class DiagnosisItemConf {
    public List<StampItemConf> stampItems;
    public String diagnosisId;

    public List<StampItemConf> getStampItems() {
        return stampItems;
    }

    public String getDiagnosisId() {
        return diagnosisId;
    }

    public void setStampItems(List<StampItemConf> stampItems) {
        this.stampItems = stampItems;
    }

    public void setDiagnosisId(String diagnosisId) {
        this.diagnosisId = diagnosisId;
    }
}
