/*
 * Stand-in for the vendor satellite (ZB module) client, a plain stand-in of the device's satellite
 * module: startPsd powers it, connectSocket reports the radio on once it is powered, stopPsd powers
 * it off, and each AT command sent gets the module's answer on the module's own thread: the text a
 * test put in ANSWERS for that command (without the CR), else "OK". The power-off command AT+FAC=4
 * powers it off after its answer.
 */
package com.oplus.ttsatellite.client;

import android.os.Handler;
import android.os.HandlerThread;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SatelliteZbClient {
    public static final Map<String, String> ANSWERS = new ConcurrentHashMap<>();
    private final Handler module;
    private ISatelliteZbClientCallback callback;
    private boolean powered;

    public SatelliteZbClient() {
        HandlerThread thread = new HandlerThread("satellite-zb-module");
        thread.start();
        module = new Handler(thread.getLooper());
    }

    public void setCallback(ISatelliteZbClientCallback callback) {
        this.callback = callback;
        module.post(() -> callback.onServiceConnect(true));
    }

    public void startPsd() {
        powered = true;
    }

    public void stopPsd() {
        powered = false;
        module.post(() -> callback.onRadioOn(false));
    }

    public void connectSocket() {
        if (powered) {
            module.post(() -> callback.onRadioOn(true));
        }
    }

    public void sendData(int type, int length, byte[] data) {
        String command = new String(data, 0, length, StandardCharsets.US_ASCII).trim();
        byte[] answer = ANSWERS.getOrDefault(command, "OK").getBytes(StandardCharsets.US_ASCII);
        module.post(() -> callback.onDataReceived(type, answer.length, answer));
        if ("AT+FAC=4".equals(command)) {
            stopPsd();
        }
    }
}
