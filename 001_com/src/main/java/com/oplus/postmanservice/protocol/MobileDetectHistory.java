/*
 * Handles a detection-history command. A non-empty "detecting_num" array is passed to the shared
 * DetectHistoryManager; otherwise the client gets an immediate "<command>_result" reply.
 */
package com.oplus.postmanservice.protocol;

import com.oplus.postmanservice.diagnosisengine.manager.DetectHistoryManager;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileDetectHistory implements IBaseCmdHandler {

    private static final String TAG = "MobileDetectHistory";

    @Override
    public void handleCommand(JSONObject jsonObject) {
        startDetection(jsonObject);
    }

    private void startDetection(JSONObject cmd) {
        JSONArray detectItems = cmd.optJSONArray("detecting_num");
        // optJSONArray returns null for a missing key or a non-array value. That case and an empty
        // array both take the reply path and return before the manager is touched.
        if(detectItems == null || detectItems.length() < 1){
            JSONObject responseToClient = new JSONObject();
            try {
                responseToClient.put("command", cmd.optString("command") + "_result");
            } catch (JSONException e) {
                Log.e(TAG, "startDetection() " + e.toString());
            }
            Utils.ackToClient(responseToClient, "2");
            return;
        }
        DetectHistoryManager.getInstance().startDetect(detectItems);
    }

}
