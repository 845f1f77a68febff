/*
 * Supplies MINA's codec filter with the framing pair for the command socket: incoming bytes become
 * RequestFrame objects and outgoing ResponseFrame objects become bytes. Each call builds a new
 * instance, so the decoder's buffered partial input is never shared between callers.
 */
package com.oplus.postmanservice.socket.codec;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class CommandCodecFactory implements ProtocolCodecFactory {

    /**
     * Return ProtocolEncoder
     * @param session session
     * @return ProtocolEncoder
     */
    @Override
    public ProtocolEncoder getEncoder(IoSession session) {
        return new CommandResponseEncoder();
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) {
        return new CommandRequestDecoder();
    }
}
