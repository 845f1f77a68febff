/*
 * Plugs third-party diagnosis into BaseDetection. onPrepare records that 020205 depends on 170701.
 * run then fetches those dependency results and hands them to AppCompatibilityDetect before
 * running every id through ThirdPartyDetectManager. The full list is reported through
 * onDetectComplete.
 */
package com.oplus.postmanservice.thirdparty;

import androidx.annotation.NonNull;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.BaseDetection;
import com.oplus.postmanservice.detect.IDetectCompleteListener;
import com.oplus.postmanservice.detect.dependency.DependencyQuery;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.thirdparty.detect.AppCompatibilityDetect;

import java.util.Collections;
import java.util.List;

public class ThirdPartyDetection extends BaseDetection<DiagnosisData> {

    private static final String TAG = "ThirdPartyDetection";

    public ThirdPartyDetection(IDetectCompleteListener<DiagnosisData> listener) {
        super(listener);
    }

    @Override
    public void onPrepare(@NonNull List<String> result) {
        super.onPrepare(result);
        Log.d(TAG, "onPrepare: run");

        // Registering the dependency during preparation is what lets run look up the results for
        // 020205.
        DependencyQuery.getInstance().addDependencies("020205",
                Collections.singletonList("170701"));
    }

    @Override
    public void run(List<String> diagnosisIds) {
        List<DiagnosisData> dependencyResults =
                DependencyQuery.getInstance().getDiagnosisResults("020205");
        // The dependency results are applied before detect runs, so the 020205 detector sees them
        // when it evaluates.
        AppCompatibilityDetect.prepareAdbDebugStatus(dependencyResults);
        onDetectComplete(ThirdPartyDetectManager.getInstance().detect(diagnosisIds));
    }
}
