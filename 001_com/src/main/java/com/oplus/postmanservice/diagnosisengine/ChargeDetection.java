/*
 * Runs the requested charge diagnosis ids through a new ChargeDetectManager, which reloads the XML
 * config on each run, and publishes the resulting list through onDetectComplete.
 */
package com.oplus.postmanservice.diagnosisengine;

import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;

import java.util.List;

public class ChargeDetection extends BaseDetection {
    private static final String TAG = "ChargeDetection";

    @Override
    public void run(List<String> stampList) {
        ChargeDetectManager detectManager = new ChargeDetectManager();
        List<DiagnosisData> diagnosisDataList = detectManager.startDetect(stampList);
        onDetectComplete(diagnosisDataList);
    }

    @Override
    public String getVersionName() {
        return "1.0.0";
    }
}
