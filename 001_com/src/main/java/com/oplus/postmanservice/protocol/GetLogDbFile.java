/*
 * Hands the request to StampCoreService: the command, log_mode and log_type fields are copied into
 * intent extras, and the service is started with the application context.
 */
package com.oplus.postmanservice.protocol;

import android.content.Intent;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.StampCoreService;
import com.oplus.postmanservice.common.utils.Log;

import org.json.JSONObject;

public class GetLogDbFile implements IBaseCmdHandler {
    private static final String TAG = "GetLogDbFile";

    @Override
    public void handleCommand(JSONObject dataJson) {
        sendEventCommand(dataJson);
    }

    private void sendEventCommand(JSONObject dataJson) {
        Log.d(TAG, "sendEventCommand() start StampCoreService to handle commands");
        Intent intent = new Intent(PostmanApplication.getAppContext(), StampCoreService.class);
        // Missing fields arrive as empty strings, because optString returns "" for absent keys.
        intent.putExtra("command", dataJson.optString("command"));
        intent.putExtra("log_mode", dataJson.optString("log_mode"));
        intent.putExtra("log_type", dataJson.optString("log_type"));
        PostmanApplication.getAppContext().startService(intent);
    }
}
