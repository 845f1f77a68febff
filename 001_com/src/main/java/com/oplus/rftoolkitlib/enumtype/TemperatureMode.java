package com.oplus.rftoolkitlib.enumtype;

import java.util.Locale;

/**
 * Temperature condition a PA parameter applies to. The intent extra "TempMode" carries the ordinal;
 * the parameter files name it (TempMode tag, comma-separated).
 */
public enum TemperatureMode {
    ORDINARY,
    LOW,
    HIGH,
    UNKNOWN;

    /**
     * Looks up by declaration order; a value out of range gives UNKNOWN.
     */
    public static TemperatureMode getEnum(int value) {
        if (value < 0 || value >= values().length) {
            return UNKNOWN;
        }
        return values()[value];
    }

    /**
     * Matching ignores case and surrounding spaces. Unknown names give UNKNOWN; a null name throws.
     */
    public static TemperatureMode getEnum(String value) {
        TemperatureMode mode;
        try {
            mode = TemperatureMode.valueOf(TemperatureMode.class, value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            mode = UNKNOWN;
        }
        return mode;
    }
}
