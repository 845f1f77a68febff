/*
 * Holds one chart of a diagnosis result as a Gson-mapped, Serializable bean with a type, an id, a
 * version and an untyped list of data. Gson reads each field from its snake_case key or from the
 * alternate name, but writes only the snake_case key.
 */
package com.oplus.postmanservice.resultdata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 诊断结果charts
 */
public class Charts implements Serializable {
    @SerializedName(value = "chart_type", alternate = {"ChartType"})
    private String mChartType;

    /**
     * Elements are typed as Object, so Gson fills them with its generic values (maps, lists,
     * strings, doubles, booleans) rather than a fixed class.
     */
    @SerializedName(value = "chart_data", alternate = {"ChartData"})
    private List<Object> mChartData;

    /**
     * The alternate key is "CharId" exactly as written, so JSON with "ChartId" is not mapped to
     * this field.
     */
    @SerializedName(value = "chart_id", alternate = {"CharId"})
    private String mChartId;

    @SerializedName(value = "chart_version", alternate = {"ChartVersion"})
    private String mChartVersion;

    public String getChartType() {
        return mChartType;
    }

    public List<Object> getChartData() {
        return mChartData;
    }

    public String getChartId() {
        return mChartId;
    }

    public String getChartVersion() {
        return mChartVersion;
    }

    public void setChartType(String chartType) {
        mChartType = chartType;
    }

    public void setChartData(List<Object> chartData) {
        mChartData = chartData;
    }

    public void setChartId(String chartId) {
        mChartId = chartId;
    }

    public void setChartVersion(String chartVersion) {
        mChartVersion = chartVersion;
    }
}
