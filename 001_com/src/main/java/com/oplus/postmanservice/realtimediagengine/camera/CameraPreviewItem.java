/*
 * Runs one camera check: it either settles the result from a sensor check passed in through the
 * config, or opens CameraPreviewActivity for the configured camera and maps the result it gets
 * back to a DiagnosisResult code. startDetect first ends the check at once if the sensor path
 * decided it. Otherwise it asks for the camera permission or calls sendPreviewMessage. That
 * message reaches startPreview either through this item's own main-thread PreviewHandler, after a
 * 2000 ms delay, or through the handler stored in HandlerRegistry under "handler_check_camera".
 * onChangeToForeground posts the same message again when the check comes back to the foreground.
 * stopDetect and onChangeToBackground cancel it only on the delayed path.
 */
package com.oplus.postmanservice.realtimediagengine.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.protocol.result.DiagnosisData;
import com.oplus.postmanservice.protocol.result.DiagnosisResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItemResult;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckCategoryManager;
import com.oplus.postmanservice.realtimediagengine.utils.CheckEventRegistry;
import com.oplus.postmanservice.realtimediagengine.utils.PermissionListener;
import com.oplus.postmanservice.realtimediagengine.utils.PermissionRequester;
import com.oplus.postmanservice.realtimediagengine.utils.TitleWrapper;
import com.oplus.postmanservice.realtimediagengine.view.EmptyActivity;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.utils.StaticHandler;

public class CameraPreviewItem extends RealtimeForegroundDetection implements PermissionListener {

    private static final String TAG = "CameraPreviewItem";

    /**
     * Both cameraType and cameraId must differ from -1 for the camera itself to count as present;
     * startPreview refuses to launch if either arrives as -1.
     */
    private int cameraType;

    private int cameraId;

    /**
     * When true, the preview message waits 2000 ms on this item's own handler and can be
     * cancelled; when false it goes out at once and nothing here cancels it.
     */
    private boolean useDelay = false;

    /**
     * Read only when a message is built, so setFinishPreview has to be called before startDetect
     * or the next foreground change to take effect.
     */
    private boolean finishPreview = false;

    private boolean supportedByDevice = false;

    /**
     * Replaced by a new handler on each post, so onChangeToBackground and stopDetect can only
     * cancel a message still waiting on the latest handler.
     */
    private PreviewHandler previewHandler;

    /**
     * When sensorDetected is true the result was already decided from the config; startDetect
     * reports sensorPassed straight away and opens no preview.
     */
    private boolean sensorDetected = false;
    private boolean sensorPassed = false;

    public CameraPreviewItem(Context context, CameraPreviewConfig config, boolean useDelay) {
        super(context, config.getName());
        Log.d(TAG, "init CameraPreviewItem, supportSensorCheck: " + config.isSupportSensorCheck() + ", allSensorCheckPass: "
                + config.isAllSensorCheckPass() + ", curSensorCheckPass: " + config.isCurSensorCheckPass());
        // Example: sensor check supported, not all sensors passed, current one passed, which gives
        // sensorDetected=true and sensorPassed=true, so startDetect reports NORMAL. If every
        // sensor passed, this branch is skipped and the camera preview runs.
        if (config.isSupportSensorCheck() && !config.isAllSensorCheckPass()) {
            sensorPassed = config.isCurSensorCheckPass();
            sensorDetected = true;
            supportedByDevice = true;
        }
        this.cameraType = config.getCameraType();
        this.cameraId = config.getCameraId();
        this.useDelay = useDelay;
        // Either the sensor branch or a valid type/id pair marks the item supported, so an item
        // with -1 ids still runs when the sensor path applies.
        if (cameraType != -1 && cameraId != -1) {
            supportedByDevice = true;
        }
    }

    @Override
    public String getKey() {
        // Every cameraType other than 1, 2, 3 and 10, including -1, falls through to the
        // back-camera key.
        switch (cameraType) {
            case 1:
                return "item_camera_front_preview";
            case 2:
                return "item_camera_back_second_preview";
            case 3:
                return "item_camera_front_second_preview";
            case 10:
                return "item_camera_flash";
            default:
                return "item_camera_back_preview";
        }
    }


    @Override
    protected void onChangeToForeground() {
        Activity frontActivity = PostmanApplication.CurrentActivityTracker.getInstance2().getCurrentActivity();
        // No preview is posted when the sensor result decides the check, when no live activity can
        // host it, or when the front activity is already the preview or EmptyActivity; this keeps
        // the preview from opening twice.
        if (sensorDetected || frontActivity == null || frontActivity.isFinishing() || frontActivity.isDestroyed() || frontActivity instanceof CameraPreviewActivity
                || frontActivity instanceof EmptyActivity) {
            return;
        }

        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putInt("camera_type", cameraType);
        bundle.putInt("camera_id", cameraId);
        bundle.putBoolean("finish_preview", finishPreview);
        msg.setData(bundle);
        // 在主线程处理预览消息
        previewHandler = new PreviewHandler(this, Looper.getMainLooper());
        msg.what = 0;
        if (useDelay) {
            previewHandler.sendMessageDelayed(msg, 2000);
        } else {
            previewHandler.sendMessageDelayed(msg, 0);
        }
    }

    @Override
    protected void onChangeToBackground() {
        // Only the delayed path is cancelled; a message sent with no delay through HandlerRegistry
        // has no pending copy here.
        if (useDelay) {
            if (previewHandler != null && previewHandler.hasMessages(0)) {
                previewHandler.removeMessages(0);
            }
        }
    }

    @Override
    public TitleWrapper getTitleWrapper() {
        TitleWrapper title = null;
        // Uses the same cameraType cases as getKey, so the title and the key always name the same
        // camera.
        switch (cameraType) {
            case 1:
                title = new TitleWrapper.Builder(mContext, StringResources.item_front_camera_label).build();
                break;
            case 2:
                title = new TitleWrapper.Builder(mContext, StringResources.item_back_second_camera_label).build();
                break;
            case 3:
                title = new TitleWrapper.Builder(mContext, StringResources.item_front_second_camera_label).build();
                break;
            case 10:
                title = new TitleWrapper.Builder(mContext, StringResources.item_flash_label).build();
                break;
            default:
                title = new TitleWrapper.Builder(mContext, StringResources.item_back_camera_label).build();
                break;
        }
        return title;
    }

    @Override
    protected void startDetect(String btnID) {
        if (sensorDetected && sensorPassed) {
            Log.d(TAG, "detect complete by sensor check, normal");
            obtainCheckResultCallback().onCheckResult(CheckItemResult.NORMAL);
            return;
        }
        if (sensorDetected) {
            Log.d(TAG, "detect complete by sensor check, abnormal");
            obtainCheckResultCallback().onCheckResult(CheckItemResult.ERROR);
            return;
        }
        // The check runs against the service's package name rather than the calling uid.
        int selfPermission = mContext.getPackageManager().checkPermission("android.permission.CAMERA", "com.oplus.postmanservice");
        if (selfPermission != PackageManager.PERMISSION_GRANTED) {
            PermissionRequester requester = PermissionRequester.getInstance();
            // Registering under request code 104 routes the permission answer to
            // permissionListener; onDetectComplete unregisters the same code.
            CheckEventRegistry.getInstance().register(104, this);
            requester.requestPermissions(new String[]{"android.permission.CAMERA"}, 104);
        } else {
            sendPreviewMessage();
        }
    }

    @Override
    public void permissionListener(int requestCode, boolean result) {
        // A denial skips the whole check through CheckCategoryManager. A grant does nothing here,
        // so no preview is started from this callback.
        if (!result) {
            CheckCategoryManager.getInstance(mContext).skipCheck();
        }
    }

    private void sendPreviewMessage() {
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putInt("camera_type", cameraType);
        bundle.putInt("camera_id", cameraId);
        bundle.putBoolean("finish_preview", finishPreview);
        msg.setData(bundle);
        // The delayed path uses this item's handler so it can be cancelled later. The direct path
        // hands the message to whichever handler is registered under the key.
        if (useDelay) {
            previewHandler = new PreviewHandler(this, Looper.getMainLooper());
            msg.what = 0;
            previewHandler.sendMessageDelayed(msg, 2000);
        } else {
            msg.what = 0;
            HandlerRegistry.sendMessage(msg, "handler_check_camera");
        }
    }

    @Override
    protected void stopDetect(String btnID) {
        if (useDelay) {
            if (previewHandler != null && previewHandler.hasMessages(0)) {
                previewHandler.removeMessages(0);
            }
        }
    }

    @Override
    protected DiagnosisData onDetectComplete(int result) {
        // Skipping is allowed again here; startPreview turned it off when the preview began.
        setAllowSkip(true);
        CheckEventRegistry.getInstance().unregister(104);

        mResult.setItemNo(String.valueOf(mDiagId));
        // NORMAL maps to NORMAL, ERROR or 6 to ABNORMAL, and -1 to UNSUPPORTED. Any other value is
        // only logged, and mResult keeps whatever result code it already had.
        if (CheckItemResult.NORMAL == result) {
            mResult.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
        } else if (CheckItemResult.ERROR == result || 6 == result) {
            mResult.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
        } else if (-1 == result) {
            mResult.setDiagnosisResult(DiagnosisResult.UNSUPPORTED.getCode());
        } else {
            Log.e(TAG, "onDetectComplete Unexpected result: " + result);
        }
        Log.d(TAG, "onDetectComplete: itemNo = " + mResult.getItemNo() + ", result = " + mResult.getDiagnosisResult());

        return mResult;
    }

    @Override
    public boolean isSupportByDevice() {
        return supportedByDevice;
    }

    public void setFinishPreview(boolean finishPreview) {
        this.finishPreview = finishPreview;
    }

    private void startPreview(Message msg) {
        // Skip is turned off even when the method returns early below. It stays off until
        // onDetectComplete turns it back on.
        setAllowSkip(false);
        Bundle data = msg.getData();
        Activity frontActivity = PostmanApplication.CurrentActivityTracker.getInstance2().getCurrentActivity();
        // Guards against opening a second preview when the message is delivered again, for example
        // by onChangeToForeground.
        if (frontActivity instanceof CameraPreviewActivity) {
            Log.d(TAG, "CameraPreviewActivity is already start, so return");
            return;
        }
        if (data != null) {
            // The -1 and false defaults apply when a key is absent from the bundle, and the -1
            // check below then rejects the launch.
            int cameraType = data.getInt("camera_type", -1);
            int cameraId = data.getInt("camera_id", -1);
            boolean finish = data.getBoolean("finish_preview", false);
            if (cameraType == -1 || cameraId == -1) {
                Log.e(TAG, "cameraType or cameraId is invalid, can not start CameraPreviewActivity");
                return;
            }
            Intent intent = new Intent(mContext, CameraPreviewActivity.class);
            intent.putExtra("camera_type", cameraType);
            intent.putExtra("camera_id", cameraId);
            intent.putExtra("finish_preview", finish);
            // A live front activity launches the preview with request code 1000, so the result
            // returns to that activity. Otherwise mContext is not known to be an Activity, and
            // starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (frontActivity != null && !frontActivity.isFinishing() && !frontActivity.isDestroyed()) {
                frontActivity.startActivityForResult(intent, 1000);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
    }

    private static class PreviewHandler extends StaticHandler {

        public PreviewHandler(CameraPreviewItem owner, Looper looper) {
            super(owner, looper);
        }

        @Override
        public void handleMessage(Message msg, Object o) {
            CameraPreviewItem owner = (CameraPreviewItem) o;
            dispatchMessage(msg, owner);
        }

        public void dispatchMessage(Message msg, CameraPreviewItem owner) {
            // Only message 0 is handled; any other code is ignored.
            switch (msg.what) {
                case 0:
                    owner.startPreview(msg);
                    break;
                default:
                    break;
            }

        }
    }
}
