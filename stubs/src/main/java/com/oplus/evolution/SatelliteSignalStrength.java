/*
 * Stand-in for the vendor satellite framework's (Evolution) signal strength: bars, RSSI and SNR.
 */
package com.oplus.evolution;

public class SatelliteSignalStrength {
    private final int level;
    private final int rssi;
    private final int snr;

    public SatelliteSignalStrength(int level, int rssi, int snr) {
        this.level = level;
        this.rssi = rssi;
        this.snr = snr;
    }

    public int getLevel() {
        return level;
    }

    public int getRssi() {
        return rssi;
    }

    public int getSnr() {
        return snr;
    }

    @Override
    public String toString() {
        return "SatelliteSignalStrength{level=" + level + ", rssi=" + rssi + ", snr=" + snr + "}";
    }
}
