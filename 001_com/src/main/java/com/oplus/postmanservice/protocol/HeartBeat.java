/*
 * Answers a heartbeat by echoing the command with a "_result" suffix and reporting whether
 * SignatureVerifyHelper considers the signature verified.
 */
package com.oplus.postmanservice.protocol;

import com.oplus.postmanservice.protocol.utils.SignatureVerifyHelper;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeat implements IBaseCmdHandler {
    private static final String TAG = "HeartBeat";

    @Override
    public void handleCommand(JSONObject dataJson) {
        ackForHeartBeat(dataJson);
    }

    private void ackForHeartBeat(JSONObject dataJson) {
        // sign_status is "1" once verified and "0" otherwise. For example, command "heart_beat"
        // with verification yields {"command":"heart_beat_result","sign_status":"1"}.
        String status = "0";
        if (SignatureVerifyHelper.isVerified()) {
            status = "1";
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("command", dataJson.optString("command") + "_result");
            jsonObject.put("sign_status", status);
        } catch (JSONException exception) {
            Log.e(TAG, "ackForHeartBeat() " + exception.toString());
        }

        // The ack is sent even if building the JSON failed, in which case it may lack fields.
        Utils.ackToClient(jsonObject, "1");
    }
}
