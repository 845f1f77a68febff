/*
 * Bound service that takes detect/repair commands over the IDetectRepair binder and passes each
 * one to a handler chosen by the calling app's package. DetectRepairStub records the caller's
 * package from the binder calling pid and screens out a missing service, callback or command. It
 * then resolves a handler through getDetectRepairHandler, which reuses a cached instance of the
 * mapped class, builds one by reflection, or falls back to defaultHandler. Each bind also starts
 * an update check whose SauAdapter callbacks stop the last recorded calling package.
 */
package com.oplus.postmanservice.communication.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.oplus.postmanservice.IDetectRepair;
import com.oplus.postmanservice.IDetectRepairCallback;
import com.oplus.postmanservice.common.eventreport.EventReporter;
import com.oplus.postmanservice.common.utils.CommonUtils;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.updater.UpdateListenerAdapter;
import com.oplus.postmanservice.updater.UpdateManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetectRepairService extends Service {

    private static final String TAG = "DetectRepairService";
    /**
     * Keyed by calling package name; the value is the handler class loaded for it, and an absent
     * package gets defaultHandler.
     */
    public static final Map<String, String> handlerClassMap = new HashMap<>();
    private static final String UNBIND = "unbind";

    /**
     * Holds at most one handler per class, guarded by the service's monitor in
     * getDetectRepairHandler and onDestroy.
     */
    public final List<IDetectRepairHandler> handlers = new ArrayList<>();
    public final IDetectRepair.Stub binder = new DetectRepairStub(this);

    /**
     * Overwritten on every sendDetectRepairTask, so SauAdapter stops whichever app called last,
     * not necessarily the app that bound.
     */
    public String callingPackage;
    /**
     * Used when a package is unmapped or its class can't be loaded or built: every task returns 2
     * and lifecycle calls do nothing. It is never added to handlers.
     */
    public final IDetectRepairHandler defaultHandler = new IDetectRepairHandler() {
        @Override
        public int executeDetectRepairTask(String serializedRequest, String sceneId, IDetectRepairCallback callback) {
            return 2;
        }

        @Override
        public void onUnbind() {
        }

        @Override
        public void onDestroy() {
        }
    };

    /**
     * Holds the service weakly; once the service is gone, sendDetectRepairTask returns 1 without
     * reaching any handler.
     */
    public class DetectRepairStub extends IDetectRepair.Stub {

        public final WeakReference<DetectRepairService> serviceRef;

        public DetectRepairStub(DetectRepairService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public String checkDetectingType(String serializedRequest) {
            // The answer comes from DetectFilter's current detect type alone; the request string
            // isn't read.
            return DetectFilter.getCurrentDetectType().toString();
        }

        @Override
        public int sendDetectRepairTask(String command, String data, IDetectRepairCallback callback)
                throws RemoteException {
            callingPackage = CommonUtils.getAppPkg(Binder.getCallingPid());
            Log.i(TAG, "calling pkg=" + callingPackage);
            Log.i(TAG, "sendDetectRepairTask() command: " + command + ",data: " + data);
            DetectRepairService service = serviceRef.get();
            if (service == null) {
                return 1;
            }
            // Checked before command because the null-command branch reports through the callback;
            // a null callback returns 3 even when command is also null.
            if (callback == null) {
                return 3;
            }
            // A null command is sent to the callback as Gson JSON with code detect_frame_error_2,
            // and the call returns 5.
            if (command == null) {
                // 异常逻辑回调
                DetectExceptionData detectExceptionData = new DetectExceptionData(
                        "detect_frame_error_2", null, null);
                callback.onDetectRepairException(new Gson().toJson(detectExceptionData));
                return 5;
            }
            // Forwards only onUnbind to the caller's handler, ignores data and returns 0.
            if (UNBIND.equals(command)) {
                obtainHandler(service, callingPackage).onUnbind();
                return 0;
            }
            // Any other command goes to the caller's handler, and its return value passes straight
            // back; unmapped callers get 2.
            return obtainHandler(service, callingPackage)
                    .executeDetectRepairTask(command, data, callback);
        }
    }

    static {
        handlerClassMap.put("com.coloros.healthcheck",
                "com.oplus.postmanservice.self.DetectRepairSelfManager");
        handlerClassMap.put("com.oplus.postmantest",
                "com.oplus.postmanservice.self.DetectRepairSelfManager");
    }

    /**
     * 根据调用方包名返回对应的Handler
     *
     * @param detectClassName 调用方包名
     * @return Handler
     */
    public final synchronized IDetectRepairHandler getDetectRepairHandler(String detectClassName) {
        // Example: a call from com.oplus.postmantest resolves DetectRepairSelfManager. A handler
        // of exactly that class in handlers is returned, since a subclass doesn't match. Otherwise
        // the public no-arg constructor builds one and caches it.
        Class<?> handlerClase = null;
        try {
            String className = handlerClassMap.get(detectClassName);
            if (className != null) {
                handlerClase = Class.forName(className);
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getDetectRepairHandler e" + e);
        }
        if (handlerClase == null) {
            return defaultHandler;
        }

        for (IDetectRepairHandler handler : handlers) {
            if (handler.getClass() == handlerClase) {
                return handler;
            }
        }
        try {
            Constructor<?> constructor = handlerClase.getConstructor();
            IDetectRepairHandler handler = (IDetectRepairHandler) constructor.newInstance();
            handlers.add(handler);
            return handler;
        } catch (Exception e) {
            Log.e(TAG, "getDetectRepairHandler error:" + e);
        }
        return defaultHandler;
    }

    public static IDetectRepairHandler obtainHandler(DetectRepairService service, String serializedRequest) {
        return service.getDetectRepairHandler(serializedRequest);
    }

    public final void stopCallingPackage() {
        CommonUtils.stopPackageInner(callingPackage);
    }

    public static void stopCallingPackageFor(DetectRepairService service) {
        service.stopCallingPackage();
    }

    public class SauAdapter extends UpdateListenerAdapter {
        @Override
        public void onCancelUpdate(boolean oldIsAvailable) {
            super.onCancelUpdate(oldIsAvailable);
            Log.d(TAG, "can use old = " + oldIsAvailable);
            if (!oldIsAvailable) {
                stopCallingPackageFor(DetectRepairService.this);
            }
        }

        @Override
        public void onInstallApk() {
            super.onInstallApk();
            Log.i(TAG, "installing, stop " + callingPackage);
            stopCallingPackageFor(DetectRepairService.this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Reporter.reportStartService(this);
        Log.d(TAG, "onBind() check update");
        // An update check starts on every bind: the plug-in update, whose callbacks the adapter takes
        // (UpdateManager refuses a check with neither the app-store nor the plug-in update asked).
        UpdateManager.getInstance().checkUpdate(new SauAdapter(), false, true, false);
        return binder;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "service destroy: ");
        // Uses the same lock as getDetectRepairHandler, so no handler is built during teardown;
        // after clearing, a later lookup constructs new instances.
        synchronized (this) {
            for (IDetectRepairHandler handler : handlers) {
                handler.onDestroy();
            }
            handlers.clear();
        }
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "unbind");
        return super.onUnbind(intent);
    }

    public static class Reporter {
        public static void reportStartService(Context c) {
            new EventReporter.Builder("start_type", "start_service")
                    .setContext(c)
                    .setLogMap("start_type", "by_self")
                    .setLogMap("device_type", "phone")
                    .report();
        }
    }
}
