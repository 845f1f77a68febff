/*
 * Flat snapshot of one PATestCase's transmit settings (band number, uplink channel, waveform,
 * duty-cycle value, power, antenna, temp-command flag) plus an onOff value given by the caller.
 * All fields are primitives, so the copy constructor yields an independent copy, and toString
 * prints every field on one log line.
 */
package com.oplus.rftoolkitlib;

public class TtsTxInfo {
    public int band;
    public int ulChannel;
    public int waveform;

    public int dutycycle; //value
    public int dbm; //dbm10
    public int ant;

    public boolean isTempCmdNeeded;

    public int onOff;

    /**
     * Values are read from tc once here; later changes to the test case do not reach this object.
     */
    public TtsTxInfo(PATestCase tc, int onOff) {
        band = tc.getBand().getNumber();
        ulChannel = tc.getULChannel();
        waveform = tc.waveform;
        dutycycle = tc.dutycycle.value;
        dbm = tc.getPowerDbm10();
        ant = tc.mAntenna;

        isTempCmdNeeded = tc.mTtsTempCmdFlag;

        this.onOff = onOff;
    }

    public TtsTxInfo(TtsTxInfo info) {
        this.band = info.band;
        this.ulChannel = info.ulChannel;
        this.waveform = info.waveform;
        this.dutycycle = info.dutycycle;
        this.dbm = info.dbm;
        this.ant = info.ant;
        this.isTempCmdNeeded = info.isTempCmdNeeded;
        this.onOff = info.onOff;
    }

    @Override
    public String toString() {
        String out = "";
        out = "TTS LF" + band
                + ", ulChannel=" + ulChannel
                + ", waveform=" + waveform
                + ", dutycycle=" + dutycycle
                + ", dbm=" + dbm
                + ", ant=" + ant
                + ", isTempCmdNeeded=" + isTempCmdNeeded
                + ", onOff=" + onOff;
        return out;
    }
}
