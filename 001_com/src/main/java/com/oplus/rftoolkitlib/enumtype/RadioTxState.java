/*
 * Transmitter states with their integer codes: off 0, on 1, RX-on 2.
 */
package com.oplus.rftoolkitlib.enumtype;

public enum RadioTxState {
    OFF(0),
    ON(1),
    RXON(2);
    RadioTxState(int val) {
        value = val;
    }
    public int value;
}
