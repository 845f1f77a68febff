/*
 * Holds one chart's identifier, version, type and payload as strings, mapped to JSON by Gson under
 * snake_case names with camelCase alternates. The payload setter rewrites nested-escaped JSON text
 * so that it is stored as plain embedded JSON.
 */
package com.oplus.postmanservice.protocol.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * 曲线数据
 */
public class ChartData implements Serializable {

    private final static String TAG = "ChartData";

    @SerializedName(value = "chart_id", alternate = "chartId")
    private String mChartId;
    @SerializedName(value = "chart_version", alternate = "chartVersion")
    private String mChartVersion;
    @SerializedName(value = "chart_type", alternate = "chartType")
    private String chartType;
    @SerializedName(value = "chart_data", alternate = "chartData")
    private String mChartData;

    public String getChartId() {
        return mChartId;
    }

    public void setChartId(String mChartId) {
        this.mChartId = mChartId;
    }

    public String getChartVersion() {
        return mChartVersion;
    }

    public void setChartVersion(String mChartVersion) {
        this.mChartVersion = mChartVersion;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public String getChartData() {
        return mChartData;
    }

    public void setChartData(String chartData) {
        // Unescapes again and again until no backslash is left, then removes the quotes around
        // embedded objects. For example, "{\"a\":1}" (quoted, with backslashes) becomes {"a":1}. A
        // null argument throws NullPointerException.
        while (chartData.indexOf('\\') >= 0) {
            chartData = StringEscapeUtils.unescapeJson(chartData);
        }
        this.mChartData = chartData.replaceAll("\"\\{", "{").replaceAll("\\}\"", "}");
    }
}
