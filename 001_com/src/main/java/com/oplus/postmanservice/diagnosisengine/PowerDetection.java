/*
 * Ignores the requested item numbers and reports whatever DiagnoseService.diagnoseHistory returns
 * through onDetectComplete, so every run gives the same kind of result whatever was asked.
 */
package com.oplus.postmanservice.diagnosisengine;

import com.oplus.postmanservice.diagnosisengine.diagnoseservice.DiagnoseService;
import com.oplus.postmanservice.common.utils.Log;

import java.util.List;

public class PowerDetection extends BaseDetection {
    private static final String TAG = PowerDetection.class.getSimpleName();

    @Override
    public void run(List<String> diagnosisItemNoArray) {
        Log.d(TAG, "run...");
        onDetectComplete(DiagnoseService.getInstance().diagnoseHistory());
    }

    @Override
    public String getVersionName() {
        return "1.0.0";
    }
}
