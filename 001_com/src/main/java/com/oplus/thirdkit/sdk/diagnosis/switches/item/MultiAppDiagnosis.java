/*
 * Finds installed packages from the multi_app_list resource that are missing from the multi-app
 * list of OplusMultiAppManager, and repairs them by setting their multi-app status. The
 * constructor fills the static ignoreList with recently launched apps, and init fills the static
 * multiAppList from the manager. getClosedList compares the resource packages with that snapshot
 * and orders the result by ignoreList. detect and repair both rely on it, so init has to run
 * first.
 */
package com.oplus.thirdkit.sdk.diagnosis.switches.item;

import android.content.Context;

import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.thirdkit.sdk.R;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.DiagnosisResult;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.ErrorData;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.RepairResult;
import com.oplus.thirdkit.sdk.diagnosis.switches.DiagnosisUtil;
import com.oplus.thirdkit.sdk.util.LogUtil;
import com.oplus.thirdkit.sdk.util.OplusTrackHelper;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MultiAppDiagnosis implements BaseDiagnosis {
    private static final String TAG = "MultiAppDiagnosis";
    /**
     * Snapshot of the manager's list, taken by init. repair does not refresh it, so getClosedList
     * reports against the state from the last init.
     */
    public static final List<String> multiAppList = new LinkedList<>();
    /**
     * Filled only when the constructor runs. Through getInstance that happens once, so later calls
     * keep the first recent-app list. getClosedList uses it as the ranking source.
     */
    public static final List<String> ignoreList = new LinkedList<>();
    public static MultiAppDiagnosis instance;
    /**
     * Status value passed to setMultiAppStatus for every package that repair handles.
     */
    public int targetStatus = 1;

    public MultiAppDiagnosis(Context context) {
        if (context != null) {
            ignoreList.clear();
            ignoreList.addAll(DiagnosisUtil.getRecentlyLaunchedApps(context));
        }
    }

    /**
     * The context is used only on the first call. Later calls return the existing instance and
     * ignore their argument.
     */
    public static synchronized MultiAppDiagnosis getInstance(Context context) {
        if (instance == null) {
            instance = new MultiAppDiagnosis(context);
        }
        return instance;
    }

    @Override
    public boolean isItemSupport(Context context, String itemId) {
        try {
            // Probes for the manager class so that a device without it reports unsupported and
            // never reaches the manager calls below.
            Class.forName("com.oplus.multiapp.OplusMultiAppManager");
        } catch (ClassNotFoundException e) {
            LogUtil.logError(TAG, "isItemSupport: " + e.getMessage());
            return false;
        }

        String[] pkgNames = context.getResources().getStringArray(R.array.multi_app_list);
        // Supported as soon as one configured package is installed. An empty resource array gives
        // false.
        for (String pkg : pkgNames) {
            if (DiagnosisUtil.getPackageInfo(context, pkg) != null) {
                LogUtil.logInfo(TAG, "isItemSupport: pkg exist");
                return true;
            }
        }
        return false;
    }

    @Override
    public void init(Context context) {
        if (context != null) {
            multiAppList.clear();
            multiAppList.addAll(queryMultiAppList(context));
        }
    }

    @Override
    public void repair(Context context, String itemId, List<RepairResult> resultList) {
        RepairResult result = new RepairResult(itemId, "SUCCESS");
        List<String> pkgList = getClosedList(context);
        // An empty closed list leaves the result at SUCCESS without touching the manager.
        if (!pkgList.isEmpty()) {
            boolean startFailed = false;
            for (String pkg : pkgList) {
                applyStatus(pkg);
                // Re-queries the manager after each change. One package still missing marks the
                // whole repair FAILED, but the loop keeps applying the rest.
                if (!queryMultiAppList(context).contains(pkg)) {
                    startFailed = true;
                }
                LogUtil.logDebug(TAG, "repair: " + pkg);
            }
            if (startFailed) {
                result.setResult("FAILED");
            }
        }
        OplusTrackHelper.getInstance().trackRepair(itemId, result);
        resultList.add(result);
    }

    @Override
    public void detect(Context context, String itemId, DiagnosisResult result) {
        // Stays "t2" when the item is unsupported. It becomes "t7" when supported with nothing
        // closed, or "t17060101" when packages are closed. For example, closed packages A and B
        // give the params "LabelA、LabelB" and the repair list "1707".
        ErrorData error = new ErrorData("t2");
        if (isItemSupport(context, itemId)) {
            List<String> pkgList = getClosedList(context);
            error.setErrorNo("t7");
            if (!pkgList.isEmpty()) {
                StringBuilder pkgLabelList = new StringBuilder();
                boolean addSeparator = false;
                for (String pkg : pkgList) {
                    // Puts the separator before every label except the first.
                    if (addSeparator) pkgLabelList.append("、");
                    pkgLabelList.append(DiagnosisUtil.getPackageLabel(context, pkg));
                    LogUtil.logDebug(TAG, "detect: " + pkg);
                    addSeparator = true;
                }
                error.setErrorNo("t17060101");
                error.setParams(new String[]{pkgLabelList.toString()});
                error.setRepairList("1707");
            }
        }
        OplusTrackHelper.getInstance().trackDetect(itemId, error);
        result.setErrors(Collections.singletonList(error));
    }

    public List<String> queryMultiAppList(Context context) {
        return OplusMultiAppManager.getInstance().getMultiAppList(0);
    }

    public final List<String> getClosedList(Context context) {
        List<String> multiAppClosedList = new LinkedList<>();
        String[] pkgNames = context.getResources().getStringArray(R.array.multi_app_list);
        for (String tempPkg : pkgNames) {
            // A package counts as closed when it is installed and absent from init's snapshot.
            // Before sorting, the list follows the resource array order.
            if (DiagnosisUtil.getPackageInfo(context, tempPkg) != null && !multiAppList.contains(tempPkg)) {
                multiAppClosedList.add(tempPkg);
                LogUtil.logDebug(TAG, "getMultiAppClosedList add pkg = " + tempPkg);
            }
        }
        // Called for its effect on the list, with the recently launched packages as the ranking
        // source.
        DiagnosisUtil.sortStringsByRank(multiAppClosedList, ignoreList);
        return multiAppClosedList;
    }

    public final void applyStatus(String pkg) {
        OplusMultiAppManager.getInstance().setMultiAppStatus(pkg, targetStatus);
    }
}
