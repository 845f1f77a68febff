/*
 * Holds the five string fields of an authorization parameter set. Gson writes them under plain
 * names such as "appName" and reads either those names or the m-prefixed field names. The class is
 * also java.io.Serializable.
 */
package com.oplus.postmanservice.remotediagnosis.http;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthorizeParam implements Serializable {
    /**
     * A fixed serialVersionUID keeps Java-serialized instances readable across builds, as long as
     * the field layout stays compatible.
     */
    private static final long serialVersionUID = -7401352169810307890L;
    /**
     * Gson writes "appName" but also reads "mAppName", so JSON produced by plain field-name
     * serialization still maps here.
     */
    @SerializedName(alternate = {"mAppName"}, value = "appName")
    private String mAppName;
    @SerializedName(alternate = {"mOpenId"}, value = "openId")
    private String mOpenId;
    @SerializedName(alternate = {"mVersion"}, value = "version")
    private String mVersion;
    @SerializedName(alternate = {"mOperation"}, value = "operation")
    private String mOperation;
    @SerializedName(alternate = {"mTimestamp"}, value = "timestamp")
    private String mTimestamp;

    public String getAppName() {
        return this.mAppName;
    }

    public String getOpenId() {
        return this.mOpenId;
    }

    public String getOperation() {
        return this.mOperation;
    }

    public String getTimestamp() {
        return this.mTimestamp;
    }

    public String getVersion() {
        return this.mVersion;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public void setOpenId(String openId) {
        this.mOpenId = openId;
    }

    public void setOperation(String operation) {
        this.mOperation = operation;
    }

    public void setTimestamp(String timestamp) {
        this.mTimestamp = timestamp;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    @Override
    public String toString() {
        // The output includes every field, openId among them, under the m-prefixed names rather
        // than the JSON names.
        return "AuthorizeParam{mAppName='" + this.mAppName + "', mOpenId='" + this.mOpenId + "', mVersion='" + this.mVersion + "', mOperation='" + this.mOperation + "', mTimestamp='" + this.mTimestamp + "'}";
    }
}
