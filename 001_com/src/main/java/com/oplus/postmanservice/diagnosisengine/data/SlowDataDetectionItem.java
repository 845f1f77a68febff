/*
 * Turns the day-by-day log of slow mobile data records into one diagnosis result with a chart.
 * performDetection groups "053203" events by day number. For each day it counts the total records
 * and how many had the manual-APN flag, bad signal, limit state and data save. Days with more than
 * 18 records count as medium (up to 42) or high (over 42), and a flag counts for such a day when
 * it held in at least 80% of that day's records. Fixed rules, tried in order, then pick one result
 * and one error code. The field mIsModemCrash is set from the "053700" events at the start, is
 * read by the error helpers, and is cleared before returning, so those helpers give the
 * crash-aware type only while performDetection runs.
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

public class SlowDataDetectionItem extends DetectionItem {
    private static final String NETWORK_ISSUE = "net";
    private static final String MOBILE_ISSUE = "mobile";
    private static final String LOG_KEY_CAUSE = "SLOW_DATA_FLOW_ERROR_START";
    private static final String LOG_KEY_CONTENT = "content";
    private static final String LOG_KEY_KEY_PARM = "keyParameter";
    private static final String LOG_KEY_APN_MANUAL_ADD = "isPerferApnManualAdd";
    private static final String LOG_KEY_RAT = "rat";
    private static final String LOG_KEY_SIGNAL = "signal";
    private static final String LOG_KEY_IS_LIMIT_STATE = "isLimitState";
    private static final String LOG_KEY_IS_DATA_SAVE_ENABLE = "isDataSaveEnable";
    private static final String TAG ="SlowDataDetection";

    /**
     * True only during a performDetection call that found at least one "053700" event;
     * getApnErrorsData, getErrorsTypeData(String) and getErrorsData read it to choose the error
     * type.
     */
    private boolean mIsModemCrash = false;

    /**
     * One entry per distinct day number; mTimes counts that day's records, and each other counter
     * counts only records where its condition held, so none can exceed mTimes.
     */
    private class DayOccuredTimesInfo {
        public String mDate;
        public int mTimes;
        public int mApnManualAddTimes;
        public int mBadSignalTimes;
        public int mIsLimiteTimes;
        public int mIsDataSaveEnableTimes;
        public DayOccuredTimesInfo (String date, int times, int preferApnManualAddTimes, int badSignalTimes,
                                    int isLimitedTimes, int isDataSaveEnableTimes) {
            mDate = date;
            mTimes = times;
            mApnManualAddTimes = preferApnManualAddTimes;
            mBadSignalTimes = badSignalTimes;
            mIsLimiteTimes = isLimitedTimes;
            mIsDataSaveEnableTimes = isDataSaveEnableTimes;
        }
    }

    /**
     * These two ids go into the inherited mDetectionIds, and they are the only keys
     * performDetection reads from the event map.
     */
    public SlowDataDetectionItem() {
        mDetectionIds.add("053203");
        mDetectionIds.add("053700");
    }

    @Override
    public DiagnosisData performDetection(Map<String, List<StampEvent>> allEvents) {
        DiagnosisData result = new DiagnosisData();
        ArrayList<DayOccuredTimesInfo> slowDataOccuredTimes = new ArrayList<>();
        JSONArray chartDataArray = new JSONArray();
        // A missing record list becomes empty, so no days are built, the qualifying-day total is 0
        // and the result is NORMAL with chart data "[]".
        List<StampEvent> recordEvents = allEvents.get("053203");
        if (recordEvents == null) {
            recordEvents = new ArrayList<>();
        }
        List<StampEvent> modemCrashEvents = allEvents.get("053700");

        // Only the presence of crash events matters; their contents are never read.
        if(modemCrashEvents == null || modemCrashEvents.size() == 0) {
            Log.i(TAG, " No modem crash");
            mIsModemCrash = false;
        } else {
            Log.i(TAG, " Has modem crash");
            mIsModemCrash = true;
        }

        Log.i(TAG, " recordEvents is " + recordEvents);
        for(StampEvent eachEvent: recordEvents) {
            // The flags sit three levels deep under content, SLOW_DATA_FLOW_ERROR_START and
            // keyParameter, while rat and signal are read from the top level; keyParso may be
            // null, and every flag test below checks that first.
            JSONObject jsContent = JSON.parseObject(eachEvent.getLogMap());
            JSONObject cause = JSON.parseObject(jsContent.getJSONObject(LOG_KEY_CONTENT).toString());
            JSONObject keyVal = JSON.parseObject(cause.getJSONObject(LOG_KEY_CAUSE).toString());
            JSONObject keyParso = keyVal.getJSONObject(LOG_KEY_KEY_PARM);
            String signalStr = jsContent.getString(LOG_KEY_SIGNAL);
            // Only the first comma-separated field is used, e.g. "-117,-95" gives -117.
            int signal = Integer.parseInt(signalStr.split(",")[0]);
            boolean isDateInList = false;

            // Matches this record's day against days already seen; a new day is only appended when
            // none matched, so each day appears once.
            for(DayOccuredTimesInfo occuredTimesInfo: slowDataOccuredTimes) {
                if(eachEvent.getDayNo().equals(occuredTimesInfo.mDate)) {
                    occuredTimesInfo.mTimes++;

                    if(keyParso != null && (keyParso.getString(LOG_KEY_APN_MANUAL_ADD)).equals("true")) {
                        occuredTimesInfo.mApnManualAddTimes++;
                    }

                    // A rat below 3 counts as bad signal whatever the signal; otherwise the signal
                    // must be -115 or lower, e.g. rat 5 with -120 counts and rat 5 with -110 does
                    // not.
                    if(jsContent.getInteger(LOG_KEY_RAT) < 3) {
                        occuredTimesInfo.mBadSignalTimes++;
                    } else if(signal <= -115) {
                        occuredTimesInfo.mBadSignalTimes++;
                    }

                    if(keyParso != null && (keyParso.getString(LOG_KEY_IS_LIMIT_STATE)).equals("true")) {
                        occuredTimesInfo.mIsLimiteTimes++;
                    }

                    if(keyParso != null && (keyParso.getString(LOG_KEY_IS_DATA_SAVE_ENABLE)).equals("true")) {
                        occuredTimesInfo.mIsDataSaveEnableTimes++;
                    }

                    isDateInList = true;
                }
            }

            // The first record of a day starts its counters at 1 or 0 using the same four tests as
            // the branch above, so both branches must change together.
            if(!isDateInList) {
                int apnManualAdd = 0;
                int badSignal = 0;
                int limitState = 0;
                int dataSave = 0;

                if(keyParso != null && (keyParso.getString(LOG_KEY_APN_MANUAL_ADD)).equals("true")) {
                    apnManualAdd = 1;
                }

                if(jsContent.getInteger(LOG_KEY_RAT) < 3) {
                    badSignal = 1;
                } else if(signal <= -115) {
                    badSignal = 1;
                }
                if(keyParso != null && (keyParso.getString(LOG_KEY_IS_LIMIT_STATE)).equals("true")) {
                    limitState = 1;
                }

                if(keyParso != null && (keyParso.getString(LOG_KEY_IS_DATA_SAVE_ENABLE)).equals("true")) {
                    dataSave = 1;
                }

                DayOccuredTimesInfo occuredTimesInfo = new DayOccuredTimesInfo(eachEvent.getDayNo(), 1,
                        apnManualAdd, badSignal, limitState, dataSave);
                slowDataOccuredTimes.add(occuredTimesInfo);
            }
            // Overwritten on every record, so the last record's OTA version is kept; with no
            // records it is never set.
            result.setDiagnosisVersion(eachEvent.getOtaVersion());
        }

        //update chart data
        int mediumNumOfDays = 0;
        int highNumOfDays = 0;
        int numOfdaysWithApnManualAdd = 0;
        int numOfdaysWithBadSignal = 0;
        int numOfDaysWithIsLimited = 0;
        int numOfDaysWithIsDataSaveEnable = 0;
        for(DayOccuredTimesInfo occuredTimesInfo: slowDataOccuredTimes) {
            JSONObject chartDataObject = new JSONObject();
            chartDataObject.put("date", occuredTimesInfo.mDate);
            chartDataObject.put("value", occuredTimesInfo.mTimes);
            chartDataArray.add(chartDataObject);

            // Days with 18 or fewer records add to no tally. Example: a medium day with 30 records
            // and 24 bad-signal records passes, since 24 >= 30*0.8 = 24.
            if(occuredTimesInfo.mTimes > 18 && occuredTimesInfo.mTimes <= 42) {
                mediumNumOfDays++;
                if(occuredTimesInfo.mApnManualAddTimes >= occuredTimesInfo.mTimes*0.8) {
                    numOfdaysWithApnManualAdd++;
                }
                if(occuredTimesInfo.mBadSignalTimes >= occuredTimesInfo.mTimes*0.8) {
                    numOfdaysWithBadSignal++;
                }
                if(occuredTimesInfo.mIsLimiteTimes >= occuredTimesInfo.mTimes*0.8) {
                    numOfDaysWithIsLimited++;
                }
                if(occuredTimesInfo.mIsDataSaveEnableTimes >= occuredTimesInfo.mTimes*0.8) {
                    numOfDaysWithIsDataSaveEnable++;
                }
            } else if(occuredTimesInfo.mTimes > 42) {
                highNumOfDays++;
                if(occuredTimesInfo.mApnManualAddTimes >= occuredTimesInfo.mTimes*0.8) {
                    numOfdaysWithApnManualAdd++;
                }
                if(occuredTimesInfo.mBadSignalTimes >= occuredTimesInfo.mTimes*0.8) {
                    numOfdaysWithBadSignal++;
                }
                if(occuredTimesInfo.mIsLimiteTimes >= occuredTimesInfo.mTimes*0.8) {
                    numOfDaysWithIsLimited++;
                }
                if(occuredTimesInfo.mIsDataSaveEnableTimes >= occuredTimesInfo.mTimes*0.8) {
                    numOfDaysWithIsDataSaveEnable++;
                }
            }
        }
        String chartString = chartDataArray.toString();
        result.setItemNo("050713");

        // result setting
        if((mediumNumOfDays + highNumOfDays) < 3) {
            setDiagnosisResult(result, DiagnosisResult.NORMAL);
            result.addErrorData(getPassErrorsData("t0"));
            result.addChartData(getChartData("05071301", chartString));
        } else if((mediumNumOfDays + highNumOfDays) >= 3 && numOfdaysWithApnManualAdd >= 3) {
            setDiagnosisResult(result, DiagnosisResult.ABNORMAL);
            result.addErrorData(getApnErrorsData("t05071201", "0210"));
            result.addChartData(getChartData("05071301", chartString));
        } else if((mediumNumOfDays + highNumOfDays) >= 3 && numOfdaysWithBadSignal >= 3) {
            setDiagnosisResult(result, DiagnosisResult.ABNORMAL);
            result.addErrorData(getErrorsTypeData("t05071304"));
            result.addChartData(getChartData("05071301", chartString));
        } else if((mediumNumOfDays + highNumOfDays) >= 3 && numOfDaysWithIsLimited >= 3) {
            setDiagnosisResult(result, DiagnosisResult.ABNORMAL);
            result.addErrorData(getErrorsTypeData("t05071302"));
            result.addChartData(getChartData("05071301", chartString));
        } else if((mediumNumOfDays + highNumOfDays) >= 3 && numOfDaysWithIsDataSaveEnable >= 3) {
            setDiagnosisResult(result, DiagnosisResult.ABNORMAL);
            result.addErrorData(getErrorsData("t05071303"));
            result.addChartData(getChartData("05071301", chartString));
        } else if((mediumNumOfDays + highNumOfDays) >= 3 && highNumOfDays < 3) {
            setDiagnosisResult(result, DiagnosisResult.ABNORMAL);
            result.addErrorData(getErrorsTypeData("t05071102"));
            result.addChartData(getChartData("05071301", chartString));
        } else if(highNumOfDays >= 3) {
            setDiagnosisResult(result, DiagnosisResult.ABNORMAL);
            result.addErrorData(getErrorsTypeData("t05071103", MOBILE_ISSUE));
            result.addChartData(getChartData("05071301", chartString));
        }

        // reset the flag after using
        mIsModemCrash = false;

        return result;
    }

    /**
     * The version "V0.1" and the type "00" are fixed; chartDataStr is the JSON array of {date,
     * value} objects built in performDetection.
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
     * Sets the mobile type only after a modem crash, otherwise leaves the type unset, and attaches
     * repairDetail as the repair list.
     */
    private ErrorData getApnErrorsData(String errorNo, String repairDetail) {
        Log.i(TAG, " errorNo:" + errorNo);
        ErrorData errorData = new ErrorData();
        if(mIsModemCrash) {
            errorData.setErrorType(MOBILE_ISSUE);
        }
        errorData.setErrorNo(errorNo);
        errorData.setRepairList(repairDetail);
        return errorData;
    }

    /**
     * Always sets a type: mobile after a modem crash, network otherwise.
     */
    private ErrorData getErrorsTypeData(String errorNo) {
        Log.i(TAG, " errorNo:" + errorNo);
        ErrorData errorData = new ErrorData();
        if(mIsModemCrash) {
            errorData.setErrorType(MOBILE_ISSUE);
        } else {
            errorData.setErrorType(NETWORK_ISSUE);
        }
        errorData.setErrorNo(errorNo);
        return errorData;
    }

    /**
     * The caller's type is used as given and the crash flag is ignored.
     */
    private ErrorData getErrorsTypeData(String errorNo, String errorType) {
        Log.i(TAG, " errorNo:" + errorNo);
        ErrorData errorData = new ErrorData();
        errorData.setErrorType(errorType);
        errorData.setErrorNo(errorNo);
        return errorData;
    }

    /**
     * Like getApnErrorsData but without a repair list.
     */
    private ErrorData getErrorsData(String errorNo) {
        Log.i(TAG, " errorNo:" + errorNo);
        ErrorData errorData = new ErrorData();
        if(mIsModemCrash) {
            errorData.setErrorType(MOBILE_ISSUE);
        }
        errorData.setErrorNo(errorNo);
        return errorData;
    }

    /**
     * Sets only the error number; no type is set on the passing result.
     */
    private ErrorData getPassErrorsData(String errorNo) {
        Log.i(TAG, " errorNo:" + errorNo);
        ErrorData errorData = new ErrorData();
        errorData.setErrorNo(errorNo);
        return errorData;
    }

    private void setDiagnosisResult(DiagnosisData data, DiagnosisResult result) {
        data.setDiagnosisResult(result.getCode());
    }
}
