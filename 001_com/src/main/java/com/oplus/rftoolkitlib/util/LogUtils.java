/*
 * Turns device logging on or off and reads its status through system properties and broadcasts.
 * enableLog and disableLog send the same switch action with an "enable" extra of 1 or 0, and
 * updateLog sends a separate config action. Each broadcast requires the receiver to hold the
 * component permission. The platform flag is read once when the class loads and picks the size
 * extras in enableLog and the modem config string in getModel.
 */
package com.oplus.rftoolkitlib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

public class LogUtils {

    private static final String ACTION_LOG_SWITCH = "oplus.intent.action.StartOrStopLogcat";

    private static final String ACTION_LOG_UPDATE = "oplus.intent.action.UpdateConfig";

    private static final boolean IS_MTK_PLATFORM = EngineerRfSystemProperties.isMtkPlatform();

    private static final String LOG_ENABLE_STAUTS = "persist.sys.assert.panic";

    private static final String LOG_MODE_PROPERTY = "persist.sys.log.user";

    private static final String LOG_TYPE = "persist.sys.debuglog.config";

    /**
     * Semicolon-separated key=value settings that getModel returns on MTK platforms; MODEM_QCOM is
     * returned on every other platform.
     */
    public static final String MODEM_MTK = "ModemModel.MTKEnable=on;ModemModel.MTKMd1LogMode=1;ModemModel.MTKSaveLocationInfo=OFF;ModemModel.MTKObserveException=ON;ModemModel.MTKResetAutoRun=OFF;ModemModel.MTKSize=2000";

    public static final String MODEM_QCOM = "QXDMModel.deviceType=modem_rf;QXDMModel.num=20;QXDMModel.size=2000;QXDMModel.NRTMode=false;QXDMModel.mdmlog_mode=0;QXDMModel.enablePostBack=0;SensorModel.LoggerSensorEnable=true";

    private static final String OPLUS_COMPONENT_SAFE = "oplus.permission.OPLUS_COMPONENT_SAFE";

    private static final String TAG = "LogUtils";

    @SuppressLint("WrongConstant")
    public static void disableLog(@NonNull Context context) {
        Log.i(TAG, "disableLog");
        Intent intent = new Intent(ACTION_LOG_SWITCH);
        intent.putExtra("enable", 0);
        // enableLog() adds the same pair of receiver flags, while updateLog()
        // adds only the first.
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        context.sendBroadcast(intent, OPLUS_COMPONENT_SAFE);
    }

    @SuppressLint("WrongConstant")
    public static void enableLog(@NonNull Context context, String type) {
        Log.i(TAG, "enableLog type = " + type);
        SystemProperties.set(LOG_MODE_PROPERTY, "0");
        Intent intent = new Intent(ACTION_LOG_SWITCH);
        // A null or empty type is left out of the intent rather than sent as an empty extra.
        if (!TextUtils.isEmpty(type)) {
            intent.putExtra("newType", type);
        }
        intent.putExtra("enable", 1);
        // MTK gets a single size extra of 10, while other platforms get a count and a size of 100
        // each.
        if (IS_MTK_PLATFORM) {
            intent.putExtra("mtkMobileLogSizeG", 10);
        } else {
            intent.putExtra("lognum", 100);
            intent.putExtra("logsize", 100);
        }
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        context.sendBroadcast(intent, OPLUS_COMPONENT_SAFE);
    }

    public static String getLogType() {
        // Falls back to "other" when the property is unset.
        String logType = SystemProperties.get(LOG_TYPE, "other");
        Log.i(TAG, "logType = " + logType);
        return logType;
    }

    public static String getModel() {
        if (IS_MTK_PLATFORM) {
            return MODEM_MTK;
        }
        return MODEM_QCOM;
    }

    public static boolean isLogEnable() {
        // Treats an unset or unparsable property as disabled.
        boolean enabled = SystemProperties.getBoolean(LOG_ENABLE_STAUTS, false);
        Log.i(TAG, "isLogEnable = " + enabled);
        return enabled;
    }

    public static void updateLog(@NonNull Context context, String module) {
        Log.i(TAG, "updateLog module = " + module);
        Intent intent = new Intent(ACTION_LOG_UPDATE);
        // The module is sent as given, even when null or empty, unlike enableLog's type, which is
        // dropped when empty.
        intent.putExtra("module", module);
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        context.sendBroadcast(intent, OPLUS_COMPONENT_SAFE);
    }
}
