package com.oplus.postmanservice.connector.packet;

import com.oplus.postmanservice.socket.data.ResponseFrame;

/**
 * A frame to the PC: 4-byte magic (e.g. "data"), end number and the payload's JSON.
 */
public class DataPacket extends ResponseFrame {

    public DataPacket(String magic, int endNum, JsonPayload payload) {
        super(magic, endNum, payload.getJson());
    }
}
