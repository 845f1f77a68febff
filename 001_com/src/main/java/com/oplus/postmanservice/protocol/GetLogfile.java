/*
 * Starts StampCoreService with the request's command, log_mode and log_type as intent extras,
 * leaving the actual work to that service.
 */
package com.oplus.postmanservice.protocol;

import android.content.Intent;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.StampCoreService;
import com.oplus.postmanservice.common.utils.Log;

import org.json.JSONObject;

public class GetLogfile implements IBaseCmdHandler {
    private static final String TAG = "GetLogfile";

    @Override
    public void handleCommand(JSONObject dataJson) {
        handleLogCommand(dataJson);
    }

    private void handleLogCommand(JSONObject dataJson) {
        // The command is forwarded unchanged along with the two log fields; absent keys become
        // empty strings through optString.
        String command = dataJson.optString("command");
        Log.d(TAG, "sendEventCommand() start StampCoreService to handle commands");
        Intent intent = new Intent(PostmanApplication.getAppContext(), StampCoreService.class);
        intent.putExtra("command", command);
        intent.putExtra("log_mode", dataJson.optString("log_mode"));
        intent.putExtra("log_type", dataJson.optString("log_type"));
        // startService is called on the application context, so no activity or caller context is
        // needed.
        PostmanApplication.getAppContext().startService(intent);

    }
}
