/*
 * Runs the touchscreen draw-line test for item "090102". It sets TPCheckResult's state to 1,
 * starts TouchscreenActivity, then blocks the calling thread, polling once a second until
 * TPCheckResult.tpTestState returns to 0 or the activity has been inactive for more than 30 polls
 * in a row. It then turns TPCheckResult.tpResult into one pass/fail DiagnosisData, reports it,
 * resets the state to 0 and removes the item from real-time detection history. The wait and the
 * report happen whichever ids are passed.
 */
package com.oplus.postmanservice.diagnosisengine;

import android.content.Intent;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.diagnosisengine.manager.DetectHistoryManager;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.tpdrawline.TPCheckResult;
import com.oplus.postmanservice.diagnosisengine.tpdrawline.TouchscreenActivity;
import com.oplus.postmanservice.common.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class TouchscreenDetection extends BaseDetection {

    private static String TAG = "TouchscreenDetection";
    private TPCheckResult mTPCheckResult = TPCheckResult.getInstance();
    private TPCheckResult.TPCheckCallBack mCallBack;
    /**
     * Starts at 1, which DetectionTPResult would treat as a failure.
     */
    private int mTPResult = 1;

    private static String tpDiagnosisiID = "090102";
    private static String tpPass = "0";
    private static String tpFail = "1";
    private int waitCount = 0;
    private int mStateCount = 0;
    @Override
    public void run(List<String> itemNos) {
        List<DiagnosisData> results = new ArrayList<>();
        for (String id : itemNos) {
            Log.d(TAG, "run---id:" + id);
            if(tpDiagnosisiID.equals(id)) {
                // Set before the activity starts, so the polling loop below does not see state 0
                // and exit at once.
                TPCheckResult.setState(1);
                Intent intent = new Intent(PostmanApplication.getAppContext(), TouchscreenActivity.class);
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PostmanApplication.getAppContext().startActivity(intent);
            }
        }

        Log.d(TAG, "---TPCheckResult.tpTestState = " + TPCheckResult.tpTestState);
        // Reset so that each run gets the full grace period for the activity to become active.
        mStateCount = 0;
        // Poll until the test ends, giving up after 30 seconds without an active activity
        do {
            try {
                Thread.sleep(1000);
                Log.d(TAG, "TPCheckResult.tpTestState = " + TPCheckResult.tpTestState);
            }  catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }

            if (TouchscreenActivity.blActiviy == false) {
                mStateCount++;
                // The counter rises only on consecutive inactive polls, so giving up takes 31
                // polls of about one second each.
                if (mStateCount > 30) {
                    Log.e(TAG, "TouchscreenActivity.blActiviy is error!");
                    break;
                }
            } else {
                mStateCount = 0;
            }

        } while (TPCheckResult.tpTestState != 0);
        Log.d(TAG, "+++TPCheckResult.tpTestState = " + TPCheckResult.tpTestState);

        DetectionTPResult(results);
        onDetectComplete(results);
        // Cleared only after the result is reported, so the activity's state stays set until the
        // report is sent.
        TPCheckResult.setState(0);
        DetectHistoryManager.getInstance().removeRealTimeDetections(tpDiagnosisiID);
        Log.d(TAG, "run---onDetectComplete:end");
    }

    /**
     * A tpResult of 0 maps to "0" (pass); any other value maps to "1".
     */
    private void DetectionTPResult(List<DiagnosisData> results) {
        DiagnosisData item = new DiagnosisData();
        item.setItemNo(tpDiagnosisiID);

        mTPResult = TPCheckResult.tpResult;
        if (mTPResult == 0) {
            Log.e(TAG, "DetectionTPResult: Pass!");
            item.setDiagnosisResult(tpPass);
        } else {
            Log.e(TAG, "DetectionTPResult: Fail!");
            item.setDiagnosisResult(tpFail);
        }
        results.add(item);
    }

    @Override
    public String getVersionName() {
        return "1.0.0";
    }
}
