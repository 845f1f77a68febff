package com.oplus.postmanservice.performance.software.detect.configdata;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the "detail" array of an app-stuck chart: the app, its day (yyyyMMdd) and time
 * (HH:mm:ss), and the timestamp worked out from the two.
 */
public class AppStuckItem {
    @SerializedName("appName")
    private String appName;
    @SerializedName("date")
    private String date;
    @SerializedName("time")
    private String time;
    private transient long timestamp;

    public String getAppName() {
        return appName;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "AppStuckItem{appName=" + appName + ", date=" + date + ", time=" + time
                + ", timestamp=" + timestamp + '}';
    }
}
