/*
 * Base for stamp detectors. Each subclass scans a list of stamp events in detect and records its
 * verdict in the shared DiagnosisData, using these helpers to append error and chart entries and
 * to set the result code.
 */
package com.oplus.postmanservice.diagnosisengine.wirelessdetection;

import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.resultdata.ChartData;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;

import java.util.List;

public abstract class StampDetectBase {
    /**
     * Must stay public with exactly these parameter types, because the handler finds it by
     * reflection as detect(List, DiagnosisData).
     */
    abstract public void detect(List<StampEvent> events, DiagnosisData diagnosisData);

    protected void addErrorData(List<ErrorData> errors, String errorId) {
        ErrorData errorData = new ErrorData();
        errorData.setErrorNo(errorId);
        errors.add(errorData);
    }

    protected void addErrorData(List<ErrorData> errors, ErrorData errorData) {
        errors.add(errorData);
    }

    /**
     * Builds a chart with the fixed version "V0.1" and type "01"; only the id and the data vary
     * between calls.
     */
    protected void addChartData(List<ChartData> charts, String chartId, String chartData) {
        ChartData chart = new ChartData();
        chart.setChartId(chartId);
        chart.setChartVersion("V0.1");
        chart.setChartType("01");
        chart.setChartData(chartData);
        charts.add(chart);
    }

    protected void addChartData(List<ChartData> charts, ChartData chartData) {
        charts.add(chartData);
    }

    protected void setDiagnosisResult(DiagnosisData diagnosisData, DiagnosisResult diagnosisResult) {
        diagnosisData.setDiagnosisResult(diagnosisResult.getCode());
    }
}
