/*
 * Answers a "log_channel" request by opening a socket server for log collection and telling the
 * caller which port to use. The port comes from LogChannelManager. A LogIOServer is built for the
 * app context and started on the main thread with a LogCollectHandler. The reply is sent straight
 * away, without waiting for that start, so the port is in the reply before the server is
 * listening.
 */
package com.oplus.postmanservice.protocol

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.annotations.SerializedName
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.logcollection.LogChannelManager
import com.oplus.postmanservice.logcollection.LogCollectHandler
import com.oplus.postmanservice.logcollection.LogIOServer
import com.oplus.postmanservice.protocol.common.BaseSignProtocol

class CreateLogChannel : BaseSignProtocol() {

    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        super.handle(protocol, protocolVersion, dataHandler)
        //创建socket连接端口
        val port = LogChannelManager.instance.getAvailablePort()
        // The port goes out as text because LogChannelParams stores it as a String, for example
        // 5000 becomes "5000".
        val msg = port.toString()
        val logChannelParams = LogChannelParams(msg)
        Log.d(TAG, "start to create socket server, port = $port")
        val context: Context? = ContextUtils.getContext()
        val logServer = LogIOServer(context!!)
        // The start is only posted, so it runs later on the main looper, after this method has
        // already sent its reply.
        Handler(Looper.getMainLooper()).post {
            logServer.start(LogCollectHandler(context!!, null), port)
        }
        //返回客户端信息
        val response = LogChannelDataContainer(
            command = COMMAND_LOG_CHANNEL_RESULT,
            protocolVersion = protocolVersion,
            logChannelData = logChannelParams,
        )
        // The response is encrypted, the same as the other sign-protocol replies.
        dataHandler.sendWithPre(response.toJsonObject(), shouldEncrypt = true)
    }

    override fun protocolKey(): String {
        return COMMAND_LOG_CHANNEL
    }

    /**
     * Serialises as command, protocol_version and a nested log_channel_data object that holds the
     * port.
     */
    data class LogChannelDataContainer(
        @SerializedName("command")          var command: String,
        @SerializedName("protocol_version") var protocolVersion: String? = null,
        @SerializedName("log_channel_data") var logChannelData: LogChannelParams? = null
    )

    data class LogChannelParams(
        @SerializedName("port") var port: String
    )

    companion object {
        private const val TAG = "CreateLogChannel"
        // 获取log日志对应socket的端口信息
        private const val COMMAND_LOG_CHANNEL = "log_channel"
        /**
         * Command name used for the reply carrying the port.
         */
        private const val COMMAND_LOG_CHANNEL_RESULT = "log_channel_result"
    }
}
