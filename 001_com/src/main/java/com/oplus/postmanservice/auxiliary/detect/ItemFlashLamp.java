/*
 * Runs a detection item that lights the camera torch. startCheck starts a private HandlerThread
 * and posts torchRunnable to turn the torch on after one second. performCheck cancels that post,
 * stops the thread and turns the torch off. setTorch picks the first camera that reports a flash
 * unit and calls CameraManager.setTorchMode on it, logging rather than throwing when there is no
 * camera service, no flash camera or a camera access error.
 */
package com.oplus.postmanservice.auxiliary.detect;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.oplus.postmanservice.auxiliary.R;
import com.oplus.postmanservice.auxiliary.view.FlashLampCustomView;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeForegroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;

public class ItemFlashLamp extends RealtimeForegroundDetection {
    /**
     * Created in startCheck on handlerThread's looper; performCheck dereferences it without a
     * check, so startCheck must run first.
     */
    public Handler handler;
    public HandlerThread handlerThread;
    /**
     * Posted with a one-second delay in startCheck and removed again in performCheck.
     */
    public final Runnable torchRunnable = new Runnable() {
        @Override
        public final void run() {
            ItemFlashLamp.this.turnOnTorch();
        }
    };

    public final void turnOnTorch() {
        setTorch(true);
    }

    public final void setTorch(boolean state) {
        try {
            Log.d("FlashLampItem", "start setTorchMode state is " + state);
            // "camera" is the Context.CAMERA_SERVICE name, so the cast yields the CameraManager.
            CameraManager cameraManager = (CameraManager) getContext().getSystemService("camera");
            if (cameraManager != null) {
                String validCameraId = null;
                // Use the first camera that has a flash unit
                for (String cameraId : cameraManager.getCameraIdList()) {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                    // Boolean.TRUE.equals treats a missing FLASH_INFO_AVAILABLE entry (null) the
                    // same as false.
                    if (Boolean.TRUE.equals(characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                        validCameraId = cameraId;
                        break;
                    }
                }
                if (validCameraId != null) {
                    cameraManager.setTorchMode(validCameraId, state);
                } else {
                    Log.e("FlashLampItem", "can not find available camera id");
                }
            } else {
                Log.e("FlashLampItem", "get camera service failed");
            }
        } catch (CameraAccessException e) {
            Log.e("FlashLampItem", e.getMessage());
        }
        Log.d("FlashLampItem", "end setTorchMode state is " + state);
    }

    @Override
    public void performCheck() {
        Log.d("FlashLampItem", "stopDetect");
        // Cancelling first keeps a pending turn-on from firing. quitSafely then lets messages that
        // are already due run before the looper stops, and drops delayed ones.
        this.handler.removeCallbacks(this.torchRunnable);
        HandlerThread handlerThread = this.handlerThread;
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
        // Runs on the caller's thread and turns the torch off even if the delayed turn-on never
        // fired.
        setTorch(false);
    }

    @Override
    public void startCheck() {
        DetectionHelper.prepareFlashLampDetect();
        Log.d("FlashLampItem", "startDetect");
        // Each start makes a new thread, and performCheck quits it, so start and stop must be
        // paired.
        this.handlerThread = new HandlerThread("item_flash_lamp");
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper());
        this.handler.postDelayed(this.torchRunnable, 1000L);
    }

    @Override
    public String getKey() {
        // A fixed key string, unlike the breath-lamp item, which asks DetectionHelper for its key.
        return "cat_flash_lamp";
    }

    @Override
    public String getDescription() {
        return FlashLampCustomView.class.getName();
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(), R.string.item_flash_lamp_label).build();
    }

    @Override
    public void onResult(int resultCode, DiagnosisData diagnosisData) {
        diagnosisData.setDiagnosisResult(String.valueOf(resultCode));
        Log.i("onDetectComplete", "FlashLampItem:" + resultCode);
    }

    @Override
    public boolean isCheckable() {
        // The item is offered only when the package manager reports the camera-flash system
        // feature.
        return getContext().getPackageManager().hasSystemFeature("android.hardware.camera.flash");
    }
}
