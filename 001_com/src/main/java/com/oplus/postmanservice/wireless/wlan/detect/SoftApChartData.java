/*
 * Carries the five status strings of one SoftAp failure event for chart output. Gson writes each
 * field under its annotated underscore key, while SoftApStampDetectBase reads the values from the
 * event's log map under space-separated keys.
 */
package com.oplus.postmanservice.wireless.wlan.detect;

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

    @SerializedName("Firmware_status")
    private String Firmware_status;

    public void setCnssStatus(String status) {
        Cnss_status = status;
    }

    public void setDriverStatus(String status) {
        Driver_status = status;
    }

    public void setSoftApFailedReason(String reason) {
        SoftAp_Failed_reason = reason;
    }

    public void setSoftApFailedTime(String time) {
        SoftAp_Failed_time = time;
    }

    public void setFirmwareStatus(String status) {
        Firmware_status = status;
    }
}
