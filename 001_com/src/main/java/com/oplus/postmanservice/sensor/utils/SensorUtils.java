/*
 * Static helpers that read device facts: the ratio of the display's tallest supported mode to its
 * current height, the fingerprint sensor type from a system property, and whether a sensor of one
 * requested type exists. It also holds a process-wide boolean flag with a plain getter and setter.
 * The methods share no state beyond that flag and can be called in any order.
 */
package com.oplus.postmanservice.sensor.utils;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.view.Display;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.wrapper.os.SystemProperties;

import java.util.List;

public class SensorUtils {
    public static boolean flag;

    public static boolean getFlag() {
        return flag;
    }

    public static void setFlag(boolean value) {
        flag = value;
    }

    /**
     * Scans every supported mode of display 0 for the largest physical height and divides it by
     * the current height. For example, a 3168 maximum over a current 2376 gives 1.333. When no
     * display is available the result is 1.0.
     */
    public static float getDisplayTransferRatio(Context context) {
        int maxRatio = 0;
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display display = displayManager != null ? displayManager.getDisplay(0) : null;
        if (display == null) {
            return 1.0f;
        }
        for (Display.Mode m : display.getSupportedModes()) {
            if (m.getPhysicalHeight() > maxRatio) {
                maxRatio = m.getPhysicalHeight();
            }
        }
        int physicalHeight = display.getMode().getPhysicalHeight();
        OplusFeatureConfigManager oplusFeatureConfigManager = OplusFeatureConfigManager.getInstance();
        if (oplusFeatureConfigManager != null) {
            boolean isSupport = oplusFeatureConfigManager.hasFeature("oplus.software.display.wm_size_resolution_switch_support");
            Log.i("SensorUtils", "getDisplayTransferRatio: wmSizeResolutionSwitchSupport = " + isSupport);
            // With the resolution-switch feature, the current height comes from getRealSize
            // instead of the active mode, so a switched resolution lowers the divisor and raises
            // the ratio.
            if (isSupport) {
                Point point = new Point();
                display.getRealSize(point);
                physicalHeight = point.y;
            }
        }
        Log.d("SensorUtils", "maxHeight : " + maxRatio + " height : " + physicalHeight);
        return (((float) maxRatio) * 1.0f) / ((float) physicalHeight);
    }

    public static boolean isOpticalSensor() {
        // The property is read afresh on each call, and only the exact lower-case value "optical"
        // matches.
        String type = SystemProperties.get("persist.vendor.fingerprint.sensor_type");
        return type != null && "optical".equals(type);
    }

    public static boolean isUltrasonicSensor() {
        String type = SystemProperties.get("persist.vendor.fingerprint.sensor_type");
        return type != null && "ultrasonic".equals(type);
    }

    public static boolean isSupportFallSensor(Context context) {
        boolean isSupport = false;
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Support means the first sensor returned for the requested type reports that same type. A
        // null or empty list logs a warning and gives false.
        List<Sensor> sensors = sensorManager.getSensorList(33171009);
        if (sensors != null && !sensors.isEmpty()) {
            isSupport = 33171009 == sensors.get(0).getType();
            Log.i("SensorUtils", "isSupportFallSensor: isSupport = " + isSupport);
            return isSupport;
        }
        Log.w("SensorUtils", "isSupportFallSensor: sensorList is empty");
        return false;
    }
}
