package com.oplus.postmanservice.socket.data;

import com.oplus.postmanservice.common.utils.Log;

import java.io.UnsupportedEncodingException;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * Writer over a growable IoBuffer. Each put writes at the current position and returns this for
 * chaining.
 */
public class BufferWrapper {

    public IoBuffer buffer;

    /**
     * initial capacity of the internal byte buffer.
     * @param capacity initial capacity of the internal byte buffer.
     */
    public BufferWrapper(int capacity) {
        buffer = IoBuffer.allocate(capacity);
        // Auto-expand makes writes past the initial capacity grow the buffer instead of
        // overflowing.
        buffer.setAutoExpand(true);
        buffer.setAutoShrink(true);
    }

    /**
     * flip
     * @return flip
     */
    public BufferWrapper flip() {
        buffer.flip();
        return this;
    }

    /**
     * put
     * @param bytes bytes
     * @return put
     */
    public BufferWrapper putBytes(byte[] bytes) {
        buffer.put(bytes);
        return this;
    }

    /**
     * There is one place call the method putHead(FrameHead head)
     * @param head head
     * @return putHead
     */
    public BufferWrapper putHead(FrameHead head) {
        // Writes all of magic, then size and endNum as 4-byte ints. That is 12 bytes when magic
        // holds 4.
        putBytes(head.magic);
        buffer.putInt(head.size);
        buffer.putInt(head.endNum);
        return this;
    }

    /**
     * @param value value
     * @return putInt
     */
    public BufferWrapper putInt(Integer value) {
        // A null value writes 0.
        if (value == null) {
            buffer.putInt(0);
        } else {
            buffer.putInt(value);
        }
        return this;
    }

    /**
     * @param value value
     * @return putString
     */
    public BufferWrapper putString(String value) {
        putUtf8String(value);
        return this;
    }

    /**
     * Utf-8
     *
     * @param value value
     * @return putUtf8String
     */
    public BufferWrapper putUtf8String(String value) {
        // A null or empty value writes a 4-byte zero, not zero bytes.
        if (value != null && value.length() > 0) {
            byte[] bytes = null;
            try {
                bytes = value.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("BufferWrapper", "putString e:" + e);
            }
            if (bytes != null) {
                buffer.put(bytes);
            }
        } else {
            putInt(0);
        }
        return this;
    }

    /**
     * There is one place call
     * @return getBuffer
     */
    public IoBuffer getBuffer() {
        return buffer;
    }
}
