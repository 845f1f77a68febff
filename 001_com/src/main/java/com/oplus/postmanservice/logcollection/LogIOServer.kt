/*
 * Runs a MINA TCP acceptor for the log channel and ties its lifetime to the PC connection. start
 * builds the acceptor once, with a logging filter silenced for message traffic, the command codec,
 * a 4096-byte read buffer, a 15-second both-idle timeout and address reuse. It then binds the
 * acceptor to the given port; the overload without a port uses 53670. Each start call also
 * registers the server as a PcConnectHelper listener, and onDisconnect tears the acceptor down
 * through stop().
 */
package com.oplus.postmanservice.logcollection

import android.content.Context
import com.oplus.postmanservice.CommandHandler
import com.oplus.postmanservice.ConnectListener
import com.oplus.postmanservice.PcConnectHelper
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.socket.IOServer
import com.oplus.postmanservice.socket.codec.CommandCodecFactory
import java.io.IOException
import java.net.InetSocketAddress
import org.apache.mina.core.session.IdleStatus
import org.apache.mina.filter.codec.ProtocolCodecFilter
import org.apache.mina.filter.logging.LogLevel
import org.apache.mina.filter.logging.LoggingFilter
import org.apache.mina.transport.socket.nio.NioSocketAcceptor

class LogIOServer(context: Context) : IOServer(context), ConnectListener {
    fun start(handler: CommandHandler?, port: Int) {
        Log.d(TAG, "start")
        // A non-null acceptor means an earlier start already bound successfully, because a failed
        // bind resets it to null. Repeat calls therefore skip setup and binding.
        if (mAcceptor == null) {
            Log.d(TAG, "Begin to new NioSocketAcceptor")
            val loggingFilter = LoggingFilter()
            // Only the message-received and message-sent events are silenced; other session events
            // keep the filter's own log levels.
            loggingFilter.setMessageReceivedLogLevel(LogLevel.NONE)
            loggingFilter.setMessageSentLogLevel(LogLevel.NONE)
            mAcceptor = NioSocketAcceptor()
            mAcceptor.getFilterChain().addLast("logger", loggingFilter)
            mAcceptor.getFilterChain().addLast("codec", ProtocolCodecFilter(CommandCodecFactory()))
            mAcceptor.getSessionConfig().setReadBufferSize(4096)
            // A session with no reads or writes for 15 seconds triggers sessionIdle on the
            // handler; LogCollectHandler may close the session there.
            mAcceptor.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, 15)
            mAcceptor.setHandler(handler)
            // handler must be non-null on the first call, or the !! throws NullPointerException
            // before binding.
            mAcceptor.setSessionDataStructureFactory(handler!!.getIoSessionDataStructureFactory())
            // Reuse is set on both the acceptor and its sessions, so a quick restart can rebind a
            // port still in TIME_WAIT.
            mAcceptor.setReuseAddress(true)
            mAcceptor.getSessionConfig().setReuseAddress(true)
            try {
                Log.d(TAG, "bind port start")
                mAcceptor.bind(InetSocketAddress(port))
                Log.d(TAG, "bind port done")
            } catch (ex: IOException) {
                // A bind failure is logged and the acceptor is released, so a later start call
                // tries to bind again.
                Log.e(TAG, "bind port error $ex")
                mAcceptor.dispose()
                mAcceptor = null
            }
        }
        // Registration runs on every call, including after a bind failure and when setup was
        // skipped.
        PcConnectHelper.instance.addListener(this)
    }

    override fun start(handler: CommandHandler?) {
        start(handler, LogChannelManager.LOG_CHANNEL_DEFAULT_PORT)
    }

    override fun onConnectFail() {
        Log.d(TAG, "onConnectFail")
    }

    override fun onConnectSuccess() {
        Log.d(TAG, "onConnectSuccess")
    }

    override fun onDisconnect() {
        Log.d(TAG, "LogIOServer onDisconnect called, stop NioSocketAcceptor")
        stop()
    }

    companion object {
        private const val TAG = "LogIOServer"
    }
}
