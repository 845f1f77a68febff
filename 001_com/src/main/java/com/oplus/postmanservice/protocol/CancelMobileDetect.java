/*
 * Stops a running detection when the request names a device type: type "1" stops the mobile
 * detection through CommonUtils, and type "4" asks DetectHistoryManager to stop the IoT detection,
 * passing the type along.
 */
package com.oplus.postmanservice.protocol;

import com.oplus.postmanservice.diagnosisengine.manager.DetectHistoryManager;
import com.oplus.postmanservice.utils.CommonUtils;
import com.oplus.postmanservice.common.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelMobileDetect implements IBaseCmdHandler {

    private static final String TAG = "CancelMobileDetect";
    private static final String DEVICE_TYPE = "device_type";

    @Override
    public void handleCommand(JSONObject dataJson) {
        Log.d(TAG, "dataJson command: " + dataJson);

        // Requests without a device_type key are ignored, so nothing is stopped.
        if (dataJson.has(DEVICE_TYPE)) {
            handleIotCommand(dataJson);
        }
    }

    private void handleIotCommand(JSONObject dataJson) {
        // Stays empty if the key cannot be read as a string; that case falls into the default
        // branch and stops nothing.
        String deviceType = "";
        try {
            deviceType = dataJson.getString(DEVICE_TYPE);
        } catch (JSONException exception) {
            Log.e(TAG, "handleIotCommand JSONException", exception);
        }

        switch (deviceType) {
            case "1":
                CommonUtils.stopMobileDetect();
                break;
            case "4":
                DetectHistoryManager.getInstance().stopIotDetect(deviceType);
                break;
            default:
                break;
        }
    }
}
