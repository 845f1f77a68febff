/*
 * Runs a list of diagnosis ids through per-id detectors and collects one result object per id. For
 * each id, detect creates an empty DiagnosisData and passes it with the id to the detector the
 * switch picks. It then logs the object as JSON through Gson and appends it to one list owned by
 * the shared instance. That list is cleared at the start of each call and returned itself, so the
 * next call replaces the results a caller already holds.
 */
package com.oplus.postmanservice.power.background;

import android.util.Log;

import com.google.gson.Gson;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.power.background.detect.BlueToothStatusDetect;
import com.oplus.postmanservice.power.background.detect.BrightnessAdjustStatusDetect;
import com.oplus.postmanservice.power.background.detect.DownloadOrPlayingDetect;
import com.oplus.postmanservice.power.background.detect.DualChannelDetect;
import com.oplus.postmanservice.power.background.detect.GPSStatusDetect;
import com.oplus.postmanservice.power.background.detect.HighPerformanceModeStatusDetect;
import com.oplus.postmanservice.power.background.detect.NFCStatusDetect;
import com.oplus.postmanservice.power.background.detect.PersonalHotspotStatusDetect;
import com.oplus.postmanservice.power.background.service.DiagnoseService;

import java.util.ArrayList;
import java.util.List;

public class PowerDetectManager {
    public static final String logTag = "PowerDetectManager";

    /**
     * Reused across calls; callers receive this very list, not a copy.
     */
    public final List detectResults = new ArrayList();

    /**
     * The holder creates the instance when the holder class is first used, which getInstance
     * triggers.
     */
    public static class SingleInstance {
        public static PowerDetectManager instance = new PowerDetectManager();

        public static PowerDetectManager getInstance() {
            return instance;
        }
    }

    public static PowerDetectManager getInstance() {
        return SingleInstance.getInstance();
    }

    public List detect(List diagnosisIds) {
        // An empty id list therefore returns an empty list.
        detectResults.clear();
        // Elements must be Strings or the loop throws ClassCastException, and a null id makes the
        // String switch throw NullPointerException. Duplicate ids run again and give separate
        // entries.
        for (String diagnosisId : (List<String>) diagnosisIds) {
            Log.i(logTag, "startDetect diagnosisId = " + diagnosisId);
            DiagnosisData diagnosisData = new DiagnosisData();
            switch (diagnosisId) {
                case "040101":
                    DiagnoseService.getInstance().diagnose(diagnosisId, diagnosisData);
                    break;
                case "040301":
                    BrightnessAdjustStatusDetect.getInstance().detectSwitch(diagnosisId, diagnosisData);
                    break;
                case "040302":
                    GPSStatusDetect.getInstance().detectSwitch(diagnosisId, diagnosisData);
                    break;
                case "040303":
                    BlueToothStatusDetect.getInstance().detectSwitch(diagnosisId, diagnosisData);
                    break;
                case "040304":
                    PersonalHotspotStatusDetect.getInstance().detectSwitch(diagnosisId, diagnosisData);
                    break;
                case "040305":
                    NFCStatusDetect.getInstance().detectSwitch(diagnosisId, diagnosisData);
                    break;
                case "040306":
                    HighPerformanceModeStatusDetect.getInstance().detectSwitch(diagnosisId, diagnosisData);
                    break;
                case "040307":
                    DualChannelDetect.getInstance().detectSwitch(diagnosisId, diagnosisData);
                    break;
                case "040308":
                    DownloadOrPlayingDetect.getInstance().detectSwitch(diagnosisId, diagnosisData);
                    break;
                // Unknown ids get only their item number set, yet they still get an entry in the
                // results.
                default:
                    diagnosisData.setItemNo(diagnosisId);
                    Log.i(logTag, "UNKNOWN diagnosisId = " + diagnosisId);
            }
            // The object is added whether or not a detector filled it. The log shows what it held
            // after detection.
            Log.i(logTag, "startDetect diagnosisData = " + new Gson().toJson(diagnosisData));
            detectResults.add(diagnosisData);
        }
        return detectResults;
    }

}
