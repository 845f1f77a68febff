/*
 * Keeps one process-wide record of which diagnosis type is running and answers requests that are
 * refused. A caller passes its type to checkDetectStatus: from IDLE_DIAGNOSIS the type is claimed,
 * and otherwise only the same type is let through. resetIdleStatus frees the slot again. When a
 * different type is refused, sendBusyToSource builds a client_hello command with status BUSY and
 * sends it back over that requester's channel: the socket session for FIELD_DIAGNOSIS, or the web
 * socket for REMOTE_DIAGNOSIS.
 */
package com.oplus.postmanservice.utils;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.OkhttpClient;
import com.oplus.postmanservice.WebSocketClient;
import com.oplus.postmanservice.connector.ConnectionHolder;
import com.oplus.postmanservice.connector.packet.DataPacket;
import com.oplus.postmanservice.connector.packet.JsonPayload;
import com.oplus.postmanservice.constants.Constants;
import com.oplus.postmanservice.constants.DetectTypeEnum;
import com.oplus.postmanservice.observer.FieldStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class DetectFilter {
    private static final String TAG = "DetectFilter";
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile DetectFilter sInstance = null;

    /**
     * Starts idle, and only checkDetectStatus and resetIdleStatus change it, both under the
     * instance lock.
     */
    private DetectTypeEnum mCurrentType = DetectTypeEnum.IDLE_DIAGNOSIS;

    private DetectFilter() {
    }

    public static DetectFilter getInstance() {
        if (sInstance == null) {
            synchronized (DetectFilter.class) {
                if (sInstance == null) {
                    sInstance = new DetectFilter();
                }
            }
        }
        return sInstance;
    }

    public DetectTypeEnum getCurrentDetectType() {
        return mCurrentType;
    }

    /**
     * The test and the claim happen in one synchronized step, so two callers racing from idle
     * cannot both get true with different types. Example: with REMOTE_DIAGNOSIS running, a
     * FIELD_DIAGNOSIS call returns false and leaves the state untouched, while a second
     * REMOTE_DIAGNOSIS call returns true.
     */
    public synchronized boolean checkDetectStatus(DetectTypeEnum newType) {
        Log.d(TAG, "check current status: " + mCurrentType);
        boolean result;
        if (mCurrentType == DetectTypeEnum.IDLE_DIAGNOSIS) {
            mCurrentType = newType;
            result = true;
        } else {
            result = mCurrentType == newType;
        }
        return result;
    }

    public synchronized void resetIdleStatus() {
        Log.d(TAG, "resetIdleStatus: " + mCurrentType);
        mCurrentType = DetectTypeEnum.IDLE_DIAGNOSIS;
    }

    /**
     * The switch goes by the refused requester's type, not by the running type, which only appears
     * in the log. Any other type is only logged, and no reply is sent.
     */
    public void sendBusyToSource(DetectTypeEnum type) {
        switch (type) {
            case FIELD_DIAGNOSIS:
                Log.d(TAG, "sendBusyToSource: postmanService is detecting: type = " + mCurrentType);
                sendBusyToPC();
                break;
            case REMOTE_DIAGNOSIS:
                Log.d(TAG, "sendBusyToSource: postmanService is detecting: type = " + mCurrentType);
                sendBusyToRemote();
                break;
            default:
                Log.e(TAG, "sendBusyToSource: wrong source ");
                break;
        }

    }

    private void sendBusyToPC() {
        JSONObject jsonObject = createClientHelloCmd();
        Log.d(TAG, "sendBusyToPC: " + jsonObject + "BUSY");
        JsonPayload jsonPayload = new JsonPayload();
        jsonPayload.setJson(jsonObject.toString());
        DataPacket dataPacket = new DataPacket("data", 0, jsonPayload);
        // The busy packet is written only while a session is held; with none, the reply is dropped
        // and only logged.
        if (ConnectionHolder.session != null) {
            ConnectionHolder.session.write(dataPacket);
        } else {
            android.util.Log.d(TAG, "sendBusyToPC: 1111 ");
        }
    }

    private void sendBusyToRemote() {
        JSONObject jsonObject = createClientHelloCmd();
        try {
            // The remote reply also carries the identify code under "id". If the put fails, the
            // reply is still sent without it.
            jsonObject.put("id", FieldStatus.getInstance().getIdentifyCode());
        } catch (JSONException e) {
            Log.e(TAG, "sendBusyToRemote() " + e.toString());
        }
        Log.d(TAG, "sendBusyToRemote: " + jsonObject.toString());
        WebSocketClient webSocket = OkhttpClient.Companion.getInstance().getWebSocket();
        if (webSocket != null) {
            webSocket.send(jsonObject.toString());
        }
    }

    /**
     * A JSONException stops the filling, so the returned object may hold only the keys put before
     * the failure.
     */
    private JSONObject createClientHelloCmd() {
        JSONObject object = new JSONObject();
        try {
            object.put("command", "client_hello");
            object.put("data", "");
            object.put("protocol_version", Constants.PROTOCOL_VERSION);
            object.put("error_code", "");
            object.put("status", "BUSY");
        } catch (JSONException e) {
            Log.e(TAG, "createClientHelloCmd() error " + e.toString());
        }
        return object;
    }
}
