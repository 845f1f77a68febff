/*
 * Checks one item named by a string and returns its DiagnosisData.
 */
package com.oplus.postmanservice.diagnosisengine;

import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;

public interface ISwitchDetection {
   DiagnosisData detect(String item);
}
