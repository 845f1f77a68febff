/*
 * Reports whether NFC is switched on, as one diagnosis item. Callers get the shared instance
 * through getInstance and call detectSwitch. detectSwitch looks up the default NFC adapter for the
 * application context and records the on code or the switch-off code in the caller's
 * DiagnosisData. It records INTERRUPT with the detect-error code if the lookup throws.
 */
package com.oplus.postmanservice.power.background.detect;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.util.Log;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;

import java.util.ArrayList;
import java.util.List;

public class NFCStatusDetect {
    public static final String tag = NFCStatusDetect.class.getSimpleName();

    /**
     * Holds the shared instance, which is created when this nested class is first initialized
     * through getInstance.
     */
    public static class SingleInstance {
        public static NFCStatusDetect Instance = new NFCStatusDetect();

        public static NFCStatusDetect getInstance() {
            return Instance;
        }
    }

    /**
     * Gets the singleton class instance
     *
     * @return singleton class instance
     */
    public static NFCStatusDetect getInstance() {
        return SingleInstance.getInstance();
    }

    /**
     *NFC switch state detection
     * @param itemNo NFC detection number
     * @param diagnosisData Detection result of NFC switch status
     */
    public void detectSwitch(String itemNo, DiagnosisData diagnosisData) {
        // result stays false when getDefaultAdapter returns null, as it does on hardware without
        // NFC. Such devices are reported with the switch-off code, not as a failed detection.
        boolean result = false;
        boolean queryRet = false;
        try {
            Context context = ContextUtils.getContext();
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
            if (nfcAdapter != null) {
                result = nfcAdapter.isEnabled();
            }
            queryRet = true;
        } catch (Exception e) {
            Log.e(tag, "Switch status query error: " + tag + e.toString());
        }
        diagnosisData.setItemNo(itemNo);
        diagnosisData.setDiagnosisResult(DiagnosisResult.SWITCH.getCode());
        ErrorData errorData = new ErrorData();
        List<ErrorData> errorDatas = new ArrayList<>();
        // queryRet is false only after an exception. In that case the SWITCH result is replaced by
        // INTERRUPT.
        if (queryRet) {
            // An enabled adapter maps to t04030501. An adapter that exists but is disabled maps to
            // the switch-off code.
            errorData.setErrorNo(result ? "t04030501" : ErrorData.ERROR_NO_SWITCH_OFF_CODE);
        } else {
            diagnosisData.setDiagnosisResult(DiagnosisResult.INTERRUPT.getCode());
            errorData.setErrorNo(ErrorData.ERROR_NO_DETECT_ERROR_CODE);
        }
        errorDatas.add(errorData);
        diagnosisData.setErrors(errorDatas);
    }
}
