/*
 * Decides whether RAM trouble is reported for one diagnosis item. It first reads available RAM
 * from ActivityManager and skips the deeper check when more than half is free. Otherwise it binds
 * an external service, sleeps one second so the connection callback can fill the shared emService
 * field, then queries events and unbinds. A non-empty event list makes the result ABNORMAL, with
 * one ErrorData that carries repair details. diagnoseAbnormalMem writes the outcome into the
 * caller's DiagnosisData, and every caller shares the one holder-created instance.
 */
package com.oplus.postmanservice.performance.software.detect;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.oplus.athena.interaction.IEmService;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.detect.result.RepairInfo;
import com.oplus.postmanservice.performance.R;

import java.util.ArrayList;
import java.util.List;

public class DetectAbnormalMem {
    public static final String TAG = DetectAbnormalMem.class.getSimpleName();

    /**
     * The holder's static field is set when the holder class is first used, so both getInstance
     * methods hand out the same object.
     */
    public static class SingleInstance {
        public static DetectAbnormalMem instance = new DetectAbnormalMem();

        public static DetectAbnormalMem getInstance() {
            return instance;
        }
    }

    public static DetectAbnormalMem getInstance() {
        return DetectAbnormalMem.SingleInstance.getInstance();
    }

    /**
     * The result is NORMAL unless detectAbnormalMem returns the ABNORMAL code. On a normal result
     * errorList stays empty, so itemData gets an empty list rather than null.
     */
    public void diagnoseAbnormalMem(String itemNo, DiagnosisData itemData) {
        List<ErrorData> errorList = new ArrayList<>();
        String result = detectAbnormalMem(errorList);

        String defaultResult = DiagnosisResult.NORMAL.getCode();
        if (DiagnosisResult.ABNORMAL.getCode().equals(result)) {
            defaultResult = DiagnosisResult.ABNORMAL.getCode();
        }
        itemData.setItemNo(itemNo);
        itemData.setDiagnosisResult(defaultResult);
        itemData.setErrors(errorList);
    }

    /**
     * Adds exactly one ErrorData to the caller's list, and only when the result is abnormal.
     * Example: 3 GB free of 8 GB is 37%, so the check runs.
     */
    public final String detectAbnormalMem(List<ErrorData> errorList) {
        String result = DiagnosisResult.NORMAL.getCode();

        // 只检测可用内存<=50%的用户, 其他用户跳过检测
        final int skipPercent = 50;
        // Only a value strictly above 50 skips the check, so exactly 50% still queries the
        // service.
        if (getAvailableMemPercent() > skipPercent) {
            Log.d(TAG, "skip detectAbnormalMem: availableMem enough");
            return result;
        }

        // This call blocks the thread for at least a second.
        boolean isNormal = !hasAbnormalMemInfo();

        if (!isNormal) {
            result = DiagnosisResult.ABNORMAL.getCode();
            ErrorData errorData = new ErrorData();
            errorData.setErrorNo("t02011201");
            errorData.setRepairList("0209");
            errorList.add(errorData);

            // 装配返回的参数信息
            RepairInfo repairData = new RepairInfo();
            repairData.setRepairNo("0209");
            repairData.setAuto(false);
            repairData.setRepairType(1);
            repairData.setRepairName(ContextUtils.getContext().getString(R.string.software_performance));
            repairData.setActionLabel(ContextUtils.getContext().getString(R.string.item_software_performance_ram_repair_action));
            repairData.setRepairDes(ContextUtils.getContext().getString(R.string.item_software_performance_ram_repair_description));
            errorData.addRepairInfo(repairData);
        }
        return result;
    }

    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected. Null means no usable
     * connection, and the query is then skipped.
     */
    public IEmService emService = null;

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            emService = IEmService.Stub.asInterface(service);
            Log.d(TAG, "onServiceConnected name=" + name);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected name=" + name);
            emService = null;
        }
    };

    /**
     * Binding failures are swallowed, which leaves emService null so the later query is skipped.
     */
    public final void bindEmService2() {
        Log.d(TAG, "bindEmService()");
        Intent intent = new Intent("oplus.intent.action.BIND_EM_SERVICE");
        intent.setPackage("com.oplus.athena");

        try {
            ContextUtils.getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Blocks the calling thread for at least one second. An interrupt during the wait unbinds the
     * service and is then rethrown unchecked.
     */
    public final boolean hasAbnormalMemInfo() {
        // Binding completes asynchronously, so the following sleep is what gives
        // onServiceConnected a chance to set emService before it is read.
        bindEmService2();
        List<?> abnormalInfoList = null;
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            ContextUtils.getContext().unbindService(serviceConnection);
            throw new RuntimeException(e);
        }
        try {
            if (emService != null) {
                abnormalInfoList = emService.queryEvents(16,
                        ContextUtils.getContext().getPackageName());
            } else {
                Log.d(TAG, "mEmService is null");
            }
        } catch (Exception e) {
            Log.d(TAG, "getAbnormalInfoList error: " + e);
        }
        // Unbinding runs after both the success and the failure path, so each check binds afresh.
        ContextUtils.getContext().unbindService(serviceConnection);
        Log.d(TAG, "getAbnormalInfoList size: " + ((abnormalInfoList != null) ? abnormalInfoList.size() : 0));
        // A null list counts as normal: either the service did not connect in time or the query
        // threw. Only a non-empty list means abnormal.
        return abnormalInfoList != null && !abnormalInfoList.isEmpty();
    }

    /**
     * The multiplication happens in long before the cast: 2,000,000,000 × 100 / 8,000,000,000 =
     * 25. Fractions truncate toward zero.
     */
    public final int getAvailableMemPercent() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) ContextUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return (int) (mi.availMem * 100 / mi.totalMem);
    }
}
