/*
 * Responds to a master-clear command by launching the data-reset screen in the settings package.
 * The request parameters are ignored and no reply is sent to the client; if no activity matches,
 * the failure is only logged.
 */
package com.oplus.postmanservice.protocol;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.common.utils.Log;

import org.json.JSONObject;

public class MobileMasterclear implements IBaseCmdHandler {

    private static final String TAG = "MobileMasterclear";

    private void startMasterClearActivity() {
        Log.d(TAG, "startMasterClearActivity");
        Intent masterClearIntent = new Intent("oplus.intent.action.settings.RECOVERY_DATA");
        masterClearIntent.setPackage("com.android.settings");
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an activity.
        masterClearIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            PostmanApplication.getAppContext().startActivity(masterClearIntent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "startMasterClearActivity() " + e.toString());
        }
    }

    @Override
    public void handleCommand(JSONObject parameters) {
        startMasterClearActivity();
    }
}
