/*
 * Parses a comma-separated command string and keeps its first field as the integer command code
 * that getCmd returns.
 */
package com.oplus.postmanservice.sensor.utils;

import android.util.Log;

public class FingerprintCalibrateCmdCase {
    private static final String TAG = "FP_DEBUG FingerprintCalibrateCmdCase";

    public int mCmd;

    public int getCmd() {
        return mCmd;
    }

    /**
     * Succeeds only when the string splits into 6 or 7 fields and the first field is an integer.
     * For example, "5,0,0,0,0,0" sets mCmd to 5 and returns true, while "5,0" returns false. On
     * any failure mCmd keeps its previous value.
     */
    public boolean parseCmdCase(String cmdCase) {
        Log.i(TAG, "1010 initCmdCase enter");
        if (cmdCase == null || cmdCase.equals("")) {
            Log.e(TAG, "cmdcase is empty");
            return false;
        }

        String[] parsecmds = cmdCase.split(",");
        if (parsecmds.length == 6 || parsecmds.length == 7) {
            try {
                mCmd = Integer.parseInt(parsecmds[0]);
                Log.e(TAG, "mCmd = " + mCmd);
                return true;
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException=" + e.toString());
                return false;
            }
        } else {
            Log.e(TAG, "parsecmds's length is wrong!");
            return false;
        }
    }
}
