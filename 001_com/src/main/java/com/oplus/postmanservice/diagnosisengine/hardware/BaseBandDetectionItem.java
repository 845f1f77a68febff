/*
 * Declares the baseband check as a detection item that always reports itself unsupported, whatever
 * stamp events it receives.
 */
package com.oplus.postmanservice.diagnosisengine.hardware;

import com.oplus.postmanservice.diagnosisengine.DetectionItem;
import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;

import java.util.List;
import java.util.Map;

/**
 * base band diagnosis
 */

public class BaseBandDetectionItem extends DetectionItem {
    private static final String TAG = "BaseBandDetectionItem";

    public BaseBandDetectionItem() {
        // Registers detection id "053700", the same id RFDetectionItem registers, while results go
        // out under item number "051201".
        mDetectionIds.add("053700");
    }

    @Override
    public DiagnosisData performDetection(Map<String, List<StampEvent>> savedStampEventsMap) {
        DiagnosisData baseBandDiagnosisData = new DiagnosisData();
        baseBandDiagnosisData.setItemNo("051201");
        baseBandDiagnosisData.setDiagnosisVersion("V1.0");

        // not support this feature, set baseBandData diagnosis result to unsupported.
        baseBandDiagnosisData.setDiagnosisResult(DiagnosisResult.UNSUPPORTED.getCode());
        return baseBandDiagnosisData;
    }
}
