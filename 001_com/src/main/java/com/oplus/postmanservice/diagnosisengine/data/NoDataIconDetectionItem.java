/*
 * Diagnoses a missing data icon from stamped events: performDetection groups the 053201 events by
 * day and counts, per day, those whose keyParameter shows a manually added APN. keyParameter comes
 * from the NO_DATA_ICON_ERROR_START record when present, else from NO_DATA_ICON_RECOVERY. Any
 * 053700 event sets mIsModemCrash, which the error builders read to pick an error type. Days above
 * 10 events are graded, and the graded-day counts pick a result under item 050711 with one error
 * and one chart.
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

public class NoDataIconDetectionItem extends DetectionItem {

    /**
     * Under content, an event holds either an error-start or a recovery object, and either one
     * carries keyParameter with the APN flag.
     */
    private static final String LOG_KEY_CAUSE = "NO_DATA_ICON_ERROR_START";
    private static final String LOG_KEY_CAUSE_2 = "NO_DATA_ICON_RECOVERY";
    private static final String LOG_KEY_APN_MANUAL_ADD = "isPerferApnManualAdd";
    private static final String LOG_KEY_KEY_PARM = "keyParameter";
    private final static String LOG_KEY_CONTENT = "content";

    private static final String TAG = "NoDataIconDetection";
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
    public NoDataIconDetectionItem() {
        mDetectionIds.add("053201");
        mDetectionIds.add("053700");
    }

    @Override
    public DiagnosisData performDetection(Map<String, List<StampEvent>> stampedEventsMap) {
        DiagnosisData diagnosisData = new DiagnosisData();
        ArrayList<DayOccuredTimesInfo> dayOccuredTimesInfoList = new ArrayList<DayOccuredTimesInfo>();
        JSONArray jsonArray = new JSONArray();
        int abnormalTypeOneTimes = 0;//days with more than 10 and at most 24 no data icon events
        int abnormalTypeTwoTimes = 0;//days with more than 24 no data icon events
        int apnAbnormalTimes = 0;// days where most events had a manually added APN
        List<StampEvent> noNetworkIconEvents = stampedEventsMap.get("053201");
        List<StampEvent> modemCrashEvents = stampedEventsMap.get("053700");
        if (modemCrashEvents != null && modemCrashEvents.size() != 0) {
                Log.i(TAG, " Has modem crash");
                mIsModemCrash = true;
        }else {
            Log.i(TAG, " No modem crash");
            mIsModemCrash = false;
        }
        for (StampEvent event : noNetworkIconEvents) {
            JSONObject logJSON = JSON.parseObject(event.getLogMap());
            JSONObject valueJSON = JSON.parseObject(logJSON.getJSONObject(LOG_KEY_CONTENT).toString());
            JSONObject type3JSON = valueJSON.getJSONObject(LOG_KEY_CAUSE);
            JSONObject contentJSON = null;
            // Fall back to the recovery record when no error start record is present.
            if(type3JSON != null){
               type3JSON = JSON.parseObject(type3JSON.toString());
               // contentJSON stays null when keyParameter is absent, and the APN checks below then
               // leave the count unchanged.
               contentJSON = type3JSON.getJSONObject(LOG_KEY_KEY_PARM);
            }else{
               contentJSON = JSON.parseObject(valueJSON.getJSONObject(LOG_KEY_CAUSE_2).toString()).getJSONObject(LOG_KEY_KEY_PARM);
            }
            boolean dateExists = false;
            // Linear scan of the days seen so far; a matching date adds this event to that day's
            // tallies.
            for (DayOccuredTimesInfo dayGPSInfo : dayOccuredTimesInfoList) {
                // The current log and the previous log are at the same date.
                if (event.getDayNo().equals(dayGPSInfo.mDate)) {
                    dayGPSInfo.mTimes += 1;
                    if (contentJSON != null &&
                            contentJSON.getString(LOG_KEY_APN_MANUAL_ADD).equals("true")) {
                        dayGPSInfo.mApnManualAddTimes += 1;
                    }
                    dateExists = true;
                }
            }

            // The current log and the previous log are at different date.
            if (!dateExists) {
                String eventDate = event.getDayNo();
                int apnState = 0;
                if (contentJSON != null &&
                        contentJSON.getString(LOG_KEY_APN_MANUAL_ADD).equals("true")) {
                    apnState = 1;
                }
                dayOccuredTimesInfoList.add(new DayOccuredTimesInfo(eventDate,
                        1, apnState));
            }
            // Overwritten on every event, so the last event's OTA version is kept.
            diagnosisData.setDiagnosisVersion(event.getOtaVersion());
        }

        // Each day adds one chart point with its date and event count, in first-seen order, graded
        // or not.
        for (DayOccuredTimesInfo dayOccuredTimesInfo : dayOccuredTimesInfoList) {
            JSONObject chartDataItem = new JSONObject();
            chartDataItem.put("date", dayOccuredTimesInfo.mDate);
            chartDataItem.put("value", dayOccuredTimesInfo.mTimes);
            jsonArray.add(chartDataItem);

            // Days with 11 to 24 events are type one, days above 24 are type two, and 10 or fewer
            // are not graded. APN counts for a day at 80% or more of its events, so a 25-event day
            // needs 20.
            if (dayOccuredTimesInfo.mTimes > 10 && dayOccuredTimesInfo.mTimes <= 24) {
                abnormalTypeOneTimes++;
                if (dayOccuredTimesInfo.mApnManualAddTimes >= dayOccuredTimesInfo.mTimes * 0.8) {
                    apnAbnormalTimes++;
                }
            } else if (dayOccuredTimesInfo.mTimes > 24) {
                abnormalTypeTwoTimes++;
                if (dayOccuredTimesInfo.mApnManualAddTimes >= dayOccuredTimesInfo.mTimes * 0.8) {
                    apnAbnormalTimes++;
                }
            }
        }
        String chartDataStr = jsonArray.toString();
        diagnosisData.setItemNo("050711");
        // Tried in order, first match wins. Under 3 graded days gives NORMAL; otherwise 3 or more
        // APN days give the APN error with repair list 0210, and the last two branches split on
        // type-two days being under 3 or not, so every call sets a result.
        if (abnormalTypeOneTimes + abnormalTypeTwoTimes < 3) {
            setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
            diagnosisData.addErrorData(getPassErrorsData("t0"));
            diagnosisData.addChartData(getChartData("05071101", chartDataStr));
        } else if (abnormalTypeOneTimes + abnormalTypeTwoTimes >= 3 && apnAbnormalTimes >= 3) {
            setDiagnosisResult(diagnosisData, DiagnosisResult.ABNORMAL);
            diagnosisData.addErrorData(getApnErrorsData("t05071201", "0210"));
            diagnosisData.addChartData(getChartData("05071101", chartDataStr));
        } else if(abnormalTypeOneTimes + abnormalTypeTwoTimes >= 3 && abnormalTypeTwoTimes < 3){
            setDiagnosisResult(diagnosisData, DiagnosisResult.ABNORMAL);
            diagnosisData.addErrorData(getErrorsTypeData("t05071102"));
            diagnosisData.addChartData(getChartData("05071101", chartDataStr));
        } else if (abnormalTypeTwoTimes >= 3) {
            setDiagnosisResult(diagnosisData, DiagnosisResult.ABNORMAL);
            diagnosisData.addErrorData(getErrorsTypeData("t05071103", MOBILE_ISSUE));
            diagnosisData.addChartData(getChartData("05071101", chartDataStr));
        }
        // Cleared only after all error data is built, since the builders read it; the next call
        // sets it again from its own map.
        mIsModemCrash = false;
        return diagnosisData;
    }

    /**
     * Per-day tallies: total events and how many had a manually added APN.
     */
    private class DayOccuredTimesInfo {
        public String mDate;
        public int mTimes;
        public int mApnManualAddTimes;
        public DayOccuredTimesInfo(String date, int times, int apnManualAddTimes) {

            mDate = date;
            mTimes = times;
            mApnManualAddTimes = apnManualAddTimes;
        }
    }

    /**
     * Wraps the daily-count JSON string in a chart record with fixed version V0.1 and type 00.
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


    /**
     * Uses the given type as is, ignoring the modem-crash flag.
     */
    private ErrorData getErrorsTypeData(String errorNo, String type) {
      Log.i(TAG, " errorNo:" + errorNo);
      ErrorData errorData = new ErrorData();
      errorData.setErrorType(type);
      errorData.setErrorNo(errorNo);
      return errorData;
    }

    /**
     * Like getApnErrorsData without a repair list: the type is mobile only on a modem crash.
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
     * Passing result record: only the error number is set.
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
        // Stores the enum's string code, so NORMAL is saved as "0".
        diagnosisData.setDiagnosisResult(result.getCode());
    }
}
