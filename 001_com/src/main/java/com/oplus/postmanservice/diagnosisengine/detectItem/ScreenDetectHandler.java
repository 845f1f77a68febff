/*
 * Runs the screen-display diagnosis. detect first asks StampDbHelper for the events of every stamp
 * id listed in the item configuration. It then hands each recognised id's event list to one of
 * three display detectors. Finally getDiagnosisResult turns the detectors' counts into a NORMAL or
 * ABNORMAL code plus a map of sub-item codes to counts, and passes both to the parent's
 * onAssembleResult. setDiagnosisItemConf has to be called before detect, because both detect and
 * getStampItemId read mDiagnosisItemConf without a null check.
 */
package com.oplus.postmanservice.diagnosisengine.detectItem;

import com.oplus.postmanservice.diagnosisengine.MultimediaDetectHandler;
import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.detectPoint.DisplayBlackScreenDetect;
import com.oplus.postmanservice.diagnosisengine.detectPoint.DisplayDriverErrDetect;
import com.oplus.postmanservice.diagnosisengine.detectPoint.DisplayGpuPageFaultDetect;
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
 *  屏幕显示相关诊断
 */
public class ScreenDetectHandler extends MultimediaDetectHandler {
    private static final String TAG = "MultimediaDetectHandler";

    /**
     * Set by setDiagnosisItemConf. It supplies the diagnosis id and the stamp item list, which is
     * used both to build the database query and to drive the dispatch loop.
     */
    private DiagnosisItemConf mDiagnosisItemConf;

    /**
     * Each detector is created once per handler instance and is never replaced between detect
     * calls, so getDiagnosisResult reads the state of these same objects.
     */
    private DisplayBlackScreenDetect mDisplayBlackScreenDetect = new DisplayBlackScreenDetect();
    private DisplayDriverErrDetect mDisplayDriverErrDetect = new DisplayDriverErrDetect();
    private DisplayGpuPageFaultDetect mDisplayGpuPageFaultDetect = new DisplayGpuPageFaultDetect();

    @Override
    public void setDiagnosisItemConf(DiagnosisItemConf itemConf) {
        mDiagnosisItemConf = itemConf;
    }

    @Override
    public void detect(DiagnosisData resultData) {
        // The item number is set before anything else, so the result carries the diagnosis id even
        // when no stamp events come back.
        resultData.setItemNo(mDiagnosisItemConf.getDiagnosisId());
        // One query covers all configured ids. An id missing from the returned map is skipped by
        // the containsKey check, so a stamp with no events never reaches a detector.
        Map<String, List<StampEvent>> dataItemMap = StampDbHelper.getStamps(getStampItemId());

        for (StampItemConf itemConf : mDiagnosisItemConf.getStampItemConfList()) {
            if (dataItemMap.containsKey(itemConf.getStampId())) {
                List<StampEvent> eventList = dataItemMap.get(itemConf.getStampId());
                // Only these three ids are dispatched; any other configured id is queried but
                // falls into the default branch. If an id appears twice in the config list, its
                // detector is given the same event list twice.
                switch (itemConf.getStampId()) {
                    case "090201":
                        mDisplayBlackScreenDetect.detect(eventList);
                        break;
                    case "090202":
                        mDisplayDriverErrDetect.detect(eventList);
                        break;
                    case "090205":
                        mDisplayGpuPageFaultDetect.detect(eventList);
                        break;
                    default:
                        break;
                }
            }
        }
        // Runs even when no detector was called, so a result is always assembled.
        getDiagnosisResult(resultData);
    }

    /**
     * Keeps the config list's order and any duplicates as they are.
     */
    private List<String> getStampItemId() {
        List<String> stampItemIdList = new ArrayList<>();
        for (StampItemConf itemConf : mDiagnosisItemConf.getStampItemConfList()) {
            stampItemIdList.add(itemConf.getStampId());
        }
        return stampItemIdList;
    }

    public void getDiagnosisResult(DiagnosisData resultData) {

        Map<String, Integer> expDiagnosisItemMap = new HashMap<>();

        // Starts as NORMAL, and each check below can only switch it to ABNORMAL, never back. Any
        // single triggered check therefore makes the whole item abnormal, and several sub-codes
        // can be recorded at once.
        String diasResult = DiagnosisResult.NORMAL.getCode();

        if (mDisplayBlackScreenDetect.getBuriedPointCount() > 0) {
            diasResult = DiagnosisResult.ABNORMAL.getCode();
            expDiagnosisItemMap.put("09021101", mDisplayBlackScreenDetect.getBuriedPointCount());
        }

        // The comparison is strictly greater, so a percent of exactly 0.2F stays normal while
        // 0.21F is flagged. The map records the ESD total count, not the percent.
        if (mDisplayDriverErrDetect.getESDPercent() > 0.2F) {
            diasResult = DiagnosisResult.ABNORMAL.getCode();
            expDiagnosisItemMap.put("09021102", mDisplayDriverErrDetect.getESDTotalCount());
        }

        // The GPU count is read from the driver-error detector, not from the page-fault detector.
        if (mDisplayDriverErrDetect.getGPUTotalCount() > 0) {
            diasResult = DiagnosisResult.ABNORMAL.getCode();
            expDiagnosisItemMap.put("09021103", mDisplayDriverErrDetect.getGPUTotalCount());
        }

        // A count of 3 page faults stays normal; 4 is flagged and stored as 4.
        if (mDisplayGpuPageFaultDetect.getBuriedPointCount() > 3) {
            diasResult = DiagnosisResult.ABNORMAL.getCode();
            expDiagnosisItemMap.put("09021104", mDisplayGpuPageFaultDetect.getBuriedPointCount());
        }

        // The map is empty when every check passed; the third argument is always null here.
        onAssembleResult(resultData, expDiagnosisItemMap, null, diasResult);
    }
}
