/*
 * Holds the one thermal diagnosis result shared by all callers. Per-day ThermalResultJson entries
 * are appended while detection runs. createFinalResult or getDefaultResult then serializes them
 * with Gson into chart data and appends the DiagnosisData to the result list. init() clears the
 * lists and replaces the data objects for a new run.
 */
package com.oplus.postmanservice.diagnosisengine;

import com.google.gson.Gson;
import com.oplus.postmanservice.diagnosisengine.ThermalJsonClass.HeatDiagnosisContants;
import com.oplus.postmanservice.diagnosisengine.ThermalJsonClass.ThermalResultJson;
import com.oplus.postmanservice.diagnosisengine.resultdata.ChartData;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;

import java.util.ArrayList;
import java.util.List;

public class ThermalDiagnosisResult {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile ThermalDiagnosisResult sInstance = null;
    private List<ErrorData> mErrorDataList = null;
    private DiagnosisData mDiagnosisData = null;
    private List<DiagnosisData> mResultList = null;
    private ChartData mChartData = null;
    private List<ThermalResultJson> mDetectionResultJson = null;
    private static final Object mLock = new Object();
    private Gson mGson = null;

    private ThermalDiagnosisResult() {
        mErrorDataList = new ArrayList<ErrorData>();
        mResultList = new ArrayList<DiagnosisData>();
        mDiagnosisData = new DiagnosisData();
        mChartData = new ChartData();
        mDetectionResultJson = new ArrayList<ThermalResultJson>();
        mGson = HeatDiagnosisContants.mGson;
    }

    public static ThermalDiagnosisResult getInstance() {
        if (sInstance == null) {
            synchronized (mLock) {
                if (sInstance == null) {
                    sInstance = new ThermalDiagnosisResult();
                }
            }
        }
        return sInstance;
    }

    public List<DiagnosisData> getDefaultResult() {
        mDiagnosisData.setErrors(mErrorDataList);
        // Unlike createFinalResult, no chart id is set and the chart is not attached to the
        // DiagnosisData; with nothing collected, Gson writes "[]" for the empty list.
        mChartData.setChartData(mGson.toJson(mDetectionResultJson));
        mDiagnosisData.setItemNo("040201");
        mDiagnosisData.setDiagnosisVersion("V1.1");
        ErrorData errorData = new ErrorData();
        errorData.setErrorNo("t3");
        mDiagnosisData.addErrorData(errorData);
        mResultList.add(mDiagnosisData);
        return mResultList;
    }

    public List<ErrorData> getErrorDataList() {
        return mErrorDataList;
    }

    public List<DiagnosisData> getResultList() {
        // Each call appends the current DiagnosisData once more, and the returned list is the live
        // field, not a copy.
        mDiagnosisData.setErrors(mErrorDataList);
        mResultList.add(mDiagnosisData);
        return mResultList;
    }

    public void setChartData(ChartData chartData) {
        // A chart set here is the one createFinalResult later fills, overwriting its data and id.
        mChartData = chartData;
    }

    public void setDiagnosisResult(String result) {
        mDiagnosisData.setDiagnosisResult(result);
    }

    public void addDetectionResultJson(ThermalResultJson resultJson) {
        mDetectionResultJson.add(resultJson);
    }

    public void createFinalResult() {
        // getInstance() returns this same object, so this is the list already held in
        // mErrorDataList.
        mDiagnosisData.setErrors(ThermalDiagnosisResult.getInstance().getErrorDataList());
        // All per-day entries collected so far are serialized together into one JSON array string.
        mChartData.setChartData(mGson.toJson(mDetectionResultJson));
        List<ChartData> chartDatas = new ArrayList<ChartData>();
        mChartData.setChartId("040201");
        mDiagnosisData.setItemNo("040201");
        mDiagnosisData.setDiagnosisVersion("V1.1");
        chartDatas.add(mChartData);
        mDiagnosisData.setCharts(chartDatas);
        mResultList.add(mDiagnosisData);
    }

    public void init() {
        // The list objects are cleared in place, so a list returned earlier by getResultList is
        // emptied too; DiagnosisData and ChartData are replaced instead, leaving ones handed out
        // before untouched.
        mErrorDataList.clear();
        mResultList.clear();
        mDetectionResultJson.clear();
        mDiagnosisData = new DiagnosisData();
        mChartData = new ChartData();
    }
}
