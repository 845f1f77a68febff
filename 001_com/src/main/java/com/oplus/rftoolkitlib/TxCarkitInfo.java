/*
 * Holds one TX carkit record as plain public fields, with two nested enums that turn raw integer
 * codes into RAT and TAS-state constants and back. Callers fill the fields directly. Each enum's
 * getEnumFromInt scans its values and falls back to UNKNOWN for any code it lacks, and getValue
 * returns the code again.
 */
package com.oplus.rftoolkitlib;

public class TxCarkitInfo {
    /**
     * Length constants 20 and 24; nothing in this class reads them, so callers use them directly.
     */
    public static final int TX_CARKIT_DATA_CNF_T_LEN = 20;
    public static final int TX_CARKIT_DATA_CNF_T_EXT_LEN = 24;

    public int ant_idx;
    public int carkit_idx;
    /**
     * Starts as UNKNOWN rather than null, unlike tas_state1 and tas_state2, which stay null until
     * set.
     */
    public MMTST_RAT_E rat = MMTST_RAT_E.UNKNOWN;
    public int band = 0;
    public int atc_verify_idx = 0;
    public int felg = 0;
    public int verify_idx = 0;
    public MMTST_CUSTOM_TAS_STATE_E tas_state1;
    public MMTST_CUSTOM_TAS_STATE_E tas_state2;
    public int is_single_band_use = 0;
    public enum MMTST_RAT_E {
        MMTST_RAT_LTE(0),
        MMTST_RAT_NR(1),
        MMTST_RAT_EN_LTE(2),
        MMTST_RAT_EN_NR(3),
        MMTST_RAT_GSM(4),
        MMTST_RAT_WCDMA(5),
        /**
         * UNKNOWN uses Integer.MAX_VALUE so it cannot clash with the real codes 0 to 5;
         * getEnumFromInt(Integer.MAX_VALUE) also returns it.
         */
        UNKNOWN(Integer.MAX_VALUE);
        MMTST_RAT_E(int value) {
            mValue = value;
        }
        public int getValue() {
            return mValue;
        }
        /**
         * Linear scan over all constants: for example 3 gives MMTST_RAT_EN_NR and 7 gives UNKNOWN.
         */
        public static MMTST_RAT_E getEnumFromInt(int value) {
            for (MMTST_RAT_E e : MMTST_RAT_E.values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return UNKNOWN;
        }
        private int mValue;
    }
    public enum MMTST_CUSTOM_TAS_STATE_E {
        MMTST_TAS_STATE0(0),
        MMTST_TAS_STATE1(1),
        MMTST_TAS_STATE2(2),
        MMTST_TAS_STATE3(3),
        MMTST_TAS_STATE4(4),
        MMTST_TAS_STATE5(5),
        MMTST_TAS_STATE6(6),
        MMTST_TAS_STATE7(7),
        MMTST_TAS_STATE8(8),
        MMTST_TAS_STATE9(9),
        MMTST_TAS_STATE10(10),
        MMTST_TAS_STATE11(11),
        MMTST_TAS_STATE12(12),
        MMTST_TAS_STATE13(13),
        MMTST_TAS_STATE14(14),
        MMTST_TAS_STATE15(15),
        MMTST_TAS_STATE16(16),
        MMTST_TAS_STATE17(17),
        MMTST_TAS_STATE18(18),
        MMTST_TAS_STATE19(19),
        MMTST_TAS_STATE20(20),
        MMTST_TAS_STATE21(21),
        MMTST_TAS_STATE22(22),
        MMTST_TAS_STATE23(23),
        /**
         * 127 marks an unknown state, outside the real range 0 to 23.
         */
        UNKNOWN(127);
        MMTST_CUSTOM_TAS_STATE_E(int value) {
            mValue = value;
        }
        public int getValue() {
            return mValue;
        }
        /**
         * Same scan as the RAT lookup: 23 gives MMTST_TAS_STATE23, while 24 or a negative code
         * gives UNKNOWN.
         */
        public static MMTST_CUSTOM_TAS_STATE_E getEnumFromInt(int value) {
            for (MMTST_CUSTOM_TAS_STATE_E e : MMTST_CUSTOM_TAS_STATE_E.values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return UNKNOWN;
        }
        private int mValue;
    }
}
