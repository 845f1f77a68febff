/*
 * Runs background diagnosis items grouped into detection modules, in an order set by their
 * dependencies. The module config is loaded once on a pool thread and shared by every caller
 * through the singleton. startDetect picks the modules that hold requested items and reads
 * priorities from DependencyQuery after propagating them from executors with empty byDependencies.
 * It first runs any unrequested dependency items on a separate thread, then starts modules from
 * the highest priority down to zero. Wrapped listeners store dependency results in
 * DependencyQuery's results map, release per-level latches and remove finished items from the list
 * that a five-minute timer reports as timed out.
 */
package com.oplus.postmanservice.detectrepairengine.detect.history

import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils
import com.oplus.postmanservice.detect.IDetectCompleteListener
import com.oplus.postmanservice.detect.dependency.DependencyInfo
import com.oplus.postmanservice.detect.dependency.DependencyQuery
import com.oplus.postmanservice.detect.result.DiagnosisData
import com.oplus.postmanservice.detect.result.DiagnosisResult
import com.oplus.postmanservice.detect.result.ErrorData
import com.oplus.postmanservice.detectrepairengine.detect.DetectModuleFactory
import com.oplus.postmanservice.detectrepairengine.detect.background.BackgroundDetectItemsConfigParse
import java.util.Collections
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class BackgroundDetectManager {
    /**
     * Replaced once by the loader task and read by getDetections after the latch opens or its
     * one-second wait runs out, so a slow load leaves callers with the empty list.
     */
    private var detections: List<BackgroundDetection> = emptyList()
    /**
     * A count of 1 means the config has not finished loading; it drops to 0 exactly once, after
     * detections is assigned.
     */
    private val configLatch = CountDownLatch(1)

    object Reporter {
        // Sends a diag_timeout event whose item_info is the string form of the timed-out id list.
        fun reportTimeout(items: String) {
            EventReporter.Builder(
                "diag_type",
                "diag_timeout"
            )
                .setLogMap("item_info", items).report()
        }

    }

    companion object {
        private const val TAG = "BackgroundDetectManager"
        /**
         * ONE_MINUTE and TEN_SECOND are seconds for latch waits, while FIVE_MINUTE is in
         * milliseconds for Timer.schedule (300000 ms is five minutes).
         */
        private const val ONE_MINUTE = 60L
        private const val TEN_SECOND = 10L
        private const val FIVE_MINUTE = 300000L
        private const val DEPENDENCY_THREAD_NAME = "dependency"

        /**
         * SYNCHRONIZED mode makes concurrent first callers all receive the same instance.
         */
        private val instanceLazy: kotlin.Lazy<BackgroundDetectManager> =
            kotlin.lazy(kotlin.LazyThreadSafetyMode.SYNCHRONIZED) { BackgroundDetectManager() }

        val instance: BackgroundDetectManager
            get() = getSharedInstance()

        fun getSharedInstance(): BackgroundDetectManager { return instanceLazy.value }
    }

    fun startConfigLoad() {
        // A load is only submitted while the latch is still closed; after the config is loaded,
        // further calls do nothing.
        if (configLatch.count > 0) {
            TaskThreadPoolUtils.getInstance().execute {
                detections = BackgroundDetectItemsConfigParse().loadConfig()
                configLatch.countDown()
            }
        }
    }

    fun getDetections(): List<BackgroundDetection> {
        startConfigLoad()
        // Waits at most one second, and the result of the wait is ignored, so an unfinished load
        // returns whatever list is current.
        configLatch.await(1, TimeUnit.SECONDS)
        return detections
    }

    /**
     * get all detection item ids
     * @return id list
     */
    fun collectItemNames(): List<String> {
        // Flattens ids in config order, keeping duplicates if two modules list the same id.
        val result = mutableListOf<String>()
        getDetections().forEach { detection ->
            detection.detectionIdList.forEach { item ->
                result.add(item.id)
            }
        }
        return result
    }

    /**
     * Registers every module's full id list with DependencyQuery, even modules with no requested
     * item, then keeps only the requested items. Example: module A with items a1 and a2 and
     * detectItems [a2] gives A -> [a2], and modules with no match are left out.
     */
    fun filterDetections(detectItems: List<String>): HashMap<String, BackgroundDetection> {
        val detectModuleConfig = getDetections()
        val targetModules = hashMapOf<String, BackgroundDetection>()

        detectModuleConfig.forEach { detection ->
            val ids = mutableListOf<String>()
            detection.detectionIdList.forEach { item ->
                ids.add(item.id)
            }
            DependencyQuery.instance.registerItems(detection.name, ids)
            /*
             * Confirm whether the detection item exists in the array
             * if exists, query the module detect items
             */
            val targetItems = mutableListOf<BackgroundDetectionItem>()
            detection.detectionIdList.forEach { item ->
                if (detectItems.contains(item.id)) {
                    targetItems.add(item)
                }
            }

            // if exist module items, query module config
            if (targetItems.isNotEmpty()) {
                targetModules[detection.name] = BackgroundDetection(
                    detection.name,
                    detection.classPrefix,
                    targetItems
                )
            }
        }
        return targetModules
    }

    private fun executeDetectionByPriority(
        executeInfoList: List<ItemExecuteInfo>,
        resultListener: IDetectCompleteListener<DiagnosisData>
    ) {
        // An empty list has no maximum, so nothing runs and no listener is called.
        val maxPriority = executeInfoList.maxOfOrNull { it.priority } ?: return
        // Levels run from highest to lowest, for example 2, 1 and then 0. A level only moves on
        // after its own wait, so dependents start after the items they rely on have reported or
        // timed out.
        for (priority in maxPriority downTo 0) {
            val items = executeInfoList.filter { it.priority == priority }
            Log.i(TAG, "startExecute detection: priority=$priority detail=$items")
            // Only levels above zero wait, so only they need the item count for their latch.
            var detectItemsNum = 0
            if (priority > 0) {
                items.forEach {
                    detectItemsNum += it.items.size
                }
            }
            val latch = CountDownLatch(1)
            // Snapshot of the results map size before this level starts, so only entries added
            // afterwards count. Example: if the map holds 3 entries and the level has 4 items, the
            // latch opens once the map reaches 7.
            val onCommitFinished = DependencyQuery.instance.getResultsMap().size //获取依赖结果映射的个数
            items.forEach {
                val listener = object : IDetectCompleteListener<DiagnosisData> {
                    override fun onComplete(result: List<DiagnosisData>) {
                        val resultString = StringBuilder()
                        for (data in result) {
                            resultString.append(data.itemNo)
                            resultString.append(" ")
                        }
                        Log.i(TAG, "detect finished: $resultString")
                        // 如果该优先级是被别的检测项依赖的，那么将结果返回到依赖map中
                        if (priority > 0) {
                            val resultsMap = DependencyQuery.instance.getResultsMap()
                            for (data in result) {
                                // A result without an itemNo is stored under the empty-string key.
                                resultsMap[data.itemNo ?: ""] = data
                            }

                            if (resultsMap.size - onCommitFinished >= detectItemsNum) {
                                latch.countDown()
                            }
                        }
                        // Every result is passed on to the caller, whatever its priority.
                        resultListener.onComplete(result)
                    }
                }
                // Each module of the level starts on its own thread, so modules of the same level
                // run in parallel.
                startModuleThread(it.name, it.prefix, it.items, listener)
            }
            // 优先级大于0，代表被依赖了，等待依赖结果提交
            if (priority > 0) {
                // 等待 1 分钟， 无论超时与否，都结束等待
                latch.await(ONE_MINUTE, TimeUnit.SECONDS)
                Log.d(TAG, "startDetect: wait for priority $priority done")
            }
        }
    }

    // 获取依赖的、但未被选择的检测项
    private fun getUnselectedDependencyItems(detectItems: List<String>): List<String> {
        // Collects ids from every dependency list that were not requested; an id needed by several
        // executors appears once per list.
        val results = mutableListOf<String>()
        DependencyQuery.instance.getDependenciesMap().forEach { (_, items) ->
            items.forEach { item ->
                if (!detectItems.contains(item)) {
                    results.add(item)
                }
            }
        }
        return results
    }

    /**
     * Runs the given dependency items and counts down the latch once enough distinct ids have
     * reported, which lets startDetect stop waiting early.
     */
    private fun executeDependency(detectItems: List<String>, countDownLatch: CountDownLatch) {
        val detections = getDetections()
        val targetModules = hashMapOf<String, BackgroundDetection>()

        // onComplete may be called from threads other than this one, so the set is synchronized.
        val completedItems = Collections.synchronizedSet(mutableSetOf<String>())
        val listener = object : IDetectCompleteListener<DiagnosisData> {
            override fun onComplete(result: List<DiagnosisData>) {
                // 存储结果，为其它模块提供服务
                val resultsMap = DependencyQuery.instance.getResultsMap()
                for (data in result) {
                    resultsMap[data.itemNo ?: ""] = data
                    completedItems.add(data.itemNo ?: "")
                }
                Log.i(TAG, "dependency complete ${resultsMap.keys}")
                // Only results delivered by these dependency modules count toward the threshold.
                // Entries already present from earlier work do not.
                if (completedItems.size >= detectItems.size) {
                    countDownLatch.countDown()
                }
            }
        }

        detections.forEach { detection ->
            /*
             * Confirm whether the detection item exists in the array
             * if exists, query the module detect items
             */
            val targetItems = mutableListOf<BackgroundDetectionItem>()
            detection.detectionIdList.forEach { item ->
                if (detectItems.contains(item.id)) {
                    targetItems.add(item)
                }
            }

            // if exist module items, query module config
            if (targetItems.isNotEmpty()) {
                targetModules[detection.name] = BackgroundDetection(
                    detection.name,
                    detection.classPrefix,
                    targetItems
                )
            }
            val ids = mutableListOf<String>()
            detection.detectionIdList.map { item -> ids.add(item.id) }
        }

        // Modules run one after another on the calling thread, because run is invoked directly
        // here.
        targetModules.forEach { (moduleName, moduleInfo) ->
            val itemIds =
                moduleInfo.detectionIdList.map(BackgroundDetectionItem::id)
            val detection = try {
                DetectModuleFactory
                    .getDetectModule(moduleName, moduleInfo.classPrefix, listener)
            } catch (exception: ClassNotFoundException) {
                Log.e(TAG, "startDetect: failed, detection $moduleName not found")
                reportInterrupted(itemIds, listener)
                // This return leaves only this lambda, so modules after a missing class still
                // run.
                return@forEach
            }

            // Both Exceptions and Errors become INTERRUPT results, so failed items still count
            // toward the latch threshold.
            try {
                detection.run(itemIds)
            } catch (exception: Exception) {
                Log.e(TAG, "module run exception: $moduleName ${exception.message}")
                reportInterrupted(itemIds, listener)
            } catch (error: Error) {
                Log.e(TAG, "module run error: $moduleName ${error.message}")
                reportInterrupted(itemIds, listener)
            }

        }
    }

    /**
     * Builds one INTERRUPT entry per id with the detect error code and delivers them all in a
     * single onComplete call; an empty id list still produces a call with an empty result.
     */
    private fun reportInterrupted(
        items: List<String>,
        listener: IDetectCompleteListener<DiagnosisData>
    ) {
        val result = arrayListOf<DiagnosisData>()

        items.forEach { id ->
            val data = DiagnosisData()
            data.itemNo = id
            data.diagnosisResult = DiagnosisResult.INTERRUPT.code
            val errorData = ErrorData()
            errorData.errorNo = ErrorData.ERROR_NO_DETECT_ERROR_CODE
            data.addErrorData(errorData)
            result.add(data)
        }

        listener.onComplete(result)
    }

    /**
     * Blocks the caller for up to ten seconds for dependencies, plus up to one minute for each
     * priority level above zero.
     */
    fun startDetect(
        detectItems: List<String>,
        resultListener: IDetectCompleteListener<DiagnosisData>,
    ) {
        val targetModules = filterDetections(detectItems)
        val executeInfoList = mutableListOf<ItemExecuteInfo>()
        // The list is shared with the timer thread and module result threads, so it is
        // synchronized.
        val timeOutList = Collections.synchronizedList(mutableListOf<String>())
        for (entry in targetModules) {
            val name = entry.key
            val detection = entry.value
            val items = mutableListOf<String>()
            detection.detectionIdList.forEach {
                items.add(it.id)
                // 根据会不会超时，来统计超时的检测项
                if (it.needTimeOut) {
                    timeOutList.add(it.id)
                }
            }
            // 初始化优先级为0
            executeInfoList.add(ItemExecuteInfo(name, detection.classPrefix, items, 0))
        }
        // onPrepare is called on each module before priorities are read from DependencyQuery; a
        // missing class is only logged here and is reported as interrupted later by
        // startModuleThread.
        executeInfoList.forEach { executeInfo ->
            try {
                val detection = DetectModuleFactory.getDetectModule(
                    executeInfo.name,
                    executeInfo.prefix,
                    resultListener
                )
                detection.onPrepare(executeInfo.items)
            } catch (exception: ClassNotFoundException) {
                Log.e(
                    TAG,
                    "startDetect: class not find ${executeInfo.name} ${executeInfo.prefix}"
                )
            }
        }
        val allExecutors = DependencyQuery.instance.getInfoMap()
        // 为每一个检测执行器计算优先级
        // 寻找入度为0的节点
        val indegreeZeroMap: MutableMap<String, DependencyInfo> = mutableMapOf()
        // Executors whose byDependencies is empty seed the propagation, which then assigns
        // priorities to the executors they depend on.
        allExecutors.forEach { entry ->
            val executorName = entry.key
            val info = entry.value
            if (info.byDependencies.isEmpty()) { //集合为空，没有依赖与其他节点
                indegreeZeroMap[executorName] = info //将其加入入度为0的map,然后挨个遍历,设置它所依赖的优先级
            }
        }

        for (dependencyInfo in indegreeZeroMap.values) {
            dependencyInfo.propagatePriority()
        }
        for (executeInfo in executeInfoList) {
            val dependencyInfo: DependencyInfo? =
                allExecutors[executeInfo.name] // 获取当前执行器的信息
            // Modules missing from the info map keep priority 0 and run in the last level, which
            // has no wait.
            if (dependencyInfo != null) {
                executeInfo.priority = dependencyInfo.priority
            } else {
                executeInfo.priority = 0
            }
        }

        // execute the dependency items
        val dependencyItems = getUnselectedDependencyItems(detectItems)
        Log.i(TAG, "execute dependency items:: $dependencyItems")
        if (dependencyItems.isNotEmpty()) {
            val latch = CountDownLatch(1)
            // Runs on a thread named "dependency"; after ten seconds startDetect goes on even if
            // those items have not finished.
            Thread({ executeDependency(dependencyItems, latch) }, DEPENDENCY_THREAD_NAME).start()
            // 最多同步执行10秒
            latch.await(TEN_SECOND, TimeUnit.SECONDS)
        }

        val listener = object : IDetectCompleteListener<DiagnosisData> {
            override fun onComplete(result: List<DiagnosisData>) {
                result.forEach {
                    // Removing an id that is not in the list changes nothing, so repeated or
                    // unlisted results are harmless.
                    timeOutList.remove(it.itemNo)
                }
                resultListener.onComplete(result)
            }
        }
        // 定时器规定时间内，规定项是否返回结果，不论结果是否完成，都调用结果回调接口
        addTimeoutTimer(timeOutList, listener)
        executeDetectionByPriority(executeInfoList, listener)
    }

    // 给定时间若还没有返回结果，就返回超时
    private fun addTimeoutTimer(
        timeOutItemList: MutableList<String>,
        resultListener: IDetectCompleteListener<DiagnosisData>
    ) {
        // Without any item that needs a timeout, no timer is created.
        if (timeOutItemList.isEmpty()) {
            return
        }
        // 定时器5分钟后触发，如果此时对应项目还未返回结果，就返回超时错误
        Timer().schedule(object : TimerTask() {
            override fun run() {
                // If every timed item has already reported, no event is sent, but onComplete below
                // still runs with an empty list.
                if (timeOutItemList.isNotEmpty()) {
                    Reporter.reportTimeout(timeOutItemList.toString())
                }
                val result = ArrayList<DiagnosisData>()
                Log.w(TAG, "timeout items: ${timeOutItemList}")
                // Module threads may remove ids while this loop runs, so iteration holds the
                // list's own lock.
                synchronized(timeOutItemList) {
                    timeOutItemList.forEach {
                        val timeOutTmp = DiagnosisData()
                        timeOutTmp.itemNo = it
                        timeOutTmp.diagnosisResult = DiagnosisResult.INTERRUPT.code
                        val errorData = ErrorData()
                        errorData.errorNo = ErrorData.ERROR_NO_DETECT_TIME_OUT_CODE
                        timeOutTmp.addErrorData(errorData)
                        result.add(timeOutTmp)
                    }
                }
                resultListener.onComplete(result)
            }
        }, FIVE_MINUTE)
    }

    private fun startModuleThread(
        moduleName: String,
        prefix: String,
        items: List<String>,
        listener: IDetectCompleteListener<DiagnosisData>
    ) {
        // The module is created on the calling thread; a missing class is reported as interrupted
        // right away, which also counts toward a waiting level's latch.
        val detection = try {
            DetectModuleFactory.getDetectModule(moduleName, prefix, listener)
        } catch (exception: ClassNotFoundException) {
            Log.e(TAG, "startDetect: failed, detection $moduleName not found")
            reportInterrupted(items, listener)
            return
        }

        // The thread is named after the module, and any failure during run is turned into
        // INTERRUPT results for all of its items.
        Thread(
            {
                try {
                    detection.run(items)
                } catch (exception: Exception) {
                    Log.w(TAG, "module run exception: $moduleName ${exception.message}", exception)
                    reportInterrupted(items, listener)
                } catch (error: Error) {
                    Log.w(TAG, "module run error: $moduleName ${error.message}", error)
                    reportInterrupted(items, listener)
                }
            },
            moduleName
        ).start()
    }

    // 取消检测，将依赖检测信息缓存清除
    fun cancelDetect() {
        // Only the shared dependency data is cleared here; module threads and any pending timer
        // started by startDetect keep running.
        Log.d(TAG, "cancel detect from client")
        DependencyQuery.instance.clear()
    }

}
