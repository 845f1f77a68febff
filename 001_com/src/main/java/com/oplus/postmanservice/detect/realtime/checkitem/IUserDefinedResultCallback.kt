/*
 * Callback that receives a string result together with a list of diagnosis entries, any of which
 * may be null.
 */
package com.oplus.postmanservice.detect.realtime.checkitem

import com.oplus.postmanservice.detect.result.DiagnosisData

interface IUserDefinedResultCallback {

    fun onUserResult(result: String, resultList: List<DiagnosisData?>)
}
