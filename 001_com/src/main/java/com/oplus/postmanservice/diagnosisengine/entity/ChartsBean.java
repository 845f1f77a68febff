/*
 * Holds one chart for Gson: the setters fill its fields, and Gson reads them by reflection under
 * their SerializedName keys, so renaming a Java field leaves the JSON unchanged.
 */
package com.oplus.postmanservice.diagnosisengine.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One chart of a third-party result: its points (entity.ChartData) under the keys of the result
 * protocol.
 */
public class ChartsBean {
    /**
     * Changing a SerializedName value changes the key the receiving side sees.
     */
    @SerializedName("chart_id")
    private String mChartId;
    @SerializedName("chart_version")
    private String mChartVersion;
    @SerializedName("chart_type")
    private String mChartType;
    @SerializedName("chart_data")
    private List<ChartData> mChartData;

    public void setChartId(String chartId) {
        mChartId = chartId;
    }

    public void setChartVersion(String chartVersion) {
        mChartVersion = chartVersion;
    }

    public void setChartType(String chartType) {
        mChartType = chartType;
    }

    public void setChartData(List<ChartData> chartData) {
        mChartData = chartData;
    }
}
