/*
 * Holds a device's basic facts as exchanged with the cloud diagnosis service: model, several
 * version strings, root flag, log file id and MD5, uploader package and SDK version. Gson fills
 * the fields from the plain JSON keys or their m-prefixed alternates and writes the plain keys
 * back. The id and root fields are boxed types, so they stay null when the JSON omits them.
 * toString renders a readable multi-line dump for logging.
 */
package com.oplus.postmanservice.remotediagnosis.transaction.entry;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 获取手机基本信息结果
 */
public class PhoneInfo implements Serializable {

    /**
     * 云数据库记录的id
     */
    @SerializedName(value = "id", alternate = {"mId"})
    private Long id;
    /**
     * 设备型号
     */
    @SerializedName(value = "model", alternate = {"mModel"})
    private String model;
    /**
     * 用户唯一识别码
     */
    @SerializedName(value = "openId", alternate = {"mOpenId"})
    private String openId;
    /**
     * 当前颜色os版本
     */
    @SerializedName(value = "version", alternate = {"mVersion"})
    private String version;
    /**
     * 当前系统颜色os版本
     */
    @SerializedName(value = "colorOSVersion", alternate = {"mColorOSVersion"})
    private String colorOSVersion;
    /**
     * 系统版本号
     */
    @SerializedName(value = "androidVersion", alternate = {"mAndroidVersion"})
    private String androidVersion;
    /**
     * otaversion Android Version
     */
    @SerializedName(value = "otaVersion", alternate = {"mOtaVersion"})
    private String otaVersion;
    /**
     * PrjVersion
     */
    @SerializedName(value = "prjVersion", alternate = {"mPrjVersion"})
    private String prjVersion;
    /**
     * 是否是root手机
     */
    @SerializedName(value = "root", alternate = {"mRoot"})
    private Integer root;
    /**
     * 文件id
     */
    @SerializedName(value = "fileId", alternate = {"mFileId"})
    private String fileId;
    /**
     * 日志文件MD5
     */
    @SerializedName(value = "md5", alternate = {"mMd5"})
    private String md5;
    /**
     * 上传来源应用包名
     */
    @SerializedName(value = "uploadApkPkg", alternate = {"mUploadApkPkg"})
    private String uploadApkPkg;
    /**
     * 上传Sdk版本号
     */
    @SerializedName(value = "uploadSdkVersion", alternate = {"mUploadSdkVersion"})
    private String uploadSdkVersion;
    /**
     * 最新ota版本（非返回字段）
     */
    @SerializedName(value = "latestOtaVersion", alternate = {"mLatestOtaVersion"})
    private String latestOtaVersion;

    /**
     * Maps to versionName or mVersionName like the other fields, but has no doc comment and is not
     * printed by toString.
     */
    @SerializedName(value = "versionName", alternate = {"mVersionName"})
    private String versionName;

    public String getUploadSdkVersion() {
        return uploadSdkVersion;
    }

    public void setUploadSdkVersion(String uploadSdkVersion) {
        this.uploadSdkVersion = uploadSdkVersion;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUploadApkPkg() {
        return uploadApkPkg;
    }

    public void setUploadApkPkg(String uploadApkPkg) {
        this.uploadApkPkg = uploadApkPkg;
    }

    /**
     * Returns null when the JSON had no id key, so callers that unbox to long must check for null
     * first.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getColorOSVersion() {
        return colorOSVersion;
    }

    public void setColorOSVersion(String colorOSVersion) {
        this.colorOSVersion = colorOSVersion;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getOtaVersion() {
        return otaVersion;
    }

    public void setOtaVersion(String otaVersion) {
        this.otaVersion = otaVersion;
    }

    public String getPrjVersion() {
        return prjVersion;
    }

    public void setPrjVersion(String prjVersion) {
        this.prjVersion = prjVersion;
    }

    /**
     * Boxed like id; null means the root key was absent, which is different from any numeric flag
     * value.
     */
    public Integer getRoot() {
        return root;
    }

    public void setRoot(Integer root) {
        this.root = root;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Because this getter is private, code outside this class can set latestOtaVersion but cannot
     * read it back. Gson still reads and writes the field directly by reflection.
     */
    private String getLatestOtaVersion() {
        return latestOtaVersion;
    }

    public void setLatestOtaVersion(String latestOtaVersion) {
        this.latestOtaVersion = latestOtaVersion;
    }

    @Override
    public String toString() {
        // Each part is "name: value" followed by CRLF except the last, and null fields print as
        // the text null. versionName, uploadSdkVersion and latestOtaVersion are left out. The last
        // label reads uploadApk although it shows uploadApkPkg.
        return new StringBuffer().append("id: " + getId() + "\r\n")
                .append("model: " + getModel() + "\r\n")
                .append("openId: " + getOpenId() + "\r\n")
                .append("version: " + getVersion() + "\r\n")
                .append("colorOSVersion: " + getColorOSVersion() + "\r\n")
                .append("androidVersion: " + getAndroidVersion() + "\r\n")
                .append("otaVersion: " + getOtaVersion() + "\r\n")
                .append("prjVersion: " + getPrjVersion() + "\r\n")
                .append("root: " + getRoot() + "\r\n")
                .append("fileId: " + getFileId() + "\r\n")
                .append("md5: " + getMd5() + "\r\n")
                .append("uploadApk: " + getUploadApkPkg())
                .toString();
    }
}
