/*
 * Checks stamps of event 060210 recorded after the last successful repair for restore button code
 * 0205. It reports static IP, private DNS and VPN setting errors when a stamp shows no current
 * internet access together with one of these settings switched on. While scanning, each match sets
 * a per-kind flag and bumps a counter. After the scan the counter decides between normal and
 * abnormal, and each set flag adds one error carrying 0205 as its repair entry.
 */
package com.oplus.postmanservice.diagnosisengine.wirelessdetection;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.repair.RepairHistory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Network setting error detection:
 * 1. Only stamps newer than the last successful restore repair are checked.
 * 2. If INET_ACCESS_NOW=false together with STATIC_IP=true,
 * PRIV_DNS=true or VPN_CONNECTED=true, the problem can be diagnosed.
 * 3. Return normal when there is no matching field.
 * 4. The corresponding relationship is static IP - t06021001, Private DNS - t06021002, VPN - t06021003.
 * **/
public class WirelessSettingErrorDetect extends StampDetectBase {
    protected static final String TAG = "WirelessSettingErrorDetect";

    private static final String eventId = "060210";
    private static final String SETTING_ERROR_RESTORE_BUTTON = "0205";
    /**
     * Maps each internal error kind to the error number that is reported; it is filled once in the
     * static block below.
     */
    private static final Map<String, String> errorMap = new HashMap<>();

    static {
        errorMap.put("static_ip_error", "t06021001");
        errorMap.put("private_dns_error", "t06021002");
        errorMap.put("vpn_error", "t06021003");
    }

    /**
     * These flags are instance fields and are not reset inside detect; the handler creates a fresh
     * instance per run, so they start false there.
     */
    private boolean static_ip_error_flag = false;
    private boolean private_dns_error_flag = false;
    private boolean vpn_error_flag = false;

    /**
     * Unlike the other detectors shown, this one does not preset a normal result, so for a
     * non-empty list the verdict is written only after the scan.
     */
    @Override
    public void detect(List<StampEvent> events, DiagnosisData diagnosisData) {
        if (events.size() <= 0) {
            diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
        } else {
            int index = 0;

            for (StampEvent event : events) {
                // Gson解析logMap
                Map<String, Object> logMapGson =
                        new Gson().fromJson(event.getLogMap(), new TypeToken<HashMap<String, Object>>() {
                        }.getType());
                if (logMapGson == null) {
                    continue;
                }

                // Only 060210 stamps whose timestamp is strictly later than the last successful
                // repair time for 0205 count; Long.parseLong throws on a non-numeric timestamp.
                if (!event.getEventId().equals(eventId) || Long.parseLong(event.getTimeStamp()) <= RepairHistory
                        .getLastRepairSuccessTime(SETTING_ERROR_RESTORE_BUTTON)) {
                    continue;
                }

                SettingErrorExceptionLog settingErrorExceptionLog = new SettingErrorExceptionLog();
                settingErrorExceptionLog.inetAccessNow = (String) logMapGson.get("inet_access_now");
                settingErrorExceptionLog.privDns = (String) logMapGson.get("priv_dns");
                settingErrorExceptionLog.vpnConnection = (String) logMapGson.get("vpn_connected");
                settingErrorExceptionLog.staticIp = (String) logMapGson.get("static_ip");
                settingErrorExceptionLog.logMap = event.getLogMap();

                // The three checks are independent, so one stamp can raise several flags. Values
                // must be the exact strings "false" and "true", and a non-string value such as a
                // JSON boolean throws ClassCastException at the casts above.
                if ("false".equals(settingErrorExceptionLog.inetAccessNow) &&
                        "true".equals(settingErrorExceptionLog.staticIp)) {
                    static_ip_error_flag = true;
                    index++;
                }

                if ("false".equals(settingErrorExceptionLog.inetAccessNow) &&
                        "true".equals(settingErrorExceptionLog.privDns)) {
                    private_dns_error_flag = true;
                    index++;
                }

                if ("false".equals(settingErrorExceptionLog.inetAccessNow) &&
                        "true".equals(settingErrorExceptionLog.vpnConnection)) {
                    vpn_error_flag = true;
                    index++;
                }
            }

            // index counts matches across all stamps, not distinct kinds, and only zero versus
            // non-zero matters. Example: one stamp with inet_access_now "false", static_ip "true"
            // and vpn_connected "true" gives index 2 and adds t06021001 and t06021003.
            if (index == 0) {
                setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
            } else {
                setDiagnosisResult(diagnosisData, DiagnosisResult.ABNORMAL);
                // Errors are added in the order private DNS, static IP, VPN, at most one of each
                // per call however many stamps matched.
                if (private_dns_error_flag) {
                    ErrorData errorData = new ErrorData();
                    errorData.setErrorNo(errorMap.get("private_dns_error"));
                    errorData.setRepairList(SETTING_ERROR_RESTORE_BUTTON);
                    addErrorData(diagnosisData.getErrors(), errorData);
                }

                if (static_ip_error_flag) {
                    ErrorData errorData = new ErrorData();
                    errorData.setErrorNo(errorMap.get("static_ip_error"));
                    errorData.setRepairList(SETTING_ERROR_RESTORE_BUTTON);
                    addErrorData(diagnosisData.getErrors(), errorData);
                }

                if (vpn_error_flag) {
                    ErrorData errorData = new ErrorData();
                    errorData.setErrorNo(errorMap.get("vpn_error"));
                    errorData.setRepairList(SETTING_ERROR_RESTORE_BUTTON);
                    addErrorData(diagnosisData.getErrors(), errorData);
                }
            }
            // Falls back to normal if the stored result code is still empty after the branches
            // above.
            if (TextUtils.isEmpty(diagnosisData.getDiagnosisResult())) {
                setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);
            }
        }
    }

    class SettingErrorExceptionLog {
        public String inetAccessNow;
        public String privDns;
        public String vpnConnection;
        public String staticIp;
        public String logMap;
    }
}
