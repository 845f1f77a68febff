package com.oplus.postmanservice.diagnosisengine.stampdata;

import com.oplus.postmanservice.common.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one stamp record as raw strings; the setters neither parse nor validate their input.
 */
public class StampEvent {
  private static final String TAG = "StampEvent";
  /**
   * Column name constants for the record's fields, one per field.
   */
  public static final String COLUMN_TIMESTAMP = "timestamp";
  public static final String COLUMN_EVENT_ID = "eventid";
  public static final String COLUMN_LOG_MAP = "logmap";
  public static final String COLUMN_DAY_NO = "dayno";
  public static final String COLUMN_HOUR = "hour";
  public static final String COLUMN_OTA_VERSION ="otaversion";

  private String mTimeStamp;
  private String mEventId;
  private String mLogMap;
  private String mDayNo;
  private String mHour;
  private String mOtaVersion;


  public String getDayNo() {
    return mDayNo;
  }

  public void setDayNo(String dayNo) {
    mDayNo = dayNo;
  }

  public String getOtaVersion() {
    return mOtaVersion;
  }

  public void setOtaVersion(String otaVersion) {
    mOtaVersion = otaVersion;
  }

  /**
   * Set time stamp.
   * @param timeStamp Time stamp.
   */
  public void setTimeStamp(String timeStamp){
    mTimeStamp = timeStamp;
  }

  /**
   * Get time stamp.
   * @return Time stamp.
   */
  public String getTimeStamp(){
    return mTimeStamp;
  }

  /**
   * Set event ID.
   * @param eventId Event ID.
   */
  public void setEventId(String eventId){
    mEventId = eventId;
  }

  /**
   * Get event ID.
   * @return Event ID.
   */
  public String getEventId(){
    return mEventId;
  }

  /**
   * Set log map.
   * @param logMap Log map.
   */
  public void setLogMap(String logMap){
    mLogMap = logMap;
  }

  /**
   * Get log map.
   * @return Log map.
   */
  public String getLogMap(){
    return mLogMap;
  }

  /**
   * Get the log map of the JSON type.
   * @return log map
   */
  public JSONObject getLogMapJson(){
    try {
      return new JSONObject(mLogMap);
    }catch (JSONException e) {
      // Malformed JSON is logged and the method returns null, so callers must check for null.
      Log.e(TAG, "getLogMapJson() ", e);
    }
    return null;
  }

  public String getHour() {
    return mHour;
  }

  public void setHour(String hour) {
    mHour = hour;
  }
}
