/*
 * Declares a local detection contract: start, run a list of item ids, stop, and receive the
 * DiagnosisData results when detection completes.
 */
package com.oplus.postmanservice.diagnosisengine;

import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;

import java.io.IOException;
import java.util.List;

public interface IDetection {
   void getIotInfo();

   String getVersionName();

   void onDetectComplete(List<DiagnosisData> results);

   void run(List<String> items) throws IOException;

   void start();

   void stopDetect();
}
