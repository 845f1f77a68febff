/*
 * Reports whether light-related device features are present and drives the flashing light by
 * calling setFlashing on the power manager through reflection. turnOffLight and flashLight both go
 * through setLightFlashing, and turning off is the same call with color 0. Two feature checks take
 * the context from ContextUtils, while isOplusLightsSupported passes only the feature name.
 */
package com.oplus.postmanservice.auxiliary

import android.os.OplusPowerManager
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.FeatureUtils
import com.oplus.postmanservice.common.utils.Log
import java.lang.reflect.InvocationTargetException

/**
 * 呼吸灯工具类
 */
object BreathingLightUtils {

    /**
     * 是否支持OplusLight
     *
     * @return boolean
     */
    @JvmStatic
    fun isOplusLightsSupported(): Boolean {
        return FeatureUtils.hasFeatureForOplus("oplus.misc.opluslights.support")
    }

    /**
     * 是否支持灯光控制
     *
     * @return boolean
     */
    @JvmStatic
    fun hasLightsControlSupport(): Boolean {
        val context = ContextUtils.getContext()
        return FeatureUtils.hasFeature(
            context, "oplus.lights_control.misc.support"
        )
    }

    /**
     * 是否支持hasMiscLightsSupport
     *
     * @return boolean
     */
    @JvmStatic
    fun hasMiscLightsSupport(): Boolean {
        val context = ContextUtils.getContext()
        return FeatureUtils.hasFeature(
            context, "oplus.misc.lights.support"
        )
    }

    /**
     * setLightFlashing
     *
     * @param color 颜色
     */
    @JvmStatic
    fun setLightFlashing(color: Int) {
        Log.d(TAG, "setLightFlashing color $color")
        // The method is looked up by name with five int parameters and made accessible, so it can
        // be called whether or not it is public. Only color varies, and the other four arguments
        // are fixed.
        val powerManager = OplusPowerManager()
        val c: Class<*>
        try {
            c = Class.forName("android.os.OplusPowerManager")
            val setFlashing =
                c.getDeclaredMethod(
                    "setFlashing",
                    Int::class.java,
                    Int::class.java,
                    Int::class.java,
                    Int::class.java,
                    Int::class.java
                )
            setFlashing.isAccessible = true
            setFlashing.invoke(powerManager, 8, color, 20, 20, 0)
        } catch (e: ClassNotFoundException) {
            Log.w(TAG, "ClassNotFoundException : ", e)
        } catch (e: NoSuchMethodException) {
            Log.w(TAG, "NoSuchMethodException : ", e)
        } catch (e: SecurityException) {
            Log.w(TAG, "SecurityException : ", e)
        } catch (e: InvocationTargetException) {
            Log.w(TAG, "InvocationTargetException : ", e)
        } catch (e: LinkageError) {
            Log.w(TAG, "LinkageError: ", e)
        }
    }

    /**
     * turnOffLight
     */
    @JvmStatic
    fun turnOffLight() {
        // Uses the same fixed arguments as flashing, with only the color set to 0.
        setLightFlashing(0)
    }

    /**
     * flashLight
     *
     * @param color int
     */
    @JvmStatic
    fun flashLight(color: Int) {
        setLightFlashing(color)
    }

    private const val TAG = "BreathingLightUtils"
}
