/*
 * Describes an installed package for Gson: package name, label, version name and installer, each
 * serialized under its SerializedName key.
 */
package com.oplus.postmanservice.thirdparty.entity;

import com.google.gson.annotations.SerializedName;

public class PackageInstallData {

    @SerializedName("packageName")
    private String packageName;

    @SerializedName("packageLabel")
    private String packageLabel;

    @SerializedName("versionName")
    private String versionName;

    @SerializedName("installerPackageName")
    private String installerPackageName;

    public String getInstallerPackageName() {
        return installerPackageName;
    }

    public String getPackageLabel() {
        return packageLabel;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setInstallerPackageName(String installerPackageName) {
        this.installerPackageName = installerPackageName;
    }

    public void setPackageLabel(String packageLabel) {
        this.packageLabel = packageLabel;
    }

    /**
     * packageName can be set but has no getter here, so its value leaves this object only through
     * serialization.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
