/*
 * Plain data holder for device details, written and parsed by Gson. Each field's first
 * SerializedName is the key written on output and read on input, and the alternate key is also
 * accepted when parsing, so JSON using either spelling fills the same field. The getters and
 * setters only read and write the fields, storing and returning strings and arrays by reference.
 */
package com.oplus.postmanservice.entity;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo {
    /**
     * For example, parsing {"mname":"x"} sets name to x, but serializing writes it back under
     * name, so alternate keys never appear in the output.
     */
    @SerializedName(value = "name", alternate = "mname")
    private String name;

    /**
     * The alternate here is the camelCase field name. Fields still null are left out of JSON
     * written by a default Gson, which does not write nulls unless configured to.
     */
    @SerializedName(value = "open_id", alternate = "openId")
    private String openId;

    @SerializedName(value = "brand", alternate = "mbrand")
    private String brand;

    @SerializedName(value = "model", alternate = "mmodel")
    private String model;

    /**
     * The Java field is projectVersion, but the JSON keys are prjversion and mprjversion; renaming
     * the field leaves the JSON unchanged as long as the annotation stays.
     */
    @SerializedName(value = "prjversion", alternate = "mprjversion")
    private String projectVersion;

    @SerializedName(value = "romSize", alternate = "mromSize")
    private String romSize;

    @SerializedName(value = "ramSize", alternate = "mramSize")
    private String ramSize;

    @SerializedName(value = "local", alternate = "mlocal")
    private String local;

    @SerializedName(value = "postman_version", alternate = "mpostman_version")
    private String postmanVersion;

    /**
     * Key matching is case-sensitive: mPlatform with a capital P is accepted, but mplatform would
     * be ignored.
     */
    @SerializedName(value = "platform", alternate = "mPlatform")
    private String platform;

    /**
     * The alternate is mImei with a capital I, unlike the all-lowercase m-prefixed alternates
     * above.
     */
    @SerializedName(value = "imei", alternate = "mImei")
    private String imei;

    /**
     * The alternate equals the Java field name itself, so JSON written with field names rather
     * than support_detect_no still parses.
     */
    @SerializedName(value = "support_detect_no", alternate = "mSupportDetectNos")
    private String[] mSupportDetectNos;

    /**
     * As above, mSupportedFeatures is both the field name and the accepted alternate.
     */
    @SerializedName(value = "feature_list", alternate = "mSupportedFeatures")
    private String[] mSupportedFeatures;

    /**
     * For device_type, android_v, ota_version, rom_version, release_version and serial_no, the
     * alternate is the camelCase form of the snake_case key, e.g. deviceType.
     */
    @SerializedName(value = "device_type", alternate = "deviceType")
    private String deviceType;

    @SerializedName(value = "android_v", alternate = "androidV")
    private String androidVersion;

    @SerializedName(value = "ota_version", alternate = "otaVersion")
    private String otaVersion;

    @SerializedName(value = "rom_version", alternate = "romVersion")
    private String romVersion;

    @SerializedName(value = "release_version", alternate = "releaseVersion")
    private String releaseVersion;

    /**
     * hardware instead uses the m-prefix pattern of the earlier fields, with mhardware as its
     * alternate.
     */
    @SerializedName(value = "hardware", alternate = "mhardware")
    private String hardware;

    @SerializedName(value = "serial_no", alternate = "serialNo")
    private String serialNo;

    /**
     * This accessor keeps the field's m prefix. It returns the stored array itself, so changes a
     * caller makes to its elements show up in this object.
     */
    public String[] getmSupportDetectNos() {
        return mSupportDetectNos;
    }

    public void setmSupportDetectNos(String[] mSupportDetectNos) {
        this.mSupportDetectNos = mSupportDetectNos;
    }

    /**
     * These accessors drop the prefix, unlike getmSupportDetectNos, so callers meet both naming
     * styles.
     */
    public String[] getSupportedFeatures() {
        return mSupportedFeatures;
    }

    public void setSupportedFeatures(String[] mSupportedFeatures) {
        this.mSupportedFeatures = mSupportedFeatures;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getRomSize() {
        return romSize;
    }

    public void setRomSize(String romSize) {
        this.romSize = romSize;
    }

    public String getRamSize() {
        return ramSize;
    }

    public void setRamSize(String ramSize) {
        this.ramSize = ramSize;
    }

    public String getProjectVersion() {
        return projectVersion;
    }

    public void setProjectVersion(String projectVersion) {
        this.projectVersion = projectVersion;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getPostmanVersion() {
        return postmanVersion;
    }

    public void setPostmanVersion(String postmanVersion) {
        this.postmanVersion = postmanVersion;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getReleaseVersion() {
        return releaseVersion;
    }

    public void setReleaseVersion(String releaseVersion) {
        this.releaseVersion = releaseVersion;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOtaVersion() {
        return otaVersion;
    }

    public void setOtaVersion(String otaVersion) {
        this.otaVersion = otaVersion;
    }

    public String getHardware() {
        return hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }
}
