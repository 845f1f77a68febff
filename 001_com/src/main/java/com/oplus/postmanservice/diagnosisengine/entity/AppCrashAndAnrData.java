/*
 * Holds one snapshot taken around an app crash or ANR. It pairs the app's identity and failure
 * reason with device state such as CPU load, memory, storage, power mode and battery. Gson fills
 * and writes the fields through their @SerializedName keys. The getters and setters only read and
 * write the fields with no checks, so every value stays a String, unset fields stay null, and
 * callers must parse any numbers themselves.
 */
package com.oplus.postmanservice.diagnosisengine.entity;

import com.google.gson.annotations.SerializedName;

public class AppCrashAndAnrData {

    // 当前CPU负载
    @SerializedName("curCpuLoadingInfo")
    private String curCpuLoadingInfo;

    // 当前可用内存
    @SerializedName("memAvailable")
    private String memAvailable;

    // 当前电源模式
    @SerializedName("powerMode")
    private String powerMode;

    // 应用名称
    @SerializedName("packageLabel")
    private String packageLabel;

    // 总内存
    @SerializedName("memoryTotal")
    private String memoryTotal;

    // 异常原因
    @SerializedName("exceptionReason")
    private String exceptionReason;

    // 总存储空间
    @SerializedName("storageTotal")
    private String storageTotal;

    // 应用版本号
    @SerializedName("packageVersion")
    private String packageVersion;

    // 应用包名
    @SerializedName("packageName")
    private String packageName;

    //可用存储空间
    @SerializedName("stroageAvailable")
     private String stroageAvailable;

    /**
     * Kept as a String like every other field here, with no unit or format enforced. The JSON key
     * must stay exactly as written, as must "stroageAvailable" above, because Gson matches keys
     * literally. Renaming a Java field is harmless as long as its annotation keeps the key.
     */
    @SerializedName("batteryLevel")
    private String batteryLevel;

    public String getCurCpuLoadingInfo() {
        return curCpuLoadingInfo;
    }

    public void setCurCpuLoadingInfo(String curCpuLoadingInfo) {
        this.curCpuLoadingInfo = curCpuLoadingInfo;
    }

    public String getMemAvailable() {
        return memAvailable;
    }

    public void setMemAvailable(String memAvailable) {
        this.memAvailable = memAvailable;
    }

    public String getPowerMode() {
        return powerMode;
    }

    public void setPowerMode(String powerMode) {
        this.powerMode = powerMode;
    }

    public String getPackageLabel() {
        return packageLabel;
    }

    public void setPackageLabel(String packageLabel) {
        this.packageLabel = packageLabel;
    }

    public String getMemoryTotal() {
        return memoryTotal;
    }

    public void setMemoryTotal(String memoryTotal) {
        this.memoryTotal = memoryTotal;
    }

    public String getExceptionReason() {
        return exceptionReason;
    }

    public void setExceptionReason(String exceptionReason) {
        this.exceptionReason = exceptionReason;
    }

    public String getStorageTotal() {
        return storageTotal;
    }

    public void setStorageTotal(String storageTotal) {
        this.storageTotal = storageTotal;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Accessor names follow the field spelling, so callers must use getStroageAvailable and
     * setStroageAvailable exactly as spelled here.
     */
    public String getStroageAvailable() {
        return stroageAvailable;
    }

    public void setStroageAvailable(String stroageAvailable) {
        this.stroageAvailable = stroageAvailable;
    }

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
}
