/*
 * Handles the get_logfile command. It parses log_type and log_mode from the request, prepares the
 * log for that type and records the type in LogCollector. In socket mode the zip at
 * STAMP_LOG_ZIP_PATH is streamed on a pool thread, and MySendLogFileListener wraps each chunk as
 * an encrypted log_file_buffer response. In any other mode a single encrypted log_file_ready
 * response carries the preparation status. Log size is reported on both paths; in socket mode this
 * happens right after the send is scheduled, not after it ends.
 */
package com.oplus.postmanservice.protocol

import com.google.gson.Gson
import com.oplus.postmanservice.CommandHandler
import com.oplus.postmanservice.common.utils.CommonUtils
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils
import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.logcollection.LogCollector
import com.oplus.postmanservice.protocol.bean.Response
import com.oplus.postmanservice.protocol.common.BaseSignProtocol
import com.oplus.postmanservice.protocol.exception.HandleException
import java.util.Base64

class GetLogFile : BaseSignProtocol() {
    companion object {
        private const val KEY_BUFFER_DATA = "buffer_data"
        private const val KEY_CUR_SIZE = "cur_size"
        private const val KEY_BUFFER_NUM = "buffer_num"
        private const val KEY_TOTAL_SIZE = "total_size"
        private const val COMMAND_GET_LOG_FILE = "get_logfile"

        // 回复命令
        private const val VALUE_COMMAND_LOGFILE_READY = "log_file_ready"
        private const val VALUE_COMMAND_LOG_FILE_BUFFER = "log_file_buffer"
        private const val LOG_MODE_SOCKET = "socket"

        /**
         * The file name is appended to the cache directory with no separator added between them.
         */
        val STAMP_LOG_ZIP_PATH = "${CommonUtils.getCacheDir()}oidt_logs.zip"
    }

    /**
     * The base listener gets the command handler only when the data handler is a PcDataHandler;
     * otherwise it gets null.
     */
    class MySendLogFileListener(
        private val protocolVersion: String, private val dataHandler: DataHandler
    ) : BasePcSendLogFileListener(
        if (dataHandler is CommandHandler.PcDataHandler) dataHandler.commandHandler else null
    ) {
        private fun sendFile(
            dataHandler: DataHandler,
            protocolVersion: String,
            buffer: String,
            size: Long,
            packageNum: Long,
            totalSize: Long
        ) {
            dataHandler.sendWithPre(
                Response(
                    command = VALUE_COMMAND_LOG_FILE_BUFFER,
                    protocolVersion = protocolVersion,
                    status = null
                ).toJsonObject(
                    KEY_BUFFER_DATA to buffer,
                    KEY_CUR_SIZE to size,
                    KEY_BUFFER_NUM to packageNum,
                    KEY_TOTAL_SIZE to totalSize
                ), true
            )
        }

        /**
         * Only the first size bytes of the buffer are valid, so an 8192-byte buffer with size 100
         * encodes just those 100 bytes. The Base64 text is then encrypted again by sendWithPre.
         */
        override fun sendData(buffer: ByteArray, size: Long, packageNum: Long, totalSize: Long) {
            super.sendData(buffer, size, packageNum, totalSize)
            sendFile(
                dataHandler, protocolVersion,
                Base64.getEncoder().encodeToString(buffer.copyOf(size.toInt())), size, packageNum, totalSize
            )
        }

        /**
         * An empty packet with cur_size 0 and buffer_num 0 still gives the receiver total_size.
         */
        override fun sendEmpty(totalSize: Long) {
            super.sendEmpty(totalSize)
            sendFile(
                dataHandler, protocolVersion, "", 0, 0, totalSize
            )
        }
    }

    @Throws(HandleException::class)
    override fun handle(protocol: String , protocolVersion: String , dataHandler: DataHandler) {
        super.handle(protocol, protocolVersion , dataHandler)
        val data = Gson().fromJson(protocol, GetLogFileInfo::class.java)
        LogCollector.reportStartLog(data.logType , data.logMode)
        val readyStatus = LogCollector.prepareLog(data.logType)
        LogCollector.setLogType(data.logType)
        // Socket mode returns without waiting for the transfer, and its replies arrive later from
        // the pool thread.
        if (LOG_MODE_SOCKET == data.logMode) {
            TaskThreadPoolUtils.getInstance().execute {
                LogCollector.sendLogFile(
                    protocolKey(),
                    MySendLogFileListener(protocolVersion, dataHandler),
                    STAMP_LOG_ZIP_PATH
                )
            }
        } else {
            dataHandler.sendWithPre(
                Response(
                    command = VALUE_COMMAND_LOGFILE_READY,
                    protocolVersion = protocolVersion,
                    status = readyStatus
                ).toJsonObject(), true
            )
            LogCollector.reportReturnSuccess(protocolKey() , data.logType , LogCollector.getLogZipLength())
        }
        // 上报一次日志大小
        LogCollector.reportLogSize()
    }

    override fun protocolKey() = COMMAND_GET_LOG_FILE

}
