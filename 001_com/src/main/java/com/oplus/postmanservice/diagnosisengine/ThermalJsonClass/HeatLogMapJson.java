/*
 * Holds the string fields of one heat log record, including the heat reason, time and temperature
 * noted in the field comments. It exposes them through getters only; nothing in the class assigns
 * them, so unset fields read as null.
 */
package com.oplus.postmanservice.diagnosisengine.ThermalJsonClass;

public class HeatLogMapJson {
    private String ChargedHeat;
    private String Gameheat;
    private String heatReason;
    private String heatTime; //用户发生发热时刻的时分
    private String key;
    private String phoneHeatMap; //用户发生发热时刻的温度

    public String getHeatReason() {
        return this.heatReason;
    }

    public String getPhoneHeatMap() {
        return this.phoneHeatMap;
    }

    public String getHeatTime() {
        return this.heatTime;
    }

    public String getKey() {
        return this.key;
    }

    public String getGameHeat() {
        return this.Gameheat;
    }

    public String getChargedHeat() {
        return this.ChargedHeat;
    }
}
