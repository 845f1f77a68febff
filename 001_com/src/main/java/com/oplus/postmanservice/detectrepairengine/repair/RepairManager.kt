/*
 * Runs phone repair items one at a time by creating their task classes through reflection, and
 * sends each item's result and the final list as JSON to an ICommandCallback. Earphone repairs are
 * handed to EarphoneManager. The single shared instance reads repair_item_config.xml from assets
 * once, when it is built, into repairInfos. That map links each item id to a module, task name and
 * type, and it sets the run order. Reporter logs the request, distribute and response events, plus
 * the time elapsed from request to response.
 */
package com.oplus.postmanservice.detectrepairengine.repair

import android.content.Context
import android.util.Xml
import com.google.gson.Gson
import com.oplus.postmanservice.common.utils.CommonUtils
import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.DetectFilter
import com.oplus.postmanservice.common.utils.FileUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.toJson
import com.oplus.postmanservice.detect.IIotRepairListener
import com.oplus.postmanservice.detectrepairengine.ICommandCallback
import com.oplus.postmanservice.detectrepairengine.repair.bean.RepairInfo
import com.oplus.postmanservice.earphone.EarphoneManager
import com.oplus.postmanservice.repair.RepairTask
import com.oplus.postmanservice.repair.listener.IRepairListener
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class RepairManager {
    /**
     * LinkedHashMap keeps the XML order, and filterRepairItems uses that order. An id that appears
     * twice in the config overwrites the earlier entry but keeps its first position.
     */
    private val repairInfos = LinkedHashMap<String, RepairInfo>()

    init {
        // A parse or IO error is logged and leaves the map partly or wholly empty. Items without
        // an entry are then reported as FAILED with "not configured".
        initConfig()
    }

    /**
     * Blocks the calling thread for the whole run, because items run one after another and each
     * waits on its own latch. Manual items wait with no time limit.
     */
    fun repair(detectType: Int, repairItems: List<RepairItemInfo>, resultCallBack: ICommandCallback) {
        Reporter.reportRequestItems(detectType, "mobile", repairItems)
        val finalRepairItems = filterRepairItems(repairItems)
        Reporter.reportDistribute()
        val repairResults = ArrayList<RepairResult>()
        finalRepairItems.forEach {
            val countDownLatch = CountDownLatch(1)
            // Cleared by the listener once the task has reported its result
            var refId: String? = it.id
            // Set under the repairResults lock once the 5000 ms wait has expired
            var timedOut = false
            try {
                val repairInfo = repairInfos[it.id]
                if (repairInfo != null) {
                    // For example, module "wifi" and task name "ResetTask" give
                    // com.oplus.postmanservice.wifi.repair.ResetTask.
                    val clName =
                        String.format("com.oplus.postmanservice.%s.repair.%s", repairInfo.module, repairInfo.taskName)
                    val cl = Class.forName(clName)
                    // The task class needs a public constructor taking (Context, String, HashMap,
                    // IRepairListener). If there is none, NoSuchMethodException is thrown, which
                    // is a ReflectiveOperationException and is caught below.
                    val constructor = cl.getConstructor(
                        Context::class.java,
                        String::class.java,
                        HashMap::class.java,
                        IRepairListener::class.java
                    )
                    val repairListener = object : IRepairListener {
                        override fun onRepairResult(name: String, result: String) {
                            // The same lock guards timedOut and reportResult. A result is
                            // therefore either fully recorded before the timeout verdict or
                            // dropped after it, never added alongside a FAILED for the same item.
                            synchronized(repairResults) {
                                // A result arriving after the wait has expired is dropped, since
                                // the item is reported as FAILED instead.
                                if (timedOut) {
                                    return
                                }
                                // Only a result named after this item clears refId. A result under
                                // another name is still reported, but this item stays unanswered
                                // and may also get FAILED.
                                if (refId == name) {
                                    refId = null
                                }
                                reportResult(
                                    repairItems,
                                    repairResults,
                                    RepairResult(name, result),
                                    resultCallBack
                                )
                            }
                            countDownLatch.countDown()
                        }
                    }
                    // as? yields null when the class is not a RepairTask, so nothing runs. A
                    // constructor that throws surfaces as InvocationTargetException, which the
                    // catch below handles.
                    val task = constructor.newInstance(ContextUtils.getContext(),
                        it.id,
                        it.para,
                        repairListener) as? RepairTask
                    if (task != null) {
                        // execute runs on its own thread so this thread can wait on the latch,
                        // with a 5000 ms limit for non-manual items.
                        Thread { task.execute() }.start()
                        if (repairInfo.isManualRepair()) {
                            countDownLatch.await()
                        } else {
                            if (!countDownLatch.await(5000, TimeUnit.MILLISECONDS)) {
                                synchronized(repairResults) { timedOut = true }
                            }
                        }
                    }
                }
            } catch (e: ReflectiveOperationException) {
                Log.e("RepairManager", "create RepairTask(${it.id}) fail", e)
            }
            val repairInfo = repairInfos[it.id]
            if (repairInfo != null) {
                // This also covers configured items whose class can't be created, or whose class
                // is not a RepairTask: nothing clears refId, so a non-manual item gets FAILED.
                // Items missing from the config are reported as FAILED below.
                if (!repairInfo.isManualRepair() && refId != null) {
                    Log.e("RepairManager", "${it.id} repair fail")
                    reportResult(
                        repairItems,
                        repairResults,
                        RepairResult(it.id, "FAILED"),
                        resultCallBack
                    )
                }
            } else {
                Log.e("RepairManager", "${it.id} not configured")
                reportResult(
                    repairItems,
                    repairResults,
                    RepairResult(it.id, "FAILED"),
                    resultCallBack
                )
            }
            // Runs after every item, whether it succeeded, failed, timed out or was never
            // configured.
            DetectFilter.resetIdleStatus()
        }
    }

    /**
     * Returns at once and reports through the listener. Each onRepairResult sends one status, and
     * onFinish sends the collected list, so completion depends on onFinish rather than on counting
     * results.
     */
    fun repairIot(detectType: Int, deviceType: String?, repairIds: List<String>, resultCallBack: ICommandCallback) {
        Reporter.reportRequest(detectType, deviceType, repairIds.toTypedArray().contentToString())
        val results = ArrayList<RepairResult>()
        EarphoneManager.getInstance()
            .repair(repairIds, object : IIotRepairListener {
                override fun onRepairResult(result: String) {
                    // Gson maps the JSON keys repair_item and result onto RepairResult through its
                    // SerializedName annotations.
                    val repairResult = Gson().fromJson(result, RepairResult::class.java)
                    results.add(repairResult)
                    resultCallBack.onStatus(
                        RepairProcessResultContainer(
                            CommonUtils.getVersionName(ContextUtils.getContext()),
                            repairResult
                        ).toJson()
                    )
                }

                override fun onFinish() {
                    resultCallBack.onData(
                        RepairResultContainer(
                            CommonUtils.getVersionName(ContextUtils.getContext()),
                            results
                        ).toJson()
                    )
                    Reporter.reportResponse(results.toString())
                }
            })
    }

    // Configured items come first in config order, the remaining requested items follow
    private fun filterRepairItems(repairItems: List<RepairItemInfo>): ArrayList<RepairItemInfo> {
        val finalRepairItems = ArrayList<RepairItemInfo>()
        repairInfos.keys.forEach { key ->
            for (item in repairItems) {
                if (key == item.id) {
                    finalRepairItems.add(item)
                    break
                }
            }
        }
        // If every requested item is configured, the reordered list is already complete.
        if (finalRepairItems.size == repairItems.size) {
            return finalRepairItems
        }
        repairItems.forEach {
            // contains uses data class equality on id and para. A later item equal to one already
            // kept is dropped, while the same id with different para is added at the end.
            if (!finalRepairItems.contains(it)) {
                finalRepairItems.add(it)
            }
        }
        return finalRepairItems
    }

    /**
     * Every call sends one status. When the result count reaches the requested count, it also
     * sends the full list through onData and logs the response. With 3 requested items, the third
     * result triggers onData with all three results.
     */
    private fun reportResult(
        repairItems: List<RepairItemInfo>,
        repairResults: ArrayList<RepairResult>,
        result: RepairResult,
        resultCallBack: ICommandCallback
    ) {
        repairResults.add(result)
        resultCallBack.onStatus(
            Gson().toJson(
                RepairProcessResultContainer(
                    CommonUtils.getVersionName(ContextUtils.getContext()),
                    result
                )
            )
        )
        if (repairItems.size == repairResults.size) {
            resultCallBack.onData(
                Gson().toJson(
                    RepairResultContainer(
                        CommonUtils.getVersionName(ContextUtils.getContext()),
                        repairResults
                    )
                )
            )
            Reporter.reportResponse(repairResults.toString())
        }
    }

    private fun initConfig() {
        var inputStream: InputStream? = null
        try {
            inputStream = ContextUtils.getContext().resources.assets.open("repair_item_config.xml")
            val parser: XmlPullParser = Xml.newPullParser()
            parser.setInput(inputStream, null)
            var eventType = parser.eventType

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only <repair> start tags are read, and all other events are skipped.
                if (eventType == XmlPullParser.START_TAG && "repair" == parser.name) {
                    parseRepairItem(parser)
                }
                eventType = parser.next()
            }
        } catch (e: XmlPullParserException) {
            Log.e("RepairManager", "initConfig XmlPullParser ", e)
        } catch (e: IOException) {
            Log.e("RepairManager", "initConfig IO ", e)
        } finally {
            FileUtils.closeStream(inputStream)
        }
    }

    private fun parseRepairItem(parser: XmlPullParser) {
        // All four attributes are required. A missing id fails the non-null String assignment, and
        // a missing task_name, module or type fails at !!. In each case a NullPointerException is
        // thrown, which initConfig does not catch.
        val id: String = parser.getAttributeValue(null, "id")
        val name = parser.getAttributeValue(null, "task_name")
        val module = parser.getAttributeValue(null, "module")
        val type = parser.getAttributeValue(null, "type")
        repairInfos[id] = RepairInfo(id, name!!, module!!, type!!)
    }

    /**
     * Both repair and repairIot share this object. lastRequestTime is overwritten by every
     * reportRequest, so each duration counts from the most recent request of either kind.
     */
    object Reporter {
        private var lastRequestTime = 0L

        fun reportRequest(detectType: Int, deviceType: String?, repairItemsStr: String) {
            lastRequestTime = System.currentTimeMillis()
            EventReporter.Builder("repair_type", "request_repair")
                .setLogMap("repair_info", repairItemsStr)
                .setLogMap("detect_Type", detectType.toString())
                .setLogMap("device_type", deviceType)
                .report()
        }

        fun reportRequestItems(detectType: Int, deviceType: String?, repairItems: List<RepairItemInfo>) {
            val items = ArrayList<String>()
            repairItems.forEach{
                items.add(it.id)
            }
            reportRequest(detectType, deviceType, items.toTypedArray().contentToString())
        }

        fun reportDistribute() {
            EventReporter.Builder("repair_type", "distribute_repair")
                .report()
        }

        fun reportResponse(result: String) {
            // Example: a request at 1000 ms and a response at 4500 ms give a duration of 3500.
            val time = System.currentTimeMillis() - lastRequestTime
            EventReporter.Builder("repair_type", "response_repair")
                .setLogMap("repair_result", result)
                .setLogMap("duration", time.toString())
                .report()
        }
    }

    companion object {
        /**
         * The first getInstance call builds the manager and parses the config. Concurrent first
         * calls all receive the same instance.
         */
        private val sInstance: RepairManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RepairManager()
        }

        fun getInstance() = sInstance
    }
}
