package com.oplus.rftoolkitlib.enumtype;

/**
 * Outcome of a PA test case, a combo case or a whole report. UNKNOWN means not tested yet;
 * EXPECTION means the test itself went wrong (no valid reading).
 */
public enum PATestStatus {
    PASS,
    FAIL,
    EXPECTION,
    UNKNOWN
}
