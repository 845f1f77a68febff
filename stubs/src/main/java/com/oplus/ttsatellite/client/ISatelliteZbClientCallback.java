/*
 * Stand-in for the vendor satellite (ZB module) client's callback: service connection, radio state
 * and the data the module sends back.
 */
package com.oplus.ttsatellite.client;

public interface ISatelliteZbClientCallback {
    void onServiceConnect(boolean connected);

    void onRadioOn(boolean on);

    void onDataReceived(int type, int length, byte[] data);
}
