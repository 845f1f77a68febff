package com.oplus.engineernetwork.satellite.common;

/**
 * Pairs request and response buffers and serves as the monitor for one blocking exchange.
 */
public class SatcomZbMessage {
    public byte[] request;
    public byte[] response;

    public SatcomZbMessage(byte[] data) {
        request = response;
    }
}
