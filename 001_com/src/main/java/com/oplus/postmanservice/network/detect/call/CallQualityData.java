package com.oplus.postmanservice.network.detect.call;

import com.oplus.postmanservice.common.utils.DateUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallQualityData {
    public int totalCount = 0;
    public int successCount = 0;
    public int failureCount = 0;
    public int dropCount = 0;
    public int setupFailureCount = 0;

    public int noiseCount = 0;
    public int delayCount = 0;
    public int echoCount = 0;
    public int silenceCount = 0;

    public Map phenomenonMap = new HashMap();

    public JSONArray normalRecords = new JSONArray();
    public JSONArray warningRecords = new JSONArray();
    public JSONArray errorRecords = new JSONArray();

    // type, 1:general record, 2: warning record, 3: error record
    public void addRecord(String reason, String timeStamp, String phenomenon, int type) {
        // Long.parseLong throws NumberFormatException on a null or non-numeric timeStamp, before
        // any record is created or stored.
        String time = DateUtils.timestampToTimeString(Long.parseLong(timeStamp));
        JSONObject record = new JSONObject();
        try {
            record.put("reason", reason);
            record.put("time", time);
            record.put("phenomenon", phenomenon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (type) {
            case 1:
                normalRecords.put(record);
                break;
            case 2:
                warningRecords.put(record);
                break;
            case 3:
                errorRecords.put(record);
                break;
            default:
                break;
        }
    }
}
