/*
 * Resolves a theme color attribute and formats integers in the default locale's digits.
 */
package com.oplus.postmanservice.common.utils

import android.content.Context
import java.util.Locale

object ResUtils {
    @JvmStatic
    fun getAttrColor(context: Context, attrId: Int): Int {
        val array = context.obtainStyledAttributes(intArrayOf(attrId))
        // A color of 0 is returned when the attribute is unset, and the array is recycled after it
        // is read.
        val rc = array.getColor(0, 0)
        array.recycle()
        return rc
    }

    @JvmStatic
    fun formatNumberWithLocale(number: Int): String? =
        String.format(Locale.getDefault(), "%d", number)
}
