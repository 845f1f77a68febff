package com.oplus.postmanservice.performance

import android.util.Log

object MapUtil {
    @JvmStatic
    fun getIntFromMap(map: Map<*, *>?, key: String, defaultValue: Int): Int {
        if (map == null || map[key] == null) {
            return defaultValue
        }
        try {
            // Any value is parsed through toString(), so 7 and "7" both give 7, while "7.5" or ""
            // returns defaultValue.
            return map[key].toString().toInt()
        } catch (e: NumberFormatException) {
            Log.d("MapUtil", "get int from map error: " + e.message)
            return defaultValue
        }
    }
}
