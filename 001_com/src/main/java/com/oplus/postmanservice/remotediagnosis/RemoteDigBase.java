/*
 * Holds a replaceable process-wide instance: setInstance stores it and getInstance returns it,
 * null until set. The base notifyUpdate does nothing.
 */
package com.oplus.postmanservice.remotediagnosis;

/**
 * Base class for remote diagnosis
 *
 */
public class RemoteDigBase {

    public static synchronized RemoteDigBase getInstance() {
        return sInstance;
    }

    /**
     * Notify fault update
     *
     */
    public void notifyUpdate() {
        return;
    }

    private static RemoteDigBase sInstance = null;

    public static synchronized void setInstance(RemoteDigBase impl) {
        sInstance = impl;
    }
}
