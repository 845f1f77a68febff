/*
 * Reads Android system properties to report whether the board platform name starts with "mt" and
 * whether a satellite support flag is set.
 */
package com.oplus.rftoolkitlib.util

import android.os.SystemProperties
import android.util.Log
import java.util.Locale

object EngineerSystemProperties {

    private const val TAG = "EngineerSystemProperties"

    @JvmStatic
    fun isMtkPlatform(): Boolean {
        // A missing property falls back to "unknow", which does not start with "mt", so it yields
        // false.
        return SystemProperties.get("ro.board.platform", "unknow").lowercase(Locale.getDefault())
            .startsWith("mt")
    }

    @JvmStatic
    fun isSatelliteRsmcSupport(): Boolean {
        Log.d(TAG, "isSatelliteRsmcSupport")
        val propValue = SystemProperties.get("ro.vendor.oplus.radio.satellite_rsmc_support", "")
        Log.d(TAG, "isSatelliteRsmcSupport propValue: $propValue")
        // Only the exact value "1" returns true. Empty, "0", "true" and every other value return
        // false.
        if (propValue.isNotEmpty()) {
            Log.d(TAG, "support rsmc satellite comm!")
            if ("1" == propValue) {
                return true
            }
        }
        return false
    }
}
