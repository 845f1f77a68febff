/*
 * Coordinates one diagnosis request across background, foreground, engineer and fault-tree
 * detection, and reports progress and one final result through an ICommandCallback. startDetect
 * splits the requested ids into those groups and records the pending work in detectTypeMap. It
 * then starts each group with one shared listener. Each completion merges its data into a
 * per-request savedResult, and sendFinalResult sends that result once nothing is pending. A lock
 * guards the pending map and the sent flag, since completions may arrive from several managers,
 * while earphone detection and status queries go straight to their managers and Reporter logs
 * events and timing.
 */
package com.oplus.postmanservice.detectrepairengine.detect

import android.content.Context
import android.os.PowerManager
import android.os.SystemClock
import com.google.gson.Gson
import com.oplus.postmanservice.common.constant.DeviceTypeEnum
import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.DateUtils
import com.oplus.postmanservice.common.utils.DetectFilter
import com.oplus.postmanservice.common.utils.DetectTypeEnum
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.ProceduralUtils
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils
import com.oplus.postmanservice.common.utils.ValueHelper
import com.oplus.postmanservice.detect.IDetectCompleteListener
import com.oplus.postmanservice.detect.IIotInfoListener
import com.oplus.postmanservice.detect.dependency.DependencyQuery
import com.oplus.postmanservice.detect.result.ChartData
import com.oplus.postmanservice.detect.result.DiagnosisData
import com.oplus.postmanservice.detect.result.DiagnosisResult
import com.oplus.postmanservice.detect.result.ErrorData
import com.oplus.postmanservice.detect.result.IotInfoData
import com.oplus.postmanservice.detect.result.ResultContainer
import com.oplus.postmanservice.detectrepairengine.ICommandCallback
import com.oplus.postmanservice.detectrepairengine.detect.foreground.ForegroundDetectManager
import com.oplus.postmanservice.detectrepairengine.detect.history.BackgroundDetectManager
import com.oplus.postmanservice.detectrepairengine.engineer.EngineerDetectManager
import com.oplus.postmanservice.earphone.EarphoneManager
import com.oplus.postmanservice.earphone.result.EarphoneData
import com.oplus.postmanservice.engineer.EngineerCallbackManager
import com.oplus.postmanservice.engineer.IEngineerResultListener
import com.oplus.postmanservice.faulttree.FaultTreeEngine
import com.oplus.postmanservice.faulttree.FaultTreeListener
import com.oplus.postmanservice.faulttree.FaultTreeUpdateListener
import com.oplus.postmanservice.faulttree.bean.FaultTreeInfo
import com.oplus.postmanservice.utils.ItemSupportUtils

/**
 * Used as one process-wide instance through getInstance, so the pending-work state belongs to the
 * latest startDetect call, which clears whatever an earlier call left in it.
 */
class DetectManager {
    /**
     * Guards finalResultSent and the reads and removals of detectTypeMap made from listener
     * callbacks.
     */
    private val lock = Object()
    private val detectTypeMap = HashMap<String, String>()
    /**
     * Set once the final result of the current detection has been sent, so later completions of
     * that detection send nothing more; reset by each startDetect.
     */
    private var finalResultSent = false

    companion object {
        private const val TAG = "DetectManager"

        /**
         * Created on first use; the SYNCHRONIZED mode makes concurrent first calls share one
         * instance.
         */
        private val sInstance: DetectManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DetectManager()
        }

        fun getInstance(): DetectManager {
            return sInstance
        }
    }

    /**
     * Returns at once, with no callback at all, when detectItems is empty; otherwise results
     * arrive asynchronously, as per-group progress through onStatus and one final list through
     * onData.
     */
    fun startDetect(
        detectItems: List<String>,
        type: DetectTypeEnum,
        connectType: Int,
        resultCallBack: ICommandCallback
    ) {
        if (detectItems.isEmpty()) {
            return
        }
        Reporter.reportRequestDiag(type.ordinal, connectType, detectItems.toString())
        Reporter.reportStartDiag(type.ordinal)

        val savedResult = LinkedHashMap<String, DiagnosisData>()
        val bgCandidates = BackgroundDetectManager.getSharedInstance().collectItemNames()
        val encSet = ForegroundDetectManager.getInstance().getDiagnosisIds(type)

        // An id known to both background and foreground goes to the foreground for SELF_DIAGNOSIS
        // and to the background for every other type; e.g. id A in both sets gives fg=[A], bg=[]
        // for self diagnosis and fg=[], bg=[A] otherwise.
        val bgReqItems = if (type == DetectTypeEnum.SELF_DIAGNOSIS) {
            detectItems.filter { bgCandidates.contains(it) && !encSet.contains(it) }.toMutableList()
        } else {
            detectItems.filter { bgCandidates.contains(it) }.toMutableList()
        }
        val fgReqItems = if (type != DetectTypeEnum.SELF_DIAGNOSIS) {
            detectItems.filter { encSet.contains(it) && !bgCandidates.contains(it) }.toMutableList()
        } else {
            detectItems.filter { encSet.contains(it) }.toMutableList()
        }

        // Engineer ids are picked independently, so an id may also be in the background list; its
        // pending mark then ends as ENGINEER because that markDetectType call comes later.
        val isoSet = EngineerDetectManager.instance.getEngineerItemIds()
        val isoReqItems = detectItems.filter { isoSet.contains(it) }.toMutableList()
        Reporter.reportDistributeDiag()

        Log.d(TAG, "targetRealtimeItems: $fgReqItems")
        Log.d(TAG, "targetBackgroundItems: $bgReqItems")
        Log.d(TAG, "targetEngineerItems: $isoReqItems")

        // Ids that no group takes; the fault-tree engine answers them as unsupported.
        val unSupportItems = detectItems.filter {
            !bgReqItems.contains(it) && !fgReqItems.contains(it) && !isoReqItems.contains(it)
        }.toMutableList()

        // detectTypeMap holds the work still pending. It has one "FOREGROUND" key for the whole
        // foreground batch and one key per background, engineer or unsupported item id. The final
        // result is sent only once the map is empty.
        detectTypeMap.clear()
        synchronized(lock) { finalResultSent = false }
        if (fgReqItems.isNotEmpty())
            detectTypeMap["FOREGROUND"] = "FOREGROUND"
        markDetectType(bgReqItems, "BACKGROUND")
        markDetectType(isoReqItems, "ENGINEER")
        markDetectType(unSupportItems, "UNSUPPORTED")

        // One listener serves all four groups, so this request's savedResult collects the results
        // of each of them.
        val listener = object : IDetectCompleteListener<DiagnosisData> {
            override fun onComplete(detectData: List<DiagnosisData>) {
                Log.i(TAG, "detect onComplete")
                // The data is merged and its item ids are removed from the pending map; the final
                // result follows once nothing is pending.
                finishDetectAndReport(
                    fgReqItems, detectItems, type, savedResult, detectData, resultCallBack,
                )
            }

            override fun onCancel() {
                Log.i(TAG, "detect canceled in ${DetectFilter.getCurrentDetectType()}")
                // The cancel is passed on when the foreground batch is still pending or when no
                // background or engineer item is pending; otherwise it is ignored while those
                // items run.
                if (isForegroundRunning() || !isBackgroundOrEngineerRunning()) {
                    resultCallBack.onCancel()
                    // For field diagnosis an empty closing container is sent too, with REBOOT or
                    // FINISH chosen the same way as in sendFinalResult.
                    if (DetectFilter.getCurrentDetectType() == DetectTypeEnum.FIELD_DIAGNOSIS) {
                        resultCallBack.onData(
                            Gson().toJson(ResultContainer(listOf(), if (ValueHelper.isNeedReboot) {
                                "REBOOT"
                            }  else {
                                "FINISH"
                            }))
                        )
                    }
                }
            }

            override fun onFinish() {
                super.onFinish()
                Log.i(TAG, "onFinish, complete detect")
                // Only the foreground batch key is cleared here; background, engineer and
                // unsupported ids leave the map through onComplete.
                synchronized(lock) {
                    detectTypeMap.remove("FOREGROUND")
                }
                sendFinalResult(resultCallBack, savedResult)
            }
        }

        // Cleared before any group starts and again after the final result is sent.
        DependencyQuery.instance.clear()
        if (bgReqItems.isNotEmpty()) {
            Reporter.reportHistoryItems(bgReqItems.toString())
            BackgroundDetectManager.getSharedInstance().startDetect(bgReqItems, listener)
        }
        if (fgReqItems.isNotEmpty()) {
            // The screen is woken only when foreground items exist, before their detection is
            // started.
            wakeUpScreen()
            if (isoReqItems.isNotEmpty()) {
                // 有工程项，前台检测等待工程项结果回调后再进行
                val engMgr = EngineerCallbackManager.getInstance()
                // A one-slot array lets the listener unregister itself, since the lambda cannot
                // refer to its own value while it is being built.
                val engChilds = arrayOfNulls<IEngineerResultListener>(1)
                val engListener = IEngineerResultListener { state, _, _ ->
                    if (state == "finish") {
                        ForegroundDetectManager.getInstance().startDetect(fgReqItems, connectType, listener)
                        engMgr.unregisterListener(engChilds[0])
                    }
                }
                engChilds[0] = engListener
                // Registered before the engineer detection is started below, so its finish state
                // cannot be missed.
                engMgr.registerListener(engListener)
            } else {
                // 没有工程项，直接进行前台检测
                ForegroundDetectManager.getInstance().startDetect(fgReqItems, connectType, listener)
            }
        }
        if (isoReqItems.isNotEmpty()) {
            ProceduralUtils.addEngineerProcess()
            Reporter.reportOnsiteItems(isoReqItems.toString())
            EngineerDetectManager.instance.startDetection(isoReqItems, connectType, listener)
        }
        // Runs after every other group has been started; its data is computed within this call and
        // passed to listener.onComplete before startDetect returns.
        handleUnSupportItems(unSupportItems, listener)
    }

    /**
     * Wakes the display through the platform wrapper around PowerManager, with the current uptime
     * as the event time.
     */
    private fun wakeUpScreen() {
        val pm = ContextUtils.getContext().getSystemService(Context.POWER_SERVICE) as PowerManager
        val wrapperPM = com.oplus.wrapper.os.PowerManager(pm)
        wrapperPM.wakeUp(SystemClock.uptimeMillis(), "WAKE_REASON_APPLICATION")
    }


    private fun sendFinalResult(
        resultCallBack: ICommandCallback,
        savedResult: MutableMap<String, DiagnosisData>
    ) {
        // This returns while anything is pending. The first call made with an empty map sends the
        // whole savedResult as the final data; later calls for the same detection return.
        synchronized(lock) {
            if (detectTypeMap.isNotEmpty() || finalResultSent) {
                return
            }
            finalResultSent = true
        }
        // The status is REBOOT when ValueHelper.isNeedReboot is set and FINISH otherwise; the data
        // is every saved item in first-seen order.
        val resultContainer = ResultContainer(
            savedResult.values.toList(), if (ValueHelper.isNeedReboot) {
                "REBOOT"
            } else {
                "FINISH"
            }
        )
        resultCallBack.onData(Gson().toJson(resultContainer))
        Reporter.reportStopDiag()
        DependencyQuery.instance.clear()
    }

    /**
     * Synchronized on the class object, so completions from different managers merge one at a
     * time; savedResult is keyed by item id, so a later result for an id replaces the earlier one
     * but keeps its position.
     */
    private fun finishDetectAndReport(
        reqItems: MutableList<String>,
        allReqItemList: List<String>,
        type: DetectTypeEnum,
        savedResult: MutableMap<String, DiagnosisData>,
        detectData: List<DiagnosisData>,
        resultCallBack: ICommandCallback,
    ) {
        synchronized(DetectManager::class.java) {
            val result = dedupeDiagnosisData(detectData)
            result.forEach {
                val itemId = it.itemNo ?: ""
                savedResult[itemId] = it
                synchronized(lock) {
                    // Unsupported item ids are marked too, so a manager that is done before they
                    // are reported does not send the final result without them.
                    detectTypeMap.remove(itemId)
                }
            }
            // The progress status carries the raw detectData with status "1", not the deduplicated
            // list.
            val resultContainer = ResultContainer(detectData, "1")
            resultCallBack.onStatus(Gson().toJson(resultContainer))
            sendFinalResult(resultCallBack, savedResult)
        }
    }

    /**
     * 去除重复的诊断数据
     */
    private fun dedupeDiagnosisData(dataList: List<DiagnosisData>): List<DiagnosisData> {
        // Drops entries with a null itemNo; for a repeated itemNo or chartId the last entry wins
        // but keeps the first one's position, e.g. charts [c1 first, c2, c1 second] become [c1
        // second, c2].
        val result = LinkedHashMap<String, DiagnosisData>()
        dataList.forEach {
            val condition = it.itemNo ?: return@forEach
            val chartMap = LinkedHashMap<String, ChartData>()
            for (chart in it.charts) {
                if (chartMap.containsKey(chart.chartId)) {
                    Log.e(TAG, "chart ${chart.chartId} have repeat condition")
                }
                chartMap[chart.chartId] = chart
            }
            // The input object's charts list is replaced in place, so the deduplicated charts are
            // what reach savedResult.
            it.charts = chartMap.values.toMutableList()
            if (result.containsKey(condition)) {
                Log.e(TAG, "item $condition have repeat condition")
            }
            result[condition] = it
        }
        return result.values.toList()
    }

    private fun handleUnSupportItems(
        unSupportItems: List<String>,
        listener: IDetectCompleteListener<DiagnosisData>
    ) {
        // Nothing is marked pending for an empty list, so the listener is not called.
        if (unSupportItems.isEmpty()) return

        // For each id the engine detects locally, the listener builds an UNSUPPORTED result
        // carrying ERROR_NO_DETECT_UNSUPPORTED_CODE; diagnosis data and stamp events from the
        // engine are ignored.
        val unSupportDiagnosisData = FaultTreeEngine.obtain()
            .detectAll(unSupportItems, object : FaultTreeListener {
                override fun onLocalDetect(diagnosisId: String): DiagnosisData {
                    return DiagnosisData().apply {
                        itemNo = diagnosisId
                        diagnosisResult = DiagnosisResult.UNSUPPORTED.code
                        addErrorData(ErrorData().apply {
                            errorNo = ErrorData.ERROR_NO_DETECT_UNSUPPORTED_CODE
                        })
                    }
                }

                override fun onGetDiagnosisData(diagnosisData: DiagnosisData,
                                                faultTreeInfo: FaultTreeInfo) {
                    // ignore
                }

                override fun onGetStampEvents(
                    diagnosisId: String,
                    stampEventMap: HashMap<String, *>
                ) {
                    // ignore
                }
            })
        listener.onComplete(unSupportDiagnosisData)
    }

    /**
     * Checks map values rather than keys; the foreground batch is stored with FOREGROUND as both
     * key and value.
     */
    private fun isForegroundRunning(): Boolean {
        synchronized(lock) {
            return detectTypeMap.values.contains("FOREGROUND")
        }
    }

    private fun isBackgroundOrEngineerRunning(): Boolean {
        synchronized(lock) {
            return detectTypeMap.values.contains("BACKGROUND")
                    || detectTypeMap.values.contains("ENGINEER")
        }
    }

    /**
     * Not locked; it runs only in startDetect before any group has been started.
     */
    private fun markDetectType(detectItems: MutableList<String>, detectType: String) {
        detectItems.forEach {
            detectTypeMap[it] = detectType
        }
    }

    fun registerFaultTreeListener(listener: FaultTreeUpdateListener) {
        FaultTreeEngine.obtain().setUpdateListener(listener)
    }

    /**
     * 开始检测iot设备
     *
     * @param detectItems    iot检测项目id
     * @param resultCallBack 检测结果回调
     */
    fun startIotDetect(detectItems: List<String>, resultCallBack: ICommandCallback) {
        Log.i(TAG, "startIotDetect $detectItems")
        Reporter.reportStartDiag(DetectFilter.getCurrentDetectType().ordinal)
        EarphoneManager.getInstance().startDetect(
            detectItems,
            object : IDetectCompleteListener<DiagnosisData> {
                override fun onComplete(detectData: List<DiagnosisData>) {
                    val result = ResultContainer(detectData, "1")
                    resultCallBack.onStatus(Gson().toJson(result))
                }

                override fun onFinish() {
                    val finalResult = ResultContainer(listOf(), "FINISH")
                    resultCallBack.onData(Gson().toJson(finalResult))
                    Reporter.reportStopDiag()
                }
            }
        )
    }

    fun queryIotInfo(resultCallBack: ICommandCallback) {
        Log.i(TAG, "getIotInfo")
        // The earphone service is bound before the info listener is registered; each received info
        // is sent through onData inside an IotInfoContainer with status "1".
        EarphoneManager.getInstance().bindEarphoneService()

        // 查询Iot服务结果
        EarphoneManager.getInstance()
            .registerInfoListener(object : IIotInfoListener<EarphoneData> {
                // 当查询结果返回后调用
                override fun onInfoReceived(data: IotInfoData<EarphoneData>) {
                    // 返回通知完成后执行回调，通知上层数据已返回
                    val result = IotInfoContainer(listOf(data), "1")
                    resultCallBack.onData(Gson().toJson(result))
                }
            })
    }

    fun queryForegroundStatus(detectType: Int, listener: ICommandCallback) {
        // Runs on the task thread pool, so the caller returns before the foreground detect info
        // JSON is delivered.
        TaskThreadPoolUtils.getInstance().execute {
            listener.onData(
                ForegroundDetectManager.getInstance().getDetectInfoJson(DetectTypeEnum.from(detectType))
            )
        }
    }

    fun queryRemovedItems(listener: ICommandCallback) {
        val unSupportItems = ItemSupportUtils.collectUnsupportedItems()
        // Answered synchronously on the calling thread.
        listener.onData(unSupportItems)
    }

    fun stopDetect(deviceType: String) {
        Log.i(TAG, "stop detect of $deviceType")
        // Any device type other than EARPHONE stops background detection, resets the foreground
        // manager and stops the procedural flow; the earphone path stops only earphone detection.
        if (DeviceTypeEnum.from(deviceType) == DeviceTypeEnum.EARPHONE) {
            EarphoneManager.getInstance().stopDetect()
        } else {
            BackgroundDetectManager.getSharedInstance().cancelDetect()
            ForegroundDetectManager.getInstance().reset()
            ProceduralUtils.stopDetect()
        }
    }

    /**
     * startTime is shared by all detections, so reportStopDiag measures from the latest
     * reportStartDiag; before any start it is 0 and the duration equals the current epoch time.
     */
    object Reporter {
        // 诊断开始时间
        private var startTime: Long = 0

        fun reportStopDiag() {
            val diagTime = System.currentTimeMillis() - startTime
            EventReporter.Builder("diag_type", "stop_diag")
                .setLogMap("time", DateUtils.formatCurrentTime())
                .setLogMap("duration", diagTime.toString())
                .report()
        }

        fun reportHistoryItems(items: String) {
            EventReporter
                .Builder("diag_type", "diag_history_items")
                .setLogMap("item_info", items)
                .report()
        }

        fun reportOnsiteItems(items: String) {
            EventReporter
                .Builder("diag_type", "diag_onsite_items")
                .setLogMap("item_info", items)
                .report()
        }

        /**
         * connect_type is always logged as "0" here; the request's real connect type is logged by
         * reportRequestDiag.
         */
        fun reportStartDiag(detectType: Int) {
            EventReporter.Builder("diag_type", "start_diag").setLogMap(
                "time",
                DateUtils.formatCurrentTime()
            )
                .setLogMap("detect_Type", detectType.toString())
                .setLogMap("connect_type", "0")
                .report()

            // Set after the start event is reported, so the measured duration begins here.
            startTime = System.currentTimeMillis()
        }

        fun reportDistributeDiag() {
            EventReporter
                .Builder("diag_type", "distribute_diag")
                .report()
        }

        fun reportRequestDiag(detectType: Int, connectType: Int, items: String) {
            EventReporter
                .Builder("diag_type", "request_diag")
                .setLogMap("item_info", items)
                .setLogMap("detect_Type", detectType.toString())
                .setLogMap("connect_type", connectType.toString())
                .report()
        }
    }
}
