/*
 * Loads stored power diagnosis stamps and turns them into a cached list of DiagnoseReport objects,
 * shared through one lazily created instance. getData calls updateData, which reads every stamp
 * for one event id from StampDbHelper. Entries carrying the day-report tag are unwrapped and
 * parsed directly as JSON, while the rest are grouped by day number so each day's lines become one
 * report through the v4 parser. The list and the last-update time are state shared by all callers.
 */
package com.oplus.postmanservice.diagnosisengine.diagnosereport;

import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.diagnosisengine.utils.StampDbHelper;
import com.oplus.postmanservice.utils.DateUtils;
import com.oplus.postmanservice.common.utils.Log;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiagnoseReportDepositary {

    private static final String TAG = "DiagnoseReportDepositary";

    private static final String POWER_EVENT_ID = "040101";

    private static final String V5_TAG = "DayReport";
    private static final String ORIGINAL_TIME = "1970-01-01 00:00:00";
    private static final long HALF_OF_ONE_DAY = 12 * 60 * 60 * 1000; // 12h
    private boolean mIsDebug = false;

    /**
     * Starting at the epoch means any first check finds far more than twelve hours elapsed.
     */
    private LocalDateTime mLastUpdateTime =
            DateUtils.getLocalDateTime(ORIGINAL_TIME, DiagnoseReport.SIMPLE_DATETIME_FORMAT);
    private ArrayList<DiagnoseReport> mDatas = new ArrayList<>();

    private static volatile DiagnoseReportDepositary sInstance;

    /**
     * Get DiagnoseReportDepositary instance.
     *
     */
    public static DiagnoseReportDepositary getInstance() {
        if (sInstance == null) {
            synchronized (DiagnoseReportDepositary.class) {
                if (sInstance == null) {
                    sInstance = new DiagnoseReportDepositary();
                }
            }
        }
        return sInstance;
    }

    /**
     * Update diagnose report data.
     * Cached data is reloaded at most once every half day.
     *
     */
    public void updateData() {
        // The cache is kept only when it is non-empty and under twelve hours old, so a load that
        // yields no reports is retried on every call.
        if (mDatas.size() > 0
                && Duration.between(mLastUpdateTime, LocalDateTime.now()).toMillis() < HALF_OF_ONE_DAY) {
            return;
        }

        mDatas.clear();
        // The timestamp is taken before reading, so the twelve-hour window counts from the start
        // of this load.
        mLastUpdateTime = LocalDateTime.now();
        List<StampEvent> events = StampDbHelper.getStamps(POWER_EVENT_ID).get(POWER_EVENT_ID);
        Map<String, ArrayList<String>> sortMap = new HashMap<>();

        for (StampEvent jdata : events) {
            String jstring = jdata.getLogMap();
            if (mIsDebug) {
                Log.d(TAG, "jstring = " + jstring);
            }
            if (jstring.contains(V5_TAG)) {
                // remove {"DayReport":" field
                jstring = jstring.substring(V5_TAG.length() + 5, jstring.length() - 2);
                // Removing every backslash unescapes the embedded quotes so the inner text parses
                // as JSON.
                jstring = jstring.replace("\\", "");
                DiagnoseReport diagnosereport = DiagnoseReport.parseDiagnoseReport(jstring);
                if (diagnosereport != null) {
                    mDatas.add(diagnosereport);
                }
            } else { // v4 data
                // The map is a HashMap, so v4 reports follow all v5 ones in no fixed day order.
                String dayNo = jdata.getDayNo();
                if (sortMap.containsKey(dayNo)) {
                    ArrayList<String> dayData = sortMap.get(dayNo);
                    dayData.add(jstring);
                } else {
                    ArrayList<String> dayData = new ArrayList<>();
                    dayData.add(jstring);
                    sortMap.put(dayNo, dayData);
                }
            }
        }

        if (!sortMap.isEmpty()) {
            for (Map.Entry<String, ArrayList<String>> arrayListEntry : sortMap.entrySet()) {
                if (mIsDebug) {
                    Log.d(TAG, "DayNo = " + arrayListEntry.getKey());
                    for (String curData : arrayListEntry.getValue()) {
                        Log.d(TAG, "v4_data = " + curData);
                    }
                }
                DiagnoseReport diagnosereport =
                        DiagnoseReport.parseV4DiagnoseReport(arrayListEntry.getValue());
                if (diagnosereport != null) {
                    mDatas.add(diagnosereport);
                }
            }
        }
    }

    /**
     * Get diagnose report data.
     *
     */
    public List<DiagnoseReport> getData() {
        updateData();
        // This is the live internal list, which the next reload clears and refills.
        return mDatas;
    }
}
