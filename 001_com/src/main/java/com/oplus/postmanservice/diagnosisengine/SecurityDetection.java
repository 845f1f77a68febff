/*
 * Handles security items by number: each 000301 in the request gives a new UnlockDetection the
 * shared results list through startCheck, and that list then goes to onDetectComplete.
 */
package com.oplus.postmanservice.diagnosisengine;

import com.oplus.postmanservice.diagnosisengine.detection.UnlockDetection;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.common.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class SecurityDetection extends BaseDetection {
    private static final String TAG = SecurityDetection.class.getSimpleName();
    @Override
    public void run(List<String> diagnosisItemNoArray) {
        onDetectComplete(performDetection(diagnosisItemNoArray));
    }

    private List<DiagnosisData> performDetection(List<String> itemNos) {
        ArrayList<DiagnosisData> results = new ArrayList<>();
        for (String itemNo : itemNos) {
            // Other numbers are only logged and add nothing here, so the returned list need not
            // match the request in length.
            if ("000301".equals(itemNo)) {
                new UnlockDetection().startCheck(results);
            } else {
                Log.d(TAG, "not handled " + itemNo);
            }
        }
        return results;
    }

    @Override
    public String getVersionName() {
        return "1.0.0";
    }
}
