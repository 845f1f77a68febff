/*
 * Diagnoses audio playback from stored event stamps. detect reads the events for the item's
 * configured stamp ids from StampDbHelper and hands each id's events to the one detector that owns
 * that id. getDiagnosisResult then turns the detectors' counts into a NORMAL or ABNORMAL code,
 * plus a map of rule keys to counts, for onAssembleResult. The detector fields are the only state
 * shared between these two phases, so scoring must follow detection. setDiagnosisItemConf has to
 * be called before detect, because detect and getStampItemId both dereference the stored
 * configuration.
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
import com.oplus.postmanservice.diagnosisengine.detectPoint.AudioPADetect;
import com.oplus.postmanservice.diagnosisengine.detectPoint.AudioServerCrashDetect;
import com.oplus.postmanservice.diagnosisengine.detectPoint.AudioSpeakerDetect;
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

public class AudioPlayDetectHandler extends MultimediaDetectHandler {
    private static final String TAG = "MultimediaDetectHandler";
    private DiagnosisItemConf mDiagnosisItemConf;

    /**
     * One detector per stamp id handled in detect's switch; each keeps its own counts, which
     * getDiagnosisResult reads back after all events have been fed in.
     */
    private AudioPADetect mAudioPADetect = new AudioPADetect();
    private AudioSpeakerDetect mAudioSpeakerDetect = new AudioSpeakerDetect();
    private AudioUnderRunDetect mAudioUnderRunDetect = new AudioUnderRunDetect();
    private AudioADSPResetDetect mAudioADSPResetDetect = new AudioADSPResetDetect();

    private AudioAdspCrashDetect mAudioAdspCrashDetect = new AudioAdspCrashDetect();
    private AudioServerCrashDetect mAudioServerCrashDetect = new AudioServerCrashDetect();
    private AudioHalEnableDeviceDetect mAudioHalEnableDeviceDetect = new AudioHalEnableDeviceDetect();
    /**
     * The three HAL detectors share the same constructor argument here; AudioRecordDetectHandler
     * builds the same detector types with 20132 instead.
     */
    private AudioHalPcmOpenDetect mAudioHalPcmOpenDetect = new AudioHalPcmOpenDetect(20131);
    private AudioHalStartStreamDetect mAudioHalStartStreamDetect = new AudioHalStartStreamDetect(20131);
    private AudioHalOpenStreamDetect mAudioHalOpenStreamDetect = new AudioHalOpenStreamDetect(20131);

    @Override
    public void setDiagnosisItemConf(DiagnosisItemConf diagnosisItemConf) {
        mDiagnosisItemConf = diagnosisItemConf;
    }

    @Override
    public void detect(DiagnosisData diagnosisData) {
        diagnosisData.setItemNo(mDiagnosisItemConf.getDiagnosisId());
        // Fetches events for exactly the configured stamp ids, grouped by id; the loop below skips
        // any id the map lacks.
        Map<String, List<StampEvent>> stampEventMap = StampDbHelper.getStamps(getStampItemId());

        for (StampItemConf stampItemConf : mDiagnosisItemConf.getStampItemConfList()) {
            if (!stampEventMap.containsKey(stampItemConf.getStampId())) {
                continue;
            }
            List<StampEvent> stampEvents = stampEventMap.get(stampItemConf.getStampId());

            // Ids without a case here are fetched but ignored, so a new stamp id in the
            // configuration needs both a detector field and a case before it can affect the
            // result.
            switch (stampItemConf.getStampId()) {
                case "090041":
                    mAudioPADetect.detect(stampEvents);
                break;
                case "090042":
                    mAudioSpeakerDetect.detect(stampEvents);
                break;
                case "090043":
                    mAudioUnderRunDetect.detect(stampEvents);
                break;
                case "090045":
                    mAudioADSPResetDetect.detect(stampEvents);
                break;
                case "090001":
                    mAudioAdspCrashDetect.detect(stampEvents);
                break;
                case "090002":
                    mAudioServerCrashDetect.detect(stampEvents);
                break;
                case "090007":
                    mAudioHalEnableDeviceDetect.detect(stampEvents);
                break;
                case "090003":
                    mAudioHalPcmOpenDetect.detect(stampEvents);
                break;
                case "090005":
                    mAudioHalStartStreamDetect.detect(stampEvents);
                break;
                case "090006":
                    mAudioHalOpenStreamDetect.detect(stampEvents);
                break;
            }
        }
        // Scoring runs once, after every configured stamp has been dispatched, so each detector's
        // counts cover all of its events.
        getDiagnosisResult(diagnosisData);
    }

    /**
     * Collects stamp ids in configuration order, keeping duplicates, for the database query in
     * detect.
     */
    private List<String> getStampItemId() {
        List<String> stampIds = new ArrayList<>();
        for (StampItemConf stampItemConf : mDiagnosisItemConf.getStampItemConfList()) {
            stampIds.add(stampItemConf.getStampId());
        }
        return stampIds;
    }

    private void getDiagnosisResult(DiagnosisData diagnosisData) {
        String result;
        // Maps rule key to reported count; it is a HashMap, so when two rules write the same key
        // the later write wins.
        Map<String, Integer> detectInfoMap = new HashMap<>();
        String version = null;
        // Starts NORMAL and is only ever raised to ABNORMAL; no rule sets it back.
        result = DiagnosisResult.NORMAL.getCode();

        int iBuriedPointCountAdsp = mAudioAdspCrashDetect.getTotalCount();
        int iBuriedPointCountServer = mAudioServerCrashDetect.getTotalCount();
        int iBuriedPointCountHalPcm = mAudioHalPcmOpenDetect.getTotalCount();
        int iBuriedPointCountHalStart = mAudioHalStartStreamDetect.getTotalCount();
        int iBuriedPointCountHalOpen = mAudioHalOpenStreamDetect.getTotalCount();
        int iBuriedPointCountHalEnable = mAudioHalEnableDeviceDetect.getTotalCount();
        // Sum of the totals of the crash and HAL detectors; any nonzero value triggers rule
        // 02013101 below.
        int iBuriedPointCountNeg = iBuriedPointCountAdsp + iBuriedPointCountServer + iBuriedPointCountHalPcm + iBuriedPointCountHalStart
                + iBuriedPointCountHalOpen + iBuriedPointCountHalEnable;
        int iBuriedPointCountPA = mAudioPADetect.getTotalCount();
        int iBuriedPointCountUnderRun = mAudioUnderRunDetect.getTotalCount();
        int iBuriedPointCountDilivery = mAudioADSPResetDetect.getTotalCount();
        // Reported value for most rules; it adds the PA, under-run and ADSP-reset totals but not
        // the speaker detector's. Example: ADSP 2, server 1, other HAL 0, PA 3, under-run 0 and
        // reset 0 give iBuriedPointCountNeg 3 and iCrashCount 6, so rules 02013101 and 02013105
        // fire, each storing 6.
        int iCrashCount = iBuriedPointCountNeg + iBuriedPointCountPA + iBuriedPointCountUnderRun + iBuriedPointCountDilivery;
        // The first five rules also write ABNORMAL straight into diagnosisData; the later PA,
        // speaker, under-run and reset rules change only the local result passed to
        // onAssembleResult.
        if (iBuriedPointCountNeg > 0) {
            result = DiagnosisResult.ABNORMAL.getCode();//异常
            diagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
            detectInfoMap.put("02013101", iCrashCount);
        }

        // Fires when the server crash detector has buried points while the ADSP and all four HAL
        // detectors have none; unlike the sum above, it compares getBuriedPointCount, not
        // getTotalCount.
        if (mAudioServerCrashDetect.getBuriedPointCount() > 0 && (mAudioAdspCrashDetect.getBuriedPointCount()
                + mAudioHalPcmOpenDetect.getBuriedPointCount() + mAudioHalStartStreamDetect.getBuriedPointCount()
                + mAudioHalOpenStreamDetect.getBuriedPointCount() + mAudioHalEnableDeviceDetect.getBuriedPointCount()) == 0) {
            result = DiagnosisResult.ABNORMAL.getCode();
            diagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
            detectInfoMap.put("02013102", iCrashCount);
        }

        if (iBuriedPointCountAdsp > 30) {
            result = DiagnosisResult.ABNORMAL.getCode();
            diagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
            detectInfoMap.put("02013103", iCrashCount);
        }

        if (iBuriedPointCountHalEnable > 30) {
            result = DiagnosisResult.ABNORMAL.getCode();
            diagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
            detectInfoMap.put("02013104", iCrashCount);
        }

        // Any value that passes this check also passed the iBuriedPointCountNeg > 0 check, so
        // 02013105 always appears together with 02013101.
        if (iBuriedPointCountNeg > 0 && iBuriedPointCountNeg < 5) {
            result = DiagnosisResult.ABNORMAL.getCode();
            diagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
            detectInfoMap.put("02013105", iCrashCount);
        }

        if (mAudioPADetect.getBuriedPointCount() > 5) {
            result = DiagnosisResult.ABNORMAL.getCode();
            detectInfoMap.put("02013106", iCrashCount);
        }

        if (mAudioSpeakerDetect.getBuriedPointCount() > 10) {
            result = DiagnosisResult.ABNORMAL.getCode();
            // The only rule here that reports its own detector's count instead of iCrashCount.
            detectInfoMap.put("02013107", mAudioSpeakerDetect.getBuriedPointCount());
        }

        if (mAudioUnderRunDetect.getBuriedPointCount() > 20) {
            result = DiagnosisResult.ABNORMAL.getCode();
            // Same key as the server-only rule; both store iCrashCount, so the entry holds the
            // same value whichever of the two fires.
            detectInfoMap.put("02013102", iCrashCount);
        }

        if (mAudioADSPResetDetect.getBuriedPointCount() > 0) {
            result = DiagnosisResult.ABNORMAL.getCode();
            detectInfoMap.put("02013108", iCrashCount);
        }

        onAssembleResult(diagnosisData, detectInfoMap, null, result);
    }

}
