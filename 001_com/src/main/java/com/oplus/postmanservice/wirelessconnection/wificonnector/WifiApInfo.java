/*
 * Carries the SSID and password of a requested access point; the connector may replace a null or
 * empty password with an empty string through setPassword.
 */
package com.oplus.postmanservice.wirelessconnection.wificonnector;

public class WifiApInfo {
    private String password;

    private String ssid;

    public WifiApInfo(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getSsid() {
        return ssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Prints only the SSID, so log lines that print this object leave out the password.
     */
    @Override
    public String toString() {
        return "WifiApInfo{" + "mSsid='" + ssid + '\'' + '}';
    }
}
