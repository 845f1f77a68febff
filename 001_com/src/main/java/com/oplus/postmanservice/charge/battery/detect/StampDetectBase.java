/*
 * Base for stamp detectors: subclasses fill a diagnosis from stamp events, and addChart appends a
 * chart to a list.
 */
package com.oplus.postmanservice.charge.battery.detect;

import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.detect.result.ChartData;
import com.oplus.postmanservice.detect.result.DiagnosisData;

import java.util.List;

public abstract class StampDetectBase {
    /**
     * Reads the item's stamp events into diagnosisData (ChargeDetectHandler calls it by name).
     */
    public abstract void detect(List<StampEvent> stampEvents, DiagnosisData diagnosisData);

    /**
     * Builds a ChartData with version "V0.1", type "01" and the given id and data, and appends it
     * to the caller's list.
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
