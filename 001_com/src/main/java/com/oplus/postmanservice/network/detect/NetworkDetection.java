/*
 * Runs the network diagnosis for a list of requested event ids and hands the collected results to
 * the listener given at construction. Each id is mapped to a fresh DetectionItem; the item's own
 * event ids and time window decide which stamps StampDbHelper returns, and its diagnose turns them
 * into a DiagnosisData or null. Before the loop, on devices without the old-platform feature,
 * UEIssueJudge classifies the issue and stores its reason in static state. The results go out
 * through onDetectComplete at the end of run.
 */
package com.oplus.postmanservice.network.detect;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.internal.telephony.OplusFeatureHelper;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.StampDbHelper;
import com.oplus.postmanservice.detect.BaseDetection;
import com.oplus.postmanservice.detect.IDetectCompleteListener;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.network.detect.call.CallSuccessDetectionItem;
import com.oplus.postmanservice.network.detect.data.NoDataDetectionItem;
import com.oplus.postmanservice.network.detect.data.NoDataIconDetectionItem;
import com.oplus.postmanservice.network.detect.data.SlowDataDetectionItem;
import com.oplus.postmanservice.network.detect.hardware.BaseBandDetectionItem;
import com.oplus.postmanservice.network.detect.hardware.IccDetectionItem;
import com.oplus.postmanservice.network.detect.hardware.MipiFailDetectionItem;
import com.oplus.postmanservice.network.detect.hardware.RFDetectionItem;
import com.oplus.postmanservice.network.detect.signal.No5GDetectionItem;
import com.oplus.postmanservice.network.detect.signal.NoServiceDetectionItem;
import com.oplus.postmanservice.network.detect.signal.SignalQualityDetectionItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NetworkDetection extends BaseDetection<DiagnosisData> {

    private static final String TAG = "NetworkDetection";

    /**
     * Event ids arrive as these six-digit strings and are matched exactly by the switch in
     * getDetectionItem; any other string yields no item.
     */
    private static final String EVENT_ID_SIGNAL_QUALITY = "050201";

    private static final String EVENT_ID_NO_SERVICE = "050202";

    private static final String EVENT_ID_NO_5G = "050203";

    private static final String EVENT_ID_NO_DATA_ICON = "050711";

    private static final String EVENT_ID_NO_DATA = "050712";

    private static final String EVENT_ID_SLOW_DATA = "050713";

    private static final String EVENT_ID_CALL_SUCCESS = "050101";

    private static final String EVENT_ID_BASEBAND_ISSUE = "051201";

    private static final String EVENT_ID_RF_ISSUE = "051202";

    private static final String EVENT_ID_MIPI_FAIL = "051301";

    private static final String EVENT_ID_ICC_SELFTEST = "051401";

    /**
     * When the device reports this feature, the UE issue judgement is skipped entirely.
     */
    private static final String FEATURE_DIAGNOSIS_OLD_PLATFORM = "oplus.software.radio.diagnosis_old_platform";

    public NetworkDetection(@NonNull IDetectCompleteListener<DiagnosisData> listener) {
        super(listener);
    }

    @Override
    public String getVersionName() {
        return "1.0.0";
    }

    /**
     * Requested ids that have no item, or whose item lists no event ids, add nothing; an id given
     * twice is diagnosed twice and may add two results.
     */
    @Override
    public void run(@NonNull List<String> eventIds) {
        List<DiagnosisData> dataList = new ArrayList<>();

        //在Runtime，通过StampDbHelper提供的接口获取数据
        long nowMillis = System.currentTimeMillis();

        // Formatted with the device's default time zone, so the logged day is the local calendar
        // day.
        SimpleDateFormat initDateFormat = new SimpleDateFormat("yyyyMMdd");
        Log.i(TAG, "current day is:" + initDateFormat.format(nowMillis));

        // 判断是否为UE问题
        if(!OplusFeatureHelper.getInstance().hasFeature(FEATURE_DIAGNOSIS_OLD_PLATFORM)) {
            // Built fresh on each run; only the static reason it sets outlives this block.
            UEIssueJudge judge = new UEIssueJudge();
            // judgeIssue must run first, and setReasonByType leaves the earlier static reason
            // untouched when the code is 0.
            judge.setReasonByType(judge.judgeIssue());
            Log.i(TAG, "the reason of issue is:" + judge.getReason());
        }

        for (String event : eventIds) {
            // A new item is built per id, so no diagnosis state carries over between ids or runs.
            DetectionItem item = getDetectionItem(event);

            if (item != null) {
                // The database query uses the item's own id list, not the requested id, so one
                // requested id can pull several stamp types.
                List<String> itemEvents = item.getEventIds();

                if (itemEvents.size() > 0) {

                    // 获取事件所需开始时间
                    long dayMillis = item.getWindowMillis();
                    // With the default window of 864,000,000 ms (10 days), startMillis falls ten
                    // days before now.
                    long startMillis = nowMillis - dayMillis;

                    @SuppressLint("SimpleDateFormat")
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                    // The time of day is dropped here; the query receives only a yyyyMMdd date
                    // string.
                    String startDate = "" + simpleDateFormat.format(startMillis);

                    Map<String, List<StampEvent>> data = StampDbHelper.getStamps(itemEvents, startDate);
                    // A null result means the item found no problem, so it is left out of the
                    // list.
                    DiagnosisData result = item.diagnose(data);

                    if (result != null) {
                        dataList.add(result);
                    }
                }
            }
        }

        // Called once per run, even when dataList is empty.
        onDetectComplete(dataList);
    }

    /**
     * 返回对应类型对应的诊断项。
     */
    @Nullable
    private DetectionItem getDetectionItem(String eventId) {
        Log.i(TAG,"eventId is:" + eventId);
        DetectionItem item = null;

        switch (eventId) {
            case EVENT_ID_SIGNAL_QUALITY:
                item = new SignalQualityDetectionItem();
                break;
            case EVENT_ID_NO_SERVICE:
                item = new NoServiceDetectionItem();
                break;
            case EVENT_ID_NO_5G:
                item = new No5GDetectionItem();
                break;
            case EVENT_ID_NO_DATA:
                item = new NoDataDetectionItem();
                break;
            case EVENT_ID_NO_DATA_ICON:
                item = new NoDataIconDetectionItem();
                break;
            case EVENT_ID_SLOW_DATA:
                item = new SlowDataDetectionItem();
                break;
            case EVENT_ID_CALL_SUCCESS:
                item = new CallSuccessDetectionItem();
                break;
            case EVENT_ID_BASEBAND_ISSUE:
                item = new BaseBandDetectionItem();
                break;
            case EVENT_ID_RF_ISSUE:
                item = new RFDetectionItem();
                break;
            case EVENT_ID_MIPI_FAIL:
                item = new MipiFailDetectionItem();
                break;
            case EVENT_ID_ICC_SELFTEST:
                item = new IccDetectionItem();
                break;
            // Unknown ids leave item null, which run treats as nothing to diagnose.
            default:
                break;
        }

        return item;
    }
}
