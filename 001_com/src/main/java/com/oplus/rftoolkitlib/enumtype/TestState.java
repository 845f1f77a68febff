/*
 * Stages of the PA tests and of the BDS tests, without attached codes.
 */
package com.oplus.rftoolkitlib.enumtype;

public enum TestState {
    INIT,
    PA_ON,
    WAITING,
    MEASURING,
    PA_OFF,
    BDS_INIT,
    BDS_TESTING,
    BDS_TEST_END,

}
