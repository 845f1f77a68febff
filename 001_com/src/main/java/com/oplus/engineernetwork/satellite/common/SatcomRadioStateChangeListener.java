package com.oplus.engineernetwork.satellite.common;

/**
 * Notified by the proxy service on radio on, socket connect and radio off.
 */
public interface SatcomRadioStateChangeListener {

    public void onRadioAvailable();

    public void onSocketConnected();

    public void onRadioUnavailable();
}
