/*
 * Starts the external detection for a fixed diagnosis ID via ThirdAppUtils and logs the result
 * string. It returns DiagnosisData bound from the first entry of the JSON array in that string,
 * unmodified.
 */
package com.oplus.postmanservice.diagnosisengine.notification;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.diagnosisengine.ISwitchDetection;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.utils.ThirdAppUtils;

public class NotificationFeedback implements ISwitchDetection {
    private static final String TAG = NotificationFeedback.class.getSimpleName();
    private static final String DIAGNOSIS_ID = "170106";

    @Override
    public DiagnosisData detect(String itemNo) {
        String result = ThirdAppUtils.startDetect(PostmanApplication.getAppContext(), DIAGNOSIS_ID);
        Log.i(TAG, "NotificationFeedback result = " + result);
        Gson gson = new Gson();
        // Only the first array entry matters; converting it back to a string lets Gson deserialize
        // it as DiagnosisData.
        String dataStr = gson.fromJson(result, JsonArray.class).get(0).toString();
        return gson.fromJson(dataStr, DiagnosisData.class);
    }
}
