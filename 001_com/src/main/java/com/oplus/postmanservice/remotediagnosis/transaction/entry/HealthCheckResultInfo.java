/*
 * Gson-mapped record of one health check result: a cloud database id, a list of MapCatItem entries
 * and a language code. Each SerializedName accepts the plain key or its m-prefixed alternate when
 * reading, while Gson writes the plain key. The class is Serializable so the whole record can be
 * passed between components.
 */
package com.oplus.postmanservice.remotediagnosis.transaction.entry;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HealthCheckResultInfo implements Serializable {

    /**
     * 云数据库记录的id
     */
    @SerializedName(value = "id", alternate = {"mId"})
    private long id;

    /**
     * mapcat json
     */
    @SerializedName(value = "healthCheck", alternate = {"mHealthcheck"})
    private List<MapCatItem> healthCheck;

    /**
     * 语言：zh（中文）、en（英文）
     */
    @SerializedName(value = "language", alternate = {"mLanguage"})
    private String language;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<MapCatItem> getHealthCheck() {
        return healthCheck;
    }

    public void setHealthCheck(List<MapCatItem> healthCheck) {
        this.healthCheck = healthCheck;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

}
