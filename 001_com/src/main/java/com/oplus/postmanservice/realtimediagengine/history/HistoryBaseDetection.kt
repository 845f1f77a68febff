/*
 * Runs a history-based diagnosis for the single item ID a subclass returns from getDiagnosisID().
 * startDetect first registers a listener on DetectHistoryManager and only then asks the manager to
 * detect that ID. The listener parses the returned JSON list and folds every matching entry into
 * mHistoryResult, both its result code and its errors. It then attaches RepairInfo objects built
 * by RepairInfoCreate, unregisters itself and passes the parsed code to delayResultCallback.
 * onDetectComplete later copies mHistoryResult into mResult, so mHistoryResult is the state shared
 * between the callback and completion.
 */
package com.oplus.postmanservice.realtimediagengine.history

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.oplus.postmanservice.diagnosisengine.IDetectionTestListener
import com.oplus.postmanservice.diagnosisengine.manager.DetectHistoryManager
import com.oplus.postmanservice.protocol.result.DiagnosisData
import com.oplus.postmanservice.protocol.result.DiagnosisResult
import com.oplus.postmanservice.protocol.result.ErrorData
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.RealtimeBackgroundDetection
import com.oplus.postmanservice.common.utils.Log
import org.json.JSONArray

abstract class HistoryBaseDetection(context: Context, id: String?) : RealtimeBackgroundDetection(context, id) {

    /**
     * Holds the merged outcome of the matching history entries; startDetect never resets it, so
     * errors from earlier callbacks stay in it.
     */
    var mHistoryResult: DiagnosisData = DiagnosisData()

    abstract fun getDiagnosisID(): String

    override fun startDetect(diagid: String) {
        DetectHistoryManager.getInstance().setDetectionTestListener(IDetectionTestListener { result ->
            val gson = Gson()
            // A null or empty list skips merging but still falls through to code parsing, listener
            // removal and the callback.
            val resultList =
                gson.fromJson(result, ArrayList::class.java) as ArrayList<Any>?
            if (resultList != null && resultList.size > 0) {
                for (entry in resultList) {
                    // Gson parses each element of a raw ArrayList as a generic map, so the element
                    // is serialized back to JSON and parsed again as DiagnosisData.
                    val detectBean = gson.fromJson(gson.toJson(entry), DiagnosisData::class.java)
                    // Only entries whose itemNo equals getDiagnosisID() and whose result is
                    // non-empty are merged; every other item in the list is ignored.
                    if (TextUtils.equals(detectBean.itemNo,
                            getDiagnosisID()) && !TextUtils.isEmpty(detectBean.diagnosisResult)) {
                        mHistoryResult.itemNo = detectBean.itemNo
                        if (TextUtils.isEmpty(mHistoryResult.diagnosisResult)) {
                            mHistoryResult.diagnosisResult = detectBean.diagnosisResult
                        }
                        // A SWITCH entry is decided by its first error's repairList; any other
                        // code goes through the priority merge in setHistoryResult.
                        if (DiagnosisResult.SWITCH.code == detectBean.diagnosisResult) {
                            setSwitchResult(detectBean)
                        } else {
                            setHistoryResult(detectBean)
                        }
                        detectBean.errors?.let { errors ->
                            for (erroData in errors) {
                                mHistoryResult.addErrorData(erroData)
                            }
                        }
                        if (TextUtils.isEmpty(mHistoryResult.diagnosisResult)) {
                            mHistoryResult.diagnosisResult = DiagnosisResult.NORMAL.code
                        }
                    }
                }
            }
            // A non-numeric code such as "abc" is logged, reset to NORMAL, and reported as 0.
            val diagResult: Int = try {
                mHistoryResult.diagnosisResult.toInt()
            } catch (nfe: NumberFormatException) {
                Log.e(TAG, "illegal number")
                mHistoryResult.diagnosisResult = DiagnosisResult.NORMAL.code
                0
            }

            if (mHistoryResult.diagnosisResult != DiagnosisResult.NORMAL.code && mHistoryResult.errors != null) {
                for (error in mHistoryResult.errors) {
                    if (TextUtils.isEmpty(error.repairList)) continue
                    val repairList = error.repairList
                    // A repairList of "0201,0203" adds two RepairInfo entries to the error, in
                    // that order.
                    for (repairId in repairList.split(",")) {
                        error.addRepairInfo(RepairInfoCreate.createRepairInfo(mContext, repairId))
                    }
                }
            }
            // Removing the listener before reporting keeps later manager results from reaching
            // this instance.
            DetectHistoryManager.getInstance().setDetectionTestListener(null)
            delayResultCallback(diagResult, 300)
        })
        // Builds a one-element JSON array, so an ID "X" is sent as ["X"].
        DetectHistoryManager.getInstance().startDetect(JSONArray("[\"" + getDiagnosisID() + "\"]"))
    }

    /**
     * Merges one entry's code into mHistoryResult. ABNORMAL always wins, and REFERENCE or
     * INTERRUPT always replaces the current code, so an ABNORMAL code becomes REFERENCE or
     * INTERRUPT. Any other code simply overwrites. For example, entries ABNORMAL then REFERENCE
     * end as REFERENCE.
     */
    private fun setHistoryResult(history: DiagnosisData?) {
        if (history == null) {
            return
        }
        if (history.diagnosisResult == DiagnosisResult.ABNORMAL.code) {
            mHistoryResult.diagnosisResult = DiagnosisResult.ABNORMAL.code
        } else if (history.diagnosisResult == DiagnosisResult.REFERENCE.code) {
            if (mHistoryResult.diagnosisResult == DiagnosisResult.ABNORMAL.code) {
                mHistoryResult.diagnosisResult = DiagnosisResult.REFERENCE.code
            } else {
                mHistoryResult.diagnosisResult = history.diagnosisResult
            }
        } else if (history.diagnosisResult == DiagnosisResult.INTERRUPT.code) {
            if (mHistoryResult.diagnosisResult == DiagnosisResult.ABNORMAL.code) {
                if (mHistoryResult.diagnosisResult == DiagnosisResult.ABNORMAL.code) {
                    mHistoryResult.diagnosisResult = DiagnosisResult.INTERRUPT.code
                } else {
                    mHistoryResult.diagnosisResult = history.diagnosisResult
                }
            } else {
                mHistoryResult.diagnosisResult = history.diagnosisResult
            }
        } else {
            mHistoryResult.diagnosisResult = history.diagnosisResult
        }
    }

    /**
     * Expects the entry to carry at least one error; the result is ABNORMAL when that first
     * error's repairList is non-null, otherwise NORMAL.
     */
    private fun setSwitchResult(history: DiagnosisData?) {
        if (history == null) {
            return
        }
        if (history.errors.get(0).repairList != null) {
            mHistoryResult.diagnosisResult = DiagnosisResult.ABNORMAL.code
        } else {
            mHistoryResult.diagnosisResult = DiagnosisResult.NORMAL.code
        }
    }

    override fun stopDetect(diagId: String) {
        Log.i(TAG, "stopDetect: ")
    }

    /**
     * Copies version, code and every error into mResult, then forces NORMAL when no error has a
     * non-empty repairList. For example, two errors that both have empty repairLists give NORMAL
     * even when the merged code was ABNORMAL.
     */
    override fun onDetectComplete(result: Int): DiagnosisData {
        mResult.diagnosisVersion = mHistoryResult.diagnosisVersion
        mResult.diagnosisResult = mHistoryResult.diagnosisResult
        var size = 0
        for (erroData in mHistoryResult.errors) {
            mResult.addErrorData(erroData)
            if (TextUtils.isEmpty(erroData.repairList)) continue
            size++
        }
        if (size == 0) {
            mResult.diagnosisResult = DiagnosisResult.NORMAL.code
        }
        return mResult
    }

    override fun isSupportByDevice(): Boolean {
        return true
    }

    /**
     * Flags this detection as a history item for the base class before any detection runs.
     */
    init {
        setIsHistory(true)
    }

    companion object {
        private var TAG = javaClass.simpleName
    }
}
