/*
 * Exposes detection, repair, cancellation and generic requests to a bound client through a plugin
 * service. Each call is handed to an engine manager, and the manager's callbacks are turned into
 * listener results. Every entry point except cancelDetect first maps a type value to
 * DetectTypeEnum and stores it in DetectFilter as the current detect status, before any work
 * starts. The deviceType decides whether phone or IoT manager paths are used. Detection outcomes
 * are logged as events through Reporter, keyed by the enum ordinal.
 */
package com.oplus.postmanservice.detectrepair.plugin

import android.content.Intent
import android.os.IBinder
import android.text.TextUtils
import com.google.gson.Gson
import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.ActivityUtils
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.DetectFilter
import com.oplus.postmanservice.common.utils.DetectTypeEnum
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.detectrepair.api.DetectRepairBinder
import com.oplus.postmanservice.detectrepair.api.IDetectRepair
import com.oplus.postmanservice.detectrepair.api.listener.DetectListener
import com.oplus.postmanservice.detectrepair.api.listener.RepairListener
import com.oplus.postmanservice.detectrepair.api.listener.RequestListener
import com.oplus.postmanservice.detectrepair.api.requst.DetectCommand
import com.oplus.postmanservice.detectrepair.api.requst.DeviceCommand
import com.oplus.postmanservice.detectrepair.api.requst.RepairCommand
import com.oplus.postmanservice.detectrepair.api.requst.RequestData
import com.oplus.postmanservice.detectrepair.api.result.DetectResult
import com.oplus.postmanservice.detectrepair.api.result.RepairResult
import com.oplus.postmanservice.detectrepair.plugin.request.RequestHelper
import com.oplus.postmanservice.detectrepairengine.ICommandCallback
import com.oplus.postmanservice.detectrepairengine.detect.DetectManager
import com.oplus.postmanservice.detectrepairengine.detect.foreground.DetectActivity
import com.oplus.postmanservice.detectrepairengine.detect.foreground.ForegroundDetectManager
import com.oplus.postmanservice.detectrepairengine.repair.RepairItemInfo
import com.oplus.postmanservice.detectrepairengine.repair.RepairManager
import com.oplus.postmanservice.detectrepairengine.detect.history.BackgroundDetectManager
import com.oplus.postmanservice.faulttree.FaultTreeEngine
import com.tencent.shadow.core.runtime.ShadowService

class DetectRepairService : ShadowService(), IDetectRepair {
    /**
     * Created once per service instance with this as its target and returned from every onBind, so
     * all clients reach the same IDetectRepair methods.
     */
    private val binder: DetectRepairBinder = DetectRepairBinder(this)

    override fun cancelDetect(deviceCommand: DeviceCommand) {
        Log.i(TAG, "cancelDetect")
        // A null deviceType is passed on as an empty string.
        DetectManager.getInstance().stopDetect(deviceCommand.deviceType ?: "")
    }

    override fun onBind(intent: Intent): IBinder {
        // The background item registry starts loading, then the fault tree engine, on every bind,
        // before the binder is returned; the registry goes first, so that a detection right after the
        // bind does not wait behind the fault tree's update on the one-thread task pool.
        BackgroundDetectManager.getSharedInstance().startConfigLoad()
        FaultTreeEngine.updateAsync()
        return binder
    }

    override fun detect(detectCommand: DetectCommand, listener: DetectListener) {
        Log.i(TAG, "detect: $detectCommand")
        // The !! throws NullPointerException when the type value has no matching enum entry,
        // before any filter state is set.
        val detectTypeEnum = DetectTypeEnum.from(detectCommand.detectType)!!
        DetectFilter.setDetectStatus(detectTypeEnum)
        DetectFilter.setAfterRepairState(detectCommand.afterRepairState)
        // Any non-null deviceType other than exactly "PHONE" takes the IoT path, which does not
        // pass on detectTypeEnum or connectType; a null deviceType counts as the phone.
        if (detectCommand.deviceType != null && "PHONE" != detectCommand.deviceType) {
            DetectManager.getInstance().startIotDetect(
                detectCommand.detectingNum,
                object : ICommandCallback {
                    override fun onData(data: String) {
                        listener.onResult(DetectResult.Success(data, true))
                        Reporter.report(detectTypeEnum.ordinal, "success")
                    }

                    override fun onStatus(data: String) {
                        listener.onResult(DetectResult.Success(data, false))
                    }

                    override fun onCancel() {
                        listener.onResult(DetectResult.Cancel())
                        Reporter.report(detectTypeEnum.ordinal, "cancel")
                    }
                })
            return
        }
        // A self-diagnosis with no item list while a DetectActivity exists does not start a new
        // run. It only relaunches the activity if items are still pending, and in either case the
        // listener gets no result.
        if (detectCommand.detectingNum.isEmpty()
            && detectTypeEnum == DetectTypeEnum.SELF_DIAGNOSIS
            && ActivityUtils.hasActivity(DetectActivity::class.java)
        ) {
            if (!ForegroundDetectManager.getInstance().getPendingDetectItems().isEmpty()) {
                val context = ContextUtils.getContext()
                DetectActivity.startDetectActivity(context)
            }
            return
        }

        DetectManager.getInstance().startDetect(
            detectCommand.detectingNum, detectTypeEnum, detectCommand.connectType,
            object : ICommandCallback {
                // Final data is flagged true and reported as success; status updates are flagged
                // false and not reported; cancellation sends Cancel and reports "cancel".
                override fun onData(data: String) {
                    listener.onResult(DetectResult.Success(data, true))
                    Reporter.report(detectTypeEnum.ordinal, "success")
                }

                override fun onStatus(data: String) {
                    listener.onResult(DetectResult.Success(data, false))
                }

                override fun onCancel() {
                    listener.onResult(DetectResult.Cancel())
                    Reporter.report(detectTypeEnum.ordinal, "cancel")
                }
            })
    }

    override fun repair(repairCommand: RepairCommand, listener: RepairListener) {

        // The repair type is taken from connectType, and the !! throws on a value with no matching
        // enum entry.
        val detectTypeEnum = DetectTypeEnum.from(repairCommand.connectType)!!
        DetectFilter.setDetectStatus(detectTypeEnum)
        // onCancel only calls the interface default, so a cancelled repair sends nothing to the
        // listener.
        val callback = object : ICommandCallback {
            override fun onData(data: String) {
                super.onData(data)

                listener.onResult(RepairResult.Success(data, true))
            }

            override fun onStatus(data: String) {
                super.onStatus(data)
                listener.onResult(RepairResult.Success(data, false))
            }

            override fun onCancel() {
                super.onCancel()
            }
        }
        // An empty or null deviceType, or exactly "mobile", selects the local repair path; detect
        // tests for "PHONE" instead.
        if (TextUtils.isEmpty(repairCommand.deviceType) || TextUtils.equals(
                repairCommand.deviceType,
                "mobile"
            )
        ) {
            val items = mutableListOf<RepairItemInfo>()
            repairCommand.repairItems.forEach {
                // Purely numeric ids pass through whole, with no parameters.
                if (it.toIntOrNull() != null) {
                    items.add(RepairItemInfo(it, mutableMapOf()))
                } else {
                    // Other entries may carry parameters as id#key:value;key:value; for example
                    // "7a#mode:fast;x:1" gives id "7a" and {mode=fast, x=1}, and any text after a
                    // second # is dropped.
                    val split = it.split("#")
                    if (split.size >= 2) {
                        val params = split[1].split(";")
                        val pMap = mutableMapOf<String, String>()
                        params.forEach { pa ->
                            val p = pa.split(":")
                            // Pairs without a colon are skipped, only the first two
                            // colon-separated parts are used, and a repeated key keeps its last
                            // value.
                            if (p.size > 1) {
                                pMap.put(p[0], p[1])
                            }
                        }

                        items.add(RepairItemInfo(split[0], pMap))
                    } else {
                        // A non-numeric entry without # becomes an id with no parameters.
                        items.add(RepairItemInfo(it, mutableMapOf()))
                    }
                }
            }
            RepairManager.getInstance().repair(detectTypeEnum.ordinal, items, callback)
        } else {
            // IoT repair receives the raw item strings, unparsed.
            RepairManager.getInstance().repairIot(
                detectTypeEnum.ordinal,
                repairCommand.deviceType,
                repairCommand.repairItems,
                callback
            )
        }
    }


    @Synchronized
    override fun request(command: String, data: String, listener: RequestListener) {
        Log.i(TAG, "request: $command")
        // data must be JSON matching RequestData; if it is malformed, Gson throws
        // JsonSyntaxException before the filter state changes.
        val requestData: RequestData = Gson().fromJson(data, RequestData::class.java)
        val detectTypeEnum = DetectTypeEnum.from(requestData.detectType)!!
        DetectFilter.setDetectStatus(detectTypeEnum)
        // Each call gets a new RequestHelper, which receives only the inner data payload.
        RequestHelper().request(command, requestData.data, listener)
    }

    object Reporter {
        private const val MODULE_NAME = "diag_type"
        private const val ACTION_NAME = "return_diag_result"
        private const val KEY = "detect_Type"
        /**
         * Builds one event with the detect type ordinal, connect_type always "0", the result word
         * and an error text that defaults to empty; reordering DetectTypeEnum changes the logged
         * type values.
         */
        fun report(
            detectType: Int,
            result: String,
            errorInfo: String = ""
        ) {
            EventReporter.Builder(MODULE_NAME, ACTION_NAME).setLogMap(KEY, detectType.toString())
                .setLogMap("connect_type", "0")
                .setLogMap("result", result)
                .setLogMap("error_info", errorInfo)
                .report()
        }
    }

    companion object {
        private const val TAG = "DetectRepairService"
    }
}
