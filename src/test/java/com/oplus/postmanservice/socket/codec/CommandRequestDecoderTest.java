/*
 * Feeds CommandRequestDecoder one buffer holding two frames back to back, then reads the
 * RequestFrame objects it writes to a ProtocolCodecSession's output queue. Each frame built by
 * frame is the ASCII tag "data", a four-byte length, a four-byte zero and then the payload. The
 * overlong frame must come out with its declared size and no payload. The heartbeat after it must
 * decode intact, which shows the decoder steps over exactly the declared length of the dropped
 * frame.
 */
package com.oplus.postmanservice.socket.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.oplus.postmanservice.socket.data.RequestFrame;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The PC link's frames as they arrive on the socket: a frame too long for a command is dropped
 * whole, and the command after it is read as sent.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandRequestDecoderTest {

    @Test
    public void commandAfterAnOverlongFrameIsReadAsSent() throws Exception {
        byte[] overlong = new byte[10000];
        Arrays.fill(overlong, (byte) 'a');
        String beat = "{\"command\":\"heart_beat\",\"protocol_version\":\"1.0\"}";
        // Auto-expand lets the 64-byte buffer grow to the more than 10,000 bytes the two frames
        // need.
        IoBuffer in = IoBuffer.allocate(64).setAutoExpand(true);
        frame(in, overlong);
        frame(in, beat.getBytes(StandardCharsets.UTF_8));
        // Flip moves the limit to the end of what was written and the position back to 0, so
        // decode reads both frames from the start.
        in.flip();

        ProtocolCodecSession session = new ProtocolCodecSession();
        // A single decode call must yield both frames, so the decoder has to keep going after
        // dropping the first.
        new CommandRequestDecoder().decode(session, in, session.getDecoderOutput());

        assertEquals(2, session.getDecoderOutputQueue().size());
        RequestFrame dropped = (RequestFrame) session.getDecoderOutputQueue().poll();
        assertEquals(10000, dropped.getSize());
        assertNull(dropped.getPayload());
        assertEquals(beat, ((RequestFrame) session.getDecoderOutputQueue().poll()).getPayload());
    }

    private static void frame(IoBuffer out, byte[] payload) {
        out.put("data".getBytes(StandardCharsets.US_ASCII));
        // IoBuffer writes ints big-endian by default, so the length 10000 goes out as the four
        // bytes 00 00 27 10.
        out.putInt(payload.length);
        out.putInt(0);
        out.put(payload);
    }
}
