/*
 * Runs background tasks on one executor shared through a lazily created singleton; callers get it
 * with getInstance and hand Runnables to execute.
 */
package com.oplus.postmanservice.utils;

import com.oplus.postmanservice.common.utils.Log;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskThreadPoolUtils {
    private static final String TAG = "TaskThreadPoolUtils";
    private static TaskThreadPoolUtils mInstance;
    private static ThreadPoolExecutor sThreadPoolExecutor;
    private static final int CORE_POOL_SIZE = 1;
    private static final int MAX_POOL_SIZE = 10;
    private static final int ALIVE_TIME = 30;

    private TaskThreadPoolUtils() {
        // The pool has one core thread, up to 10 threads and a queue of one, and extra threads end
        // after 30 idle seconds. With 10 busy threads and one queued task, the next task is
        // rejected, and execute logs the exception instead of throwing.
        sThreadPoolExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAX_POOL_SIZE, ALIVE_TIME, TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(1));

    }

    public static synchronized TaskThreadPoolUtils getInstance() {

        if (mInstance == null) {
            mInstance = new TaskThreadPoolUtils();
        }
        return mInstance;
    }

    public void execute(Runnable task) {
        try {
            sThreadPoolExecutor.execute(task);
        } catch (Exception exception) {
            Log.e(TAG, "execute error: ", exception);
        }
    }
}
