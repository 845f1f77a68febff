/*
 * Runs one camera2 device behind a preview screen. An open request is checked against the current
 * ids and state. If the camera has not yet been reported available, the request waits for
 * availability. Otherwise a preview size is picked, and the open is posted to a background handler
 * thread while the UI thread blocks on openCondition. Once the device opens, a capture session is
 * built around either the ImageReader surface or the TextureView surface, and a repeating preview
 * request starts. The first completed frame moves the state to PREVIEWING. Availability callbacks
 * on the same thread record which ids are usable and reopen the current camera after a disconnect.
 */
package com.oplus.postmanservice.camera.utils;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.oplus.postmanservice.camera.view.CameraPreviewActivity;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.StaticHandler;
import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class CameraManager {
    private static final String TAG = "CameraManager";

    private static final int CAMERA_DEVICE_EVENT_CONNECT = 0; // 连接事件
    private static final int CAMERA_DEVICE_EVENT_DISCONNECT = 1; // 断开链接事件

    /**
     * Values held in cameraState. The usual path is CLOSED, OPENING, OPENED, PREVIEWING.
     * onDisconnected sets DISCONNECTED, and closeCamera, onError or a refused open set CLOSED
     * again.
     */
    public static final int CAMERA_DEVICE_STATE_CLOSED = 100;
    public static final int CAMERA_DEVICE_STATE_DISCONNECTED = 102;
    public static final int CAMERA_DEVICE_STATE_OPENING = 103;
    public static final int CAMERA_DEVICE_STATE_OPENED = 104;
    public static final int CAMERA_DEVICE_STATE_PREVIEWING = 106;

    /**
     * Guards open, close and session creation, and writes to nextCameraId. closeCamera itself does
     * not take it, but close does.
     */
    public final Object cameraLock = new Object();
    /**
     * Closed just before openCamera is posted. Opened by onOpened, onDisconnected, onError and a
     * refused openCamera call, so every outcome releases the UI thread blocked in choosePreviewSize.
     */
    public final ConditionVariable openCondition = new ConditionVariable();
    /**
     * Looper thread for all device, session, capture and availability callbacks and for the posted
     * openCamera call. quitCameraThread stops it.
     */
    public final HandlerThread cameraThread;

    /**
     * Set in onOpened and cleared by releaseCamera. createCaptureSession and onConfigured depend
     * on it being non-null.
     */
    public CameraDevice cameraDevice = null;
    public Handler cameraHandler;
    /**
     * Format whose output sizes choosePreviewSize asks for, so changing it only matters before the
     * next size choice.
     */
    public int imageFormat = ImageFormat.JPEG;
    /**
     * When set, the session and the preview request target this reader's surface instead of the
     * TextureView.
     */
    public ImageReader imageReader = null;
    public CameraCaptureSession captureSession = null;
    public TextureView textureView = null;
    public CaptureRequest.Builder requestBuilder = null;
    /**
     * The platform camera service, written with its full name because this class has the same
     * simple name.
     */
    public final android.hardware.camera2.CameraManager systemCameraManager;

    public CameraPreviewActivity previewActivity;

    /**
     * Id of the camera in use, or -1 when none. openCameraInternal sets it before the open
     * completes, and closeCamera resets it.
     */
    public int currentCameraId = -1;
    /**
     * Id of an open in progress. A repeat request for this id is dropped until onOpened clears it.
     */
    public int nextCameraId = -1;
    public int cameraState = CAMERA_DEVICE_STATE_CLOSED;

    /**
     * Default until choosePreviewSize replaces it. createCaptureSession sizes the SurfaceTexture
     * buffer from it.
     */
    public Size previewSize = new Size(1440, 1080);

    /**
     * -1 means idle. It becomes DISCONNECT on onDisconnected or on any camera's
     * onCameraUnavailable. The next onCameraAvailable turns it into CONNECT, and reopens the camera
     * at once if it is for currentCameraId after a disconnect; otherwise a later one for
     * currentCameraId reopens the camera.
     */
    public int firstCameraAvailable = -1;
    /**
     * Set when an open targets a camera not yet reported available. onCameraAvailable then resumes
     * it through choosePreviewSize, and the posted open task clears it.
     */
    public boolean cameraPendingOpen = false;
    /**
     * Makes onCaptureCompleted act on the first frame only. Disconnect and close reset it so the
     * next preview reports again.
     */
    public boolean firstFrameArrived = false;
    /**
     * Maps a camera id string to Boolean. Only true is ever stored, and onCameraUnavailable does
     * not remove entries. A present key therefore means the id was reported available since the
     * last clear.
     */
    public HashMap cameraAvailableMap = new HashMap();

    /**
     * The activity is cast to CameraPreviewActivity, so any other activity type throws
     * ClassCastException. Registering the availability callback last starts availability reports
     * on the camera thread, and these fill cameraAvailableMap.
     */
    public CameraManager(final Activity activity, TextureView textureView) {
        this.previewActivity = (CameraPreviewActivity) activity;
        systemCameraManager = (android.hardware.camera2.CameraManager)
                activity.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);

        // Start a background thread to manage camera requests.
        cameraThread = new HandlerThread("Camera Thread");
        cameraThread.start();
        final Looper looper = cameraThread.getLooper();
        if (looper == null) {
            Log.e(TAG, "looper init error.");
        }
        cameraHandler = new CameraHandler(this, looper);
        this.textureView = textureView;
        cameraAvailableMap.clear();
        systemCameraManager.registerAvailabilityCallback(availabilityCallback, cameraHandler);
    }

    /**
     * Callback handling device state changes.
     */
    public final CameraDevice.StateCallback deviceStateCallback =
            new CameraDevice.StateCallback() {
                // Runs on the camera thread. It keeps an id already set by openCameraInternal and
                // frees the UI thread blocked in choosePreviewSize. Clearing nextCameraId under
                // the lock lets a later request for this id through the pending-open check.
                @Override
                public void onOpened(CameraDevice device) {
                    Log.i(TAG, "onOpened camera id: " + device.getId());
                    if (-1 == currentCameraId) {
                        currentCameraId = Integer.parseInt(device.getId());
                    }
                    cameraState = CAMERA_DEVICE_STATE_OPENED;
                    cameraDevice = device;
                    openCondition.open();
                    synchronized (cameraLock) {
                        nextCameraId = -1;
                    }
                    previewActivity.runOnUiThread(() -> {
                        notifySessionReady();
                    });
                }

                // The device is not released here. Marking it DISCONNECTED and arming
                // firstCameraAvailable lets a later availability report reopen it through
                // openCameraInternal, which releases the old device first.
                @Override
                public void onDisconnected(CameraDevice device) {
                    Log.d(TAG, "onDisconnected");
                    openCondition.open();
                    firstCameraAvailable = CAMERA_DEVICE_EVENT_DISCONNECT;
                    cameraState = CAMERA_DEVICE_STATE_DISCONNECTED;
                    firstFrameArrived = false;
                }

                // device.close() also covers an error before onOpened, when cameraDevice is still
                // unset and releaseCamera has nothing to close. The activity is told both that the
                // open failed and that the camera erred.
                @Override
                public void onError(CameraDevice device, int error) {
                    Log.d(TAG, "onError : " + error + "," + device.getId());
                    releaseCamera();
                    device.close();
                    openCondition.open();
                    cameraState = CAMERA_DEVICE_STATE_CLOSED;
                    previewActivity.onFailOpenCamera();
                    previewActivity.onCameraError();
                }

                public final void notifySessionReady() {
                    createCaptureSession();
                }

            };

    /**
     * Callback handling session state changes.
     */
    public final CameraCaptureSession.StateCallback sessionStateCallback =
            new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.e(TAG, "session configure failed");
                }

                // If releaseCamera cleared cameraDevice while the session was configuring, the new
                // session is neither stored nor used.
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    Log.d(TAG, "session configure success");
                    if (cameraDevice == null) {
                        Log.d(TAG, "device is null");
                        return;
                    }
                    captureSession = session;
                    sendRepeatingRequest();
                }
            };

    public final CameraCaptureSession.CaptureCallback captureCallback =
            new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request,
                        long timestamp, long frameNumber) {
                    super.onCaptureStarted(session, request, timestamp, frameNumber);
                }

                @Override
                public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request,
                        CaptureResult result) {
                    super.onCaptureProgressed(session, request, result);
                }

                // Only the first completed frame with an open device sets PREVIEWING and calls
                // onPreviewDone. Later frames are skipped through firstFrameArrived.
                @Override
                public void onCaptureCompleted(CameraCaptureSession session,
                        CaptureRequest request, TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                    if (!firstFrameArrived) {
                        Log.d(TAG, "onCaptureCompleted, first frame arrived");
                        if (cameraDevice != null) {
                            cameraState = CAMERA_DEVICE_STATE_PREVIEWING;
                            firstFrameArrived = true;
                            previewActivity.onPreviewDone();
                        }
                    }
                }

                @Override
                public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request,
                        CaptureFailure failure) {
                    super.onCaptureFailed(session, request, failure);
                    Log.e(TAG, "onCaptureFailed:" + failure);
                }
            };

    public final android.hardware.camera2.CameraManager.AvailabilityCallback availabilityCallback =
            new android.hardware.camera2.CameraManager.AvailabilityCallback() {
                @Override
                public void onCameraAvailable(String cameraId) {
                    super.onCameraAvailable(cameraId);
                    Log.d(TAG, "onCameraAvailable, cameraId = " + cameraId
                            + ", currentCameraId = " + currentCameraId
                            + ", mFirstCameraAvailable = " + firstCameraAvailable);
                    cameraAvailableMap.put(cameraId, true);
                    // The first availability event after a disconnect arms the reopen; it opens
                    // only when it reports the disconnected current camera.
                    if (firstCameraAvailable == CAMERA_DEVICE_EVENT_DISCONNECT) {
                        // Camera is Disconnected
                        firstCameraAvailable = CAMERA_DEVICE_EVENT_CONNECT;
                        // Example: camera 0 disconnects and the flag becomes DISCONNECT. If camera
                        // 2 reports first, it only moves the flag to CONNECT. A later report for 0
                        // then takes the else branch and reopens camera 0.
                        if (cameraState == CAMERA_DEVICE_STATE_DISCONNECTED
                                && String.valueOf(currentCameraId).equals(cameraId)) {
                            openCameraInternal(currentCameraId, false, true);
                            firstCameraAvailable = -1;
                        }
                    } else {
                        if ((currentCameraId == Integer.parseInt(cameraId)) && firstCameraAvailable == CAMERA_DEVICE_EVENT_CONNECT) {
                            // reOpened=true bypasses the same-id check; the disconnected device is
                            // released before the open.
                            openCameraInternal(currentCameraId, false, true);
                            firstCameraAvailable = -1;
                        } else if (cameraPendingOpen) {
                            if (currentCameraId == Integer.parseInt(cameraId)) {
                                choosePreviewSize(Integer.parseInt(cameraId));
                            }
                        }
                    }
                }

                // Any id going unavailable arms the reopen, not only currentCameraId, and
                // cameraAvailableMap keeps its entry.
                @Override
                public void onCameraUnavailable(String cameraId) {
                    super.onCameraUnavailable(cameraId);
                    firstCameraAvailable = CAMERA_DEVICE_EVENT_DISCONNECT;
                    Log.d(TAG, "onCameraUnavailable, cameraId = " + cameraId
                            + ", currentCameraId = " + currentCameraId);
                }
            };

    /**
     * Handler bound to the camera thread, used here for post calls; handleMessage only logs the
     * message code.
     */
    public static class CameraHandler extends StaticHandler<CameraManager> {

        public CameraHandler(CameraManager target, Looper looper) {
            super(target, looper);
        }

        @Override
        public void handleMessage(Message msg, CameraManager target) {
            Log.v(TAG, "handleMessage, msg: " + msg.what);
        }
    }

    /**
     * Looks up the output sizes for imageFormat and stores the size CameraUtils.findOptimalSize
     * picks as previewSize. On the UI thread it then posts openCamera to the camera thread and
     * blocks until a device callback or an access error opens openCondition. If the TextureView
     * has no surface, the handler is gone or the activity is not resumed, nothing is opened and
     * cameraState stays as it was. A characteristics lookup failure returns before any of this.
     */
    public final void choosePreviewSize(final int cameraId) {
        CameraCharacteristics cameraCharacteristics = null;
        try {
            cameraCharacteristics = systemCameraManager.getCameraCharacteristics(String.valueOf(cameraId));
        } catch (Exception e) {
            Log.e(TAG, "choosePreviewSize failed, fail reason: " + e);
            return;
        }
        StreamConfigurationMap streamConfigMap =
                cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = streamConfigMap.getOutputSizes(imageFormat);
        Size optimalSize = CameraUtils.findOptimalSize(previewActivity, true, 2, sizes);
        previewSize = optimalSize;
        Log.i(TAG, "choosePreviewSize, sizes : " + Arrays.toString(sizes));
        previewActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "choosePreviewSize, optimalSize.with ："
                        + previewSize.getWidth() + "optimalSize.height ："
                        + previewSize.getHeight() + "mIsResumed ："
                        + previewActivity.isResumed() + "mTextureView isAvailable : "
                        + textureView.isAvailable() + "mCameraHandler : " + cameraHandler);
                if (textureView.isAvailable() && cameraHandler != null && previewActivity.isResumed()) {
                    // Closing before the post makes block wait for this open's outcome instead of
                    // passing on an earlier open().
                    openCondition.close();
                    cameraHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Cleared before the open so a later availability report does not
                                // start a second open for the same request.
                                cameraPendingOpen = false;
                                Log.i(TAG, "openCamera,cameraId: " + cameraId);
                                systemCameraManager.openCamera(String.valueOf(cameraId),
                                        deviceStateCallback, cameraHandler);
                            } catch (CameraAccessException e) {
                                Log.e(TAG, "openCameraFailed, fail reason: " + e);
                                cameraState = CAMERA_DEVICE_STATE_CLOSED;
                                openCondition.open();
                            }
                        }
                    });
                    openCondition.block();
                }
            }
        });
    }

    /**
     * Releases only when an id is set and the state is not CLOSED. It then resets both ids so the
     * next openCamera for any id passes the same-id check; otherwise it only logs.
     */
    public final void closeCamera() {
        if (currentCameraId != -1 && cameraState != CAMERA_DEVICE_STATE_CLOSED) {
            Log.v(TAG, "closeCameraInThread, mCameraId: " + currentCameraId);
            releaseCamera();
            cameraState = CAMERA_DEVICE_STATE_CLOSED;
            firstFrameArrived = false;
            currentCameraId = -1;
            nextCameraId = -1;
            Log.v(TAG, "closeCameraInThread, end");
        } else {
            Log.e(TAG, "closeCamera, mCameraId: " + currentCameraId
                    + ", mCameraDeviceState: " + cameraState);
        }
    }

    /**
     * The callback unregistration and thread quit run as a task after work already queued on the
     * camera thread, while previewActivity is dropped at once.
     */
    public void destroy() {
        Log.v(TAG, "onDestroy");
        cameraPendingOpen = false;
        cameraAvailableMap.clear();
        if (cameraHandler != null) {
            cameraHandler.post(() -> quitCameraThread());
            previewActivity = null;
        }
    }

    public void close() {
        synchronized (cameraLock) {
            closeCamera();
        }
    }

    /**
     * Runs after onOpened. It sizes the TextureView buffer to previewSize, then builds a preview
     * request and a one-output session on the same surface, with session callbacks run through
     * postOnCameraThread. Without an available TextureView it returns with no session, and any
     * exception is logged instead of thrown.
     */
    public final void createCaptureSession() {
        synchronized (cameraLock) {
            try {
                if (!textureView.isAvailable()) {
                    Log.e(TAG, "createNewSession mSurfaceHolder is null, so return");
                    return;
                }
                final SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
                surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                // A new Surface is made from the texture only when no ImageReader is set.
                Surface previewSurface = imageReader != null ? imageReader.getSurface() : new Surface(surfaceTexture);
                try {
                    requestBuilder = cameraDevice.createCaptureRequest(
                            CameraDevice.TEMPLATE_PREVIEW);
                    requestBuilder.addTarget(previewSurface);
                } catch (CameraAccessException | IllegalStateException
                        | IllegalArgumentException e) {
                    Log.w(TAG, "createCaptureRequest failed, fail reason: " + e);
                }
                List<OutputConfiguration> outputConfig = new ArrayList<>();
                outputConfig.add(new OutputConfiguration(previewSurface));
                SessionConfiguration sessionConfig =
                        new SessionConfiguration(
                                SessionConfiguration.SESSION_REGULAR,
                                outputConfig,
                                r -> postOnCameraThread(r),
                                sessionStateCallback);
                cameraDevice.createCaptureSession(sessionConfig);
            } catch (Exception e) {
                Log.e(TAG, "createCaptureSession failed, fail reason: " + e);
            }
        }
    }

    /**
     * Executor for session callbacks. Handler.post returns false once the looper has quit, and
     * this turns that into an exception rather than silently losing the callback.
     */
    public final void postOnCameraThread(Runnable runnable) {
        if (!cameraHandler.post(runnable)) {
            throw new RejectedExecutionException(cameraHandler + " is shutting down");
        }
    }

    public void openCamera(int cameraId, boolean isSwitchCamera) {
        openCameraInternal(cameraId, isSwitchCamera, false);
    }

    /**
     * Unless reOpened, requests for the current or pending id, or without a TextureView surface,
     * are dropped. A non-switch open is also dropped while OPENING, OPENED or PREVIEWING. Example:
     * camera 0 is PREVIEWING. openCamera(0,true) stops at the first check, openCamera(2,false) at
     * the second, and openCamera(2,true) goes ahead. Otherwise it records the id, releases any
     * device, sets OPENING, and either picks a size or leaves the open pending until the id is
     * reported available.
     */
    public void openCameraInternal(int cameraId, boolean isSwitchCamera, boolean reOpened) {
        synchronized (cameraLock) {
            //Open camera if it's not opened or it's not reopen
            Log.v(TAG,
                    "openCamera, cameraId = " + cameraId + ", mTextureView = " + textureView.isAvailable()
                            + ", isSwitchCamera = " + isSwitchCamera + ", reOpened = " + reOpened
                            + ", mNextCameraId = " + nextCameraId);
            if (!reOpened && (cameraId == currentCameraId || cameraId == nextCameraId || !textureView.isAvailable())) {
                Log.e(TAG, "openCamera, no need to open camera, so return.");
                return;
            }
            if (!isSwitchCamera && (CAMERA_DEVICE_STATE_PREVIEWING == cameraState || CAMERA_DEVICE_STATE_OPENING == cameraState ||
                    CAMERA_DEVICE_STATE_OPENED == cameraState)) {
                Log.e(TAG, "openCamera, camera state error, mCameraDeviceState" + cameraState);
                return;
            }
            currentCameraId = cameraId;
            nextCameraId = cameraId;
            // A switch or a reopen releases the old device first.
            if (cameraDevice != null) {
                Log.v(TAG, "OpenCameraThread, camera release");
                releaseCamera();
            }
            cameraState = CAMERA_DEVICE_STATE_OPENING;
            previewActivity.refreshInfo();
            if (cameraAvailableMap.containsKey(String.valueOf(cameraId)) && (Boolean) cameraAvailableMap.get(String.valueOf(cameraId))) {
                choosePreviewSize(cameraId);
            } else {
                Log.e(TAG, "openCamera,cameraId " + cameraId + " is Unavailable,so need wait later.");
                cameraPendingOpen = true;
            }
        }
    }

    /**
     * Stop capture session and release camera.
     */
    public final void releaseCamera() {
        // Stops the repeating request and discards in-flight captures before closing the session.
        // If that throws, the error is logged and captureSession stays set, but the device is
        // still closed. cameraState is left to the caller.
        Log.d(TAG, "release");
        if (captureSession != null) {
            try {
                captureSession.stopRepeating();
                captureSession.abortCaptures();
                captureSession.close();
                captureSession = null;
            } catch (Exception e) {
                Log.e(TAG, "release error: " + e.getMessage());
            }
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (requestBuilder != null) {
            requestBuilder = null;
        }
    }

    /**
     * Takes effect at the next choosePreviewSize.
     */
    public void setImageFormat(int imageFormat) {
        this.imageFormat = imageFormat;
    }

    /**
     * Takes effect at the next createCaptureSession; null switches back to the TextureView
     * surface.
     */
    public void setImageReader(ImageReader imageReader) {
        this.imageReader = imageReader;
    }

    /**
     * Repeats the request built in createCaptureSession, with captureCallback on the camera
     * thread. A null session or builder ends in the logged catch.
     */
    public final void sendRepeatingRequest() {
        try {
            captureSession.
                    setRepeatingRequest(requestBuilder.build(), captureCallback, cameraHandler);
        } catch (Exception e) {
            Log.e(TAG, "setRepeatingRequest failed, fail reason: " + e);
        }
    }

    /**
     * Runs as the last task posted by destroy. quitSafely lets queued messages finish, and the
     * null handler makes choosePreviewSize skip any later open.
     */
    public final void quitCameraThread() {
        synchronized (cameraLock) {
            Log.v(TAG, "quit handlerThread");
            systemCameraManager.unregisterAvailabilityCallback(availabilityCallback);
            cameraThread.quitSafely();
            cameraHandler = null;
        }
    }
}
