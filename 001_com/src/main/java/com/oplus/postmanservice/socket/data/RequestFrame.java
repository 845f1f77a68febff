/*
 * Decoded form of one incoming frame, filled field by field by CommandRequestDecoder. Header
 * values live in the FrameHead, and the getters and setters read and write it directly.
 */
package com.oplus.postmanservice.socket.data;

import java.util.Arrays;
import java.util.Locale;

public class RequestFrame {
    public FrameHead head = new FrameHead();
    /**
     * Holds a UTF-8 String when the decoder read a payload, and stays null when size was not
     * between 1 and 9999.
     */
    public Object payload;

    public int getSize() {
        return head.size;
    }

    public Object getPayload() {
        return payload;
    }

    public byte[] getMagic() {
        return head.magic;
    }

    public void setSize(int size) {
        head.size = size;
    }

    public void setEndNum(int endNum) {
        head.endNum = endNum;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    /**
     * This replaces the header's array rather than copying into it, so getMagic returns the
     * caller's array afterwards.
     */
    public void setMagic(byte[] magic) {
        this.head.magic = magic;
    }

    /**
     * @return toString
     */
    @Override
    public String toString() {
        return String.format(Locale.US,
                "magic[4]=%s, size=%d, endnum=%d", Arrays.toString(head.magic),
                head.size, head.endNum);
    }
}
