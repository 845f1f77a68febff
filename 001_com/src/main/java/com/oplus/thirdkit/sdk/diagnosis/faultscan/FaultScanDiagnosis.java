/*
 * Presents fault scan as a diagnosis item with one shared instance from getInstance. Support is
 * asked of ThirdkitSDK through a "isFaultScanSupport" call, detection does nothing, and repair
 * opens a fault-scan activity and adds its outcome to the caller's list. init hands the context to
 * OplusTrackHelper, and repair and requestFaultData later report to that tracker. requestFaultData
 * forwards a caller's binder to the SDK for one item code only.
 */
package com.oplus.thirdkit.sdk.diagnosis.faultscan;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Binder;
import android.os.Bundle;

import com.oplus.thirdkit.sdk.ThirdkitSDK;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.DiagnosisResult;
import com.oplus.thirdkit.sdk.diagnosis.resultBean.RepairResult;
import com.oplus.thirdkit.sdk.diagnosis.switches.item.BaseDiagnosis;
import com.oplus.thirdkit.sdk.util.LogUtil;
import com.oplus.thirdkit.sdk.util.OplusTrackHelper;

import java.util.List;

public class FaultScanDiagnosis implements BaseDiagnosis {
    private static final String TAG = "FaultScanDiagnosis";
    /**
     * Created lazily by getInstance; being public, it can also be read or replaced directly.
     */
    public static FaultScanDiagnosis sInstance;

    public static synchronized FaultScanDiagnosis getInstance() {
        FaultScanDiagnosis faultScanDiagnosis;
        // The synchronized method and this block lock the same class monitor, so the null check
        // and creation run one thread at a time and only one instance is created.
        synchronized (FaultScanDiagnosis.class) {
            if (sInstance == null) {
                sInstance = new FaultScanDiagnosis();
            }
            faultScanDiagnosis = sInstance;
        }
        return faultScanDiagnosis;
    }

    @Override // com.oplus.thirdkit.sdk.diagnosis.switches.item.BaseDiagnosis
    public boolean isItemSupport(Context context, String item) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("updateData", true);
        BaseBundle result = ThirdkitSDK.call(context, "isFaultScanSupport", bundle);
        // A null reply and a reply without a true "isFaultScanSupport" value both count as
        // unsupported, since getBoolean falls back to false when the key is missing.
        if (result == null) {
            LogUtil.logInfo(TAG, "isItemSupport: bundle null");
            return false;
        } else if (!result.getBoolean("isFaultScanSupport", false)) {
            LogUtil.logInfo(TAG, "isItemSupport: result false");
            return false;
        } else {
            return true;
        }
    }

    @Override // com.oplus.thirdkit.sdk.diagnosis.switches.item.BaseDiagnosis
    public void init(Context context) {
        OplusTrackHelper.getInstance().setContext(context);
    }

    @Override // com.oplus.thirdkit.sdk.diagnosis.switches.item.BaseDiagnosis
    public void detect(Context context, String model, DiagnosisResult diagnosisResult) {
        // Nothing to detect for fault scan.
    }

    @Override // com.oplus.thirdkit.sdk.diagnosis.switches.item.BaseDiagnosis
    public void repair(Context context, String model, List repairResult) {
        RepairResult result = new RepairResult(model, "SUCCESS"); // launch activity so default success.
        // The intent names only an action, so the system picks the activity; the new-task flag
        // lets this start from a context that is not an Activity.
        Intent intent = new Intent("com.oplus.thirdkit.FAULT_SCAN_ACTIVITY");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("updateData", false);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Activity is not available, repair failed.
            LogUtil.logError(TAG, "repair: ActivityNotFoundException " + e.getMessage());
            // Only a failed launch marks the repair as failed, so SUCCESS means the activity was
            // started, not that any fault was fixed.
            result.setResult("FAILED");
        }
        // Tracking runs whether or not the launch failed, and each call appends exactly one
        // result.
        OplusTrackHelper.getInstance().trackRepair(model, null);
        repairResult.add(result);
    }

    public void requestFaultData(Context context, String item, Binder callback) {
        // Any other item code does nothing, and the callback is not passed on.
        if ("020205".equals(item)) {
            Bundle bundle = new Bundle();
            bundle.putBinder("callback", callback);
            ThirdkitSDK.execute(context, "getFaultDataToPostman", bundle);
            OplusTrackHelper.getInstance().trackDetect(item, null);
        }
    }
}
