/*
 * Callback that delivers a detection result as a code string.
 */
package com.oplus.postmanservice.wireless.wlan.detect;

public interface IWlanReslut {
    public void onResult(String resultCode);
}
