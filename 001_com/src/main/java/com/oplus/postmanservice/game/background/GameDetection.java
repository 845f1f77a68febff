/*
 * Runs game diagnoses through the fault-tree engine and hands the results to the completion
 * listener given at construction. Local detection only creates a DiagnosisData for the requested
 * id. onGetDiagnosisData fills a thermal, frame or latency chart for three specific diagnosis ids.
 * After reporting, the results are also logged as flattened JSON.
 */
package com.oplus.postmanservice.game.background;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.BaseDetection;
import com.oplus.postmanservice.detect.IDetectCompleteListener;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisDataUtils;
import com.oplus.postmanservice.faulttree.FaultTreeEngine;
import com.oplus.postmanservice.faulttree.FaultTreeListener;
import com.oplus.postmanservice.faulttree.bean.FaultTreeInfo;
import com.oplus.postmanservice.game.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class GameDetection extends BaseDetection<DiagnosisData> implements FaultTreeListener {

    public GameDetection(@NonNull IDetectCompleteListener<DiagnosisData> listener) {
        super(listener);
    }

    @Override
    public void onGetDiagnosisData(@NonNull DiagnosisData diagnosis, @NonNull FaultTreeInfo taskFaultTreeInfo) {
        // Any other diagnosis id leaves the data unchanged.
        switch (taskFaultTreeInfo.getDiagnosisId()) {
            case "160101":
                Utils.fillThermalChart(diagnosis, taskFaultTreeInfo);
                break;
            case "160201":
                Utils.fillFrameChart(diagnosis, taskFaultTreeInfo);
                break;
            case "160301":
                Utils.fillLatencyChart(diagnosis, taskFaultTreeInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Stamp events are ignored by this detection.
     */
    @Override
    public void onGetStampEvents(@NonNull String diagnosisId, @NonNull HashMap hashMap) {

    }

    @Nullable
    @Override
    public DiagnosisData onLocalDetect(@NonNull String diagnosisId) {
        return DiagnosisDataUtils.createDiagnosisData(diagnosisId);
    }

    @Override
    public void run(@NonNull List<String> list) {
        FaultTreeEngine engine = FaultTreeEngine.obtain();
        // This detection is passed as the listener argument for the engine's callbacks.
        List<DiagnosisData> result = engine.detectAll(list, this);
        // Results are reported before the logging below, so the string cleanup never changes what
        // listeners receive.
        onDetectComplete(result);
        Gson gson = new Gson();
        String resultString = gson.toJson(result);
        // Log-only cleanup that unwraps JSON stored in string fields. A serialized value
        // "{\"a\":1}" first loses its backslashes, then the quote before { and the quote after },
        // which leaves {"a":1}. Backslashes inside ordinary strings are removed as well.
        resultString = resultString.replace("\\","");
        resultString = resultString.replace("\"{","{");
        resultString = resultString.replace("}\"","}");
        Log.d(TAG, resultString);
    }

    private static final String TAG = "GameDetection";
}
