/*
 * Forwards every broadcast it receives to the callback given at construction, ignoring the
 * intent's action and extras.
 */
package com.oplus.postmanservice.logcapture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OlcBroadcastReceiver extends BroadcastReceiver {

    public OlcBroadcastCallback callback;

    public OlcBroadcastReceiver(OlcBroadcastCallback callback) {
        this.callback = callback;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("OlcBroadcastReceiver","receive broadcast from olc");
        // Runs on the receiver's delivery thread, which is the main thread unless the receiver was
        // registered with a handler.
        callback.callback();
    }
}
