/*
 * Serves detect-and-repair requests from a remote client. Each request stores and registers the
 * caller's callback, then passes the command to a protocol chain built once at construction. The
 * chain's output comes back through an inner data handler, which forwards it to the newest
 * callback. Unbinding, destruction or the client's binder dying all lead to the same teardown.
 */
package com.oplus.postmanservice.self

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.os.RemoteCallbackList
import android.os.RemoteException
import com.oplus.postmanservice.IDetectRepairCallback
import com.oplus.postmanservice.common.utils.ActivityUtils
import com.oplus.postmanservice.common.utils.CommonUtils
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.DetectFilter
import com.oplus.postmanservice.common.utils.DetectTypeEnum
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.toJson
import com.oplus.postmanservice.communication.service.DetectExceptionData
import com.oplus.postmanservice.communication.service.IDetectRepairHandler
import com.oplus.postmanservice.protocol.ProtocolInterceptorChain
import com.oplus.postmanservice.protocol.common.BaseProtocol
import com.oplus.postmanservice.protocol.exception.HandleException
import com.oplus.postmanservice.self.protocol.MobileCheckMenu
import com.oplus.postmanservice.self.protocol.MobileDetect
import com.oplus.postmanservice.self.protocol.MobileDetectRepair
import com.oplus.postmanservice.self.protocol.MobileDetectSelfSupportItem

class DetectRepairSelfManager : IDetectRepairHandler {

    companion object {
        private const val TAG = "DetectRepairSelfManager"
        /**
         * Returned by executeDetectRepairTask when the chain throws HandleException with code -1;
         * in every other case the method returns 0.
         */
        const val SEND_DETECT_REPAIR_TASK_DETECT_REPAIR_RUNNING = 4
        private const val MANU_CHECK_NOTIFICATION_ID = 100
    }

    /**
     * A dead client binder is noticed here and runs stopService before the default cleanup in
     * super.
     */
    private val mCallbackCache = object : RemoteCallbackList<IDetectRepairCallback>() {
        override fun onCallbackDied(callback: IDetectRepairCallback) {
            Log.i(TAG, "callback binder died")
            stopService()
            super.onCallbackDied(callback)
        }
    }

    /**
     * Each send method reads mDetectRepairCallback at call time. Output goes to whichever callback
     * arrived last, and it is dropped silently once stopService has set the field to null.
     */
    private val mDataHandler = object : SelfDetectDataHandler() {

        override fun sendProcess(data: String) {
            logResponse("sendProcess:", data)
            mDetectRepairCallback?.onDetectRepairProcess(data)
        }

        override fun sendCompleted(data: String) {
            mDetectRepairCallback?.onDetectRepairComplete(data)
        }

        override fun sendException(data: String) {
            Log.i("DataHandler", "sendError")
            mDetectRepairCallback?.onDetectRepairException(data)
        }
    }

    private lateinit var mProtocolChain: ProtocolInterceptorChain
    private var mDetectRepairCallback: IDetectRepairCallback? = null

    /**
     * Property order matters: mDataHandler is declared above this block, so it already exists when
     * it is handed to the chain.
     */
    init {
        val protocols = listOf<BaseProtocol>(
            MobileDetect(),
            MobileCheckMenu(),
            MobileDetectRepair(),
            MobileDetectSelfSupportItem()
        )
        mProtocolChain = ProtocolInterceptorChain(protocols, mDataHandler, "")
        CommonUtils.startUpdateCheckService(ContextUtils.getContext())
    }

    @SuppressLint("MissingPermission")
    private fun stopService() {
        Log.d(TAG, "stopService()")
        // Only the current callback is unregistered, and the field is cleared so that later
        // handler output is dropped.
        mDetectRepairCallback?.let { mCallbackCache.unregister(it) }
        mDetectRepairCallback = null
        val context = ContextUtils.getContext()
        // During field diagnosis only the callback is released. Otherwise the idle status is
        // reset, notification 100 is cancelled, the current activity's task is removed and the
        // app's own package is passed to stopPackageInner.
        if (DetectFilter.getCurrentDetectType() != DetectTypeEnum.FIELD_DIAGNOSIS) {
            DetectFilter.resetIdleStatus()
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.cancel(MANU_CHECK_NOTIFICATION_ID)
            ActivityUtils.currentActivity?.finishAndRemoveTask()
            CommonUtils.stopPackageInner(context.packageName)
        }
    }

    @Throws(RemoteException::class)
    override fun executeDetectRepairTask(
        command: String,
        data: String,
        callback: IDetectRepairCallback
    ): Int {
        // The callback is stored before proceed, so any output the chain sends while handling this
        // request already reaches it.
        mDetectRepairCallback = callback
        mCallbackCache.register(callback)
        var result = 0
        try {
            Log.i("DataHandler", "request:command=$command,data=$data")
            mProtocolChain.proceed(command, data)
        }catch (e: HandleException) {
            // Only codes -1 and -3 are handled. Code -1 returns 4, code -3 reports
            // detect_frame_error_2 with the command through the callback, and any other code
            // leaves 0.
            when (e.code) {
                -1 -> {
                    result = SEND_DETECT_REPAIR_TASK_DETECT_REPAIR_RUNNING
                }
                -3 -> {
                    mDetectRepairCallback?.onDetectRepairException(
                        DetectExceptionData("detect_frame_error_2", command).toJson()
                    )
                }
            }
        }
        return result
    }

    override fun onDestroy() {
        stopService()
    }

    override fun onUnbind() {
        stopService()
    }
}
