/*
 * Flags Wi-Fi switch trouble from stamp events. detect keeps only events whose id is 060201; if
 * any remain, it marks the diagnosis abnormal and attaches one error entry per kept event. Each
 * kept event's log map is parsed as JSON, and every key/value pair goes to StartDetectionForKey,
 * which only logs it. The kept events sit in an instance list that detect clears at the start of
 * each call, so matches never carry over between calls on one instance.
 */
package com.oplus.postmanservice.diagnosisengine.wirelessdetection;

import android.os.SystemProperties;

import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WirelessWifiSwitchDetect extends StampDetectBase {
    protected static final String TAG = "WirelessWifiSwitchDetect";
    private static final String eventId = "060201";
    private static final String errorCode = "t06020101";
    /**
     * Set once when the class loads, from the ro.hardware system property. A missing property
     * falls back to "default", which does not start with "mt", so the flag reads false.
     */
    private static final boolean mIsMtkPlatform;
    private List<StampEvent> mStampEventList = new ArrayList<>();
    private static final String WIFI_SWITCH_STAMP_KEY_CNSSPROBE = "cnssprobe";
    private static final String WIFI_SWITCH_STAMP_KEY_CALLER_PKG = "callerPkg";
    private static final String WIFI_SWITCH_STAMP_KEY_BDF = "bdf";
    private static final String WIFI_SWITCH_STAMP_KEY_INI = "ini";
    private static final String WIFI_SWITCH_STAMP_KEY_REGDB = "regdb";
    private static final String WIFI_SWITCH_STAMP_KEY_PERSIST_RO = "persist_ro";
    private static final String WIFI_SWITCH_STAMP_KEY_FIRMWARE_STATUS = "firmware_status";
    private static final String WIFI_SWITCH_STAMP_KEY_WIFI_THREAD = "wifithread";
    private static final String WIFI_SWITCH_STAMP_KEY_ISSUE_TIME = "issue_time";
    private static final String WIFI_SWITCH_STAMP_KEY_DRIVER_RECOVERY = "driver_recovery";
    private static final String WIFI_SWITCH_STAMP_KEY_DRIVER_STATUS = "driver_status";

    public WirelessWifiSwitchDetect() {
    }

    static {
        mIsMtkPlatform = SystemProperties.get("ro.hardware", "default").startsWith("mt");
    }

    @Override
    public void detect(List<StampEvent> stampEvents, DiagnosisData diagnosisData) {
        // Starts as normal, so a call with no matching events leaves a normal result and sets no
        // errors.
        diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
        this.mStampEventList.clear();
        if (stampEvents.size() > 0) {
            for (StampEvent stampEvent : stampEvents) {
                // The literal equals eventId; events with any other id are ignored.
                if (stampEvent.getEventId().equals("060201")) {
                    this.mStampEventList.add(stampEvent);
                }
            }
        }

        if (this.mStampEventList.size() > 0) {
            ArrayList<ErrorData> errorList = new ArrayList<>();
            diagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());

            for (StampEvent stampEvent : this.mStampEventList) {
                ErrorData errorData = new ErrorData();
                // Every entry gets the same error number and the single parameter "1"; nothing
                // read from the log map changes them.
                errorData.setErrorNo("t06020101");
                errorData.setParams(new String[]{"1"});
                try {
                    JSONObject logObject = new JSONObject(stampEvent.getLogMap());
                    for (String key : logObject.keySet()) {
                        this.StartDetectionForKey(key, logObject.getString(key));
                    }
                } catch (JSONException e) {
                    // A log map that fails JSON parsing is only logged; its error entry is still
                    // added below, so a bad log map does not drop its event from the errors.
                    Log.e("WirelessWifiSwitchDetect", "json exception:\u3000" + e);
                }

                errorList.add(errorData);
            }

            diagnosisData.setErrors(errorList);
        }
    }

    /**
     * Checks a key against the known Wi-Fi switch stamp keys and changes no state. Known keys fall
     * through to a break with no action; any other key is logged, e.g. "bdf" does nothing while
     * "foo" logs "invalid key: foo".
     */
    private void StartDetectionForKey(String key, String value) {
        Log.d("WirelessWifiSwitchDetect", "detection for key, key: " + key + ", value: " + value);
        switch (key) {
            case "cnssprobe":
            case "callerPkg":
            case "bdf":
            case "ini":
            case "regdb":
            case "persist_ro":
            case "firmware_status":
            case "wifithread":
            case "issue_time":
            case "driver_recovery":
            case "driver_status":
                break;
            default:
                Log.d("WirelessWifiSwitchDetect", "invalid key: " + key);
                break;
        }
    }
}
