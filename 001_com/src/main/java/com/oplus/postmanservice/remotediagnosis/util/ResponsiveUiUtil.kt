/*
 * Lays out a column grid from a window width in dp. The width picks a tier of 4, 8 or 12 columns
 * with a matching side margin and gutter. The column width is derived from these values. Content
 * start padding is the margin plus zero, one or two columns and gutters, returned in pixels
 * through DisplayUtils.
 */
package com.oplus.postmanservice.remotediagnosis.util

import android.content.Context
import android.util.Log

object ResponsiveUiUtil {
    private const val TAG = "ResponsiveUiUtil"

    private const val SMALL_COLUMNSNUM = 4
    private const val MEDIUM_COLUMNSNUM = 8
    private const val LARGE_COLUMNSNUM = 12
    private const val CARDLIST_MARGINPADDING = 16
    private const val MEDIUM_MARGINPADDING = 24
    private const val LARGE_MARGINPADDING = 40
    private const val MEDIUM_AQUEDUCTPADDING = 8
    private const val LARGE_AQUEDUCTPADDING = 12
    const val MEDIUM_WIDTHDP = 600
    const val LARGE_WIDTHDP = 840

    @JvmStatic
    fun getColumnsCount(widthDp: Int): Int {
        return when {
            // Negative widths match neither range and fall to the 12-column branch.
            widthDp in 0..<MEDIUM_WIDTHDP -> SMALL_COLUMNSNUM
            widthDp >= MEDIUM_WIDTHDP && widthDp < LARGE_WIDTHDP -> MEDIUM_COLUMNSNUM
            else -> LARGE_COLUMNSNUM
        }
    }

    @JvmStatic
    fun getColumnsPadding(widthDp: Int): Int {
        return when {
            widthDp in 0..<MEDIUM_WIDTHDP -> CARDLIST_MARGINPADDING
            widthDp >= MEDIUM_WIDTHDP && widthDp < LARGE_WIDTHDP -> MEDIUM_MARGINPADDING
            else -> LARGE_MARGINPADDING
        }
    }

    @JvmStatic
    fun getAqueductWidthDp(widthDp: Int): Int {
        return when {
            // Widths below 600 dp also get the 8 dp gutter, since only the 840 dp boundary is
            // tested.
            widthDp < LARGE_WIDTHDP -> MEDIUM_AQUEDUCTPADDING
            else -> LARGE_AQUEDUCTPADDING
        }
    }

    @JvmStatic
    fun getColumnsWidthDp(widthDp: Int): Double {
        if (widthDp <= 0) {
            Log.e(TAG, "widthDp is error!!!")
            return 0.0
        }

        val cilumnsCount = getColumnsCount(widthDp)
        val columnsPadding = getColumnsPadding(widthDp)
        val aqueductWidthDp = getAqueductWidthDp(widthDp)

        // Subtracts both margins and the gutters between columns, then splits the rest evenly. For
        // example, 700 dp gives 8 columns, a 24 dp margin and an 8 dp gutter, so (700 - 48 - 56) /
        // 8 = 74.5.
        return ((widthDp - 2 * columnsPadding - aqueductWidthDp * (cilumnsCount - 1)).toDouble()
                / cilumnsCount.toDouble())
    }

    @JvmStatic
    fun getContentStartPadding(context: Context, widthDp: Int): Int {
        if (widthDp <= 0) {
            Log.e(TAG, "widthDp is error!!!")
            return 0
        }
        val columnsWidthDp = getColumnsWidthDp(widthDp)
        var paddingDp = getColumnsPadding(widthDp)
        val aqueductWidthDp = getAqueductWidthDp(widthDp)

        // Continuing 700 dp: 24 + 74 + 8 = 106 dp, which dip2px then converts to pixels.
        when (getColumnsCount(widthDp)) {
            SMALL_COLUMNSNUM -> paddingDp += 0
            MEDIUM_COLUMNSNUM -> paddingDp += columnsWidthDp.toInt() + aqueductWidthDp
            LARGE_COLUMNSNUM -> paddingDp += (2 * columnsWidthDp).toInt() + 2 * aqueductWidthDp
            else -> Log.e(TAG, "this not a routine screen")
        }
        return DisplayUtils.dip2px(context, paddingDp.toFloat())
    }
}
