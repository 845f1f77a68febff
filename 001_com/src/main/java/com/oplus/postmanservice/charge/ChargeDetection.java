/*
 * Charge detection entry point: each run builds a ChargeDetectManager, runs the requested item ids
 * synchronously and hands the collected list to onDetectComplete.
 */
package com.oplus.postmanservice.charge;

import androidx.annotation.NonNull;

import com.oplus.postmanservice.detect.BaseDetection;
import com.oplus.postmanservice.detect.IDetectCompleteListener;
import com.oplus.postmanservice.detect.result.DiagnosisData;

import java.util.List;

public class ChargeDetection extends BaseDetection<DiagnosisData> {
    private static final String TAG = "ChargeDetection";

    public ChargeDetection(@NonNull IDetectCompleteListener<DiagnosisData> listener) {
        super(listener);
    }

    @Override
    public void run(@NonNull List<String> itemIds) {
        // A new manager per run re-reads the configuration and starts with an empty result list.
        ChargeDetectManager manager = new ChargeDetectManager();
        List<DiagnosisData> list = manager.runDetection(itemIds);
        onDetectComplete(list);
    }
}
