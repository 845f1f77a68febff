/*
 * Stand-in for the vendor radio service's extended TX setting: SubsysRadioTxInfo plus the TX route,
 * TX and RX states and five reserved values (RadioManager.setRfTxInfo2).
 */
package com.oplus.telephony;

public class SubsysRadioTxInfo2 extends SubsysRadioTxInfo {
    public int txRoute;
    public int txState;
    public int rxState;
    public int[] reserved;

    public SubsysRadioTxInfo2(int radioTech, int band, int bandwidth, int ulChannel, int dlChannel,
            int dbm, int onOff, int ant, int startRb, int rbNumber, int subband, int paIndex,
            int dutycycle, int waveform, int modulation, int scs, int txRoute, int txState,
            int rxState, int reserved1, int reserved2, int reserved3, int reserved4, int reserved5) {
        super(radioTech, band, bandwidth, ulChannel, dlChannel, dbm, onOff, ant, startRb, rbNumber,
                subband, paIndex, dutycycle, waveform, modulation, scs);
        this.txRoute = txRoute;
        this.txState = txState;
        this.rxState = rxState;
        this.reserved = new int[]{reserved1, reserved2, reserved3, reserved4, reserved5};
    }
}
