/*
 * Getter-only holder for one thermal log entry. Every field defaults to "" except EviTempOn, which
 * defaults to the text "false". Because nothing in the class assigns them afterwards, the getters
 * never return null unless the fields are written from outside the class.
 */
package com.oplus.postmanservice.heat.background.ThermalJsonClass;

public class ThermallogMapJson {
    private String tempTime = "";
    private String hourtempMap = "";
    private String key = "";
    private String maxPhoneTemp = "";
    private String maxBatTemp = "";
    private String TOP5APP = "";
    private String hourEnvitempMap = "";
    private String maxEnvitemp = "";
    /**
     * The flag is stored as text, so it must be compared as a string or parsed with something like
     * Boolean.parseBoolean.
     */
    private String EviTempOn = "false";

    public String getEviTempOn() {
        return this.EviTempOn;
    }

    public String getHourEnvitempMap() {
        return this.hourEnvitempMap;
    }

    public String getHourtempMap() {
        return this.hourtempMap;
    }

    public String getKey() {
        return this.key;
    }

    public String getMaxBatTemp() {
        return this.maxBatTemp;
    }

    public String getMaxEnvitemp() {
        return this.maxEnvitemp;
    }

    public String getMaxPhoneTemp() {
        return this.maxPhoneTemp;
    }

    public String getTOP5APP() {
        return this.TOP5APP;
    }

    public String getTempTime() {
        return this.tempTime;
    }
}
