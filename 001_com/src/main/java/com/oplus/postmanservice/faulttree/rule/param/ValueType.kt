/*
 * Converts loosely typed rule values to the primitive type named by a type string and supplies a
 * default for each type. format falls back to getDefault and logs an error whenever a value cannot
 * be converted. getDefault logs any type it does not know.
 */
package com.oplus.postmanservice.faulttree.rule.param

import com.oplus.postmanservice.common.utils.Log

object ValueType {
    const val INT = "int"
    const val STRING = "String"
    const val BOOLEAN = "boolean"
    const val FLOAT = "float"
    const val DOUBLE = "double"
    const val LONG = "long"
    const val ANY = "Any"

    private const val TAG = "ValueType"

    // Default value returned for each supported type.
    private val DEFAULT_VALUE: MutableMap<String, Any?> =
        mutableMapOf(
            INT to 0,
            STRING to null,
            BOOLEAN to false,
            FLOAT to 0.0f,
            DOUBLE to 0.0,
            LONG to 0.toLong(),
            ANY to null
        )

    private fun formatReturnDefault(type: String, value: Any?): Any? {
        Log.e(TAG, "type format error:$type $value")
        return getDefault(type)
    }

    /**
     * For example, INT with "12" gives 12 and with 3.9 gives 3 by truncation. INT with "1.5"
     * throws NumberFormatException, which is caught below and gives 0. An empty string yields the
     * default for every type but STRING. BOOLEAN strings are true only for "true", ignoring case.
     * STRING turns null into "null", and ANY or any unknown type returns the value unchanged.
     */
    fun format(type: String, value: Any?): Any? {
        if (value is String && type != STRING && value.isEmpty()) {
            return formatReturnDefault(type, value)
        }
        return try {
            when (type) {
                INT -> when (value) {
                    is Number -> value.toInt()
                    is String -> value.toInt()
                    else -> formatReturnDefault(type, value)
                }

                STRING -> value.toString()
                BOOLEAN -> when (value) {
                    is Boolean -> value
                    is String -> value.toBoolean()
                    else -> formatReturnDefault(type, value)
                }

                FLOAT -> when (value) {
                    is Number -> value.toFloat()
                    is String -> value.toFloat()
                    else -> formatReturnDefault(type, value)
                }

                DOUBLE -> when (value) {
                    is Number -> value.toDouble()
                    is String -> value.toDouble()
                    else -> formatReturnDefault(type, value)
                }

                LONG -> when (value) {
                    is Number -> value.toLong()
                    is String -> value.toLong()
                    else -> formatReturnDefault(type, value)
                }

                else -> value
            }
        } catch (e: NumberFormatException) {
            formatReturnDefault(type, value)
        }
    }


    /**
     * STRING and ANY are known types that map to null, so they return null without logging.
     */
    fun getDefault(type: String): Any? {
        return if (DEFAULT_VALUE.containsKey(type)) {
            DEFAULT_VALUE[type]
        } else {
            Log.e(TAG, "Type not supported:$type")
            null
        }
    }
}
