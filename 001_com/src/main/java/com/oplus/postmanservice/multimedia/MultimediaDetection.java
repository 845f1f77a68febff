/*
 * Detection entry for multimedia diagnoses. Each run creates a new MultimediaDetectManager,
 * diagnoses the given ids on the calling thread, and passes the resulting list to
 * onDetectComplete.
 */
package com.oplus.postmanservice.multimedia;

import androidx.annotation.NonNull;

import com.oplus.postmanservice.detect.BaseDetection;
import com.oplus.postmanservice.detect.IDetectCompleteListener;
import com.oplus.postmanservice.detect.result.DiagnosisData;

import java.util.List;

public class MultimediaDetection extends BaseDetection<DiagnosisData> {
    private static final String TAG = "MultimediaDetection";
    private static final String VERSION = "1.0.0";

    public MultimediaDetection(@NonNull IDetectCompleteListener<DiagnosisData> iDetectCompleteListener) {
        super(iDetectCompleteListener);
    }

    @Override
    public String getVersionName() {
        // Returns the same text as VERSION.
        return "1.0.0";
    }

    @Override
    public void run(List<String> diagnosisIds) {
        // A new manager per run means no state carries over between runs.
        MultimediaDetectManager multimediaDetectManager = new MultimediaDetectManager();
        List diagnosisData = multimediaDetectManager.diagnose(diagnosisIds);
        onDetectComplete(diagnosisData);
    }
}
