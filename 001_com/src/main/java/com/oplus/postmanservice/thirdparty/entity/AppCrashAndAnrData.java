/*
 * Holds one app crash or ANR record that Gson builds from JSON, with each field filled from the
 * key named in its SerializedName annotation. Only the exception reason, label, package name and
 * version have getters; the storage, memory, battery, power mode and CPU load values exist only as
 * fields here.
 */
package com.oplus.postmanservice.thirdparty.entity;

import com.google.gson.annotations.SerializedName;

public class AppCrashAndAnrData {

    /**
     * Gson writes private fields by reflection, so no setters are needed to fill this object.
     */
    @SerializedName("packageName")
    private String packageName;

    @SerializedName("exceptionReason")
    private String exceptionReason;

    @SerializedName("packageLabel")
    private String packageLabel;

    @SerializedName("packageVersion")
    private String packageVersion;

    @SerializedName("storageTotal")
    private String storageTotal;

    @SerializedName("stroageAvailable")
    private String stroageAvailable;

    @SerializedName("memoryTotal")
    private String memoryTotal;

    @SerializedName("memAvailable")
    private String memAvailable;

    @SerializedName("batteryLevel")
    private String batteryLevel;

    @SerializedName("powerMode")
    private String powerMode;

    @SerializedName("curCpuLoadingInfo")
    private String curCpuLoadingInfo;

    public String getExceptionReason() {
        return exceptionReason;
    }

    public String getPackageLabel() {
        return packageLabel;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageVersion() {
        return packageVersion;
    }
}
