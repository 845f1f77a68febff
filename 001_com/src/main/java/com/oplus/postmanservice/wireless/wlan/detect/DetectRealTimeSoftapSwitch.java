package com.oplus.postmanservice.wireless.wlan.detect;

import android.net.wifi.WifiManager;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.detect.result.DiagnosisResult;

/**
 * Real-time part of the hotspot check: the hotspot is abnormal while its state is failed, and
 * when the device has no Wi-Fi service.
 */
public class DetectRealTimeSoftapSwitch {
    private static final DetectRealTimeSoftapSwitch INSTANCE = new DetectRealTimeSoftapSwitch();

    public static DetectRealTimeSoftapSwitch getInstance() {
        return INSTANCE;
    }

    public void executeDetect(IWlanReslut result) {
        WifiManager wifiManager = ContextUtils.getContext().getSystemService(WifiManager.class);
        boolean failed = wifiManager == null
                || wifiManager.getWifiApState() == WifiManager.WIFI_AP_STATE_FAILED;
        result.onResult((failed ? DiagnosisResult.ABNORMAL : DiagnosisResult.NORMAL).getCode());
    }
}
