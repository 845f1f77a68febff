/*
 * Reads stamp events with id 040201 from the last fourteen days and groups them through
 * OneDayThermalResult into per-day diagnoses, which are gathered in the shared
 * ThermalDiagnosisResult singleton. startDetectionThermal() has to run before getFinalResult(),
 * which reads that singleton. Events are fed in the order StampDbHelper returns them. Each time
 * OneDayThermalResult refuses an event, the group built so far is diagnosed, its JSON is added to
 * the singleton and a new group begins.
 */
package com.oplus.postmanservice.diagnosisengine;

import android.content.Context;

import com.oplus.postmanservice.diagnosisengine.ThermalJsonClass.ThermalResultJson;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.diagnosisengine.utils.StampDbHelper;
import com.oplus.postmanservice.common.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ThermalDetection {
    private static final String TAG = "ThermalDetection";
    private Map<String, List<StampEvent>> mHeatEventMap = new HashMap<String, List<StampEvent>>();
    private List<StampEvent> mHeatEventList = new ArrayList<StampEvent>();
    /**
     * The singleton is shared by every ThermalDetection, so results from earlier runs stay in it
     * unless its init() is called.
     */
    ThermalDiagnosisResult mThermalDiagnosisResult = null;
    private ThermalResultJson mOneDayResultJson = new ThermalResultJson();
    private OneDayThermalResult mOneDayThermalResult = null;
    private String mSystemVersion = null;
    private Context mContext = null;

    public ThermalDetection(Context context) {
        mContext = context;
        mOneDayThermalResult = new OneDayThermalResult(mContext);
        mThermalDiagnosisResult = ThermalDiagnosisResult.getInstance();
    }

    public void startDetectionThermal() {
        getThermalStampEvent();
    }

    public List<DiagnosisData> getFinalResult() {
        // getResultList sets the shared error list on the current DiagnosisData and appends that
        // object to the list before returning it.
        return mThermalDiagnosisResult.getResultList();
    }

    private String getStartDay() {
        // 14 days before now
        long timeMillis = System.currentTimeMillis() - 1209600000L;
        return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(timeMillis);
    }

    private void initDiagnosisResult() {
        Log.d(TAG, "getThermalStampEvent: 040201 is null");
    }

    private void getThermalStampEvent() {
        List<String> stampsIdList = new ArrayList<String>();
        stampsIdList.add("040201");
        Log.d(TAG,"getThermalStampEvent: getstartDay = " + getStartDay());
        mHeatEventMap = StampDbHelper.getStamps(stampsIdList, getStartDay());
        if (!mHeatEventMap.containsKey("040201")) {
            Log.d(TAG, "getThermalStampEvent: get stampEventId named 040201 failed");
        }
        mHeatEventList = mHeatEventMap.get("040201");

        if (null == mHeatEventList || mHeatEventList.size() == 0) {
            //if mHeatEventList is null,do default,and has not exception
            mThermalDiagnosisResult.getDefaultResult();
            return;
        }
        Log.d(TAG, "getThermalStampEvent:mHeatEventList = " + mHeatEventList.size());
        StampEvent firstEvent = null;
        for (StampEvent event : mHeatEventList) {
            if (firstEvent == null) {
                firstEvent = event;
                // The first event's OTA version seeds the version of the first group.
                mSystemVersion = firstEvent.getOtaVersion();
                mOneDayThermalResult.setVersion(mSystemVersion);
            }
            // When addEvent returns false, the current group is closed and diagnosed, and the next
            // group takes this event's version.
            if (!mOneDayThermalResult.addEvent(event)) {
                startDiagnosis();
                mOneDayThermalResult.setVersion(event.getOtaVersion());
            }
        }
        // The last group never sees a refusal, so it is diagnosed here if it holds any events.
        if (!mOneDayThermalResult.isEmpty()) {
            Log.d(TAG, "getThermalStampEvent: !mOneDayThermalResult.isEmpty()");
            startDiagnosis();
        }
        mThermalDiagnosisResult.createFinalResult();
    }

    /**
     * The group is parsed before its JSON is read, and startNewOneDay runs only after that JSON
     * has been handed to the singleton.
     */
    private void startDiagnosis() {
        mOneDayThermalResult.startParseOneDayEvent();
        mThermalDiagnosisResult.addDetectionResultJson(mOneDayThermalResult.getResultJson());
        mOneDayThermalResult.startNewOneDay();
    }


}
