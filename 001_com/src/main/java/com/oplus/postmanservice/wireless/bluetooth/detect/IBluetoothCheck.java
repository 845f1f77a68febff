/*
 * Declares a callback through which a check passes a text message.
 */
package com.oplus.postmanservice.wireless.bluetooth.detect;

public interface IBluetoothCheck {
    void onCheckMessage(String message);
}
