/*
 * Answers a mobile-sign-start command in two steps. It first reports a sign-started event. It then
 * sends a start-result response holding the chip serial number, a random number string and a fixed
 * version value, the first two taken from SignatureVerifyHelper. The response has a null status
 * and goes out through DataHandler.sendWithPre with the flag set to true.
 */
package com.oplus.postmanservice.protocol.common

import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.DetectFilter
import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.protocol.DataHandler
import com.oplus.postmanservice.protocol.bean.Response
import com.oplus.postmanservice.protocol.utils.SignatureVerifyHelper

/**
 * 开始签名
 * 回复签名的参数
 */
class MobileSignStart : BaseProtocol {
    override fun protocolKey(): String = COMMAND_MOBILE_SIGN_START

    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        Reporter.reportSignStarted()
        dataHandler.sendWithPre(Response(COMMAND_MOBILE_SIGN_START_RESULT, protocolVersion, null).toJsonObject(
                KEY_CHIP_SN to SignatureVerifyHelper.getSerialno(),
                KEY_RANDOM to SignatureVerifyHelper.getRandomNumStr(),
                KEY_K_VERSION to VALUE_K_VERSION
        ), true)
    }

    /**
     * Builds one event of type start_type with value start_sign, and logs the current detect
     * type's ordinal, as a string, under detect_Type.
     */
    object Reporter {
        fun reportSignStarted() {
            EventReporter.Builder("start_type", "start_sign").setLogMap("detect_Type",
                    DetectFilter.getCurrentDetectType().ordinal.toString()).report()
        }
    }
    companion object {
        private const val COMMAND_MOBILE_SIGN_START = "mobile_sign_start"
        private const val COMMAND_MOBILE_SIGN_START_RESULT = "mobile_sign_start_result"
        private const val KEY_CHIP_SN = "chip_sn"
        private const val KEY_RANDOM = "random"
        private const val KEY_K_VERSION = "kversion"
        private const val VALUE_K_VERSION = "zzl1"
    }
}
