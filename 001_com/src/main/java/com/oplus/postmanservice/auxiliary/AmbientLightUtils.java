/*
 * Switches a light through the platform lights manager. turnOnAmbientLight and turnOffAmbientLight
 * log the request and delegate to setAmbientLight, where color 0 means off. That method builds one
 * light request with a fixed light id and effect id and sends it with a second argument of 1.
 * Failures, including a missing manager instance, are logged and never thrown to callers.
 */
package com.oplus.postmanservice.auxiliary;

import android.util.Log;

import com.oplus.hardware.lights.OplusLightRequest;
import com.oplus.hardware.lights.OplusLightsManager;

public class AmbientLightUtils {

    public static void turnOffAmbientLight() {
        Log.d("AmbientLightUtils", "turnOffAmbientLight");
        try {
            setAmbientLight(0);
        } catch (Exception e) {
            Log.e("AmbientLightUtils", "Failed to turn off ambient light: ", e);
        }
    }

    public static void turnOnAmbientLight(int color) {
        // %08X prints all 32 bits of the color int, e.g. Color.RED is logged as 0xFFFF0000.
        Log.d("AmbientLightUtils", String.format("turnOnAmbientLight: color=0x%08X", color));
        try {
            setAmbientLight(color);
        } catch (Exception e) {
            Log.e("AmbientLightUtils", "Failed to turn on ambient light color: ", e);
        }
    }

    public static void setAmbientLight(int color) {
        try {
            OplusLightsManager oplusLightsManager = OplusLightsManager.getInstance();
            if (oplusLightsManager != null) {
                // Only a color of exactly 0 sends brightness 0. Any other value, even one with
                // zero alpha such as 0x00FF0000, sends brightness -1.
                int onOff = 0;
                if (color == 0) {
                } else {
                    onOff = -1;
                }

                int result = oplusLightsManager.sendLightRequest(
                        new OplusLightRequest.Builder()
                                .setLightId(10010)
                                .setColor(color)
                                .setEffectId(0xFF)
                                .setBrightness(onOff)
                                .build(),
                        1
                );
                // The request's integer result is only logged; a failing code does not reach the
                // callers.
                Log.d("AmbientLightUtils", "setLightWithEffect result: " + result);
            } else {
                Log.e("AmbientLightUtils", "OplusLightsManager instance is null");
            }
        } catch (Exception e) {
            Log.e("AmbientLightUtils", "Failed to set light with effect: ", e);
        }
    }
}
