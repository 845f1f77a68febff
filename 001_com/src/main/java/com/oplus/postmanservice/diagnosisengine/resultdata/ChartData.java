/*
 * Holds one chart's id, version, type and payload as strings, with Gson names that accept both
 * snake_case keys and camelCase alternates. Every accessor is a plain get or set except
 * setChartData, which turns a payload that arrived as escaped, quoted JSON text into inline JSON
 * before storing it.
 */
package com.oplus.postmanservice.diagnosisengine.resultdata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang3.StringEscapeUtils;

public class ChartData implements Serializable {
    private static final String TAG = "ChartData";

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

    public void setChartId(String chartId) {
        this.mChartId = chartId;
    }

    public String getChartVersion() {
        return mChartVersion;
    }

    public void setChartVersion(String chartVersion) {
        this.mChartVersion = chartVersion;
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

    /**
     * Example: {\"a\":\"{\\\"b\\\":1}\"} unescapes twice to {"a":"{"b":1}"}, then the two
     * replacements below give {"a":{"b":1}}. A null argument throws at indexOf.
     */
    public void setChartData(String chartData) {
        // Unescape repeatedly until no backslash is left
        while (chartData.indexOf(92) >= 0) {
            chartData = StringEscapeUtils.unescapeJson(chartData);
        }
        // These replacements drop the quotes that wrapped a nested object as a string, so it reads
        // as JSON structure.
        chartData = chartData.replaceAll("\"\\{", "{");
        chartData = chartData.replaceAll("\\}\"", "}");
        mChartData = chartData;
    }
}
