/*
 * Stand-in for the vendor radio service's TX setting: what RadioManager.setRfTxInfo sends to the
 * modem as keyInt1..keyInt16 (onOff switches the transmitter).
 */
package com.oplus.telephony;

public class SubsysRadioTxInfo {
    public int radioTech;
    public int band;
    public int bandwidth;
    public int ulChannel;
    public int dlChannel;
    public int dbm;
    public int onOff;
    public int ant;
    public int startRb;
    public int rbNumber;
    public int subband;
    public int paIndex;
    public int dutycycle;
    public int waveform;
    public int modulation;
    public int scs;

    public SubsysRadioTxInfo(int radioTech, int band, int bandwidth, int ulChannel, int dlChannel,
            int dbm, int onOff, int ant, int startRb, int rbNumber, int subband, int paIndex,
            int dutycycle, int waveform, int modulation, int scs) {
        this.radioTech = radioTech;
        this.band = band;
        this.bandwidth = bandwidth;
        this.ulChannel = ulChannel;
        this.dlChannel = dlChannel;
        this.dbm = dbm;
        this.onOff = onOff;
        this.ant = ant;
        this.startRb = startRb;
        this.rbNumber = rbNumber;
        this.subband = subband;
        this.paIndex = paIndex;
        this.dutycycle = dutycycle;
        this.waveform = waveform;
        this.modulation = modulation;
        this.scs = scs;
    }

    @Override
    public String toString() {
        return "SubsysRadioTxInfo{radioTech=" + radioTech + ", band=" + band + ", ul=" + ulChannel
                + ", dl=" + dlChannel + ", dbm=" + dbm + ", onOff=" + onOff + ", ant=" + ant + "}";
    }
}
