/*
 * Stand-in for the vendor radio service's request of a TX ADC reading: the channel and power that
 * RadioManager.getTxAdc sends to the modem as keyInt1..keyInt9.
 */
package com.oplus.telephony;

public class RfTxAdcInfo {
    public int radioTech;
    public int band;
    public int bandwidth;
    public int ulChannel;
    public int dlChannel;
    public int dbm;
    public int ant;
    public int subband;
    public int paIndex;

    public RfTxAdcInfo(int radioTech, int band, int bandwidth, int ulChannel, int dlChannel, int dbm,
            int ant, int subband, int paIndex) {
        this.radioTech = radioTech;
        this.band = band;
        this.bandwidth = bandwidth;
        this.ulChannel = ulChannel;
        this.dlChannel = dlChannel;
        this.dbm = dbm;
        this.ant = ant;
        this.subband = subband;
        this.paIndex = paIndex;
    }

    @Override
    public String toString() {
        return "RfTxAdcInfo{radioTech=" + radioTech + ", band=" + band + ", bandwidth=" + bandwidth
                + ", ul=" + ulChannel + ", dl=" + dlChannel + ", dbm=" + dbm + ", ant=" + ant
                + ", subband=" + subband + ", paIndex=" + paIndex + "}";
    }
}
