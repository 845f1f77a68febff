/*
 * Runs a Wi-Fi settings restore through reflection and reports the outcome. It loads a platform
 * Wi-Fi manager class by name and builds it with the application context. It then calls that
 * object's restore method and records the integer result as SUCCESS or FAILED under one repair
 * code, sending the same word to the listener.
 */
package com.oplus.postmanservice.wireless.wlan.repair;

import android.content.Context;

import com.oplus.postmanservice.common.repair.RepairHistory;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.repair.RepairTask;
import com.oplus.postmanservice.repair.listener.IRepairListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

public class WifiSettingTask extends RepairTask {

    public WifiSettingTask(Context context, String caseId, HashMap<String, String> params, IRepairListener listener) {
        super(context, caseId, params, listener);
    }

    @Override
    public void execute() {
        try {
            // reflect Class Object
            Class repairClass = Class.forName("android.net.wifi.OplusWifiManager");

            // look up the Context constructor
            Constructor con = repairClass.getConstructor(new Class[]{Context.class});

            Object object = con.newInstance(new Object[]{ContextUtils.getContext()});

            Class baseClass = object.getClass();
            Method method = baseClass.getMethod("tryToRestoreWifiSetting");
            object = method.invoke(object);
            int resulte = (int) object;

            // Only 0 and 1 count as success. Any other return value is recorded and reported as a
            // failed restore.
            if (resulte != 0 && resulte != 1) {
                Log.e(simpleName, "wifi repair fail");
                RepairHistory.saveRepairInfo("0205", "FAILED");
                sendMessage("FAILED");
                return;
            }
            RepairHistory.saveRepairInfo("0205", "SUCCESS");
            sendMessage("SUCCESS");
        } catch (NoClassDefFoundError | Exception e) {
            // Covers a missing class or method on this build, a failure inside the invoked method,
            // and a null result that cannot be unboxed. The failure is still recorded and sent, so
            // each path ends with exactly one message.
            Log.e(simpleName, "wifi repair exception: ", e);
            RepairHistory.saveRepairInfo("0205", "FAILED");
            sendMessage("FAILED");
        }
    }
}
