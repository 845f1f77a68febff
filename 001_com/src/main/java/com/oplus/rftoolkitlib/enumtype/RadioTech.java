/*
 * Maps radio technologies to integer codes, with gaps such as 7 unused, and converts codes or
 * names back, using UNKNOWN (99) for anything unmatched.
 */
package com.oplus.rftoolkitlib.enumtype;

import java.util.Locale;

public enum RadioTech {
    GSM(0),
    CDMA(1),
    WCDMA(2),
    TDSCDMA(3),
    LTE(4),
    SUB6(5),
    CDMA_1XEVDO(6),
    BDS(8),
    TTS(9),
    RPC(10),
    TTSZK(11),
    LTE_HIGH(90),
    NR5G_HIGH(91),
    UNKNOWN(99)
    ;
    RadioTech(int technology) {
        this.mValue = technology;
    }

    public static RadioTech getEnumFromInt(int value) {
        for (RadioTech e : RadioTech.values()) {
            if (e.mValue == value) {
                return e;
            }
        }
        return UNKNOWN;
    }

    /**
     * Exact constant names win first after trimming and upper-casing; if that fails, "nr5g" in any
     * case maps to SUB6, and other unmatched text gives UNKNOWN.
     */
    public static RadioTech getEnumFromString(String type) {
        RadioTech enumType;
        try {
            enumType = RadioTech.valueOf(RadioTech.class, type.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            if (type.trim().equalsIgnoreCase("nr5g")) {
                enumType = SUB6;
            } else if (type.trim().equalsIgnoreCase("cdma")) {
                enumType = CDMA_1XEVDO;
            } else if (type.trim().equalsIgnoreCase("bds")) {
                enumType = BDS;
            } else if (type.trim().equalsIgnoreCase("tts")) {
                enumType = TTS;
            } else {
                enumType = UNKNOWN;
            }
        }
        return enumType;
    }

    public static int getValueFromTech(RadioTech mode) {
        return mode.getValue();
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Changes the code of the shared constant itself, which alters getValue and getEnumFromInt
     * results for every caller.
     */
    public void setValue(int value) {
        this.mValue = value;
    }

    private int mValue;

}
