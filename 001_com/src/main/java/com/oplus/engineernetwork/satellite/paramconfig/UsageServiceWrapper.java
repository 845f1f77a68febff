/*
 * Lazily creates one process-wide wrapper around OplusUsageManager and forwards file copy and
 * write requests to it. getInstance uses double-checked locking on a volatile field, and the
 * constructor tries up to five times to obtain the manager. If the manager was never obtained,
 * both forwarding methods only log. Any exception from the manager is logged, not thrown.
 */
package com.oplus.engineernetwork.satellite.paramconfig;

import android.os.OplusUsageManager;
import android.util.Log;

public class UsageServiceWrapper {
    /**
     * Volatile so that a thread passing the unlocked null check sees a fully constructed wrapper.
     */
    public static volatile UsageServiceWrapper instance = null;
    public OplusUsageManager usageManager;

    public UsageServiceWrapper() {
        initUsageService();
    }

    public static UsageServiceWrapper getInstance() {
        if (instance == null) {
            synchronized (UsageServiceWrapper.class) {
                if (instance == null) {
                    instance = new UsageServiceWrapper();
                }
            }
        }
        return instance;
    }

    public final void initUsageService() {
        try {
            if (usageManager == null) {
                // At most five attempts run: the log shows tries as 5, 4, 3, 2, 1, and the loop
                // stops when the decrement reaches 0 or a manager is returned. There is no delay
                // between attempts.
                int tries = 5;
                do {
                    Log.w("UsageServiceWrapper", "Try to get UsageService Instance! times = " + tries);
                    usageManager = OplusUsageManager.getOplusUsageManager();
                } while ((--tries) > 0 && usageManager == null);
            }
        } catch (Exception e) {
            Log.e("UsageServiceWrapper", "initUsageService error : " + e.toString());
        }
        if (usageManager != null) {
            Log.d("UsageServiceWrapper", "initUsageService: initUsageService success!!");
        }
    }

    public boolean copyFileByService(String fileOld, String fileNew, boolean delSrcFile) {
        Log.d("UsageServiceWrapper", "readEntireOplusFile");

        if (usageManager != null) {
            Log.d("UsageServiceWrapper", "readEntireOplusFile, service is not null");
            try {
                usageManager.readEntireOplusFile(fileOld, fileNew, delSrcFile);
                // True means only that readEntireOplusFile returned without throwing.
                return true;
            } catch (Exception e) {
                Log.e("UsageServiceWrapper", "readEntireOplusFile error:" + e.getMessage());
            }
        } else {
            Log.d("UsageServiceWrapper", "readEntireOplusFile: OplusUsageService is null!");
        }

        return false;
    }

    /**
     * Unlike the copy, a failed or skipped write is not reported to the caller.
     */
    public void writeFileByService(int fileID, String filePath, int offset, boolean needCreateFile, int length, byte[] contents) {
        Log.d("UsageServiceWrapper", "saveOplusFile");

        if (usageManager != null) {
            Log.d("UsageServiceWrapper", "saveOplusFile, service is not null");
            try {
                usageManager.saveOplusFile(fileID, filePath, offset, needCreateFile, length, contents);
            } catch (Exception e) {
                Log.e("UsageServiceWrapper", "saveOplusFile error:" + e.getMessage());
            }
        } else {
            Log.d("UsageServiceWrapper", "saveOplusFile: OplusUsageService is null!");
        }
    }
}
