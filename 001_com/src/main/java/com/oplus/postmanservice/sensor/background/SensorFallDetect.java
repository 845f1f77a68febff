/*
 * Builds the fall-detection diagnosis from stamp events stored under "221301". With no events, the
 * item is NORMAL with error number "t1". Otherwise it is REFERENCE with "t22130101" and gets a
 * chart whose data is a JSON array of the events' log objects, each with its "angle" turned into
 * degrees. Events whose log is empty, lacks an angle or has an unparsable angle are left out of
 * the chart but still make the result REFERENCE.
 */
package com.oplus.postmanservice.sensor.background;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.StampDbHelper;
import com.oplus.postmanservice.detect.result.ChartData;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SensorFallDetect {
    public static volatile SensorFallDetect instance;

    public static SensorFallDetect getInstance() {
        if (instance == null) {
            synchronized (SensorFallDetect.class) {
                if (instance == null) {
                    instance = new SensorFallDetect();
                }
            }
        }
        return instance;
    }

    public void detect(String diagnosisId, DiagnosisData diagnosisData) {
        Log.i("SensorFallDetect", "detect: diagnosisId = " + diagnosisId);
        diagnosisData.setItemNo(diagnosisId);
        ErrorData errorData = new ErrorData();
        Map<String, List<StampEvent>> stampEventMap = StampDbHelper.getStamps("221301");
        List<StampEvent> stampEventList = stampEventMap.get("221301");
        // A null list and an empty list both count as no recorded events.
        if (stampEventList == null || stampEventList.isEmpty()) {
            Log.i("SensorFallDetect", "detect: stampEventList is empty");
            errorData.setErrorNo("t1");
            diagnosisData.addErrorData(errorData);
            diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
            return;
        }
        Log.i("SensorFallDetect", "detect: stampEventList = " + Arrays.toString(stampEventList.toArray()));
        diagnosisData.setDiagnosisResult(DiagnosisResult.REFERENCE.getCode());
        errorData.setErrorNo("t22130101");
        diagnosisData.addErrorData(errorData);
        JsonArray jsonArray = new JsonArray();
        for (StampEvent stampEvent : stampEventList) {
            String json = stampEvent.getLogMap();
            if (TextUtils.isEmpty(json)) {
                continue;
            }
            // Each non-empty log must be a JSON object. Only NumberFormatException is caught
            // below, so parse errors here leave detect.
            JsonObject logObject = JsonParser.parseString(json).getAsJsonObject();
            if (logObject.has("angle")) {
                double angle;
                try {
                    // The value is read as a string and parsed, so a JSON number and a numeric
                    // string both work. The cast below drops any fractional part.
                    angle = Double.parseDouble(logObject.get("angle").getAsString());
                } catch (NumberFormatException e) {
                    Log.e("SensorFallDetect", "detect: NumberFormatException = " + e.getMessage());
                    continue;
                }
                long rawAngle = (long)angle;
                // 取低24位，右移12位（相当于除以4096），再减去偏移1800
                // 结果单位是0.1度，除以10得到角度值
                float result_value = ((((rawAngle & 0xFFFFFFL) >> 12) - 1800)/10.0f);
                // The default locale sets the decimal separator, so a German locale writes "45,0".
                String format_value = String.format(Locale.getDefault(), "%.1f", result_value);
                Log.i("SensorFallDetect", "detect: converted pitchAngle = " + result_value + ", formattedPitchAngle = " + format_value);
                // Replaces the raw angle in place, and the object keeps its other fields in the
                // chart.
                logObject.addProperty("angle", format_value);
                jsonArray.add(logObject);
            } else {
                Log.e("SensorFallDetect", "detect: not exist angle field");
            }
        }
        Log.i("SensorFallDetect", "detect: setChartData = " + jsonArray.toString());
        ChartData chartData = new ChartData();
        // Id, version and type are fixed strings. The data field holds the serialized array, which
        // is "[]" when every event was skipped.
        chartData.setChartId("221301");
        chartData.setChartVersion("V1.0");
        chartData.setChartType("00");
        chartData.setChartData(jsonArray.toString());
        diagnosisData.getCharts().add(chartData);
    }
}
