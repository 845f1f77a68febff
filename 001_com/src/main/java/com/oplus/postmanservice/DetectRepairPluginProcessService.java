/*
 * Plugin process service that, once destroyed, registers a main-looper idle check. The check ends
 * the process with System.exit only when the work handler has no pending task, and otherwise stays
 * registered to try again on a later idle.
 */
package com.oplus.postmanservice;

import android.os.Looper;

import com.oplus.postmanservice.android.api.WorkHandlerUtil;
import com.oplus.postmanservice.common.utils.Log;
import com.tencent.shadow.dynamic.host.PluginProcessService;

public class DetectRepairPluginProcessService extends PluginProcessService {
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The idle handler returns true while tasks are pending, which keeps it registered so the
        // check repeats on each later idle.
        Looper.getMainLooper().getQueue().addIdleHandler(DetectRepairPluginProcessService::canExitProcess);
    }

    public static boolean canExitProcess() {
        if (WorkHandlerUtil.getInstance().hasPendingTask()) {
            Log.w("DetectRepairPluginProcessService", "plugin process don't exit for has pending task.");
            return true;
        }
        Log.w("DetectRepairPluginProcessService", "plugin process exit for host process be killed");
        System.exit(0);
        return false;
    }
}
