/*
 * Sends the user to a camera-permission settings screen chosen by a system region property, and
 * reports whether that screen could be launched. When the property reads "domestic", an action
 * intent opens the permission-app screen filtered to the camera permission group. Any other value,
 * including the empty default, opens the privacy controls activity in the permission controller
 * package.
 */
package com.oplus.postmanservice.sensor.repair;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.repair.RepairTask;
import com.oplus.postmanservice.repair.listener.IRepairListener;
import com.oplus.wrapper.os.SystemProperties;

import java.util.HashMap;

public class FaceRecognitionCameraPolicyTask extends RepairTask {

    private static final String TAG = "FaceRecognitionCameraPolicyTask";

    public FaceRecognitionCameraPolicyTask(Context context, String id, HashMap<String, String> params, IRepairListener callback) {
        super(context, id, params, callback);
    }

    @Override
    public void execute() {
        try {
            String region = SystemProperties.get("ro.oplus.image.system_ext.area", "");
            if ("domestic".equals(region)) {
                Intent intent = new Intent("android.settings.ACTION_SEARCH_TO_PERMISSIONAPPSACTIVITY");
                intent.putExtra("mPermission", "android.permission-group.CAMERA");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ContextUtils.getContext().startActivity(intent);
                // SUCCESS is sent as soon as the screen starts, not after the user changes
                // anything, because execute does not wait for the activity.
                sendMessage("SUCCESS");
            } else {
                Intent intent = new Intent("android.settings.PRIVACY_CONTROLS");
                intent.setClassName("com.google.android.permissioncontroller",
                        "com.android.permissioncontroller.safetycenter.ui.SafetyCenterActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ContextUtils.getContext().startActivity(intent);
                sendMessage("SUCCESS");
            }
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException from either branch is caught, and it is reported as
            // FAILED.
            Log.i(TAG, "startActivity  ActivityNotFoundException: " + e.toString());
            sendMessage("FAILED");
        }
    }
}
