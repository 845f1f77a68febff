/*
 * Declares the RF check as a detection item that always reports itself unsupported and ignores its
 * input.
 */
package com.oplus.postmanservice.diagnosisengine.hardware;

import com.oplus.postmanservice.diagnosisengine.DetectionItem;
import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;

import java.util.List;
import java.util.Map;

public class RFDetectionItem extends DetectionItem {
    private static final String TAG = "RFDetectionItem";

    public RFDetectionItem() {
        // Shares detection id "053700" with BaseBandDetectionItem; the result below is told apart
        // only by item number "051202".
        mDetectionIds.add("053700");
    }

    @Override
    public DiagnosisData performDetection(Map<String, List<StampEvent>> savedStampEventsMap) {
        DiagnosisData RFDiagnosisData = new DiagnosisData();
        RFDiagnosisData.setItemNo("051202");
        RFDiagnosisData.setDiagnosisVersion("V1.0");

        // not support this feature, set RF diagnosis result to unsupported.
        RFDiagnosisData.setDiagnosisResult(DiagnosisResult.UNSUPPORTED.getCode());
        return RFDiagnosisData;
    }
}
