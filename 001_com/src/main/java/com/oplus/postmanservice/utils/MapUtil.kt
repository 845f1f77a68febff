/*
 * Reads loosely typed map values through their string form. A null map or a missing or null value
 * gives the default.
 */
package com.oplus.postmanservice.utils

import com.oplus.postmanservice.common.utils.Log

object MapUtil {
    private const val TAG = "MapUtil"

    @JvmStatic
    fun getInt(map: Map<String, *>?, key: String, defaultValue: Int): Int {
        var result = defaultValue
        if (map != null && map[key] != null) {
            try {
                // The string route means 5 and "5" both give 5. A Double 5.0 becomes "5.0", which
                // fails to parse and returns the default.
                result = map[key].toString().toInt()
            } catch (e: NumberFormatException) {
                Log.d(TAG, "get int from map error: " + e.message)
            }
        }
        return result
    }

    @JvmStatic
    fun getString(map: Map<String, *>?, key: String, defaultValue: String): String {
        return if (map != null && map[key] != null) {
            map[key].toString()
        } else defaultValue
    }
}
