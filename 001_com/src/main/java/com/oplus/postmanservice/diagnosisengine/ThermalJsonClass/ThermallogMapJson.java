/*
 * Holds the fields of one daily thermal log record: a time, hourly sparse maps of phone/battery
 * and environment temperatures, maximum readings, the TOP5APP names and an environment-temperature
 * switch. Every field but the switch starts as an empty string, so an unset getter returns ""
 * rather than null.
 */
package com.oplus.postmanservice.diagnosisengine.ThermalJsonClass;

public class ThermallogMapJson {
    private String tempTime = "";
    private String hourtempMap = ""; //每天记录手机，电池和环境最高温度的稀疏矩阵
    private String key = ""; //存入json的key
    private String maxPhoneTemp = ""; //手机温度
    private String maxBatTemp = ""; //电池温度
    private String TOP5APP = ""; //TOP5应用名称
    private String hourEnvitempMap = ""; //每天记录环境温度的稀疏矩阵
    private String maxEnvitemp = ""; //环境温度
    /**
     * The switch is a string, so test it against "true" or "false" rather than as a boolean.
     */
    private String EviTempOn = "false"; //环境温度开关



    public String getTempTime() {
        return this.tempTime;
    }

    public String getHourtempMap() {
        return this.hourtempMap;
    }
    public String getKey() {
        return this.key;
    }
    public String getMaxPhoneTemp() {
        return this.maxPhoneTemp;
    }
    public String getMaxBatTemp() {
        return this.maxBatTemp;
    }
    public String getTOP5APP() {
        return this.TOP5APP;
    }
    public String getHourEnvitempMap() {
        return this.hourEnvitempMap;
    }

    public String getMaxEnvitemp() {
        return this.maxEnvitemp;
    }
    public String getEviTempOn() {
        return this.EviTempOn;
    }
}
