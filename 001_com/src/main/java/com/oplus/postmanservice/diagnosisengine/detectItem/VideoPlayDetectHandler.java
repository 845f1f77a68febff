/*
 * Runs the video-playback diagnosis. It queries the configured stamp ids in one StampDbHelper call
 * and feeds each recognised id's events to a codec-error or a stuck detector. It then sets the
 * result code from the stuck detector's Wi-Fi RSSI total alone. setDiagnosisItemConf must be
 * called before detect, because detect and getStampItemId dereference mDiagnosisItemConf.
 */
package com.oplus.postmanservice.diagnosisengine.detectItem;

import com.oplus.postmanservice.diagnosisengine.MultimediaDetectHandler;
import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.detectPoint.VideoACodecErrDetect;
import com.oplus.postmanservice.diagnosisengine.detectPoint.VideoStuckDetect;
import com.oplus.postmanservice.diagnosisengine.multimediaconfigdata.DiagnosisItemConf;
import com.oplus.postmanservice.diagnosisengine.multimediaconfigdata.StampItemConf;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.diagnosisengine.utils.StampDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  视频相关诊断
 */
public class VideoPlayDetectHandler extends MultimediaDetectHandler {
    private static final String TAG = "MultimediaDetectHandler";

    private DiagnosisItemConf mDiagnosisItemConf;

    /**
     * Both detectors live as long as the handler and are not recreated between detect calls.
     */
    private VideoACodecErrDetect mVideoACodecErrDetect = new VideoACodecErrDetect();
    private VideoStuckDetect mVideoStuckDetect = new VideoStuckDetect();

    @Override
    public void setDiagnosisItemConf(DiagnosisItemConf itemConf) {
        mDiagnosisItemConf = itemConf;
    }

    @Override
    public void detect(DiagnosisData resultData) {
        // The item number is set before the query, so the result carries it even with no events.
        resultData.setItemNo(mDiagnosisItemConf.getDiagnosisId());
        // Ids with no stored events are left out of the map and skipped by the containsKey check.
        Map<String, List<StampEvent>> dataItemMap = StampDbHelper.getStamps(getStampItemId());

        for (StampItemConf itemConf : mDiagnosisItemConf.getStampItemConfList()) {
            if (dataItemMap.containsKey(itemConf.getStampId())) {
                List<StampEvent> eventList = dataItemMap.get(itemConf.getStampId());
                // Only two ids are dispatched; other configured ids fall into the default branch.
                // A duplicated id runs its detector twice on the same list.
                switch (itemConf.getStampId()) {
                    case "090101":
                        mVideoACodecErrDetect.detect(eventList);
                        break;
                    case "090102":
                        mVideoStuckDetect.detect(eventList);
                        break;
                    default:
                        break;
                }
            }
        }
        getDiagnosisResult(resultData);
    }

    private List<String> getStampItemId() {
        List<String> stampItemIdList = new ArrayList<>();
        for (StampItemConf itemConf : mDiagnosisItemConf.getStampItemConfList()) {
            stampItemIdList.add(itemConf.getStampId());
        }
        return stampItemIdList;
    }

    private void getDiagnosisResult(DiagnosisData resultData) {

        Map<String, Integer> expDiagnosisItemMap = new HashMap<>();

        String diasResult = DiagnosisResult.NORMAL.getCode();

        // Only the stuck detector's Wi-Fi RSSI total decides the result; the codec-error
        // detector's state is not read here.
        int buriedPointTotal = mVideoStuckDetect.getWifiRssiTotalCount();
        // The value falls into three bands: 0 or less stays normal, 1 to 9 gives 02013302, and 10
        // or more gives 02013301. For example, 9 maps to 02013302 and 10 to 02013301. At most one
        // key is ever put.
        if (buriedPointTotal > 0 && buriedPointTotal < 10) {
            diasResult = DiagnosisResult.ABNORMAL.getCode();
            expDiagnosisItemMap.put("02013302", buriedPointTotal);
        } else if (buriedPointTotal >= 10) {
            diasResult = DiagnosisResult.ABNORMAL.getCode();
            expDiagnosisItemMap.put("02013301", buriedPointTotal);
        }

        // When the total is 0, the map is empty and the code stays NORMAL; the third argument is
        // always null.
        onAssembleResult(resultData, expDiagnosisItemMap, null, diasResult);
    }
}
