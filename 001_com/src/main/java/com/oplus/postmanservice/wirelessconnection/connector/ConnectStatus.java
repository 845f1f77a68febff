/*
 * Notified when all socket connection attempts to the PC have failed.
 */
package com.oplus.postmanservice.wirelessconnection.connector;

/**
 * Connection status
 *
 */
public interface ConnectStatus {
    void onConnectTimeout();
}
