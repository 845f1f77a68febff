/*
 * Runs fingerprint quality and calibration checks through numbered commands sent with
 * OplusFingerprintManager.sendFingerprintCmd, whose text replies arrive in commandCallback. On
 * optical or ultrasonic sensors, the constructor registers the callback and sends 1017. Its reply
 * is parsed into cmdCaseList: if a 2016 case is present, 2017 is sent and its reply decides
 * onCalibrationResult; otherwise the vendor.fingerprint.cali property decides. Quality is
 * requested with 2002 by triggerGetQuality, which init calls itself on sensors that get no icon,
 * and the reply is parsed into success, quality and snr. cancel sends 2018 on non-optical sensors
 * and unregisters the callback, and it also runs after each quality result on optical or
 * ultrasonic sensors.
 */
package com.oplus.postmanservice.sensor.detect;

import android.content.Context;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.sensor.utils.FingerprintCalibrateCmdCase;
import com.oplus.postmanservice.sensor.utils.LegacyFingerprintIconManager;
import com.oplus.postmanservice.sensor.utils.SensorUtils;
import com.oplus.wrapper.os.SystemProperties;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;

public class DetectUffFingerprintQuality implements IFingerprintQualityTask {
    private static final String TAG = "DetectUffFingerprintQuality";
    /**
     * Holds the parsed FingerprintCalibrateCmdCase entries. initCmdCases only appends to this list
     * and nothing here clears it, so replies to repeated 1017 commands accumulate.
     */
    public final CopyOnWriteArrayList cmdCaseList = new CopyOnWriteArrayList();
    public final Context context;
    public final OplusFingerprintManager oplusFingerprintManager;
    /**
     * Read when each reply or touch arrives, so it may be set by init after the constructor has
     * already sent 1017.
     */
    public IFingerprintQualityCallback callback;
    public LegacyFingerprintIconManager iconManager;

    public DetectUffFingerprintQuality(Context context) {
        this.context = context;
        this.oplusFingerprintManager = new OplusFingerprintManager(context);

        // commandCallback is a field initializer, and Java runs those before the constructor body,
        // so it is already set when registered here. Registering before sending 1017 makes sure
        // its reply is received.
        if (SensorUtils.isOpticalSensor() || SensorUtils.isUltrasonicSensor()) {
            oplusFingerprintManager.regsiterFingerprintCmdCallback(commandCallback);
            oplusFingerprintManager.sendFingerprintCmd(
                    -1,
                    1017,
                    new byte[1]);
        }
    }

    public final OplusFingerprintManager.FingerprintCommandCallback commandCallback =
            new OplusFingerprintManager.FingerprintCommandCallback() {
                @Override
                public void onFingerprintCmd(int cmdId, byte[] result) {
                    Log.i(TAG, "onFingerprintCmd: cmdID: " + cmdId);
                    // Null or empty payloads are dropped before decoding, so none of the branches
                    // below has to handle them.
                    if (result == null || result.length == 0) {
                        Log.e(TAG, "Received null or empty fingerprint command data");
                        return;
                    }

                    String resultStr;
                    try {
                        // Every handler below works on this UTF-8 text rather than on the raw
                        // bytes.
                        resultStr = new String(result, StandardCharsets.UTF_8);
                        Log.i(TAG, "onFingerprintCmd: resultStr: " + resultStr);
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to parse fingerprint command data", e);
                        return;
                    }

                    // 检查空字符串
                    if (resultStr.trim().isEmpty()) {
                        Log.w(TAG, "Empty fingerprint command result");
                        return;
                    }

                    // Any cmdId other than the three handled below is ignored after logging.
                    if (cmdId == 2017) {
                        // 处理校准指令
                        handleResult(resultStr);
                    } else if (cmdId == 2002) {
                        // 处理指纹质量结果
                        handleCommandResult(cmdId, resultStr);
                    } else if (cmdId == 1017) {
                        // 处理 cmdcase 指令并加载到集合中
                        boolean nvStatus = initCmdCases(resultStr);
                        // 包含 2016 指令时发送 2017 命令
                        if (nvStatus) {
                            // Calibration status then comes from the 2017 reply, handled in
                            // handleResult.
                            oplusFingerprintManager.sendFingerprintCmd(
                                    -1,
                                    2017,
                                    new byte[1]);
                        } else {
                            // 否则从系统属性读取校准结果
                            boolean calibrated =
                                    SystemProperties.getInt("vendor.fingerprint.cali", 0)
                                            == 1;
                            // The property counts as calibrated only when it reads exactly 1; a
                            // missing property reads 0, which means not calibrated.
                            if (callback != null) {
                                callback.onCalibrationResult(calibrated);
                            }
                        }
                    }
                }
            };

    @Override
    public void deinit() {
        Log.i(TAG, "deinit");
        cancel();

        // Uses the same sensor check as the icon branch in init, the only place iconManager is
        // assigned.
        if (iconManager != null
                && (SensorUtils.isOpticalSensor() || SensorUtils.isUltrasonicSensor())) {
            iconManager.removeIconViews();
        }
    }

    @Override
    public void init(IFingerprintQualityCallback callback, boolean isFullScreen) {
        Log.i(TAG, "init fullScreen = " + isFullScreen);
        this.callback = callback;
        if (context == null) {
            Log.w(TAG, "context is null");
            return;
        }

        // Sensors without an icon start the 2002 quality request at once. Optical and ultrasonic
        // sensors only show the icon, and triggerGetQuality is left to the caller.
        if (!SensorUtils.isOpticalSensor() && !SensorUtils.isUltrasonicSensor()) {
            triggerGetQuality();
        } else {
            iconManager =
                    new LegacyFingerprintIconManager(
                            context,
                            new View.OnAttachStateChangeListener() {
                                @Override
                                public void onViewAttachedToWindow(View v) {
                                    Log.i(TAG, "onViewAttachedToWindow");

                                    if (DetectUffFingerprintQuality.this.callback != null) {
                                        DetectUffFingerprintQuality.this.callback.onViewAttachedToWindow(v);
                                    }
                                }

                                @Override
                                public void onViewDetachedFromWindow(View v) {
                                    Log.i(TAG, "onViewDetachedFromWindow");

                                    if (DetectUffFingerprintQuality.this.callback != null) {
                                        DetectUffFingerprintQuality.this.callback.onViewDetachedFromWindow(v);
                                    }
                                }
                            });
            iconManager.setTouchListener(this::onTouch);
            // new Handler() binds to the calling thread's Looper, so init must run on a thread
            // that has one; the icon is shown 100 ms later on that thread.
            new Handler()
                    .postDelayed(
                            () -> {
                                startIconAnimation();
                            },
                            100);
        }
    }

    @Override
    public void triggerGetQuality() {
        Log.i(TAG, "triggerGetQuality");
        if (oplusFingerprintManager != null) {
            // Registers again because cancel unregisters commandCallback after each optical or
            // ultrasonic result. Registering before sending 2002 lets the reply reach the
            // callback.
            oplusFingerprintManager.regsiterFingerprintCmdCallback(commandCallback);
            oplusFingerprintManager.sendFingerprintCmd(
                    -1,
                    2002,
                    new byte[1]);
        }
    }

    public void cancel() {
        Log.i(TAG, "cancel");
        if (oplusFingerprintManager != null) {
            // 2018 is sent for every sensor except optical, including ultrasonic. The callback is
            // unregistered in every case, so later replies are ignored until triggerGetQuality
            // registers it again.
            if (!SensorUtils.isOpticalSensor()) {
                oplusFingerprintManager.sendFingerprintCmd(
                        -1,
                        2018,
                        new byte[1]);
            }
            oplusFingerprintManager.unregsiterFingerprintCmdCallback(commandCallback);
        }
    }

    private boolean onTouch(View v, MotionEvent event) {
        Log.i(TAG, "onTouch event = " + event.toString());
        // Only press, release and cancel are passed to the callback; moves are dropped. The guard
        // checks iconManager, which exists only when an icon was built.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (iconManager != null) {
                    callback.onTouchEvent(event);
                }
                break;
            default:
                break;
        }
        // Returning false leaves the touch unconsumed; performClick keeps click reporting as
        // Android expects.
        v.performClick();
        return false;
    }

    // 初始化系统cmd 指令
    public boolean initCmdCases(String cmdcase) {
        Log.e(TAG, "FP_DEBUG initCmdcases");
        // A null or empty reply reports no 2016 case, which makes the 1017 handler read the system
        // property instead.
        if (cmdcase == null || cmdcase.isEmpty()) {
            Log.e(TAG, "cmdcases is null");
            return false;
        }

        // 分割系统命令字符串
        final String[] arrCmdcases = cmdcase.split(";");
        Log.e(TAG, "parsecmds.length = " + arrCmdcases.length);

        // 创建临时集合
        CopyOnWriteArrayList tempList = new CopyOnWriteArrayList();
        // Becomes true once any parsed case has command 2016; a second such case changes nothing.
        boolean hasCalibration = false;

        try {
            // 遍历命令字符串
            for (int i = 0; i < arrCmdcases.length; i++) {
                // String.split drops trailing empty pieces, so "a;b;" gives two entries, but the
                // empty middle piece of "a;;b" still reaches parseCmdCase.
                FingerprintCalibrateCmdCase fcmdcase = new FingerprintCalibrateCmdCase();
                Log.e(TAG, "parsecmds[" + i + "] = " + arrCmdcases[i]);
                // One unparsable entry rejects the whole reply. The method returns before
                // cmdCaseList is touched, so the list never holds part of a reply.
                if (!fcmdcase.parseCmdCase(arrCmdcases[i])) {
                    tempList.clear();
                    return false;
                }
                // 暂存到临时集合
                tempList.add(fcmdcase);
                // 检查是否包含 2016 指令
                if (fcmdcase.getCmd() == 2016) {
                    Log.e(TAG, "fcmdcase cmdId = " + fcmdcase.getCmd());
                    hasCalibration = true;
                }
            }
            // 遍历完成后，将临时集合的数据添加到主集合
            cmdCaseList.addAll(tempList);
            // Example: a reply whose cases parse with commands 1 and 2016 appends both entries and
            // returns true, so the caller sends 2017.
            return hasCalibration;
        } catch (Exception e) {
            // Exceptions from parsing end the same way as a failed parse: nothing is appended and
            // false is returned.
            tempList.clear();
            Log.e(TAG, "Exception in initCmdCases", e);
            return false;
        }
    }

    /**
     * Called from the delayed post in init; iconManager is assigned in that same branch before the
     * post is made.
     */
    public final void startIconAnimation() {
        iconManager.showIcon();
    }

    // 处理系统命令结果
    public final void handleCommandResult(int cmdId, String event) {
        // A NumberFormatException while parsing is logged and swallowed, so a malformed 2002 reply
        // produces neither a callback nor a cancel.
        try {
            // 解析指纹结果
            FingerprintResult parsedResult = parseFingerprintResult(event);
            // 输出指纹结果
            Log.i(
                    TAG,
                    "result: "
                            + parsedResult.isSuccess()
                            + "quality: "
                            + parsedResult.quality
                            + "snr: "
                            + parsedResult.snr
                            + "descriptionContent: "
                            + parsedResult.description
                            + "cmdId: "
                            + cmdId);
            if (callback != null) {
                // The third argument is 1 on success and 0 otherwise; snr and description appear
                // only in the log.
                callback.onQualityResult(parsedResult.isSuccess(), parsedResult.quality, parsedResult.isSuccess() ? 1 : 0);
            }
            // 光学或超声波传感器获取到结果后取消
            if (SensorUtils.isOpticalSensor() || SensorUtils.isUltrasonicSensor()) {
                // Ends the session by unregistering commandCallback, and on ultrasonic sensors
                // also sends 2018; a new result needs triggerGetQuality again.
                cancel();
            }
        } catch (NumberFormatException e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * Turns a 2017 reply into onCalibrationResult. Parse errors count as failure rather than
     * throwing.
     */
    public final void handleResult(String event) {
        boolean success = parseSuccess(event);
        if (callback != null) {
            callback.onCalibrationResult(success);
        }
    }

    /**
     * Mutable result of parseFingerprintResult; quality and snr stay 0 when the status check
     * fails.
     */
    public static class FingerprintResult {
        public boolean success;
        public int quality;
        public int snr;
        public String description;

        public FingerprintResult(boolean success, int quality, int snr, String description) {
            this.success = success;
            this.quality = quality;
            this.snr = snr;
            this.description = description;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    // 解析系统命令结果
    public final FingerprintResult parseFingerprintResult(String event) {
        // checkSuccess may throw NumberFormatException, which propagates to handleCommandResult.
        boolean successStatus = checkSuccess(event);
        Log.i(TAG, "parseFingerprintResult: result: " + successStatus);
        // Zero quality and snr with an empty description are kept unless the status is success.
        FingerprintData descriptionResult = new FingerprintData(0, 0, "");
        if (successStatus) {
            descriptionResult = parseDescription(event);
        }
        return new FingerprintResult(
                successStatus,
                descriptionResult.quality,
                descriptionResult.snr,
                descriptionResult.description);
    }

    /**
     * Immutable quality, snr and description triple built by the description parsers.
     */
    public static class FingerprintData {
        public final int quality;
        public final int snr;
        public final String description;

        public FingerprintData(int quality, int snr, String description) {
            this.quality = quality;
            this.snr = snr;
            this.description = description;
        }
    }

    // 解析description
    public final FingerprintData parseDescription(String eventResult) {
        String[] eventSplit = eventResult.split("description:");
        if (eventSplit.length <= 1) {
            Log.i(TAG, "description length is 0 ");
            return new FingerprintData(0, 0, "");
        }

        // Example: "result:0;description:quality:55-snr:12" gives "quality:55-snr:12". Only the
        // text between the first and any second "description:" marker is used.
        String descriptionContent = eventSplit[1].trim();
        if (descriptionContent.isEmpty()) {
            return new FingerprintData(0, 0, "");
        }
        // 解析quality和snr
        return parseQuality(descriptionContent);
    }

    // 解析quality
    public final FingerprintData parseQuality(String descriptionContent) {
        // With no '-', the whole text must be a bare integer: "55" gives quality 55 and snr 0,
        // while a lone "quality:55" throws NumberFormatException.
        String[] fpItems = descriptionContent.split("-");
        if (fpItems.length == 1) {
            int quality = Integer.parseInt(fpItems[0]);
            return new FingerprintData(quality, 0, descriptionContent);
        }
        return parseQualityAndSnr(fpItems, descriptionContent);
    }

    // 解析success
    public final boolean parseSuccess(String event) {
        try {
            // Only the first ';' piece is read, and the value after its first ':' must be 0 for
            // success. "result:0;..." gives true, "result:3" gives false, and "result" gives
            // false.
            final String[] eventItems = event.split(";");
            // Input made only of ';' characters splits to an empty array, which this guard
            // catches.
            if (eventItems.length <= 0) {
                return false;
            }
            String[] successItems = eventItems[0].split(":");
            if (successItems.length > 1) {
                return Integer.parseInt(successItems[1]) == 0;
            } else {
                return false;
            }
        } catch (NumberFormatException e) {
            Log.i(TAG, e.getMessage());
            return false;
        }
    }

    // 解析quality 和 snr
    public final FingerprintData parseQualityAndSnr(String[] fpItems, String descriptionContent) {
        int quality = 0;
        int snr = 0;
        // Pieces without exactly one ':' or with other keys are skipped, and a repeated key keeps
        // its last value. ["quality:55","snr:12"] gives 55 and 12, and a non-numeric value throws
        // to handleCommandResult.
        for (String item : fpItems) {
            final String[] subItems = item.split(":");
            if (subItems.length == 2) {
                if ("quality".equals(subItems[0])) {
                    quality = Integer.parseInt(subItems[1]);
                } else if ("snr".equals(subItems[0])) {
                    snr = Integer.parseInt(subItems[1]);
                }
            }
        }
        return new FingerprintData(quality, snr, descriptionContent);
    }

    // 同步检查是否成功
    public final boolean checkSuccess(String event) {
        // Applies the same first-field rule as parseSuccess, but leaves NumberFormatException to
        // the caller instead of turning it into false.
        final String[] eventItems = event.split(";");
        if (eventItems.length == 0) {
            return false;
        }
        String[] successItems = eventItems[0].split(":");
        return (successItems.length > 1) && (Integer.parseInt(successItems[1]) == 0);
    }
}
