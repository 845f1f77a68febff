package com.oplus.postmanservice.charge.battery.detect;

import com.oplus.postmanservice.detect.result.ChartData;

import java.util.List;

public abstract class StampDetectBase {
    /**
     * Appends a chart with fixed version "V0.1" and type "01" to the caller's list.
     */
    public void addChart(List list, String chartId, String chartData) {
        ChartData chartData2 = new ChartData();
        chartData2.setChartId(chartId);
        chartData2.setChartVersion("V0.1");
        chartData2.setChartType("01");
        chartData2.setChartData(chartData);
        list.add(chartData2);
    }
}
