/*
 * Builds a DetectModule by loading a detection class through reflection from a module name and an
 * optional prefix, constructing it with the listener and wrapping it. Both lookup failures it
 * catches are logged and then turned into a ClassNotFoundException, so callers handle that one
 * type for a missing class or constructor.
 */
package com.oplus.postmanservice.detectrepairengine.detect

import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.detect.BaseDetection
import com.oplus.postmanservice.detect.IDetectCompleteListener
import com.oplus.postmanservice.detect.result.DiagnosisData

/**
 * Creates detect modules by module name.
 */
object DetectModuleFactory { // acquire detect module.
    @Throws(ClassNotFoundException::class)
    fun getDetectModule(
        moduleName: String,
        classPrefix: String,
        listener: IDetectCompleteListener<DiagnosisData>
    ): DetectModule {
        // prefix part of the detection class name.
        val className = (if (classPrefix.isEmpty()) "" else "$classPrefix.")
        var detectionInterface: BaseDetection<DiagnosisData>? = null
        try {
            // For classPrefix "background" and moduleName "Battery" the loaded name is
            // com.oplus.postmanservice.background.BatteryDetection; an empty prefix gives
            // com.oplus.postmanservice.BatteryDetection.
            val clazz = Class.forName("com.oplus.postmanservice." + className + moduleName + "Detection")
            // The class needs a public constructor taking exactly one IDetectCompleteListener;
            // otherwise NoSuchMethodException is caught below.
            val constructor = clazz.getConstructor(IDetectCompleteListener::class.java)
            detectionInterface = constructor.newInstance(listener) as BaseDetection<DiagnosisData>
        } catch (e: NoSuchMethodException) {
            Log.e("DetectModuleFactory", "getDetectModule: " + e.javaClass + " " + moduleName)
        } catch (e: ClassNotFoundException) {
            Log.e("DetectModuleFactory", "getDetectModule: " + e.javaClass + " " + moduleName)
        }
        // Null here only after one of the two caught failures, so a missing class and a missing
        // constructor both surface as ClassNotFoundException.
        if (detectionInterface == null) {
            throw ClassNotFoundException("$moduleName not found")
        }
        val detectModule = DetectModule(listener)
        detectModule.detectionInterface = detectionInterface
        return detectModule
    }
}
