/*
 * Launches the engineer-mode diagnostic activity for a list of item ids and turns each result into
 * DiagnosisData for one listener. getEngineerItemIds fills the config map that startDetection
 * reads, so it must run first. startDetection records the configured timeout items in
 * pendingItems, rewrites some ids for the activity, and schedules a five-minute timer.
 * onDetectFinished clears items from pendingItems as results arrive, dispatches them to
 * EngineerCallbackManager and forwards them to the listener. When the timer fires, it reports
 * anything still pending as interrupted.
 */
package com.oplus.postmanservice.detectrepairengine.engineer

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.garberex.appcompat.version.COUIVersionUtil
import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.CommonUtils
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.DetectFilter
import com.oplus.postmanservice.common.utils.DetectTypeEnum
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.detect.IDetectCompleteListener
import com.oplus.postmanservice.detect.result.DiagnosisData
import com.oplus.postmanservice.detect.result.DiagnosisResult
import com.oplus.postmanservice.detect.result.ErrorData
import com.oplus.postmanservice.detectrepairengine.engineer.config.EngineerConfigParser
import com.oplus.postmanservice.detectrepairengine.engineer.config.EngineerDetectItem
import com.oplus.postmanservice.detectrepairengine.engineer.result.ExtEngineerResultFactory
import com.oplus.postmanservice.engineer.EngineerCallbackManager
import java.util.Timer
import java.util.TimerTask

class EngineerDetectManager private constructor() {
    /**
     * Captured once in init; if it is null, startEngineerActivity launches nothing.
     */
    @JvmField
    var context: Context?

    private val pendingItems: MutableList<String> = ArrayList()

    /**
     * Set only by getEngineerItemIds; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mEngineerConfig: Map<String, EngineerDetectItem>

    /**
     * Replaced on every startDetection, so results from an earlier run and its timer reach the
     * newest listener.
     */
    private var resultListener: IDetectCompleteListener<DiagnosisData>? = null

    fun onDetectFinished(itemId: String, result: String, detail: String) {
        EngineerCallbackManager.getInstance().dispatchResult(itemId, result, detail)
        synchronized(pendingItems) {
            if (pendingItems.contains(itemId)) {
                pendingItems.remove(itemId)
            }
        }

        // the result of 160101 is reported under 100801
        if (itemId == "160101") {
            // startDetection keeps 100801 as the pending id but launches 160101, so the entry to
            // clear is 100801.
            synchronized(pendingItems) {
                if (pendingItems.contains("100801")) {
                    pendingItems.remove("100801")
                }
            }
            constructEngineerResult("100801", result, detail)
        } else {
            constructEngineerResult(itemId, result, detail)
        }
    }

    private fun constructEngineerResult(itemId: String, result: String, detail: String) {
        val resultData: MutableList<DiagnosisData> = ArrayList()
        val extEngineerResult = ExtEngineerResultFactory.create(itemId, result, detail)
        // An empty itemNo from the factory means the item yields no result, and the listener is
        // not called.
        if (TextUtils.isEmpty(extEngineerResult.diagnosisData.itemNo)) {
            Log.e(TAG, "constructEngineerResult: extEngineerResult is null")
            return
        }
        resultData.add(extEngineerResult.diagnosisData)
        resultListener?.onComplete(resultData)
    }

    /**
     * Reports one item as interrupted with error number t1 straight to the given listener,
     * bypassing resultListener.
     */
    private fun reportInterrupted(wifiDetectId: String, listener: IDetectCompleteListener<DiagnosisData>) {
        val resultList: MutableList<DiagnosisData> = ArrayList()
        val data = DiagnosisData()
        data.itemNo = wifiDetectId
        data.diagnosisResult = DiagnosisResult.INTERRUPT.code
        val errorData = ErrorData()
        errorData.errorNo = "t1"
        data.addErrorData(errorData)
        resultList.add(data)
        listener.onComplete(resultList)
    }

    /**
     * Returns false only for an empty list; otherwise it returns true even when the activity is
     * not launched. For example, ["100801","070205","060204"] with connectType 0 launches
     * "160101,070206,060204".
     */
    fun startDetection(
        detectItems: List<String>, connectType: Int,
        iResult: IDetectCompleteListener<DiagnosisData>?
    ): Boolean {
        if (detectItems.isEmpty()) {
            Log.w(TAG, "startEngineerTestActivity no MMI item to detect")
            return false
        }
        resultListener = iResult
        val builder = StringBuilder()
        for (id in detectItems) {
            val item = mEngineerConfig[id]
            // Ids missing from the config are still sent to the activity but never time out.
            if (item != null && item.needTimeOut) {
                synchronized(pendingItems) { pendingItems.add(id) }
            }
            when (id) {
                "060204" -> {
                    Log.i(TAG, "ignore wifi detect case in wifi connect")
                    // With connectType 1, the wifi item is not launched; it is removed from
                    // pendingItems so the timer will not report it again, and it is reported
                    // interrupted only if iResult is non-null.
                    if (connectType == 1) {
                        synchronized(pendingItems) { pendingItems.remove(id) }
                        iResult?.let { reportInterrupted(id, it) }
                    } else {
                        builder.append(id + ",")
                    }
                }

                "100801" -> {
                    // The pending id stays 100801; onDetectFinished maps 160101 back to it.
                    builder.append("160101,")
                }
                "070205" -> {
                    // The activity receives 070206 while 070205 remains the pending id.
                    builder.append("070206,")
                }
                else -> {
                    builder.append(id + ",")
                }
            }
        }
        // Same list object as the field; the timer locks this reference.
        val pendingItems = this.pendingItems
        if (pendingItems.isNotEmpty()) {
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    // Taking a snapshot and clearing it under the lock means a late
                    // onDetectFinished finds nothing to remove, and items that finished earlier
                    // are not reported twice.
                    val timedOut = synchronized(pendingItems) {
                        ArrayList(pendingItems).also { pendingItems.clear() }
                    }
                    // If every item finished in time, nothing reaches EventReporter, but
                    // resultListener still receives an empty list.
                    if (timedOut.isNotEmpty()) {
                        // The list is formatted by toString, for example "[100801, 060204]".
                        Reporter.reportTimeout(timedOut.toString())
                    }
                    val resultList: MutableList<DiagnosisData> = ArrayList()
                    for (e in timedOut) {
                        val data = DiagnosisData()
                        data.itemNo = e
                        data.diagnosisResult = DiagnosisResult.INTERRUPT.code
                        val errorData = ErrorData()
                        errorData.errorNo = ErrorData.ERROR_NO_DETECT_TIME_OUT_CODE
                        data.addErrorData(errorData)
                        resultList.add(data)
                    }
                    resultListener?.onComplete(resultList)
                }
            }, 300000L)
        }
        // 去掉动态填充进去的 , 号得到最终序列
        val detectItemsJoin = if (builder.isNotEmpty()) builder.substring(0, builder.length - 1).toString() else ""
        // The activity is launched after the timer is scheduled.
        startEngineerActivity(detectItemsJoin)
        return true
    }

    /**
     * Start engineer detect activity.
     *
     * @param detectItems the detection items.
     */
    private fun startEngineerActivity(detectItems: String) {
        val currentDetectType = DetectFilter.getCurrentDetectType()
        Log.d(TAG, "startEngineerDetections mEngineerDetectItems:$detectItems, Current detect type is: $currentDetectType")
        // During idle diagnosis nothing is launched, yet any pending items still time out after
        // five minutes.
        if (currentDetectType === DetectTypeEnum.IDLE_DIAGNOSIS) {
            return
        }
        val intent = Intent()
        intent.component = ComponentName("com.oplus.engineermode",
                "com.oplus.engineermode.diagnostic.DiagnosticMainActivity")
        // Needed because the activity is started from a Context that may not be an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("index", detectItems)
        intent.putExtra("isFromField", true)
        CommonUtils.addLaunchedApp("com.oplus.engineermode")
        CommonUtils.addLaunchedApp("com.oplus.engineernetwork")
        CommonUtils.addLaunchedApp("com.oplus.engineercamera")
        try {
            context?.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // The failure is only logged, so the pending items end up reported by the timer.
            Log.e(TAG, "startEngineerTestActivity ", e)
        }
    }

    /**
     * Reloads the config on each call and replaces the map that startDetection uses; the ids come
     * back in the map's key order.
     */
    fun getEngineerItemIds(): List<String> {
        val parser = EngineerConfigParser()
        val list = mutableListOf<String>()
        mEngineerConfig = parser.loadConfig(ContextUtils.getContext())
        for (key in mEngineerConfig.keys) {
            list.add(key)
        }
        // 070205 is dropped when COUIVersionUtil.c() returns ANDROID_11 or less.
        if (COUIVersionUtil.c() <= ANDROID_11) {
            list.remove("070205")
        }
        return list
    }

    object Reporter {
        /**
         * Sends a diag_timeout event carrying the timed-out ids as item_info.
         */
        fun reportTimeout(items: String) {
            EventReporter.Builder("diag_type", "diag_timeout")
                    .setLogMap("item_info", items)
                    .report()
        }
    }

    companion object {

        private const val TAG = "EngineerDetectManager"

        private const val ANDROID_11 = 30

        /**
         * The lazy delegate is synchronized by default, so only one instance is created.
         */
        val instance: EngineerDetectManager by lazy { EngineerDetectManager() }

    }

    init {
        context = ContextUtils.getContext()
    }
}
