/*
 * Defines a single no-argument hook that OlcBroadcastReceiver calls on each broadcast.
 */
package com.oplus.postmanservice.logcapture;

public interface OlcBroadcastCallback {
    void callback();
}
