/*
 * Eagerly created shared holder for one chart string; chartData holds the text "null", not a null
 * reference, until it is set.
 */
package com.oplus.postmanservice.charge.battery.detect;

public class ChargeRecordChart {
    public static ChargeRecordChart instance = new ChargeRecordChart();
    public String chartData = "null";

    public static ChargeRecordChart getInstance() {
        return instance;
    }

    public String getChartData() {
        return chartData;
    }

    public void setChartData(String chartData) {
        this.chartData = chartData;
    }
}
