/*
 * Process-wide holder of field-diagnosis state: connection mode, sub-status, field flag, port and
 * identify code. Screens and controllers share one instance obtained through getInstance. Status
 * and sub-status are volatile with synchronized setters; the other fields are plain.
 */
package com.oplus.postmanservice.observer;

public class FieldStatus {

    private static final String TAG = "FieldStatus";

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_PC = 1;
    public static final int STATUS_WIRELESS = 2;
    public static final int STATUS_REMOTE = 3;

    private static FieldStatus sInstance;

    /**
     * Port used unless setPort changes it.
     */
    private int mPort = 53650;

    /**
     * Holds one of the STATUS_* values and starts idle.
     */
    private volatile int mStatus = STATUS_IDLE;
    private volatile int mSubStatus = 0;

    private boolean mIsField = false;
    private String mIdentifyCode;

    private FieldStatus() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized FieldStatus getInstance() {
        if (sInstance == null) {
            sInstance = new FieldStatus();
        }
        return sInstance;
    }

    public void setField(boolean isField) {
        this.mIsField = isField;
        // The status becomes STATUS_WIRELESS whatever the argument, so setField(false) also sets
        // it.
        mStatus = STATUS_WIRELESS;
    }

    public boolean isField() {
        return mIsField;
    }

    public int getPort() {
        return mPort;
    }

    public void setPort(int port) {
        this.mPort = port;
    }

    public synchronized void setStatus(int value) {
        this.mStatus = value;
    }

    public int getStatus() {
        return this.mStatus;
    }

    public synchronized void setSubStatus(int subStatus) {
        mSubStatus = subStatus;
    }

    public int getSubStatus() {
        return mSubStatus;
    }

    public String getIdentifyCode() {
        return mIdentifyCode;
    }

    public void setIdentifyCode(String iCode) {
        mIdentifyCode = iCode;
    }
}
