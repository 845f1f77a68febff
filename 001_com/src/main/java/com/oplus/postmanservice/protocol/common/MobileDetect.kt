/*
 * Runs a device detection for a signed request and relays its results. handle passes the signature
 * gate, then doCommand builds a DetectCommand from either the categories form or the plain form,
 * and startDetect subscribes to DetectRepairManager's detect stream. Each in-progress result has
 * its chart strings parsed into JSON and duplicate items dropped, then is sent to the peer and
 * added to the unified result. The completing result instead goes to the listener and ends the
 * subscription. Errors become numeric codes for the listener, and Reporter shares a start time
 * between its start and finish events.
 */
package com.oplus.postmanservice.protocol.common

import android.os.RemoteException
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.DateUtils
import com.oplus.postmanservice.common.utils.DetectFilter
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.detectrepair.api.DetectRepairException
import com.oplus.postmanservice.detectrepair.api.requst.CategorieInfo
import com.oplus.postmanservice.detectrepair.api.requst.DetectCommand
import com.oplus.postmanservice.detectrepair.api.requst.NewDetectCommand
import com.oplus.postmanservice.detectrepair.api.result.DetectResult
import com.oplus.postmanservice.detectrepair.host.DetectRepairManager
import com.oplus.postmanservice.protocol.DataHandler
import com.oplus.postmanservice.protocol.exception.HandleException
import com.oplus.postmanservice.protocol.listener.MobileDetectListener
import com.oplus.postmanservice.protocol.utils.UnifyResultStructure
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeoutException
import org.apache.commons.text.StringEscapeUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Handle mobile detect processing.
 */
class MobileDetect(private val listener: MobileDetectListener?) : BaseSignProtocol() {
    /**
     * Current detect subscription. startDetect disposes the previous one before replacing it, and
     * a completed result disposes it.
     */
    private var mDisposable: Disposable? = null

    object Error {
        const val ERROR_START_PLUGIN_TIMEOUT: Int = -2
        const val ERROR_START_PLUGIN_TIMEOUT_MSG = "start plugin timeout"
        const val ERROR_EXECUTE_PLUGIN: Int = -1
        const val ERROR_EXECUTE_PLUGIN_MSG = "execute plugin error"
        const val ERROR_UNKNOW: Int = 0
        const val ERROR_UNKNOW_MSG = "unknown error"
        const val ERROR_DETECT: Int = -3
        const val ERROR_DETECT_MSG = "detect error"
    }

    /**
     * Maps the failure type to a code: TimeoutException gives -2, RemoteException -1,
     * DetectRepairException -3, and anything else 0. With no listener, only the log happens.
     */
    private fun detectError(throwable: Throwable) {
        Log.e(TAG, "detectError:$throwable")
        if (listener != null) {
            when (throwable) {
                is TimeoutException -> {
                    listener.onDetectError(
                        Error.ERROR_START_PLUGIN_TIMEOUT,
                        Error.ERROR_START_PLUGIN_TIMEOUT_MSG
                    )
                }
                is RemoteException -> {
                    listener.onDetectError(
                        Error.ERROR_EXECUTE_PLUGIN,
                        Error.ERROR_EXECUTE_PLUGIN_MSG
                    )
                }
                is DetectRepairException -> {
                    listener.onDetectError(
                        Error.ERROR_DETECT,
                        Error.ERROR_DETECT_MSG
                    )
                }
                else -> {
                    listener.onDetectError(
                        Error.ERROR_UNKNOW,
                        Error.ERROR_UNKNOW_MSG
                    )
                }
            }
        }
    }

    /**
     * Detect completed, tell listener by invoking method [MobileDetectListener.onDetectCompleted]:
     * Detect in progress, send detect result to itop.
     */
    internal fun detectSuccess(
        result: String, completed: Boolean,
        dataHandler: DataHandler
    ) {
        // Turns the raw result into a JsonObject carrying command mobile_detect_result.
        val resultJson = result.toJsonObject(
            "command"
                    to COMMAND_MOBILE_DETECT_RESULT)
        // Charts are parsed before duplicates are removed. Both steps only rewrite diag_data and
        // log on failure, so a malformed result is still sent.
        transformCharts(resultJson)
        removeRedundant(resultJson)
        // The completing result is not sent through dataHandler; the listener receives the raw
        // string, not the cleaned JSON.
        if (completed) {
            mDisposable?.dispose()
            listener?.onDetectCompleted(result)
            Reporter.reportDiagnosisFinished()
        } else {
            dataHandler.sendWithPre(resultJson, true)
            UnifyResultStructure.addToTotalResult(resultJson)
        }
    }

    private fun doCommand(
        protocol: String, dataHandler: DataHandler
    ) {
        // These lists are filled only for the categories form, and a non-empty categoryIds later
        // marks that this form was used.
        val detecting_num: ArrayList<String> = ArrayList()
        val categoryIds: ArrayList<String> = ArrayList()
        val categoryInfos: ArrayList<CategorieInfo> = ArrayList()
        var command = DetectCommand(categoryIds, null, null)
        val jsonObject = JSONObject(protocol)
        var newDetectCommand: NewDetectCommand? = null
        // A plain text search: any request containing the word categories, even inside a value, is
        // read as a NewDetectCommand.
        if (protocol.contains(NEW_COMMAND_MOBILE_TAG)) {
            newDetectCommand = Gson().fromJson(
                protocol, NewDetectCommand::class.java
            )
            // Each category contributes its id, its detectingNum entries and itself. For example,
            // A with [1,2] and B with [3] give ids [A,B] and detecting numbers [1,2,3].
            for (categorieInfo in newDetectCommand.categories) {
                categoryIds.add(categorieInfo.id)
                detecting_num.addAll(categorieInfo.detectingNum)
                categoryInfos.add(categorieInfo)
            }
            command.detectingNum = detecting_num
        } else {
            command = Gson().fromJson(
                protocol,
                DetectCommand::class.java
            )
        }
        // In the categories form the listener gets a fresh command holding only the ids, plus the
        // parsed new command. The plain form passes the command itself and null.
        if (categoryIds.isNotEmpty()) {
            listener?.onDetectStart(
                DetectCommand(categoryIds, null, null),
                newDetectCommand
            )
        } else {
            listener?.onDetectStart(command, newDetectCommand)
        }

        // Only the exact string true sets the flag; a missing key gives an empty string and leaves
        // the command's default.
        if (jsonObject.optString("afterRepairState") == "true") {
            command.afterRepairState = true
        }
        startDetect(dataHandler, command, categoryInfos)
        // The start event records the current detect type's ordinal and the command's connectType.
        Reporter.reportDiagnosisStarted(DetectFilter.getCurrentDetectType().ordinal, command.connectType)
    }

    /**
     * Parse the chart data string into a json array or object and put it into [item].
     */
    private fun parseChart(chartData: String, item: JsonObject): Boolean {
        // Returns false only on a Gson syntax error. Text starting with neither bracket leaves
        // item untouched yet returns true, so no unescape retry follows. On success the string
        // chart_data is replaced by the parsed structure.
        return try {
            if (chartData.startsWith("[")) {
                val jsonArray = JsonParser.parseString(chartData).asJsonArray
                item.add(CHART_DATA, jsonArray)
            } else if (chartData.startsWith("{")) {
                val jsonObject = JsonParser.parseString(chartData).asJsonObject
                item.add(CHART_DATA, jsonObject)
            }
            true
        } catch (e: JsonSyntaxException) {
            Log.e(TAG, "transformChartsDate error: $e")
            false
        }
    }

    /**
     * Keeps the first item for each item_no and drops later ones, preserving order; for example,
     * items 7, 8, 7 become 7, 8. A missing diag_data array or item_no throws and is caught before
     * the add, leaving json unchanged.
     */
    private fun removeRedundant(json: JsonObject) {
        try {
            val jsonArray = json.getAsJsonArray(DIAG_DATA)
            val result = JsonArray()
            val ids: HashSet<String> = HashSet()
            for (i in 0 until jsonArray.size()) {
                val jsonObject: JsonObject = jsonArray[i].asJsonObject
                if (ids.add(jsonObject.get(ITEM_NO).asString)) {
                    result.add(jsonObject)
                }
            }
            json.add(DIAG_DATA, result)
        } catch (e: Exception) {
            Log.e(TAG, "removeRedundant() error! $e")
        }
    }

    private fun startDetect(
        dataHandler: DataHandler,
        command: DetectCommand,
        idInfoList: ArrayList<CategorieInfo>
    ) {
        // A new request replaces any running subscription, so results of the old detection stop
        // reaching this handler.
        mDisposable?.dispose()
        mDisposable = DetectRepairManager.getInstance().detect(command)
            .subscribe({ result: DetectResult ->
                if (result is DetectResult.Success) {
                    // Progress goes to the listener only for the categories form, where idInfoList
                    // is non-empty.
                    if (idInfoList.isNotEmpty()) {
                        listener?.onProgress(result.result)
                    }
                    detectSuccess(
                        result.result, result.completed,
                        dataHandler
                    )
                } else if (result is DetectResult.Cancel) {
                    listener?.onDetectCancel()
                }
            }) { throwable: Throwable -> detectError(throwable) }
    }

    /**
     * <p>Function: find the [CHARTS] arrays in the diag data of the detect result
     * and turn their chart data strings into json structures.<p>
     * @param json the detect data in json.
     */
    private fun transformCharts(json: JsonObject) {
        try {
            val jsonArray: JsonArray = json.getAsJsonArray(DIAG_DATA)
            for (i in 0 until jsonArray.size()) {
                val jsonObject: JsonObject = jsonArray[i].asJsonObject
                // This takes the element's JSON text, so only an array under charts starts with
                // "["; a missing charts gives an empty string and is skipped.
                val chartData: String = jsonObject.get(CHARTS)?.toString() ?: ""
                if (chartData.startsWith("[")) {
                    val subArray: JsonArray =
                        jsonObject.getAsJsonArray(CHARTS)
                    transformChartsData(subArray)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "transformChartData error:$e")
        }
    }

    private fun transformChartsData(jsonArray: JsonArray) {
        try {
            for (i in 0 until jsonArray.size()) {
                val arrayObject: JsonObject =
                    jsonArray[i].asJsonObject
                val chartElement = arrayObject.get(CHART_DATA)
                // Entries whose chart_data is absent or not a primitive, such as charts already
                // parsed, are left as they are.
                if (chartElement == null || !chartElement.isJsonPrimitive) continue
                var chartData: String = chartElement.asString
                // When direct parsing fails, the string is treated as escaped. unescapeJson
                // repeats until no backslash is left, quotes wrapped around braces are stripped,
                // and parsing is tried once more with its result ignored.
                if (!parseChart(chartData, arrayObject)) {
                    while (chartData.indexOf('\\') >= 0) {
                        chartData = StringEscapeUtils.unescapeJson(chartData)
                    }
                    chartData = chartData.replace(Regex("\"\\{"), "{")
                    chartData = chartData.replace(Regex("\\}\""), "}")
                    parseChart(chartData, arrayObject)
                }
            }
        } catch (e: JSONException) {
            Log.e(TAG, "transformChartsDate error: $e")
        }
    }

    @Throws(HandleException::class)
    override fun handle(
        protocol: String, protocolVersion: String, dataHandler: DataHandler
    ) {
        // Throws when the signature is unverified, so doCommand is reached only for verified
        // requests.
        super.handle(protocol, protocolVersion, dataHandler)
        Log.d(TAG, "handle: $protocol")
        doCommand(protocol, dataHandler)
    }

    override fun protocolKey(): String {
        return COMMAND_MOBILE_DETECT
    }

    companion object {
        private const val TAG = "MobileDetect"
        private const val COMMAND_MOBILE_DETECT = "mobile_detect"
        const val COMMAND_MOBILE_DETECT_RESULT = "mobile_detect_result"

        private const val DIAG_DATA = "diag_data"
        private const val CHART_DATA = "chart_data"
        private const val CHARTS = "charts"
        private const val ITEM_NO = "item_no"

        private const val NEW_COMMAND_MOBILE_TAG = "categories"
    }

    /**
     * mStartTime is set by reportDiagnosisStarted and read by reportDiagnosisFinished, so duration
     * runs from the latest start. Before any start, the duration equals the full current time in
     * milliseconds.
     */
    object Reporter {
        private var mStartTime: Long = 0
        fun reportDiagnosisFinished() {
            val diagnoseDuration = System.currentTimeMillis() - mStartTime
            EventReporter.Builder(
                "diag_type",
                "stop_diag"
            ).setLogMap(
                "time",
                DateUtils.formatCurrentTime()
            ).setLogMap(
                "duration",
                diagnoseDuration.toString()
            ).report()
        }

        fun reportDiagnosisStarted(type: Int, connectType: Int) {
            EventReporter.Builder(
                "diag_type",
                "start_diag"
            ).setLogMap(
                "time",
                DateUtils.formatCurrentTime()
            ).setLogMap(
                "detect_Type",
                type.toString()
            ).setLogMap(
                "connect_type",
                connectType.toString()
            ).report()
            mStartTime = System.currentTimeMillis()
        }
    }
}
