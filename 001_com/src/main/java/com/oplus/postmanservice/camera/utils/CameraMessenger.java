/*
 * Keeps a static map from a class-name key to a Handler so a Message can be sent to a receiver by
 * name. Registering replaces any earlier handler for that key, sending to an unknown key logs and
 * drops the message, and empty keys are refused.
 */
package com.oplus.postmanservice.camera.utils;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.oplus.postmanservice.common.utils.Log;

import java.util.HashMap;

/***
 * Camera消息分发工具
 */
public class CameraMessenger {
    private static final String TAG = "CameraMessenger";

    /**
     * Static, so a registration stays until unregisterMessageDispatcher removes it.
     */
    public static final HashMap handlers = new HashMap();

    public static void registerMessageDispatcher(String className, Handler handler) {
        if (!TextUtils.isEmpty(className) && handler != null) {
            handlers.remove(className);
            handlers.put(className, handler);
        } else {
            Log.e(TAG, "registerMessageDispatcher failed! key or handler is null");
        }
    }

    public static void sendMessage(Message msg, String targetClass) {
        final Handler targetHandler = (Handler) handlers.get(targetClass);
        if (targetHandler == null) {
            Log.e(TAG, "CameraMessenger.sendMessage failed; target not found:" + targetClass);
        } else {
            targetHandler.sendMessage(msg);
        }
    }

    public static void unregisterMessageDispatcher(String className) {
        if (!TextUtils.isEmpty(className)) {
            handlers.remove(className);
        }
    }
}
