package com.oplus.postmanservice.auxiliary.detect;

import com.oplus.postmanservice.auxiliary.AmbientLightUtils;
import com.oplus.postmanservice.auxiliary.BreathingLightUtils;

/**
 * Shared pieces of the lamp check items.
 */
public class DetectionHelper {
    /**
     * The key of the breath lamp category in the item registry.
     */
    private static final String KEY_BREATH_LAMP = "cat_breath_lamp";

    public static String getBreathLampKey() {
        return KEY_BREATH_LAMP;
    }

    /**
     * The torch is judged alone: the light the breath lamp check may have left on goes off first.
     */
    public static void prepareFlashLampDetect() {
        if (BreathingLightUtils.isOplusLightsSupported()) {
            AmbientLightUtils.turnOffAmbientLight();
        } else {
            BreathingLightUtils.turnOffLight();
        }
    }
}
