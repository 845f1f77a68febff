/*
 * Runs the audio diagnosis. It uses the same flow as the other handlers: the configured stamp ids
 * are queried from StampDbHelper in one call, each recognised id's events go to one of eight audio
 * detectors, and getDiagnosisResult combines their buried-point and total counts into a result
 * code and a map of sub-item codes. Most checks sit inside a block that is skipped when both
 * stream detectors report their mode-3 flag. The underrun and ADSP-reset checks always run.
 * setDiagnosisItemConf must be called before detect.
 */
package com.oplus.postmanservice.diagnosisengine.detectItem;

import com.oplus.postmanservice.diagnosisengine.MultimediaDetectHandler;
import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.detectPoint.AudioADSPResetDetect;
import com.oplus.postmanservice.diagnosisengine.detectPoint.AudioAdspCrashDetect;
import com.oplus.postmanservice.diagnosisengine.detectPoint.AudioHalEnableDeviceDetect;
import com.oplus.postmanservice.diagnosisengine.detectPoint.AudioHalOpenStreamDetect;
import com.oplus.postmanservice.diagnosisengine.detectPoint.AudioHalPcmOpenDetect;
import com.oplus.postmanservice.diagnosisengine.detectPoint.AudioHalStartStreamDetect;
import com.oplus.postmanservice.diagnosisengine.detectPoint.AudioServerCrashDetect;
import com.oplus.postmanservice.diagnosisengine.detectPoint.AudioUnderRunDetect;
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
 *  音频相关诊断
 */
public class TripartiteDetectHandler extends MultimediaDetectHandler {
    private static final String TAG = "MultimediaDetectHandler";

    private DiagnosisItemConf mDiagnosisItemConf;

    private AudioUnderRunDetect mAudioUnderRunDetect = new AudioUnderRunDetect();
    private AudioADSPResetDetect mAudioADSPResetDetect = new AudioADSPResetDetect();
    private AudioAdspCrashDetect mAudioAdspCrashDetect = new AudioAdspCrashDetect();
    private AudioServerCrashDetect mAudioServerCrashDetect = new AudioServerCrashDetect();
    private AudioHalEnableDeviceDetect mAudioHalEnableDeviceDetect = new AudioHalEnableDeviceDetect();

    /**
     * These three stream and PCM detectors are built with the same constructor argument; the other
     * five use default constructors.
     */
    private AudioHalPcmOpenDetect mAudioHalPcmOpenDetect = new AudioHalPcmOpenDetect(20211);
    private AudioHalStartStreamDetect mAudioHalStartStreamDetect = new AudioHalStartStreamDetect(20211);
    private AudioHalOpenStreamDetect mAudioHalOpenStreamDetect = new AudioHalOpenStreamDetect(20211);


    @Override
    public void setDiagnosisItemConf(DiagnosisItemConf itemConf) {
        mDiagnosisItemConf = itemConf;
    }

    @Override
    public void detect(DiagnosisData resultData) {
        // The item number is set first, so it is present even when no events are found.
        resultData.setItemNo(mDiagnosisItemConf.getDiagnosisId());
        // Configured ids with no events are absent from the map and are skipped by the containsKey
        // check below.
        Map<String, List<StampEvent>> dataItemMap = StampDbHelper.getStamps(getStampItemId());

        for (StampItemConf itemConf : mDiagnosisItemConf.getStampItemConfList()) {
            if (dataItemMap.containsKey(itemConf.getStampId())) {
                List<StampEvent> eventList = dataItemMap.get(itemConf.getStampId());
                // Eight ids are dispatched. A configured id not listed here is queried but
                // ignored, and a duplicated id feeds its detector the same list twice.
                switch (itemConf.getStampId()) {
                    case "090001":
                        mAudioAdspCrashDetect.detect(eventList);
                        break;
                    case "090002":
                        mAudioServerCrashDetect.detect(eventList);
                        break;
                    case "090003":
                        mAudioHalPcmOpenDetect.detect(eventList);
                        break;
                    case "090005":
                        mAudioHalStartStreamDetect.detect(eventList);
                        break;
                    case "090006":
                        mAudioHalOpenStreamDetect.detect(eventList);
                        break;
                    case "090007":
                        mAudioHalEnableDeviceDetect.detect(eventList);
                        break;
                    case "090043":
                        mAudioUnderRunDetect.detect(eventList);
                        break;
                    case "090045":
                        mAudioADSPResetDetect.detect(eventList);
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

        // Sums getTotalCount of six detectors; the underrun and ADSP-reset detectors are left out.
        // This one sum is the value stored for codes 02021103, 02021106 and 02021107, and for
        // 02021105 when that code is set inside the block.
        int totalCount = mAudioAdspCrashDetect.getTotalCount() +
                mAudioServerCrashDetect.getTotalCount() +
                mAudioHalPcmOpenDetect.getTotalCount() +
                mAudioHalStartStreamDetect.getTotalCount() +
                mAudioHalOpenStreamDetect.getTotalCount() +
                mAudioHalEnableDeviceDetect.getTotalCount();

        // The block below is skipped only when both the open-stream and start-stream mode-3 flags
        // are true. If either flag is false, the block runs.
        boolean hasMode3Open = mAudioHalOpenStreamDetect.getMode3Flag() && mAudioHalStartStreamDetect.getMode3Flag();
        if (!hasMode3Open) {
            // The combined start-stream and open-stream buried counts must be below 5. For
            // example, 2 + 2 = 4 is flagged while 3 + 2 = 5 is not, and 0 + 0 is also flagged.
            if (mAudioHalStartStreamDetect.getBuriedPointCount() + mAudioHalOpenStreamDetect.getBuriedPointCount() < 5) {
                diasResult = DiagnosisResult.ABNORMAL.getCode();
                expDiagnosisItemMap.put("02021103", totalCount);
            }
            // This requires at least one server crash and a sum of exactly zero for the other
            // seven buried counts. For example, a server count of 1 with every other count at 0 is
            // flagged, but any single other event clears it.
            if (mAudioServerCrashDetect.getBuriedPointCount() > 0 &&
                    (mAudioAdspCrashDetect.getBuriedPointCount() +
                            mAudioHalPcmOpenDetect.getBuriedPointCount() +
                            mAudioHalStartStreamDetect.getBuriedPointCount() +
                            mAudioHalOpenStreamDetect.getBuriedPointCount() +
                            mAudioHalEnableDeviceDetect.getBuriedPointCount() +
                            mAudioUnderRunDetect.getBuriedPointCount() +
                            mAudioADSPResetDetect.getBuriedPointCount() == 0)) {
                diasResult = DiagnosisResult.ABNORMAL.getCode();
                // Unlike the other checks, this one also writes the abnormal code straight onto
                // resultData, besides updating diasResult.
                resultData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
                expDiagnosisItemMap.put("02021105", totalCount);
            }

            // Takes the largest buried count of six detectors, again leaving out underrun and ADSP
            // reset. For example, (0,2,0,1,0,0) gives 2.
            int maxValue = getMaxValue(mAudioAdspCrashDetect.getBuriedPointCount(),
                    mAudioServerCrashDetect.getBuriedPointCount() ,
                    mAudioHalPcmOpenDetect.getBuriedPointCount() ,
                    mAudioHalStartStreamDetect.getBuriedPointCount() ,
                    mAudioHalOpenStreamDetect.getBuriedPointCount() ,
                    mAudioHalEnableDeviceDetect.getBuriedPointCount());
            if (maxValue > 0) {
                // The maximum buried count is compared with the ADSP-crash detector's total count,
                // not its buried count. With a maximum of 2, code 02021106 is set only if that
                // total is also 2. The check below can fire too when the enable-device total
                // matches.
                if (maxValue == mAudioAdspCrashDetect.getTotalCount()) {
                    diasResult = DiagnosisResult.ABNORMAL.getCode();
                    expDiagnosisItemMap.put("02021106", totalCount);
                }

                if (maxValue == mAudioHalEnableDeviceDetect.getTotalCount()) {
                    diasResult = DiagnosisResult.ABNORMAL.getCode();
                    expDiagnosisItemMap.put("02021107", totalCount);
                }
            }

        }

        // This check is outside the mode-3 block, so it always runs. 10 underruns stay normal and
        // 11 are flagged. It reuses key 02021105, so if the server-crash check also fired,
        // HashMap.put replaces totalCount with the underrun count.
        if (mAudioUnderRunDetect.getBuriedPointCount() > 10) {
            diasResult = DiagnosisResult.ABNORMAL.getCode();
            expDiagnosisItemMap.put("02021105", mAudioUnderRunDetect.getBuriedPointCount());
        }

        // A single ADSP reset is enough to flag the item.
        if (mAudioADSPResetDetect.getBuriedPointCount() > 0) {
            diasResult = DiagnosisResult.ABNORMAL.getCode();
            expDiagnosisItemMap.put("02021108", mAudioADSPResetDetect.getBuriedPointCount());
        }

        onAssembleResult(resultData, expDiagnosisItemMap, null, diasResult);
    }

    /**
     * Starts at -1, so calling it with no arguments returns -1. Otherwise it returns the largest
     * argument that is at least -1; for example, (0,3,1) returns 3.
     */
    private int getMaxValue(int... value)
    {
        int maxValue = -1;
        for(int i=0; i<value.length; i++)
        {
            maxValue = Math.max(maxValue, value[i]);
        }
        return maxValue;
    }
}
