/*
 * Shows the after-repair inspection screen. A button starts a detection run through the shared
 * AfterSaleDetectController. Once the controller has stored an encrypted result with a timestamp,
 * a short poll on the main-thread Handler picks it up, renders it as a QR code and starts a
 * 15-minute validity countdown. The poll compares the controller's timestamp with displayedResult,
 * so each result is shown once per instance. The countdown's end and onDestroy zero that timestamp
 * so an expired result is not shown again. The page also checks for app updates, opens the Wi‑Fi
 * connection flow, and in debug builds shows buttons for the test and fault-injection pages.
 */
package com.oplus.postmanservice.aftersaledetect;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.oplus.postmanservice.aftersaledetect.util.FeatureUtils;
import com.oplus.postmanservice.aftersaledetect.util.QRCodeHelper;
import com.oplus.postmanservice.aftersaledetect.util.StampReporter;
import com.oplus.postmanservice.aftersaledetect.widget.FeatureButton;
import com.oplus.postmanservice.baseview.activity.BaseAppCompatActivity;
import com.oplus.postmanservice.baseview.utils.ScreenUtil;
import com.oplus.postmanservice.common.utils.CommonUtils;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.updater.UpdateListenerAdapter;
import com.oplus.postmanservice.updater.UpdateManager;
import com.oplus.postmanservice.updater.appcenter.AppCenterUpdateActivity;
import com.oplus.postmanservice.updater.appcenter.AppCenterUpdateListener;
import com.oplus.postmanservice.updater.appcenter.AppCenterUpdateManager;
import com.oplus.postmanservice.updater.appcenter.UpdateDto;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

public class AfterSaleDetectActivity extends BaseAppCompatActivity {

    private static final String TAG = "AfterSaleDetectActivity";

    private static final int WIFI_SETTING_REQUEST_CODE = 101;

    private static final String DISPLAYED_RESULT = "displayed_result";

    /**
     * 900 * 1000 ms is 900 s, i.e. 15 minutes; startCountdown turns it into the LocalTime 00:15:00
     * for display.
     */
    private static final int COUNT_DOWN_TOTAL_TIME_MILLIS = 900 * 1000;

    /**
     * One tick per second; onTick takes exactly one second off remainingTime, so the shown time
     * relies on this interval.
     */
    private static final int COUNT_DOWN_INTERVAL = 1 * 1000;

    // 请求检测结果的最大次数
    private static final int MAX_COUNT_CHECK = 10;

    // 请求检测结果的时间间隔
    private static final long CHECK_DURATION = 100L;

    // 控制器
    public AfterSaleDetectController controller;

    /**
     * Obtained in onCreate; enableWifi uses it to switch Wi‑Fi on.
     */
    public WifiManager wifiManager;

    // UI 组件
    public ImageView resultQrImage;

    /**
     * Shown together with promptQrText only while no result QR is on screen; updatePromptQr
     * toggles both.
     */
    public ImageView promptQrImage;

    public TextView promptQrText;

    /**
     * Hidden in initView and shown only alongside a result QR code, with the remaining validity
     * time as its text.
     */
    public TextView effectiveTimingView;

    public TextView promptText;

    /**
     * Made visible in initView only when the capture activity is available; enabled only while the
     * detect state is IDLE_DIAGNOSIS.
     */
    public FeatureButton fieldDiagnosisButton;

    // 倒计时
    public CountDownTimer countDownTimer;

    // 倒计时剩余时间
    public LocalTime remainingTime;

    /**
     * Main-looper handler created in onCreate; scheduleRefresh does nothing while it is null, and
     * onDestroy drops all its pending work.
     */
    public Handler handler;

    // 已请求检测结果的次数
    public long lastCheckTime = 0L;

    // 当前页面已经显示的二维码的检测结果请求时间戳
    public long displayedResult = 0L;

    // 更新回调
    public AppCenterUpdateListener updateListener = new AppCenterUpdateListener() {
        @Override
        public void updateFoundBefore(UpdateDto update) {
            // no implement here
        }

        @Override
        public void updateFound(UpdateDto update) {
            // Opening the update page is handed to the main-thread handler instead of running
            // inside the callback.
            handler.post(() -> openUpdatePage(update));
        }

        private void openUpdatePage(UpdateDto update) {
            AppCenterUpdateActivity.start(AfterSaleDetectActivity.this, update);
        }
    };

    /**
     * Runs every CHECK_DURATION (100 ms) through scheduleRefresh until a new result arrives or the
     * counter passes MAX_COUNT_CHECK. Starting from 0 with no result, it runs 11 times (counter 1
     * to 11), about 1.1 s, then stops. Only startInspectionAfterRepair resets the counter, so
     * afterwards each onResume gets one more check.
     */
    public Runnable pollRunnable = () -> {
        OfflineDetectResult offlineResult = AfterSaleDetectController.getInstance().getOfflineResult();
        // A zero timestamp means no result yet, or one cleared by the countdown's end or by
        // onDestroy.
        if (offlineResult.getTimeStamp() != 0) {
            // Only a result newer than the one already shown is displayed, so the same QR code is
            // not regenerated on every poll.
            if (displayedResult < offlineResult.getTimeStamp()) {
                // 接口返回有新的检测结果时，将请求次数置为最大值，停止轮询
                lastCheckTime = MAX_COUNT_CHECK;

                // 将当前显示的检测结果时间戳记录下来
                displayedResult = offlineResult.getTimeStamp();
                showQrCode(offlineResult.getResult());
                // Returns without rescheduling. With the counter at MAX_COUNT_CHECK, the next run
                // (for example from onResume) pushes it past the limit and stops, unless an even
                // newer result has arrived.
                return;
            }
        }
        lastCheckTime++;
        // 达到最大检测次数
        if (lastCheckTime > MAX_COUNT_CHECK) {
            return;
        }
        scheduleRefresh();
    };

    /**
     * Top padding is the status bar height and bottom padding is ScreenUtil's button padding; left
     * and right stay 0.
     */
    public final void applyWindowPadding(View view) {
        view.setPadding(0, ScreenUtil.getStatusBarHeight(this), 0, ScreenUtil.getActivityButtonPadding(this));
    }

    /**
     * 保存当前显示二维码的检测结果请求时间戳
     *
     * @param outState 需要保存的状态信息
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onDestroy zeroes the controller's timestamp, so after recreation this saved value is the
        // only way the shown result comes back; it is 0 if the countdown had already run out.
        outState.putLong(DISPLAYED_RESULT, displayedResult);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_sale_detect);
        initView();
        controller = AfterSaleDetectController.getInstance();
        // Paired with unregisterUpdateListener in onDestroy.
        AppCenterUpdateManager.getInstance().registerUpdateListener(updateListener);

        getWindow().setNavigationBarColor(COUIContextUtil.getAttrColor(this, com.support.appcompat.R.attr.couiColorBackground));
        Log.d(TAG, "check update");
        UpdateManager.getInstance().checkUpdate(new UpdateListenerAdapter() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        }, true, true, true);

        // 主线程Handler
        handler = new Handler(getMainLooper());

        // A saved value above 0 is written back to the controller. This new instance starts with
        // displayedResult at 0, so the next poll treats that result as new, shows it again and
        // restarts the countdown at 15:00.
        Long readSavedResult = readSavedResult(savedInstanceState);
        if (readSavedResult > 0L) {
            controller.setResultTimeStamp(readSavedResult);
        }
        wifiManager = (WifiManager) ContextUtils.getContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        UpdateManager.getInstance().release();
        AppCenterUpdateManager.getInstance().unregisterUpdateListener(updateListener);
        // Cancels the countdown and removes pending polls and button re-enables so none of them
        // run after destruction.
        cancelCountdown();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        resultQrImage.setImageBitmap(null);
        // 清除接口请求中保存的二维码检测结果时间戳
        controller.setResultTimeStamp(0L);
        // 检测已完成时重置检测状态
        if (controller.isCompleted()) {
            // Only a finished run puts the shared detect state back to idle; a run still in
            // progress keeps its status.
            DetectFilter.resetIdleStatus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Button states are recomputed on every resume because the detect state may have changed
        // while the page was hidden.
        updateFieldDiagnosisButton();
        updateInspectionButton();
        // 进入后安检页面进行检测结果请求
        scheduleRefresh();
    }

    public void onFaultInjection(View view) {
        // 打开故障注入页面
        startActivity(new Intent(this, FaultInjectActivity.class));
    }

    public void onTest(View view) {
        // 打开测试页面
        startActivity(new Intent(this, TestActivity.class));
    }

    public void startInspectionAfterRepair(View view) {
        // 售后维修入口上报
        StampReporter.reportPullScan(this);
        // 当前页面要检测且不使用缓存数据，下面是执行检测数据清理
        cancelCountdown();
        // Resetting both values gives the next poll its full retry budget and makes any stored
        // result count as new.
        lastCheckTime = 0L;
        displayedResult = 0L;
        // 将DetectFilter中的状态设置为售后检测
        if (!DetectFilter.setDetectStatus(DetectTypeEnum.FIELD_DIAGNOSIS)) {
            // A false return is only logged; detection is still started below.
            Log.w(TAG, "detect type not current " + DetectFilter.getCurrentDetectType());
        }
        Toast.makeText(this, R.string.background_detect_hit, Toast.LENGTH_SHORT).show();
        // Any running service is stopped and the subscription dropped first, because startDetect
        // returns early while a subscription exists and is not disposed.
        if (isForegroundServiceRunning()) {
            // 停止前台服务
            AfterSaleForegroundService.stopForegroundService(ContextUtils.getContext());
            Log.d(TAG, "AfterSaleForegroundService has been stopped by startInspectionAfterRepair");
            // 将订阅对象set为null
            controller.setSubscription(null);
        }
        // 启动检测流程，其中会启动前台服务
        controller.startDetect();
        // 埋点上报
        StampReporter.reportScanStart(this);
    }

    public final void scheduleRefresh() {
        if (handler == null) {
            return;
        }
        // Removing first keeps at most one poll pending, so repeated calls such as one per
        // onResume do not stack.
        handler.removeCallbacks(pollRunnable);
        handler.postDelayed(pollRunnable, CHECK_DURATION);
    }

    public final void updateFieldDiagnosisButton() {
        if (fieldDiagnosisButton == null) {
            return;
        }
        DetectTypeEnum currentDetectType = DetectFilter.getCurrentDetectType();
        Log.i(TAG, "DetectTypeEnum:" + currentDetectType.name());
        fieldDiagnosisButton.setEnabled(currentDetectType == DetectTypeEnum.IDLE_DIAGNOSIS);
    }

    public final void updateInspectionButton() {
        DetectTypeEnum currentDetectType = DetectFilter.getCurrentDetectType();
        Log.i(TAG, "DetectTypeEnum:" + currentDetectType.name());
        // Looked up on each call; setOnClickListener replaces the listener installed on the
        // previous resume.
        FeatureButton inspectionAfterRepair = findViewById(R.id.btn_inspection_after_repair);
        if (inspectionAfterRepair != null) {
            // Enabled while idle, or while an after-sale detection is already the current type.
            inspectionAfterRepair.setEnabled(currentDetectType == DetectTypeEnum.IDLE_DIAGNOSIS
                    || currentDetectType == DetectTypeEnum.FIELD_DIAGNOSIS);
            inspectionAfterRepair.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled for 5000 ms after a tap to absorb repeated taps, then re-enabled
                    // whatever the detect state is. onDestroy removes a pending re-enable.
                    inspectionAfterRepair.setEnabled(false);
                    startInspectionAfterRepair(v);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            inspectionAfterRepair.setEnabled(true);
                        }
                    }, 5000);
                }
            });
        }
    }

    public final void cancelCountdown()  {
        // Nulling the field marks that no countdown is running, so repeated calls are harmless.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public final void showQrCode(String needShow) {
        // 377 × 377 pixel bitmap of the encrypted result string.
        Bitmap qrBitmap = QRCodeHelper.generateQRCode(needShow, 377, 377);
        // The prompt is hidden before the result is shown, and startCountdown restarts the full
        // 15-minute window even if an earlier one was running.
        updatePromptQr(false);
        resultQrImage.setImageBitmap(qrBitmap);
        updateResultQr(true);
        startCountdown();

        StampReporter.reportQrCodeSuccess();
        // The foreground service is stopped here once a QR code has been shown.
        if (isForegroundServiceRunning()) {
            AfterSaleForegroundService.stopForegroundService(ContextUtils.getContext());
            Log.d(TAG, "AfterSaleForegroundService stopped after QR code generated successfully");
        }
    }

    /**
     * 启动二维码有效期倒计时
     */
    public final void startCountdown()  {
        cancelCountdown();
        effectiveTimingView.setVisibility(View.VISIBLE);
        // ofSecondOfDay(900) gives 00:15:00, so the first onTick shows 15:00, the next 14:59, and
        // so on.
        remainingTime = LocalTime.ofSecondOfDay(COUNT_DOWN_TOTAL_TIME_MILLIS / 1000);
        countDownTimer = new CountDownTimer(COUNT_DOWN_TOTAL_TIME_MILLIS, COUNT_DOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                String formattedTime = DateTimeFormatter.ofPattern("mm:ss").format(remainingTime);
                String effectiveTiming = String.format(
                        getString(R.string.effective_time_statistics), formattedTime);
                effectiveTimingView.setText(effectiveTiming);
                remainingTime = remainingTime.minusSeconds(1);
            }

            @Override
            public void onFinish() {
                // Zeroing both timestamps makes pollRunnable's non-zero check fail, so the expired
                // QR code is not shown again.
                displayedResult = 0L;
                controller.setResultTimeStamp(0L);
                updateResultQr(false);
                updatePromptQr(true);
            }
        };
        countDownTimer.start();
    }

    public void clickWlanConnect(View view) {
        // With Wi‑Fi off the user is asked first, and the answer comes back through
        // onActivityResult under WIFI_SETTING_REQUEST_CODE.
        if (!CommonUtils.isWifiEnabled()) {
            FeatureUtils.startWlanConnectConfirm(AfterSaleDetectActivity.this, WIFI_SETTING_REQUEST_CODE);
        } else {
            startDiagnosisFlow();
        }
    }

    public final void enableWifi() {
        // The capture flow starts only if setWifiEnabled reports success; otherwise nothing more
        // happens.
        boolean res = wifiManager.setWifiEnabled(true);
        if (res) {
            startDiagnosisFlow();
        }
    }

    /**
     * 上报埋点并拉起WLAN连接
     */
    public final void startDiagnosisFlow() {
        // 埋点上报
        StampReporter.reportWlanStart(AfterSaleDetectActivity.this);
        FeatureUtils.startCaptureActivity(AfterSaleDetectActivity.this);
    }

    /**
     * true shows the no-QR prompt image and text; false hides them and switches promptText to the
     * scan hint string.
     */
    public final void updatePromptQr(boolean isNoQrCodeView) {
        if (isNoQrCodeView) {
            promptQrImage.setVisibility(View.VISIBLE);
            promptQrText.setVisibility(View.VISIBLE);
            promptText.setText(R.string.no_qr_prompt);
        } else {
            promptQrImage.setVisibility(View.GONE);
            promptQrText.setVisibility(View.GONE);
            promptText.setText(R.string.qr_code_prompt);
        }
    }

    /**
     * false also clears the bitmap, so the hidden view keeps no old QR image.
     */
    public final void updateResultQr(boolean hasQrCodeView) {
        if (hasQrCodeView) {
            resultQrImage.setVisibility(View.VISIBLE);
            effectiveTimingView.setVisibility(View.VISIBLE);
        } else {
            resultQrImage.setImageBitmap(null);
            resultQrImage.setVisibility(View.GONE);
            effectiveTimingView.setVisibility(View.GONE);
        }
    }

    /**
     * 读取之前保存的已显示二维码的检测结果时间戳
     *
     * @param savedInstanceState 前一次的保存数据
     * @return 二维码检测结果时间戳
     */
    public final Long readSavedResult(Bundle savedInstanceState) {
        // Returns 0 when there is no saved state or no saved key; onCreate treats 0 as nothing to
        // restore.
        long prevResultTimeStamp = 0L;
        if (savedInstanceState != null) {
            prevResultTimeStamp = savedInstanceState.getLong(DISPLAYED_RESULT, 0L);
        }
        return prevResultTimeStamp;
    }


    /**
     * Must run after setContentView, because every lookup here reads the inflated layout.
     */
    public final void initView() {
        resultQrImage = findViewById(R.id.img_result_qr);
        promptQrImage = findViewById(R.id.img_prompt_qr);
        promptQrText = findViewById(R.id.text_prompt_qr);
        effectiveTimingView = findViewById(R.id.effective_timing);
        effectiveTimingView.setVisibility(View.GONE);
        promptText = findViewById(R.id.text_prompt);
        fieldDiagnosisButton = findViewById(R.id.btn_field_diagnosis);
        // The field diagnosis button stays in its layout visibility unless the capture activity is
        // available.
        if (FeatureUtils.isCaptureActivityAvailable(this)) {
            fieldDiagnosisButton.setVisibility(View.VISIBLE);
        }
        // The test and fault-injection buttons are shown only in debug builds.
        if (CommonUtils.isDebugBuild()) {
            findViewById(R.id.btn_test).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_fault_injection).setVisibility(View.VISIBLE);
        }
        View root = findViewById(R.id.container_after_sale);
        if (root != null) {
            // Posted so the padding is applied on a later main-thread turn, after the content view
            // has been set up.
            root.post(() -> applyWindowPadding(root));
        }
    }

    public final boolean isForegroundServiceRunning() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for all running services; a match on AfterSaleForegroundService's
        // class name counts as running.
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);

        if (runningServices != null && !runningServices.isEmpty()) {
            for (ActivityManager.RunningServiceInfo serviceInfo : runningServices) {
                if (AfterSaleForegroundService.class.getName().equals(serviceInfo.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed Wi‑Fi prompt turns Wi‑Fi on; a cancel or another request code is
        // ignored.
        if (requestCode == WIFI_SETTING_REQUEST_CODE && resultCode ==  Activity.RESULT_OK) {
            enableWifi();
        }
    }
}
