/*
 * Derives grid metrics from a window width in dp, with breakpoints at 600 and 840. Widths below
 * 600 get 4 columns, widths below 840 get 8, and wider ones get 12. The gutter is 8 or 12 and the
 * side margin is 24 or 40, with 16 used for card lists. getColumnsWidthDp combines these into one
 * column's width. getContentStartPadding then indents content by that margin plus zero, one or two
 * columns and gutters, and returns pixels.
 */
package com.oplus.postmanservice.common.utils

import android.content.Context

/**
 * 响应式布局
 */
object ResponsiveUiUtil {
    private const val TAG = "ResponsiveUiUtil"
    const val LARGE_WIDTHDP = 840
    const val MEDIUM_WIDTHDP = 600
    private const val LARGE_COLUMNSNUM = 12
    private const val MEDIUM_COLUMNSNUM = 8
    private const val SMALL_COLUMNSNUM = 4
    private const val MEDIUM_AQUEDUCTPADDING = 8
    private const val LARGE_AQUEDUCTPADDING = 12
    private const val CARDLIST_MARGINPADDING = 16
    private const val MEDIUM_MARGINPADDING = 24
    private const val LARGE_MARGINPADDING = 40
    // widthDp 窗口分级后的宽度
    @JvmStatic
    fun getAqueductWidthDp(widthDp: Int): Int {
        // The gutter changes only at the 840 boundary, with 8 below it and 12 at or above it.
        return if (widthDp < LARGE_WIDTHDP) {
            MEDIUM_AQUEDUCTPADDING
        } else {
            LARGE_AQUEDUCTPADDING
        }
    }

    @JvmStatic
    fun getColumnsCount(widthDp: Int): Int {
        return if (widthDp in 0 until MEDIUM_WIDTHDP) {
            SMALL_COLUMNSNUM
        } else if (widthDp in MEDIUM_WIDTHDP until LARGE_WIDTHDP) {
            MEDIUM_COLUMNSNUM
        } else {
            LARGE_COLUMNSNUM
        }
    }

    @JvmStatic
    fun getColumnsPadding(widthDp: Int, isCardList: Boolean): Int {
        // 卡槽列表样式使用统一间距
        return if (isCardList) {
            CARDLIST_MARGINPADDING
        } else {
            if (widthDp < LARGE_WIDTHDP) {
                MEDIUM_MARGINPADDING
            } else {
                LARGE_MARGINPADDING
            }
        }
    }

    @JvmStatic
    fun getColumnsWidthDp(widthDp: Int): Double {
        if (widthDp <= 0) {
            Log.e(TAG, "widthDp is error!!!")
            return 0.0
        }
        // 获取respoonseView最大宽度，屏幕宽度 < 600 column : 4个划分为 长式分栏
        var columnsNum = MEDIUM_COLUMNSNUM
        var columnsPadding = MEDIUM_MARGINPADDING
        var aqueductPadding = MEDIUM_AQUEDUCTPADDING
        if (1 <= widthDp && widthDp < MEDIUM_WIDTHDP) {
            columnsNum = SMALL_COLUMNSNUM
            aqueductPadding = MEDIUM_AQUEDUCTPADDING
            columnsPadding = MEDIUM_MARGINPADDING
        } else if (MEDIUM_WIDTHDP <= widthDp && widthDp < LARGE_WIDTHDP) {
            columnsNum = MEDIUM_COLUMNSNUM
            aqueductPadding = MEDIUM_AQUEDUCTPADDING
            columnsPadding = MEDIUM_MARGINPADDING
        } else {
            columnsNum = LARGE_COLUMNSNUM
            aqueductPadding = LARGE_AQUEDUCTPADDING
            columnsPadding = LARGE_MARGINPADDING
        }
        // For 360 dp: (360 − 48 − 8·3) / 4 = 72.0. For 700 dp: (700 − 48 − 8·7) / 8 = 74.5.
        return (widthDp - columnsPadding * 2 - aqueductPadding * (columnsNum - 1)) / (columnsNum * 1.0)
    }

    // 计算Group的StartPadding
    @JvmStatic
    fun getContentStartPadding(context: Context, widthDp: Int, isCardList: Boolean): Int {
        if (widthDp <= 0) {
            Log.e(TAG, "widthDp is error!!!")
            return 0
        }
        val columnWidth = getColumnsWidthDp(widthDp)
        var startPadding = getColumnsPadding(widthDp, isCardList)
        val aqueductWidth = getAqueductWidthDp(widthDp)
        // The else branch only logs and keeps the bare margin.
        when (getColumnsCount(widthDp)) {
            SMALL_COLUMNSNUM -> {}
            // For 700 dp with isCardList false: 24 + 74 (the 74.5 column truncated) + 8 = 106 dp.
            MEDIUM_COLUMNSNUM -> startPadding += columnWidth.toInt() + aqueductWidth
            // For 1000 dp: the column is 788 / 12 ≈ 65.67, so 40 + 131 + 24 = 195 dp.
            LARGE_COLUMNSNUM -> startPadding += (columnWidth * 2).toInt() + aqueductWidth * 2
            else -> Log.e(TAG, "this not a routine screen")
        }
        // The dp total is converted to pixels with rounding by DisplayUtils.dip2px.
        return DisplayUtils.dip2px(context, startPadding.toFloat())
    }
}
