/*
 * Diagnoses SoftAP failures by joining a real-time switch test with stored history stamps. detect
 * first resets its three status flags, then runs DetectRealTimeSoftapSwitch on the thread pool and
 * blocks until its callback sets mRealtimeDetectStatus. Next it loads stamps for the Wi-Fi and
 * SoftAP ids; more than two SoftAP events mark the history as failed. If both checks pass it
 * returns early. Otherwise it adds errors and charts from the SoftAP logs, and it may replace the
 * whole error list with one SM8350 or real-time-only code.
 */
package com.oplus.postmanservice.wireless.wlan.detect;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.StampDbHelper;
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.wrapper.os.SystemProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class DetectWifiSoftAp extends SoftApStampDetectBase {
    private static final String WifiStampEventId = "060201";
    private static final String SoftApStampEventId = "060206";
    private static final String ERROR_SOFTAP_WIFI_FAILED = "t06020601";
    private static final String ERROR_SOFTAP_REALTIME_FAILED = "t06020612";
    private static final String ERROR_SM8350_PLATENV_NULL_EXCEPTION = "t06020613";
    private static String TAG = "WifiSoftApDetection";

    /**
     * Read once when the class loads; the compare ignores case, and "default" is used when the
     * property is unset.
     */
    private final static boolean IS8350 =
            SystemProperties.get("ro.soc.model", "default").equalsIgnoreCase("SM8350");
    /**
     * These are reset at the start of each detect call, so results from an earlier run do not
     * carry over.
     */
    private boolean mRealtimeDetectStatus = true;
    private boolean mHistoryDetectStatus = true;
    private boolean mPlatenvNull = false;

    private List<String> stampEventIds = new ArrayList<>();

    private final Map<String, String> mReasonMap = new HashMap<>();

    public DetectWifiSoftAp() {
        stampEventIds.add(WifiStampEventId);
        stampEventIds.add(SoftApStampEventId);
    }

    /**
     * await has no timeout, so the calling thread stays blocked until the callback counts down. If
     * the wait is interrupted, mRealtimeDetectStatus keeps the true set at the start of detect.
     */
    private void softapSwitchExecuteDetect(DiagnosisData data) {
        final CountDownLatch latch = new CountDownLatch(1);
        TaskThreadPoolUtils.getInstance().execute(() -> DetectRealTimeSoftapSwitch
                .getInstance()
                .executeDetect(diagnosisResult -> {
                    if (DiagnosisResult.ABNORMAL.getCode().equals(diagnosisResult)) {
                        mRealtimeDetectStatus = false;
                    } else {
                        mRealtimeDetectStatus = true;
                    }
                    latch.countDown();
                }));

        try {
            latch.await();
        } catch (InterruptedException e) {
            Log.e(TAG, "await error");
        }
    }

    @Override
    public void detect(List<StampEvent> events, DiagnosisData data) {
        mRealtimeDetectStatus = true;
        mHistoryDetectStatus = true;
        int maxEvent = 0;
        mPlatenvNull = false;
        try {
            Log.d(TAG, "Start Dectect");
            softapSwitchExecuteDetect(data);
            Log.d(TAG, "realtime detect finish mRealtimeDetectSuccess = " + mRealtimeDetectStatus);
            // Events are fetched here from the database, so the events argument passed to detect
            // is never read.
            Map<String, List<StampEvent>> stampEvents = StampDbHelper.getStamps(stampEventIds);
            if (null == stampEvents || stampEvents.size() == 0) {
                data.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
            }
            List<StampEvent> eventList = stampEvents.get(SoftApStampEventId);
            if (null == eventList) {
                data.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
                mHistoryDetectStatus = true;
            } else if (eventList.size() <= 2) {
                Log.d(TAG, "Size is : " + String.valueOf(eventList.size()));
                data.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
                mHistoryDetectStatus = true;
            } else {
                mHistoryDetectStatus = false;
            }
            mPlatenvNull = DetectWirelessWifiSwitch.isPlatenvNull();
            // With both checks passing it returns at once, so no errors or charts are added and
            // the result set above stands.
            if (mRealtimeDetectStatus && mHistoryDetectStatus) {
                Log.d(TAG, "detect is normal");
                return;
            }

            List<StampEvent> stampEventsList = new ArrayList<>();
            List<SoftApChartData> daySoftApDetailData = new ArrayList<>();
            // Both ids having stored stamps is enough to report t06020601, even when the SoftAP
            // history is normal.
            if (stampEvents.containsKey(WifiStampEventId)
                    && stampEvents.containsKey(SoftApStampEventId)) {
                data.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
                addErrorData(data.getErrors(), ERROR_SOFTAP_WIFI_FAILED, mRealtimeDetectStatus);
            }
            if (!mHistoryDetectStatus) {
                HashMap<String, List<StampEvent>> dayEventData = new HashMap<>();
                for (StampEvent event : eventList) {
                    String logMap = event.getLogMap();
                    HashMap<String, Object> map =
                            new Gson().fromJson(logMap, new TypeToken<HashMap<String, Object>>() {
                            }.getType());
                    if (map == null) {
                        // An empty log skips only that event.
                        continue;
                    }
                    // Events are grouped into lists by their day number as they are walked.
                    String dayLs = event.getDayNo();
                    List<StampEvent> currentDayEvent = dayEventData.get(dayLs);

                    // A chart is added for every event whose log parses, but only until the loop
                    // breaks, so events after the cap get no chart.
                    addChartData(data.getCharts(), "060206", event, daySoftApDetailData);
                    if (currentDayEvent == null) {
                        currentDayEvent = new ArrayList<>();
                        dayEventData.put(dayLs, currentDayEvent);
                    }
                    currentDayEvent.add(event);

                    if (map.containsKey("SoftAp Failed reason")) {
                        // maxEvent grows only for events that carry a failure reason and is
                        // checked before the add. Values 0 to 30 pass the check, so at most 31
                        // reasons are added before the break.
                        if (maxEvent > 30) {
                            break;
                        }
                        addErrorData(data.getErrors(), (String) map.get("SoftAp Failed reason"),
                                mRealtimeDetectStatus);
                        data.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
                        maxEvent++;
                    }
                }
            }
            // setErrors replaces every error gathered so far with this single code. The SM8350
            // case is checked first, so it wins over the real-time-only case below.
            if (IS8350 && !mRealtimeDetectStatus && mPlatenvNull) {
                Log.d(TAG, "platform is SM8350, platenv is null");
                data.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
                List<ErrorData> errorDataList = new ArrayList<>();
                ErrorData error = new ErrorData();
                error.setErrorNo(ERROR_SM8350_PLATENV_NULL_EXCEPTION);
                errorDataList.add(error);
                data.setErrors(errorDataList);
                data.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
            } else if (mHistoryDetectStatus && !mRealtimeDetectStatus) {
                Log.d(TAG, "mHistoryDetectStatus is failed, but mRealtimeDetectStatus is normal");
                data.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
                List<ErrorData> errorDataList = new ArrayList<>();
                ErrorData error = new ErrorData();
                error.setErrorNo(ERROR_SOFTAP_REALTIME_FAILED);
                errorDataList.add(error);
                data.setErrors(errorDataList);
                data.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
            }
            // Catches paths that set no result, such as a failed real-time test on SM8350 with a
            // platenv that is not null.
            if (TextUtils.isEmpty(data.getDiagnosisResult())) {
                data.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
            }
        } catch (Exception e) {
            // Any exception is only logged, so data keeps whatever result, errors and charts were
            // set before the failure.
            Log.i(TAG, "Dectect exception: " + android.util.Log.getStackTraceString(e));
        }

    }
}
