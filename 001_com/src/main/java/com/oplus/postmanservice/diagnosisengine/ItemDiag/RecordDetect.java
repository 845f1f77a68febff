/*
 * Runs BaseDetect's per-day threshold check unchanged on the given DiagnosisItem.
 */
package com.oplus.postmanservice.diagnosisengine.ItemDiag;

import com.oplus.postmanservice.diagnosisengine.DiagnosisItem;

public class RecordDetect extends BaseDetect{
    public RecordDetect(DiagnosisItem diagnosisItem) {
        super(diagnosisItem);
    }
}
