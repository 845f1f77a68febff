package com.oplus.postmanservice.power.background;

import androidx.annotation.NonNull;

import com.oplus.postmanservice.detect.BaseDetection;
import com.oplus.postmanservice.detect.IDetectCompleteListener;
import com.oplus.postmanservice.detect.result.DiagnosisData;

import java.util.List;

/**
 * The power module of the background detection: the engine creates it for the ids that the
 * registry gives module "Power" and hands them to PowerDetectManager.
 */
public class PowerDetection extends BaseDetection<DiagnosisData> {

    public PowerDetection(@NonNull IDetectCompleteListener<DiagnosisData> listener) {
        super(listener);
    }

    @Override
    public void run(@NonNull List<String> diagnosisIds) {
        onDetectComplete(PowerDetectManager.getInstance().detect(diagnosisIds));
    }
}
