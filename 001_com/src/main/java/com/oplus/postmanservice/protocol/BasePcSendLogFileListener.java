/*
 * Throttles log file sending against the command handler's write queue. onStart registers a queue
 * listener and onCompleted removes it. While registered, each poll of the queue wakes blocked
 * senders once fewer than MAX_COUNT requests remain. sendData blocks its caller while the queue
 * holds MAX_COUNT or more requests. All waiting and waking use mLock, so the size check and the
 * wake-up cannot interleave.
 */
package com.oplus.postmanservice.protocol;

import com.oplus.postmanservice.CommandHandler;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.logcollection.LogCollector;
import com.oplus.postmanservice.socket.NotBlockingIoSessionDataStructureFactory;

import org.apache.mina.core.write.WriteRequestQueue;

/**
 * the sendLog listener
 */
public class BasePcSendLogFileListener implements LogCollector.SendLogFileListener {
    private static final String TAG = "BasePcSendLogFileListener";
    /**
     * Threshold shared by the wait loop in sendData and the wake-up check in onQueuePoll; the two
     * must stay equal or waiters may be woken only to sleep again.
     */
    private static final int MAX_COUNT = 100;

    private final Object mLock = new Object();
    private final CommandHandler mCommandHandler;
    private final NotBlockingIoSessionDataStructureFactory.WriteRequestQueueListener
            mWriteRequestQueueListener = new NotBlockingIoSessionDataStructureFactory.
            WriteRequestQueueListener() {
        @Override
        public void onQueueOffer(WriteRequestQueue queue) {
        }

        @Override
        public void onQueuePoll(WriteRequestQueue queue) {
            synchronized (mLock) {
                // Waking only below the limit matches the loop test in sendData: a poll that
                // leaves 99 requests wakes waiters, while one that leaves 150 does not.
                if (queue.size() < MAX_COUNT) {
                    mLock.notifyAll();
                }
            }
        }
    };

    /**
     * BasePcSendLogFileListener constructor
     *
     * @param commandHandler the command handler
     */
    public BasePcSendLogFileListener(CommandHandler commandHandler) {
        mCommandHandler = commandHandler;
    }

    @Override
    public void onCompleted() {
        Log.w(TAG, "onCompleted");
        mCommandHandler.setWriteRequestQueueListener(null);
    }

    @Override
    public void onStart() {
        Log.w(TAG, "onStart");
        // sendData must run after this call. Otherwise nothing calls notifyAll, and a sender that
        // finds a full queue stays blocked until it is interrupted.
        mCommandHandler.setWriteRequestQueueListener(mWriteRequestQueueListener);
    }

    @Override
    public void sendData(byte[] bytes, long size, long packageNum, long totalSize) {
        synchronized (mLock) {
            // watch buffer size to wait calm
            while (mCommandHandler.getWriteRequestQueueSize() >= MAX_COUNT) {
                try {
                    // wait releases mLock so onQueuePoll can take it and notify; the while loop
                    // then re-reads the queue size, so a spurious or early wake-up leads to
                    // another wait.
                    mLock.wait();
                } catch (InterruptedException e) {
                    // The interrupt is logged, the flag is restored and the wait is abandoned.
                    Log.w(TAG, "wait error=" + e);
                    Thread.currentThread().interrupt();
                    return;
                }

                Log.w(TAG, "wait send");
            }
        }
    }

    @Override
    public void sendEmpty(long logLength) {

    }
}
