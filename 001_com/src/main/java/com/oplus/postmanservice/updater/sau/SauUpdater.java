/*
 * Keeps one shared SauUpdater that wraps the SAU update agent, built lazily with the context from
 * ContextUtils and an inner observer. The observer logs and reports each check result, passes it
 * to a check callback if one is set, and opens SauCheckActivity in a new task when the result is
 * 1. Download events go to the progress callback and are reported by status; statuses 8 and 32
 * also trigger the status callback's install hook. Reporter turns results, request outcomes and
 * user choices into EventReporter events under update_type. release tears the agent down and
 * discards the instance.
 */
package com.oplus.postmanservice.updater.sau;

import android.content.Context;
import android.content.Intent;

import com.oplus.postmanservice.common.eventreport.EventReporter;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.DateUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.SharedPrefsUtils;
import com.valberen.sauaar.client.AppUpdateObserver;
import com.valberen.sauaar.client.SauAppUpdateAgent;

public class SauUpdater {
    /**
     * volatile so that a thread reading the field outside the lock sees a fully built instance.
     */
    private static volatile SauUpdater instance;
    private final Context context;
    /**
     * The last dialog visibility pushed by SauCheckActivity on pause and on cancel.
     */
    private boolean dialogShowing;
    /**
     * Each callback may be null; every use in this class checks first.
     */
    private ISauCheckCallback checkCallback;
    private ISauProgressCallback progressCallback;
    private ISauStatusCallback statusCallback;
    private SauAppUpdateAgent updateAgent;

    private SauUpdater() {
        context = ContextUtils.getContext();
        // The inner observer reads this updater's agent and callbacks each time it is invoked.
        updateAgent = SauAppUpdateAgent.getInstance(context, new MyAppUpdateObserver());
    }

    /**
     * 获取 SAU 升级类的单一实例
     *
     * @return SAU 升级类
     */
    public static synchronized SauUpdater getInstance() {
        // The instance is created on the first call and reused until release clears it.
        if (instance == null) {
            synchronized (SauUpdater.class) {
                if (instance == null) {
                    instance = new SauUpdater();
                }
            }
        }
        return instance;
    }

    /**
     * 清除 SAU 升级类的单一实例
     */
    private static void clearInstance() {
        instance = null;
    }

    /**
     * 获取 SAU 升级客户端代理对象
     *
     * @return {@code SauAppUpdateAgent} object.
     */
    public SauAppUpdateAgent getUpdateAgent() {
        return updateAgent;
    }

    /**
     * 获取 SAU APK 下载状态回调
     *
     * @return {@code ISauStatusCallback}
     */
    public ISauStatusCallback getStatusCallback() {
        return statusCallback;
    }

    /**
     * 以弹窗形式显示 SAU 包更新信息
     */
    private void launchCheckActivity() {
        Intent intent = new Intent(context, SauCheckActivity.class);
        // Needed because the held context need not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 设置 SAU 包下载进度的回调
     *
     * @param progressCallback {@code ISauProgressCallback} object.
     */
    public void setProgressCallback(ISauProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    /**
     * 释放 SAU 升级类实例及相关参数
     */
    public synchronized void release() {
        // The agent's teardown calls run before the reference is dropped; afterwards
        // getUpdateAgent here returns null, while getInstance builds a new updater.
        updateAgent.h();
        updateAgent.i();
        updateAgent = null;
        clearProgressCallback();
        clearInstance();
    }

    /**
     * 记录对话框是否正在显示
     *
     * @param dialogShowing 是否显示对话框
     */
    public void setDialogShowing(boolean dialogShowing) {
        this.dialogShowing = dialogShowing;
    }

    /**
     * 清除 SAU 下载进度的回调
     */
    public void clearProgressCallback() {
        progressCallback = null;
    }

    /**
     * 观察者存根。观察 SAU 升级客户端的状态。
     */
    private class MyAppUpdateObserver extends AppUpdateObserver {
        @Override
        public void a(String pkgName, int result) {
            Log.d("SauUpdater",
                    "result=" + result + ", versionCode=" + updateAgent.b(pkgName) + ", versionName="
                            + updateAgent.c(pkgName) + ", description=" + updateAgent.e(pkgName) + ", totalSize="
                            + updateAgent.a(pkgName));
            Reporter.reportResult(context, result);
            if (checkCallback != null) {
                checkCallback.onCheckResult(result);
            }
            switch (result) {
                case -32765:
                    Log.d("SauUpdater", "have no permission to send check request");
                    break;
                case -32764:
                    Log.d("SauUpdater", "request time out, please try later");
                    break;
                case 1:
                    Log.i("SauUpdater", "update detected");
                    launchCheckActivity();
                    break;
                default:
                    // do nothing
            }
        }

        @Override
        public void c(String pkgName, long currentSize, long totalSize, long speed, int status) {
            Log.d("SauUpdater",
                    "currentSize=" + currentSize + ", totalSize=" + totalSize + ", speed= " + speed + ", status="
                            + status);
            // When set, the progress callback receives every event, whatever its status.
            ISauProgressCallback callback = progressCallback;
            if (callback != null) {
                callback.onProgress(currentSize, totalSize, speed, status);
            }
            // Statuses 8 and 32 are reported as success and trigger the install hook; 16 and the
            // two negative codes are reported as failed; any other status reports nothing.
            switch (status) {
                case 8:
                case 32:
                    Reporter.reportRequestStatus(context, "success", status);
                    if (statusCallback != null) {
                        statusCallback.onInstallApk();
                    }
                    break;
                case 16:
                    Reporter.reportRequestStatus(context, "failed", status);
                    break;
                case -32765:
                    Log.d("SauUpdater", "have no permission to send  check request");
                    Reporter.reportRequestStatus(context, "failed", status);
                    break;
                case -32764:
                    Log.d("SauUpdater", "request time out, please try later");
                    Reporter.reportRequestStatus(context, "failed", status);
                    break;
                default:
                    // do nothing
            }
        }
    }

    /**
     * 用于上报信息和数据的内部类
     */
    public static class Reporter {
        /**
         * 报告 SAU 升级检查结果
         *
         * @param context 上下文
         * @param result  结果
         */
        public static void reportResult(Context context, int result) {
            reportUpdateStatus(context, result);
        }

        /**
         * 报告 SAU 升级请求结果
         *
         * @param context 上下文
         * @param eventId 请求状态
         * @param stateId 状态 ID
         */
        public static void reportRequestStatus(Context context, String eventId, int stateId) {
            reportRequestEvent(context, eventId, stateId);
        }

        /**
         * 报告 SAU 升级状态信息
         *
         * @param context 上下文
         * @param stateId 状态 ID
         */
        private static void reportUpdateStatus(Context context, int stateId) {
            // Only results 0 and 1 produce events. Result 0 sends has_update false and, if a
            // sau_complete flag is pending, one completion event: the default preferences are
            // checked first, then the shared_data store, and the first flag found true is reset so
            // the event isn't repeated. Result 1 sends has_update true and stores sau_complete as
            // true through put.
            if (stateId == 0) {
                reportHasUpdate(context, "false");
                if (SharedPrefsUtils.getBoolean("sau_complete", false)) {
                    SharedPrefsUtils.putBoolean("sau_complete", false);
                    reportComplete(context);
                } else if (SharedPrefsUtils.getBoolean("shared_data", "sau_complete")) {
                    SharedPrefsUtils.put("shared_data", "sau_complete", false);
                    reportComplete(context);
                }
            } else if (stateId == 1) {
                reportHasUpdate(context, "true");
                SharedPrefsUtils.put("sau_complete", true);
            }
        }

        /**
         * 报告 SAU 是否有更新
         *
         * @param context     上下文
         * @param updateState 是否有更新
         */
        private static void reportHasUpdate(Context context, String updateState) {
            new EventReporter.Builder("update_type", "sau_update").setContext(context)
                    .setLogMap("has_update", updateState).report();
        }

        /**
         * 报告 SAU 请求事件
         *
         * @param context     上下文
         * @param requestSate 请求状态
         * @param stateId     状态 ID
         */
        private static void reportRequestEvent(Context context, String requestSate, int stateId) {
            // Status codes go out as decimal strings, e.g. status 16 reported as failed gives
            // request_status failed and code 16.
            new EventReporter.Builder("update_type", "sau_request").setContext(context)
                    .setLogMap("request_status", requestSate)
                    .setLogMap("code", String.valueOf(stateId)).report();
        }

        /**
         * 报告 SAU 升级完成事件
         *
         * @param context 上下文
         */
        private static void reportComplete(Context context) {
            // Stamps the event with the current time as formatted by DateUtils.
            new EventReporter.Builder("update_type", "sau_complete").setContext(context)
                    .setLogMap("time", DateUtils.formatCurrentTime()).report();
        }

        /**
         * 报告 SAU 升级选择事件
         *
         * @param context 上下文
         * @param apply   是否选择更新
         */
        public static void reportUserChoice(Context context, boolean apply) {
            // true maps to update and false to cancel; SauCheckActivity sends the first from its
            // update button and the second from its cancel text.
            String choice = apply ? "update" : "cancel";
            new EventReporter.Builder("update_type", "sau_select").setContext(context)
                    .setLogMap("user_choice", choice).report();
        }
    }
}
