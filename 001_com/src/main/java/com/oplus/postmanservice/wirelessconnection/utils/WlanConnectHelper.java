/*
 * Keeps a static in-memory key/value map holding the SSID of the joined network and a flag saying
 * whether it should be forgotten, and removes that saved network from the device. forgetWlanWifi
 * reads the stored SSID, walks the configured networks, forgets each one whose unquoted SSID
 * matches, and clears the stored SSID. Typed getters and setters wrap getValue and putValue with
 * fixed keys.
 */
package com.oplus.postmanservice.wirelessconnection.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * wlan wifi connect helper
 */
public class WlanConnectHelper {
    /**
     * Null until the first putValue creates it; getValue treats a null map as every key missing.
     */
    public static Map params;

    public static void setShouldForgetWlanWifi(boolean shouldForget) {
        putValue("should_forget_wlan_wifi", Boolean.valueOf(shouldForget));
    }

    public static void forgetWlanWifi() {
        String configSsid;
        Context applicationContext = ContextUtils.getContext();
        String wlanSsid = getWlanSsid();
        // The default for an unset key is also empty, so nothing is forgotten before setWlanSsid
        // has stored a name.
        if (TextUtils.isEmpty(wlanSsid)) {
            return;
        }
        // Without fine location permission, nothing is forgotten and the stored
        // SSID is kept.
        if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        WifiManager wifiManager = (WifiManager) applicationContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        com.oplus.wrapper.net.wifi.WifiManager wrapperWifiManager = new com.oplus.wrapper.net.wifi.WifiManager(wifiManager);
        // The local wlanSsid keeps its value after the stored one is cleared, so several
        // configured entries with the same SSID are all forgotten.
        for (WifiConfiguration wifiConfiguration : wifiManager.getConfiguredNetworks()) {
            String quotedSsid = wifiConfiguration.SSID;
            if (!TextUtils.isEmpty(quotedSsid) && quotedSsid.length() >= 2) {
                // configured SSIDs are wrapped in quotes
                configSsid = quotedSsid.substring(1, quotedSsid.length() - 1);
            } else {
                Log.e("WlanConnectHelper", "fail to forget wifi ,wifi name length is zero or wifi name is null");
                configSsid = null;
            }
            if (wlanSsid.equals(configSsid)) {
                wrapperWifiManager.forget(wifiConfiguration.networkId, null);
                // Clearing the stored SSID makes a later call return early at the empty check.
                setWlanSsid("");
                Log.i("WlanConnectHelper", "success forget wlan wifi");
            }
        }
    }

    public static String getWlanSsid() {
        return (String) getValue("wlan_connect_ssid", "");
    }

    public static boolean getShouldForgetWlanWifi(boolean defaultValue) {
        return ((Boolean) getValue("should_forget_wlan_wifi", Boolean.valueOf(defaultValue))).booleanValue();
    }

    /**
     * An absent key and a stored null both yield defaultValue; callers cast the result, so each
     * key must hold only the type its getter expects.
     */
    public static Object getValue(String key, Object defaultValue) {
        Map map = params;
        Object value = map == null ? null : map.get(key);
        return value == null ? defaultValue : value;
    }

    public static void putValue(String key, Object value) {
        if (params == null) {
            params = new HashMap();
        }
        params.put(key, value);
    }

    public static void setWlanSsid(String ssid) {
        putValue("wlan_connect_ssid", ssid);
    }
}
