/*
 * Adapts the multimedia checks to BaseDetection: each run builds a new MultimediaDetectManager, so
 * config is reloaded and results start from an empty list, then reports them through
 * onDetectComplete.
 */
package com.oplus.postmanservice.diagnosisengine;

import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;

import java.util.List;

public class MultimediaDetection extends BaseDetection {

    private static final String TAG = "MultimediaDetection";

    @Override
    public void run(List<String> eventIdList) {
        MultimediaDetectManager multimediaDetectManager = new MultimediaDetectManager();
        List<DiagnosisData> diagnosisDataList = multimediaDetectManager.startDetect(eventIdList);

        onDetectComplete(diagnosisDataList);
    }

    @Override
    public String getVersionName() {
        return "1.0.0";
    }
}
