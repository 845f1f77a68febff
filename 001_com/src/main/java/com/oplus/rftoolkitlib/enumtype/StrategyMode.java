/*
 * Names the test strategy modes and parses text into them.
 */
package com.oplus.rftoolkitlib.enumtype;

import java.util.Locale;

public enum StrategyMode {
    DEFAULT,
    VCCAGING,
    ANTBEAM,
    ICCAGING,
    RXBOOSTAGING,
    INVALID;

    /**
     * Trims and upper-cases in the root locale, so "vccaging" gives VCCAGING; unmatched text gives
     * INVALID.
     */
    public static StrategyMode getEnum(String mode) {
        StrategyMode enmMode;
        try {
            enmMode = StrategyMode.valueOf(StrategyMode.class, mode.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            enmMode = INVALID;
        }
        return enmMode;

    }
}
