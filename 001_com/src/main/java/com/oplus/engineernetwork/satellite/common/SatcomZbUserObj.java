package com.oplus.engineernetwork.satellite.common;

import android.os.Handler;

/**
 * Bundles request bytes with the Handler and what code that the response message is sent back to.
 */
public class SatcomZbUserObj {
    public byte[] data;
    public int what;
    public Handler replyTo;

    public SatcomZbUserObj(byte[] data, int what, Handler replyTo) {
        this.data = data;
        this.what = what;
        this.replyTo = replyTo;
    }
}
