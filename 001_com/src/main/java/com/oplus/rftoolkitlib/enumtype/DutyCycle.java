package com.oplus.rftoolkitlib.enumtype;

import java.util.Locale;

/**
 * TX duty cycle of a PA test case; value is the percentage sent to the modem (-1 unknown).
 */
public enum DutyCycle {
    PERCENT_UNKNOWN(-1),
    PERCENT_25(25),
    PERCENT_50(50),
    PERCENT_75(75),
    PERCENT_100(100);

    DutyCycle(int val) {
        this.value = val;
    }

    /**
     * Matching ignores case and surrounding spaces. Unknown names give PERCENT_UNKNOWN; a null name
     * throws.
     */
    public static DutyCycle getEnumFromString(String type) {
        DutyCycle dutyCycle;
        try {
            dutyCycle = DutyCycle.valueOf(DutyCycle.class, type.trim().toUpperCase(Locale.getDefault()));
        } catch (IllegalArgumentException e) {
            dutyCycle = PERCENT_UNKNOWN;
        }
        return dutyCycle;
    }

    public int value;
}
