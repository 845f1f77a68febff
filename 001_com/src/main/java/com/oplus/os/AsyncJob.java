package com.oplus.os;

import android.os.Message;

/**
 * A job that SerialJobPool runs on its looper: onRun starts it after getDelayTimer() ms, and
 * onResult is handed the EVENT_JOB_START message that reports on it; true ends the job, false retries
 * it until getMaxRetryTimes() attempts are used.
 */
public interface AsyncJob {
    long getDelayTimer();

    int getMaxRetryTimes();

    void onRun();

    boolean onResult(Message message);
}
