package com.oplus.postmanservice.connector;

import org.apache.mina.core.write.WriteRequestQueue;

/**
 * The PC connection's write side as the old command path sees it.
 */
public final class Connector {

    private Connector() {
    }

    /**
     * Told when a frame to the PC is queued and when one has left the session's write queue.
     */
    public interface QueueListener {
        void onWriteQueued(WriteRequestQueue writeRequestQueue);

        void onWriteSent(WriteRequestQueue writeRequestQueue);
    }
}
