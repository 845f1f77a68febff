/*
 * Drives WebSocketClient.reconnectWebSocket twice with 3 tries each. The first attempt goes to a
 * port that refuses connections, the second to a MockWebServer that upgrades to a WebSocket and
 * sends one text message. A recording callback logs each event as a string, and the result
 * consumer puts each reconnect outcome into a queue that the test polls.
 */
package com.oplus.postmanservice.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oplus.postmanservice.lib.callback.WebSocketClientCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;

@RunWith(RobolectricTestRunner.class)
public class WebSocketClientTest {

    /**
     * Callbacks come from client threads while the test reads the list, so a copy-on-write list
     * keeps the reads consistent.
     */
    private final List<String> mEvents = new CopyOnWriteArrayList<>();
    /**
     * mResults::add is the reconnect result consumer; poll blocks until a result arrives or the
     * wait runs out.
     */
    private final LinkedBlockingQueue<Boolean> mResults = new LinkedBlockingQueue<>();

    private final WebSocketClient mClient = new WebSocketClient(new WebSocketClientCallback() {
        @Override
        public void onOpen() {
            mEvents.add("open");
        }

        @Override
        public void onClosed() {
            mEvents.add("closed");
        }

        @Override
        public void onReceive(String message) {
            mEvents.add("text " + message);
        }

        @Override
        public void onReceive(ByteString bytes) {
            mEvents.add("bytes");
        }

        @Override
        public void onFailure(Throwable t) {
            mEvents.add("failure");
        }
    });

    @Test
    public void reconnectReportsOnlyItsResult() throws Exception {
        int refused;
        // Binds a free port and closes it again, so a later connect there is most likely refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            refused = socket.getLocalPort();
        }
        // Every try is refused: one result, false, after all tries; the attempts' failures stay
        // out of the callback.
        mClient.reconnectWebSocket("ws://127.0.0.1:" + refused + "/", 3, mResults::add);
        // poll returns null if no result comes within 20 s, which fails the assertion.
        assertEquals(Boolean.FALSE, mResults.poll(20, TimeUnit.SECONDS));
        assertTrue(mEvents.isEmpty());

        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    // The server sends one text message as soon as the socket opens.
                    webSocket.send("hello");
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    // Answers the client's close with the same code, so the closing handshake can
                    // complete.
                    webSocket.close(code, null);
                }
            }));
            server.start();
            // MockWebServer gives an http URL; replacing the scheme turns it into ws.
            mClient.reconnectWebSocket(server.url("/").toString().replace("http", "ws"), 3, mResults::add);
            assertEquals(Boolean.TRUE, mResults.poll(20, TimeUnit.SECONDS));
            // The message may come after the result, so the test waits up to 10 s for it.
            long end = System.currentTimeMillis() + 10_000;
            while (!mEvents.contains("text hello") && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            // The reconnected socket's messages reach the callback, its open does not.
            assertEquals(List.of("text hello"), mEvents);
            // Closes the client while the server is still running, before try-with-resources shuts
            // the server down.
            mClient.close();
        }
    }
}
