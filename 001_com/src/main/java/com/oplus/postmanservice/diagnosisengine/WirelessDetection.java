/*
 * Runs wireless detection for the given diagnosis ids with a newly built WirelessDetectManager,
 * which rereads its config on each run, and passes the results to onDetectComplete.
 */
package com.oplus.postmanservice.diagnosisengine;

import java.util.List;

public class WirelessDetection extends BaseDetection {

    private static final String TAG = "WirelessDetection";

    @Override
    public void run(List<String> list) {
        WirelessDetectManager wirelessDetectManager = new WirelessDetectManager();
        onDetectComplete(wirelessDetectManager.startDetect(list));
    }

    @Override
    public String getVersionName() {
        return "1.0.0";
    }
}
