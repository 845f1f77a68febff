/*
 * Runs the requested camera diagnosis keys through a new CameraDetectFactory and publishes the
 * results through onDetectComplete.
 */
package com.oplus.postmanservice.diagnosisengine;

import java.util.List;

public class CameraDetection extends BaseDetection {
    @Override
    public void run(List<String> stampList) {
        onDetectComplete(new CameraDetectFactory().startDetect(stampList));
    }

    @Override
    public String getVersionName() {
        return "1.0.0";
    }
}
