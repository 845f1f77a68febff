/*
 * Links five result levels to numeric string codes, sorts them from highest to lowest code, and
 * turns a code string back into its level.
 */
package com.oplus.postmanservice.faulttree.bean

import java.util.Comparator

enum class ResultLevel(val code: String) {

    ABNORMAL("10"),

    OPTIMIZATION("8"),

    UNSUPPORTED("6"),

    REFERENCE("4"),

    NORMAL("0");

    fun getCodeInt(): Int {
        return code.toInt()
    }

    companion object {
        /** Orders levels from the highest code to the lowest */
        val comparator: Comparator<ResultLevel> = Comparator { o1, o2 -> o2.getCodeInt().compareTo(o1.getCodeInt()) }

        /**
         * Matches against the exact code string, so any code with no entry, such as "5" or "010",
         * falls back to NORMAL.
         */
        fun parse(code: String): ResultLevel {
            for (result in entries) {
                if (result.code == code) {
                    return result
                }
            }
            return NORMAL
        }
    }
}
