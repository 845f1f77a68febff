/*
 * Declares the values a caller supplies for request headers: app and push identifiers, device
 * identifiers, per-slot SIM data, and versions and packages of related apps. Only six methods are
 * abstract; every other getter has a default that returns an empty string, zero or null, so an
 * implementer overrides only what it can provide.
 */
package com.platform.account.net.config;

import android.content.Context;

import java.util.Map;

public interface IBizHeaderManager {

    String extApp();

    String instantVerson();

    String userDeviceID();

    String pushId();

    default String getSlot0Iccid(){
        return "";
    }
    default String getSlot1Iccid(){
        return "";
    }

    default String getSlot0Imsi(){
        return "";
    }

    default String getSlot1Imsi(){
        return "";
    }

    default String getSlot0PhoneNum(){
        return "";
    }

    default String getSlot1PhoneNum(){
        return "";
    }

    String fromPkg(Context context);

    int fromPkgVersion(Context context, String host);

    default int getAcVersion(){return 0;}

    default int getPayVersion(){return 0;}

    default int getUcVersion(){return 0;}

    default String getAcPackage(){return "";}

    default String getUcPackage(){return "";}

    default String getWifiSsid(){return "";}

    default String getAuid(){return "";}


    default String getOuid(){return "";}

    default String getDuid(){return "";}

    default String getGuid(){return "";}

    /**
     * Defaults to null rather than an empty map, as getCommonHeader does, so callers must
     * null-check both maps before reading them.
     */
    default Map getAppMap(){
        return null;
    }

    default String getSerialNumberForUser(){
        return "";
    }

    default String getImei1() {
        return "";
    }

    default Map getCommonHeader(){
        return null;
    }

    default String getImei() {
        return "";
    }

    default String getSerialNum() {
        return "";
    }

    default String getMac() {
        return "";
    }

    default String getApid() {
        return "";
    }

    default String getSerial() {
        return "";
    }

}
