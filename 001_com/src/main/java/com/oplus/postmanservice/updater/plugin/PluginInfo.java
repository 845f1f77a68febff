/*
 * Describes one downloadable plugin: a download host and relative file path, an ID, a digest, a
 * version, a signature and a size. For Gson, pluginVersion is read from the versionName key and
 * pluginSignature from fileDigest, while the other fields use their own names. It is Serializable
 * with a fixed serialVersionUID, so serialized copies stay readable while the fields are
 * unchanged.
 */
package com.oplus.postmanservice.updater.plugin;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PluginInfo implements Serializable {

    private static final long serialVersionUID = 564200393165373233L;
    /**
     * 插件地址，相对路径
     */
    private String fileUrl;

    /**
     * 下载 host
     */
    private String fileHost;

    /**
     * 插件ID
     */
    private String pluginId;

    /**
     * This field maps to a key named digest, separate from pluginSignature, which is filled from
     * fileDigest.
     */
    private String digest;

    /**
     * 插件版本号，对应 versionName 字段
     */
    @SerializedName(value = "versionName")
    private String pluginVersion;

    /**
     * 插件签名，对应 fileDigest 字段
     */
    @SerializedName(value = "fileDigest")
    private String pluginSignature;

    /**
     * 插件大小
     */
    private long fileSize;

    public String getDigest() {
        return digest;
    }

    /**
     * 下载完整地址
     *
     * @return 地址
     */
    public String getDownloadUrl() {
        // This is plain concatenation with no separator, so the host must end where the path
        // begins, e.g. host "H/" and path "p.apk" give "H/p.apk"; an unset part appears as the
        // text null.
        return fileHost + fileUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getPluginId() {
        return pluginId;
    }

    public String getPluginSignature() {
        return pluginSignature;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setFileHost(String fileHost) {
        this.fileHost = fileHost;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    public void setPluginSignature(String pluginSignature) {
        this.pluginSignature = pluginSignature;
    }

    public void setPluginVersion(String pluginVersion) {
        this.pluginVersion = pluginVersion;
    }

    @Override
    public String toString() {
        return "PluginInfo{" +
                "fileHost='" + fileHost + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", pluginId='" + pluginId + '\'' +
                ", digest='" + digest + '\'' +
                ", pluginVersion='" + pluginVersion + '\'' +
                ", pluginSignature='" + pluginSignature + '\'' +
                ", fileSize=" + fileSize +
                '}';
    }
}
