/*
 * Holds no state; its constructor takes a DiagnosisData and does not use it.
 */
package com.oplus.postmanservice.diagnosisengine.detectPoint;

import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;

public class AudioHalReadWriteDetect {

    public AudioHalReadWriteDetect(DiagnosisData data) {
    }
}
