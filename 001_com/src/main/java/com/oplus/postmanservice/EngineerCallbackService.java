/*
 * Bound service exposing an AIDL callback through which the engineer-mode app returns test
 * results. Each call is checked against the expected caller package and then forwarded through a
 * weakly held service reference. The result goes to the detect-repair plugin as an
 * "engineer_result" JSON request. Plugin replies are ignored, and errors are logged.
 */
package com.oplus.postmanservice;

import android.content.Intent;
import android.os.IBinder;

import com.oplus.postmanservice.common.utils.CommonUtils;
import com.oplus.postmanservice.common.utils.JsonExtKt;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detectrepair.api.requst.EngineerRequest;
import com.oplus.postmanservice.detectrepair.host.DetectRepairManager;

import java.lang.ref.WeakReference;

public class EngineerCallbackService extends BasePcService {
    /**
     * A single stub is created per service instance and returned to every bind.
     */
    public final IEngineerCallbackService.Stub stub = new EngineerCallbackStub(this);

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("EngineerCallbackService", "onBind");
        return stub;
    }

    /**
     * Builds an EngineerRequest from the three values, serializes it to JSON and sends it as an
     * "engineer_result" request. A success value is discarded by onEngineerResult, and failures
     * are logged.
     */
    public final void sendResultToPlugin(String testId, String result,
                                         String phenomenon) {
        // 转发工程师模式检测结果给插件
        DetectRepairManager.getInstance()
                .request("engineer_result",
                        JsonExtKt.toJson(new EngineerRequest(testId, result, phenomenon)))
                .subscribe(EngineerCallbackService::onEngineerResult,
                        EngineerCallbackService::logResultError);
    }

    public static class EngineerCallbackStub extends IEngineerCallbackService.Stub {
        /**
         * Holds the service weakly so the binder stub does not keep it alive. If the service was
         * collected, results are logged and dropped.
         */
        public final WeakReference serviceRef;

        public EngineerCallbackStub(EngineerCallbackService service) {
            serviceRef = new WeakReference(service);
        }

        @Override
        public boolean sendResult(String testId, String result, String phenomenon) {
            // Calls from any package other than the engineer-mode app are rejected before logging.
            if (!CommonUtils.isCallerLegal("com.oplus.engineermode")) {
                return false;
            }
            Log.d("EngineerCallbackService", "receive from client, testID: " + testId
                    + ", result: "
                    + result
                    + ", phenomenon: " + phenomenon);
            if (serviceRef.get() != null) {
                forwardResult((EngineerCallbackService) serviceRef.get(), testId, result, phenomenon);
            } else {
                Log.e("EngineerCallbackService", "EngineerCallbackService has been recycled");
            }
            // The method returns false on every path, including after a successful forward.
            return false;
        }

        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat,
                               double aDouble, String aString) {
        }
    }

    public static void forwardResult(EngineerCallbackService service, String testId, String result,
                                     String phenomenon) {
        service.sendResultToPlugin(testId, result, phenomenon);
    }

    /**
     * Success callback for the plugin request. The reply is not used.
     */
    public static void onEngineerResult(String it) {
    }

    public static void logResultError(Throwable it) {
        Log.e("EngineerCallbackService", "sendResultToPlugin error:" + it);
    }
}
