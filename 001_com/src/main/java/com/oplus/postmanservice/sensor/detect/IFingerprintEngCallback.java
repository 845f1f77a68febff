/*
 * Single-method callback reporting an engineering result as one integer command id.
 */
package com.oplus.postmanservice.sensor.detect;

public interface IFingerprintEngCallback {
    void onEngResult(int commandId);
}
