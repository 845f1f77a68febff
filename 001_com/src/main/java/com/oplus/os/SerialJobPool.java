/*
 * Runs a list of AsyncJob objects one at a time on a Handler's looper. start posts the first job's
 * onRun after that job's delay timer, and the pool only advances when an EVENT_JOB_START message
 * reaches it, which this class never sends itself. On that message the current job's onResult
 * decides whether to move on or rerun the same job. After the last job an optional notify message
 * carries a JobResult.
 */
package com.oplus.os;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

public class SerialJobPool extends Handler {
    private static final int EVENT_JOB_DELAY = 1001;
    public static final int EVENT_JOB_START = 1000;
    private JobResult mJobResult;
    private ArrayList<AsyncJob> mJobs = new ArrayList<>();
    /**
     * Sent once with obj set to a JobResult when the final job is done; it is null when the
     * one-argument constructor is used, and then nothing is sent.
     */
    private Message mNotifyMsg;
    /**
     * Retries used by the current job; reset to 0 whenever the pool moves to the next job or
     * restarts.
     */
    private int mTimes = 0;
    private int mIndex = 0;

    public SerialJobPool(Looper looper) {
        super(looper);
    }

    public SerialJobPool(Looper looper, Message message) {
        super(looper);
        this.mNotifyMsg = message;
    }

    private void handleJobStart(Message message) {
        AsyncJob asyncJob = this.mJobs.get(this.mIndex);
        int maxRetryTimes = asyncJob.getMaxRetryTimes();
        boolean onResult = asyncJob.onResult(message);
        int times = this.mTimes;
        // With maxRetryTimes 3 and three false results, mTimes goes 0, 1, 2, and on the third
        // result 2+1>=3, so the job is dropped after running three times; a maximum of 0 or 1
        // moves on after the first result.
        if (onResult || times + 1 >= maxRetryTimes) {
            this.mTimes = 0;
            int index = this.mIndex + 1;
            this.mIndex = index;
            if (index < this.mJobs.size()) {
                AsyncJob nextJob = this.mJobs.get(this.mIndex);
                Message delayMsg = obtainMessage(EVENT_JOB_DELAY);
                delayMsg.obj = nextJob;
                sendMessageDelayed(delayMsg, nextJob.getDelayTimer());
            } else if (this.mIndex == this.mJobs.size() && this.mNotifyMsg != null) {
                JobResult jobResult = new JobResult(this.mIndex, onResult);
                this.mJobResult = jobResult;
                this.mNotifyMsg.obj = jobResult;
                this.mNotifyMsg.sendToTarget();
            }
        } else {
            this.mTimes = times + 1;
            AsyncJob retryJob = this.mJobs.get(this.mIndex);
            Message retryMsg = obtainMessage(EVENT_JOB_DELAY);
            retryMsg.obj = retryJob;
            sendMessageDelayed(retryMsg, retryJob.getDelayTimer());
        }
    }

    public void add(AsyncJob asyncJob) {
        this.mJobs.add(asyncJob);
    }

    @Override
    public void handleMessage(Message message) {
        int what = message.what;
        if (what == EVENT_JOB_START) {
            handleJobStart(message);
        } else if (what == EVENT_JOB_DELAY) {
            // EVENT_JOB_DELAY carries the job to run in obj; a message without a job is ignored.
            AsyncJob asyncJob = (AsyncJob) message.obj;
            if (asyncJob != null) {
                asyncJob.onRun();
            }
        }
    }

    /**
     * Resets position and retry count before scheduling the first job; with an empty list nothing
     * is posted and the notify message is never sent.
     */
    public void start() {
        this.mIndex = 0;
        this.mTimes = 0;
        if (this.mJobs.size() > 0) {
            AsyncJob asyncJob = this.mJobs.get(this.mIndex);
            Message delayMsg = obtainMessage(EVENT_JOB_DELAY);
            delayMsg.obj = asyncJob;
            sendMessageDelayed(delayMsg, asyncJob.getDelayTimer());
        }
    }
}
