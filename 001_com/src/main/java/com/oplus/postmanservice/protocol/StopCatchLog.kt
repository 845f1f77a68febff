/*
 * Handles the stop_catch_log command. The request JSON is parsed, then a pool thread checks that
 * the command may run and that OLC reports status 1. That thread registers a receiver for the
 * transfer-finished broadcast, starts a timeout timer and asks OLC to stop, then blocks on a latch
 * that the broadcast callback, the timer or a newer request releases. It then zips the log
 * directory and streams the zip to the host in chunks as stop_catch_log_result responses. Each
 * failure path sends one result with status "2" and zeroed fields instead.
 */
package com.oplus.postmanservice.protocol

import android.content.IntentFilter
import android.util.Log
import com.google.gson.Gson
import com.oplus.postmanservice.CommandHandler
import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.DateUtils
import com.oplus.postmanservice.common.utils.SystemPropertiesUtils
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils
import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.logcapture.LogCaptureHelper
import com.oplus.postmanservice.logcapture.LogCollectionStateUtils
import com.oplus.postmanservice.logcapture.OlcBroadcastCallback
import com.oplus.postmanservice.logcapture.OlcBroadcastReceiver
import com.oplus.postmanservice.logcapture.OlcHelper
import com.oplus.postmanservice.logcapture.util.FileOperations
import com.oplus.postmanservice.logcollection.LogCollector
import com.oplus.postmanservice.protocol.bean.Response
import com.oplus.postmanservice.protocol.common.BaseSignProtocol
import java.util.Base64
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CountDownLatch

/**
 * Acts both as the protocol handler and as the OlcBroadcastCallback handed to
 * OlcBroadcastReceiver, so the finish broadcast reaches callback() on this instance.
 */
class StopCatchLog : BaseSignProtocol(), OlcBroadcastCallback {
    companion object {
        const val COMMAND_STOP_CATCH_LOG = "stop_catch_log"
        const val COMMAND_STOP_CATCH_LOG_RESULT = "stop_catch_log_result"
        private const val ACTION_LOGKIT_TRANSFER_FINISHED = "oplus.intent.action.LOGKIT_TRANSFER_FINISHED"
        private const val TAG = "StopCatchLog"
        private const val RESPONSE_KEY_BUFFER_DATA = "buffer_data"
        private const val RESPONSE_KEY_CUR_SIZE = "cur_size"
        private const val RESPONSE_KEY_BUFFER_NUM = "buffer_num"
        private const val RESPONSE_KEY_TOTAL_SIZE = "total_size"
        /**
         * Lives in the companion, so at most one waiting latch is tracked across all StopCatchLog
         * instances. handle nulls it, doTask replaces it, and a woken waiter compares its own
         * latch against it to learn whether it was superseded.
         */
        private var countDownLatch: CountDownLatch? = null
        /**
         * Read once when the companion is initialised and used as the Timer delay in milliseconds.
         * The default is 2 * 60 * 1000 = 120000 ms unless the system property overrides it.
         */
        private val TIME_OUT_VALUE: Int = SystemPropertiesUtils.getInt(
            "persist.sys.debug.postman.stop_catch_log.timeout", 2 * 60 * 1000
        )
    }

    private var mTimer: Timer? = null
    /**
     * Set by the timer task before it releases the latch, so doTask can tell a timeout wake-up
     * from a finish broadcast. It is reset to false for each new wait.
     */
    private var isTimeout = false
    /**
     * Non-null only between its registration in doTask and clearProperty. The null check in
     * clearProperty makes sure it is unregistered at most once.
     */
    private var mOlcReceiver: OlcBroadcastReceiver? = null

    /**
     * Maps the wire status to an event: "1" reports success, "2" reports failure with the reason,
     * and any other value reports nothing.
     */
    object Reporter {
        fun reportResult(status: String, reason: String? = "") {
            if (status == "1") {
                reportStopCatchSuccessfully()
            } else if (status == "2") {
                reportStopCatchFailed(reason)
            }
        }

        private fun reportStopCatchSuccessfully() {
            EventReporter.Builder("log_type", "stop_catch_log")
                .setLogMap("time", DateUtils.formatCurrentTime())
                .setLogMap("stop_catch_result", "success")
                .report()
        }

        private fun reportStopCatchFailed(reason: String?) {
            EventReporter.Builder("log_type", "stop_catch_log")
                .setLogMap("time", DateUtils.formatCurrentTime())
                .setLogMap("stop_catch_result", "error")
                .setLogMap("error_info", reason)
                .report()
        }
    }

    /**
     * Releases the latch doTask waits on. It does nothing when no request is waiting.
     */
    override fun callback() {
        Log.d(TAG, "callback() is calling")
        countDownLatch?.countDown()
    }

    override fun protocolKey(): String {
        return COMMAND_STOP_CATCH_LOG
    }

    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        Log.d(TAG, "handleCommand: dataJson=${protocol}")
        val data = Gson().fromJson(protocol, StopCatchLogInfo::class.java)
        // Releases a request still waiting, then cancels the timer and unregisters the receiver
        // left over from an earlier request before a new one starts.
        val waiting = countDownLatch
        countDownLatch = null
        waiting?.countDown()
        clearProperty()
        // The wait in doTask blocks, so it runs on the pool and handle returns at once. An earlier
        // request's thread, if any, wakes from the countDown above and exits at its superseded
        // check.
        TaskThreadPoolUtils.getInstance().execute { doTask(dataHandler, protocolVersion, data) }
    }

    private fun doTask(
        dataHandler: DataHandler,
        protocolVersion: String,
        data: StopCatchLogInfo
    ) {
        Log.d(TAG, "doTask: stop_catch_log in background.")
        /*
        * 查询当前是否能结束抓取
        * */
        var command = data.command
        if (LogCollectionStateUtils.getInstance().canExecuteCommand(command)) {
            /*
            * 如果OLC处于录log状态，则结束收log并打包文件
            * */
            val olcStatus = LogCaptureHelper.getOlcLogStatus()
            // Any OLC status other than 1 skips the stop request and is answered with status 2,
            // with the status name written to the log.
            if (1 == olcStatus) {
                // A new count-1 latch per request, kept in a local so the timer task and the
                // post-wait identity check refer to this request's latch even after countDownLatch
                // is replaced.
                val latch = CountDownLatch(1)
                countDownLatch = latch
                /*
                * 通知OLC结束log收取
                * */
                isTimeout = false
                Log.d(TAG, "doTask: set isTimeout false")
                mTimer = Timer()
                // The task releases its own captured latch rather than countDownLatch and then
                // tears down the timer and receiver. With the default delay the waiter wakes after
                // 120000 ms with isTimeout true.
                mTimer!!.schedule(object : TimerTask() {
                    override fun run() {
                        isTimeout = true
                        latch.countDown()
                        Log.e(TAG, "run: OLC failed to stop catch log within 2 min")
                        clearProperty()
                    }
                }, TIME_OUT_VALUE.toLong())
                Log.d(TAG, "doTask: register olc receiver")
                val mFilter = IntentFilter()
                mFilter.addAction(ACTION_LOGKIT_TRANSFER_FINISHED)
                // Registered before the stop request is sent, so the finish broadcast is not
                // missed; clearProperty is what unregisters it.
                mOlcReceiver = OlcBroadcastReceiver(this)
                ContextUtils.getContext().registerReceiver(mOlcReceiver, mFilter)
                // Only a successful stop request leads to waiting. On failure, the clearProperty
                // inside sendErrorMsg cancels the timer and unregisters the receiver set up above.
                if (OlcHelper.sendStopLog()) {
                    try {
                        // Has no timeout of its own. Release comes from callback(), the timer, or
                        // handle superseding this request; an interrupt is only logged, and
                        // execution continues to the checks below.
                        latch.await()
                    } catch (e: InterruptedException) {
                        Log.e(TAG, "StopCatchLog.handleCommand InterruptedException")
                    }
                    // Identity check: handle sets countDownLatch to null and a newer doTask
                    // installs its own latch, so in either case this older request returns without
                    // sending any response.
                    if (latch !== countDownLatch) {
                        Log.e(TAG, "doTask: a newer stop request replaced this one")
                        return
                    }
                    // Tested after the supersede check, so a timed-out request that has already
                    // been replaced sends nothing.
                    if (isTimeout) {
                        sendErrorMsg(
                            protocolVersion, dataHandler,
                            "2",
                            "stop catch log timeout"
                        )
                        return
                    }
                    /*
                    * 压缩log
                    * */
                    if (compressLogFile()) {
                        /*
                        * 将log文件发送给上位机
                        * */
                        sendFiles(protocolVersion, dataHandler)
                    } else {
                        Log.e(TAG, "handleCommand: compressLogFile() fail ")
                        sendErrorMsg(
                            protocolVersion, dataHandler,
                            "2",
                            "compressLogFile fail"
                        )
                    }
                } else {
                    Log.e(TAG, "handleCommand: olc stop catch log exception")
                    sendErrorMsg(
                        protocolVersion, dataHandler,
                        "2",
                        "olc stop catch log exception"
                    )
                    return
                }
            } else {
                Log.e(
                    TAG, "handleCommand: olc's state is " +
                            LogCaptureHelper.olcStatusToString(olcStatus) + " cannot stop catch log"
                )
                sendErrorMsg(
                    protocolVersion, dataHandler, "2",
                    "cannot stop catch log"
                )
            }
        } else {
            /*
            * 不允许发送命令，错误信息发上去
            * */
            Log.d(TAG, "doTask: command=${command} cannot be executed")
            sendErrorMsg(
                protocolVersion, dataHandler,
                "2", "command cannot be executed"
            )
        }
    }

    /**
     * Called from handle, the timer thread, sendFiles and sendErrorMsg. The lock keeps concurrent
     * callers from cancelling or unregistering the same objects twice, and the null checks turn
     * repeated calls into no-ops.
     */
    private fun clearProperty() {
        synchronized(this) {
            if (null != mTimer) {
                Log.d(TAG, "clearLastProperty: clear timer")
                mTimer!!.cancel()
                mTimer = null
            }
            if (null != mOlcReceiver) {
                Log.d(TAG, "clearLastProperty: unregister broadcast receiver")
                ContextUtils.getContext().unregisterReceiver(mOlcReceiver)
                mOlcReceiver = null
            }
        }
    }

    /*
    * 压缩log到指定目录
    * return true压缩成功;false压缩失败
    * */
    private fun compressLogFile(): Boolean {
        Log.d(TAG, "compressLogFile: start compress log files")
        // Returns whatever zipLogs reports. The zip is written to the same upload path that
        // sendFiles later reads from.
        return FileOperations().zipLogs(
            LogCaptureHelper.getFieldDiagnosisLogDir(),
            LogCaptureHelper.getFieldDiagnosisUploadZipPath()
        )
    }

    /**
     * Turns each chunk from the log sender into one stop_catch_log_result response. The base
     * listener receives the command handler only when dataHandler is a
     * CommandHandler.PcDataHandler; otherwise it receives null.
     */
    @Suppress("LongParameterList") // Ignore LongParameterList warning in this case
    class StopCatchLogSendLogFileListener(
        private val protocolVersion: String, private val dataHandler: DataHandler
    ) : BasePcSendLogFileListener(
        (dataHandler as? CommandHandler.PcDataHandler)?.commandHandler
    ) {
        override fun sendData(
            buffer: ByteArray,
            size: Long,
            packageNum: Long,
            totalSize: Long
        ) {
            super.sendData(buffer, size, packageNum, totalSize)
            // Only the first size bytes of the buffer hold data, so the copy is trimmed before
            // encoding. For example, size 1000 from a 4096-byte buffer gives 1336 Base64
            // characters.
            val bufferData = Base64.getEncoder().encodeToString(buffer.copyOf(size.toInt()))
            sendFile(
                dataHandler, protocolVersion, bufferData, size, packageNum,
                totalSize
            )
        }

        override fun sendEmpty(totalSize: Long) {
            super.sendEmpty(totalSize)
            // An empty file is still answered with one response carrying an empty buffer, zero
            // size and number, and the reported total size.
            sendFile(dataHandler, protocolVersion, "", 0, 0, totalSize)
        }

        private fun sendFile(
            dataHandler: DataHandler,
            protocolVersion: String,
            buffer: String,
            size: Long,
            packageNum: Long,
            totalSize: Long
        ) {
            // Chunk responses carry a null status, while error responses carry "2". The four keys
            // give the host each chunk's data, its size, its number and the total size.
            val response = Response(
                COMMAND_STOP_CATCH_LOG_RESULT,
                protocolVersion, null
            )
            dataHandler.sendWithPre(
                response.toJsonObject(
                    Pair(RESPONSE_KEY_BUFFER_DATA, buffer),
                    Pair(RESPONSE_KEY_CUR_SIZE, size),
                    Pair(RESPONSE_KEY_BUFFER_NUM, packageNum),
                    Pair(RESPONSE_KEY_TOTAL_SIZE, totalSize)
                ), true
            )
        }
    }

    private fun sendFiles(protocolVersion: String, dataHandler: DataHandler) {
        // Runs before the transfer so the timer cannot fire, and the receiver is already gone,
        // while chunks are being sent.
        clearProperty()
        /*
         * 分段发送压缩包文件至上位机
         * */
        TaskThreadPoolUtils.getInstance().execute {
            LogCollector.sendLogFile(
                protocolKey(),
                StopCatchLogSendLogFileListener(protocolVersion, dataHandler),
                LogCaptureHelper.getFieldDiagnosisUploadZipPath()
            )
            // Success is reported once sendLogFile returns on this pool thread, and the collected
            // FieldDiagnosis logs are cleared only after that.
            Reporter.reportResult("1")
            /*
            * 删除FieldDiagnosis目录下已收取的log
            * */
            LogCaptureHelper.clearFieldDiagnosisLogs()
        }
    }

    private fun sendErrorMsg(
        protocolVersion: String,
        dataHandler: DataHandler,
        status: String,
        reason: String = ""
    ) {
        Log.d(TAG, "sendErrorMsg: status=$status")
        // Reporting runs on the pool so the event does not hold up the reply. clearProperty then
        // drops the timer and receiver before the single zeroed result is sent.
        TaskThreadPoolUtils.getInstance().execute {
            Reporter.reportResult(status, reason)
        }
        clearProperty()
        dataHandler.sendWithPre(
            Response(COMMAND_STOP_CATCH_LOG_RESULT, protocolVersion, status)
                .toJsonObject(
                    Pair(RESPONSE_KEY_BUFFER_DATA, 0),
                    Pair(RESPONSE_KEY_CUR_SIZE, 0),
                    Pair(RESPONSE_KEY_BUFFER_NUM, 0),
                    Pair(RESPONSE_KEY_TOTAL_SIZE, 0)
                ),
            true
        )
    }
}
