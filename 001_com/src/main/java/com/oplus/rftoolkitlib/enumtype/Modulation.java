package com.oplus.rftoolkitlib.enumtype;

import java.util.Locale;

/**
 * TX modulation of a PA test case on platforms other than MTK (those use ModulationMtk); value is
 * the code sent to the modem, DEFAULT (-1) leaves the modem's own choice.
 */
public enum Modulation {
    DEFAULT(-1),
    QPSK(0),
    QAM16(1),
    QAM64(2),
    QAM256(3),
    BPSK(4);

    Modulation(int val) {
        this.value = val;
    }

    /**
     * Matching ignores case and surrounding spaces. Unknown names fall back to QPSK, so DEFAULT comes
     * only from its own name; a null name throws.
     */
    public static Modulation getEnumFromString(String type) {
        Modulation modulation;
        try {
            modulation = Modulation.valueOf(Modulation.class, type.trim().toUpperCase(Locale.getDefault()));
        } catch (IllegalArgumentException e) {
            modulation = QPSK;
        }
        return modulation;
    }

    public int value;
}
