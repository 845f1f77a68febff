/*
 * Collects call statistics as public counters and a reason tally, plus three JSON arrays of
 * per-event records. addChildren builds one record from a reason, a timestamp and a phenomenon,
 * and appends it to the array chosen by a CallCauseList type tag. Nothing in this class updates
 * the counters or mReasonCount; callers write them directly.
 */
package com.oplus.postmanservice.diagnosisengine.call;

import com.oplus.postmanservice.utils.DateUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallQualityData {

    public int mCallNumber = 0;
    public int mCallNumberMO = 0;
    public int mCallNumberMT = 0;

    public int mCallSuccessNumber = 0;
    public int mCallSuccessNumberMO = 0;
    public int mCallSuccessNumberMT = 0;

    public int mCallFailNumberMO = 0;
    public int mCallFailNumberMT = 0;

    public int mDropNumber = 0;

    public Map<String, Integer> mReasonCount = new HashMap<>();

    /**
     * Filled by the type switch in addChildren.
     */
    public JSONArray mMoFailChildren = new JSONArray();
    public JSONArray mMtFailChildren = new JSONArray();
    public JSONArray mDropChildren = new JSONArray();

    public void addChildren(String reason, String time, String phenomenon, int type) {
        // time must be the text of a long number. Long.parseLong throws NumberFormatException on
        // null or non-numeric input before any record is built.
        String timeMillis = DateUtils.timestampToTimeString(Long.parseLong(time));

        JSONObject json = new JSONObject();
        try {
            json.put("reason", reason);
            json.put("time", timeMillis);
            json.put("phenomenon", phenomenon);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // For example, type 2 (CAUSE_TYPE_MT_FAIL) appends to mMtFailChildren. A type other than
        // 1, 2 or 3 builds the record but stores it nowhere.
        switch (type) {
            case CallCauseList.CAUSE_TYPE_MO_FAIL:
                mMoFailChildren.put(json);
                break;

            case CallCauseList.CAUSE_TYPE_MT_FAIL:
                mMtFailChildren.put(json);
                break;

            case CallCauseList.CAUSE_TYPE_CALL_DROP:
                mDropChildren.put(json);
                break;
        }

    }

}
