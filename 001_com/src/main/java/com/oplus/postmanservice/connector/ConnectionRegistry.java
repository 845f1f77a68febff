package com.oplus.postmanservice.connector;

import com.oplus.postmanservice.socket.NotBlockingIoSessionDataStructureFactory;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.WriteRequestQueue;

/**
 * Puts a Connector.QueueListener on the write queue of the PC's session (ConnectionHolder.session),
 * whose queue the socket layer creates as a NotBlockingIoSessionDataStructureFactory queue.
 */
public final class ConnectionRegistry {

    private ConnectionRegistry() {
    }

    /**
     * A null listener takes the current one off.
     */
    public static void setQueueListener(Connector.QueueListener listener) {
        IoSession session = ConnectionHolder.session;
        if (session == null || !(session.getWriteRequestQueue()
                instanceof NotBlockingIoSessionDataStructureFactory.DefaultWriteRequestQueue)) {
            return;
        }
        NotBlockingIoSessionDataStructureFactory.DefaultWriteRequestQueue queue =
                (NotBlockingIoSessionDataStructureFactory.DefaultWriteRequestQueue) session.getWriteRequestQueue();
        if (listener == null) {
            queue.setListener(null);
            return;
        }
        queue.setListener(new NotBlockingIoSessionDataStructureFactory.WriteRequestQueueListener() {
            @Override
            public void onQueuePoll(WriteRequestQueue writeQueue) {
                listener.onWriteSent(writeQueue);
            }

            @Override
            public void onQueueOffer(WriteRequestQueue writeQueue) {
                listener.onWriteQueued(writeQueue);
            }
        });
    }
}
