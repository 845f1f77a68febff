/*
 * Callback that receives one engineer result together with its data source and diagnosis id.
 */
package com.oplus.postmanservice.engineer;

public interface IEngineerResultListener {

    void onResult(String dataSource, String diagnosisId, String result);
}
