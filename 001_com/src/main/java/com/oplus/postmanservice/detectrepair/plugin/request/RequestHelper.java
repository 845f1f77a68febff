/*
 * Routes a named request to one handler class out of a fixed table of seven names. A fresh handler
 * is built for every call and receives the name, content and listener unchanged. When a name is
 * unknown or its handler cannot be built, the problem is only logged, and the listener is never
 * called in those cases.
 */
package com.oplus.postmanservice.detectrepair.plugin.request;

import androidx.annotation.NonNull;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detectrepair.api.listener.RequestListener;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class RequestHelper implements IRequestHandler {
    private static final String TAG = "RequestHelper";
    /**
     * Filled once in the static block and only read afterwards. Keys are the exact request names
     * callers pass in.
     */
    private static final Map<String, Class<? extends IRequestHandler>> REQUEST_MAP = new HashMap<>();

    static {
        REQUEST_MAP.put("mobile_detect_self_support_item", MobileDetectSelfSupportItem.class);
        REQUEST_MAP.put("iot_mobile_info", IotMobileInfo.class);
        REQUEST_MAP.put("engineer_result", EngineerResult.class);
        REQUEST_MAP.put("disconnect", Disconnect.class);
        REQUEST_MAP.put("mobile_detect_remove_item", MobileDetectRemoveItem.class);
        REQUEST_MAP.put("reset_detect_type", ResetDetectType.class);
        REQUEST_MAP.put("fault_tree_id", RequestFaultTreeId.class);
    }

    @Override
    public void request(@NonNull String name, @NonNull String content, @NonNull RequestListener listener) {
        Class<? extends IRequestHandler> clazz = REQUEST_MAP.get(name);
        if (clazz == null) {
            Log.e(TAG, "Not Supported:" + name);
            return;
        }
        try {
            // getConstructor finds only a public no-argument constructor, so a mapped class
            // without one ends in the NoSuchMethodException branch.
            IRequestHandler handler = clazz.getConstructor().newInstance();
            handler.request(name, content, listener);
        } catch (NoSuchMethodException
                 | InvocationTargetException
                 | IllegalAccessException
                 | InstantiationException e) {
            // InvocationTargetException covers exceptions thrown by a handler's constructor only.
            // Exceptions from handler.request are not caught here and reach the caller.
            Log.e(TAG, "request error:" + e);
        }
    }
}
