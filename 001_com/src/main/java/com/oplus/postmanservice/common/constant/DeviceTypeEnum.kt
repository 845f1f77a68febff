/*
 * Maps device kinds to numeric string codes. from looks up a code and falls back to PHONE for any
 * unknown value, and getNum parses the code as an Int.
 */
package com.oplus.postmanservice.common.constant

enum class DeviceTypeEnum(val value: String) {
    PHONE("1"), WATCH("2"), TV("3"), EARPHONE("4"), PAD("5");
    companion object {
        const val DEVICE_TYPE_MOBILE = "mobile"
        const val DEVICE_TYPE_EARPHONE = "ear"

        @JvmStatic
        fun from(type: String): DeviceTypeEnum {
            for (dte in values()) {
                if (dte.value == type) {
                    return dte
                }
            }
            return PHONE
        }
    }

    fun getNum():Int {
        return value.toInt()
    }
}
