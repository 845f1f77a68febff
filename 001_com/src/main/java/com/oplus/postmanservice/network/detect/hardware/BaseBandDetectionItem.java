/*
 * Reports item 051201 as UNSUPPORTED with version V1.0 on every call. It ignores the events map,
 * although the constructor registers group 053700.
 */
package com.oplus.postmanservice.network.detect.hardware;

import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.network.detect.DetectionItem;

import java.util.Map;

public class BaseBandDetectionItem extends DetectionItem {

    public BaseBandDetectionItem() {
        eventIds.add("053700");
    }

    @Override
    public DiagnosisData diagnose(Map events) {
        DiagnosisData diagnosisData = new DiagnosisData();
        diagnosisData.setItemNo("051201");
        diagnosisData.setDiagnosisVersion("V1.0");
        diagnosisData.setDiagnosisResult(DiagnosisResult.UNSUPPORTED.getCode());
        return diagnosisData;
    }
}
