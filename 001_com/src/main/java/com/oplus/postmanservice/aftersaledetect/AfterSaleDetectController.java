/*
 * Runs the after-sale detection through DetectRepairManager and turns its final result into an
 * encrypted QR payload. A single shared instance holds the RxJava subscription, a completed flag
 * and the latest OfflineDetectResult. The activity starts runs with startDetect and polls
 * getOfflineResult. startDetect starts the foreground service, trims device-dependent codes from
 * the static list and subscribes. handleDetectResult ignores partial successes; on completion it
 * builds, encrypts and stores the payload with the current time, then brings up the activity.
 * Cancel and Error results, and errors from the stream, reset the detect state to idle and stop
 * the foreground service.
 */
package com.oplus.postmanservice.aftersaledetect;

import android.content.Intent;

import com.google.gson.Gson;
import com.oplus.postmanservice.aftersaledetect.util.ReduceInfoHelper;
import com.oplus.postmanservice.aftersaledetect.util.RsaEncryptHelper;
import com.oplus.postmanservice.aftersaledetect.util.StampReporter;
import com.oplus.postmanservice.android.api.OplusDisplayPanelFeature;
import com.oplus.postmanservice.android.api.OplusMiscHelper;
import com.oplus.postmanservice.android.api.constant.DisplayPanelFeatureID;
import com.oplus.postmanservice.common.utils.CommonUtils;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DeviceInfoUtils;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.SystemPropertiesUtils;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.ResultContainer;
import com.oplus.postmanservice.detectrepair.api.requst.DetectCommand;
import com.oplus.postmanservice.detectrepair.api.result.DetectResult;
import com.oplus.postmanservice.detectrepair.host.DetectRepairManager;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AfterSaleDetectController {
    // 是否完成检测
    public boolean completed;

    /**
     * Non-null and not disposed while a run is active; startDetect uses this to refuse a second
     * run.
     */
    public Disposable subscription;

    /**
     * Split into a modifiable ArrayList because startDetect removes entries. The list is static,
     * so removals carry over to later runs, and removing a code that is already gone does nothing.
     */
    public static final List<String> detectCodes = new ArrayList<>(Arrays.asList("000001,000201,030102,030103,051101,060204,060301,060401,070205,080101,080201,080301,080302,080303,080304,080401,090101,090201,070201,070202,100101,100201,100301,100401,100501,100601,100701,110101,120102,120201,150102,260101,070102,071101,110201,090301,221401,080305".split(",")));

    // 懒加载单例
    public static volatile AfterSaleDetectController instance;

    /**
     * Kept as a field so every subscription uses the same consumer.
     */
    public final Consumer<DetectResult> resultConsumer = result -> handleDetectResult(result);

    /**
     * Holds timestamp 0 and an empty string until a run completes; the activity treats timestamp 0
     * as no result.
     */
    public OfflineDetectResult offlineResult = new OfflineDetectResult(0L, "");

    public static synchronized AfterSaleDetectController getInstance() {
        if (instance == null) {
            synchronized (AfterSaleDetectController.class) {
                instance = new AfterSaleDetectController();
            }
        }
        return instance;
    }

    public OfflineDetectResult getOfflineResult() {
        return offlineResult;
    }

    /**
     * Handles errors from the detect stream itself, with the same idle reset, report and service
     * stop as an Error result.
     */
    public static void onDetectError(Throwable error) {
        Log.e("AfterSaleDetectController", "handle e: " + error);
        DetectFilter.resetIdleStatus();
        StampReporter.reportDiagResult("error", error.getMessage());
        // 停止前台服务
        AfterSaleForegroundService.stopForegroundService(ContextUtils.getContext());
    }

    public void startDetect() {
        // completed is cleared even when an active run makes this call return early.
        this.completed = false;
        if (subscription != null && !subscription.isDisposed()) {
            return;
        }

        // Started before the command is built. It is stopped on cancel or error, or by the
        // activity after the QR code is shown.
        AfterSaleForegroundService.startForegroundService(ContextUtils.getContext());

        // Each check drops one code the device does not support. For example, 110201 stays only
        // when ro.oplus.key.actionbutton reads exactly "1", and 090301 only when the panel feature
        // value is 1.
        if (JudgeUtils.isExpVersion()) {
            detectCodes.remove("051101");
        }
        if (!OplusMiscHelper.isSupportPressureKey()) {
            detectCodes.remove("070102");
        }
        if (!OplusMiscHelper.isSupportMagneticHall()) {
            detectCodes.remove("071101");
        }
        if (!"1".equals(SystemPropertiesUtils.get(("ro.oplus.key.actionbutton")))) {
            detectCodes.remove("110201");
        }
        if (OplusDisplayPanelFeature.getDisplayPanelFeatureValueAsInt(
                DisplayPanelFeatureID.OMMDP_DMR_FEATURE.getId()) != 1) {
            detectCodes.remove("090301");
        }
        if (!OplusMiscHelper.isFanSupport()) {
            detectCodes.remove("221401");
        }
        DetectCommand detectCommand = new DetectCommand(detectCodes, null, null);
        // 设置安检触发方式为售后安检
        detectCommand.setAfterRepairState(true);
        Log.d("AfterSaleDetectController", "afterRepairState: " + detectCommand.getAfterRepairState());
        // The returned Disposable is kept in subscription; results go to handleDetectResult and
        // stream errors to onDetectError.
        subscription = DetectRepairManager.getInstance()
                .detect(detectCommand)
                .subscribe(resultConsumer, e -> onDetectError(e));
    }

    public final void handleDetectResult(DetectResult result) {
        Log.d("AfterSaleDetectController", "handleDetectResult: " + result);
        if (result instanceof DetectResult.Success) {
            DetectResult.Success success = (DetectResult.Success) result;
            // Intermediate successes are ignored; only the completed one ends the run.
            if (!success.getCompleted()) {
                return;
            }
            // Disposed before the payload is built, so no further results reach this method.
            if (subscription != null) {
                subscription.dispose();
                subscription = null;
            }
            completed = true;
            Log.d("AfterSaleDetectController", "detect finished");
            String resultJson = success.getResult();
            // The result JSON is parsed with Gson, and its data list feeds ReduceInfoHelper.
            ResultContainer resultContainer = new Gson().fromJson(resultJson, ResultContainer.class);
            List<DiagnosisData> detectAllResult = resultContainer.getData();
            StampReporter.reportDiagResult("success", "");
            // Any exception while building, encrypting or launching is logged and reported as a QR
            // error. offlineResult is replaced only after encryption succeeds, so if an earlier
            // step fails the activity's poll finds nothing new.
            try {
                String reduceInfo = ReduceInfoHelper.getReduceInfo(detectAllResult);
                String qrPayload = buildQrPayload(reduceInfo);
                Intent intent = new Intent(ContextUtils.getContext(), AfterSaleDetectActivity.class);
                String aesStr = RsaEncryptHelper.encryptByRsa(qrPayload);
                intent.putExtra("qr_content", aesStr);
                // 记录当前时间戳和加密后的二维码内容
                offlineResult = new OfflineDetectResult(System.currentTimeMillis(), aesStr);
                // NEW_TASK lets the activity start from a context that may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ContextUtils.getContext().startActivity(intent);
            } catch (Exception e) {
                Log.w("AfterSaleDetectController", "error ", e);
                StampReporter.reportQrCodeError();
            }
        } else if (result instanceof DetectResult.Cancel || result instanceof DetectResult.Error) {
            if (result instanceof DetectResult.Cancel) {
                Log.w("AfterSaleDetectController", "detect canceled");
                StampReporter.reportDiagResult("cancel", "");
            } else {
                DetectResult.Error error = (DetectResult.Error) result;
                StampReporter.reportDiagResult("error",error.getError());
            }
            // Both outcomes free the detect state, stop the service and end the subscription.
            DetectFilter.resetIdleStatus();
            AfterSaleForegroundService.stopForegroundService(ContextUtils.getContext());
            if (subscription != null) {
                subscription.dispose();
                subscription = null;
            }
        }
    }

    /**
     * Fields are joined by ';', with RAM and storage joined by '+'. Layout:
     * time;deviceId;0;ram+storage;colorOS;valbeRen;android;reduceInfo. reduceInfo always comes
     * last.
     */
    public final String buildQrPayload(String reduceInfo) {
        // Values are appended exactly as returned, with no escaping, and reduceInfo gets no
        // trailing ';'.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(DeviceInfoUtils.getTimeStamp()).append(";");
        stringBuilder.append(DeviceInfoUtils.getDeviceId(ContextUtils.getContext())).append(";");
        // The third field is always the literal 0.
        stringBuilder.append("0").append(";");
        stringBuilder.append(DeviceInfoUtils.getRAMTotalSize()).append("+");
        stringBuilder.append(DeviceInfoUtils.getSdcardTotalSize(ContextUtils.getContext())).append(";");
        stringBuilder.append(CommonUtils.getColorOsVersion()).append(";");
        stringBuilder.append(DeviceInfoUtils.getValbeRenVersion()).append(";");
        stringBuilder.append(DeviceInfoUtils.getAndroidVersion()).append(";");
        stringBuilder.append(reduceInfo);
        return stringBuilder.toString();
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setResultTimeStamp(long timeStamp) {
        // Changes only the timestamp of the current result and keeps its QR string, so restoring a
        // non-zero timestamp brings the same result back.
        offlineResult.setTimeStamp(timeStamp);
    }

    public void setSubscription(Disposable subscription) {
        // Setting null lets the next startDetect pass its guard.
        this.subscription = subscription;
    }
}
