/*
 * Debounces clicks using one shared last-button id and timestamp for all callers.
 */
package com.oplus.postmanservice.common.utils

import kotlin.math.abs

object ButtonClickUtils {
    private val DIFF: Long = 1000
    private var lastClickTime: Long = 0
    private var lastButtonId = -1

    @JvmStatic
    @JvmOverloads
    fun isFastDoubleClick(buttonId: Int, diff: Long = DIFF): Boolean {
        val currentTime: Long = System.currentTimeMillis()
        val timeDifference: Long = abs(currentTime - lastClickTime)
        // A rejected click does not update the timestamp, so the window runs from the last
        // accepted click: clicks at 0, 600 and 1100 ms with the default gap give false, true,
        // false.
        if (lastButtonId == buttonId && lastClickTime > 0 && timeDifference < diff) {
            return true
        }
        lastClickTime = currentTime
        lastButtonId = buttonId
        return false
    }
}
