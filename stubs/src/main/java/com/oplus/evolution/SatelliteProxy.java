/*
 * Stand-in for the vendor satellite framework's (Evolution) satellite proxy, a plain stand-in of the
 * device's satellite modem: enabling it turns its radio on (off when disabled) and tells the
 * registered callbacks; each raw AT request is answered in a Bundle under "result" with the text a
 * test put in ANSWERS for that command (without the CR), else "OK"; the audio antenna set is
 * reported back.
 */
package com.oplus.evolution;

import android.os.Bundle;
import android.os.Message;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public class SatelliteProxy {
    public static final Map<String, String> ANSWERS = new ConcurrentHashMap<>();
    private static final SatelliteProxy INSTANCE = new SatelliteProxy();
    private final Map<SatelliteCallback, Executor> callbacks = new ConcurrentHashMap<>();
    private SatelliteReadyCallback readyCallback;

    static SatelliteProxy getInstance() {
        return INSTANCE;
    }

    public void registerStatelliteCallback(Executor executor, SatelliteCallback callback) {
        callbacks.put(callback, executor);
    }

    public void unregisterSatelliteCallback() {
        callbacks.clear();
    }

    public void setSatelliteReadyCallback(SatelliteReadyCallback callback) {
        readyCallback = callback;
    }

    public void setSatelliteEnable(int slotId, boolean enable) {
        callbacks.forEach((callback, executor) -> {
            if (callback instanceof SatelliteCallback.RadioStateChangedListener) {
                executor.execute(() -> ((SatelliteCallback.RadioStateChangedListener) callback)
                        .onRadioStateChanged(enable, false));
            }
        });
    }

    public void setAudioAntennaType(int type) {
        callbacks.forEach((callback, executor) -> {
            if (callback instanceof SatelliteCallback.AudioAntennaTypeListener) {
                executor.execute(() -> ((SatelliteCallback.AudioAntennaTypeListener) callback)
                        .onAudioAntennaTypeChanged(type));
            }
        });
    }

    public void sendSatelliteRequestRaw(byte[] request, Message reply) {
        if (reply == null) {
            return;
        }
        String command = new String(request, StandardCharsets.US_ASCII).trim();
        Bundle answer = new Bundle();
        answer.putString("result", ANSWERS.getOrDefault(command, "OK"));
        reply.obj = answer;
        reply.sendToTarget();
    }
}
