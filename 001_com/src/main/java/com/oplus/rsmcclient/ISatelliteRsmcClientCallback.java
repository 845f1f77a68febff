/*
 * Receiver that SatelliteRsmcClient forwards service connection changes and satellite HAL events
 * to.
 */
package com.oplus.rsmcclient;

public interface ISatelliteRsmcClientCallback {
    void onError(int errorCode);

    void onRsmcData(int arg1, int arg2, byte[] data);

    void onRsmcResponse(int arg1, byte[] data);

    void onRsmcSatelliteOn(int state);

    void onServiceConnect(boolean connected);

    void onStateChanged(boolean enabled);
}
