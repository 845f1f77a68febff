/*
 * Converts between dp, sp and pixels using the display metrics of the given context, rounding each
 * result to an int.
 */
package com.oplus.postmanservice.self.util

import android.content.Context

object DisplayUtils {

    @JvmStatic
    fun dip2px(context: Context, dpValue: Float): Int {
        val resources = context.resources
        val displayMetrics = resources.displayMetrics
        return (dpValue * displayMetrics.density + FIXED).toInt()
    }

    @JvmStatic
    fun px2dip(context: Context, pxValue: Float): Int {
        val resources = context.resources
        val displayMetrics = resources.displayMetrics
        return (pxValue / displayMetrics.density + FIXED).toInt()
    }

    @JvmStatic
    fun px2sp(context: Context, pxValue: Float): Int {
        val resources = context.resources
        val displayMetrics = resources.displayMetrics
        return (pxValue / displayMetrics.scaledDensity + FIXED).toInt()
    }

    @JvmStatic
    fun sp2px(context: Context, spValue: Float): Int {
        val resources = context.resources
        val displayMetrics = resources.displayMetrics
        return (spValue * displayMetrics.scaledDensity + FIXED).toInt()
    }

    /**
     * This is added before toInt(), which truncates toward zero, so positive values round to
     * nearest: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px. Negative inputs do not round
     * symmetrically.
     */
    private const val FIXED = 0.5f
}
