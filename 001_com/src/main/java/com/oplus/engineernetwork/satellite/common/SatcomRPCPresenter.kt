package com.oplus.engineernetwork.satellite.common

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.oplus.engineernetwork.satellite.util.Logger
import com.oplus.engineernetwork.satellite.util.LoggerFactory
import com.oplus.evolution.EvolutionConnector
import com.oplus.evolution.EvolutionException
import com.oplus.evolution.SatelliteCallback
import com.oplus.evolution.SatelliteProxy

/**
 * Drives the RPC satellite module for RftoolkitRpcModel through the satellite framework: powers it
 * with setSatelliteEnable and sends its AT^ commands as raw requests. Each step answers on
 * uiHandler with its own code (502/503 power on/off, 504 NV list, 505/506 test mode enter/exit,
 * 515/508 TX on/off, 507 temperature PD, 512 power fallback, 510 TX power, 514/511 RX on/off,
 * 509 ADC, 513 antenna); a reply without "OK" (or with "ERROR") gives 501. The NV list and the
 * ADC answers carry the module's text as obj.
 */
open class SatcomRPCPresenter(private val context: Context, private val uiHandler: Handler) {
    private val logger: Logger = LoggerFactory.createLogger(SatcomRPCPresenter::class.java)
    private var proxy: SatelliteProxy? = null
    private var radioOn = false
    private var powerPending = false
    private val replies = ReplyHandler(context.mainLooper)

    private inner class RadioCallback : SatelliteCallback(), SatelliteCallback.RadioStateChangedListener {
        override fun onRadioStateChanged(available: Boolean, refreshing: Boolean) {
            logger.debug("onRadioStateChanged $available pending:$powerPending")
            radioOn = available
            if (powerPending) {
                powerPending = false
                uiHandler.sendEmptyMessage(if (available) powerOnCode else powerOffCode)
            }
        }
    }

    private inner class ReplyHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            val text = (msg.obj as Bundle?)?.getString("result") ?: ""
            logger.debug("reply ${msg.what}: $text")
            val answer = uiHandler.obtainMessage(if (msg.arg1 == 1 || isOk(text)) msg.what else errorCode)
            answer.obj = answerText(msg.what, text)
            uiHandler.sendMessage(answer)
        }
    }

    protected open val powerOnCode = 502
    protected open val powerOffCode = 503
    protected open val errorCode = 501

    protected open fun answerText(code: Int, text: String) = text

    private fun isOk(text: String) = text.contains("OK") && !text.contains("ERROR")

    /**
     * Connects to the satellite framework; the proxy arrives on the main thread.
     */
    fun connect() {
        try {
            EvolutionConnector(context).connect { satelliteProxy ->
                proxy = satelliteProxy
                satelliteProxy.registerStatelliteCallback(context.mainExecutor, RadioCallback())
            }
        } catch (e: EvolutionException) {
            logger.error("connect ex = ${e.code}")
        }
    }

    fun power(on: Boolean) {
        powerPending = true
        proxy?.setSatelliteEnable(1, on) ?: uiHandler.sendEmptyMessage(errorCode)
    }

    /**
     * Sends one AT command; its reply comes back as code answerCode, with the module's text as obj.
     * A text answer (withText) is passed on whatever it says.
     */
    protected fun request(cmd: String, answerCode: Int, withText: Boolean = false) {
        logger.debug("request $cmd -> $answerCode")
        val satelliteProxy = proxy
        if (satelliteProxy == null) {
            uiHandler.sendEmptyMessage(errorCode)
            return
        }
        val reply = replies.obtainMessage(answerCode)
        reply.arg1 = if (withText) 1 else 0
        satelliteProxy.sendSatelliteRequestRaw("$cmd\r".toByteArray(), reply)
    }

    fun isRadioOn() = radioOn

    fun readNvList(cmd: String) = request(cmd, 504, true)

    fun setTestMode(cmd: String, enter: Boolean) = request(cmd, if (enter) 505 else 506)

    fun setTx(cmd: String, on: Boolean) = request(cmd, if (on) 515 else 508)

    fun readTxAdc(cmd: String) = request(cmd, 509, true)

    fun setRx(cmd: String, on: Boolean) = request(cmd, if (on) 514 else 511)

    open fun setAntenna(ant: String) = request("AT^RFMOD=$ant", 513)

    fun openTempPd(cmd: String) = request(cmd, 507)

    fun setPowerFallback(cmd: String) = request(cmd, 512)

    open fun setTxPower(cmd: String) = request(cmd, 510)
}
