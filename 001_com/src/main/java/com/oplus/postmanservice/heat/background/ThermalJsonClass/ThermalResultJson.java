/*
 * Collects one thermal result: a date, temperature strings, a top-five app string and a list of
 * child entries. The setters for temp, maxPhoneTemp and maxBatTemp keep the numerically larger of
 * the stored and the new value through maxTempString, while the other setters overwrite. init
 * resets every field to empty, and setTo copies another instance field by field.
 */
package com.oplus.postmanservice.heat.background.ThermalJsonClass;

import java.util.ArrayList;
import java.util.List;

public class ThermalResultJson {
    private static final String TAG = "ThermalResultJson";
    private String ambientTemp;
    /**
     * The list is non-null from construction, but setChildren or setTo can replace it with any
     * reference, including null.
     */
    private List<ResChildrenJson> children = new ArrayList();
    private String Date;
    private String maxBatTemp;
    private String maxPhoneTemp;
    private String temp;
    private String TOP5APP;

    /**
     * One child entry. Every field defaults to "", so its getters return "" rather than null
     * unless a setter is passed null.
     */
    public static class ResChildrenJson {
        private String HeatAdvice = "";
        private String HeatReason = "";
        private String Hour = "";
        private String SystemVersion = "";
        private String temp = "";
        private String ambientTemp = "";
        private String maxPhoneTemp = "";
        private String maxBatTemp = "";
        private String enviTemp = "";
        private String type = "";

        public String getAmbientTemp() {
            return this.ambientTemp;
        }

        public String getEnviTemp() {
            return this.enviTemp;
        }

        public String getHeatAdvice() {
            return this.HeatAdvice;
        }

        public String getHeatReason() {
            return this.HeatReason;
        }

        public String getHour() {
            return this.Hour;
        }

        public String getMaxBatTemp() {
            return this.maxBatTemp;
        }

        public String getMaxPhoneTemp() {
            return this.maxPhoneTemp;
        }

        public String getSystemVersion() {
            return this.SystemVersion;
        }

        public String getTemp() {
            return this.temp;
        }

        public String getType() {
            return this.type;
        }

        public void setAmbientTemp(String ambientTemp) {
            this.ambientTemp = ambientTemp;
        }

        public void setEnviTemp(String enviTemp) {
            this.enviTemp = enviTemp;
        }

        public void setHeatAdvice(String heatAdvice) {
            this.HeatAdvice = heatAdvice;
        }

        public void setHeatReason(String heatReason) {
            this.HeatReason = heatReason;
        }

        public void setHour(String hour) {
            this.Hour = hour;
        }

        public void setMaxBatTemp(String maxBatTemp) {
            this.maxBatTemp = maxBatTemp;
        }

        public void setMaxPhoneTemp(String maxPhoneTemp) {
            this.maxPhoneTemp = maxPhoneTemp;
        }

        public void setSystemVersion(String systemVersion) {
            this.SystemVersion = systemVersion;
        }

        public void setTemp(String temp) {
            this.temp = temp;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    public List<ResChildrenJson> getChildren() {
        return this.children;
    }

    /**
     * After init, the first setTemp, setMaxPhoneTemp or setMaxBatTemp stores its value unchanged
     * because the stored side is "". For example, setTemp("38.5") stores "38.5", and a later
     * setTemp("37.0") keeps "38.5". Before init, these fields are null, which also lets the first
     * value through.
     */
    public void init() {
        this.Date = "";
        this.ambientTemp = "";
        this.maxBatTemp = "";
        this.maxPhoneTemp = "";
        this.temp = "";
        this.TOP5APP = "";
        this.children = new ArrayList();
    }

    /**
     * Outside the guard, this returns `after` unchanged. Inside it, the larger parsed value wins. A
     * NumberFormatException leaves the unparsed side at 0.0, so the comparison then uses 0.0.
     */
    public String maxTempString(String before, String after) {
        if (before != null && !before.equals("") && after != null && !after.equals("")) {
            float beforeValue = 0.0f;
            float afterValue = 0.0f;
            try {
                beforeValue = Float.parseFloat(before);
                afterValue = Float.parseFloat(after);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
            // Ties return the newer string. For example, stored "38" against new "38.0" parses to
            // equal values, so "38.0" is kept.
            return beforeValue > afterValue ? before : after;
        }
        // When the new value is null or "", it replaces the stored maximum. For example,
        // setTemp("") clears temp.
        return after;
    }

    public void setAmbientTemp(String ambientTemp) {
        this.ambientTemp = ambientTemp;
    }

    /**
     * The given list is stored by reference, not copied.
     */
    public void setChildren(List<ResChildrenJson> children) {
        this.children = children;
    }

    public void setDate(String date) {
        this.Date = date;
    }

    public void setMaxBatTemp(String newTemp) {
        this.maxBatTemp = maxTempString(this.maxBatTemp, newTemp);
    }

    public void setMaxPhoneTemp(String newTemp) {
        this.maxPhoneTemp = maxTempString(this.maxPhoneTemp, newTemp);
    }

    public void setTOP5APP(String top5app) {
        this.TOP5APP = top5app;
    }

    public void setTemp(String newTemp) {
        this.temp = maxTempString(this.temp, newTemp);
    }

    /**
     * Fields are assigned directly, not through maxTempString, so the stored values are replaced
     * even if they are larger. The children list is shared by reference, so later changes through
     * either object's list show up in both.
     */
    public void setTo(ThermalResultJson thermalResultJson) {
        this.Date = thermalResultJson.Date;
        this.ambientTemp = thermalResultJson.ambientTemp;
        this.children = thermalResultJson.children;
        this.maxBatTemp = thermalResultJson.maxBatTemp;
        this.maxPhoneTemp = thermalResultJson.maxPhoneTemp;
        this.TOP5APP = thermalResultJson.TOP5APP;
        this.temp = thermalResultJson.temp;
    }
}
