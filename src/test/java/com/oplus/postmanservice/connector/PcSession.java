/*
 * Sets up an in-memory MINA session with the socket layer's write-request queue as the PC's
 * connection. It parses and records the content of every ResponseFrame that the session reports as
 * sent. The constructor installs the session as ConnectionHolder.session, so code that writes to
 * the PC reaches it. find returns the first recorded frame whose command matches.
 */
package com.oplus.postmanservice.connector;

import com.oplus.postmanservice.socket.NotBlockingIoSessionDataStructureFactory;
import com.oplus.postmanservice.socket.data.ResponseFrame;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.DummySession;
import org.apache.mina.core.session.IoSession;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: the PC's session as the socket layer creates it (its write queue from
 * NotBlockingIoSessionDataStructureFactory); keeps the JSON of every frame written to the PC.
 */
public class PcSession {
    public final List<JSONObject> sent = new CopyOnWriteArrayList<>();
    public final DummySession session = new DummySession();

    public PcSession() {
        session.setWriteRequestQueue(
                new NotBlockingIoSessionDataStructureFactory().getWriteRequestQueue(session));
        session.setHandler(new IoHandlerAdapter() {
            @Override
            public void messageSent(IoSession ioSession, Object message) throws JSONException {
                // Every written message is cast to ResponseFrame; content that is not a JSON
                // object makes the handler throw JSONException.
                sent.add(new JSONObject(((ResponseFrame) message).getContent()));
            }
        });
        ConnectionHolder.session = session;
    }

    public JSONObject find(String command) {
        for (JSONObject json : sent) {
            if (command.equals(json.optString("command"))) {
                return json;
            }
        }
        // Also null when frames lack a command, since optString then yields an empty string.
        return null;
    }
}
