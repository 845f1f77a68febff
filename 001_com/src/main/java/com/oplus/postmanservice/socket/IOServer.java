/*
 * Runs a local Apache MINA socket server that takes commands through a CommandHandler. start
 * builds one NioSocketAcceptor with a logging filter and a command codec filter. It binds to the
 * wireless port on all interfaces when WirelessStatus reports a connection, and otherwise to
 * loopback port 53650. If that bind fails, it falls back to any free loopback port. Each bind
 * outcome is reported as a success or error event, and getPort returns the port actually bound.
 * stop tears the acceptor down so start can build a new one.
 */
package com.oplus.postmanservice.socket;

import android.content.Context;

import com.oplus.postmanservice.CommandHandler;
import com.oplus.postmanservice.common.eventreport.EventReporter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.socket.codec.CommandCodecFactory;
import com.oplus.postmanservice.wirelessconnection.utils.WirelessStatus;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LogLevel;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * @description 通信
 */
public class IOServer {
    private static final String TAG = "IOServer";
    /**
     * Seconds a session may go without reading or writing before MINA raises an idle event.
     */
    protected static final int IDLE_TIME_DEFAULT = 15;
    private static final int SOCKET_PORT = 53650;
    /**
     * Port 0 makes the system choose any free port.
     */
    private static final int PORT_FREE = 0;
    /**
     * Loopback address, so connections are accepted only from the same device.
     */
    private static final String HOST_NAME = "127.0.0.1";
    protected static final int BUFFER_SIZE_4096 = 4096;
    protected static final String LOGGER_FILTER = "logger";
    protected static final String CODEC_FILTER = "codec";

    /**
     * socket
     */
    protected NioSocketAcceptor mAcceptor;
    /**
     * Used only for event reporting.
     */
    private final Context mContext;

    public IOServer(Context context) {
        mContext = context;
    }

    /**
     * Sends a "diagnosis_error" event carrying the given type and info.
     */
    public final void reportDiagnosisError(String errorType, String errorInfo) {
        Map<String, String> eventLog = new HashMap<>();
        eventLog.put("error_type", errorType);
        eventLog.put("error_info", errorInfo);
        EventReporter.report(mContext, "diagnosis_error", eventLog);
    }

    /**
     * 获取当前端口
     *
     * @return 端口
     */
    public int getPort() {
        // Requires start to have created mAcceptor. The port is 0 when nothing is bound, such as
        // after both bind attempts have failed.
        InetSocketAddress inetSocketAddress = mAcceptor.getLocalAddress();
        if (inetSocketAddress == null) {
            Log.w(TAG, "port null");
            return 0;
        }
        return inetSocketAddress.getPort();
    }

    public void start(final CommandHandler handler) {
        Log.d(TAG, "start");
        // A second start while an acceptor exists does nothing, even if binding failed, until stop
        // clears mAcceptor.
        if (mAcceptor == null) {
            Log.d(TAG, "Begin to new NioSocketAcceptor test");
            LoggingFilter loggingFilter = new LoggingFilter();
            // Only sent and received message logging is switched off; the other session events
            // keep LoggingFilter's defaults.
            loggingFilter.setMessageSentLogLevel(LogLevel.NONE);
            loggingFilter.setMessageReceivedLogLevel(LogLevel.NONE);
            mAcceptor = new NioSocketAcceptor();
            mAcceptor.getFilterChain().addLast(LOGGER_FILTER, loggingFilter);
            // Filters run in the order they are added, so incoming data passes the logger before
            // the codec turns it into commands.
            mAcceptor.getFilterChain().addLast(CODEC_FILTER, new ProtocolCodecFilter(new CommandCodecFactory()));
            mAcceptor.getSessionConfig().setReadBufferSize(BUFFER_SIZE_4096);
            mAcceptor.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, IDLE_TIME_DEFAULT);
            mAcceptor.setHandler(handler);
            // The session attribute maps and write queues come from the handler's factory rather
            // than MINA's defaults.
            mAcceptor.setSessionDataStructureFactory(handler.getIoSessionDataStructureFactory());
            // Address reuse lets the acceptor bind the same port again soon after stop releases
            // it.
            mAcceptor.setReuseAddress(true);
            mAcceptor.getSessionConfig().setReuseAddress(true);
            // Reported as connect_type 1 when wirelessly connected and 0 otherwise.
            boolean isConnected = WirelessStatus.getInstance().isConnected();
            int detectType = DetectTypeEnum.FIELD_DIAGNOSIS.ordinal();
            try {
                Log.d(TAG, "bind port start");
                if (isConnected) {
                    // An InetSocketAddress built from only a port binds the wildcard address, so
                    // other hosts can reach it, unlike the loopback bind below.
                    mAcceptor.bind(new InetSocketAddress(WirelessStatus.getInstance().getPort()));
                } else {
                    mAcceptor.bind(new InetSocketAddress(HOST_NAME, SOCKET_PORT));
                }
                Log.d(TAG, "bind port done");
                Reporter.reportConnectSuccess(mContext, detectType, isConnected ? 1 : 0);
            } catch (IOException e) {
                // The first failure is reported as error_by_port before the retry, so one start
                // can send both an error and a success event.
                reportDiagnosisError("bind port error", e.getMessage());
                Reporter.reportConnectError(mContext, detectType, isConnected ? 1 : 0, "error_by_port", e.getMessage());
                try {
                    Log.w(TAG, "failed to bind with default port, try to bind another");
                    // Binds an ephemeral port; callers must read getPort, since 53650 no longer
                    // holds.
                    mAcceptor.bind(new InetSocketAddress(HOST_NAME, PORT_FREE));
                    Reporter.reportConnectSuccess(mContext, detectType, isConnected ? 1 : 0);
                } catch (IOException ioException) {
                    Log.e(TAG, "bind port error " + ioException);
                    reportDiagnosisError("bind dynamic port error", ioException.getMessage());
                    Reporter.reportConnectError(mContext, detectType, isConnected ? 1 : 0, "error_by_dynamic_port", ioException.getMessage());
                }
            }
        }
    }

    public void stop() {
        if (mAcceptor != null) {
            Log.d(TAG, "stop");
            // Filters are cleared and the acceptor unbound before dispose(true), which waits for
            // its processors to end. Setting mAcceptor to null lets the next start build a fresh
            // acceptor.
            mAcceptor.getFilterChain().clear();
            mAcceptor.unbind();
            mAcceptor.dispose(true);
            mAcceptor = null;
        }
    }

    /**
     * Both reports build a "connect_service" event under "start_type" and differ in connect_status
     * and the extra error fields.
     */
    public static class Reporter {

        /**
         * The int values are sent as decimal strings, and the "detect_Type" key keeps that exact
         * spelling.
         */
        public static void reportConnectError(Context context, int detectType, int connectType, String errorType, String errorInfo) {
            new EventReporter.Builder("start_type", "connect_service")
                    .setContext(context)
                    .setLogMap("connect_status", "error")
                    .setLogMap("detect_Type", detectType + "")
                    .setLogMap("connect_type", connectType + "")
                    .setLogMap("error_type", errorType)
                    .setLogMap("error_info", errorInfo)
                    .report();
        }

        public static void reportConnectSuccess(Context context, int detectType, int connectType) {
            new EventReporter.Builder("start_type", "connect_service")
                    .setContext(context)
                    .setLogMap("connect_status", "success")
                    .setLogMap("detect_Type", detectType + "")
                    .setLogMap("connect_type", connectType + "")
                    .report();
        }
    }
}
