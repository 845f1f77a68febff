/*
 * Gson maps a device's type, status, ID and a generic list of detail entries to and from the JSON
 * keys in the SerializedName annotations. Only the status has a setter, and ConnectStatus supplies
 * the "0" and "1" codes it holds.
 */
package com.oplus.postmanservice.detect.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IotInfoData<T> {
    @SerializedName("device_type")
    private String mDeviceType;
    @SerializedName("status")
    private String mStatus;
    @SerializedName("device_id")
    private String mIdentifier;
    @SerializedName("info_detail")
    private List<T> mDetails;

    public void setStatus(String status) {
        mStatus = status;
    }

    @Override
    public String toString() {
        // The detail list is printed through its own toString, so each element type needs a
        // readable toString for this log line to be useful.
        return "type: " + mDeviceType + ", status: " + mStatus + ", deviceId: " + mIdentifier + ", detail: " + mDetails;
    }

    public enum ConnectStatus {
        DISCONNECTED("0"),
        CONNECTED("1"),
        ;

        private final String mStatus;

        ConnectStatus(String status) {
            mStatus = status;
        }

        public String getStatus() {
            return mStatus;
        }
    }
}
