/*
 * Getter-only holder for one heat log entry. No field has an initializer and nothing in the class
 * assigns one, so each getter returns null unless the field is written from outside the class's
 * own code, such as by reflection-based deserialization.
 */
package com.oplus.postmanservice.heat.background.ThermalJsonClass;

public class HeatLogMapJson {
    private String ChargedHeat;
    private String Gameheat;
    private String heatReason;
    private String heatTime;
    private String key;
    private String phoneHeatMap;

    public String getChargedHeat() {
        return this.ChargedHeat;
    }

    public String getGameHeat() {
        return this.Gameheat;
    }

    public String getHeatReason() {
        return this.heatReason;
    }

    public String getHeatTime() {
        return this.heatTime;
    }

    public String getKey() {
        return this.key;
    }

    public String getPhoneHeatMap() {
        return this.phoneHeatMap;
    }
}
