/*
 * Converts between dp, sp and pixels using the given context's display density or scaled density.
 */
package com.oplus.postmanservice.remotediagnosis.util

import android.content.Context

object DisplayUtils {
    /**
     * Adding 0.5 before toInt rounds non-negative results to the nearest whole number, e.g. 10 dp
     * at density 2.75 gives 27.5 + 0.5, which becomes 28.
     */
    private const val PX_FLOAT = 0.5f

    @JvmStatic
    fun dip2px(context: Context, dpValue: Float): Int {
        return (dpValue * context.resources.displayMetrics.density
                + PX_FLOAT).toInt()
    }

    @JvmStatic
    fun px2dip(context: Context, pxValue: Float): Int {
        return ((pxValue / context.resources.displayMetrics.density) + PX_FLOAT).toInt()
    }

    @JvmStatic
    fun sp2px(context: Context, spValue: Float): Int {
        return (spValue * context.resources.displayMetrics.scaledDensity + PX_FLOAT).toInt()
    }

    @JvmStatic
    fun px2sp(context: Context, pxValue: Float): Int {
        return ((pxValue / context.resources.displayMetrics.scaledDensity) + PX_FLOAT).toInt()
    }
}
