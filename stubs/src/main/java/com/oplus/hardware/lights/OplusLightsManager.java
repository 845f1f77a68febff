/*
 * Stand-in for the vendor framework's com.oplus.hardware.lights.OplusLightsManager: a plain
 * stand-in of the phone's lights that keeps the state each request leaves (brightness 0 = off).
 */
package com.oplus.hardware.lights;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OplusLightsManager {
    private static final OplusLightsManager INSTANCE = new OplusLightsManager();
    private final Map<Integer, OplusLightRequest> mLights = new ConcurrentHashMap<>();

    public static OplusLightsManager getInstance() {
        return INSTANCE;
    }

    /** Applies the request; returns 0 (done). */
    public int sendLightRequest(OplusLightRequest request, int priority) {
        if (request.brightness == 0) {
            mLights.remove(request.lightId);
        } else {
            mLights.put(request.lightId, request);
        }
        return 0;
    }

    /** The request a light shows now, null when it is off. */
    public OplusLightRequest getLight(int lightId) {
        return mLights.get(lightId);
    }
}
