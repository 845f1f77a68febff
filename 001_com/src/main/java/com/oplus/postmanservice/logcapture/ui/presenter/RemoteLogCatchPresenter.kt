/*
 * Presents the state of a remote log capture to an IRemoteLogCatchView. updateStatus reads the
 * capture window from LogCaptureHelper and queries the live status through OlcHelper on a shared
 * pool thread. If the capture is active, it ticks a displayed elapsed time once per second on its
 * own HandlerThread. Stop, cancel and upload requests go to OlcHelper, UploadLogService or
 * WaitWifiService. detach removes pending ticks and clears mHandlerThread, so a later updateStatus
 * builds a new thread and handler.
 */
package com.oplus.postmanservice.logcapture.ui.presenter

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.FileUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.StaticHandler
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils
import com.oplus.postmanservice.logcapture.LogCaptureHelper
import com.oplus.postmanservice.logcapture.OlcHelper
import com.oplus.postmanservice.logcapture.service.UploadLogService
import com.oplus.postmanservice.logcapture.service.WaitWifiService
import com.oplus.postmanservice.logcapture.ui.viewinterface.IRemoteLogCatchView
import org.json.JSONException
import org.json.JSONObject

class RemoteLogCatchPresenter(context: Context) :
    BasePresenter<IRemoteLogCatchView?>(), IRemoteLogPresenter {
    private var mHandler: Handler? = null
    private var mPoolThread: TaskThreadPoolUtils? = null
    private var mContext: Context? = null
    private var mStartTime: Long = 0
    private var mDuration: Long = 0
    private var mDisplayTime: Long = 0
    private var mHandlerThread: HandlerThread? = null

    /**
     * Routes each message on the given looper back to the presenter's private handleMessage.
     */
    class WorkHandler(t: RemoteLogCatchPresenter, looper: Looper) :
        StaticHandler<RemoteLogCatchPresenter>(t, looper) {
        override fun handleMessage(msg: Message, t: RemoteLogCatchPresenter) {
            t.handleMessage(msg)
        }
    }

    init {
        mContext = context
        mPoolThread = TaskThreadPoolUtils.getInstance()
    }

    override fun detach() {
        super.detach()

        // Ticks are removed before the looper quits, so no queued MSG_CHECK_TIME fires after
        // detach.
        mHandler?.removeMessages(MSG_CHECK_TIME)
        mHandlerThread?.quitSafely()
        mHandlerThread = null
    }

    override fun updateStatus() {
        // Start time and duration are re-read on every call, even when detached, so isInValidTime
        // uses the latest stored window.
        mStartTime = LogCaptureHelper.getLogCatchStartTime()
        mDuration = LogCaptureHelper.getRemoteLogDuration()
        Log.d(TAG, "start_time:" + mStartTime + ",duration:" + mDuration)
        if (!isAttach) {
            return
        }

        // Outside the window, or with no duration, the final state is shown directly without
        // querying OlcHelper or starting the tick.
        if (!isInValidTime) {
            updateStatusInner()
            return
        }

        if (mHandlerThread == null) {
            mHandlerThread = HandlerThread(TAG)
            mHandlerThread!!.start()
            mHandler = WorkHandler(this, mHandlerThread!!.getLooper())
        }
        mPoolThread?.execute(Runnable {
            val logState: String? = OlcHelper.sendGetLogParams()
            if (TextUtils.isEmpty(logState)) {
                Log.e(TAG, "logState is empty")
                return@Runnable
            }
            var duration = 0L
            var status = 0
            try {
                val json: JSONObject = JSONObject(logState.toString())
                duration = json.getLong(KEY_DURATION)
                status = json.getInt("status")
            } catch (err: JSONException) {
                Log.e(TAG, "getLogState JSONException")
                // On a parse failure, status falls back to 0. duration keeps any value already
                // read, which is 0 if the duration field itself was missing.
                status = 0
            }
            mDisplayTime = duration
            // Only status 1 shows the time and starts the one-second tick. Any other status shows
            // 00:00:00 with the in-time flag false.
            if (status == 1) {
                updateStatusInner()
                mHandler?.sendEmptyMessageDelayed(MSG_CHECK_TIME, TIME_ONE_SECOND)
            } else {
                obtainView()?.setDisplayStatus(false, turnTimeFormat(0), false)
            }
        }
        )
    }

    override fun stopUpdateStatus() {
        mHandler?.removeMessages(MSG_CHECK_TIME)
    }

    override fun stopLog() {
        mHandler?.removeMessages(MSG_CHECK_TIME)
        // Inside the window, state is reset only if OlcHelper reports the stop succeeded. After
        // expiry, the service is stopped locally, a timeout is reported and the view is told the
        // stop succeeded.
        if (isInValidTime) {
            mPoolThread?.execute(Runnable {
                val stop = OlcHelper.sendStopLog()
                if (stop) {
                    LogCaptureHelper.resetLogState()
                    reportLoggedStatus("success")
                }
                Log.d(TAG, "stop success:$stop")
                obtainView()?.stopLog(stop)
            }
            )
        } else {
            Log.d(TAG, "log catch have timeout")
            LogCaptureHelper.stopLogCaptureService()
            reportLoggedStatus("error_by_timeout")
            LogCaptureHelper.resetLogState()
            obtainView()?.stopLog(true)
        }
    }

    override fun cancelLog() {
        mHandler?.removeMessages(MSG_CHECK_TIME)
        mPoolThread?.execute(Runnable {
            val cancel = OlcHelper.sendCancelLog()
            if (cancel) {
                LogCaptureHelper.resetLogState()
                // The stop-marker file is deleted only after a successful cancel. The capture
                // service is stopped either way.
                FileUtils.deleteFiles(LogCaptureHelper.getOlcLogDir() + LogCaptureHelper.getLogStopMarker())
            }
            obtainView()?.cancelLog(cancel)
            LogCaptureHelper.stopLogCaptureService()
        }
        )
    }

    override fun uploadLogs(isLogOnce: Boolean) {
        LogCaptureHelper.setCatchContinue(!isLogOnce)
        val service = Intent(ContextUtils.getContext(), UploadLogService::class.java)
        // isLogOnce true clears the continue flag; the upload itself is left to UploadLogService
        // with action 1.
        service.putExtra("upload_action", 1)
        ContextUtils.getContext().startService(service)
    }

    fun uploadLogs(isLogOnce: Boolean, isWaitingForWifi: Boolean) {
        if (isWaitingForWifi) {
            uploadLogsByWifi(isLogOnce)
        } else {
            uploadLogs(isLogOnce)
        }
    }

    private fun uploadLogsByWifi(isLogOnce: Boolean) {
        // Sets the same continue flag as uploadLogs, but starts WaitWifiService with no action
        // extra.
        LogCaptureHelper.setCatchContinue(!isLogOnce)
        val service = Intent(ContextUtils.getContext(), WaitWifiService::class.java)
        ContextUtils.getContext().startService(service)
    }

    private fun handleMessage(msg: Message) {
        when (msg.what) {
            MSG_CHECK_TIME -> {
                // Each tick adds a fixed 1000 ms instead of reading the clock. Once the window has
                // passed, one last update shows mDuration and no tick is rescheduled.
                if (isInValidTime) {
                    mDisplayTime += TIME_ONE_SECOND
                    updateStatusInner()
                    mHandler?.sendEmptyMessageDelayed(MSG_CHECK_TIME, TIME_ONE_SECOND)
                } else {
                    updateStatusInner()
                }
            }
            else -> {}
        }
    }

    private val isInValidTime: Boolean
        get() = mDuration > 0 && System.currentTimeMillis() - mStartTime < mDuration

    private fun updateStatusInner() {
        var time: String = TIME_ZERO
        var isInTime: Boolean = isInValidTime
        if (mDuration > 0) {
            // A running capture shows the counted mDisplayTime, and an expired one shows its full
            // duration, e.g. 600000 ms as 00:10:00.
            val displayDuration = if (isInValidTime) {
                mDisplayTime
            } else {
                mDuration
            }
            time = turnTimeFormat(displayDuration)
        }
        obtainView()?.setDisplayStatus(isInTime, time, true)
    }

    private fun turnTimeFormat(millsSecond: Long): String {
        // Leftover milliseconds are dropped and hours are not wrapped. For example, 3725000 ms is
        // 3725 s, shown as 01:02:05, and 90000000 ms is shown as 25:00:00.
        val second = millsSecond / UNIT_MILLI_SECOND
        val hour = (second / UNIT_HOUR_SECOND)
        val min = (second / UNIT_TIME) % UNIT_TIME
        val sec = second % UNIT_TIME
        return String.format(TIME_FORMAT, hour, min, sec)
    }

    private fun reportLoggedStatus(status: String?) {
        // Reports a sync_log_status event whose grab_status is "success" or "error_by_timeout"
        // from stopLog.
        EventReporter.Builder("log_type", "sync_log_status")
            .setContext(mContext)
            .setLogMap("grab_status", status)
            .report()
    }

    companion object {
        private const val TAG: String = "RemoteLogCatchPresenter"
        private const val MSG_CHECK_TIME: Int = 1
        private const val KEY_DURATION = "duration"
        private const val TIME_ONE_SECOND = 1000L
        private const val UNIT_MILLI_SECOND = 1000
        private const val UNIT_TIME = 60
        private const val UNIT_HOUR_SECOND = 60 * 60
        private const val TIME_FORMAT = "%1\$02d:%2\$02d:%3\$02d"
        private const val TIME_ZERO = "00:00:00"
    }
}
