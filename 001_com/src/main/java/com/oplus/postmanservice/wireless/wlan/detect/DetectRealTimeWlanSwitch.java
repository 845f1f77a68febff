package com.oplus.postmanservice.wireless.wlan.detect;

import android.net.wifi.WifiManager;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.detect.result.DiagnosisResult;

/**
 * Real-time part of the WLAN switch check: the switch is abnormal while Wi-Fi reports its
 * unknown (failed) state, and when the device has no Wi-Fi service.
 */
public class DetectRealTimeWlanSwitch {
    private static final DetectRealTimeWlanSwitch INSTANCE = new DetectRealTimeWlanSwitch();

    public static DetectRealTimeWlanSwitch getInstance() {
        return INSTANCE;
    }

    public void executeDetect(IWlanReslut result) {
        WifiManager wifiManager = ContextUtils.getContext().getSystemService(WifiManager.class);
        boolean failed = wifiManager == null || wifiManager.getWifiState() == WifiManager.WIFI_STATE_UNKNOWN;
        result.onResult((failed ? DiagnosisResult.ABNORMAL : DiagnosisResult.NORMAL).getCode());
    }
}
