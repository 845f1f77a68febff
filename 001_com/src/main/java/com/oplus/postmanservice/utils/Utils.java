/*
 * Sends JSON acknowledgements to the connected client through ConnectionHolder.session. It blocks
 * while a log collection finishes by polling the "log_ready" value in the "shared_data"
 * preferences, and turns Serializable objects into strings and back. Sending is skipped when the
 * field status is 3 or no session exists, and prepareLog reports its outcome through event
 * reports.
 */
package com.oplus.postmanservice.utils;

import com.oplus.postmanservice.common.utils.Log;
import android.content.Context;
import android.os.SystemClock;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.connector.ConnectionHolder;
import com.oplus.postmanservice.connector.packet.DataPacket;
import com.oplus.postmanservice.connector.packet.JsonPayload;
import com.oplus.postmanservice.constants.Constants;
import com.oplus.postmanservice.logcollection.LogCollector;
import com.oplus.postmanservice.eventreport.EventReporter;
import com.oplus.postmanservice.observer.FieldStatus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static final String TAG = "PostmanUtils";

    /**
     * Remote form: starts a log grab for requestId and waits up to 120 s.
     */
    public static String prepareLog(String requestId) {
        return prepareLog(requestId, false);
    }

    /**
     * Waits for shared pref "log_ready" to read "1" (done) or "2" (error) and blocks the calling
     * thread. Remote requests start a grab and wait up to 240 × 500 ms = 120 s. Local ones only
     * wait, up to 120 × 500 ms = 60 s. Returns the last value read.
     */
    public static String prepareLog(String requestId, boolean isLocal) {
        Context context = PostmanApplication.getAppContext();
        // Overwritten by the first poll, so a timeout returns the last value read, not this
        // initial one.
        String ret = "3";
        final int timeCount = 240;
        final int localTimeCount = 120;
        int timeMax = timeCount;
        if (!isLocal) {
            // Remote requests start the collector here, before polling begins; local requests only
            // poll.
            new LogCollector(context).start(requestId);
        } else {
            timeMax = localTimeCount;
        }
        int time = 0;
        // Poll every 500 ms until the log is marked ready or the limit is reached
        while (time < timeMax) {
            SystemClock.sleep(500);
            ret = SharedPrefsUtils.getString("shared_data", context, "log_ready");
            if ("1".equals(ret)) {
                Log.i(TAG, "prepareLog() log ready done");
                break;
            }
            if ("2".equals(ret)) {
                Log.w(TAG, "prepareLog() log collection error");
                Reporter.reportLogGrabFailed();
                // The error path returns here, skipping reportLogGrabResult, so the failure is
                // reported once.
                return ret;
            }
            time++;
        }
        // time stays below timeMax only after a break on "1"; for example, a "1" on the fourth
        // poll leaves time at 3.
        Reporter.reportLogGrabResult(time, timeMax);
        return ret;
    }

    private static class Reporter {
        static void reportLogGrabResult(int time, int timeMax) {
            if (time < timeMax) {
                reportLogGrabFinished();
            } else {
                reportLogGrabFailed();
            }
        }

        private static void reportLogGrabFinished() {
            new EventReporter.Builder("log_type", "grab_log")
                    .setLogMap("grab_status", "success")
                    .setLogMap("time", DateUtils.formatCurrentTime())
                    .report();
        }

        private static void reportLogGrabFailed() {
            new EventReporter.Builder("log_type", "grab_log")
                    .setLogMap("grab_status", "error")
                    .report();
        }
    }

    /**
     * Adds the status to the caller's own msg object, so the change is visible to the caller, then
     * sends the JSONObject itself as the payload data.
     */
    public static void ackToClient(JSONObject msg, String status) {
        if (status != null) {
            try {
                msg.put("status", status);
            } catch (JSONException jsonException) {
                Log.e(TAG, "ackToClient() ", jsonException);
            }
        }
        JsonPayload payload = new JsonPayload();
        payload.setData(msg);
        if (FieldStatus.getInstance().getStatus() != 3) {
            DataPacket packet = new DataPacket("data",
                    0, payload);
            if (ConnectionHolder.session != null) {
                ConnectionHolder.session.write(packet);
            }
        }
    }

    /**
     * Unlike ackToClient, adds protocol_version and sets the payload to msg.toString() instead of
     * the JSONObject.
     */
    public static void ackToClientNoEncrypt(JSONObject msg, String status) {
        try {
            msg.put("protocol_version", Constants.PROTOCOL_VERSION);
            if (status != null) {
                msg.put("status", status);
            }
        } catch (JSONException jsonException) {
            Log.e(TAG, "ackToClient() ", jsonException);
        }
        JsonPayload payload = new JsonPayload();
        if (FieldStatus.getInstance().getStatus() == 3) {
            try {
                msg.put("id", FieldStatus.getInstance().getIdentifyCode());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        payload.setData(msg.toString());
        if (FieldStatus.getInstance().getStatus() != 3) {
            DataPacket packet = new DataPacket("data",
                    0, payload);
            if (ConnectionHolder.session != null) {
                ConnectionHolder.session.write(packet);
            }
        }

    }

    /**
     * Builds {"command": commandId} and sends it with the given status.
     */
    public static void ackToClient(String commandId, String status) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("command", commandId);
        } catch (JSONException jsonException) {
            Log.w(TAG, "ackToClient() " + jsonException.toString());
        }
        ackToClient(msg, status);
    }

    public static String serializeToString(Object o) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(o);
        // ISO-8859-1 maps each byte to one char and back, so deserializeToObject recovers the
        // exact bytes Java serialization wrote.
        return baos.toString("ISO-8859-1");
    }

    public static Object deserializeToObject(String serial) throws IOException,
            ClassNotFoundException {
        // Must be a string produced by serializeToString, since the bytes are recovered with the
        // same charset.
        ByteArrayInputStream bais = new ByteArrayInputStream(serial.getBytes("ISO-8859-1"));
        ObjectInputStream ois = new ObjectInputStream(bais);
        return ois.readObject();
    }
}
