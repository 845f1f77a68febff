/*
 * Reuses BaseDetect's per-day stamp counting unchanged for the DiagnosisItem it receives.
 */
package com.oplus.postmanservice.diagnosisengine.ItemDiag;

import com.oplus.postmanservice.diagnosisengine.DiagnosisItem;

public class PreviewDetect extends BaseDetect{
    public PreviewDetect(DiagnosisItem diagnosisItem) {
        super(diagnosisItem);
    }
}
