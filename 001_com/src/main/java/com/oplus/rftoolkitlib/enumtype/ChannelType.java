/*
 * Names the low, mid and high channel positions and converts ints or case-insensitive strings to
 * them, mapping anything unmatched to UNKNOWN.
 */
package com.oplus.rftoolkitlib.enumtype;

import java.util.Locale;

public enum ChannelType {
    LOW(0),
    MID(1),
    HIGH(2),
    UNKNOWN(3);
    ChannelType(int val) {
        this.value = val;
    }
    public static ChannelType getEnumFromInt(int value) {
        for (ChannelType e : ChannelType.values()) {
            if (e.value == value) {
                return e;
            }
        }
        return UNKNOWN;
    }
    /**
     * Trims and upper-cases in the root locale, so " mid " gives MID; a null string throws
     * NullPointerException.
     */
    public static ChannelType getEnumFromString(String type) {
        ChannelType enmType;
        try {
            enmType = ChannelType.valueOf(ChannelType.class, type.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            enmType = UNKNOWN;
        }
        return enmType;
    }
    public int value;

}
