/*
 * Holds the settings for a satellite TX/RX aging test: retry count, interval between runs, TX and
 * RX timeouts, and a list of channel entries. The constructor chooses timing by band string and
 * always adds three channels.
 */
package com.oplus.engineernetwork.satellite.aging.agingtxrx;

import java.util.ArrayList;

public class SatcomAgingTxRxTestCase {
    public int retryCount;
    public int intervalMs;

    public int txTimeoutMs;
    public int rxTimeoutMs;

    /**
     * Created on first addChannel, so after construction it always holds the three default
     * entries.
     */
    public ArrayList<chanInfo> channels;

    // channelNo, bandwidth, modulation, powerLevel, gain
    public class chanInfo {
        public String channelNo;
        public String bandwidth;
        public String modulation;
        public String powerLevel;
        public String gain;

        public chanInfo(String channelNo, String bandwidth, String modulation, String powerLevel,
                        String gain) {
            this.channelNo = channelNo;
            this.bandwidth = bandwidth;
            this.modulation = modulation;
            this.powerLevel = powerLevel;
            this.gain = gain;
        }
    }

    public String mode = "DEFAULT";
    public String lowBandType = "806";
    public String highBandType = "808";


    public SatcomAgingTxRxTestCase(String nrBand) {
        this.channels = null;
        // Field initializers run before this body, so highBandType and lowBandType are already
        // set. "DEFAULT" or "808" gives 150 retries, a 600000 ms interval (10*60*1000) and 10000
        // ms timeouts. "806" gives 4 retries at 4000 ms. Any other string leaves all four ints at
        // 0. A null band throws NullPointerException.
        if (nrBand.equals("DEFAULT") || nrBand.equals(highBandType)) {
            this.retryCount = 150;
            this.intervalMs = 10 * 60 * 1000;
            this.txTimeoutMs = 10 * 1000;
            this.rxTimeoutMs = 10 * 1000;

        } else if (nrBand.equals(lowBandType)) {
            this.retryCount = 4;
            this.intervalMs = 4000;
            this.txTimeoutMs = 10 * 1000;
            this.rxTimeoutMs = 10 * 1000;
        }
        // Channels 1, 694 and 1388 share the same bandwidth, modulation, power level and gain
        // strings.
        addChannel("1", "2", "36", "1", "0");
        addChannel("694", "2", "36", "1", "0");
        addChannel("1388", "2", "36", "1", "0");
    }

    public final void addChannel(String channelNo, String bandwidth, String modulation,
                            String powerLevel, String gain) {
        if (this.channels == null) this.channels = new ArrayList<chanInfo>();
        this.channels.add(
                new chanInfo(channelNo, bandwidth, modulation, powerLevel, gain)
        );
    }
}
