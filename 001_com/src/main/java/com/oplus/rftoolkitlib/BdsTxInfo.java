/*
 * Holder of BDS transmit settings, filled field by field either from a PATestCase with an on/off
 * flag or from another BdsTxInfo.
 */
package com.oplus.rftoolkitlib;

public class BdsTxInfo {

    public int band;
    public int pwrCode;
    public int frameMode;
    public int waveform;
    public int freqOffset;
    public int frameLength;
    public int testTime;
    public int waitTime;
    public int remainingTime;
    public int onOff;


    public BdsTxInfo(PATestCase paTestCase, int onOffFlag)
    {
        this.band = paTestCase.getBand().getNumber();
        this.pwrCode = paTestCase.getPwrCodeOffset();
        this.frameMode = paTestCase.getBdsFrameMode();
        this.waveform = paTestCase.getBdsWaveform();
        this.freqOffset = paTestCase.getBdsFreqOffset();
        this.frameLength = paTestCase.getBdsFrameLength();
        this.testTime = paTestCase.getBdsTestTime();
        this.waitTime = paTestCase.getBdsWaitTime();
        // The countdown starts at the full test time. The copy constructor instead keeps the
        // source's current remainingTime, so a copy resumes from the point the source has reached.
        this.remainingTime = this.testTime;
        this.onOff = onOffFlag;
    }

    public BdsTxInfo(BdsTxInfo src) {
        this.band = src.band;
        this.pwrCode = src.pwrCode;
        this.frameMode = src.frameMode;
        this.waveform = src.waveform;
        this.freqOffset = src.freqOffset;
        this.frameLength = src.frameLength;
        this.testTime = src.testTime;
        this.waitTime = src.waitTime;
        this.remainingTime =  src.remainingTime;
        this.onOff =src.onOff;
    }

    @Override
    public String toString(){
        // Prints every field except remainingTime, so a countdown in progress does not show in
        // logs.
        String txinfo = "BDS LF" + this.band + ", pwrCode=" + this.pwrCode + ", frameMode=" + this.frameMode + ", waveform=" +
                this.waveform + ", freqOffset=" + this.freqOffset + ", frameLength=" + this.frameLength + ", testTime=" + this.testTime +
                ", waitTime=" + this.waitTime + ", onOff=" + this.onOff;
        return txinfo;
    }

}
