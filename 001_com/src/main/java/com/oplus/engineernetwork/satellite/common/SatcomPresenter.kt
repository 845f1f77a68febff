/*
 * Drives a satellite radio test through a bound SatcomRadioProxyService: it powers the radio on
 * and off, configures transmit parameters, switches transmit on and off and reads a power detector
 * value, and reports each outcome to the caller's uihandler. Public calls only post command ids to
 * a PresenterHandler on the main looper. handleCommand turns each id into an AT command, wraps it
 * in a SatcomZbUserObj, sends it through the service Messenger and arms a timeout. handleResponse
 * checks the reply bytes, cancels the timeout and then either reports to the UI or sends the next
 * command of a chain. init must run before anything else, because while handler is null every post
 * is silently dropped.
 */
package com.oplus.engineernetwork.satellite.common

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.os.SystemProperties
import android.provider.Settings
import com.oplus.engineernetwork.satellite.util.EngineerSystemProperties
import com.oplus.engineernetwork.satellite.util.Logger
import com.oplus.engineernetwork.satellite.util.LoggerFactory

/**
 * Also acts as the radio state listener: onSocketConnected and onRadioUnavailable set and clear
 * isRadioOnFlag, and both the power-on result and the power-off wait depend on that flag.
 */
class SatcomPresenter(private val context: Context, private val uihandler: Handler) :
    SatcomRadioStateChangeListener {
    /**
     * Set when the service connects and cleared when it disconnects; while it is null every send
     * is skipped without error, so only the armed timeout reports the failure.
     */
    private var messenger: Messenger? = null
    /**
     * When true, losing the radio does not switch airplane mode back off in onRadioUnavailable;
     * sendUiDone does not check this flag.
     */
    private val isDebug = EngineerSystemProperties.isMtPlatform()
    private val logger: Logger = LoggerFactory.createLogger(SatcomPresenter::class.java)

    /**
     * Set as soon as bindService is called, not when the connection arrives, so a second powerOn
     * takes the powerOnEvent branch even if messenger is still null.
     */
    private var serviceInitFlag = false
    /**
     * True from onSocketConnected until onRadioUnavailable; each callback acts only on a change,
     * so repeated callbacks are ignored.
     */
    private var isRadioOnFlag = false
    /**
     * Becomes true only after an OK reply to AT+TMODE=0, and powerOff and the power-off reply both
     * clear it, so the next configuration starts with the init command again.
     */
    private var txInitFlag = false
    /**
     * Read when the init reply arrives, to choose whether the chain continues with TEMPPARAM2 or
     * goes straight to TXCHAN.
     */
    private var txInfoPending = false
    /**
     * Counts the one-second polls made while waiting for the radio to go away after power off;
     * every exit path resets it to 0.
     */
    private var retryCount = 0
    /**
     * Created by init on the main looper; it is also packed into every SatcomZbUserObj next to the
     * response id.
     */
    private var handler: Handler? = null

    /**
     * Empty until the first getMessageName call fills it; it is used only for log text.
     */
    private val msgNames = HashMap<Int, String>()

    // tx info
    // default:694
    private var txChan = ""

    // default:2
    private var waveform = ""

    // default:36
    private var apc = ""

    // default:1
    private var txDuty = ""

    // default:0
    private var ant = ""

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder?) {
            logger.debug("onServiceConnected name = $name")
            // Every later request to the service goes through this Messenger.
            messenger = Messenger(service)
            // Sends the listener registration (code 1003) and then the power-on request (code
            // 1001) on the same Messenger; both carry this presenter as obj.
            registerRadioStateListener()
            powerOnEvent()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            logger.debug("onServiceDisconnected name = $name")
            // serviceInitFlag stays true here, so a later powerOn does not bind again and only
            // sends powerOnEvent.
            messenger = null
        }
    }

    private fun registerRadioStateListener() {
        logger.debug("registerRadioStateListener")
        // Code 1003 carries this presenter as obj so that the service holds a reference to it.
        val msg = Message.obtain(null, 1003)
        msg.obj = this
        try {
            messenger?.send(msg)
            logger.debug("registerRadioStateListener send message to service")
        } catch (e: RemoteException) {
            logger.debugFormatted("registerRadioStateListener message to service exception: {}", e.message)
        }
    }


    /**
     * Handles only the seven command ids. Each one sends its AT command and posts a 15 s timeout
     * with a matching id; the matching response case removes that timeout.
     */
    private fun handleCommand(msg: Message) {
        when (msg.what) {
            P_TX_ON -> {
                sendTxOn()
                sendMessage(TX_ON_TIMEOUT, TIME_OUT_MS)
            }

            P_TX_OFF -> {
                sendTxOff()
                sendMessage(TX_OFF_TIMEOUT, TIME_OUT_MS)
            }

            P_TX_GET_ADC -> {
                sendGetAdc()
                sendMessage(TX_GET_ADC_TIMEOUT, TIME_OUT_MS)
            }

            P_TX_INIT -> {
                sendTxInit()
                sendMessage(TX_INIT_TIMEOUT, TIME_OUT_MS)
            }

            P_TX_CHAN -> {
                sendTxChan()
                sendMessage(TX_CHAN_TIMEOUT, TIME_OUT_MS)
            }

            P_TX_TEMPPARAM2 -> {
                sendTxTempParam2()
                sendMessage(TX_TEMPPARAM2_TIMEOUT, TIME_OUT_MS)
            }

            P_POWER_OFF -> {
                sendPowerOff()
                sendMessage(POWER_OFF_TIMEOUT, TIME_OUT_MS)
            }
        }
    }

    /**
     * Every case removes its timeout first, so a failure that has already been reported is not
     * followed by a second timeout error. Every case also casts msg.obj to ByteArray.
     */
    private fun handleResponse(msg: Message) {
        when (msg.what) {
            P_TX_ON_CMD_RESPONSE -> {
                // Tx On回复
                removeMessage(TX_ON_TIMEOUT)
                var rspData = msg.obj as ByteArray
                // On failure checkResponseOk has already sent UI_ERR, so returning here stops the
                // chain.
                if (!checkResponseOk(rspData, msg.what)) return

                // 显示测试结果
                val txOnReady = uihandler.obtainMessage(UI_TX_ON)
                sendUiDone(txOnReady)
            }

            P_TX_OFF_CMD_RESPONSE -> {
                // Tx Off回复
                removeMessage(TX_OFF_TIMEOUT)
                var rspData = msg.obj as ByteArray
                if (!checkResponseOk(rspData, msg.what)) return

                // 显示测试结果
                val txOffReady = uihandler.obtainMessage(UI_TX_OFF)
                sendUiDone(txOffReady)
            }

            P_TX_INIT_CMD_RESPONSE -> {
                removeMessage(TX_INIT_TIMEOUT)
                var rspData = msg.obj as ByteArray
                if (!checkResponseOk(rspData, msg.what)) return

                // Tx Init回复
                txInitFlag = true
                // For example, setTxInfoDeferred on a fresh link runs TMODE=0, then TEMPPARAM2,
                // then TXCHAN, while setTxInfo runs TMODE=0 and then TXCHAN directly.
                if (txInfoPending) {
                    sendMessage(P_TX_TEMPPARAM2, 0)
                } else {
                    sendMessage(P_TX_CHAN, 0)
                }
            }

            P_TX_CHAN_CMD_RESPONSE -> {
                // Tx chan回复，发送Waveform命令

                removeMessage(TX_CHAN_TIMEOUT)
                var rspData = msg.obj as ByteArray
                if (!checkResponseOk(rspData, msg.what)) return
                // The configuration chain runs TXCHAN, WAVEFORM, APC, TXDUTY and ZBANTENA in that
                // order; each step arms its own timeout, and only the antenna reply reports
                // UI_TX_CONFIG.
                sendTxWave()
                sendMessage(TX_WAVEFORM_TIMEOUT, TIME_OUT_MS)
            }

            P_TX_WAVEFORM_CMD_RESPONSE -> {

                removeMessage(TX_WAVEFORM_TIMEOUT)
                var rspData = msg.obj as ByteArray
                if (!checkResponseOk(rspData, msg.what)) return
                sendTxApc()
                sendMessage(TX_APC_TIMEOUT, TIME_OUT_MS)
            }

            P_TX_APC_CMD_RESPONSE -> {
                // APC回复，发送TX Duty命令

                removeMessage(TX_APC_TIMEOUT)
                var rspData = msg.obj as ByteArray
                if (!checkResponseOk(rspData, msg.what)) return
                sendTxDuty()
                sendMessage(TX_TXDUTY_TIMEOUT, TIME_OUT_MS)
            }

            P_TX_DUTY_CMD_RESPONSE -> {
                // TX Duty回复，发送TX antena命令

                removeMessage(TX_TXDUTY_TIMEOUT)
                var rspData = msg.obj as ByteArray
                if (!checkResponseOk(rspData, msg.what)) return
                sendTxAnt()
                sendMessage(TX_ANTENA_TIMEOUT, TIME_OUT_MS)
            }

            P_TX_ANTENA_CMD_RESPONSE -> {
                // TX antena回复

                removeMessage(TX_ANTENA_TIMEOUT)
                var rspData = msg.obj as ByteArray
                if (!checkResponseOk(rspData, msg.what)) return

                // 设置天线完成，返回
                val txConfigReady = uihandler.obtainMessage(UI_TX_CONFIG)
                sendUiDone(txConfigReady)
            }

            P_TX_GET_ADC_CMD_RESPONSE -> {
                // TX Get ADC回复，返回测试结果

                removeMessage(TX_GET_ADC_TIMEOUT)
                val rspData = msg.obj as ByteArray
                // This reply is not passed through checkResponseOk; it is accepted only when
                // exactly four characters can be taken from after its second comma.
                val pwr = parseAdcResponse(rspData)

                // 显示测试结果
                val txGetAdc: Message
                // For example, "+PWRDET:1,2,3456" yields "3456" and reports UI_TX_GET_ADC, while
                // "+PWRDET:1,2,34" yields "34" and reports UI_ERR with the response id.
                if (pwr.length != 4) {
                    txGetAdc = uihandler.obtainMessage(UI_ERR)
                    txGetAdc.obj = msg.what
                } else {
                    txGetAdc = uihandler.obtainMessage(UI_TX_GET_ADC)
                    txGetAdc.obj = pwr.toString()
                }
                sendUiDone(txGetAdc)
            }

            // The reply bytes are not checked here; success is judged by the radio going away,
            // which WAIT_RADIO_OFF polls for.
            P_POWER_OFF_CMD_RESPONSE -> {
                // 透传模块回复Ce power off

                removeMessage(POWER_OFF_TIMEOUT)
                // 关闭完成，下次power on需要重新建链
                txInitFlag = false
                // Delay 0 starts the first poll right away on the handler thread.
                sendMessage(WAIT_RADIO_OFF, 0)

            }
            P_TX_TEMPPARAM2_CMD_RESPONSE -> {
                // TEMPPARAM2回复，发送TX chan命令

                removeMessage(TX_TEMPPARAM2_TIMEOUT)
                var rspData = msg.obj as ByteArray
                if (!checkResponseOk(rspData, msg.what)) return
                sendTxChan()
                sendMessage(TX_CHAN_TIMEOUT, TIME_OUT_MS)
            }
        }
    }

    private fun stopPsd() {
        logger.debug("stopPsd")
        // Code 1002 carries this presenter as obj; it is sent only when the radio goes from
        // available to unavailable.
        val msg = Message.obtain(null, 1002)
        msg.obj = this
        try {
            messenger?.send(msg)
            logger.debug("stopPsd send message to service")
        } catch (e: RemoteException) {
            logger.errorFormatted("stopPsd message to service exception: {}", e.message)
        }
    }

    /**
     * Keeps bytes 32..126 as characters and writes every other byte as "?" followed by its signed
     * decimal value; for example, 'O','K',0x0D gives "OK?13" and 0xFF gives "?-1".
     */
    private fun toPrintableString(bytes: ByteArray): String {
        val sb = StringBuilder()
        for (byte in bytes) {
            if (byte in 32..126) {
                sb.append(byte.toInt().toChar())
            } else {
                sb.append("?").append(byte)
            }
        }
        return sb.toString()
    }


    /**
     * Clears txInitFlag at once, so a setTxInfo call made before the power-off reply already
     * starts again from the init command.
     */
    fun powerOff() {
        logger.debug("powerOff")
        txInitFlag = false
        sendMessage(P_POWER_OFF, 0)
    }

    /**
     * Binds on the first call and only re-sends the power-on request after that; either way a 20 s
     * POWER_ON_TIMEOUT is armed, and only onSocketConnected cancels it.
     */
    fun powerOn() {
        logger.debug("powerOn mServiceInitFlag:$serviceInitFlag")

        if (!serviceInitFlag) {
            serviceInit()
        } else {
            powerOnEvent()
        }
        sendMessage(POWER_ON_TIMEOUT, 20 * 1000)
    }

    /**
     * Also called from onServiceConnected; if messenger is still null the request is skipped and
     * the 20 s timeout reports the failure.
     */
    fun powerOnEvent() {
        val msg = Message.obtain(null, 1001)
        msg.obj = this
        try {
            messenger?.send(msg)
            logger.debug("powerOnEvent send message to service")
        } catch (e: RemoteException) {
            logger.errorFormatted("powerOnEvent message to service exception: {}", e.message)
        }
    }

    fun sendGetAdc() {
        logger.debug("satcomGetAdc")
        // The reply is parsed by parseAdcResponse instead of being compared with OK.
        val reqCmd = "AT+PWRDET?"
        sendAtCommand(reqCmd, P_TX_GET_ADC_CMD_RESPONSE)
    }

    fun sendPowerOff() {
        logger.debug("satcomPowerOff")
        val reqCmd = "AT+FAC=4"
        sendAtCommand(reqCmd, P_POWER_OFF_CMD_RESPONSE)
    }

    fun sendTxAnt() {
        logger.debug("satcomTxAnt ant:$ant")
        // ant already holds "0" in place of an empty value or "65535", because setTxInfo and
        // setTxInfoDeferred map both cases.
        val reqCmd = "AT+ZBANTENA=$ant"
        sendAtCommand(reqCmd, P_TX_ANTENA_CMD_RESPONSE)
    }

    fun sendTxApc() {
        logger.debug("satcomTxApc apc:$apc")
        val reqCmd = "AT+APC=$apc"
        sendAtCommand(reqCmd, P_TX_APC_CMD_RESPONSE)
    }

    fun sendTxChan() {
        logger.debug("satcomTxCnan txchan:$txChan")
        val reqCmd = "AT+TXCHAN=$txChan"
        sendAtCommand(reqCmd, P_TX_CHAN_CMD_RESPONSE)
    }

    fun sendTxDuty() {
        logger.debug("satcomTxDuty txduty:$txDuty")
        val reqCmd = "AT+TXDUTY=$txDuty"
        sendAtCommand(reqCmd, P_TX_DUTY_CMD_RESPONSE)
    }

    fun sendTxInit() {
        logger.debug("satcomTxInit")
        val reqCmd = "AT+TMODE=0"
        sendAtCommand(reqCmd, P_TX_INIT_CMD_RESPONSE)
    }

    fun sendTxOff() {
        logger.debug("satcomTxOff")
        val reqCmd = "AT+TMODE=3"
        sendAtCommand(reqCmd, P_TX_OFF_CMD_RESPONSE)
    }

    fun sendTxOn() {
        logger.debug("satcomTxOn")
        val reqCmd = "AT+TMODE=1"
        sendAtCommand(reqCmd, P_TX_ON_CMD_RESPONSE)
    }

    fun sendTxWave() {
        logger.debug("satcomTxWave waveform:$waveform")
        val reqCmd = "AT+WAVEFORM=$waveform"
        sendAtCommand(reqCmd, P_TX_WAVEFORM_CMD_RESPONSE)
    }

    fun sendTxTempParam2() {
        logger.debug("satcomTxtempparam2 txchan:$txChan")
        // Uses txChan as its argument, the same value that TXCHAN sends later in the chain.
        val reqCmd = "AT+TEMPPARAM2=$txChan"
        sendAtCommand(reqCmd, P_TX_TEMPPARAM2_CMD_RESPONSE)
    }

    /**
     * Appends a carriage return and encodes the text as UTF-8; for example, "AT+APC=36" goes out
     * as the bytes of "AT+APC=36\r". The request bytes, the response id and handler travel
     * together in a code 1004 message.
     */
    fun sendAtCommand(reqCmd: String, rspMsg: Int) {
        val cmd = "$reqCmd\r"
        logger.debug("sendData reqCmd:$cmd rspMsg:$rspMsg")
        val reqData = cmd.toByteArray()
        val userObj = SatcomZbUserObj(reqData, rspMsg, handler)
        val msg = Message.obtain(null, 1004)

        msg.obj = userObj
        try {
            messenger?.send(msg)
            logger.debug("messenger send message to service sendData")
        } catch (e: RemoteException) {
            // A RemoteException is only logged; the caller has already armed or will arm a
            // timeout, and that timeout is what reports the failure.
            logger.debug("sendData RemoteException")
        }
    }

    fun serviceInit() {
        logger.debug("serviceInit mServiceInitFlag:$serviceInitFlag")
        // The flag stops a second bindService while a bind is already active or pending;
        // BIND_AUTO_CREATE starts the service if it is not running.
        if (!serviceInitFlag) {
            serviceInitFlag = true
            val intent = Intent(context, SatcomRadioProxyService::class.java)
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    fun serviceStop() {
        logger.debug("serviceStop mServiceInitFlag:$serviceInitFlag")
        if (serviceInitFlag) {
            serviceInitFlag = false
            context.unbindService(serviceConnection)
            // Drops every pending command, poll and timeout, so no late UI_ERR or UI_POWER_OFF
            // arrives after the unbind.
            handler?.removeCallbacksAndMessages(null)
        }
    }

    fun setAirplaneMode(enable: Boolean) {
        logger.debug("setAirPlaneMode $enable")
        // Writes the global setting first and then broadcasts ACTION_AIRPLANE_MODE_CHANGED with a
        // "state" extra, so listeners see the new value.
        Settings.Global.putInt(
            context.contentResolver,
            Settings.Global.AIRPLANE_MODE_ON,
            if (enable) 1 else 0
        )

        val intent = Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED)
        intent.putExtra("state", enable)
        context.sendBroadcast(intent)
    }

    /**
     * Empty fields fall back to the defaults, and ant "65535" also becomes "0"; for example, ("",
     * "", "40", "", "65535") stores 694, 2, 40, 1 and 0. The chain then starts at init or at
     * TXCHAN, depending on txInitFlag.
     */
    fun setTxInfo(txchan: String, waveform: String, apc: String, txduty: String, ant: String) {
        this.txChan = if ("" == txchan) "694" else txchan
        this.waveform = if ("" == waveform) "2" else waveform
        this.apc = if ("" == apc) "36" else apc
        this.txDuty = if ("" == txduty) "1" else txduty
        this.ant = if ("" == ant || "65535" == ant) "0" else ant

        txInfoPending = false
        if (!txInitFlag) {
            sendMessage(P_TX_INIT, 0)
        } else {
            sendMessage(P_TX_CHAN, 0)
        }
        logger.debug("setTxInfo mTxInitFlag:$txInitFlag txchan:$txChan waveform:${this.waveform} apc:${this.apc} txduty:$txDuty ant:$ant")

    }

    /**
     * Uses the same defaults as setTxInfo but sets txInfoPending, so AT+TEMPPARAM2 runs before
     * TXCHAN whether or not init is still needed.
     */
    fun setTxInfoDeferred(txchan: String, waveform: String, apc: String, txduty: String, ant: String) {
        this.txChan = if ("" == txchan) "694" else txchan
        this.waveform = if ("" == waveform) "2" else waveform
        this.apc = if ("" == apc) "36" else apc
        this.txDuty = if ("" == txduty) "1" else txduty
        this.ant = if ("" == ant || "65535" == ant) "0" else ant

        txInfoPending = true
        if (!txInitFlag) {
            sendMessage(P_TX_INIT, 0)
        } else {
            sendMessage(P_TX_TEMPPARAM2, 0)
        }
        logger.debug("setTxInfo mTxInitFlag:$txInitFlag txchan:$txChan waveform:${this.waveform} apc:${this.apc} txduty:$txDuty ant:$ant")

    }

    fun setTxOff() {
        logger.debug("setTxOff")
        sendMessage(P_TX_OFF, 0)
    }

    fun setTxOn() {
        logger.debug("setTxOn")
        sendMessage(P_TX_ON, 0)
    }

    /**
     * Only logs; isRadioOnFlag is set by onSocketConnected, not here.
     */
    override fun onRadioAvailable() {
        logger.debug("onRadioOn  isRadioOnFlag:$isRadioOnFlag")
    }

    override fun onRadioUnavailable() {
        logger.debug("onRadioOff isRadioOnFlag:$isRadioOnFlag")
        if (isRadioOnFlag) {
            isRadioOnFlag = false
            stopPsd()
            // Airplane mode is switched off only if it is currently on and isDebug is false.
            if (isAirplaneModeOn() && !isDebug) setAirplaneMode(false)
        }
    }

    override fun onSocketConnected() {
        logger.debug("onServiceReady isRadioOnFlag:$isRadioOnFlag")
        if (!isRadioOnFlag) {
            isRadioOnFlag = true
            // Ends the power-on wait before the UI learns of success, so the 20 s timeout cannot
            // report an error afterwards.
            removeMessage(POWER_ON_TIMEOUT)

            // 给UI发送POWER_ON成功
            val powerOnReady = uihandler.obtainMessage(UI_POWER_ON)
            sendUiDone(powerOnReady)
            //卫星服务上线后，立刻开启飞行模式
            if (!isAirplaneModeOn()) {
                // Airplane mode is switched on while the satellite link is up; any later UI_ERR or
                // loss of the radio switches it back off.
                setAirplaneMode(true)
            }
        }
    }

    // Collects up to 4 printable bytes following the second comma of the response
    fun parseAdcResponse(rspdata: ByteArray): StringBuilder {
        val result = StringBuilder()
        var commaCount = 0
        // Commas after the second one are collected like any other printable byte, and
        // non-printable bytes are skipped without counting; for example, "a,b,12,3" yields "12,3".
        // If fewer than four characters follow, the shorter text is returned.
        for (i in rspdata.indices) {
            if (commaCount != 2) {
                if (rspdata[i] == ','.code.toByte()) {
                    commaCount++
                }
            } else {
                if (result.length == 4) {
                    break
                }
                if (rspdata[i] in 32..126) {
                    result.append(rspdata[i].toInt().toChar())
                }
            }
        }
        return result
    }

    fun getMessageName(mMsg: Int): String {
        // The map is filled on the first call only; ids that are not listed map to "NA".
        if (msgNames.size == 0) {
            msgNames[P_TX_ON_CMD_RESPONSE] = "P_TX_ON_CMD_RESPONSE"
            msgNames[P_TX_OFF_CMD_RESPONSE] = "P_TX_OFF_CMD_RESPONSE"
            msgNames[P_TX_INIT_CMD_RESPONSE] = "P_TX_INIT_CMD_RESPONSE"
            msgNames[P_TX_CHAN_CMD_RESPONSE] = "P_TX_CHAN_CMD_RESPONSE"
            msgNames[P_TX_TEMPPARAM2_CMD_RESPONSE] = "P_TX_TEMPPARAM2_CMD_RESPONSE"
            msgNames[P_TX_WAVEFORM_CMD_RESPONSE] = "P_TX_WAVEFORM_CMD_RESPONSE"
            msgNames[P_TX_APC_CMD_RESPONSE] = "P_TX_APC_CMD_RESPONSE"
            msgNames[P_TX_DUTY_CMD_RESPONSE] = "P_TX_DUTY_CMD_RESPONSE"
            msgNames[P_TX_GET_ADC_CMD_RESPONSE] = "P_TX_GET_ADC_CMD_RESPONSE"
            msgNames[P_POWER_OFF_CMD_RESPONSE] = "P_POWER_OFF_CMD_RESPONSE"
            msgNames[P_TX_ANTENA_CMD_RESPONSE] = "P_TX_ANTENA_CMD_RESPONSE"

            msgNames[P_TX_ON] = "P_TX_ON"
            msgNames[P_TX_OFF] = "P_TX_OFF"
            msgNames[P_TX_GET_ADC] = "P_TX_GET_ADC"
            msgNames[P_TX_INIT] = "P_TX_INIT"
            msgNames[P_TX_CHAN] = "P_TX_CHAN"
            msgNames[P_TX_TEMPPARAM2] = "P_TX_TEMPPARAM2"
            msgNames[P_POWER_ON] = "P_POWER_ON"
            msgNames[P_POWER_OFF] = "P_POWER_OFF"

            msgNames[POWER_ON_TIMEOUT] = "POWER_ON_TIMEOUT"
            msgNames[POWER_OFF_TIMEOUT] = "POWER_OFF_TIMEOUT"
            msgNames[TX_ON_TIMEOUT] = "TX_ON_TIMEOUT"
            msgNames[TX_OFF_TIMEOUT] = "TX_OFF_TIMEOUT"
            msgNames[TX_GET_ADC_TIMEOUT] = "TX_GET_ADC_TIMEOUT"
            msgNames[TX_INIT_TIMEOUT] = "TX_INIT_TIMEOUT"
            msgNames[TX_CHAN_TIMEOUT] = "TX_CHAN_TIMEOUT"
            msgNames[TX_TEMPPARAM2_TIMEOUT] = "TX_TEMPPARAM2_TIMEOUT"
            msgNames[TX_WAVEFORM_TIMEOUT] = "TX_WAVEFORM_TIMEOUT"
            msgNames[TX_APC_TIMEOUT] = "TX_APC_TIMEOUT"
            msgNames[TX_TXDUTY_TIMEOUT] = "TX_TXDUTY_TIMEOUT"
            msgNames[TX_ANTENA_TIMEOUT] = "TX_ANTENA_TIMEOUT"
            msgNames[WAIT_RADIO_OFF] = "WAIT_RADIO_OFF"

            msgNames[UI_ERR] = "UI_ERR"
            msgNames[UI_POWER_ON] = "UI_POWER_ON"
            msgNames[UI_POWER_OFF] = "UI_POWER_OFF"
            msgNames[UI_TX_CONFIG] = "UI_TX_CONFIG"
            msgNames[UI_TX_ON] = "UI_TX_ON"
            msgNames[UI_TX_OFF] = "UI_TX_OFF"
            msgNames[UI_TX_GET_ADC] = "UI_TX_GET_ADC"
        }
        return msgNames.getOrDefault(mMsg, "NA")
    }

    fun getTxAdc() {
        logger.debug("getTxAdc")
        sendMessage(P_TX_GET_ADC, 0)
    }

    fun init() {
        logger.debug("init")
        val looper = context.mainLooper
        handler = PresenterHandler(looper)
    }


    /**
     * Every message runs on the main looper, so the flags and retryCount are touched from one
     * thread as long as the radio callbacks also arrive there.
     */
    inner class PresenterHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            logger.debug("PresenterHandler handleMessage what: ${msg.what} map:${getMessageName(msg.what)}")
            when (msg.what) {
                P_TX_ON, P_TX_OFF, P_TX_GET_ADC, P_TX_INIT, P_TX_CHAN, P_POWER_OFF, P_TX_TEMPPARAM2 -> {
                    handleCommand(msg)
                }

                P_TX_ON_CMD_RESPONSE, P_TX_OFF_CMD_RESPONSE, P_TX_WAVEFORM_CMD_RESPONSE,
                P_TX_APC_CMD_RESPONSE, P_TX_INIT_CMD_RESPONSE, P_TX_CHAN_CMD_RESPONSE,
                P_TX_DUTY_CMD_RESPONSE, P_TX_GET_ADC_CMD_RESPONSE, P_TX_TEMPPARAM2_CMD_RESPONSE,
                P_POWER_OFF_CMD_RESPONSE, P_TX_ANTENA_CMD_RESPONSE -> {
                    handleResponse(msg)
                }

                WAIT_RADIO_OFF -> {
                    // Trace: the first poll runs at once with retryCount 0, and each poll that
                    // still sees the radio on increments it and waits 1 s. The poll at about 4 s
                    // finds 4 > 3 and reports UI_ERR with obj WAIT_RADIO_OFF.
                    if (retryCount > 3) {
                        // 关闭RIL超时，返回UI显示错误
                        retryCount = 0
                        val errMsg = uihandler.obtainMessage(UI_ERR)
                        errMsg.obj = msg.what
                        sendUiDone(errMsg)
                    } else {
                        if (isRadioOnFlag) {
                            // 没获取到无服务，继续等待
                            retryCount++
                            handler?.sendEmptyMessageDelayed(WAIT_RADIO_OFF, 1000)
                        } else {
                            // 去注册成功，返回UI显示 Power off
                            retryCount = 0
                            // Written only on the success path, just before UI_POWER_OFF is sent.
                            SystemProperties.set(
                                "vendor.oplus.radio.ttsatellite",
                                ""
                            )

                            val errMsg = uihandler.obtainMessage(UI_POWER_OFF)
                            sendUiDone(errMsg)
                        }
                    }
                }

                POWER_ON_TIMEOUT, POWER_OFF_TIMEOUT, TX_ON_TIMEOUT, TX_OFF_TIMEOUT,
                TX_GET_ADC_TIMEOUT, TX_INIT_TIMEOUT,
                TX_CHAN_TIMEOUT, TX_TEMPPARAM2_TIMEOUT, TX_WAVEFORM_TIMEOUT, TX_APC_TIMEOUT, TX_TXDUTY_TIMEOUT,
                TX_ANTENA_TIMEOUT -> {
                    // The obj carries the id of the step that expired, so the UI can tell which
                    // command or wait failed.
                    val errMsg = uihandler.obtainMessage(UI_ERR)
                    errMsg.obj = msg.what
                    sendUiDone(errMsg)
                }
            }
        }
    }

    /**
     * Only a reply of exactly the two bytes "OK" passes; "OK\r" or any longer text fails. On
     * failure it reports UI_ERR with obj set to the response id.
     */
    fun checkResponseOk(rspdata: ByteArray, failMsgId: Int): Boolean {
        var rspRet = true
        val okRsp = byteArrayOf('O'.code.toByte(), 'K'.code.toByte())
        if (!rspdata.contentEquals(okRsp)) {
            val errMsg = uihandler.obtainMessage(UI_ERR)
            errMsg.obj = failMsgId
            sendUiDone(errMsg)
            rspRet = false
        }
        logger.debug("msg:isRsqOk failMsgId:$failMsgId rspData: ${toPrintableString(rspdata)} result:$rspRet")
        return rspRet
    }

    fun removeMessage(msgId: Int) {
        logger.debug("msgPRemove:$msgId map:${getMessageName(msgId)}")
        // The hasMessages check only chooses the log line; removing an id that has no pending
        // message would have no effect anyway.
        if (handler?.hasMessages(msgId) != true) {
            logger.debug("msgPRemove:$msgId map:${getMessageName(msgId)} not remove")
            return
        }
        handler?.removeMessages(msgId)
    }

    fun sendMessage(msgId: Int, delayTime: Int) {
        logger.debug("msgPSend:$msgId map:${getMessageName(msgId)} timeout:$delayTime")
        // A delay of 0 posts the message to the back of the handler queue; any other value is
        // taken as milliseconds.
        if (delayTime == 0) {
            handler?.sendEmptyMessage(msgId)
        } else {
            handler?.sendEmptyMessageDelayed(msgId, delayTime.toLong())
        }
    }

    fun sendUiDone(msg: Message) {
        logger.debug("msgUiDone:$msg.what map:${getMessageName(msg.what)}")
        uihandler.sendMessage(msg)
        // Every error report also switches airplane mode off if it is on, undoing what
        // onSocketConnected switched on; unlike onRadioUnavailable, this does not check isDebug.
        if (msg.what == UI_ERR) {
            if (isAirplaneModeOn()) setAirplaneMode(false)
        }
    }

    fun isAirplaneModeOn(): Boolean {
        // An unset setting reads as 0, so it counts as off.
        return Settings.Global.getInt(
            context.contentResolver,
            Settings.Global.AIRPLANE_MODE_ON, 0
        ) == 1
    }

    fun isReady(): Boolean {
        // True only once binding has started and the socket has been reported connected, and only
        // until the radio is reported unavailable.
        return serviceInitFlag && isRadioOnFlag
    }

    /**
     * The ranges are grouped as 2xx for service replies, 3xx for commands, 4xx for timeouts and
     * the power-off poll, and 5xx for results sent to uihandler. All of them go through the same
     * handler and name map, so each value must be unique.
     */
    companion object {
        private const val P_TX_ON = 301
        private const val P_TX_OFF = 302
        private const val P_TX_GET_ADC = 303
        private const val P_TX_INIT = 304
        private const val P_TX_CHAN = 305
        private const val POWER_ON_TIMEOUT = 401
        private const val POWER_OFF_TIMEOUT = 402
        private const val TX_ON_TIMEOUT = 403
        private const val TX_OFF_TIMEOUT = 404
        private const val TX_GET_ADC_TIMEOUT = 405
        private const val TX_INIT_TIMEOUT = 406
        private const val TX_CHAN_TIMEOUT = 407
        private const val TX_WAVEFORM_TIMEOUT = 408
        private const val TX_APC_TIMEOUT = 409
        private const val TX_TXDUTY_TIMEOUT = 410
        private const val TX_ANTENA_TIMEOUT = 411
        private const val TX_TEMPPARAM2_TIMEOUT = 412
        private const val WAIT_RADIO_OFF = 413
        private const val P_POWER_ON = 306
        private const val P_POWER_OFF = 307
        private const val P_TX_TEMPPARAM2 = 308
        private const val P_TX_ON_CMD_RESPONSE = 201
        private const val P_TX_OFF_CMD_RESPONSE = 202
        private const val P_TX_INIT_CMD_RESPONSE = 203
        private const val P_TX_CHAN_CMD_RESPONSE = 204
        private const val P_TX_WAVEFORM_CMD_RESPONSE = 205
        private const val P_TX_APC_CMD_RESPONSE = 206
        private const val P_TX_DUTY_CMD_RESPONSE = 207
        private const val P_TX_ANTENA_CMD_RESPONSE = 208
        private const val P_TX_GET_ADC_CMD_RESPONSE = 209
        private const val P_POWER_OFF_CMD_RESPONSE = 210
        private const val P_TX_TEMPPARAM2_CMD_RESPONSE = 211
        private const val UI_ERR = 501
        private const val UI_POWER_ON = 502
        private const val UI_POWER_OFF = 503
        private const val UI_TX_CONFIG = 504
        private const val UI_TX_ON = 505
        private const val UI_TX_OFF = 506
        private const val UI_TX_GET_ADC = 507
        /**
         * Applies to each AT step; the power-on wait uses its own 20 s delay in powerOn.
         */
        private const val TIME_OUT_MS = 15 * 1000
    }
}
