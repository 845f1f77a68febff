/*
 * Describes one chart entry for an app exception: when it happened, as separate date and time
 * strings, which app and version, the reason, the system version and the installer package. Gson
 * maps the fields by their @SerializedName keys, and the accessors only read or write the fields.
 */
package com.oplus.postmanservice.diagnosisengine.entity;

import com.google.gson.annotations.SerializedName;

public class ChartData {

    @SerializedName("date")
    private String date;

    @SerializedName("time")
    private String time;

    @SerializedName("packageLabel")
    private String packageLabel;

    @SerializedName("exceptionReason")
    private String exceptionReason;

    /**
     * This key is snake_case while the others are camelCase, so JSON producers must send
     * "system_version" exactly. The accessors keep the underscore in their names.
     */
    @SerializedName("system_version")
    private String system_version;

    @SerializedName("packageVersion")
    private String packageVersion;

    /**
     * Stays null unless Gson or a caller sets it; nothing in this class fills it in.
     */
    @SerializedName("installerPackageName")
    private String installerPackageName;


    public String getPackageLabel() {
        return packageLabel;
    }

    public void setPackageLabel(String packageLabel) {
        this.packageLabel = packageLabel;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSystem_version() {
        return system_version;
    }

    public void setSystem_version(String system_version) {
        this.system_version = system_version;
    }
    public String getExceptionReason() {
        return exceptionReason;
    }

    public void setExceptionReason(String exceptionReason) {
        this.exceptionReason = exceptionReason;
    }
    public String getInstallerPackageName() {
        return installerPackageName;
    }

    public void setInstallerPackageName(String installerPackageName) {
        this.installerPackageName = installerPackageName;
    }
}
