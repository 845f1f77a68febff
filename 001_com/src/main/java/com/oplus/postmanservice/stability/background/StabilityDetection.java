/*
 * Runs the stability items synchronously in run. A new StabilityDetectManager is created per call,
 * so no state is shared between runs, and its combined result list goes straight to
 * onDetectComplete.
 */
package com.oplus.postmanservice.stability.background;

import androidx.annotation.NonNull;

import com.oplus.postmanservice.detect.BaseDetection;
import com.oplus.postmanservice.detect.IDetectCompleteListener;
import com.oplus.postmanservice.detect.result.DiagnosisData;

import java.util.List;

public class StabilityDetection extends BaseDetection<DiagnosisData> {

    public StabilityDetection(IDetectCompleteListener<DiagnosisData> detectCompleteListener) {
        super(detectCompleteListener);
    }

    @Override
    public void run(@NonNull List<String> diagnosisList) {
        StabilityDetectManager stabilityDetectManager = new StabilityDetectManager();
        onDetectComplete(stabilityDetectManager.runDetect(diagnosisList));
    }
}
