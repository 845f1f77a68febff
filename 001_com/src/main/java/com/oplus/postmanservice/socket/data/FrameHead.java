/*
 * Header shared by request and response frames: magic, payload size, endNum.
 */
package com.oplus.postmanservice.socket.data;

public class FrameHead {
    public byte[] magic;
    public int size;

    public int endNum;

    /**
     * constructor
     */
    public FrameHead() {
        magic = new byte[4];
    }
}
