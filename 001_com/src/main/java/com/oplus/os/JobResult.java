/*
 * Holds the outcome that SerialJobPool sends when its job list ends, with plain getters, setters
 * and a toString for logs. There the count stored as reTryTimes is the number of jobs run, and
 * handleResult is the last job's onResult.
 */
package com.oplus.os;

public class JobResult {
    private boolean handleResult;
    private int reTryTimes;

    public JobResult() {}

    public JobResult(int times, boolean result) {
        this.reTryTimes = times;
        this.handleResult = result;
    }

    public int getReTryTimes() {
        return this.reTryTimes;
    }

    public boolean isHandleResult() {
        return this.handleResult;
    }

    public void setHandleResult(boolean handleResult) {
        this.handleResult = handleResult;
    }

    public void setReTryTimes(int reTryTimes) {
        this.reTryTimes = reTryTimes;
    }

    public String toString() {
        return "JobResult{reTryTimes=" + this.reTryTimes + ", handleResult=" + this.handleResult + '}';
    }
}
