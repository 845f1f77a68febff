/*
 * Stand-in for the vendor satellite framework's (Evolution) callback of satellite readiness (a
 * satellite in view, with the positions).
 */
package com.oplus.evolution;

public abstract class SatelliteReadyCallback {
    public abstract void onSatelliteReady(int code, SatelliteReadyInfo info);
}
