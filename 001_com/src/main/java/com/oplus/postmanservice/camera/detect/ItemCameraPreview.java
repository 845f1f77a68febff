/*
 * Runs a foreground check for one camera type, either answering from the sensor self-test or
 * opening CameraPreviewActivity. The constructor asks DetectSensorCheck whether the result is
 * already known. startCheck then reports that result, asks for the camera permission, or posts a
 * what=0 message that CameraHandler turns into startPreviewActivity. onResult records the outcome
 * and re-enables detection. onChangeToForeground reposts the launch message while the result is
 * still open.
 */
package com.oplus.postmanservice.camera.detect;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.oplus.postmanservice.camera.controller.CameraPreviewController;
import com.oplus.postmanservice.camera.utils.CameraCheckHelper;
import com.oplus.postmanservice.camera.utils.CameraMessenger;
import com.oplus.postmanservice.camera.view.CameraPreviewActivity;
import com.oplus.postmanservice.common.utils.ActivityUtils;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.PermissionListener;
import com.oplus.postmanservice.common.utils.PermissionListenerUtils;
import com.oplus.postmanservice.common.utils.PermissionNoticeUtils;
import com.oplus.postmanservice.common.utils.StaticHandler;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import android.app.Activity;

/**
 * 摄像头实时检测
 */
public class ItemCameraPreview extends RealtimeForegroundDetection implements PermissionListener {

    public final int cameraType;

    /**
     * -1 means no usable camera id; the constructor then treats the result as known.
     */
    public final int cameraId;

    // 是否延迟2000毫秒才开始执行
    public final boolean delayed;

    /**
     * Carried into the preview message and intent. When set, performCheck clears the controller
     * cache, and reportResult passes the flag along with cached failures.
     */
    public boolean finishPreview = false;

    public boolean checkable = false;

    /**
     * When true, startCheck reports from the sensor self-test instead of opening the preview, and
     * onChangeToForeground does nothing.
     */
    public boolean resultKnown = false;

    public final DetectSensorCheck sensorCheck;

    public final CameraPreviewController controller;

    public CameraHandler handler;

    /**
     * 构造方法
     *
     * @param cameraType cameraType
     */
    public ItemCameraPreview(int cameraType, int cameraId, boolean delayed) {
        sensorCheck = DetectSensorCheck.getInstance();
        // A supported self-test with any failing sensor, or a missing camera id, fixes the result
        // in advance. A fully passing self-test does not, so the preview path still runs.
        if ((sensorCheck.isSensorCheckSupported() && !sensorCheck.isAllSensorCheckPass()) || cameraId == -1) {
            resultKnown = true;
            checkable = true;
        }
        controller = CameraPreviewController.getInstance();
        this.cameraType = cameraType;
        this.cameraId = cameraId;
        this.delayed = delayed;
        if (cameraType != -1 && cameraId != -1) {
            checkable = true;
        }
    }

    @Override
    public String getKey() {
        // One key per camera type; type 2, for example, gives "item_camera_preview_type_2".
        return "item_camera_preview_type_" + cameraType;
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), CameraCheckHelper.getInstance().getCameraNameResId(cameraType))
            .build();
    }

    @Override
    public void onResult(int result, DiagnosisData diagnosisData) {
        // Undoes the setAllowDetection(false) from startPreviewActivity and drops the listener
        // that startCheck registered under code 104.
        proxy.setAllowDetection(true);
        PermissionListenerUtils.getInstance().unRegister(104);
        diagnosisData.setItemNo(proxy.getItemNo());
        diagnosisData.setDiagnosisResult(String.valueOf(result));
        Log.d("ItemCameraPreview",
            "onDetectComplete: itemNo = " + diagnosisData.getItemNo() + ", result = "
                + diagnosisData.getDiagnosisResult());
    }

    @Override
    public boolean isCheckable() {
        return checkable;
    }

    @Override
    public void startCheck() {
        CameraPreviewController.getInstance().setCheckItemImpl(this);
        // With a known result, NORMAL needs a passing self-test entry for this type, so a missing
        // camera id with no self-test data reports ABNORMAL.
        if (resultKnown && sensorCheck.isSensorCheckPass(cameraType)) {
            reportResult(DiagnosisResult.NORMAL);
        } else if (resultKnown) {
            reportResult(DiagnosisResult.ABNORMAL);
        } else {
            // The permission is checked for the service's own package. If it is missing, this item
            // registers for callback 104 and the notice is shown; no check message is sent here.
            if (getContext().getPackageManager().checkPermission(Manifest.permission.CAMERA, "com.oplus.postmanservice")
                != PackageManager.PERMISSION_GRANTED) {
                PermissionNoticeUtils instance = PermissionNoticeUtils.getInstance();
                PermissionListenerUtils.getInstance().init(104, this);
                instance.setPermissionNotice(new String[] {Manifest.permission.CAMERA}, 104);
            } else {
                sendCheckMessage();
            }
        }
    }

    @Override
    public void permissionListener(int permissionValue, boolean passCondition) {
        // A denial ends the item through the proxy; a grant takes no action in this method.
        if (!passCondition) {
            proxy.finish();
        }
    }

    private void sendCheckMessage() {
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putInt(CameraPreviewActivity.KEY_CAMERA_TYPE, cameraType);
        bundle.putInt(CameraPreviewActivity.KEY_CAMERA_ID, cameraId);
        bundle.putBoolean(CameraPreviewActivity.KEY_FINISH_PREVIEW, finishPreview);
        message.setData(bundle);
        // Both paths use what 0. Only the delayed path queues on a local CameraHandler, where the
        // message can later be removed; the immediate path hands it to CameraMessenger under
        // "handler_check_camera".
        if (delayed) {
            handler = new CameraHandler(this, Looper.getMainLooper());
            message.what = 0;
            handler.sendMessageDelayed(message, 2000L);
        } else {
            message.what = 0;
            CameraMessenger.sendMessage(message, "handler_check_camera");
        }
    }

    @Override
    public void performCheck() {
        // Cancels a launch that has not fired yet; a fully passing self-test returns before the
        // cache is touched.
        if (delayed && handler != null && handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        if (sensorCheck.isSensorCheckSupported() && sensorCheck.isAllSensorCheckPass()) {
            return;
        }
        if (finishPreview) {
            controller.clearCache();
        }
    }

    public final void startPreviewActivity(Message message) {
        // Blocks further detection until onResult re-enables it, even when the launch below is
        // skipped.
        proxy.setAllowDetection(false);
        Bundle bundle = message.getData();
        Activity currentActivity = ActivityUtils.getCurrentActivity();
        if (currentActivity instanceof CameraPreviewActivity) {
            Log.d("ItemCameraPreview", "CameraPreviewActivity is already start, so return");
            return;
        }
        if (bundle != null) {
            int type = bundle.getInt(CameraPreviewActivity.KEY_CAMERA_TYPE, -1);
            int id = bundle.getInt(CameraPreviewActivity.KEY_CAMERA_ID, -1);
            boolean finishPreview = bundle.getBoolean(CameraPreviewActivity.KEY_FINISH_PREVIEW, false);
            if (type != -1 && id != -1) {
                Intent intent = new Intent(getContext(), CameraPreviewActivity.class);
                intent.putExtra(CameraPreviewActivity.KEY_CAMERA_TYPE, type);
                intent.putExtra(CameraPreviewActivity.KEY_CAMERA_ID, id);
                intent.putExtra(CameraPreviewActivity.KEY_FINISH_PREVIEW, finishPreview);
                // A live current activity launches with request code 1000 so that it receives the
                // result. Otherwise the start goes through getContext with FLAG_ACTIVITY_NEW_TASK,
                // which Android requires for starts outside an activity.
                if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
                    currentActivity.startActivityForResult(intent, 1000);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            } else {
                Log.e("ItemCameraPreview", "cameraType or cameraId is invalid, can not start CameraPreviewActivity");
            }
        }
    }

    @Override
    public void onChangeToForeground() {
        Activity activity = ActivityUtils.getCurrentActivity();
        // Acts only while the result is open. A visible preview activity is told directly; any
        // other activity, unless its simple name is EmptyActivity, gets a fresh launch message,
        // sent after 2000 ms when delayed and at once otherwise.
        if (!resultKnown) {
            if (activity != null && !activity.isDestroyed()) {
                if (activity instanceof CameraPreviewActivity) {
                    ((CameraPreviewActivity)activity).onChangeToForeground();
                } else {
                    if (!TextUtils.equals(activity.getClass().getSimpleName(), "EmptyActivity")) {
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putInt(CameraPreviewActivity.KEY_CAMERA_TYPE, cameraType);
                        bundle.putInt(CameraPreviewActivity.KEY_CAMERA_ID, cameraId);
                        bundle.putBoolean(CameraPreviewActivity.KEY_FINISH_PREVIEW, finishPreview);
                        message.setData(bundle);
                        // Replaces any earlier handler reference. performCheck and onDestroy
                        // remove messages only when delayed is set, so they do not cancel an
                        // immediate post made here.
                        handler = new CameraHandler(this, Looper.getMainLooper());
                        message.what = 0;
                        if (delayed) {
                            handler.sendMessageDelayed(message, 2000);
                        } else {
                            handler.sendMessageDelayed(message, 0);
                        }
                    }
                }
            }
        }
    }

    public void setFinishPreview(boolean finishPreview) {
        this.finishPreview = finishPreview;
    }

    @Override
    public void onDestroy() {
        if (delayed && handler != null && handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
    }

    public final void reportResult(DiagnosisResult resultDetail) {
        Log.d("ItemCameraPreview", "sensor detect result = " + resultDetail);
        if (DetectFilter.getCurrentDetectType() == DetectTypeEnum.FIELD_DIAGNOSIS) {
            boolean isFrontCamera = CameraCheckHelper.getInstance().isFrontCamera(cameraType);
            // In field diagnosis mode the outcome is cached on the controller with failedCode -1
            // for NORMAL and 0 for anything else, along with finishPreview and the camera's
            // facing. Other modes report directly.
            int failedCode = resultDetail.getCodeInt() == DiagnosisResult.NORMAL.getCodeInt() ? -1 : 0;
            controller.cacheFailedResult(failedCode, finishPreview, isFrontCamera);
        } else {
            reportDiagnosisResult(resultDetail);
        }
    }

    public static class CameraHandler extends StaticHandler<ItemCameraPreview> {
        public CameraHandler(ItemCameraPreview itemCameraPreview, Looper looper) {
            super(itemCameraPreview, looper);
        }

        @Override
        public void handleMessage(Message message, ItemCameraPreview itemCameraPreview) {
            // Only what 0 is handled, on the looper the handler was built with.
            if (message.what == 0) {
                itemCameraPreview.startPreviewActivity(message);
            }
        }
    }
}
