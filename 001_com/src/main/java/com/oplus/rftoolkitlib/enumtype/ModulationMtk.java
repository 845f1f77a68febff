/*
 * Lists modulation schemes with integer codes, DEFAULT being -1, and parses names into them.
 */
package com.oplus.rftoolkitlib.enumtype;

import java.util.Locale;

public enum ModulationMtk {
    DEFAULT(-1),
    DFT_S_BPSK(0),
    CP_QPSK(1),
    DFT_S_QPSK(2),
    CP_16QAM(3),
    DFT_S_16QAM(4),
    CP_64QAM(5),
    DFT_S_64QAM(6),
    CP_256QAM(7),
    DFT_S_256QAM(8)
    ;
    ModulationMtk(int val) {
        this.value = val;
    }

    /**
     * Names are trimmed and upper-cased before lookup; an unmatched name such as "qam" yields
     * DFT_S_QPSK (code 2), not DEFAULT.
     */
    public static ModulationMtk getEnumFromString(String type) {
        ModulationMtk modulation;
        try {
            modulation = ModulationMtk.valueOf(ModulationMtk.class, type.trim().toUpperCase(Locale.getDefault()));
        } catch (IllegalArgumentException e) {
            modulation = DFT_S_QPSK;

        }
        return modulation;
    }
    public int value;

}
