/*
 * Holds one chart record that Gson binds from snake_case JSON keys. chart_data stays an unparsed
 * JsonArray, and missing keys leave null or 0.
 */
package com.oplus.postmanservice.diagnosisengine.bean;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

public class ChartInfo {

    @SerializedName("chart_type")
    public String mChartType;

    @SerializedName("chart_version")
    public int mChartVersion;

    @SerializedName("chart_id")
    public String mChartID;

    @SerializedName("chart_data")
    public JsonArray mChartData;

}
