/*
 * Handles the give_up_catch_log command: it parses the JSON into GiveUpCatchLogInfo, cancels any
 * leftover timer and runs the work on a pool thread. The background task refuses the command when
 * the collection state disallows it or the OLC status already reads 0. Otherwise it asks OLC to
 * cancel logging and polls the status every three seconds until it reads 0 or two minutes pass.
 * Both a Timer that sets isTimeout and an elapsed-realtime deadline guard that wait. Every outcome
 * goes through sendMsg, which cancels the timer, reports an event and replies with status "1" for
 * success or "2" for failure.
 */
package com.oplus.postmanservice.protocol

import android.os.SystemClock
import android.util.Log
import com.google.gson.Gson
import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.DateUtils
import com.oplus.postmanservice.common.utils.FileUtils
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils
import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.logcapture.LogCaptureHelper
import com.oplus.postmanservice.logcapture.LogCollectionStateUtils
import com.oplus.postmanservice.logcapture.OlcHelper
import com.oplus.postmanservice.protocol.bean.Response
import com.oplus.postmanservice.protocol.common.BaseSignProtocol
import com.oplus.postmanservice.protocol.exception.HandleException
import java.util.Timer
import java.util.TimerTask

/**
 *      giveUpCatchLog功能类
 */

class GiveUpCatchLog : BaseSignProtocol() {

    companion object {
        const val COMMAND_GIVE_UP_CATCH_LOG = "give_up_catch_log"
        const val COMMAND_GIVE_UP_CATCH_LOG_RESULT = "give_up_catch_log_result"
        private const val TAG = "GiveUpCatchLog"
        private const val SLEEP_THREE_SECONDS = 3000
        /**
         * 1 * 2 * 60 * 1000 = 120000 ms, two minutes, used both as the Timer delay and to compute
         * the polling deadline.
         */
        private const val TIME_OUT_VALUE = 1 * 2 * 60 * 1000
    }

    /**
     * Written by the Timer thread and read by the polling loop on the pool thread; volatile lets
     * the loop see the change.
     */
    @Volatile
    private var isTimeout: Boolean = false

    /**
     * Holds at most one pending timeout; it is replaced in doTask and set to null by clearTimer.
     */
    private var mTimer: Timer? = null


    @Throws(HandleException::class)
    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        super.handle(protocol, protocolVersion, dataHandler)
        Log.d(TAG, "handleCommand: dataJson=$protocol")
        val giveUpCatchLogInfo: GiveUpCatchLogInfo = Gson().fromJson(protocol, GiveUpCatchLogInfo::class.java)
        // Cancels a timer left from an earlier request before the new task is queued.
        clearTimer()
        TaskThreadPoolUtils.getInstance().execute { doTask(dataHandler, protocolVersion, giveUpCatchLogInfo) }

    }

    private fun doTask(
        dataHandler: DataHandler,
        protocolVersion: String,
        giveUpCatchLogInfo: GiveUpCatchLogInfo
    ) {
        Log.d(TAG, "doTask: give_up_catch_log in background.")
        val command = giveUpCatchLogInfo.command

        // This "2" reply is sent without contacting OLC at all.
        if (!LogCollectionStateUtils.getInstance().canExecuteCommand(command)) {
            Log.d(TAG, "doTask: command=$command cannot be executed")
            sendMsg(
                protocolVersion, dataHandler,
                "2", "command cannot be executed"
            )
        } else if (LogCaptureHelper.getOlcLogStatus() == 0) {
            // A status of 0 is treated as idle, so there is no collection to cancel.
            Log.e(TAG, "olc'status is NONE ,no need to $command")
            sendMsg(
                protocolVersion, dataHandler,
                "2", "olc'status is already NONE"
            )
        } else {
            isTimeout = false
            Log.d(TAG, "doTask: set isTimeout false")
            // The deadline backs up the timer: if the timer never fires, the loop still stops once
            // elapsedRealtime passes this value.
            val deadline = SystemClock.elapsedRealtime() + TIME_OUT_VALUE

            mTimer = Timer()
            mTimer?.schedule(object : TimerTask() {
                override fun run() {
                    isTimeout = true
                    Log.e(TAG, "run: OLC failed to give up catch log within 2 min")
                    clearTimer()
                }
            }, TIME_OUT_VALUE.toLong())

            // Polling starts only if the cancel request returns true; a false return fails at once
            // with status "2".
            if (OlcHelper.sendCancelLog()) {
                var olcState: Int
                // poll the OLC status until it is idle or the timer fires
                do {
                    try {
                        // The sleep comes before each read, so the status is checked at about 3 s,
                        // 6 s and so on, roughly 40 times within 120000 ms; an interrupt is only
                        // logged and the loop goes on.
                        Thread.sleep(SLEEP_THREE_SECONDS.toLong())
                    } catch (e: InterruptedException) {
                        Log.e(TAG, "handleCommand: Thread.sleep() error= ", e)
                    }
                    olcState = LogCaptureHelper.getOlcLogStatus()
                } while (!isTimeout && olcState != 0 && SystemClock.elapsedRealtime() < deadline)

                // Only the last polled status decides the reply, so stopping on timeout with a
                // non-zero state gives "2".
                if (olcState == 0) {
                    sendMsg(protocolVersion, dataHandler, "1")
                    clearAllLogFile()
                } else {
                    sendMsg(
                        protocolVersion, dataHandler,
                        "2", "olcState is not STATUS_NONE"
                    )
                }
            } else {
                Log.e(TAG, "handleCommand: give up olc log collection exception")
                sendMsg(
                    protocolVersion,
                    dataHandler,
                    "2",
                    "give up olc log collection exception"
                )
            }
        }

    }

    /**
     * Maps a reply status to an analytics event; a status other than "1" or "2" reports nothing.
     */
    object Reporter {
        private fun reportGiveUpCatchSuccessfully() {
            val eventReporter = EventReporter.Builder(
                "log_type",
                COMMAND_GIVE_UP_CATCH_LOG
            )
                .setLogMap("time", DateUtils.formatCurrentTime())
                .setLogMap("give_up_result", "success")
            eventReporter.report()
        }

        private fun reportGiveUpCatchFailed(msg: String?) {
            val eventReporter = EventReporter.Builder(
                "log_type",
                COMMAND_GIVE_UP_CATCH_LOG
            )
                .setLogMap("time", DateUtils.formatCurrentTime())
                .setLogMap("give_up_result", "error")
                .setLogMap("error_info", msg)
            eventReporter.report()
        }

        /**
         * msg defaults to empty and is only used by the failure event.
         */
        fun reportResult(status: String, msg: String? = "") {
            if ("1" == status) {
                reportGiveUpCatchSuccessfully()
            } else if ("2" == status) {
                reportGiveUpCatchFailed(msg)
            }
        }
    }

    private fun clearAllLogFile() {
        LogCaptureHelper.clearFieldDiagnosisLogs()
    }

    private fun sendMsg(
        protocolVersion: String,
        dataHandler: DataHandler,
        status: String,
        msg: String = ""
    ) {
        Log.d(TAG, "sendMsg: status=$status")
        // Cancelling here keeps the timeout from firing after a reply has already been sent.
        clearTimer()
        Reporter.reportResult(status, msg)
        // On success the field diagnosis log directory is deleted before the reply goes out, and
        // clearAllLogFile runs after it returns.
        if ("1" == status) FileUtils.deleteFiles(LogCaptureHelper.getFieldDiagnosisLogDir())
        // The reply carries the result command, the caller's protocol version and the status.
        dataHandler.sendWithPre(
            Response(COMMAND_GIVE_UP_CATCH_LOG_RESULT, protocolVersion, status).toJsonObject(),
            true
        )
    }

    private fun clearTimer() {
        // Does nothing when no timer is pending, so handle, sendMsg and the timer task can all
        // call it.
        if (mTimer != null) {
            Log.d(TAG, "clearLastTimer: cancel last timer")
            mTimer?.cancel()
            mTimer = null
        }
    }

    /**
     * The key is the incoming command name, while replies use COMMAND_GIVE_UP_CATCH_LOG_RESULT.
     */
    override fun protocolKey(): String {
        return COMMAND_GIVE_UP_CATCH_LOG
    }


}
