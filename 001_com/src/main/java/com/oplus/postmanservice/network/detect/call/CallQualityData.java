/*
 * Accumulates call statistics in public mutable counters that other code writes directly. It also
 * collects per-event records as JSON objects sorted into normal, warning and error arrays.
 * addRecord is the only method: it formats the timestamp, builds a record and appends it to the
 * array chosen by type. None of the fields is synchronized.
 */
package com.oplus.postmanservice.network.detect.call;

import com.oplus.postmanservice.common.utils.DateUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallQualityData {
    public int mCallNumber = 0;
    public int successCount = 0;
    public int failureCount = 0;
    public int mDropNumber = 0;
    public int setupFailureCount = 0;

    public int noiseCount = 0;
    public int delayCount = 0;
    public int echoCount = 0;
    public int silenceCount = 0;

    /**
     * This is a raw HashMap; its key and value types are whatever the callers put in.
     */
    public Map phenomenonMap = new HashMap();

    // calls placed (MO) and received (MT), their successes and failures, and the calls that ended
    // normally
    public int mCallNumberMO = 0;
    public int mCallNumberMT = 0;
    public int mCallSuccessNumberMO = 0;
    public int mCallSuccessNumberMT = 0;
    public int mCallFailNumberMO = 0;
    public int mCallFailNumberMT = 0;
    public int mCallNormalNumber = 0;

    // failure reason -> number of calls that ended with it
    public Map mErrorReason = new HashMap();

    public JSONArray mNormalRecords = new JSONArray();
    public JSONArray mWarningRecords = new JSONArray();
    public JSONArray mErrorRecords = new JSONArray();

    // type, 1:general record, 2: warning record, 3: error record
    public void addRecord(String reason, String timeStamp, String phenomenon, int type) {
        // timeStamp must be a decimal long string. A null or non-numeric value throws
        // NumberFormatException before a record is built, so nothing is added.
        String time = DateUtils.timestampToTimeString(Long.parseLong(timeStamp));
        JSONObject record = new JSONObject();
        try {
            record.put("reason", reason);
            record.put("time", time);
            record.put("phenomenon", phenomenon);
        } catch (JSONException e) {
            // A JSONException is only printed, and the record, possibly missing its later keys, is
            // still filed below.
            e.printStackTrace();
        }
        switch (type) {
            case 1:
                mNormalRecords.put(record);
                break;
            case 2:
                mWarningRecords.put(record);
                break;
            case 3:
                mErrorRecords.put(record);
                break;
            // Any type other than 1, 2 or 3 builds the record and then discards it; type 0, for
            // example, leaves all three arrays unchanged.
            default:
                break;
        }
    }
}
