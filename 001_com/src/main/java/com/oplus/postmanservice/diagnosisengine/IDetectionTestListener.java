/*
 * Callback that receives one detection result as a single string.
 */
package com.oplus.postmanservice.diagnosisengine;

public interface IDetectionTestListener {
   void detectionResult(String result);
}
