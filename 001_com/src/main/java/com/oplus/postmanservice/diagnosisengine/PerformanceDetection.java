/*
 * Runs the requested performance items through the shared PerformanceDetectManager and passes its
 * per-item list to onDetectComplete.
 */
package com.oplus.postmanservice.diagnosisengine;

import java.util.List;

public class PerformanceDetection extends BaseDetection {
    @Override
    public void run(List<String> diagnosisItemNoArray) {
        onDetectComplete(PerformanceDetectManager.getInstance().startDetect(diagnosisItemNoArray));
    }

    @Override
    public String getVersionName() {
        return "1.0.0";
    }
}
