/*
 * Collects one thermal diagnosis in a single process-wide instance and turns it into a list of
 * DiagnosisData. init empties the collected state. Detection records arrive through
 * addDetectionResultJson, and errors arrive through the live list from getErrorDataList.
 * createFinalResult, getDefaultResult or getResultList then build the result: they serialize the
 * records to JSON with a shared Gson and stamp item number "040201" and version "V1.1". All
 * callers share the same lists and objects held here.
 */
package com.oplus.postmanservice.heat.background;

import com.google.gson.Gson;
import com.oplus.postmanservice.detect.result.ChartData;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.heat.background.ThermalJsonClass.HeatDiagnosisContants;
import com.oplus.postmanservice.heat.background.ThermalJsonClass.ThermalResultJson;

import java.util.ArrayList;
import java.util.List;

public class ThermalDiagnosisResult {
    private final static Object M_LOCK = new Object();
    /**
     * volatile lets the unsynchronized first null check in getInstance see a fully built instance.
     */
    private static volatile ThermalDiagnosisResult sInstance = null;

    private List<ErrorData> mErrorDataList = null;
    private DiagnosisData mDiagnosisData = null;
    private List<DiagnosisData> mResultList = null;
    private ChartData mChartData = null;
    private List<ThermalResultJson> mDetectionResultJson = null;
    private Gson mGson = null;

    /*-----------------------------------------Base method-----------------------------------------*/
    private ThermalDiagnosisResult() {
        mErrorDataList = new ArrayList<>();
        mResultList = new ArrayList<>();
        mDiagnosisData = new DiagnosisData();
        mChartData = new ChartData();
        mDetectionResultJson = new ArrayList<>();
        mGson = HeatDiagnosisContants.mGson;
    }

    /**
     * The lock is taken only while no instance exists, and the second null check stops two threads
     * that both saw null from each creating one.
     */
    public static ThermalDiagnosisResult getInstance() {
        if (sInstance == null) {
            synchronized (M_LOCK) {
                if (sInstance == null) {
                    sInstance = new ThermalDiagnosisResult();
                }
            }
        }
        return sInstance;
    }


    public void addDetectionResultJson(ThermalResultJson detectionResultJson) {
        mDetectionResultJson.add(detectionResultJson);
    }

    /**
     * Each call appends the same mDiagnosisData object again, so two calls without init put it in
     * the list twice.
     */
    public void createFinalResult() {
        mDiagnosisData.setErrors(ThermalDiagnosisResult.getInstance().getErrorDataList());
        mChartData.setChartData(mGson.toJson(mDetectionResultJson));
        List<ChartData> charts = new ArrayList<>();
        mChartData.setChartId("040201");
        mDiagnosisData.setItemNo("040201");
        mDiagnosisData.setDiagnosisVersion("V1.1");

        charts.add(mChartData);
        mDiagnosisData.setCharts(charts);
        mResultList.add(mDiagnosisData);
    }

    /**
     * Sets the chart JSON but never attaches the chart to mDiagnosisData, adds an error numbered
     * "t3", and returns the live list.
     */
    public List<DiagnosisData> getDefaultResult() {
        mDiagnosisData.setErrors(mErrorDataList);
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
        mDiagnosisData.setErrors(mErrorDataList);
        // contains compares with equals, which avoids a second entry after createFinalResult has
        // already appended this object.
        if (!mResultList.contains(mDiagnosisData)) {
            mResultList.add(mDiagnosisData);
        }
        return mResultList;
    }

    /**
     * The lists are cleared in place, so any list handed out earlier is emptied too. The diagnosis
     * and chart objects are replaced, so objects returned before keep their contents.
     */
    public void init() {
        mErrorDataList.clear();
        mResultList.clear();
        mDetectionResultJson.clear();
        mDiagnosisData = new DiagnosisData();
        mChartData = new ChartData();
    }

    /**
     * createFinalResult later overwrites this chart's data and id.
     */
    public void setChartData(ChartData chartData) {
        mChartData = chartData;
    }

    public void setDiagnosisResult(String diagnosisResult) {
        mDiagnosisData.setDiagnosisResult(diagnosisResult);
    }
}
