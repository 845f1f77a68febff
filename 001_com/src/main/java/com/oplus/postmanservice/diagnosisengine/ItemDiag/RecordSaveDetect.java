/*
 * Uses BaseDetect's per-day stamp counting unchanged for the passed DiagnosisItem.
 */
package com.oplus.postmanservice.diagnosisengine.ItemDiag;

import com.oplus.postmanservice.diagnosisengine.DiagnosisItem;

public class RecordSaveDetect extends BaseDetect{
    public RecordSaveDetect(DiagnosisItem diagnosisItem) {
        super(diagnosisItem);
    }
}
