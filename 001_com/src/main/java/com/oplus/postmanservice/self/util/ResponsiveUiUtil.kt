/*
 * Computes a responsive column grid from a window width in dp. Widths below 600 use 4 columns,
 * widths below 840 use 8, and wider ones use 12, each with its own outer margin and spacing
 * between columns (aqueduct). getContentStartPadding combines the other functions to indent
 * content past the first one or two columns and converts the result to pixels. The other functions
 * return dp.
 */
package com.oplus.postmanservice.self.util

import android.content.Context
import com.oplus.postmanservice.common.utils.Log

object ResponsiveUiUtil {

    const val LARGE_WIDTHDP = 840
    const val MEDIUM_WIDTHDP = 600
    private const val TAG = "ResponsiveUiUtil"
    private const val SMALL_COLUMNSNUM = 4
    private const val MEDIUM_COLUMNSNUM = 8
    private const val LARGE_COLUMNSNUM = 12
    private const val MEDIUM_AQUEDUCTPADDING = 8
    private const val LARGE_AQUEDUCTPADDING = 12
    private const val CARDLIST_MARGINPADDING = 16
    private const val MEDIUM_MARGINPADDING = 24
    private const val LARGE_MARGINPADDING = 40

    @JvmStatic
    fun getColumnsWidthDp(widthDp: Int): Double {
        var aqueductPadding = 0
        var marginPadding = 0
        var columnsNum = 0
        if (widthDp <= 0) {
            Log.e(TAG, "widthDp is error!!!")
            return 0.0
        }
        // For example, 700 dp is medium, so (700 - 2*24 - 7*8) / 8 = 596 / 8 = 74.5 dp per column,
        // and 360 dp gives (360 - 48 - 24) / 4 = 72.
        when (widthDp) {
            in 1 until MEDIUM_WIDTHDP -> {
                aqueductPadding = MEDIUM_AQUEDUCTPADDING
                marginPadding = MEDIUM_MARGINPADDING
                columnsNum = SMALL_COLUMNSNUM
            }

            in MEDIUM_WIDTHDP until LARGE_WIDTHDP -> {
                aqueductPadding = MEDIUM_AQUEDUCTPADDING
                marginPadding = MEDIUM_MARGINPADDING
                columnsNum = MEDIUM_COLUMNSNUM
            }

            else -> {
                aqueductPadding = LARGE_AQUEDUCTPADDING
                marginPadding = LARGE_MARGINPADDING
                columnsNum = LARGE_COLUMNSNUM
            }
        }

        return ((widthDp - marginPadding * 2 - aqueductPadding * (columnsNum - 1)).toDouble()) / columnsNum
    }

    @JvmStatic
    fun getColumnsCount(widthDp: Int): Int {
        var columnsNum = 0
        // This has no guard: 0 falls into the small range, and a negative width reaches else and
        // gets 12 columns.
        when (widthDp) {
            in 0 until MEDIUM_WIDTHDP -> {
                columnsNum = SMALL_COLUMNSNUM
            }
            in MEDIUM_WIDTHDP until LARGE_WIDTHDP -> {
                columnsNum = MEDIUM_COLUMNSNUM
            }

            else -> {
                columnsNum = LARGE_COLUMNSNUM
            }
        }
        return columnsNum
    }

    @JvmStatic
    fun getColumnsPadding(widthDp: Int, isCardList: Boolean): Int {
        var marginPadding = 0
        // Card lists get 16 dp at any width, while getColumnsWidthDp still subtracts 24 or 40.
        if (isCardList) {
            marginPadding = CARDLIST_MARGINPADDING
        } else if (widthDp < LARGE_WIDTHDP) {
            marginPadding = MEDIUM_MARGINPADDING
        } else {
            marginPadding = LARGE_MARGINPADDING
        }
        return marginPadding
    }

    @JvmStatic
    fun getAqueductWidthDp(widthDp: Int): Int {
        var aqueductWidthDp = 0
        aqueductWidthDp = if (widthDp < LARGE_WIDTHDP) {
            MEDIUM_AQUEDUCTPADDING
        } else {
            LARGE_AQUEDUCTPADDING
        }
        return aqueductWidthDp
    }

    @JvmStatic
    fun getContentStartPadding(
        context: Context,
        widthDp: Int,
        isCardList: Boolean
    ): Int {
        if (widthDp <= 0) {
            Log.e(TAG, "widthDp is error!!!")
            return 0
        }
        var contentStartPadding = 0
        val columnsWidth = getColumnsWidthDp(widthDp)
        val columnsPadding = getColumnsPadding(widthDp, isCardList)
        val aqueductPadding = getAqueductWidthDp(widthDp)
        val columnsNum = getColumnsCount(widthDp)
        // For 700 dp without a card list this gives 24 + 74 + 8 = 106 dp, because the 74.5 column
        // width is truncated.
        when (columnsNum) {
            SMALL_COLUMNSNUM -> {
                contentStartPadding = columnsPadding
            }
            MEDIUM_COLUMNSNUM -> {
                contentStartPadding = columnsPadding + columnsWidth.toInt() + aqueductPadding
            }
            LARGE_COLUMNSNUM -> {
                // Two columns and two gaps are skipped, so at 1000 dp the result is 40 + (65.67 *
                // 2 truncated to 131) + 24 = 195 dp.
                contentStartPadding = columnsPadding + (columnsWidth * 2).toInt() + aqueductPadding * 2
            }
            else -> {
                Log.e(TAG, "this not a routine screen")
                contentStartPadding = columnsPadding
            }
        }
        // Every term is in dp up to here; only the final sum is converted to pixels and rounded
        // once by dip2px.
        return DisplayUtils.dip2px(context, contentStartPadding.toFloat())
    }
}
