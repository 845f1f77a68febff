/*
 * Rebuilds a log config XML that the PC sends as Base64 chunks, then starts log collection. The
 * first chunk of a transfer clears LogCollector's field config; every chunk is decoded as UTF-8,
 * cut after </config>, trimmed and appended, so chunks must arrive in order. Once the summed
 * cur_size reaches total_size, the state resets, collection starts and a prepare_log_result reply
 * is sent.
 */
package com.oplus.postmanservice.protocol

import android.util.Base64
import com.google.gson.Gson
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.logcollection.LogCollector
import com.oplus.postmanservice.protocol.bean.Response
import com.oplus.postmanservice.protocol.common.BaseSignProtocol
import com.oplus.postmanservice.protocol.exception.HandleException
import java.nio.charset.StandardCharsets

class PrepareLog : BaseSignProtocol() {
    companion object {
        private const val TAG = "PrepareLog"
        private const val COMMAND_PREPARE_LOG = "prepare_log"
        private const val COMMAND_PREPARE_LOG_RESULT = "prepare_log_result"
        private const val END_OF_XML = "</config>"
    }

    /**
     * Both fields carry state across the chunks of one transfer.
     */
    private var mReceivedFileSize: Int = 0
    private var mIsCommandReceived: Boolean = false

    override fun protocolKey(): String {
        return COMMAND_PREPARE_LOG
    }

    @Throws(HandleException::class)
    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        super.handle(protocol, protocolVersion, dataHandler)
        val request= Gson().fromJson(protocol, PrepareLogRequest::class.java)
        // True only for the first chunk, or the first chunk after a finished transfer.
        if (!mIsCommandReceived) {
            val config = LogCollector.deleteFieldConfig()
            Log.i(TAG, "prepareLogs() write log config into $config")
            mIsCommandReceived = true
        }
        val xmlBytes = Base64.decode(request.bufferData, Base64.DEFAULT)
        val fullXmlData = String(xmlBytes, StandardCharsets.UTF_8)
        // Drop anything that follows the closing config tag
        val resultXml = if (fullXmlData.contains(END_OF_XML)) {
            // For <config>a</config>xyz the tag starts at 9, so substring(0, 18) keeps
            // <config>a</config>.
            fullXmlData.substring(0, fullXmlData.indexOf(END_OF_XML) + END_OF_XML.length)
        } else {
            fullXmlData
        }

        val detectId = ""
        LogCollector.appendToFieldConfig(resultXml.trim())
        // The size comes from the sender's cur_size field, not from the decoded byte count.
        mReceivedFileSize += request.curSize
        // With total_size 300 and chunks of 100, the third chunk reaches 300 and completes the
        // transfer.
        if (mReceivedFileSize >= request.totalSize) {
            mReceivedFileSize = 0
            mIsCommandReceived = false
            val context = ContextUtils.getContext()
            LogCollector.setEarlyPrepared(context)
            LogCollector(context).start(detectId)
            val response = Response(COMMAND_PREPARE_LOG_RESULT, protocolVersion, "1")
            dataHandler.sendWithPre( response.toJsonObject(), true)
        }
    }

}
