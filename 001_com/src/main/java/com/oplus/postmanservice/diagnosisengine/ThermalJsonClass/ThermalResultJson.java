/*
 * Holds one day's thermal diagnosis result: summary temperatures, a TOP5APP string and a list of
 * per-hour ResChildrenJson entries. The battery, phone and device temperature setters keep the
 * larger of the stored and new values through maxTempString, so repeated calls build a running
 * maximum. The date, ambient temperature, TOP5APP and children setters simply overwrite. init
 * resets everything to empty values, and setTo copies another result's fields in.
 */
package com.oplus.postmanservice.diagnosisengine.ThermalJsonClass;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ThermalResultJson {
    private static final String TAG = "ThermalResultJson";
    private String Date;
    private String ambientTemp;
    private String maxBatTemp;
    private String maxPhoneTemp;
    private String temp;
    private String TOP5APP;
    /**
     * Only children starts non-null. The string fields stay null until init or a setter runs, and
     * maxTempString treats null as empty.
     */
    private List<ResChildrenJson> children=new ArrayList<ResChildrenJson>();
    public void init(){
        this.Date = "";
        this.ambientTemp = "";
        this.maxBatTemp = "";
        this.maxPhoneTemp = "";
        this.temp = "";
        this.TOP5APP= "";
        // A fresh list is made rather than the old one cleared, so a list handed out earlier by
        // getChildren, or shared through setTo, is left intact.
        this.children=new ArrayList<ResChildrenJson>();
    }
    /**
     * One hourly entry. The constructor sets every field to an empty string, and its setters
     * overwrite with no max comparison.
     */
    public static class ResChildrenJson {
        private String ambientTemp; //环境温度
        private String maxBatTemp; //电池温度
        private String maxPhoneTemp; //手机温度
        private String temp; //设备温度
        private String type;
        private String enviTemp;
        private String Hour; //时
        private String HeatReason;
        private String HeatAdvice;
        private String SystemVersion;
        public ResChildrenJson() {
            this.HeatAdvice = "";
            this.ambientTemp = "";
            this.HeatReason = "";
            this.Hour="";
            this.SystemVersion="";
            this.enviTemp="";
            this.maxBatTemp="";
            this.maxPhoneTemp="";
            this.temp="";
            this.type="";
        }

        public String getAmbientTemp() {
            return this.ambientTemp;
        }

        public String getSystemVersion() {
            return this.SystemVersion;
        }

        public String getEnviTemp() {
            return this.enviTemp;
        }

        public String getMaxBatTemp() {
            return this.maxBatTemp;
        }

        public String getMaxPhoneTemp() {
            return this.maxPhoneTemp;
        }

        public String getTemp() {
            return this.temp;
        }

        public String getType() {
            return this.type;
        }

        public void setHeatAdvice(String heatAdvice) {
            this.HeatAdvice = heatAdvice;
        }

        public String getHeatReason() { return this.HeatReason; }

        public String getHeatAdvice() { return this.HeatAdvice; }

        public void setHeatReason(String heatReason) {
            this.HeatReason = heatReason;
        }

        public void setHour(String hour) {
            this.Hour = hour;
        }

        public void setSystemVersion(String systemVersion) {
            this.SystemVersion = systemVersion;
        }

        public String getHour() {
            return this.Hour;
        }

        public void setEnviTemp(String enviTemp) {
            this.enviTemp = enviTemp;
        }

        public void setMaxBatTemp(String maxBatTemp) {
            this.maxBatTemp = maxBatTemp;
        }

        public void setMaxPhoneTemp(String maxPhoneTemp) {
            this.maxPhoneTemp = maxPhoneTemp;
        }

        public void setTemp(String temp) {
            this.temp = temp;
        }
        public void setType(String type){this.type=type;}

        public void setAmbientTemp(String ambientTemp) {
            this.ambientTemp = ambientTemp;
        }
    }

    public void setTo(ThermalResultJson thermalResultJson){
        this.Date = thermalResultJson.Date;
        this.ambientTemp = thermalResultJson.ambientTemp;
        // The children list is shared by reference, so later changes to either result's list show
        // in both.
        this.children = thermalResultJson.children;
        this.maxBatTemp = thermalResultJson.maxBatTemp;
        this.maxPhoneTemp = thermalResultJson.maxPhoneTemp;
        this.TOP5APP= thermalResultJson.TOP5APP;
        this.temp = thermalResultJson.temp;
    }

    public void setDate(String date) {
        this.Date = date;
    }

    public void setAmbientTemp(String ambientTemp) {
        this.ambientTemp = ambientTemp;
    }

    public void setMaxBatTemp(String maxBatTemp) {
        // The first call on a null field takes the value as is; later calls keep the higher
        // reading.
        this.maxBatTemp = maxTempString(this.maxBatTemp,maxBatTemp);
    }

    /**
     * Returns whichever of two numeric strings is larger. If either is null or empty, after wins,
     * even when after is the empty one, so an empty update clears a stored max. Example: before
     * "38.5" and after "40" give "40", and ties also give after. On a parse failure the floats
     * stay where parsing stopped. Before "38" with after "abc" compares 38 against 0.0 and returns
     * "38". An unparsable before leaves both at 0.0 and returns after.
     */
    public String maxTempString(String before, String after){
        String max = "";
        if (before==null || before.equals("") || after==null || after.equals("")){
            Log.d(TAG,"maxTempString: "+" is null");
            max=after;
        }else {
            float MFBefore = 0.0f;
            float MFAfter = 0.0f;
            try {
                MFBefore = Float.parseFloat(before);
                MFAfter = Float.parseFloat(after);
            }  catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if(MFBefore>MFAfter){
                max=before;
            } else{
                max=after;
            }
        }
        return max;
    }

    public void setMaxPhoneTemp(String maxPhoneTemp) {
        this.maxPhoneTemp = maxTempString(this.maxPhoneTemp,maxPhoneTemp);
    }

    public void setTemp(String temp) {
        this.temp = maxTempString(this.temp,temp);
    }

    public void setTOP5APP(String top5app) {
        this.TOP5APP = top5app;
    }

    public void setChildren(List<ResChildrenJson> children) {
        this.children = children;
    }

    public List<ResChildrenJson> getChildren() {
        return this.children;
    }
}
