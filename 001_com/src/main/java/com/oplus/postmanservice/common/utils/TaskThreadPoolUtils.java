/*
 * Holds one process-wide ThreadPoolExecutor behind a lazily created singleton; callers must go
 * through getInstance so that the constructor has built the executor before execute uses it.
 */
package com.oplus.postmanservice.common.utils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * task thread pool utils
 */
public class TaskThreadPoolUtils {
    private static final int ALIVE_TIME = 30;
    private static final int CORE_POOL_SIZE = 1;
    private static final int MAX_POOL_SIZE = 10;
    private static final String TAG = "TaskThreadPoolUtils";
    private static TaskThreadPoolUtils mInstance;
    private static ThreadPoolExecutor sThreadPoolExecutor;

    /**
     * Private constructor.
     */
    private TaskThreadPoolUtils() {
        // One core thread, a queue of one and up to ten threads, with idle extra threads ending
        // after 30 seconds. With all of them busy, a second concurrent task waits in the queue,
        // the third to eleventh each start a new thread, and a twelfth is rejected with an
        // exception that execute catches and logs.
        sThreadPoolExecutor = new ThreadPoolExecutor(
                TaskThreadPoolUtils.CORE_POOL_SIZE, TaskThreadPoolUtils.MAX_POOL_SIZE,
                TaskThreadPoolUtils.ALIVE_TIME, TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(CORE_POOL_SIZE));
    }

    /**
     * Get Instance.
     * @return TaskThreadPoolUtils instance
     */
    public static synchronized TaskThreadPoolUtils getInstance() {
        if (mInstance == null) {
            mInstance = new TaskThreadPoolUtils();
        }
        return mInstance;
    }

    /**
     * Run Runnable.
     * @param runnable Runnable
     */
    public void execute(Runnable runnable) {
        try {
            sThreadPoolExecutor.execute(runnable);
        } catch (Exception e) {
            Log.e(TAG, "execute error: ", e);
        }
    }
}
