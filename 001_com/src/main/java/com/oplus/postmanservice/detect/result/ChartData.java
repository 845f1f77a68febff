/*
 * Serializable holder of four chart strings, filled by Gson from JSON whose keys may be snake_case
 * or camelCase.
 */
package com.oplus.postmanservice.detect.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用于解析返回的对象
 */
public class ChartData implements Serializable {
    /**
     * Gson reads either chart_id or chartId into this field but always writes chart_id; the other
     * three fields follow the same rule.
     */
    @SerializedName(value = "chart_id", alternate = "chartId")
    private String mChartId;

    @SerializedName(value = "chart_type", alternate = "chartType")
    private String mChartType;

    @SerializedName(value = "chart_version", alternate = "chartVersion")
    private String mChartVersion;

    @SerializedName(value = "chart_data", alternate = "chartData")
    private String mChartData;

    public String getChartId() {
        return mChartId;
    }

    public String getChartType() {
        return mChartType;
    }

    public String getChartVersion() {
        return mChartVersion;
    }

    public String getChartData() {
        return mChartData;
    }

    public void setChartId(String chartId) {
        mChartId = chartId;
    }

    public void setChartType(String chartType) {
        mChartType = chartType;
    }

    public void setChartVersion(String chartVersion) {
        mChartVersion = chartVersion;
    }

    public void setChartData(String chartData) {
        mChartData = chartData;
    }
}
