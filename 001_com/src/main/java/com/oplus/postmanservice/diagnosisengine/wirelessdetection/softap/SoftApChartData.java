/*
 * Gson model for one SoftAp failure row: five string fields, each bound to an explicit JSON key,
 * which SoftApStampDetectBase fills from a stamp's log map and serializes as a JSON array into a
 * chart's data.
 */
package com.oplus.postmanservice.diagnosisengine.wirelessdetection.softap;

import com.google.gson.annotations.SerializedName;

public class SoftApChartData {

    @SerializedName("Cnss_status")
    private String Cnss_status;

    @SerializedName("Driver_status")
    private String Driver_status;

    @SerializedName("SoftAp_Failed_reason")
    private String SoftAp_Failed_reason;

    @SerializedName("SoftAp_Failed_time")
    private String SoftAp_Failed_time;

    public String getCnss_status() {
        return Cnss_status;
    }

    public void setCnss_status(String value) {
        Cnss_status = value;
    }

    public String getDriver_status() {
        return Driver_status;
    }

    public void setDriver_status(String value) {
        Driver_status = value;
    }

    public String getSoftAp_Failed_reason() {
        return SoftAp_Failed_reason;
    }

    public void setSoftAp_Failed_reason(String value) {
        SoftAp_Failed_reason = value;
    }

    public String getSoftAp_Failed_time() {
        return SoftAp_Failed_time;
    }

    public void setSoftAp_Failed_time(String value) {
        SoftAp_Failed_time = value;
    }

    /**
     * Like the other fields it stays null when the log map lacks its key, and Gson's default
     * settings then leave it out of the JSON.
     */
    @SerializedName("Firmware_status")
    private String Firmware_status;

    public String getFirmware_status() {
        return Firmware_status;
    }

    public void setFirmware_status(String value) {
        Firmware_status = value;
    }
}
