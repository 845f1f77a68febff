/*
 * Repair task that turns on automatic screen brightness for the current user, then reads the
 * setting back to confirm it took effect. Every path records the outcome under the brightness mode
 * repair item in RepairHistory and sends exactly one SUCCESS or FAILED message.
 */
package com.oplus.postmanservice.power.repair;

import android.content.Context;
import android.util.Log;

import com.oplus.postmanservice.common.constant.RepairItem;
import com.oplus.postmanservice.common.repair.RepairHistory;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.repair.RepairTask;
import com.oplus.postmanservice.repair.listener.IRepairListener;
import com.oplus.wrapper.os.UserHandle;
import com.oplus.wrapper.provider.Settings;

import java.util.HashMap;

public class BrightnessAdjustStatusTask extends RepairTask {

    public BrightnessAdjustStatusTask(Context context, String id,
                                        HashMap<String, String> operation, IRepairListener listener) {
        super(context, id, operation, listener);
    }

    @Override
    public void execute() {
        try {
            Settings.System.putIntForUser(ContextUtils.getContext().getContentResolver(),
                "screen_brightness_mode",
                1, UserHandle.USER_CURRENT);
            // Success requires the read-back value to be 1; an absent setting reads as 0 and
            // counts as failure.
            if (1 ==
                Settings.System.getIntForUser(ContextUtils.getContext().getContentResolver(),
                "screen_brightness_mode", 0,
                UserHandle.USER_CURRENT)) {
                RepairHistory.saveRepairInfo(RepairItem.SYSTEM_SCREEN_BRIGHTNESS_MODE,
                    "SUCCESS");
                sendMessage("SUCCESS");
            } else {
                Log.e(simpleName, "BrightnessAdjustStatus repair fail");
                RepairHistory.saveRepairInfo(RepairItem.SYSTEM_SCREEN_BRIGHTNESS_MODE, "FAILED");
                sendMessage("FAILED");
            }
        } catch (Exception e) {
            Log.e(simpleName, "BrightnessAdjustStatus repair exception: " + e.toString());
            RepairHistory.saveRepairInfo(RepairItem.SYSTEM_SCREEN_BRIGHTNESS_MODE, "FAILED");
            sendMessage("FAILED");
        }
    }
}
