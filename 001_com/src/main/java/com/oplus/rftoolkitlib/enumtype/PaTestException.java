package com.oplus.rftoolkitlib.enumtype;

/**
 * Why a PA test run ended early; NO_ERROR when it ran to its end or was stopped on purpose.
 */
public enum PaTestException {
    NO_ERROR,
    LOW_BATTERY_ERROR,
    PRE_CONDITION_CHECK_FAIL,
    REBOOT_MODEM_ERROR,
    TIME_OUT_ERROR
}
