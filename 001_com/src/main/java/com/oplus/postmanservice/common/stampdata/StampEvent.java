/*
 * One stored event record with its log payload kept as JSON text. Each stored field has a matching
 * column name constant. The payload can be read three ways: as the raw string, as a fresh
 * JSONObject built on each call, or as a Gson-built map that is parsed once and then reused.
 */
package com.oplus.postmanservice.common.stampdata;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.common.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StampEvent {
    /**
     * Column names matching the fields: _id to mId, timestamp to mTimeStamp, and so on; the parsed
     * map has no column.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_EVENT_ID = "eventid";
    public static final String COLUMN_LOG_MAP = "logmap";
    public static final String COLUMN_DAY_NO = "dayno";
    public static final String COLUMN_HOUR = "hour";
    /**
     * the ota version corresponding to this record
     */
    public static final String COLUMN_OTA_VERSION = "otaversion";
    private static final String TAG = "StampEvent";
    private String mTimeStamp;
    private String mEventId;
    private String mLogMap;
    private String mDayNo;
    private String mOtaVersion;
    private String mHour;
    private int mId;
    /**
     * Filled by the first getLogMapObject call or by setLogMapObject; setLogMap leaves it as it
     * is.
     */
    private Map<String, Object> mLogMapObject;

    /**
     * Copies the seven column fields but not the parsed map, so the copy parses mLogMap again on
     * first use.
     */
    public StampEvent copy() {
        StampEvent newObj = new StampEvent();
        newObj.mTimeStamp = mTimeStamp;
        newObj.mEventId = mEventId;
        newObj.mLogMap = mLogMap;
        newObj.mDayNo = mDayNo;
        newObj.mOtaVersion = mOtaVersion;
        newObj.mHour = mHour;
        newObj.mId = mId;
        return newObj;
    }

    public String getDayNo() {
        return mDayNo;
    }

    public String getEventId() {
        return mEventId;
    }

    public String getHour() {
        return mHour;
    }

    public int getId() {
        return mId;
    }

    public String getLogMap() {
        return mLogMap;
    }

    /**
     * Builds a new JSONObject on every call; text that is not valid JSON is logged and gives null
     * instead of an exception.
     */
    public JSONObject getLogMapJson() {
        try {
            return new JSONObject(mLogMap);
        } catch (JSONException e) {
            Log.e(TAG, "getLogMapJson() ", e);
        }
        return null;
    }

    /**
     * Unlike getLogMapJson, a Gson parse error is not caught here. With Object values, Gson turns
     * JSON numbers into Double, so {"n":1} yields 1.0. A null result is not kept, so the next call
     * parses again.
     */
    public Map<String, Object> getLogMapObject() {
        if (mLogMapObject == null) {
            Gson gson = new Gson();
            mLogMapObject = gson.fromJson(mLogMap, new TypeToken<HashMap<String, Object>>() {
            }.getType());
        }
        return mLogMapObject;
    }

    public String getOtaVersion() {
        return mOtaVersion;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public void setDayNo(String dayNo) {
        mDayNo = dayNo;
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    public void setHour(String hour) {
        mHour = hour;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setLogMap(String logMap) {
        mLogMap = logMap;
    }

    public void setLogMapObject(Map<String, Object> logMapObject) {
        mLogMapObject = logMapObject;
    }

    public void setOtaVersion(String otaVersion) {
        mOtaVersion = otaVersion;
    }

    public void setTimeStamp(String timeStamp) {
        mTimeStamp = timeStamp;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("StampEvent {");
        builder.append("mTimeStamp='").append(mTimeStamp);
        builder.append(", mEventId='").append(mEventId);
        builder.append(", mLogMap='").append(mLogMap);
        builder.append(", mDayNo='").append(mDayNo);
        builder.append(", mOtaVersion='").append(mOtaVersion);
        builder.append(", mHour='").append(mHour);
        builder.append("}");
        return builder.toString();
    }
}
