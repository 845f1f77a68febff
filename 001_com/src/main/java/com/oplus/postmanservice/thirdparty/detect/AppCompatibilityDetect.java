/*
 * Builds diagnosis item 020205 from a value that a third-party SDK returns through a listener
 * callback. queryValue starts a thread that calls ThirdPartyUtils.bindSdkDiagnosis with an
 * IQueryListener stub. It then waits up to 3000 ms on a latch that the listener counts down, and
 * returns whatever text has been appended by then. detect leaves the item NORMAL when that text is
 * empty; otherwise it marks the item ABNORMAL with the text as the only param. Because the error
 * code reads the static adbDebugStatus, prepareAdbDebugStatus must run on earlier results before
 * detect for t02020502 to be reported.
 */
package com.oplus.postmanservice.thirdparty.detect;

import android.text.TextUtils;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.thirdparty.ThirdPartyUtils;
import com.oplus.thirdkit.listener.IQueryListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AppCompatibilityDetect {
    /**
     * Static and recomputed by each prepareAdbDebugStatus call, so detect reports t02020502 only
     * while the last prepared list contains the marker.
     */
    private static boolean adbDebugStatus = false;

    private AppCompatibilityDetect() {}

    private static class SingleInstance {
        private static AppCompatibilityDetect instance = new AppCompatibilityDetect();

        private static AppCompatibilityDetect getInstance() {
            return instance;
        }
    }

    public static AppCompatibilityDetect getInstance() {
        return AppCompatibilityDetect.SingleInstance.getInstance();
    }

    /**
     * Example: if any item has an error whose param list contains exactly the element "adb debug
     * is open", the flag becomes true; otherwise it stays false. An empty input returns right
     * after the reset.
     */
    public static void prepareAdbDebugStatus(List<DiagnosisData> checkDiagnosisData) {
        adbDebugStatus = false;
        if (checkDiagnosisData.isEmpty()) {
            Log.d("AppCompatibilityDetect", "checkDiagnosisData empty");
            return;
        }
        for (DiagnosisData diagnosisData : checkDiagnosisData) {
            List<ErrorData> errors = diagnosisData.getErrors();
            for (ErrorData errorData : errors) {
                List<String> params = errorData.getParams();
                Log.d("AppCompatibilityDetect", "prepareAdbDebugStatus: params = " + params);
                if (params != null && !params.isEmpty() && params.contains("adb debug is open")) {
                    adbDebugStatus = true;
                }
            }
        }
    }

    public void detect(DiagnosisData diagnosisData) {
        Log.d("AppCompatibilityDetect", "start detectAppCompatibility()");
        // NORMAL is the default and remains when the SDK returns nothing or the wait times out.
        diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
        diagnosisData.setItemNo("020205");
        String aPackageName = queryValue();
        Log.d("AppCompatibilityDetect", "detect: value = " + aPackageName + " sAdbDebugStatus = " + adbDebugStatus);
        if (!TextUtils.isEmpty(aPackageName)) {
            diagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
            ErrorData errorData = new ErrorData();
            String[] param = new String[1];
            param[0] = aPackageName;
            errorData.setParams(param);
            if (adbDebugStatus) {
                errorData.setErrorNo("t02020502");
            } else {
                errorData.setErrorNo("t02020501");
            }
            ArrayList<ErrorData> errors = new ArrayList<>();
            errors.add(errorData);
            diagnosisData.setErrors(errors);
        }
    }

    public String queryValue() {

        StringBuilder value = new StringBuilder();
        // A count of one means the first listener callback releases the waiting thread.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        new Thread(() -> {
            queryAsync(value, countDownLatch);
        }).start();
        try {
            // The boolean from await is ignored. After a timeout, whatever has been appended so
            // far is returned, and empty text is treated as no problem found.
            countDownLatch.await(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e("AppCompatibilityDetect", "InterruptedException: " + e.getMessage());
        }

        // Locking the builder pairs with the locked append in the listener, so a late callback
        // cannot write while it is being read.
        synchronized (value) {
            return value.toString();
        }
    }

    private void queryAsync(StringBuilder value, CountDownLatch countDownLatch) {
        ThirdPartyUtils.bindSdkDiagnosis("020205", new IQueryListener.Stub() {
            @Override
            public int query(String queryValue) {
                Log.d("AppCompatibilityDetect", "detectAppCompatibility onDataReady value : " + queryValue);
                // Empty values are skipped but still count the latch down, so the waiter returns
                // early with empty text.
                if (!TextUtils.isEmpty(queryValue)) {
                    synchronized (value) {
                        value.append(queryValue);
                    }
                }
                countDownLatch.countDown();
                return 0;
            }
        });
    }
}
