/*
 * Creates an ISwitchDetection by reflection from a simple class name in this package; for example,
 * Foo loads com.oplus.postmanservice.diagnosisengine.Foo through its public no-argument
 * constructor. Any failure, including a class that does not implement ISwitchDetection, is logged
 * and returns null.
 */
package com.oplus.postmanservice.diagnosisengine;

import com.oplus.postmanservice.common.utils.Log;

public class DetectSwitchesFactory {
    private static final String MODULE_CLASS_PREFIX = "com.oplus.postmanservice.diagnosisengine.";
    private static final String TAG = "DetectSwitchesFactory";

    public static ISwitchDetection getDetectClass(String className) {
        ISwitchDetection detection = null;
        String fullClassName = MODULE_CLASS_PREFIX + className;
        try {
            detection = (ISwitchDetection) Class.forName(fullClassName).getConstructor(new Class[0]).newInstance(new Object[0]);
            return detection;
        } catch (Exception e) {
            Log.d(TAG, "exception e:" + e.getMessage());
            return detection;
        }
    }
}
