/*
 * Checks the access mode of each package in the inherited multiAppList and resets any nonzero mode
 * to 0. The manager's getMultiAppAccessMode and setMultiAppAccessMode methods are reached through
 * reflection, and failures are logged; after a failed read, getAccessMode returns 0. detect joins
 * the labels of apps with a nonzero mode into one ErrorData parameter. repair sets each such app
 * to 0 and re-reads every mode to decide SUCCESS or FAILED.
 */
package com.oplus.thirdkit.sdk.diagnosis.switches.item;

import android.content.Context;

import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.DiagnosisResult;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.ErrorData;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.RepairResult;
import com.oplus.thirdkit.sdk.diagnosis.switches.DiagnosisUtil;
import com.oplus.thirdkit.sdk.util.LogUtil;
import com.oplus.thirdkit.sdk.util.OplusTrackHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;

public class MultiAppAccessDiagnosis extends MultiAppDiagnosis {
    private static final String TAG = "MultiAppAccessDiagnosis";
    public static MultiAppAccessDiagnosis accessInstance = null;

    public MultiAppAccessDiagnosis(Context context) {
        super(context);
    }

    /**
     * Kept in accessInstance, separate from the superclass's instance field.
     */
    public static synchronized MultiAppAccessDiagnosis getInstance(Context context) {
        if (accessInstance == null) {
            accessInstance = new MultiAppAccessDiagnosis(context);
        }
        return accessInstance;
    }

    /**
     * Supported only when the manager class can be loaded and multiAppList has at least one entry.
     */
    @Override
    public boolean isItemSupport(Context context, String eventId) {
        try {
            Class.forName("com.oplus.multiapp.OplusMultiAppManager");
        } catch (ClassNotFoundException e) {
            LogUtil.logError(TAG, "isItemSupport: " + e.getMessage());
            return false;
        }
        return !multiAppList.isEmpty();
    }

    @Override
    public void repair(Context context, String eventId, List<RepairResult> repairInfos) {
        RepairResult repairResult = new RepairResult(eventId, "SUCCESS");

        // An empty list leaves the result at SUCCESS.
        if (!multiAppList.isEmpty()) {
            boolean hasFailApp = false;
            for (String pkg : multiAppList) {
                int mode = getAccessMode(pkg);
                // A package already at 0 is left unchanged.
                if (mode != 0) {
                    setAccessMode(pkg);
                }
                // Re-read after the write. A mode that is still nonzero marks the whole repair
                // FAILED, but the remaining packages are still processed.
                int repairedMode = getAccessMode(pkg);
                if (repairedMode != 0) {
                    hasFailApp = true;
                }
                LogUtil.logDebug(TAG, "repair: " + pkg + " ,mode = " + mode + " ,repairedMode = " + repairedMode);
            }
            if (hasFailApp) {
                repairResult.setResult("FAILED");
            }
        }

        OplusTrackHelper.getInstance().trackRepair(eventId, repairResult);
        repairInfos.add(repairResult);
    }

    @Override
    public void detect(Context context, String eventId, DiagnosisResult data) {
        // This error number stays when the item is unsupported.
        ErrorData errorData = new ErrorData("t2");
        if (!isItemSupport(context, eventId)) {
            OplusTrackHelper.getInstance().trackDetect(eventId, errorData);
            data.setErrors(Collections.singletonList(errorData));
            return;
        }
        // t8 remains only for an empty list. A non-empty list switches to t7, and t17060201 with
        // repair id 1708 replaces it when at least one app has a nonzero mode.
        errorData.setErrorNo("t8");
        if (!multiAppList.isEmpty()) {
            // Called with ignoreList before the loop, so the names are collected in the order
            // multiAppList has after this call.
            DiagnosisUtil.sortStringsByRank(multiAppList, ignoreList);
            boolean isFirstApp = true;
            boolean hasErrors = false;
            StringBuilder appNames = new StringBuilder();
            errorData.setErrorNo("t7");
            for (String pkg : multiAppList) {
                int mode = getAccessMode(pkg);
                if (mode != 0) {
                    // The separator goes before every name except the first. For example, apps
                    // labelled A and B that both have nonzero modes yield the parameter A、B.
                    if (!isFirstApp) {
                        appNames.append("、");
                    }
                    String appName = DiagnosisUtil.getPackageLabel(context, pkg);
                    appNames.append(appName);
                    isFirstApp = false;
                    hasErrors = true;
                }
                LogUtil.logDebug(TAG, "detect: " + pkg + " ,mode = " + mode);
            }
            if (hasErrors) {
                errorData.setRepairList("1708");
                errorData.setErrorNo("t17060201");
                errorData.setParams(new String[]{appNames.toString()});
            }
        }
        OplusTrackHelper.getInstance().trackDetect(eventId, errorData);
        data.setErrors(Collections.singletonList(errorData));
    }

    public final int getAccessMode(String packageName) {
        int mode = 0;
        try {
            // Any reflection or cast failure leaves mode at 0, which detect and repair treat as
            // already correct.
            mode = (int) OplusMultiAppManager.getInstance().getClass().getDeclaredMethod("getMultiAppAccessMode", String.class)
                    .invoke(OplusMultiAppManager.getInstance(), packageName);
        } catch (Exception e) {
            LogUtil.logError(TAG, "getMultiAppSwitch: " + e.getMessage());
        }
        return mode;
    }

    public final void setAccessMode(String packageName) {
        Class<?> oplusMultiAppManagerClass = OplusMultiAppManager.getInstance().getClass();
        try {
            // Writes mode 0, the value detect and repair check for. Only the three listed
            // reflection exceptions are caught here; any other exception reaches the caller.
            oplusMultiAppManagerClass.getDeclaredMethod("setMultiAppAccessMode", String.class, int.class)
                    .invoke(OplusMultiAppManager.getInstance(), packageName, 0);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            LogUtil.logError(TAG, "setMultiAppSwitch: " + e.getMessage());
        }
    }
}
