/*
 * Reads read-only system properties to answer platform and feature questions for the satellite
 * engineering code.
 */
package com.oplus.engineernetwork.satellite.util

import android.os.SystemProperties
import android.util.Log
import java.util.Locale

/**
 * The EngineerSystemProperties class contains methods for
 * static member properties.
 */
object EngineerSystemProperties {
    private const val TAG = "EngineerSystemProperties"
    /**
     * Are it a product with MTK platform.
     */
    @JvmStatic
    fun isMtPlatform(): Boolean {
        // If the property is missing, the fallback "unknow" does not start with "mt", so the
        // result is false.
        return (SystemProperties.get("ro.board.platform", "unknow").lowercase(Locale.getDefault()).startsWith("mt"))
    }

    /**
     * Is satellite RSMC supported.
     */
    @JvmStatic
    fun isSatelliteRsmcSupported(): Boolean {
        Log.d(TAG, "isSatelliteRsmcSupport")
        val propValue = SystemProperties.get(
            "ro.vendor.oplus.radio.satellite_rsmc_support",
            ""
        )
        Log.d(TAG, "isSatelliteRsmcSupport propValue: $propValue")
        // Only the exact value "1" returns true. An empty value returns false without the support
        // log line, and any other non-empty value logs it but still returns false.
        if (propValue.isNotEmpty()) {
            Log.d(TAG, "support rsmc satellite comm!")
            if ("1" == propValue) {
                return true
            }
            return false
        }
        return false
    }
}
