/*
 * Turns a ResponseFrame into one outgoing buffer: the 12-byte header from FrameHead, then the
 * content as UTF-8. For content "hi", the header's size is 2 and the buffer holds 14 bytes. A
 * frame with null content only logs, and nothing is written for it.
 */
package com.oplus.postmanservice.socket.codec;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.socket.data.BufferWrapper;
import com.oplus.postmanservice.socket.data.ResponseFrame;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class CommandResponseEncoder implements ProtocolEncoder {

    @Override
    public void encode(IoSession s, Object message, ProtocolEncoderOutput output) {
        // Any message that is not a ResponseFrame makes this cast throw ClassCastException.
        ResponseFrame frame = (ResponseFrame) message;
        int datalen = frame.getHead().size;
        // 50 plus the payload length is only a starting capacity; BufferWrapper turns on
        // auto-expand, so longer content still fits.
        BufferWrapper wrapper = new BufferWrapper(50 + datalen);
        wrapper.putHead(frame.getHead());

        if (null == frame.getContent()) {
            Log.d("CommandResponseEncoder", "fail to get response");
        } else {
            String content = frame.getContent();
            if (null != content) {
                wrapper.putString(content);
            }
            // Flipping sets the limit to the bytes just written and the position to zero, so the
            // output sends exactly the header and the content.
            wrapper.flip();
            output.write(wrapper.getBuffer());
        }
    }

    @Override
    public void dispose(IoSession s) {
    }
}
