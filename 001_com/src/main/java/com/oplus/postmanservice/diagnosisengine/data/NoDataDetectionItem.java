/*
 * Diagnoses mobile data outages from stamped events: performDetection groups the 053202 events by
 * day and counts, per day, those with a manually added APN, a bad signal or a limited state, while
 * any 053700 event sets mIsModemCrash. Days above 16 events are graded, and the counts of graded
 * days pick a result under item 050712 with one error record and one chart of daily counts. The
 * private error builders read mIsModemCrash, so they rely on performDetection having set it first.
 */
package com.oplus.postmanservice.diagnosisengine.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oplus.postmanservice.diagnosisengine.DetectionItem;
import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.resultdata.ChartData;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoDataDetectionItem extends DetectionItem {

    /**
     * Keys for walking each event's log JSON: content holds a NO_DATA_FLOW_ERROR_START object
     * whose keyParameter carries the APN and limit flags, while signal and rat sit at the top
     * level of the log.
     */
    private static final String LOG_KEY_CAUSE = "NO_DATA_FLOW_ERROR_START";
    private static final String LOG_KEY_APN_MANUAL_ADD = "isPerferApnManualAdd";
    private static final String LOG_KEY_KEY_PARM = "keyParameter";
    private final static String LOG_KEY_CONTENT = "content";
    private final static String LOG_KEY_IS_LIMIT_STATE = "isLimitState";
    private final static String LOG_KEY_SIGNAL = "signal";
    private final static String LOG_KEY_RAT = "rat";

    private static final String TAG = "NoDataDetection";
    private static final String NETWORK_ISSUE = "net";
    private static final String MOBILE_ISSUE = "mobile";
    /**
     * Set from the 053700 list at the start of each performDetection call and read by the error
     * builders to choose an error type.
     */
    private boolean mIsModemCrash = false;

    /**
     * Adds the two event IDs this item uses; performDetection looks up exactly these keys in its
     * map.
     */
    public NoDataDetectionItem() {
        mDetectionIds.add("053202");
        mDetectionIds.add("053700");
    }

    @Override
    public DiagnosisData performDetection(Map<String, List<StampEvent>> stampedEventsMap) {
        DiagnosisData diagnosisData = new DiagnosisData();
        ArrayList<DayOccuredTimesInfo> dayOccuredTimesInfoList = new ArrayList<DayOccuredTimesInfo>();
        JSONArray jsonArray = new JSONArray();
        int abnormalTypeOneTimes = 0;//days with more than 16 and at most 30 no data events
        int abnormalTypeTwoTimes = 0;//days with more than 30 no data events
        int apnAbnormalTimes = 0;// days where most events had a manually added APN
        int badSignalAbnormalTimes = 0;//days where most events had a bad signal
        int limiteAbnormalTimes = 0;//days where most events were in limited state
        List<StampEvent> noNetworkEvents = stampedEventsMap.get("053202");
        List<StampEvent> modemCrashEvents = stampedEventsMap.get("053700");
        if (modemCrashEvents != null && modemCrashEvents.size() != 0) {
                Log.i(TAG, " Has modem crash");
                mIsModemCrash = true;
        }else {
            Log.i(TAG, " No modem crash");
            mIsModemCrash = false;
        }
        for (StampEvent event : noNetworkEvents) {
            JSONObject logJSON = JSON.parseObject(event.getLogMap());
            JSONObject valueJSON = JSON.parseObject(logJSON.getJSONObject(LOG_KEY_CONTENT).toString());
            JSONObject type3JSON = JSON.parseObject(valueJSON.getJSONObject(LOG_KEY_CAUSE).toString());
            JSONObject contentJSON = type3JSON.getJSONObject(LOG_KEY_KEY_PARM);
            // The first comma-separated field of the signal string is taken as the level, so
            // "-117,3" gives -117; a non-numeric field throws NumberFormatException.
            int level = Integer.parseInt(logJSON.getString(LOG_KEY_SIGNAL).split(",")[0]);
            boolean dateExists = false;
            // Linear scan of the days seen so far; a matching date adds this event to that day's
            // tallies instead of creating a new entry.
            for (DayOccuredTimesInfo dayGPSInfo : dayOccuredTimesInfoList) {
                // The current log and the previous log are at the same date.
                if (event.getDayNo().equals(dayGPSInfo.mDate)) {
                    dayGPSInfo.mTimes += 1;
                    if (contentJSON != null &&
                            contentJSON.getString(LOG_KEY_APN_MANUAL_ADD).equals("true")) {
                        dayGPSInfo.mApnManualAddTimes += 1;
                    }

                    // A rat below 3 counts as bad signal whatever the level; otherwise the level
                    // must be at most -115, so rat 5 with -118 counts and rat 5 with -110 does
                    // not.
                    if(logJSON.getInteger(LOG_KEY_RAT) < 3){
                        dayGPSInfo.mBadSignalTimes += 1;
                      }else if(level <= -115){
                        dayGPSInfo.mBadSignalTimes += 1;
                      }
                      if(contentJSON != null && contentJSON.getString(LOG_KEY_IS_LIMIT_STATE).equals("true")){
                        dayGPSInfo.mIsLimiteTimes += 1;
                      }

                    dateExists = true;
                }
            }

            // The current log and the previous log are at different date.
            if (!dateExists) {
                String eventDate = event.getDayNo();
                int apnState = 0;
                int badSignalState = 0;
                int isLimiteState = 0;
                if (contentJSON != null &&
                        contentJSON.getString(LOG_KEY_APN_MANUAL_ADD).equals("true")) {
                    apnState = 1;
                }

                if(logJSON.getInteger(LOG_KEY_RAT) < 3){
                    badSignalState = 1;
                  }else if(level <= -115){
                    badSignalState = 1;
                  }
                if(contentJSON != null && contentJSON.getString(LOG_KEY_IS_LIMIT_STATE).equals("true")){
                    isLimiteState = 1;
                  }
                dayOccuredTimesInfoList.add(new DayOccuredTimesInfo(eventDate,
                        1, apnState, badSignalState, isLimiteState));
            }
            // Overwritten on every event, so the diagnosis carries the OTA version of the last
            // event in the list.
            diagnosisData.setDiagnosisVersion(event.getOtaVersion());
        }

        // Each day adds one chart point with its date and event count, in the order days were
        // first seen, whether or not the day is graded.
        for (DayOccuredTimesInfo dayOccuredTimesInfo : dayOccuredTimesInfoList) {
            JSONObject chartDataItem = new JSONObject();
            chartDataItem.put("date", dayOccuredTimesInfo.mDate);
            chartDataItem.put("value", dayOccuredTimesInfo.mTimes);
            jsonArray.add(chartDataItem);

            // Days with 17 to 30 events are type one, days above 30 are type two, and 16 or fewer
            // are not graded. A cause counts for a day when at least 80% of its events had it, so
            // a 20-event day needs 16.
            if (dayOccuredTimesInfo.mTimes > 16 && dayOccuredTimesInfo.mTimes <= 30) {
                abnormalTypeOneTimes++;
                if (dayOccuredTimesInfo.mApnManualAddTimes >= dayOccuredTimesInfo.mTimes * 0.8) {
                    apnAbnormalTimes++;
                }
                if(dayOccuredTimesInfo.mBadSignalTimes >= dayOccuredTimesInfo.mTimes * 0.8){
                  badSignalAbnormalTimes++;
                }
                if(dayOccuredTimesInfo.mIsLimiteTimes >= dayOccuredTimesInfo.mTimes * 0.8){
                  limiteAbnormalTimes++;
                }
            } else if (dayOccuredTimesInfo.mTimes > 30) {
                abnormalTypeTwoTimes++;
                if (dayOccuredTimesInfo.mApnManualAddTimes >= dayOccuredTimesInfo.mTimes * 0.8) {
                    apnAbnormalTimes++;
                }
                if(dayOccuredTimesInfo.mBadSignalTimes >= dayOccuredTimesInfo.mTimes * 0.8){
                  badSignalAbnormalTimes++;
                }
                if(dayOccuredTimesInfo.mIsLimiteTimes >= dayOccuredTimesInfo.mTimes * 0.8){
                  limiteAbnormalTimes++;
                }
            }
        }
        String chartDataStr = jsonArray.toString();
        diagnosisData.setItemNo("050712");
        // Branches are tried in order and the first match wins: APN, then bad signal, then limited
        // state, each needing 3 or more days. Fewer than three graded days gives NORMAL; otherwise
        // the last two branches split on whether type-two days number under 3, so every call sets
        // a result and one chart.
        if (abnormalTypeOneTimes + abnormalTypeTwoTimes < 3) {
            setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
            diagnosisData.addErrorData(getPassErrorsData("t0"));
            diagnosisData.addChartData(getChartData("05071201", chartDataStr));
        } else if (abnormalTypeOneTimes + abnormalTypeTwoTimes >= 3 && apnAbnormalTimes >= 3) {
            setDiagnosisResult(diagnosisData, DiagnosisResult.ABNORMAL);
            diagnosisData.addErrorData(getApnErrorsData("t05071201", "0210"));
            diagnosisData.addChartData(getChartData("05071201", chartDataStr));
        } else if(abnormalTypeOneTimes + abnormalTypeTwoTimes >= 3 && badSignalAbnormalTimes >= 3){
          setDiagnosisResult(diagnosisData, DiagnosisResult.ABNORMAL);
          diagnosisData.addErrorData(getErrorsTypeData("t05071203"));
          diagnosisData.addChartData(getChartData("05071201", chartDataStr));
        } else if(abnormalTypeOneTimes + abnormalTypeTwoTimes >= 3 && limiteAbnormalTimes >= 3){
          setDiagnosisResult(diagnosisData, DiagnosisResult.ABNORMAL);
          diagnosisData.addErrorData(getErrorsTypeData("t05071202"));
          diagnosisData.addChartData(getChartData("05071201", chartDataStr));
        } else if(abnormalTypeOneTimes + abnormalTypeTwoTimes >= 3 && abnormalTypeTwoTimes < 3){
          setDiagnosisResult(diagnosisData, DiagnosisResult.ABNORMAL);
          diagnosisData.addErrorData(getErrorsTypeData("t05071102"));
          diagnosisData.addChartData(getChartData("05071201", chartDataStr));
        } else if (abnormalTypeTwoTimes >= 3) {
            setDiagnosisResult(diagnosisData, DiagnosisResult.ABNORMAL);
            diagnosisData.addErrorData(getErrorsTypeData("t05071103", MOBILE_ISSUE));
            diagnosisData.addChartData(getChartData("05071201", chartDataStr));
        }
        // Cleared only after all error data is built, since the builders read it; the next call
        // sets it again from its own map.
        mIsModemCrash = false;
        return diagnosisData;
    }

    /**
     * Per-day tallies: total events, and how many of them had a manually added APN, a bad signal
     * or a limited state.
     */
    private class DayOccuredTimesInfo {
        public String mDate;
        public int mTimes;
        public int mApnManualAddTimes;
        public int mBadSignalTimes;
        public int mIsLimiteTimes;
        public DayOccuredTimesInfo(String date, int times, int apnManualAddTimes,
                                   int badSignalTimes, int isLimiteTimes) {
            mDate = date;
            mTimes = times;
            mApnManualAddTimes = apnManualAddTimes;
            mBadSignalTimes = badSignalTimes;
            mIsLimiteTimes = isLimiteTimes;
        }
    }

    /**
     * Wraps the daily-count JSON array string in a chart record with fixed version V0.1 and type
     * 00.
     */
    private ChartData getChartData(String chartId, String chartDataStr) {
        Log.i(TAG, " ChartId:" + chartId + ",chartDataStr: " + chartDataStr);
        ChartData chartData = new ChartData();
        chartData.setChartId(chartId);
        chartData.setChartVersion("V0.1");
        chartData.setChartType("00");
        chartData.setChartData(chartDataStr);
        return chartData;
    }

    /**
     * Sets the error type to mobile only on a modem crash, otherwise leaves it unset, then
     * attaches the repair list.
     */
    private ErrorData getApnErrorsData(String errorNo, String repairList) {
        Log.i(TAG, " errorNo:" + errorNo);
        ErrorData errorData = new ErrorData();
        if(mIsModemCrash){
            errorData.setErrorType(MOBILE_ISSUE);
          }

        errorData.setErrorNo(errorNo);
        errorData.setRepairList(repairList);
        return errorData;
    }

    /**
     * The error type is mobile when a modem crash was seen in this call and net otherwise.
     */
    private ErrorData getErrorsTypeData(String errorNo) {
        Log.i(TAG, " errorNo:" + errorNo);
        ErrorData errorData = new ErrorData();
        if(mIsModemCrash){
          errorData.setErrorType(MOBILE_ISSUE);
        }else {
          errorData.setErrorType(NETWORK_ISSUE);
        }
        errorData.setErrorNo(errorNo);
        return errorData;
  }


    private ErrorData getErrorsTypeData(String errorNo, String type) {
      Log.i(TAG, " errorNo:" + errorNo);
      ErrorData errorData = new ErrorData();
      errorData.setErrorType(type);
      errorData.setErrorNo(errorNo);
      return errorData;
    }

    /**
     * Like getApnErrorsData without a repair list: the type is set to mobile only on a modem
     * crash.
     */
    private ErrorData getErrorsData(String errorNo) {
      Log.i(TAG, " errorNo:" + errorNo);
      ErrorData errorData = new ErrorData();
      if(mIsModemCrash){
        errorData.setErrorType(MOBILE_ISSUE);
      }

      errorData.setErrorNo(errorNo);
      return errorData;
    }

    /**
     * Passing result record: only the error number is set, with no error type.
     */
    private ErrorData getPassErrorsData(String errorNo) {
        Log.i(TAG, " errorNo:" + errorNo);
        ErrorData errorData = new ErrorData();
        errorData.setErrorNo(errorNo);
        return errorData;
    }

    /**
     * Set diagnosis result.
     *
     * @param diagnosisData Diagnosis data to update.
     * @param result        Diagnosis result whose code is stored.
     */
    private void setDiagnosisResult(DiagnosisData diagnosisData, DiagnosisResult result) {
        // Stores the enum's string code, so ABNORMAL is saved as "1".
        diagnosisData.setDiagnosisResult(result.getCode());
    }
}
