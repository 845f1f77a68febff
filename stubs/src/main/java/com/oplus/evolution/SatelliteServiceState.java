/*
 * Stand-in for the vendor satellite framework's (Evolution) service state: the channel (ARFCN) and
 * the cell id in use.
 */
package com.oplus.evolution;

public class SatelliteServiceState {
    private final int arfcn;
    private final int ci;

    public SatelliteServiceState(int arfcn, int ci) {
        this.arfcn = arfcn;
        this.ci = ci;
    }

    public int getArfcn() {
        return arfcn;
    }

    public int getCi() {
        return ci;
    }

    @Override
    public String toString() {
        return "SatelliteServiceState{arfcn=" + arfcn + ", ci=" + ci + "}";
    }
}
