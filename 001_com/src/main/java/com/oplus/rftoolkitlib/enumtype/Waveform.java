/*
 * Waveform kinds with integer codes, DEFAULT being -1, plus name parsing.
 */
package com.oplus.rftoolkitlib.enumtype;

import java.util.Locale;

public enum Waveform {
    DEFAULT(-1),
    CW(1),
    OFFSET_CW(2),
    RESERVED(9),
    PUSCH_CP(10),
    PUSCH_DFT_S(11),

    ;
    Waveform(int type) {
        value = type;
    }

    /**
     * Unmatched names fall back to PUSCH_DFT_S (code 11); the initial null is always replaced
     * before return.
     */
    public static Waveform getEnumFromString(String type) {
        Waveform waveform = null;
        try {
            waveform = Waveform.valueOf(Waveform.class, type.trim().toUpperCase(Locale.getDefault()));
        } catch (IllegalArgumentException e) {
            waveform = PUSCH_DFT_S;
        }
        return waveform;
    }
    public int value;
}
