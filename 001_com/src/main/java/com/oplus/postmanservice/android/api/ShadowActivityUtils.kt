/*
 * Turns an object that may be a plugin-side activity into the real Android Activity that hosts it.
 * A plain Activity is returned as is. Otherwise the plugin runtime's generated activity class is
 * loaded by reflection, and its host delegator field is read to reach the implementing host
 * Activity. A missing class or field is logged and gives null.
 */
package com.oplus.postmanservice.android.api

import android.app.Activity
import android.util.Log
import com.tencent.shadow.core.runtime.container.HostActivityDelegator
import kotlin.jvm.JvmStatic

object ShadowActivityUtils {
    private const val TAG = "ShadowActivityUtils"

    @JvmStatic
    fun getRealActivity(shadowActivity: Any): Activity? {
        // Host activities need no unwrapping.
        if (shadowActivity is Activity) {
            return shadowActivity
        }
        try {
            // The object's own class loader is used, so the runtime class is resolved in the same
            // loader as the plugin activity.
            val classLoader = shadowActivity.javaClass.classLoader
            if (classLoader == null) {
                Log.e(TAG, "classLoader is null")
                return null
            }
            val clazz = classLoader.loadClass("com.tencent.shadow.core.runtime.GeneratedPluginActivity")
            val field = clazz.getDeclaredField("hostActivityDelegator")
            // The field is not public, so access checks must be turned off before reading it.
            field.isAccessible = true
            val delegator = field[shadowActivity] as HostActivityDelegator
            return delegator.hostActivity.implementActivity
        } catch (e: ClassNotFoundException) {
            Log.e(TAG, "ClassNotFoundException:$e")
        } catch (e: NoSuchFieldException) {
            Log.e(TAG, "NoSuchFieldException:$e")
        }
        // Reached only after a missing class or field has been caught.
        Log.e(TAG, "not is activity")
        return null
    }
}
