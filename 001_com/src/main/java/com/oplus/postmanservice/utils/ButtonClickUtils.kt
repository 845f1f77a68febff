/*
 * Debounces repeat taps on the same button, using process-wide state that holds the last accepted
 * button id and time.
 */
package com.oplus.postmanservice.utils

object ButtonClickUtils {
    private var lastClickTime = 0L
    private var lastButtonId = -1
    private const val DIFF = 1000L

    @JvmStatic
    fun isFastDoubleClick(buttonId : Int) : Boolean {
        return isFastDoubleClick(buttonId, DIFF)
    }

    @JvmStatic
    fun isFastDoubleClick(buttonId : Int, diff : Long) : Boolean {
        val time = System.currentTimeMillis()
        val timeD = Math.abs(time - lastClickTime)
        var flag = true
        // A tap is a repeat only when it hits the same button within diff ms of the last accepted
        // tap. Repeats do not move the stored time, so taps at t, t+600 and t+1100 with diff 1000
        // give false, true, false.
        if (lastButtonId == buttonId && lastClickTime > 0 && timeD < diff) {
            flag = true
        } else {
            flag = false
            lastButtonId = buttonId
            lastClickTime = time
        }
        return flag
    }
}
