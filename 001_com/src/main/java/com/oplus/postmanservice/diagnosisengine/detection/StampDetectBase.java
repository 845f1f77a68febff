/*
 * Shared base for stamp detectors: subclasses implement detect over a list of stamp events and use
 * the helpers to append error and chart entries to a DiagnosisData and to record its result code.
 */
package com.oplus.postmanservice.diagnosisengine.detection;

import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.resultdata.ChartData;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;

import java.util.List;

public abstract class StampDetectBase {
    /**
     * Adds an error entry that carries only the error number, with no parameters.
     */
    protected void addErrorData(List<ErrorData> errors, String errorNo) {
        ErrorData errorData = new ErrorData();
        errorData.setErrorNo(errorNo);
        errors.add(errorData);
    }

    /**
     * Every chart gets the same fixed version and type; only the id and the data string vary.
     */
    protected void addChartData(List<ChartData> charts, String chartId, String chartData) {
        ChartData chart = new ChartData();
        chart.setChartId(chartId);
        chart.setChartVersion("V0.1");
        chart.setChartType("01");
        chart.setChartData(chartData);
        charts.add(chart);
    }

    /**
     * Stores the enum's code string, replacing any earlier result.
     */
    protected void setDiagnosisResult(DiagnosisData result, DiagnosisResult code) {
        result.setDiagnosisResult(code.getCode());
    }

    /**
     * Stamp detect
     *
     * @param stampList stampList
     * @param result    result
     */
    public abstract void detect(List<StampEvent> stampList, DiagnosisData result);
}
