/*
 * Registers event id 053700, but diagnose ignores the events map and always reports item 051202,
 * version V1.0, with the UNSUPPORTED result code.
 */
package com.oplus.postmanservice.network.detect.hardware;

import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.network.detect.DetectionItem;

import java.util.Map;

public class RFDetectionItem extends DetectionItem {

    public RFDetectionItem() {
        eventIds.add("053700");
    }

    @Override
    public DiagnosisData diagnose(Map events) {
        DiagnosisData diagnosisData = new DiagnosisData();
        diagnosisData.setItemNo("051202");
        diagnosisData.setDiagnosisVersion("V1.0");
        diagnosisData.setDiagnosisResult(DiagnosisResult.UNSUPPORTED.getCode());
        return diagnosisData;
    }
}
