/*
 * Decides whether a capture command may run by reading the log service's status through
 * LogCaptureHelper. Stop and give-up also require that this app requested the capture. A single
 * instance is created lazily with double-checked locking on the volatile field.
 */
package com.oplus.postmanservice.logcapture;

import android.util.Log;

public class LogCollectionStateUtils {
    private static final String TAG = "LogCollectionStateUtils";
    public static volatile LogCollectionStateUtils instance;

    public static LogCollectionStateUtils getInstance() {
        if (instance == null) {
            synchronized (LogCollectionStateUtils.class) {
                if (instance == null) {
                    instance = new LogCollectionStateUtils();
                }
            }
        }
        return instance;
    }

    // olc states: 0 = none, 1 = logging, -1 = state could not be read
    public boolean canExecuteCommand(String cmd) {
        int state = getOlcStatus();
        Log.d(TAG, "canBeExecuted: received cmd=" + cmd + " olc's state is " + LogCaptureHelper.olcStatusToString(state));
        switch (cmd) {
            case "start_catch_log":
                if (state == 0) {
                    return true;
                }
                return false;
            case "stop_catch_log":
                // Because && short-circuits, isPostmanCalled runs only when the state is 1, which
                // avoids extra service queries.
                return (state == 1) && LogCaptureHelper.isPostmanCalled();
            case "give_up_catch_log":
                // Any readable non-zero state, such as 2 or 4, allows giving up.
                return (state != 0) && (state != -1) && LogCaptureHelper.isPostmanCalled();
            default:
                Log.e(TAG, "canWork: unknown command=" + cmd);
                return false;
        }
    }

    public final int getOlcStatus() {
        return LogCaptureHelper.getOlcLogStatus();
    }


}
