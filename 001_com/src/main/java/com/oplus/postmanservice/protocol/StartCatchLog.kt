/*
 * Handles the start_catch_log request by asking OLC to begin capturing field diagnosis logs and
 * answering with a start_catch_log_result status. handle parses the JSON text, cancels any pending
 * timer and hands doTask to a worker thread. doTask continues only when the OLC status is 0. It
 * then starts the capture and polls until the status reads 1 or 5000 ms pass, whether the timer
 * flag is set or the elapsed-realtime deadline is reached. Each of its three branches ends in
 * sendMsg, which reports an event, cancels the timer and replies with status 1 (started), 2
 * (failed) or 3 (OLC busy). isTimeout and mTimer are shared by the worker thread and the timer
 * thread.
 */
package com.oplus.postmanservice.protocol

import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.DateUtils
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils
import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.logcapture.LogCaptureHelper
import com.oplus.postmanservice.logcapture.OlcHelper
import com.oplus.postmanservice.logcapture.OlcManager
import com.oplus.postmanservice.logcollection.LogCollector
import com.oplus.postmanservice.protocol.bean.Response
import com.oplus.postmanservice.protocol.common.BaseSignProtocol
import com.oplus.postmanservice.protocol.exception.HandleException
import java.util.Timer
import java.util.TimerTask

/**
 * 通知手机导出日志
 */
class StartCatchLog : BaseSignProtocol() {

    companion object {
        /**
         * 主动发给手机的指令
         */
        const val COMMAND_START_CATCH_LOG = "start_catch_log"

        /**
         * 手机收到start_catch_log指令后返回的结果
         */
        const val COMMAND_START_CATCH_LOG_RESULT = "start_catch_log_result"

        /**
         * 现场诊断
         */
        private const val FIELD_DIAGNOSIS = "field_diagnosis"

        /**
         * 其他
         */
        private const val CATEGORY_OTHER = "other"

        /**
         * 手机返回日志导出状态超时时间
         */
        private const val TIME_OUT_VALUE = 5000

        /**
         * 轮询log状态的时间间隔
         */
        private const val SLEEP_ONE_SECOND = 1000

        private const val TAG = "StartCatchLog"
    }

    /**
     *  导出日志是否超时（5秒内OLC没有开始收集日志）
     */
    private var isTimeout = false

    /**
     * Holds the timer created by doTask for the current request. clearTimer cancels it and sets it
     * back to null.
     */
    private var mTimer : Timer ?= null

    /**
     * Does nothing when no timer is set, so handle, the timer's own task and sendMsg can each call
     * it without checking first.
     */
    private fun clearTimer(){
        mTimer?.let {
            Log.d(TAG, "clearLastTimer: cancel last timer")
            it.cancel()
            mTimer = null
        }
    }
    @Throws(HandleException::class)
    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        super.handle(protocol, protocolVersion, dataHandler)
        Log.d(TAG, "handleCommand: StartCatchLog=$protocol")
        // 1. parse start_catch_log info json object.
        val info = Gson().fromJson(protocol, StartCatchLogInfo::class.java)
        // 2. kill all timer.
        clearTimer()
        // 3. execute task in background.
        val exeTask = Runnable {
            doTask(dataHandler, protocolVersion, info)
        }
        // The blocking poll runs off the caller's thread, so handle returns before any reply
        // exists, and the reply goes out later through dataHandler.
        TaskThreadPoolUtils.getInstance().execute(exeTask)
    }

    override fun protocolKey(): String {
        return COMMAND_START_CATCH_LOG
    }

    /**
     * background task.
     *
     * @param dataHandler   socket data handler from the bottom layer.
     * @param protocolVersion   protocol version.
     * @param info  text info json object of the protocol.
     */
    private fun doTask(
        dataHandler: DataHandler,
        protocolVersion: String,
        info: StartCatchLogInfo
    ) {
        Log.d(TAG, "doTask: start_catch_log in background.")
        val command = info.command
        // A category missing from the JSON arrives here as null or empty and falls back to
        // "other", so LogCollector and the event report get a non-empty type.
        var category = info.category
        if (TextUtils.isEmpty(category)) {
            category = CATEGORY_OTHER
        }
        // Connect Olc service
        OlcManager.connectService(ContextUtils.getContext())
        // start 开始log收集前，先设置导出类型
        LogCollector.setLogType(category)
        // 1.判断olc当前状态是否为NONE（0）：收到「手机导出日志」的消息后先判断当前olc状态是否为NONE，
        //  是的话开始走导出流程。
        //  否的话直接发送导出失败的消息到server，并发送失败原因。
        val olcState = LogCaptureHelper.getOlcLogStatus()
        // Only status 0 starts a capture; any other value is answered with status 3 and no timer
        // is created.
        if (olcState == 0) {
            isTimeout = false
            Log.d(TAG, "doTask: set isTimeout false")
            // The deadline bounds the loop on its own, in addition to the timer flag, and uses the
            // same 5000 ms from the moment of scheduling.
            val deadline = SystemClock.elapsedRealtime() + TIME_OUT_VALUE
            mTimer = Timer()
            // The task runs on the Timer's thread and sets the flag that the polling loop reads.
            // The clearTimer call inside it cancels that same timer.
            mTimer?.schedule(object : TimerTask() {
                override fun run() {
                    isTimeout = true
                    Log.e(TAG, "run: OLC failed to start log collection within 5 seconds")
                    clearTimer()
                }
            }, TIME_OUT_VALUE.toLong())
            val logDir = LogCaptureHelper.getFieldDiagnosisLogDir()
            val packageName = ContextUtils.getContext().packageName
            if (OlcHelper.sendLogCatch(
                    FIELD_DIAGNOSIS,
                    category,
                    logDir,
                    packageName
                )
            ) {
                // 每秒轮询一次olc状态，直到状态变为1或超时。
                var olcStatus: Int
                // The sleep comes before every read, so the first check is at about 1 s. For
                // example, if OLC reaches 1 at 2.4 s, the read at about 3 s sees it and the loop
                // exits.
                do {
                    try {
                        Thread.sleep(SLEEP_ONE_SECOND.toLong())
                    } catch (e: InterruptedException) {
                        // An interrupted sleep is only logged; the status is still read and the
                        // loop goes on.
                        Log.e(TAG, "handleCommand: Thread.sleep() error= ", e)
                    }
                    olcStatus = LogCaptureHelper.getOlcLogStatus()
                } while (!isTimeout && olcStatus != 1 && SystemClock.elapsedRealtime() < deadline)
                // Only a final read of 1 counts as success. Timing out with any other status
                // produces status 2 with "start log error".
                if (olcStatus == 1) {
                    sendMsg(
                        protocolVersion,
                        dataHandler,
                        category,
                        "1"
                    )
                } else {
                    sendMsg(
                        protocolVersion,
                        dataHandler,
                        category,
                        "2",
                        "start log error"
                    )
                }
            } else {
                // sendLogCatch returned false, so the reply is sent at once without polling; the
                // timer scheduled above is cancelled in sendMsg.
                Log.e(TAG, "handleCommand: olc log collection exception")
                sendMsg(
                    protocolVersion,
                    dataHandler,
                    category,
                    "2",
                    "olc log collection exception"
                )
            }
        } else {
            Log.e(
                TAG, "olc'status is not NONE, cannot " + command
                        + "handleCommand: olcState= " + LogCaptureHelper.olcStatusToString(olcState)
            )
            sendMsg(
                protocolVersion,
                dataHandler,
                category,
                "3",
                "olc is busy"
            )
        }
    }

    private fun sendMsg(
        protocolVersion: String,
        dataHandler: DataHandler,
        category: String?,
        status: String,
        reason: String? = ""
    ) {
        Log.d(TAG, "sendMsg: status=$status")
        // reason goes only into the event report; the reply carries the command, protocol version
        // and status.
        Reporter.reportResult(category, status, reason)
        // Cancels the request's timer once the result is known, so its task does not fire after
        // the reply.
        clearTimer()
        //向PC端回复消息
        val responseMsg = Response(
            COMMAND_START_CATCH_LOG_RESULT,
            protocolVersion,
            status
        ).toJsonObject()
        dataHandler.sendWithPre(responseMsg, true)
    }

    /**
     * 事件上报类
     */
    object Reporter {
        fun reportResult(category: String?, status: String, reason: String?) {
            // Status 1 reports success, and 2 or 3 report an error with the reason; any other
            // value produces no event.
            when (status) {
                "1" -> reportStartCatchSuccessfully(category)
                "2", "3" -> reportStartCatchFailed(
                    category,
                    reason
                )
            }
        }

        private fun reportStartCatchSuccessfully(category: String?) {
            EventReporter.Builder(
                "log_type",
                "start_catch_log"
            )
                .setLogMap("time", DateUtils.formatCurrentTime())
                .setLogMap(
                    "start_catch_result",
                    "success"
                )
                .setLogMap("log_type", category)
                .report()
        }

        private fun reportStartCatchFailed(category: String?, reason: String?) {
            EventReporter.Builder(
                "log_type",
                "start_catch_log"
            ).setLogMap("time", DateUtils.formatCurrentTime())
                .setLogMap(
                    "start_catch_result",
                    "error"
                )
                .setLogMap("log_type", category)
                .setLogMap("error_info", reason)
                .report()
        }
    }
}
