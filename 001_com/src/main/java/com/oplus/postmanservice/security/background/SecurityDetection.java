/*
 * Runs the security diagnosis items. run passes the requested ids to performDetection, which fills
 * a fresh DiagnosisData list and hands it to onDetectComplete from BaseDetection. Only id "000301"
 * is handled: a new UnlockDetection appends its entry to the list. Any other id is only logged and
 * adds no entry, so the list can be shorter than the request.
 */
package com.oplus.postmanservice.security.background;

import androidx.annotation.NonNull;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.BaseDetection;
import com.oplus.postmanservice.detect.IDetectCompleteListener;
import com.oplus.postmanservice.detect.result.DiagnosisData;

import java.util.ArrayList;
import java.util.List;

public class SecurityDetection extends BaseDetection<DiagnosisData> {
    private static final String TAG = "SecurityDetection";

    public SecurityDetection(@NonNull IDetectCompleteListener<DiagnosisData> listener) {
        super(listener);
    }

    private List<DiagnosisData> performDetection(List<String> diagnosisId) {
        List<DiagnosisData> diagnosisList = new ArrayList<>();
        for (String itemId : diagnosisId) {
            // Each occurrence of "000301" runs its own UnlockDetection, so a duplicated id adds a
            // second entry.
            if ("000301".equals(itemId)) {
                new UnlockDetection().detect(diagnosisList);
                continue;
            }
            Log.d(TAG, "not handled " + itemId);
        }
        return diagnosisList;
    }

    @Override
    public void run(List<String> diagnosisIdList) {
        List<DiagnosisData> result = performDetection(diagnosisIdList);

        onDetectComplete(result);
    }

    @Override
    public String getVersionName() {
        return "1.0.0";
    }
}
