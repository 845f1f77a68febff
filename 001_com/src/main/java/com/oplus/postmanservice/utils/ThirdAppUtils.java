/*
 * Wraps ThirdkitDiagnosis detect, repair and support queries for an item number, replacing any
 * exception with a fallback result. It also filters a fixed list of six item numbers down to those
 * the kit reports as supported.
 */
package com.oplus.postmanservice.utils;

import android.content.Context;
import android.util.Log;

import com.oplus.postmanservice.protocol.result.DiagnosisData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;
import com.oplus.thirdkit.sdk.diagnosis.ThirdkitDiagnosis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ThirdAppUtils {

    private static final String TAG = "ThirdAppUtils";
    private static final String[] THIRD_APP_DETECT_ITEM = {
            "170106", "170107", "170108",
            "170601", "170602", "170603"};

    public static String startDetect(Context context, String itemNo) {
        try {
            return ThirdkitDiagnosis.detect(context, itemNo);
        } catch (Exception exception) {
            Log.e(TAG, exception.toString());
            // On failure the item is reported with the SWITCH result code, as the Arrays.toString
            // text of a one-element array, that is the element's toString inside square brackets.
            DiagnosisData[] data = new DiagnosisData[1];
            DiagnosisData diagData = new DiagnosisData();
            diagData.setDiagnosisResult(DiagnosisResult.SWITCH.getCode());
            diagData.setItemNo(itemNo);
            data[0] = diagData;
            return Arrays.toString(data);
        }
    }

    public static String startRepair(Context context, String itemNo) {
        try {
            return ThirdkitDiagnosis.repair(context, itemNo);
        } catch (Exception exception) {
            // Repair failures give the fixed text "FAILED" and are not logged.
            return "FAILED";
        }
    }

    public static boolean isItemSupport(Context context, String itemNo) {
        try {
            return ThirdkitDiagnosis.isItemSupport(context, itemNo);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    public static String[] getSupportDetectItem(Context context) {
        List<String> supportDetectItem = new ArrayList<>();
        // Keeps the list order; if every check fails or throws, an empty array is returned.
        for (String itemNo : THIRD_APP_DETECT_ITEM) {
            if (isItemSupport(context, itemNo)) {
                supportDetectItem.add(itemNo);
            }
        }
        return supportDetectItem.toArray(new String[supportDetectItem.size()]);
    }

}
