/*
 * Starts the detection item with its fixed id through ThirdAppUtils.startDetect, logs the raw
 * reply and returns the first element of the JSON array as a DiagnosisData. Unlike the two sibling
 * detections, it never alters the repair list, whatever the detect type.
 */
package com.oplus.postmanservice.diagnosisengine.application;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.diagnosisengine.ISwitchDetection;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.utils.ThirdAppUtils;

public class WeChatVideoCall implements ISwitchDetection {

    private static final String TAG = WeChatVideoCall.class.getSimpleName();
    private static final String DIAGNOSIS_ID = "170603";

    @Override
    public DiagnosisData detect(String type) {
        String resultData = ThirdAppUtils.startDetect(PostmanApplication.getAppContext(), DIAGNOSIS_ID);
        Log.i(TAG, "WeChatVideoCall result = " + resultData);
        Gson gson = new Gson();
        // Element 0 is reserialized to text so Gson can bind it, and the rest of the array is
        // ignored.
        return gson.fromJson(gson.fromJson(resultData, JsonArray.class).get(0).toString(),
                DiagnosisData.class);
    }

}
