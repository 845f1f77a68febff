/*
 * Wraps an Apache MINA socket connector for one connection to the PC host and port, read from a
 * ConnectionConfig at construction. Outgoing strings are wrapped in ResponseFrame objects and
 * encoded by the codec filter. Incoming data is decoded into RequestFrame objects whose payload
 * text goes to the MessageCallback. Once disconnect runs the instance cannot connect again, so
 * each connection gets a new IoClient.
 */
package com.oplus.postmanservice.wirelessconnection.connector.client;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.socket.codec.CommandCodecFactory;
import com.oplus.postmanservice.socket.data.RequestFrame;
import com.oplus.postmanservice.socket.data.ResponseFrame;
import com.oplus.postmanservice.wirelessconnection.connector.data.ConnectionConfig;

import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * io client
 *
 */
public class IoClient {
    private static final String TAG = "IoClient";

    public InetSocketAddress address;

    public NioSocketConnector connector;

    public IoSession session;

    public final ConnectionConfig config;

    public final MessageCallback callback;

    public IoClient(ConnectionConfig config, MessageCallback callback) {
        this.config = config;
        this.callback = callback;
        // The endpoint is read from config here once, so later changes to the shared config only
        // affect clients built afterwards.
        initConnector();
    }

    public boolean connect() {
        try {
            ConnectFuture future = connector.connect();
            // Blocks the calling thread until the connect finishes or fails, bounded by the
            // 7-second timeout set in initConnector.
            future.awaitUninterruptibly();

            Log.i(TAG, "sync-isConnected:" + future.isConnected());
            Throwable throwable = future.getException();
            if (throwable != null) {
                Log.i(TAG, "connect error: " + throwable.getMessage());
            }
            session = future.getSession();
        } catch (Exception e) {
            Log.e(TAG, "connect() connect service error: " + e);
        }
        // Any exception is logged, not thrown; the result is simply whether a session is held
        // afterwards.
        return session != null;
    }

    public void disconnect() {
        Log.i(TAG, "disConnect()");
        // After this the connector is null, so calling connect or disconnect again would fail on
        // it.
        connector.dispose();
        connector = null;
        session = null;
        address = null;
    }

    /**
     * 初始化连接的client
     */
    public final void initConnector() {
        if (config == null) {
            return;
        }

        address = new InetSocketAddress(config.getHost(), config.getPort());
        connector = new NioSocketConnector();

        // The logger sits before the codec, so in both directions it sees encoded bytes rather
        // than frames.
        connector.getFilterChain().addLast("logger", new LoggingFilter());
        connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(
                new CommandCodecFactory()));

        connector.setDefaultRemoteAddress(address);
        connector.setConnectTimeoutMillis(7000);
        connector.getSessionConfig().setReadBufferSize(2048);

        connector.setHandler(new ClientHandler(callback));
    }

    public void send2(String data) {
        ResponseFrame frame = new ResponseFrame("data", 0, data);
        try {
            // MINA queues the write and returns a future that is not awaited, so only immediate
            // errors, such as a null session, reach the catch.
            session.write(frame);
        } catch (Exception e) {
            Log.e(TAG, "send() send message error ");
        }
    }

    /**
     * 将PC端返回的消息转交给回调
     */
    public static class ClientHandler extends IoHandlerAdapter {
        public final MessageCallback callback;

        public ClientHandler(MessageCallback callback) {
            this.callback = callback;
        }

        @Override
        public void messageReceived(IoSession session, Object message) {
            RequestFrame requestFrame = (RequestFrame) message;
            callback.onMessage(requestFrame.getPayload().toString());
        }
    }

}
