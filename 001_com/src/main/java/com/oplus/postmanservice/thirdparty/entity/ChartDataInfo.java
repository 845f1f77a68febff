/*
 * Carries one chart entry for an app exception: label, version, exception reason, installer
 * package, system version, date and time. Each field is bound to a JSON key for Gson and exposed
 * through plain getters and setters.
 */
package com.oplus.postmanservice.thirdparty.entity;

import com.google.gson.annotations.SerializedName;

public class ChartDataInfo {

    @SerializedName("packageLabel")
    private String packageLabel;

    @SerializedName("packageVersion")
    private String packageVersion;

    @SerializedName("exceptionReason")
    private String exceptionReason;

    @SerializedName("installerPackageName")
    private String installerPackageName;

    /**
     * Unlike the other keys this one is snake case, and the field name follows it, so the
     * serialized JSON uses system_version.
     */
    @SerializedName("system_version")
    private String system_version;

    /**
     * Date and time are kept as two separate strings, with no parsing or validation of their
     * format here.
     */
    @SerializedName("date")
    private String date;

    @SerializedName("time")
    private String time;

    public String getDate() {
        return date;
    }

    public String getExceptionReason() {
        return exceptionReason;
    }

    public String getInstallerPackageName() {
        return installerPackageName;
    }

    public String getPackageLabel() {
        return packageLabel;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public String getSystem_version() {
        return system_version;
    }

    public String getTime() {
        return time;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setExceptionReason(String exceptionReason) {
        this.exceptionReason = exceptionReason;
    }

    public void setInstallerPackageName(String installerPackageName) {
        this.installerPackageName = installerPackageName;
    }

    public void setPackageLabel(String packageLabel) {
        this.packageLabel = packageLabel;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

    public void setSystem_version(String system_version) {
        this.system_version = system_version;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
