/*
 * Splits the incoming byte stream into RequestFrame objects. Each frame is a 12-byte header (4
 * magic bytes, an int size and an int endNum) followed by size payload bytes. MINA's
 * CumulativeProtocolDecoder keeps any unconsumed bytes and calls doDecode again when more arrive.
 */
package com.oplus.postmanservice.socket.codec;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.socket.data.RequestFrame;

import java.nio.charset.StandardCharsets;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class CommandRequestDecoder extends CumulativeProtocolDecoder {

    @Override
    public boolean doDecode(IoSession ioSession, IoBuffer ioBuffer,
            ProtocolDecoderOutput output) {
        // 12 is the header length: the 4-byte magic from FrameHead plus two 4-byte ints. With
        // fewer bytes nothing is read and false asks for more data.
        if (ioBuffer.remaining() >= 12) {
            RequestFrame frame = new RequestFrame();
            int magicLength = frame.getMagic().length;
            // The mark lets both short-payload branches rewind to the first magic byte, so a later
            // call re-reads the whole header instead of starting mid-frame.
            ioBuffer.mark();
            byte[] magic = new byte[magicLength];
            for (int i = 0; i < magicLength; i++) {
                magic[i] = ioBuffer.get();
            }
            int size = ioBuffer.getInt();
            int endNum = ioBuffer.getInt();
            frame.setMagic(magic);
            frame.setSize(size);
            frame.setEndNum(endNum);
            int remainSize = ioBuffer.remaining();

            // A size outside 1..9999 still emits the frame, with a null payload; a size of 10000
            // or more has its payload bytes skipped first.
            if (size > 0 && size < 10000) {
                if (remainSize >= size) {
                    byte[] payload = new byte[size];
                    ioBuffer.get(payload);
                    frame.setPayload(new String(payload, StandardCharsets.UTF_8));
                } else {
                    Log.d("CommandRequestDecoder",
                            "remainSize " + remainSize + " is not enough for size " + size
                                    + " return false and wait next message");
                    ioBuffer.reset();
                    return false;
                }
            } else if (size >= 10000) {
                if (remainSize < size) {
                    ioBuffer.reset();
                    return false;
                }
                ioBuffer.skip(size);
            }
            output.write(frame);
            // Returning true after consuming a frame lets the cumulative decoder call doDecode
            // again on any bytes left, so several frames in one read are all emitted.
            return true;
        }
        return false;
    }
}
