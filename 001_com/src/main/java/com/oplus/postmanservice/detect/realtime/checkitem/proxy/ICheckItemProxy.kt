/*
 * Defines what a check item may ask of the host that runs it. This covers context and status,
 * mode, finishing and cancelling, immediate or delayed result reporting, lifecycle and relaunch
 * listeners, and the item's identity and result data. CheckItemImpl reaches all of these through
 * its proxy field.
 */
package com.oplus.postmanservice.detect.realtime.checkitem.proxy

import android.content.Context
import com.oplus.postmanservice.common.view.IActivityRelaunchListener
import com.oplus.postmanservice.common.view.ICheckLifecycleObserver
import com.oplus.postmanservice.detect.realtime.checkcategory.CheckResult
import com.oplus.postmanservice.detect.realtime.checkitem.ICheckResultCallback
import com.oplus.postmanservice.detect.realtime.checkitem.IUserDefinedResultCallback
import com.oplus.postmanservice.detect.realtime.checkitem.ManuCheckData
import com.oplus.postmanservice.detect.result.DiagnosisData

interface ICheckItemProxy {
    val context: Context
    fun setMode(mode: Int)
    fun finish()
    /**
     * Backs CheckItemImpl.reportResultWithDelay, which always passes 1000 as the delay.
     */
    fun reportResultDelayed(result: Int, delay: Long)
    fun addLifecycleObserver(observer: ICheckLifecycleObserver)
    fun removeLifecycleObserver(observer: ICheckLifecycleObserver)
    /**
     * CheckItemImpl.setResultMessage assigns the hint of this object, so the CheckResult handed
     * out must accept that write.
     */
    val checkResult: CheckResult
    fun reset()
    val status: Int
    fun setAllowDetection(allow: Boolean)
    fun setBackground(isBackground: Boolean)
    fun cancel()
    fun addActivityRelaunchListener(listener: IActivityRelaunchListener)
    fun removeActivityRelaunchListener(listener: IActivityRelaunchListener)
    val itemName: String?
    val categoryName: String?
    val id: String?
    val itemNo: String

    /**
     * Receives the integer codes from CheckItemImpl.reportDiagnosisResult and reportDiagnosisCode.
     */
    val resultCallback: ICheckResultCallback
    fun getUserDefinedCallback(): IUserDefinedResultCallback?
    val diagnosisData: DiagnosisData
    val results: List<Any?>
    fun sendManualData(category: String, key: String, manuData: ManuCheckData)
}
