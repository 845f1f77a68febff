/*
 * Callbacks that fault tree detection uses to report stamp events and diagnosis results, and to
 * ask for a local result when no tree answers.
 */
package com.oplus.postmanservice.faulttree

import com.oplus.postmanservice.detect.result.DiagnosisData
import com.oplus.postmanservice.faulttree.bean.FaultTreeInfo

import java.util.HashMap

interface FaultTreeListener {

    fun onGetStampEvents(diagnosisId: String, stampEventMap: HashMap<String, *>)

    fun onGetDiagnosisData(diagnosisData: DiagnosisData, faultTreeInfo: FaultTreeInfo)

    fun onLocalDetect(diagnosisId: String): DiagnosisData?
}
