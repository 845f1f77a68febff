/*
 * Gives detectors shared helpers that fill result objects. One helper appends an error entry
 * carrying a code, one appends a chart entry with a fixed version and type, and one writes a
 * result's code into a DiagnosisData. Each helper creates a new object and adds it to, or sets it
 * on, the caller's container.
 */
package com.oplus.postmanservice.diagnosisengine.detectPoint;

import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.resultdata.ChartData;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;

import java.util.List;

public abstract class StampDetectBase {

    /**
     * @param errorNoList 错误集合
     * @param errorCode   错误代码
     * @description 用于填充ErrorData的errorNo
     */
    protected void addErrorData(List<ErrorData> errorNoList, String errorCode) {
        // Each call appends a new entry, so passing the same code twice produces two entries.
        ErrorData errorNo = new ErrorData();
        errorNo.setErrorNo(errorCode);
        errorNoList.add(errorNo);
    }

    /**
     * @param chartDataList 图表数据集合
     * @param chartId       图表id
     * @param chartData     图表数据
     * @description 用于填充ChartData
     */
    protected void addChartData(List<ChartData> chartDataList, String chartId, String chartData) {
        ChartData chart = new ChartData();
        chart.setChartId(chartId);
        // Version and type are constants, so every chart built here carries the same two values;
        // only the id and data vary.
        chart.setChartVersion("V0.1");
        chart.setChartType("01");
        chart.setChartData(chartData);
        chartDataList.add(chart);
    }


    /**
     * @param diagnosisData   诊断数据
     * @param diagnosisResult 诊断结果
     * @description 用于设置诊断结果
     */
    protected void setDiagnosisResult(DiagnosisData diagnosisData, DiagnosisResult diagnosisResult) {
        // Only the enum's code is stored, not the enum itself.
        diagnosisData.setDiagnosisResult(diagnosisResult.getCode());
    }

}
