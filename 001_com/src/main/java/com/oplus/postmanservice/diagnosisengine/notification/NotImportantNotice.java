/*
 * No detection is performed for this item; detect returns null for every itemNo.
 */
package com.oplus.postmanservice.diagnosisengine.notification;

import com.oplus.postmanservice.diagnosisengine.ISwitchDetection;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;

public class NotImportantNotice implements ISwitchDetection {
    @Override
    public DiagnosisData detect(String itemNo) {
        return null;
    }
}
