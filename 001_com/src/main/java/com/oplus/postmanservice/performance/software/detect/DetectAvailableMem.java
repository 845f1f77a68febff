/*
 * Reads free and total RAM from ActivityManager, turns them into a whole-number free percentage,
 * and marks the item ABNORMAL when it falls below 10. Either way it stores an error list holding
 * one entry, which carries the pass code when memory is fine.
 */
package com.oplus.postmanservice.performance.software.detect;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;

import java.util.ArrayList;
import java.util.List;

public class DetectAvailableMem {
    public static final String TAG = DetectAvailableMem.class.getSimpleName();

    public static class SingleInstance {
        public static DetectAvailableMem instance = new DetectAvailableMem();

        public static DetectAvailableMem getInstance() {
            return instance;
        }
    }

    public static DetectAvailableMem getInstance() {
        return DetectAvailableMem.SingleInstance.getInstance();
    }

    public void diagnoseAvailableMem(String itemNo, DiagnosisData itemData) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) ContextUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long availMem = mi.availMem;
        long totalMem = mi.totalMem;
        // Worked example: 700 MB free of 8000 MB gives 700 × 100 / 8000 = 8, below 10, so the
        // result is abnormal with error t02010401. A true 9.99% truncates to 9 and is also
        // abnormal, while exactly 10% stays normal.
        int availMemPercent = (int) (availMem * 100 / totalMem);
        String defaultResult = DiagnosisResult.NORMAL.getCode();
        final String defaultErrorNo = ErrorData.ERROR_NO_DETECT_PASS_CODE;
        String errorNo = defaultErrorNo;
        final int lowMemFactor = 10;
        if (availMemPercent < lowMemFactor) {
            Log.d(TAG, "low Memory availableMem = " + availMem + ";totalMem = " + totalMem);
            defaultResult = DiagnosisResult.ABNORMAL.getCode();
            errorNo = "t02010401";
        }
        itemData.setItemNo(itemNo);
        itemData.setDiagnosisResult(defaultResult);
        // The list always holds one entry, unlike DetectAbnormalMem, which leaves it empty on a
        // normal result.
        ErrorData errorData = new ErrorData();
        List<ErrorData> errorList = new ArrayList<>();
        errorData.setErrorNo(errorNo);
        errorList.add(errorData);
        itemData.setErrors(errorList);
    }

}
