package com.oplus.rftoolkitlib.enumtype;

/**
 * Result of one precondition check or recovery. PENDING means the answer comes later as a message;
 * only PASS and FAIL are final.
 */
public enum ConditionCheckStatus {
    PASS,
    FAIL,
    PENDING,
    UNKNOWN
}
