/*
 * Runs engineering tests of a satellite short-message module through a SatelliteRsmcClient and
 * reports each outcome to the UI as a Message on uiHandler. Each request method arms a timeout on
 * a main-looper handler, stores that timeout id in pendingMsgId under lock, then issues a write,
 * read or query on the client. A BdCallback answer maps the pending id to a UI response code
 * (timeout id plus 100), cancels the timeout and posts the result. If no answer comes first,
 * PresenterHandler sees the matching timeout and posts a failure instead. One request is tracked
 * at a time, and initBdClient must run before any request, since handler and rsmcClient stay null
 * until then.
 */
package com.oplus.engineernetwork.satellite.common

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemProperties
import com.oplus.engineernetwork.satellite.util.EngineerSystemProperties
import com.oplus.engineernetwork.satellite.util.Logger
import com.oplus.engineernetwork.satellite.util.LoggerFactory
import com.oplus.rsmcclient.ISatelliteRsmcClientCallback
import com.oplus.rsmcclient.SatelliteRsmcClient
import java.util.HashMap

/**
 * uiHandler receives every result and timeout message this class produces; pendingMsgId,
 * calDataPending and the queued timeouts are shared by request methods, callbacks and
 * PresenterHandler, so they are touched under lock.
 */
public class SatcomBDSPresenter(private val context: Context, private val uiHandler: Handler) {
    /**
     * Within this class these ids appear only in the getEventName table.
     */
    private val EVENT_UI_BDS_CHECK_RIL_STATUS = 0x01
    private val EVENT_UI_BDS_ENABLE_CHIP = 0x02
    private val EVENT_UI_BDS_CHECK_PHY_STATUS = 0x03
    private val EVENT_UI_BDS_GET_CAL_DATA = 0x04
    private val EVENT_UI_BDS_SET_TX_PARAM = 0x05
    private val EVENT_UI_BDS_GET_TX_PARAM_RESULT = 0x06
    private val EVENT_UI_BDS_SET_TX_TRANSMIT = 0x07
    private val EVENT_UI_BDS_GET_TX_TRANSMIT_RESULT = 0x08
    private val EVENT_UI_BDS_TO_WAIT_REQ = 0x09
    private val EVENT_UI_BDS_TX_FRAME_LOOP = 0x0A
    private val EVENT_UI_BDS_TX_LOOP = 0x0B
    private val EVENT_UI_BDS_DISABLE_CHIP = 0x0C

    /**
     * Each id serves as the handler message what and as the value of pendingMsgId; getResponseCode
     * turns it into the code the UI receives.
     */
    private val EVENT_BDS_CHECK_RIL_STATUS_TIMEOUT = 801
    private val EVENT_BDS_ENABLE_CHIP_TIMEOUT = 802
    private val EVENT_BDS_CHECK_PHY_STATUS_TIMEOUT = 803
    private val EVENT_BDS_GET_CAL_DATA_TIMEOUT = 804
    private val EVENT_BDS_SET_TX_PARAM_TIMEOUT = 805
    private val EVENT_BDS_GET_TX_PARAM_RESULT_TIMEOUT = 806
    private val EVENT_BDS_SET_TX_TRANSMIT_TIMEOUT = 807
    private val EVENT_BDS_TX_MEASURE_TIMEOUT = 808
    private val EVENT_BDS_DISABLE_CHIP_TIMEOUT = 809

    /**
     * Each code is its timeout id plus 100: 0x385 is 901, which pairs with 801, and 0x38D is 909,
     * which pairs with 809.
     */
    private val EVENT_UI_BDS_CHECK_RIL_STATUS_RESPONSE = 0x385
    private val EVENT_UI_BDS_ENABLE_CHIP_RESPONSE = 0x386
    private val EVENT_UI_BDS_CHECK_PHY_STATUS_RESPONSE = 0x387
    private val EVENT_UI_BDS_SET_TX_PARAM_RESPONSE = 0x389
    private val EVENT_UI_BDS_SET_TX_TRANSMIT_RESPONSE = 0x38B
    private val EVENT_UI_BDS_TX_MEASURE_RESPONSE = 0x38C
    private val EVENT_UI_BDS_DISABLE_CHIP_RESPONSE = 0x38D

    /**
     * These two are only named in getEventName; no shown path sends them.
     */
    private val EVENT_UI_BDS_SET_ICC_SATELLITE_ANT_RESPONSE = 0x38E
    private val EVENT_UI_BDS_DISABLE_ICC_SATELLITE_ANT_RESPONSE = 0x38F

    // sent to the UI when a pending request times out
    private val EVENT_UI_ERR = 0x3E7

    /**
     * Stays null until createRsmcClient succeeds; requests then skip the client call but still arm
     * their timeout, so the UI later gets the timeout result.
     */
    var rsmcClient: SatelliteRsmcClient? = null
    var rsmcCallback: ISatelliteRsmcClientCallback? = null
    /**
     * Created by initBdClient; until then scheduleMessage and removeMessage only log.
     */
    var handler: Handler? = null

    /**
     * Set by onRsmcSatelliteOn when state is 1 and read only by the log in enableBds.
     */
    private var serviceInitFlag = false
    /**
     * Set by getBdsCalPwrCode and cleared by removeMessage; tells onRsmcResponse to render the
     * reply as decimals.
     */
    private var calDataPending = false
    /**
     * Cached result of the last isBdsSupported call.
     */
    private var isBds = false

    private val lock = Any()

    // Set up logging
    private val logger: Logger = LoggerFactory.createLogger(SatcomBDSPresenter::class.java)

    /**
     * Both maps are filled on first use and never changed afterwards.
     */
    private val messageNames = HashMap<Int, String>()
    private val responseCodes = HashMap<Int, Int>()
    // 800 means no request is pending
    private var pendingMsgId = 800

    // 北斗短报文TX参数设置
    fun setBdsTxParam(cmd: String) {
        // Scheduling, setting pendingMsgId and writing all happen under lock, so a callback
        // blocked on lock cannot read the pending id before it names this request; the result is
        // posted with code 905.
        synchronized(lock) {
            scheduleMessage(EVENT_BDS_SET_TX_PARAM_TIMEOUT, 15000)
            pendingMsgId = EVENT_BDS_SET_TX_PARAM_TIMEOUT

            logger.debug("setBDSTxParam")
            // The length is cmd's character count while toByteArray encodes UTF-8, so the two
            // match for ASCII text.
            rsmcClient?.writeRsmcFile(1, cmd.length, cmd.toByteArray())
        }
    }

    // 北斗短报文TX发送命令
    fun setBdsTxTransmit(cmd: String) {
        // Same sequence as setBdsTxParam, with a 15 s timeout; the answer is reported with code
        // 907.
        synchronized(lock) {
            scheduleMessage(EVENT_BDS_SET_TX_TRANSMIT_TIMEOUT, 15000)
            pendingMsgId = EVENT_BDS_SET_TX_TRANSMIT_TIMEOUT

            logger.debug("setBDSTxTransmit")
            rsmcClient?.writeRsmcFile(1, cmd.length, cmd.toByteArray())
        }
    }

    // 获取北斗短报文TX设置结果
    fun getBdsTxTransmitResult() {
        // Reads file 2 like checkBdsPhyState and getBdsTxParamResult; the three differ only in the
        // pending id, which picks the response code, 908 here.
        synchronized(lock) {
            scheduleMessage(EVENT_BDS_TX_MEASURE_TIMEOUT, 15000)
            pendingMsgId = EVENT_BDS_TX_MEASURE_TIMEOUT

            logger.debug("getBDSTxTransmitResult")
            rsmcClient?.readRsmcFile(2)
        }
    }
    // 检查北斗芯片是否开启
    fun checkBdsPhyState() {
        // Reply is reported with code 903, or as EVENT_UI_ERR after 15 s.
        synchronized(lock) {
            scheduleMessage(EVENT_BDS_CHECK_PHY_STATUS_TIMEOUT, 15000)
            pendingMsgId = EVENT_BDS_CHECK_PHY_STATUS_TIMEOUT

            logger.debug("checkBDSPhyState")
            rsmcClient?.readRsmcFile(2)
        }
    }

    // 检查卫星模块是否加载
    fun checkBdsRilState() {
        // On timeout PresenterHandler posts code 901 with arg1 0, the same shape as a negative
        // state answer, instead of EVENT_UI_ERR.
        synchronized(lock) {
            scheduleMessage(EVENT_BDS_CHECK_RIL_STATUS_TIMEOUT, 15000)
            pendingMsgId = EVENT_BDS_CHECK_RIL_STATUS_TIMEOUT

            logger.debug("checkBDSRilState")
            rsmcClient?.queryState()
        }
    }

    /**
     * Copies bytes until lenStr or the first zero byte; printable ASCII stays as is, and other
     * bytes become their signed value between question marks. Example: bytes 0x4F 0x4B 0x0A 0x00
     * with lenStr 5 give "OK?10?", and byte 0xC8 would give "?-56?".
     */
    private fun toPrintableString(readCalData: ByteArray, lenStr: Int): String {
        var lenStr = lenStr
        val sb = java.lang.StringBuilder()
        // lenStr comes from the callback's err and may exceed the array, so it is clamped to keep
        // indexing in bounds.
        if (lenStr > readCalData.size) {
            lenStr = readCalData.size
        }
        var cntr = 0
        while (cntr < lenStr && readCalData[cntr].toInt() != 0x00) {
            if (0x20 <= readCalData[cntr] && readCalData[cntr] < 0x7f) {
                sb.append(readCalData[cntr].toChar())
            } else {
                sb.append("?")
                sb.append(readCalData[cntr].toInt())
                sb.append("?")
            }
            cntr++
        }
        logger.debug("BdCallback readDataResponse: $sb")
        return sb.toString()
    }

    /**
     * Writes every byte up to lenStr as a signed decimal followed by a comma, and zero bytes do
     * not stop it: bytes 1, 0xFE, 0 with lenStr 3 give "1,-2,0,".
     */
    private fun toDecimalString(readCalData: ByteArray, lenStr: Int): String {
        var lenStr = lenStr
        val sb = java.lang.StringBuilder()
        if (lenStr > readCalData.size) {
            lenStr = readCalData.size
        }
        for (cntr in 0 until lenStr) {
            sb.append(readCalData[cntr].toInt())
            sb.append(",")
        }
        logger.debug("BdCallback readDataResponse - cal data: $sb")
        return sb.toString()
    }

    // 去使能北斗模块服务
    fun disableBds() {
        // Writes the three-byte command "A,3" to file 0; the result is reported with code 909.
        synchronized(lock) {
            scheduleMessage(EVENT_BDS_DISABLE_CHIP_TIMEOUT, 15000)
            pendingMsgId = EVENT_BDS_DISABLE_CHIP_TIMEOUT

            logger.debug("disableBDS")
            rsmcClient?.writeRsmcFile(0, "A,3".length, "A,3".toByteArray())
        }
    }

    // 使能北斗模块服务
    fun enableBds() {
        // Uses a 5 s timeout, shorter than the 15 s of the other requests; the length taken from
        // "A,3" is 3, the same as "A,2".
        synchronized(lock) {
            scheduleMessage(EVENT_BDS_ENABLE_CHIP_TIMEOUT, 5000)
            pendingMsgId = EVENT_BDS_ENABLE_CHIP_TIMEOUT

            logger.debug("enbaleBDS mServiceInitFlag:$serviceInitFlag")
            rsmcClient?.writeRsmcFile(0, "A,3".length, "A,2".toByteArray())
        }
    }

    // 获取校准数据
    fun getBdsCalPwrCode() {
        // The flag is set after the timeout is armed and before the read of file 3; the reply is
        // reported with code 904 as decimal bytes.
        synchronized(lock) {
            scheduleMessage(EVENT_BDS_GET_CAL_DATA_TIMEOUT, 15000)
            pendingMsgId = EVENT_BDS_GET_CAL_DATA_TIMEOUT

            logger.debug("getBDSCalPwrCode")
            calDataPending = true
            rsmcClient?.readRsmcFile(3)
        }
    }

    // 获取北斗短报文TX设置结果
    fun getBdsTxParamResult() {
        // Reply is reported with code 906.
        synchronized(lock) {
            scheduleMessage(EVENT_BDS_GET_TX_PARAM_RESULT_TIMEOUT, 15000)
            pendingMsgId = EVENT_BDS_GET_TX_PARAM_RESULT_TIMEOUT

            logger.debug("getBDSTxParamResult")
            rsmcClient?.readRsmcFile(2)
        }
    }

    /**
     * Returns a readable name for logging; ids with no entry, such as 800, give "NA".
     */
    fun getEventName(msgId: Int): String {
        if (messageNames.size == 0) {
            messageNames[EVENT_UI_BDS_CHECK_RIL_STATUS] = "EVENT_UI_BDS_CHECK_RIL_STATUS"
            messageNames[EVENT_UI_BDS_ENABLE_CHIP] = "EVENT_UI_BDS_ENABLE_CHIP"
            messageNames[EVENT_UI_BDS_CHECK_PHY_STATUS] = "EVENT_UI_BDS_CHECK_PHY_STATUS"
            messageNames[EVENT_UI_BDS_GET_CAL_DATA] = "EVENT_UI_BDS_GET_CAL_DATA"
            messageNames[EVENT_UI_BDS_SET_TX_PARAM] = "EVENT_UI_BDS_SET_TX_PARAM"
            messageNames[EVENT_UI_BDS_GET_TX_PARAM_RESULT] = "EVENT_UI_BDS_GET_TX_PARAM_RESULT"
            messageNames[EVENT_UI_BDS_SET_TX_TRANSMIT] = "EVENT_UI_BDS_SET_TX_TRANSMIT"
            messageNames[EVENT_UI_BDS_GET_TX_TRANSMIT_RESULT] =
                "EVENT_UI_BDS_GET_TX_TRANSMIT_RESULT"
            messageNames[EVENT_UI_BDS_TO_WAIT_REQ] = "EVENT_UI_BDS_TO_WAIT_REQ"
            messageNames[EVENT_UI_BDS_TX_FRAME_LOOP] = "EVENT_UI_BDS_TX_FRAME_LOOP"
            messageNames[EVENT_UI_BDS_TX_LOOP] = "EVENT_UI_BDS_TX_LOOP"
            messageNames[EVENT_UI_BDS_DISABLE_CHIP] = "EVENT_UI_BDS_DISABLE_CHIP"

            messageNames[EVENT_BDS_CHECK_RIL_STATUS_TIMEOUT] =
                "EVENT_BDS_CHECK_RIL_STATUS_TIMEOUT"
            messageNames[EVENT_BDS_ENABLE_CHIP_TIMEOUT] = "EVENT_BDS_ENABLE_CHIP_TIMEOUT"
            messageNames[EVENT_BDS_CHECK_PHY_STATUS_TIMEOUT] =
                "EVENT_BDS_CHECK_PHY_STATUS_TIMEOUT"
            messageNames[EVENT_BDS_GET_CAL_DATA_TIMEOUT] = "EVENT_BDS_GET_CAL_DATA_TIMEOUT"
            messageNames[EVENT_BDS_SET_TX_PARAM_TIMEOUT] = "EVENT_BDS_SET_TX_PARAM_TIMEOUT"
            messageNames[EVENT_BDS_GET_TX_PARAM_RESULT_TIMEOUT] =
                "EVENT_BDS_GET_TX_PARAM_RESULT_TIMEOUT"
            messageNames[EVENT_BDS_SET_TX_TRANSMIT_TIMEOUT] =
                "EVENT_BDS_SET_TX_TRANSMIT_TIMEOUT"
            messageNames[EVENT_BDS_TX_MEASURE_TIMEOUT] = "EVENT_BDS_TX_MEASURE_TIMEOUT"
            messageNames[EVENT_BDS_DISABLE_CHIP_TIMEOUT] = "EVENT_BDS_DISABLE_CHIP_TIMEOUT"

            messageNames[EVENT_UI_BDS_CHECK_RIL_STATUS_RESPONSE] =
                "EVENT_UI_BDS_CHECK_RIL_STATUS_RESPONSE"
            messageNames[EVENT_UI_BDS_ENABLE_CHIP_RESPONSE] = "EVENT_UI_BDS_ENABLE_CHIP_RESPONSE"
            messageNames[EVENT_UI_BDS_CHECK_PHY_STATUS_RESPONSE] =
                "EVENT_UI_BDS_CHECK_PHY_STATUS_RESPONSE"
            messageNames[EVENT_UI_BDS_SET_TX_PARAM_RESPONSE] =
                "EVENT_UI_BDS_SET_TX_PARAM_RESPONSE"
            messageNames[EVENT_UI_BDS_SET_TX_TRANSMIT_RESPONSE] =
                "EVENT_UI_BDS_SET_TX_TRANSMIT_RESPONSE"
            messageNames[EVENT_UI_BDS_TX_MEASURE_RESPONSE] =
                "EVENT_UI_BDS_TX_MEASURE_RESPONSE"
            messageNames[EVENT_UI_BDS_DISABLE_CHIP_RESPONSE] =
                "EVENT_UI_BDS_DISABLE_CHIP_RESPONSE"

            messageNames[EVENT_UI_BDS_SET_ICC_SATELLITE_ANT_RESPONSE] =
                "EVENT_UI_BDS_SET_ICC_SATELLITE_ANT_RESPONSE"
            messageNames[EVENT_UI_BDS_DISABLE_ICC_SATELLITE_ANT_RESPONSE] =
                "EVENT_UI_BDS_DISABLE_ICC_SATELLITE_ANT_RESPONSE"

            messageNames[EVENT_UI_ERR] = "EVENT_UI_ERR"
        }
        return messageNames.getOrDefault(msgId, "NA")
    }

    /**
     * Returns the UI code for a timeout id, for example 804 gives 904; unknown ids, including the
     * idle value 800, give 0, so a callback with nothing pending posts what 0.
     */
    fun getResponseCode(msgId: Int): Int {
        if (responseCodes.size == 0) {
            responseCodes[EVENT_BDS_CHECK_RIL_STATUS_TIMEOUT] =
                EVENT_UI_BDS_CHECK_RIL_STATUS_RESPONSE
            responseCodes[EVENT_BDS_ENABLE_CHIP_TIMEOUT] = EVENT_UI_BDS_ENABLE_CHIP_RESPONSE
            responseCodes[EVENT_BDS_CHECK_PHY_STATUS_TIMEOUT] =
                EVENT_UI_BDS_CHECK_PHY_STATUS_RESPONSE
            responseCodes[EVENT_BDS_GET_CAL_DATA_TIMEOUT] = 904
            responseCodes[EVENT_BDS_SET_TX_PARAM_TIMEOUT] = EVENT_UI_BDS_SET_TX_PARAM_RESPONSE
            responseCodes[EVENT_BDS_GET_TX_PARAM_RESULT_TIMEOUT] = 906
            responseCodes[EVENT_BDS_SET_TX_TRANSMIT_TIMEOUT] =
                EVENT_UI_BDS_SET_TX_TRANSMIT_RESPONSE
            responseCodes[EVENT_BDS_TX_MEASURE_TIMEOUT] = EVENT_UI_BDS_TX_MEASURE_RESPONSE
            responseCodes[EVENT_BDS_DISABLE_CHIP_TIMEOUT] = EVENT_UI_BDS_DISABLE_CHIP_RESPONSE
        }
        return responseCodes.getOrDefault(msgId, 0)
    }

    /**
     * The handler runs on the main looper, so timeouts are processed on the main thread; without a
     * supported platform no client is made and every request can only time out.
     */
    fun initBdClient() {
        logger.debug("initBdClient new SatelliteBdClient")
        val mainLooper = context.mainLooper
        handler = PresenterHandler(mainLooper)
        // With the first check true, isBdsSupported is not called and isBds keeps its previous
        // value.
        if (EngineerSystemProperties.isSatelliteRsmcSupported() || isBdsSupported()) {
            createRsmcClient()
        }
    }

    fun createRsmcClient() {
        // On any exception both fields are reset to null, leaving requests to end in their
        // timeouts.
        try {
            rsmcClient = SatelliteRsmcClient()

            logger.debug("initBdClient new BdCallback")
            rsmcCallback = BdCallback()
            rsmcClient?.setCallback(rsmcCallback)
        } catch (e: Exception) {
            logger.error("initBdsClient exception: ${e.message}, ${e.javaClass.simpleName}")
            rsmcClient = null
            rsmcCallback = null
        }
    }

    /**
     * Compares the system property with "rsmc" ignoring case; a missing property reads as "" and
     * yields false.
     */
    fun isBdsSupported(): Boolean {
        val satcomSupportVal =
            SystemProperties.get("ro.vendor.oplus.radio.satellite_tt_support", "")
        isBds = "rsmc".equals(satcomSupportVal, ignoreCase = true)
        logger.debug("satcomSupportVal: $satcomSupportVal isBDS: $isBds")
        return isBds
    }

    // remove pending request
    private fun removeMessage(msgId: Int) {
        // Every caller in this class holds lock.
        logger.debug("msgPRemove:" + msgId + " map:" + getEventName((msgId)))
        handler?.also {
            // Only the queued message with this id is removed. Passing 800 matches nothing and
            // just resets the pending id and the cal-data flag.
            if (it.hasMessages(msgId)) {
                it.removeMessages(msgId)
            }
        }
        // Resetting to the idle value makes a later callback map to code 0 and makes a
        // still-queued timeout no longer match in PresenterHandler.
        pendingMsgId = 800
        calDataPending = false
    }

    // add pending request
    fun scheduleMessage(msgId: Int, delayTime: Int) {
        logger.debug("msgPSend:" + msgId + " map:" + getEventName(msgId) + " timeout:" + delayTime)
        handler?.also {
            if (delayTime == 0) {
                val msg = it.obtainMessage(msgId)
                it.sendMessage(msg)
            } else {
                val msg = it.obtainMessage(msgId)
                it.sendMessageDelayed(msg, delayTime.toLong())
            }
        }
    }

    /**
     * Each callback reads and clears the pending request under lock and posts to uiHandler outside
     * it; arg2 tells the reply kind: 1 for module state, 2 for a send result and 3 for read data.
     */
    inner class BdCallback : ISatelliteRsmcClientCallback {

        override fun onServiceConnect(state: Boolean) {
            logger.debug("BdCallback onServiceConnect: $state")
        }

        /**
         * state 1 yields arg1 1 and any other value arg1 0, each with its own status text.
         */
        override fun onError(state: Int) {
            logger.debug("BdCallback sendDataResponse: $state")
            val msg = uiHandler.obtainMessage()
            synchronized(lock) {
                msg.what = getResponseCode(pendingMsgId)
                removeMessage(pendingMsgId)
            }
            if (1 == state) {
                msg.obj = "发送数据成功"
                msg.arg1 = 1
            } else {
                msg.obj = "发送数据失败"
                msg.arg1 = 0
            }
            msg.arg2 = 2
            uiHandler.sendMessage(msg)
        }

        /**
         * err above 0 is taken as the byte count of data; 0 or less is reported as a read failure
         * with arg1 0.
         */
        override fun onRsmcResponse(err: Int, data: ByteArray?) {
            logger.debug("BdCallback readDataResponse: $err")
            val msg = uiHandler.obtainMessage()
            var calData = false
            synchronized(lock) {
                msg.what = getResponseCode(pendingMsgId)
                // Copied before removeMessage, because removeMessage clears calDataPending.
                calData = calDataPending
                removeMessage(pendingMsgId)
            }
            if (err > 0) {
                // The flag set by getBdsCalPwrCode selects the comma-separated decimal form. It is
                // cleared whenever the pending request ends.
                if (calData) {
                    var tmpMsg: String? = null
                    if(data != null){
                        tmpMsg = toDecimalString(data, err)
                    }
                    // With null data tmpMsg stays null and the string template renders it as
                    // "null".
                    msg.obj = "$tmpMsg"
                } else {
                    var tmpMsg: String? = null
                    if(data != null){
                        tmpMsg = toPrintableString(data, err)
                    }
                    msg.obj = "$tmpMsg"
                }
                msg.arg1 = 1
            } else {
                msg.obj = "回读数据失败"
                msg.arg1 = 0
            }
            msg.arg2 = 3
            uiHandler.sendMessage(msg)
        }

        /**
         * Only state 1 counts as loaded and sets serviceInitFlag.
         */
        override fun onRsmcSatelliteOn(state: Int) {
            logger.debug("BdCallback bdStateChanged: $state")
            val msg = uiHandler.obtainMessage()
            synchronized(lock) {
                msg.what = getResponseCode(pendingMsgId)
                removeMessage(pendingMsgId)
            }
            if (1 == state) {
                logger.debug("Bds module loaded!")
                serviceInitFlag = true
                msg.obj = "北斗模块已加载"
                msg.arg1 = 1
            } else {
                logger.debug("Bds module is not ready!")
                msg.obj = "北斗模块未加载"
                msg.arg1 = 0
            }
            msg.arg2 = 1
            uiHandler.sendMessage(msg)
        }

        /**
         * Same reply as onRsmcSatelliteOn but with a boolean state, and serviceInitFlag is left
         * unchanged.
         */
        override fun onStateChanged(state: Boolean) {
            logger.debug("BdCallback queryBdStateResponse: $state")
            val msg = uiHandler.obtainMessage()
            synchronized(lock) {
                msg.what = getResponseCode(pendingMsgId)
                removeMessage(pendingMsgId)
            }
            if (state) {
                logger.debug("Bds module loaded!")
                msg.obj = "北斗模块已加载"
                msg.arg1 = 1
            } else {
                msg.obj = "北斗模块未加载"
                msg.arg1 = 0
            }
            msg.arg2 = 1
            uiHandler.sendMessage(msg)
        }

        /**
         * Only logs, so it ends no pending request and the timeout still runs.
         */
        override fun onRsmcData(err: Int, lenStr: Int, data: ByteArray?) {
            logger.debug("Not yet implemented")
        }

    }

    /**
     * Turns an expired timeout into a UI failure message for the request still pending.
     */
    inner class PresenterHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            logger.debug("PresenterHandler handleMessage what: " + msg.what + " map:" + getEventName(msg.what))
            synchronized(lock) {
                // A timeout that was answered or replaced by a newer request no longer matches and
                // is ignored.
                if (msg.what != pendingMsgId) return
                when (msg.what) {
                    EVENT_BDS_CHECK_RIL_STATUS_TIMEOUT -> {
                        val rsp = uiHandler.obtainMessage(EVENT_UI_BDS_CHECK_RIL_STATUS_RESPONSE)
                        rsp.arg1 = 0
                        rsp.obj = "北斗模块未加载"
                        uiHandler.sendMessage(rsp)

                        removeMessage(pendingMsgId)
                    }
                    // These timeouts post EVENT_UI_ERR (0x3E7, 999) with the expired id in obj,
                    // for example 805, and arg1 set to 1.
                    EVENT_BDS_ENABLE_CHIP_TIMEOUT, EVENT_BDS_CHECK_PHY_STATUS_TIMEOUT, EVENT_BDS_GET_CAL_DATA_TIMEOUT, EVENT_BDS_SET_TX_PARAM_TIMEOUT, EVENT_BDS_GET_TX_PARAM_RESULT_TIMEOUT, EVENT_BDS_SET_TX_TRANSMIT_TIMEOUT, EVENT_BDS_TX_MEASURE_TIMEOUT, EVENT_BDS_DISABLE_CHIP_TIMEOUT -> {
                        val rsp = uiHandler.obtainMessage(EVENT_UI_ERR)
                        rsp.obj = msg.what
                        rsp.arg1 = 1
                        uiHandler.sendMessage(rsp)

                        removeMessage(pendingMsgId)
                    }
                }
            }
        }
    }

    companion object{

    }
}
