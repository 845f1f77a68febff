/*
 * Builds a compact result string from a list of diagnosis items. Each item number is mapped to a
 * short code through the IdMapping.xml asset, and a segment of code, result and a status suffix is
 * appended per item, while code 03 items are built by buildItemReduceInfo. That method may set the
 * static extraReduceInfo, which getReduceInfo clears at its start and appends after a semicolon at
 * its end, so the two run in that order and calls must not overlap.
 */
package com.oplus.postmanservice.aftersaledetect.util;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.postmanservice.android.api.OplusChargerHelper;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.DeviceInfoUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ReduceInfoHelper {
    private static final String TAG = "ReduceInfoHelper";
    /**
     * Written by buildItemReduceInfo and read back by getReduceInfo.
     */
    public static String extraReduceInfo;

    /**
     * Truncates the parsed number toward zero and clamps it to two digits: "7.8" gives "07",
     * "42.5" gives "42", "150" gives "99" and "-3" gives null. Text that is not a number throws
     * NumberFormatException.
     */
    public static String toTwoDigitCode(String input) {
        int readiness = (int) Double.parseDouble(input);
        String result = String.valueOf(readiness);
        if (readiness >= 100) {
            return "99";
        }
        if (readiness >= 10 || readiness < 0) {
            return readiness < 0 ? null : result;
        }
        return "0" + readiness;
    }

    public static String getReduceInfo(List<DiagnosisData> diagDataList) {
        String reduceInfo = "";
        extraReduceInfo = null;
        Context context = ContextUtils.getContext();
        MappingManager mappingManager = new MappingManager(context, "IdMapping.xml");
        Map<String, String> itemMappings = mappingManager.getMappings();
        for (DiagnosisData data : diagDataList) {
            // Items without a mapping, or any item when the mapping failed to load, use code 99.
            String itemCode = itemMappings.get(data.getItemNo());
            if (TextUtils.isEmpty(itemCode)) {
                itemCode = "99";
            }
            String itemResult = data.getDiagnosisResult();
            List<ErrorData> errorDataList = data.getErrors();
            // With no errors the suffix is 0, whatever the result.
            if (errorDataList.isEmpty()) {
                String info = concatStrings("", itemCode, itemResult, "0");
                reduceInfo = concatStrings(reduceInfo, info);
            } else {
                // Only the first error of the item is looked at.
                ErrorData errorData = errorDataList.get(0);
                String info = "";
                if ("03".equals(itemCode)) {
                    info = buildItemReduceInfo("", itemResult, itemCode, errorData);
                } else if (DiagnosisResult.NORMAL.getCode().equals(itemResult)) {
                    info = concatStrings("", itemCode, itemResult, "0");
                } else if (DiagnosisResult.ABNORMAL.getCode().equals(itemResult)) {
                    String errorNo = errorData.getErrorNo();
                    if (TextUtils.isEmpty(errorNo)) {
                        info = concatStrings("", itemCode, itemResult, "5");
                    } else {
                        // Uses the last character of the error number as the suffix: an error
                        // number ending in 4 adds 4.
                        info = concatStrings("", itemCode, itemResult, errorNo.substring(errorNo.length() - 1));
                    }
                } else if (DiagnosisResult.INTERRUPT.getCode().equals(itemResult)) {
                    // Suffix 3 for interrupted; 5 marks an abnormal result without an error number
                    // and 7 any other result.
                    info = concatStrings("", itemCode, itemResult, "3");
                } else {
                    info = concatStrings("", itemCode, itemResult, "7");
                }
                reduceInfo = concatStrings(reduceInfo, info);
            }
        }
        // extraReduceInfo is static and reset at the start of each call, so only a value set during
        // this call is appended.
        if (!TextUtils.isEmpty(extraReduceInfo)) {
            reduceInfo = reduceInfo + ";" + extraReduceInfo;
        }
        Log.d(TAG, "getReduceInfo() reduce data: " + reduceInfo);
        return reduceInfo;
    }

    public static String buildItemReduceInfo(String reduceInfo, String itemResult, String itemCode, ErrorData errorData) {
        // Code 03 segments hold the item code and a two-character value but no result code; a
        // result other than normal, unsupported or abnormal keeps this default of 03.
        String info = concatStrings(reduceInfo, itemCode, "03");
        if (DiagnosisResult.NORMAL.getCode().equals(itemResult)) {
            int batteryReal = OplusChargerHelper.getIntegrateGaugeFccFlag();
            // Only the first parameter of the error is read, as a gauge deviation.
            String gaugeDeviation = toTwoDigitCode(errorData.getParams().get(0));
            if (TextUtils.isEmpty(gaugeDeviation)) {
                info = concatStrings(reduceInfo, itemCode, "02");
            } else {
                // Side effect: records the project name and gauge flag for getReduceInfo to
                // append after a semicolon.
                extraReduceInfo = DeviceInfoUtils.getProjectName() + batteryReal;
                info = concatStrings(reduceInfo, itemCode, gaugeDeviation);
            }
        } else if (DiagnosisResult.UNSUPPORTED.getCode().equals(itemResult)) {
            info = concatStrings(reduceInfo, itemCode, "02");
        } else if (DiagnosisResult.ABNORMAL.getCode().equals(itemResult)) {
            if (Objects.equals(errorData.getErrorNo(), "t03010303")) {
                info = concatStrings(reduceInfo, itemCode, "04");
            } else {
                info = concatStrings(reduceInfo, itemCode, "03");
            }
        }
        return info;
    }

    /**
     * Starts from reduceInfo and appends each string in order; for example ("", "12", "1", "0")
     * gives "1210".
     */
    public static String concatStrings(String reduceInfo, String... strings) {
        StringBuilder sb = new StringBuilder(reduceInfo);
        for (String str : strings) {
            sb.append(str);
        }
        return sb.toString();
    }
}
