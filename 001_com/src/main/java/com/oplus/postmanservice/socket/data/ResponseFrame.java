/*
 * Outgoing response that CommandResponseEncoder serialises. The constructor fills the FrameHead up
 * front: magic bytes, payload size and endNum. The encoder then only copies the header and content
 * out.
 */
package com.oplus.postmanservice.socket.data;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class ResponseFrame {

    public String content;
    public FrameHead head = new FrameHead();

    /**
     * ResponseFrame
     *
     * @param magic   magic
     * @param endNum  endNum
     * @param content content
     */
    public ResponseFrame(String magic, int endNum, String content) {
        if (null != magic) {
            byte[] magicBytes = magic.getBytes(StandardCharsets.UTF_8);
            // Exactly four bytes are copied. The magic must encode to at least four UTF-8 bytes,
            // otherwise arraycopy throws, and any bytes after the fourth are dropped.
            System.arraycopy(magicBytes, 0, head.magic, 0, head.magic.length);
        } else {
            byte[] magicBytes = "0000".getBytes(StandardCharsets.UTF_8);
            System.arraycopy(magicBytes, 0, head.magic, 0, head.magic.length);
        }
        if (null != content) {
            byte[] contentBytes = content.getBytes(StandardCharsets.UTF_8);
            if (null != contentBytes) {
                // Size counts UTF-8 bytes, not characters: "é" gives 2. Null content leaves size
                // at 0.
                head.size = contentBytes.length;
            }
        }
        head.endNum = endNum;
        this.content = content;
    }

    public FrameHead getHead() {
        return head;
    }

    public String getContent() {
        return content;
    }

    /**
     * @return toString
     */
    @Override
    public String toString() {
        return String.format(Locale.US, "size=%d,string=%s", head.size,
                content);
    }
}
