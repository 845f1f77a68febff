/*
 * Runs the network diagnosis checks for a list of event ids and reports the non-null results
 * through onDetectComplete. Unless the old-platform feature is present, it first computes a UE
 * issue reason and stores it with UEIssueJudge. Each known event id maps to a new DetectionItem,
 * which supplies its detection ids and a history duration. Stamps for those ids are fetched from
 * StampDbHelper with a day string derived from that duration and passed to the item, which turns
 * them into at most one DiagnosisData.
 */
package com.oplus.postmanservice.diagnosisengine;

import com.android.internal.telephony.OplusFeatureHelper;
import com.oplus.postmanservice.diagnosisengine.call.CallSuccessDetectionItem;
import com.oplus.postmanservice.diagnosisengine.data.NoDataDetectionItem;
import com.oplus.postmanservice.diagnosisengine.data.NoDataIconDetectionItem;
import com.oplus.postmanservice.diagnosisengine.data.SlowDataDetectionItem;
import com.oplus.postmanservice.diagnosisengine.hardware.BaseBandDetectionItem;
import com.oplus.postmanservice.diagnosisengine.hardware.RFDetectionItem;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.signal.NoServiceDetectionItem;
import com.oplus.postmanservice.diagnosisengine.signal.SignalQualityDetectionItem;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.diagnosisengine.utils.StampDbHelper;
import com.oplus.postmanservice.common.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NetworkDetection extends BaseDetection {
    private static final String TAG = "NetworkDetection";

    private static final String EVENT_ID_CALL_SUCCESS = "050101";
    private static final String EVENT_ID_SIGNAL_QUALITY = "050201";
    private static final String EVENT_ID_NO_SERVICE = "050202";
    private static final String EVENT_ID_NO_DATA_ICON = "050711";
    private static final String EVENT_ID_NO_DATA = "050712";
    private static final String EVENT_ID_SLOW_DATA = "050713";
    private static final String EVENT_ID_BASEBAND_ISSUE = "051201";
    private static final String EVENT_ID_RF_ISSUE = "051202";
    private static final String FEATURE_DIAGNOSIS_OLD_PLATFORM =
            "oplus.software.radio.diagnosis_old_platform";

    public NetworkDetection() {}

    @Override
    public String getVersionName() {
        return "1.0.0";
    }

    @Override
    public void run(List<String> eventIdList) {
        List<DiagnosisData> diagnosisDataList = new ArrayList<DiagnosisData>();
        long currentTime = System.currentTimeMillis();
        // The yyyyMMdd pattern gives an eight-digit day string in the device's default time zone,
        // so day boundaries follow that zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        Log.i(TAG, "current day is:" + df.format(currentTime));
        /** Judge the UE issue only when not on the old platform. */
        if (!OplusFeatureHelper.getInstance().hasFeature(FEATURE_DIAGNOSIS_OLD_PLATFORM)) {
            // The computed reason is stored through setUeIssue and read back through the static
            // getUeIssue for logging.
            UEIssueJudge ueIssue = new UEIssueJudge();
            ueIssue.setUeIssue(ueIssue.UEIssueJudge());
            Log.i(TAG, "the reason of issue is:" + UEIssueJudge.getUeIssue());
        }

        List<String> detectionIdList;
        Map<String, List<StampEvent>> stampList;
        // Results are added in input order. An event adds nothing when its item is unknown, lists
        // no detection ids, or returns null.
        for (String eventId : eventIdList) {
            DetectionItem detectionItem = getDetectionItem(eventId);
            if (detectionItem != null) {
                detectionIdList = detectionItem.getDetectionIds();
                // An item with no detection ids is skipped without querying stamps.
                if (detectionIdList.size() > 0) {
                    // The history duration is subtracted from the current time in milliseconds and
                    // the result is formatted as a day. For example, a duration of 604800000
                    // (seven days) passes the day seven days before today to getStamps.
                    stampList =
                            StampDbHelper.getStamps(
                                    detectionIdList,
                                    ""
                                            + df.format(
                                                    currentTime
                                                            - detectionItem
                                                                    .getDetectionHistoryDuration()));
                    DiagnosisData diagnosisData = detectionItem.performDetection(stampList);
                    if (diagnosisData != null) {
                        diagnosisDataList.add(diagnosisData);
                    }
                }
            }
        }
        // This is called even when no result was produced, in which case the list is empty.
        onDetectComplete(diagnosisDataList);
    }

    /**
     * Returns a new item on each call, or null for ids not in the switch. eventId must not be
     * null, because a switch on a null String throws NullPointerException.
     */
    private DetectionItem getDetectionItem(String eventId) {
        DetectionItem detectionItem = null;
        Log.i(TAG, "eventId is:" + eventId);
        switch (eventId) {
            case EVENT_ID_CALL_SUCCESS:
                detectionItem = new CallSuccessDetectionItem();
                break;
            case EVENT_ID_NO_DATA_ICON:
                detectionItem = new NoDataIconDetectionItem();
                break;
            case EVENT_ID_NO_DATA:
                detectionItem = new NoDataDetectionItem();
                break;
            case EVENT_ID_SLOW_DATA:
                detectionItem = new SlowDataDetectionItem();
                break;
            case EVENT_ID_NO_SERVICE:
                detectionItem = new NoServiceDetectionItem();
                break;
            case EVENT_ID_SIGNAL_QUALITY:
                detectionItem = new SignalQualityDetectionItem();
                break;
            case EVENT_ID_RF_ISSUE:
                detectionItem = new RFDetectionItem();
                break;
            case EVENT_ID_BASEBAND_ISSUE:
                detectionItem = new BaseBandDetectionItem();
                break;
        }
        return detectionItem;
    }
}
