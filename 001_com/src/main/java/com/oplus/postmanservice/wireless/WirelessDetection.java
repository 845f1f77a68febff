/*
 * Adapts the wireless checks to BaseDetection. run builds a new WirelessDetectManager, which
 * reloads the XML configuration and starts with empty results, blocks until every requested item
 * is done, and reports the list through onDetectComplete.
 */
package com.oplus.postmanservice.wireless;

import androidx.annotation.NonNull;

import com.oplus.postmanservice.detect.BaseDetection;
import com.oplus.postmanservice.detect.IDetectCompleteListener;
import com.oplus.postmanservice.detect.result.DiagnosisData;

import java.util.List;

/**
 * Description : 无线检测类
 */
public class WirelessDetection extends BaseDetection<DiagnosisData> {
    private static final String TAG = "WirelessDetection";

    public WirelessDetection(@NonNull IDetectCompleteListener<DiagnosisData> listener) {
        super(listener);
    }

    @Override
    public void run(@NonNull List<String> detectItemList) {
        onDetectComplete(new WirelessDetectManager().detectItems(detectItemList));
    }
}
