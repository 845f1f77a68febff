/*
 * Handles MINA session events for the log-collection channel. At construction it puts the start,
 * stop and give-up capture protocols into an interceptor chain, together with PcDataHandler and
 * the app's version name. An exception closes the failing session at once. An idle event closes
 * the handler's own session only when WirelessStatus reports a successful connection; otherwise
 * the idle event is just logged.
 */
package com.oplus.postmanservice.logcollection

import android.content.Context
import com.oplus.postmanservice.CommandHandler
import com.oplus.postmanservice.common.utils.CommonUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.protocol.GiveUpCatchLog
import com.oplus.postmanservice.protocol.common.BaseProtocol
import com.oplus.postmanservice.protocol.ProtocolInterceptorChain
import com.oplus.postmanservice.protocol.StartCatchLog
import com.oplus.postmanservice.protocol.StopCatchLog
import com.oplus.postmanservice.wirelessconnection.utils.WirelessStatus
import org.apache.mina.core.session.IdleStatus
import org.apache.mina.core.session.IoSession

class LogCollectHandler(context: Context, listener: CommandHandler.CommandListener?) :
    CommandHandler(context, listener) {
    init {
        val protos: MutableList<BaseProtocol> = ArrayList()
        protos.add(StartCatchLog())
        protos.add(StopCatchLog())
        protos.add(GiveUpCatchLog())
        // mProtocolChain is inherited from CommandHandler. It is assigned in init, so the chain
        // exists as soon as the handler is constructed and handed to an acceptor.
        mProtocolChain =
            ProtocolInterceptorChain(protos, PcDataHandler(), CommonUtils.getVersionName(context))
    }

    override fun exceptionCaught(session: IoSession?, cause: Throwable) {
        // The base handling runs first, then the error is logged and the session is dropped.
        super.exceptionCaught(session, cause)
        Log.e(TAG, "exceptionCaught() ", cause)
        if (session != null) {
            // closeNow closes immediately instead of waiting for pending writes to flush.
            session.closeNow()
        }
    }

    override fun sessionClosed(session: IoSession?) {
        Log.i(TAG, "sessionClosed")
    }

    override fun sessionIdle(session: IoSession?, status: IdleStatus?) {
        Log.i(TAG, "sessionIdle")
        if (WirelessStatus.instance.isConnectSuccess()) {
            Log.e(TAG, "The wireless connection has been closed, closing the LogCollect connection")
            // Copied into a local so that the null check and the close act on the same reference.
            val ss = mIoSession
            if (ss != null) {
                ss.closeNow()
            }
        }
    }

    companion object {
        private const val TAG = "LogCollectHandler"
    }
}
