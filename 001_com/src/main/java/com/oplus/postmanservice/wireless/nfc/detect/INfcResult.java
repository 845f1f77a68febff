package com.oplus.postmanservice.wireless.nfc.detect;

/**
 * Callback that receives a detector's DiagnosisResult code as a string.
 */
public interface INfcResult {
    void onResult(String string);
}
