/*
 * Counts the stamp records of one diagnosis item by day and turns each day whose count exceeds the
 * item's threshold into an error entry and a chart entry on the given DiagnosisData. The
 * DiagnosisItem given at construction supplies the item key, the threshold and the stamp
 * definition. detect reads stamps through StampDbHelper, parses each record's JSON log map with
 * Gson, and sets the result code last.
 */
package com.oplus.postmanservice.camera.detect;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.camera.bean.DiagnosisItem;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.StampDbHelper;
import com.oplus.postmanservice.detect.result.ChartData;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基于埋点数据的检测
 */
public class DetectCameraStampBase {
    private final String TAG = this.getClass().getName();

    private final DiagnosisItem mDiagnosisItem;

    public DetectCameraStampBase(DiagnosisItem diagnosisItem) {
        mDiagnosisItem = diagnosisItem;
    }

    /**
     * 检测
     *
     * @param diagnosisData diagnosisData 记录检测信息
     */
    public void detect(DiagnosisData diagnosisData) {
        // 设置诊断项编号
        diagnosisData.setItemNo(mDiagnosisItem.getKey());
        // 设置诊断项版本
        diagnosisData.setDiagnosisVersion("v1.1");

        // 获取 error list
        List<ErrorData> errorList = diagnosisData.getErrors();
        // 获取 chart list
        List<ChartData> chartList = diagnosisData.getCharts();

        // 读取 BuryPoint 项信息
        String buryPointKey = mDiagnosisItem.getBuryPoint().getKey();
        // Requires the item to have a bury point set; its key, tag and errNo drive the lookup, the
        // filter and the labels below.
        String tag = mDiagnosisItem.getBuryPoint().getTag();
        String errNo = mDiagnosisItem.getBuryPoint().getErrNo();
        // 创建 error data
        ErrorData errorData = new ErrorData();
        // 创建 chart data
        ChartData chartData = new ChartData();

        // 设置 errno
        errorData.setErrorNo(errNo);
        // 设置 chart id
        chartData.setChartId(errNo);

        // 从数据库中读取信息
        Map<String, List<StampEvent>> stampMap = StampDbHelper.getStamps(buryPointKey);
        // dayNo 为 key , 次数为 value
        Map<String, Integer> dayCountMap = new HashMap<>();
        Gson gson = new Gson();
        // Relies on the returned map holding a list under buryPointKey. A stamp adds one to its
        // dayNo count only if its log map has a non-null value under the tag; that value is cast
        // to String.
        for (StampEvent item : stampMap.get(buryPointKey)) {
            // 获取 dayNo
            String dayNo = item.getDayNo();
            // 解析 json 为 HashMap
            Map<String, Object> middleMap =
                    gson.fromJson(item.getLogMap(), new TypeToken<HashMap<String, Object>>(){}.getType());

            // A record whose log map parses to null stops the whole detection with result code
            // "3", and no errors or charts are added.
            if (middleMap == null) {
                diagnosisData.setDiagnosisResult("3");
                Log.e(TAG, "logMap is null");
                return;
            }
            // 获取 tag
            String tagValue = (String) middleMap.get(tag);
            if (tagValue == null) {
                continue;
            }

            if (dayCountMap.get(dayNo) == null) {
                dayCountMap.put(dayNo, 1);
            } else {
                dayCountMap.put(dayNo, dayCountMap.get(dayNo) + 1);
            }
        }

        // 遍历 Map
        for (Map.Entry<String, Integer> entry : dayCountMap.entrySet()) {
            int value = entry.getValue();
            // Only counts strictly above the threshold are reported. With thresh 2, a dayNo seen 3
            // times yields params ["3"] and a one-element JSON array with that dayNo as "date" and
            // "3" as "value"; a dayNo seen 2 times yields nothing. HashMap iteration gives the
            // added entries no fixed day order.
            if (value > mDiagnosisItem.getThresh()) {
                String[] params = new String[1];
                params[0] = String.valueOf(value);

                Map<String, String> infoMap = new HashMap<>();
                infoMap.put("date", entry.getKey());
                infoMap.put("value", String.valueOf(value));

                // 设置 errorData 信息
                errorData = new ErrorData();
                errorData.setErrorNo(errNo);
                errorData.setParams(params);

                // 设置 chart 信息
                chartData = new ChartData();
                chartData.setChartId(errNo);
                chartData.setChartData(gson.toJson(Collections.singleton(infoMap)));

                // 保存数据
                errorList.add(errorData);
                chartList.add(chartData);
            }
        }

        // 设置诊断结果
        if (chartData.getChartData() == null) { // 所有日期统计数据都没有超过阈值，设置诊断结果为"正常"
            // chartData still refers to the object built before the loop unless some day went over
            // the threshold, in which case it is the last filled chart; only that filled payload
            // leads to the abnormal branch.
            diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
        } else { // 设置诊断结果为"异常"
            diagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
        }
    }
}
