/*
 * Base class for detections that publish their results. Subclasses pass a list of DiagnosisData, a
 * JSON array string or a device info list to the matching completion method. Each of these methods
 * first hands a JSON string to the optional test listener, then wraps the data in an object with a
 * command field and uploads it through ResultUploader. A null input only sends a fixed message to
 * the listener and uploads nothing. The IDetection lifecycle methods are empty defaults.
 */
package com.oplus.postmanservice.diagnosisengine;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.oplus.postmanservice.connector.result.ResultUploader;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.common.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseDetection implements IDetection {
    private static final String TAG = "BaseDetection";
    protected Context mContext;
    /**
     * Optional; every use checks it for null first, so results are still uploaded when no listener
     * is set.
     */
    private IDetectionTestListener mIDetectionTestListener;
    protected Handler mHandler;

    public BaseDetection() {
    }

    public BaseDetection(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    public void stopDetect() {
    }

    @Override
    public void start() {
    }

    @Override
    public void getIotInfo() {
    }

    @Override
    public void onDetectComplete(List<DiagnosisData> list) {
        if (list == null) {
            Log.e(TAG, "Diagnosis data is null");
            if (this.mIDetectionTestListener != null) {
                this.mIDetectionTestListener.detectionResult("\u8bca\u65ad\u7ed3\u679c\u4e3a\u7a7a");
            }
            return;
        }
        Gson gson = new Gson();
        // One Gson instance serializes the raw list for the listener and the wrapper for upload;
        // an empty list gives [] and is still uploaded.
        String json = gson.toJson(list);
        IDetectionTestListener iDetectionTestListener = this.mIDetectionTestListener;
        if (iDetectionTestListener != null) {
            iDetectionTestListener.detectionResult(json);
        }
        ResultData result = new ResultData();
        // Through the @SerializedName names, the upload reads
        // {"command":"mobile_detect_result","diag_data":[...]}, the same shape the string variant
        // builds by hand.
        result.setCommand("mobile_detect_result");
        result.setDiagData(list);
        JSONObject jsonObj = new JSONObject();
        try {
            // Round-tripping through Gson text turns the wrapper into an org.json object for
            // ResultUploader; on a JSONException only a log line is written, after the listener
            // has already been notified.
            jsonObj = new JSONObject(gson.toJson(result));
            ResultUploader.send(jsonObj, "1");
        } catch (JSONException e) {
            Log.e(TAG, "BaseDetection onDetectComplete json error" + e.toString());
        }
    }

    public void setDetectionTestListener(IDetectionTestListener iDetectionTestListener) {
        this.mIDetectionTestListener = iDetectionTestListener;
    }

    public void onDetectComplete(String jsonData) {
        if (jsonData == null) {
            Log.e(TAG, "Diagnosis data is null");
            if (this.mIDetectionTestListener != null) {
                this.mIDetectionTestListener.detectionResult("\u8bca\u65ad\u7ed3\u679c\u4e3a\u7a7a");
            }
            return;
        }
        IDetectionTestListener iDetectionTestListener = this.mIDetectionTestListener;
        if (iDetectionTestListener != null) {
            iDetectionTestListener.detectionResult(jsonData);
        }
        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            // jsonData must be a JSON array; an object or malformed text throws JSONException, so
            // the listener has seen the data but nothing is uploaded.
            jsonArray = new JSONArray(jsonData);
            json.put("command", "mobile_detect_result");
            json.put("diag_data", jsonArray);
            ResultUploader.send(json, "1");
        } catch (JSONException e) {
            Log.e(TAG, "BaseDetection onDetectComplete json error");
        }
    }

    @Override
    public String getVersionName() {
        return "1.0.0";
    }

    public void onMobileInfoChanged(List<Object> deviceInfoList) {
        if (deviceInfoList == null) {
            Log.e(TAG, "onMobileInfoChanged, deviceInfo is null");
            if (this.mIDetectionTestListener != null) {
                this.mIDetectionTestListener.detectionResult("\u8bbe\u5907\u4fe1\u606f\u4e3a\u7a7a");
            }
            return;
        }
        String resultStr = new Gson().toJson(deviceInfoList);
        IDetectionTestListener iDetectionTestListener = this.mIDetectionTestListener;
        if (iDetectionTestListener != null) {
            iDetectionTestListener.detectionResult(resultStr);
        }
        JSONObject jsonResponse = new JSONObject();
        try {
            jsonResponse.put("command", "iot_info_result");
            // The Gson output is parsed back into a JSONArray so it nests under iot_info_data as
            // an array rather than as a quoted string.
            jsonResponse.put("iot_info_data", new JSONArray(resultStr));
            ResultUploader.send(jsonResponse, "1");
            Log.d(TAG, "onMobileInfoChanged, jsonObject: " + jsonResponse);
        } catch (JSONException e) {
            Log.e(TAG, "onMobileInfoChanged, set result json error: " + e);
        }
    }

    /**
     * Upload wrapper for a diagnosis list; Gson writes the value names and also accepts Command
     * and DiagData when reading.
     */
    public static class ResultData implements Serializable {
        @SerializedName(alternate = {"Command"}, value = "command")
        private String mCommand;
        @SerializedName(alternate = {"DiagData"}, value = "diag_data")
        private List<DiagnosisData> mDiagData = new ArrayList();

        public String getCommand() {
            return this.mCommand;
        }

        public void setCommand(String command) {
            this.mCommand = command;
        }

        public List<DiagnosisData> getDiagData() {
            return this.mDiagData;
        }

        /**
         * Replaces the initial empty list with the caller's list, which may be null.
         */
        public void setDiagData(List<DiagnosisData> diagData) {
            this.mDiagData = diagData;
        }
    }
}
