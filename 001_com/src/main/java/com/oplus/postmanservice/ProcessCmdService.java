/*
 * Runs commands delivered as JSON in the "dataJson" string extra of each start intent. The extra
 * is parsed into commandJson, its "command" field picks a handler from CommandHandleFactory, and
 * the handler receives the whole object. An unknown command is acknowledged with code "9".
 * Notification and disconnect handling come from BaseService, and START_NOT_STICKY keeps the
 * system from recreating the service with no pending starts after it is killed.
 */
package com.oplus.postmanservice;

import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.oplus.postmanservice.protocol.CommandHandleFactory;
import com.oplus.postmanservice.protocol.IBaseCmdHandler;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.utils.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessCmdService extends BaseService {
    private static final String TAG = "ProcessCmdService";
    /**
     * Overwritten by each successful parse, and read only when parsing succeeded, so a stale value
     * is never processed.
     */
    private JSONObject commandJson = null;

    public ProcessCmdService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        try {
            String data = intent.getStringExtra("dataJson");
            if (parseCommandJson(data)) {
                processCommand();
            }
        } catch (Exception e) {
            Log.e(TAG, "onStartCommand() get command error ", e);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private boolean parseCommandJson(String data) {
        try {
            commandJson = new JSONObject(data);
            return true;
        } catch (JSONException e) {
            Log.e(TAG, "received invalid data from PC ", e);
            return false;
        }
    }

    private void processCommand() throws IOException {
        // optString gives "" for a missing field, which the empty check below rejects.
        String command = commandJson.optString("command");

        Log.i(TAG, "received command: " + command);

        //命令为空时不处理
        if (TextUtils.isEmpty(command)) {
            return;
        }

        IBaseCmdHandler cmdHandler = CommandHandleFactory.getCommandHandle(command);
        if (cmdHandler != null) {
            cmdHandler.handleCommand(commandJson);
        } else {
            // No handler exists for the command, so the client is acknowledged with "9" instead of
            // getting no reply.
            Utils.ackToClient(commandJson, "9");
        }
    }
}
