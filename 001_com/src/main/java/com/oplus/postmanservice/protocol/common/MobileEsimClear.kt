/*
 * Clears all eSIM profiles on request and sends back a single pass or fail result through the
 * DataHandler. handle first checks a support property and registers a receiver for the
 * erase-completion broadcast. If the eSIM switch is already on, it erases at once; if not, it
 * turns the switch on, and a Handler polls every 5 s until the switch reads as on before erasing.
 * The erase is started by reflection on EuiccManager, and a 15 s timeout message races the
 * completion broadcast. Every ending goes through sendCleanESimResult, and the switch is turned
 * back off if it was off at the start.
 */
package com.oplus.postmanservice.protocol.common

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.telephony.OplusTelephonyManager
import android.telephony.euicc.EuiccManager
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.protocol.DataHandler
import com.oplus.postmanservice.protocol.bean.Response
import com.oplus.postmanservice.protocol.exception.HandleException
import com.oplus.wrapper.os.SystemProperties
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class MobileEsimClear : BaseSignProtocol() {

    /**
     * Both are set by handle before any ending path runs, because sendCleanESimResult reads
     * dataHandler and dereferences protocolVersion with !!.
     */
    private var protocolVersion: String? = null
    private var dataHandler: DataHandler? = null

    /**
     * True only when handle had to turn the switch on. Each ending path that sees it clears it
     * before calling changeEsimSwitch(0), so the switch is turned back off only once.
     */
    @Volatile
    private var isSwitchCloseBeforeClean = false

    /**
     * Counts START_CLEAN checks that found the switch still off. sendCleanESimResult resets it to
     * 0.
     */
    @Volatile
    private var retryCount = 0

    /**
     * False from the start of an erase until the broadcast or the timeout ends it. CLEAN_TIME_OUT
     * reports failure only while it is false.
     */
    @Volatile
    private var cleanProfileCompleteStatus = true

    /**
     * Registered in handle and unregistered by the sendCleanESimResult call it makes itself, so
     * each registration delivers one completion.
     */
    private val eSimClearReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "onReceive action:${intent.action} resultCode = $resultCode")
            when (intent.action) {
                ACTION_EUICC_FACTORY_RESET_BY_ADB -> {
                    // resultCode is the code set on the PendingIntent broadcast. 0 is reported as
                    // pass, and any other value as fail,002.
                    if (resultCode == 0) {
                        sendCleanESimResult(RESULT_PASS)
                    } else {
                        sendCleanESimResult(RESULT_FAILED)
                    }
                    Log.d(TAG, "clean all esim profile end")
                    // The result is sent before this check, so the switch is restored only after
                    // the response has gone out.
                    if (isSwitchCloseBeforeClean) {
                        Log.d(TAG, "before clean , esim switch is close, after cleam close it aslo")
                        isSwitchCloseBeforeClean = false
                        changeEsimSwitch(0)
                    }
                }
            }
            // The pending CLEAN_TIME_OUT was already removed by sendCleanESimResult, so this flag
            // only matches the reported state.
            cleanProfileCompleteStatus = true
        }
    }

    /**
     * Issues three telephony requests 300 ms apart. runBlocking holds the calling thread for about
     * 900 ms. Launched coroutines share runBlocking's single thread, so each one runs only when
     * the loop suspends in the following delay, which keeps power-off, GPIO and power-on in that
     * order.
     */
    private fun changeEsimSwitch(status: Int) {
        Log.d(TAG, "start change esim switch: $status")
        try {
            val telephonyManager = OplusTelephonyManager.getInstance(ContextUtils.getContext())
            runBlocking {
                // SIM power off, set the eSIM GPIO, then SIM power on, one step per delay
                val tasks = listOf<(Int, OplusTelephonyManager) -> Unit>(
                    ::setSimPower,
                    ::setEsimGpio,
                    ::setSimPower
                )
                // params[i] pairs with tasks[i]: (0, tm) for power off, (status, tm) for the GPIO
                // and (1, tm) for power on.
                val params = listOf(
                    0 to telephonyManager,
                    status to telephonyManager,
                    1 to telephonyManager
                )

                tasks.forEachIndexed { index, task ->
                    launch {
                        val (first, second) = params[index]
                        task(first, second)
                    }
                    delay(SET_SIM_POWER_DELAY)
                }
            }
            // Only opening starts polling. The runnable first runs 5 s later and then every 5 s,
            // and each run queues a START_CLEAN another 5 s out, so checks land about 10 s, 15 s,
            // 20 s and so on after the switch sequence.
            if (status == 1) {
                esimHandler.postDelayed(runnable, START_CLEAN_AFTER_OPEN_SWITCH_DELAY)
            }
        } catch (throwable: Throwable) {
            Log.d(TAG, "changeEsimSwitch error = ${throwable.message}")
        }
    }

    /**
     * Marks an erase as in flight and builds an immutable broadcast PendingIntent limited to this
     * app's package, so the completion reaches eSimClearReceiver. It then starts the erase off the
     * current thread.
     */
    private fun cleanESimProfiles() {
        Log.d(TAG, "start to clean all esim profile")
        try {
            cleanProfileCompleteStatus = false
            val intent = Intent(ACTION_EUICC_FACTORY_RESET_BY_ADB)
                .setPackage(ContextUtils.getContext().packageName)
            val reqCode = REQUEST_CODE
            val flags = PendingIntent.FLAG_IMMUTABLE
            val sender =
                PendingIntent.getBroadcast(ContextUtils.getContext(), reqCode, intent, flags)
            val euiccManager =
                ContextUtils.getContext().getSystemService(Context.EUICC_SERVICE) as EuiccManager
            // A one-off single-thread executor runs the reflective call with zero delay. Calling
            // shutdown right after still lets that queued task run, and then the thread ends.
            val scheduler = Executors.newSingleThreadScheduledExecutor()
            scheduler.schedule({
                // eraseSubscriptions is invoked reflectively
                val manager = Class.forName(EuiccManager::class.java.name)
                    .getMethod("eraseSubscriptions", PendingIntent::class.java).apply {
                        isAccessible = true
                    }
                manager.invoke(euiccManager, sender)
            }, 0, TimeUnit.MILLISECONDS)
            scheduler.shutdown()
            // The 15 s timeout counts from when the erase is queued. If no broadcast arrives
            // first, the handler reports fail,002.
            esimHandler.sendEmptyMessageDelayed(CLEAN_TIME_OUT, CLEAN_ESIM_TIME_OUT)
        } catch (throwable: Throwable) {
            Log.d(TAG, "cleanESimProfiles error ")
        }
    }


    /**
     * Sends the requested GPIO state both as the first argument and as the "gpioStatus" bundle
     * value, with event id 6033.
     */
    fun setEsimGpio(status: Int, telephonyManager: OplusTelephonyManager?) {
        Log.i(TAG, "setEsimGpio status: $status")
        val bundle = Bundle()
        bundle.putInt("gpioStatus", status)
        telephonyManager?.requestForTelephonyEvent(status, 6033, bundle)
    }

    /**
     * The power state travels only in the "uimStatus" bundle value. The first argument is fixed at
     * 1 and the event id is 6034.
     */
    fun setSimPower(status: Int, telephonyManager: OplusTelephonyManager?) {
        Log.i(TAG, "setSimPower status: $status")
        val bundle = Bundle()
        bundle.putInt("uimStatus", status)
        telephonyManager?.requestForTelephonyEvent(1, 6034, bundle)
    }


    override fun protocolKey(): String = COMMAND_MOBILE_ESIM_CLEAR

    /**
     * Binds to the Looper of the thread that constructs this object, so construction must happen
     * on a Looper thread or the !! throws.
     */
    @Volatile
    private var esimHandler: Handler =
        @SuppressLint("HandlerLeak", "NewApi")
        object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    START_CLEAN -> {
                        // Once the switch reads as on, polling stops and the erase starts.
                        // Otherwise retryCount counts 0 to 6 over six failed checks, and the
                        // seventh failed check (about 40 s after switching) ends with fail,002.
                        if (isESimSwitchOpen()) {
                            Log.d(TAG, "switch has been opened, start clean")
                            esimHandler.removeCallbacks(runnable)
                            cleanESimProfiles()
                        } else {
                            // No message is queued here; the still-scheduled runnable queues the
                            // next START_CLEAN.
                            if (retryCount < RETRY_MAX) {
                                Log.d(TAG, "switch has not been opened, try again after 5s")
                                retryCount ++
                            } else {
                                Log.d(
                                    TAG,
                                    "switch has not been opened during 30s, stop clean"
                                )
                                esimHandler.removeCallbacks(runnable)
                                sendCleanESimResult(RESULT_FAILED)
                                if (isSwitchCloseBeforeClean) {
                                    isSwitchCloseBeforeClean = false
                                    changeEsimSwitch(0)
                                }
                            }
                        }
                    }

                    CLEAN_TIME_OUT -> {
                        // Skipped once the broadcast has already reported, since that path sets
                        // the flag back to true.
                        if (!cleanProfileCompleteStatus) {
                            Log.d(TAG, "time out, need stop clear")
                            cleanProfileCompleteStatus = true
                            sendCleanESimResult(RESULT_FAILED)
                            if (isSwitchCloseBeforeClean) {
                                isSwitchCloseBeforeClean = false
                                changeEsimSwitch(0)
                            }
                        }
                    }
                }
            }
        }

    /**
     * Reposts itself every 5 s until removed in the START_CLEAN branch. Each run posts one
     * START_CLEAN 5 s later.
     */
    private val runnable: Runnable = object : Runnable {
        override fun run() {
            esimHandler.sendEmptyMessageDelayed(START_CLEAN, START_CLEAN_AFTER_OPEN_SWITCH_DELAY)
            esimHandler.postDelayed(this, START_CLEAN_AFTER_OPEN_SWITCH_DELAY)
        }
    }

    /**
     * Either gpio status property equal to 1 counts as on. A missing property reads as 0.
     */
    private fun isESimSwitchOpen(): Boolean {
        return SystemProperties.getInt(ESIM_OLD_STATUS, 0) == 1 || SystemProperties.getInt(
            ESIM_NEW_STATUS,
            0
        ) == 1
    }

    /**
     * Feature values 1 and 2 count as supported. Any other value, or an exception while reading,
     * gives false.
     */
    private fun isSupportESim(): Boolean {
        return try {
            val temp = SystemProperties.getInt(ESIM_FEATURE, 0)
            if (temp == 1 || temp == 2) {
                Log.e(TAG, "supportESim")
                return true
            }
            false
        } catch (throwable: Throwable) {
            Log.e(TAG, "isSupportESim get exception : ${throwable.message}")
            false
        }
    }

    /**
     * Unregistering is skipped for fail,001 because handle registers the receiver only when eSIM
     * is supported. Clearing retryCount and both message types ends polling and the timeout, and
     * the response carries the result under "result" in a mobile_esimclear_result message.
     */
    private fun sendCleanESimResult(result: String) {
        Log.d(TAG, "MobileEsimClear End")
        if (result != RESULT_NO_SUPPORT) {
            ContextUtils.getContext().unregisterReceiver(eSimClearReceiver)
        }
        retryCount = 0
        esimHandler.removeMessages(START_CLEAN)
        esimHandler.removeMessages(CLEAN_TIME_OUT)
        dataHandler?.sendWithPre(
            Response(
                COMMAND_MOBILE_ESIM_CLEAR_RESULT,
                protocolVersion!!, null
            ).toJsonObject(
                KEY_CLEAR_RESULT to result
            ),
            true
        )
        Log.d(TAG, "sendCleanEsimResult End result = $result")
    }

    @Throws(HandleException::class)
    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        // Stored first because every path, including no support, ends in sendCleanESimResult,
        // which reads both.
        super.handle(protocol, protocolVersion, dataHandler)
        this.protocolVersion = protocolVersion
        this.dataHandler = dataHandler
        if (isSupportESim()) {
            Log.d(TAG, "MobileEsimClear Start")
            // Registered before the erase or the switch change, so the completion broadcast cannot
            // arrive before a receiver is listening.
            ContextUtils.getContext()
                .registerReceiver(
                    eSimClearReceiver,
                    IntentFilter(ACTION_EUICC_FACTORY_RESET_BY_ADB),
                    Context.RECEIVER_NOT_EXPORTED
                )
            if (isESimSwitchOpen()) {
                Log.d(TAG, "Esim Switch has open")
                cleanESimProfiles()
            } else {
                Log.d(TAG, "Esim Switch is close and need to open")
                isSwitchCloseBeforeClean = true
                changeEsimSwitch(1)
            }
        } else {
            Log.d(TAG, "Esim not support, no need clear")
            sendCleanESimResult(RESULT_NO_SUPPORT)
        }
    }


    companion object {

        private const val TAG = "MobileEsimClear"
        private const val COMMAND_MOBILE_ESIM_CLEAR = "mobile_esimclear"
        private const val COMMAND_MOBILE_ESIM_CLEAR_RESULT = "mobile_esimclear_result"
        private const val ESIM_FEATURE = "ro.vendor.oplus.esim.support"
        private const val ESIM_NEW_STATUS = "persist.vendor.oplus.radio.esim.gpio.status"
        private const val ESIM_OLD_STATUS = "persist.vendor.esim.gpio.status"
        private const val START_CLEAN_AFTER_OPEN_SWITCH_DELAY = 5000L
        private const val SET_SIM_POWER_DELAY = 300L
        private const val START_CLEAN = 1000
        private const val CLEAN_TIME_OUT = 1001
        private const val KEY_CLEAR_RESULT = "result"
        private const val RESULT_PASS = "pass"
        private const val RESULT_NO_SUPPORT = "fail,001"
        private const val RESULT_FAILED = "fail,002"
        private const val RETRY_MAX = 6
        private const val CLEAN_ESIM_TIME_OUT = 15000L
        private const val ACTION_EUICC_FACTORY_RESET_BY_ADB =
            "com.android.internal.action.EUICC_FACTORY_CLEAN_BY_ADB"
        private const val REQUEST_CODE = 10000
    }
}
