package com.oplus.postmanservice.android.api;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Handler for other slow tasks besides ui related.
 */
public class WorkHandlerUtil {
    private static WorkHandlerUtil sInstance;
    /**
     * One shared worker thread, started once by the private constructor. Tasks run one at a time
     * in queue order.
     */
    private static HandlerThread sWorker = new HandlerThread("worker");

    private static Handler sHandler;
    /**
     * Incremented when a task is posted and decremented after it finishes, so the running task
     * still counts. If a runnable throws, its decrement is skipped.
     */
    private volatile int mPendingTaskCount = 0;

    private synchronized void reducePendingTaskCount() {
        mPendingTaskCount--;
    }

    private WorkHandlerUtil() {
        sWorker.start();
        sHandler = new Handler(sWorker.getLooper());
    }

    /**
     * Synchronized so the constructor, and with it HandlerThread.start, runs only once.
     */
    public static synchronized WorkHandlerUtil getInstance() {
        if (sInstance == null) {
            sInstance = new WorkHandlerUtil();
        }
        return sInstance;
    }

    public Looper getLooper() {
        return sHandler.getLooper();
    }

    public int getPendingTaskCount() {
        return mPendingTaskCount;
    }

    /**
     * Wrapper of posted runnable completion check.
     *
     * @return true means posted runnables are still pending, otherwise the queue is empty
     */
    public boolean hasPendingTask() {
        return mPendingTaskCount > 0;
    }

    /**
     * Wrapper of {@code sHandler.post}, don't set the {@code sHandler}'s posted
     * runnable to null.
     *
     * @param runnable runnable queued in {@code sHandler}
     */
    public synchronized void post(Runnable runnable) {
        mPendingTaskCount++;
        sHandler.post(
            () -> {
                runnable.run();
                reducePendingTaskCount();
            }
        );
    }

    /**
     * Wrapper of {@code sHandler.postDelayed}.
     *
     * @param runnable    runnable queued in {@code sHandler}
     * @param delayMillis specifies the delay in the future, in milliseconds,
     *                    before {@code runnable} is added to the message queue.
     */
    public synchronized void postDelayed(Runnable runnable, long delayMillis) {
        // A delayed task counts as pending from the moment it is posted, not from when its delay
        // expires.
        mPendingTaskCount++;
        sHandler.postDelayed(
            () -> {
                runnable.run();
                reducePendingTaskCount();
            },
            delayMillis
        );
    }
}
