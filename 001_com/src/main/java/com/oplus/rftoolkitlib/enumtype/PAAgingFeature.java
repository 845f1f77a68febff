/*
 * Plain list of PA aging feature flags with no codes attached, so only declaration order gives
 * their ordinals.
 */
package com.oplus.rftoolkitlib.enumtype;

public enum PAAgingFeature {
    BYPASS_TEST,
    HDET_MEASURE,
    PA_AGING_SKIP_TX_TEST,
    SWITCHOFF_GPS,
    SWITCHON_GPS,
    SWITCHON_BT,
    PA_AGING_USE_FTM_NS,
    AUTO_QURRY_ANTENNA,
    AUTO_QURRY_ANTENNA_EXT,
    POWER_BOOST,
    SET_NPT_POWER
    ;
}
