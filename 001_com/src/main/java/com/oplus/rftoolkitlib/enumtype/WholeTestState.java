package com.oplus.rftoolkitlib.enumtype;

/**
 * State of a whole PA test run as reported to the caller in WholeTestResult.
 */
public enum WholeTestState {
    PASS,
    FAIL,
    EXCEPTION,
    LOWBAT,
    PRE_CHECK_FAIL
}
