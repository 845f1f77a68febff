/*
 * Forces a firmware update of the pressure key and polls until the update reports completion. It
 * then accepts the repair only when the firmware version and chip id from PressureKeyFwDataHelper
 * match the ones read through OplusMiscHelper. Each stage sends FAILED and returns at its first
 * bad reading, so each execute sends exactly one result.
 */
package com.oplus.postmanservice.sensor.repair;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.oplus.postmanservice.android.api.OplusMiscHelper;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.repair.RepairTask;
import com.oplus.postmanservice.repair.listener.IRepairListener;
import com.oplus.postmanservice.sensor.utils.PressureKeyFwDataHelper;

import java.util.HashMap;

public class PressureKeyFwUpdateTask extends RepairTask {

    private static final String TAG = "PressureKeyFwUpdateTask";

    public PressureKeyFwUpdateTask(Context context, String id, HashMap<String, String> params, IRepairListener callback) {
        super(context, id, params, callback);
    }

    @Override
    public void execute() {
        Log.i(TAG, "startRepair");
        boolean isTriggerSuccess = OplusMiscHelper.triggerPressureKeyForceUpdate();
        Log.i(TAG, "startRepair: isTriggerSuccess = " + isTriggerSuccess);
        if (!isTriggerSuccess) {
            Log.e(TAG, "startRepair: repair fail cause by trigger force update fail");
            sendMessage("FAILED");
            return;
        }

        // The loop polls every 3000 ms for at most 10 reads, capping the wait at about 30 s. It
        // exits early on the first read that no longer contains "fw updating" and carries both
        // "ic:" and "fw_ver:".
        int waitCount = 0;
        String readPressureKeyFwData;
        boolean isUpdateSuccess = false;
        do {
            SystemClock.sleep(3000);
            readPressureKeyFwData = OplusMiscHelper.readPressureKeyFwData();
            waitCount++;
            Log.i(TAG, "startRepair: readPressureKeyFwData = " + readPressureKeyFwData + ", waitCount = " + waitCount);
            // An empty reading, or one containing "0 0 0" or "255 255 255", aborts the poll at
            // once instead of waiting for the remaining reads.
            if (TextUtils.isEmpty(readPressureKeyFwData)
                    || readPressureKeyFwData.contains("0 0 0")
                    || readPressureKeyFwData.contains("255 255 255")) {
                Log.e(TAG, "startRepair: repair fail cause by readPressureKeyFwData is invalid");
                sendMessage("FAILED");
                return;
            }
            isUpdateSuccess = !readPressureKeyFwData.contains("fw updating")
                    && readPressureKeyFwData.contains("ic:")
                    && readPressureKeyFwData.contains("fw_ver:");
        } while (waitCount < 10 && !isUpdateSuccess);

        Log.i(TAG, "startRepair: isUpdateSuccess = " + isUpdateSuccess);
        // Reaching the tenth read without a complete status, for example "ic: x fw updating" every
        // time, leaves isUpdateSuccess false and ends here.
        if (!isUpdateSuccess) {
            Log.e(TAG, "startRepair: repair fail cause by fw update fail");
            sendMessage("FAILED");
            return;
        }

        String localFwVersion = OplusMiscHelper.readPressureKeyLocalFwVersion();
        Log.i(TAG, "startRepair: localFwVersion = " + localFwVersion);
        String localFwIc = OplusMiscHelper.readPressureLocalKeyFwIc();
        Log.i(TAG, "startRepair: localFwIc = " + localFwIc);
        String fwVersion = PressureKeyFwDataHelper.getInstance().readFwVersion();
        Log.i(TAG, "startRepair: fwVersion = " + fwVersion);
        String fwIc = PressureKeyFwDataHelper.getInstance().readChipId();
        Log.i(TAG, "startRepair: fwIc = " + fwIc);

        // All four values must be non-empty. The PressureKeyFwDataHelper version is also screened
        // for the same invalid patterns as the poll, while the two OplusMiscHelper values are only
        // checked for emptiness.
        if (TextUtils.isEmpty(localFwVersion)
                || TextUtils.isEmpty(localFwIc)
                || TextUtils.isEmpty(fwVersion)
                || TextUtils.isEmpty(fwIc)
                || fwVersion.contains("0 0 0")
                || fwVersion.contains("255 255 255")) {
            Log.e(TAG, "startRepair: repair fail cause by error1 readFwInfo is invalid");
            sendMessage("FAILED");
            return;
        }

        // Version and chip id must both match exactly as strings, so any difference, even trailing
        // whitespace, fails the repair.
        boolean isRepairSuccess = fwVersion.equals(localFwVersion) && fwIc.equals(localFwIc);
        if (!isRepairSuccess) {
            Log.e(TAG, "startRepair: repair fail cause by error2 compared fwInfo fail");
            sendMessage("FAILED");
        } else {
            Log.i(TAG, "startRepair: repair back result is success");
            sendMessage("SUCCESS");
        }
    }
}
