/*
 * Holds the fields of a service-page request, such as device model, language, country and an id
 * list, as a plain bean that Gson can write and read. Gson writes each field under its short JSON
 * name. When reading, it also accepts the field's m-prefixed name, so JSON in either naming fills
 * the same field. Getters and setters only read and store the fields.
 */
package com.oplus.postmanservice.self.request.servicepage;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ServicePageRequestData implements Serializable {

    /**
     * Fixed so that serialized instances stay readable as long as the field layout stays
     * compatible; changing it makes older serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 6384678286753472923L;

    /**
     * Gson writes "brand" and, when reading, takes either "brand" or "mBrand"; every field below
     * follows the same pattern.
     */
    @SerializedName(value = "brand", alternate = "mBrand")
    private String mBrand;

    @SerializedName(value = "deviceModel", alternate = "mDeviceModel")
    private String mDeviceModel;

    @SerializedName(value = "deviceType", alternate = "mDeviceType")
    private String mDeviceType;

    @SerializedName(value = "ids", alternate = "mIds")
    private List<String> mIds;

    @SerializedName(value = "language", alternate = "mLanguage")
    private String mLanguage;

    @SerializedName(value = "marketName", alternate = "mMarketName")
    private String mMarketName;

    /**
     * This int and mOsLevel read as 0 when the JSON omits them, because Gson leaves missing
     * primitive fields at their default.
     */
    @SerializedName(value = "myOppoVersion", alternate = "mMyOppoVersion")
    private int mMyOppoVersion;

    @SerializedName(value = "openId", alternate = "mOpenId")
    private String mOpenId;

    @SerializedName(value = "osLevel", alternate = "mOsLevel")
    private int mOsLevel;

    @SerializedName(value = "settingCountry", alternate = "mSettingCountry")
    private String mSettingCountry;

    public String getBrand() {
        return mBrand;
    }

    public String getDeviceModel() {
        return mDeviceModel;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public List<String> getIds() {
        return mIds;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getMarketName() {
        return mMarketName;
    }

    public int getMyOppoVersion() {
        return mMyOppoVersion;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public int getOsLevel() {
        return mOsLevel;
    }

    public String getSettingCountry() {
        return mSettingCountry;
    }

    public void setBrand(String brand) {
        mBrand = brand;
    }

    public void setDeviceModel(String deviceModel) {
        mDeviceModel = deviceModel;
    }

    public void setDeviceType(String deviceType) {
        mDeviceType = deviceType;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in this bean and in
     * its serialized form.
     */
    public void setIds(List<String> ids) {
        mIds = ids;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setMarketName(String marketName) {
        mMarketName = marketName;
    }

    public void setMyOppoVersion(int myOppoVersion) {
        mMyOppoVersion = myOppoVersion;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public void setOsLevel(int osLevel) {
        mOsLevel = osLevel;
    }

    public void setSettingCountry(String settingCountry) {
        mSettingCountry = settingCountry;
    }
}
