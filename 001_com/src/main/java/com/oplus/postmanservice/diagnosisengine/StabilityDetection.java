/*
 * Creates a new StabilityDetectManager on every run, so the stability config is read again and
 * results never carry over between runs.
 */
package com.oplus.postmanservice.diagnosisengine;

import java.util.List;

public class StabilityDetection extends BaseDetection {
    @Override
    public void run(List<String> diagnosisItemNoArray) {
        onDetectComplete(new StabilityDetectManager().startDetect(diagnosisItemNoArray));
    }

    @Override
    public String getVersionName() {
        return "1.0.0";
    }
}
