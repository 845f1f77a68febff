/*
 * Builds detection modules by reflection from a name relative to the diagnosisengine package.
 */
package com.oplus.postmanservice.diagnosisengine.manager;

import com.oplus.postmanservice.diagnosisengine.BaseDetection;
import com.oplus.postmanservice.updater.loader.ClassLoadHelper;
import com.oplus.postmanservice.common.utils.Log;

import java.lang.reflect.Constructor;

/**
 * create each detection module from below path.
 */
public class DetectModuleFactory {
    private static final String TAG = "DetectModuleFactory";
    private static final String MODULE_CLASS_PREFIX = "com.oplus.postmanservice.diagnosisengine.";
    public static BaseDetection getDetectModule(String className) {
        BaseDetection detectionModule = null;
        try {
            // The class is loaded through ClassLoadHelper and created with its public no-argument
            // constructor, giving a new instance on every call. Any failure, including a class
            // that is not a BaseDetection, is logged at debug level and returns null.
            Class<?> clazz = ClassLoadHelper.loadClass(MODULE_CLASS_PREFIX + className);
            Constructor<?> constructor =  clazz.getConstructor();
            detectionModule = (BaseDetection) constructor.newInstance();
        } catch (Exception e) {
            Log.d(TAG, "exception e:" + e.getMessage());
        }

        return detectionModule;
    }
}
