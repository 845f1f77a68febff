package com.oplus.postmanservice.utils;

import com.oplus.postmanservice.common.utils.Log;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.oplus.postmanservice.PostmanApplication;

import java.util.List;

/**
 * WLAN Assistant connection helper.
 */
public class WlanConnectHelper {

    /**
     * Tag passed to Log for every message from this class.
     */
    private static final String TAG = "WlanConnectHelper";

    private static final String KEY_FORGET_WLAN_WIFI = "should_forget_wlan_wifi";

    private static final String KEY_WLAN_CONNECT_SSID = "wlan_connect_ssid";

    /**
     * Save connected SSID.
     *
     * @param ssid ssid
     */
    public static void saveConnectSsid(String ssid) {
        PostmanApplication.getInstance().putValue(KEY_WLAN_CONNECT_SSID, ssid);
    }

    /**
     * Save whether to forget wifi or not.
     *
     * @param shouldForget needed to forget wlan wifi
     */
    public static void saveIsForgetWifi(boolean shouldForget) {
        PostmanApplication.getInstance().putValue(KEY_FORGET_WLAN_WIFI, shouldForget);
    }

    /**
     * Get connected SSID.
     *
     * @return ssid
     */
    public static String getConnectSsid() {
        // An empty string comes back when no SSID has been saved.
        return (String) PostmanApplication.getInstance().getValueObject(KEY_WLAN_CONNECT_SSID, "");
    }

    /**
     * Is forget wifi.
     *
     * @param defaultValue  default whether to forget wifi.
     * @return true if is forget wifi, false otherwise.
     */
    public static boolean getIsForgetWifi(boolean defaultValue) {
        return (Boolean) PostmanApplication.getInstance().getValueObject(KEY_FORGET_WLAN_WIFI, defaultValue);
    }

    /**
     * When the diagnosis for wlan is completed, forget the connected wifi.
     */
    public static void forgetWlanWifi() {
        Context context = PostmanApplication.getAppContext();
        String ssid = getConnectSsid();
        // Nothing saved means nothing to forget.
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        // Without fine location the method returns before the configured networks are queried.
        if (ActivityCompat.checkSelfPermission(context,
            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        WifiManager wifiManager = (WifiManager) context
            .getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
            String quotePreSSID = wifiConfiguration.SSID;
            if (!TextUtils.isEmpty(quotePreSSID) && quotePreSSID.length() >= 2) {
                // Configured SSIDs come wrapped in double quotes, so the first and last characters
                // are stripped before comparing; "\"Lab\"" becomes "Lab". The length check keeps
                // the substring bounds valid, and a length of exactly 2 yields an empty name.
                String preSSID = quotePreSSID.substring(1, quotePreSSID.length() - 1);
                if (ssid.equals(preSSID)) {
                    wifiManager.forget(wifiConfiguration.networkId, null);
                    // Clearing the saved SSID stops a later call from forgetting the same network
                    // again.
                    saveConnectSsid("");
                    Log.i(TAG, "success forget wlan wifi");
                }
            } else {
                Log.e(TAG, "fail to forget wifi ,wifi name length is zero or wifi name is null");
            }
        }
    }
}
