/*
 * Base for stamp detectors: subclasses implement detect, and the helpers append chart entries
 * (version V0.1, type 01) and error entries to caller-owned lists and write a result code into
 * DiagnosisData.
 */
package com.oplus.postmanservice.wireless.wlan.detect;

import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.detect.result.ChartData;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;

import java.util.List;

public abstract class StampDetectBase {
    /**
     * Judges the stamp events of one configured stamp id into the diagnosis data.
     */
    public abstract void detect(List<StampEvent> events, DiagnosisData data);


    /***
     * add chart data
     * */
    public void addChartData(List<ChartData> chart, String chartId, String chartData) {
        ChartData mChartData = new ChartData();
        mChartData.setChartId(chartId);
        mChartData.setChartVersion("V0.1");
        mChartData.setChartType("01");
        mChartData.setChartData(chartData);
        chart.add(mChartData);
    }

    /***
     * add error data
     * */
    public void addErrorData(List<ErrorData> error, String reason) {
        ErrorData mErrorData = new ErrorData();
        mErrorData.setErrorNo(reason);
        error.add(mErrorData);
    }

    /***
     * add error data
     * */
    public void addErrorData(List<ErrorData> error, ErrorData mErrorData) {
        error.add(mErrorData);
    }

    /***
     * add chart data
     * */
    public void addChartData(List<ChartData> chart, ChartData mChartData) {
        chart.add(mChartData);
    }

    /***
     * setDiagnosisResult
     * */
    public void setDiagnosisResult(DiagnosisData stampdata, DiagnosisResult result) {
        stampdata.setDiagnosisResult(result.getCode());
    }
}
