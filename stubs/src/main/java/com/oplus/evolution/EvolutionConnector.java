/*
 * Stand-in for the vendor satellite framework's (Evolution) connector: connect hands the caller
 * the device's satellite proxy on the caller's main thread.
 */
package com.oplus.evolution;

import android.content.Context;
import android.os.Handler;

public class EvolutionConnector {
    private final Context context;

    public interface ConnectCallback {
        void onConnected(SatelliteProxy proxy);
    }

    public EvolutionConnector(Context context) {
        this.context = context;
    }

    public void connect(ConnectCallback callback) {
        new Handler(context.getMainLooper()).post(() -> callback.onConnected(SatelliteProxy.getInstance()));
    }
}
