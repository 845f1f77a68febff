package com.oplus.postmanservice.common.utils

import android.content.Context

/**
 * dp/sp 和 px的转换
 */
object DisplayUtils {
    // 把浮点数变成整数，看着四舍五入。
    private const val FIXED = 0.5f

    /**
     * dp-->px
     *
     * @param context 上下文
     * @param dpValue dp
     * @return px
     */
    @JvmStatic
    fun dip2px(context: Context, dpValue: Float): Int {
        // density is px per dp. The sp conversions below use scaledDensity, which also carries the
        // user's font scale.
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds positive values to nearest. For example, 10dp at
        // density 2.75 gives 27.5 + 0.5, truncated to 28px.
        return (dpValue * scale + FIXED).toInt()
    }

    /**
     * px-->dp
     *
     * @param context 上下文
     * @param pxValue px
     * @return dp
     */
    @JvmStatic
    fun px2dip(context: Context, pxValue: Float): Int = (pxValue / context.resources.displayMetrics.density + FIXED).toInt()

    /**
     * px-->sp
     *
     * @param context 上下文
     * @param pxValue px
     * @return sp
     */
    @JvmStatic
    fun px2sp(context: Context, pxValue: Float) =
        (pxValue / context.resources.displayMetrics.scaledDensity + FIXED).toInt()

    /**
     * sp-->px
     *
     * @param context 上下文
     * @param spValue sp
     * @return px
     */
    @JvmStatic
    fun sp2px(context: Context, spValue: Float) =
        (spValue * context.resources.displayMetrics.scaledDensity + FIXED).toInt()
}
