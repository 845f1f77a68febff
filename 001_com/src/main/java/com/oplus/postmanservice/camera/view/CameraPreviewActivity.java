/*
 * Shows a live preview of one camera so the user can judge it and then records a pass or fail
 * result for that camera. onCreate takes the camera id, camera type and finish flag from saved
 * state or the launching intent, checks the camera permission, then adds a TextureView and creates
 * a CameraManager; camera type 20 is instead shown through an ImageReader whose frames are turned
 * into grayscale bitmaps on a background thread. onResume or the surface callbacks open the camera
 * and onPause closes it, so opening always waits for a resumed activity. The two buttons report
 * through CameraPreviewController, and MyHandler, registered with CameraMessenger, can switch to
 * another camera without restarting the activity.
 */
package com.oplus.postmanservice.camera.view;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.SensorManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Size;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.postmanservice.android.api.PluginActivityAnimUtils;
import com.oplus.postmanservice.android.api.PluginThemeUtils;
import com.oplus.postmanservice.baseview.activity.BaseActivity;
import com.oplus.postmanservice.common.constant.Constants;
import com.oplus.postmanservice.camera.R;
import com.oplus.postmanservice.camera.controller.CameraPreviewController;
import com.oplus.postmanservice.camera.utils.CameraCheckHelper;
import com.oplus.postmanservice.camera.utils.CameraManager;
import com.oplus.postmanservice.camera.utils.CameraMessenger;
import com.oplus.postmanservice.camera.utils.CameraUtils;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.common.utils.FoldScreenUtil;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.StaticHandler;
import com.oplus.postmanservice.common.utils.WindowUtil;
import com.oplus.postmanservice.common.view.AlertDialogWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisResult;

import java.nio.ByteBuffer;

public class CameraPreviewActivity extends BaseActivity implements TextureView.SurfaceTextureListener,
        DialogInterface.OnClickListener, View.OnClickListener {
    private static final String TAG = "CameraPreviewActivity";

    /**
     * Created with the activity and registered under "handler_check_camera" in onCreate, so
     * camera-switch messages arrive here; the posted label updates and error handling also run
     * through it.
     */
    private final Handler mHandler = new MyHandler(this);

    /**
     * Matched in onRequestPermissionsResult to pick out this activity's camera request.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 100;

    /**
    * messaeg key - camera data
    */
    public static final String KEY_CAMERA_ID = "camera_id";
    /**
     * These keys are shared by the intent extras, the saved instance state and the message bundle
     * read by MyHandler.
     */
    public static final String KEY_CAMERA_TYPE = "camera_type";
    public static final String KEY_FINISH_PREVIEW = "finish_preview";

    private TextView mTopLabel;
    private TextView mBottomLabel;
    private COUIButton mNegativeButton;
    private COUIButton mPositiveButton;
    /**
     * -1 means unset: onCreate and MyHandler finish the activity if either the id or the type is
     * still -1.
     */
    private int mCameraId = -1;
    private int mCameraType = -1;
    /**
     * When true, answering the check finishes the activity; when false it stays open and waits for
     * a switch message naming the next camera.
     */
    private boolean mFinishPreview = false;
    private TextureView mTextureView;
    private CameraManager mCameraManager;
    /**
     * Tap gate: onClick clears it and only updateInfo sets it back, so extra taps are ignored
     * until the labels are refreshed.
     */
    private boolean mClickEnabled = true;
    private OrientationEventListener mOrientationListener;
    /**
     * Set in onResume and cleared in onPause; onSurfaceTextureAvailable opens the camera only
     * while it is true.
     */
    private boolean mIsResume;
    /**
     * ImageReader size for the type 20 path; toBitmap rotates each frame, so the bitmap shown is
     * 600 wide and 800 high.
     */
    private final static Size PREVIEW_SIZE = new Size(800, 600);
    private FrameLayout mCameraLayout;
    /**
     * Created lazily by setupPreviewView the first time the ImageReader path is used.
     */
    private ImageView mPreviewImageView;

    /**
     * Listener for the type 20 path; it runs on mBackgroundHandler's thread, so the decoding
     * happens off the UI thread.
     */
    private class ImageReaderCallback implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(final ImageReader imageReader) {
            Log.i(TAG, "onImageAvailable");
            // Older queued frames are dropped; null means no frame is ready and the callback does
            // nothing.
            Image image = imageReader.acquireLatestImage();
            if (image != null) {
                try {
                    // Only the first plane is read, as one 16-bit sample per pixel.
                    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                    int width = image.getWidth();
                    int height = image.getHeight();
                    // One sample per pixel, e.g. 800 x 600 = 480000 shorts; a buffer holding fewer
                    // makes get throw, and that is caught below.
                    short[] data = new short[width * height];
                    buffer.asShortBuffer().get(data);
                    Bitmap bitmap = toBitmap(data, width, height);
                    // Only the view update is posted to the UI thread; the bitmap is already built
                    // here.
                    runOnUiThread(()-> showBitmap(bitmap));
                } catch (Exception e) {
                    Log.e(TAG, "onImageAvailable error: " + e.getMessage());
                } finally {
                    // Closing in finally hands the buffer back to the reader even when decoding
                    // fails; the reader holds at most 3 images, so frames kept open would stop new
                    // ones from arriving.
                    image.close();
                }
            }
        }

        private void showBitmap(Bitmap bitmap) {
            mPreviewImageView.setImageBitmap(bitmap);
        }
    }

    private ImageReaderCallback mImageCallback = new ImageReaderCallback();
    private HandlerThread mBackgroundThread = null;
    private Handler mBackgroundHandler = null;

    /**
     * Read once in onCreate; toBitmap inverts and dims the gray values when this is true.
     */
    private boolean mDarkMode = false;

    /**
     * Holder that carries the label and button texts from buildPreviewInfo to updateInfo.
     */
    private static class PreviewInfo {
        String title;
        String positiveText;
        String negativeText;
        String note;
    }

    /**
     * Only the title depends on the camera type: it formats the camera's display name into
     * checking_camera. The note and both button texts are the same for every type.
     */
    private PreviewInfo buildPreviewInfo(int cameraType) {
        PreviewInfo info = new PreviewInfo();
        String title;
        String positiveText = getString(com.oplus.postmanservice.detectrepairinterface.R.string.custom_positive);
        String negativeText = getString(com.oplus.postmanservice.detectrepairinterface.R.string.custom_negative);
        String note;

        title = getString(R.string.checking_camera,
                getString(CameraCheckHelper.getInstance().getCameraNameResId(cameraType)));
        note = getString(R.string.confirm_item_back_camera);
        info.title = title;
        info.positiveText = positiveText;
        info.negativeText = negativeText;
        info.note = note;
        return info;
    }

    /**
     * Returns true when the permission is already granted; otherwise it starts the asynchronous
     * request and returns false, and onRequestPermissionsResult finishes the setup.
     */
    private boolean checkCameraPermission() {
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return false;
        }
        return true;
    }

    /**
     * A pass caches -1 as the failure index. A fail first shows a list of camera_results and
     * caches the index the user picks; finishing waits for that pick. isFrontCamera is computed
     * before the dialog so the lambda uses the type current at tap time.
     */
    private void handleFieldDiagnosis(boolean isPass) {
        CameraPreviewController controller = CameraPreviewController.getInstance();
        boolean isFrontCamera = CameraCheckHelper.getInstance().isFrontCamera(mCameraType);
        if (isPass) {
            controller.cacheFailedResult(-1, mFinishPreview, isFrontCamera);
            finishPreviewIfRequested();
        } else {
            new AlertDialogWrapper.Builder().setTitle(com.oplus.postmanservice.detectrepair.common.R.string.common_result_title).setAdapter(getResources().getStringArray(R.array.camera_results)).setOnClickListener((dialog, which) -> {
                controller.cacheFailedResult(which, mFinishPreview, isFrontCamera);
                finishPreviewIfRequested();
            }).setHideSystemBar(true).build().showDialog();
        }
    }

    private void handleDiagnosis(boolean isPass) {
        // Outside field diagnosis the choice is reduced to the NORMAL or ABNORMAL code and
        // reported at once.
        DiagnosisResult result = isPass ? DiagnosisResult.NORMAL : DiagnosisResult.ABNORMAL;
        CameraPreviewController.getInstance().reportResult(result.getCodeInt());
        finishPreviewIfRequested();
    }

    /**
     * With mFinishPreview false the activity stays, and taps stay blocked until updateInfo runs
     * again.
     */
    private void finishPreviewIfRequested() {
        if (mFinishPreview) {
            finishActivityWithAnim(1, false);
        }
    }

    /**
     * Both buttons use this listener, so any view other than the positive button counts as a fail.
     */
    @Override
    public void onClick(View view) {
        if (!mClickEnabled) {
            return;
        }
        mClickEnabled = false;
        boolean isPass = view.getId() == R.id.positive_button;
        boolean isFieldDiagnosis = DetectFilter.getCurrentDetectType() == DetectTypeEnum.FIELD_DIAGNOSIS;
        if (isFieldDiagnosis) {
            handleFieldDiagnosis(isPass);
        } else {
            handleDiagnosis(isPass);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the neutral "exit" button acts, by returning the exit result code; the negative
        // "continue" button just dismisses the dialog.
        switch (which) {
            case AlertDialog.BUTTON_NEUTRAL:
                setResult(Constants.RESULT_CODE_ACTIVITY_CHECK_EXIT);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Empty: cancelling the exit dialog leaves the check running.
     */
    public static void onExitDialogCancel(DialogInterface dialog) {
    }

    /**
     * Lets onCreate restore the current camera from here instead of rereading the intent, which a
     * switch message may have made out of date.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CAMERA_ID, mCameraId);
        outState.putInt(KEY_CAMERA_TYPE, mCameraType);
        outState.putBoolean(KEY_FINISH_PREVIEW, mFinishPreview);
    }

    /**
     * resultCode only picks the exit animation (0 abnormal, 1 normal, anything else none) and is
     * never passed to setResult. clearCache also releases the shared controller.
     */
    private void finishActivityWithAnim(int resultCode, boolean clearCache) {
        Log.e(TAG, "finishActivityWithAnim style = " + resultCode + ", skipCheck = " + clearCache);
        finish();
        if (resultCode == 0) {
            PluginActivityAnimUtils.abnormalExitAnim(this);
        } else if (resultCode == 1) {
            PluginActivityAnimUtils.normalExitAnim(this);
        }
        if (clearCache) {
            CameraPreviewController.getInstance().release();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Starts at 180 when the display is already upside down, so the first value is right
        // before any sensor event.
        if (getWindowManager().getDefaultDisplay() != null
                && Surface.ROTATION_180 == getWindowManager().getDefaultDisplay().getOrientation()) {
            mRotation = 180;
        }
        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Hysteresis: 150–210 degrees means 180 and above 240 or below 120 means 0, while
                // 120–150 and 210–240 keep the last value. For example, 160 gives 180, and a later
                // 130 leaves it at 180.
                if (orientation > 150 && orientation < 210) {
                    mRotation = 180;
                } else if ((orientation > 240) || (orientation < 120)) {
                    mRotation = 0;
                }
                if ((JudgeUtils.isTablet()) && (mTextureView != null)) {
                    mTextureView.setRotation(mRotation);
                }
            }
        };
        // The listener is enabled only on tablets whose sensor can detect orientation, matching
        // the tablet-only rotation applied above.
        if (mOrientationListener.canDetectOrientation() && JudgeUtils.isTablet()) {
            Log.d(TAG, "mOrientationEventListener,enable");
            mOrientationListener.enable();
        } else {
            Log.d(TAG, "mOrientationEventListener,disable");
            mOrientationListener.disable();
        }
        // Dark mode is read before the theme overlays and layout are applied, and later decides
        // how toBitmap shades type 20 frames.
        mDarkMode = COUIDarkModeUtil.isDarkMode(this);
        COUIThemeOverlay.h().a(this);
        PluginThemeUtils.applyThemeOverlays(this);
        setContentView(R.layout.activity_camera_preview_layout);
        if (WindowUtil.isSupportNavigationBar()) {
            unregisterFoldingScreenObserver();
        }
        // Saved state takes priority over the intent and skips the -1 validation done for intent
        // values.
        if (savedInstanceState != null) {
            mCameraId = savedInstanceState.getInt(KEY_CAMERA_ID);
            mCameraType = savedInstanceState.getInt(KEY_CAMERA_TYPE);
            mFinishPreview = savedInstanceState.getBoolean(KEY_FINISH_PREVIEW);
        } else {
            Intent intent = getIntent();
            if (intent == null) {
                Log.e(TAG, "getIntent is null, now finish CameraPreviewActivity");
                finishActivityWithAnim(0, true);
                return;
            }
            mCameraId = intent.getIntExtra(KEY_CAMERA_ID, -1);
            mCameraType = intent.getIntExtra(KEY_CAMERA_TYPE, -1);
            mFinishPreview = intent.getBooleanExtra(KEY_FINISH_PREVIEW, false);
            if ((mCameraId == -1) || (mCameraType == -1)) {
                Log.e(TAG, "mCameraId or mCameraType is invalid, now finish CameraPreviewActivity");
                finishActivityWithAnim(0, true);
                return;
            }
        }

        // Views are bound before the permission check, so the labels and buttons exist even while
        // the request is pending.
        initViews();
        // Without permission there is no TextureView or CameraManager yet, so onResume has nothing
        // to open until the grant arrives.
        if (checkCameraPermission()) {
            createTextureView();
            if (mCameraManager == null) {
                mCameraManager = new CameraManager(this, mTextureView);
            }
        }
        // camera type 20 is previewed through an ImageReader instead of the TextureView
        if (20 == mCameraType && mCameraManager != null) {
            setupBackgroundImageReader();
        }
        // From here on, messages sent under this name can switch the camera in place; onDestroy
        // removes the registration.
        CameraMessenger.registerMessageDispatcher("handler_check_camera", mHandler);
    }

    /**
     * Binds the labels and buttons and sets the top label margin: the foldscreen dimension is used
     * when the fold feature exists or the screen is heteromorphic, otherwise the default one.
     */
    private void initViews() {
        mTopLabel = findViewById(R.id.camera_preview_top_label);
        mBottomLabel = findViewById(R.id.camera_preview_bottom_label);
        View emptyBlack = findViewById(R.id.camera_empty_black);
        mNegativeButton = findViewById(R.id.negative_button);
        if (mNegativeButton != null) {
            mNegativeButton.setOnClickListener(this);
        }
        mPositiveButton = findViewById(R.id.positive_button);
        if (mPositiveButton != null) {
            mPositiveButton.setOnClickListener(this);
        }
        ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) mTopLabel.getLayoutParams();
        if (layoutParams != null) {
            if (OplusFeatureConfigManager.getInstance().hasFeature("oplus.hardware.type.fold") || WindowUtil.isHeteromorphism()) {
                layoutParams.topMargin =
                        (int) getResources().getDimension(R.dimen.camera_top_label_margin_top_for_foldscreen);
            } else {
                layoutParams.topMargin = (int) getResources().getDimension(R.dimen.camera_top_label_margin_top);
            }
            mTopLabel.setLayoutParams(layoutParams);
        }
        // The empty black view is shown only on fold screens.
        if (FoldScreenUtil.isFoldScreen(this)) {
            emptyBlack.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsResume = true;
        if (mTextureView != null) {
            mTextureView.setVisibility(View.VISIBLE);
            // If the surface already exists the camera opens now; otherwise the listener opens it
            // in onSurfaceTextureAvailable. On the first resume the freshly added view usually has
            // no surface yet.
            if (mTextureView.isAvailable()) {
                mCameraManager.openCamera(mCameraId, false);
            } else {
                mTextureView.setSurfaceTextureListener(this);
            }
        }

        if (WindowUtil.isSupportNavigationBar()) {
            unregisterFoldingScreenObserver();
        }

        // Marks the check as in the foreground for the controller.
        CameraPreviewController.getInstance().setBackground(false);
    }

    /**
     * Set image reader callback
     */
    private void setupBackgroundImageReader() {
        if (mPreviewImageView != null) {
            mTextureView.setVisibility(View.GONE);
            mPreviewImageView.setVisibility(View.VISIBLE);
        } else {
            setupPreviewView();
        }
        if (mBackgroundThread == null) {
            mBackgroundThread = new HandlerThread("BackgroundThread");
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        }

        // DEPTH16 is used when this config flag is set, otherwise RAW_SENSOR; CameraManager is
        // told the same format.
        int imageFormat =
                CameraCheckHelper.getConfigBooleanValue("com.oplus.engineercamera.configure.multispectral.sensor.depthraw.support")
                        ? ImageFormat.DEPTH16 : ImageFormat.RAW_SENSOR;
        ImageReader imageReader = ImageReader.newInstance(PREVIEW_SIZE.getWidth(),
                PREVIEW_SIZE.getHeight(), imageFormat, 3);
        imageReader.setOnImageAvailableListener(mImageCallback, mBackgroundHandler);
        mCameraManager.setImageFormat(imageFormat);
        mCameraManager.setImageReader(imageReader);
    }

    /**
     * Stretches the frame's own min–max range to 0–255. Example: min 100 and max 1100 give a range
     * of 1000, so a sample of 600 becomes (500*255)/1000 = 127; in dark mode that becomes
     * (255-127)*0.4 = 51.2, cut to 51.
     */
    private Bitmap toBitmap(short[] buffer, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int maxGray = 0;
        int minGray = Integer.MAX_VALUE;
        for (int i = 0; i < buffer.length; i++) {
            // Masking reads each short as unsigned, so a stored -1 counts as 65535 rather than a
            // negative value.
            int gray = buffer[i] & 0xFFFF;
            if (gray > maxGray) {
                maxGray = gray;
            }
            if (gray < minGray) {
                minGray = gray;
            }
        }
        int range = maxGray - minGray;
        // A flat frame would divide by zero; with range 1 every pixel maps to 0.
        if (range == 0) {
            range = 1;
        }
        int[] colors = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = y * width + x;
                // Largest product is 65535*255, about 16.7 million, which fits in an int.
                int gray = (((buffer[index] & 0xFFFF) - minGray) * 255) / range;
                if (mDarkMode) {
                    gray = (int) ((255 - gray) * 0.4);
                }
                int color = Color.rgb(gray, gray, gray);
                colors[index] = color;
            }
        }
        bitmap.setPixels(colors, 0, width, 0, 0, width, height);

        Matrix matrix = new Matrix();
        // Rotates 90 degrees, so an 800 x 600 frame becomes a 600 x 800 bitmap.
        matrix.postRotate(90);
        Bitmap rotatedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return rotatedBitmap;
    }

    /**
     * Builds the preview view at full screen width with a 3:4 portrait height, e.g. width 1080
     * gives height 1440. The top margin is rounded with +0.5f and chosen three ways: tablet
     * height, normal label height, or label height plus the heteromorphism extra for notched
     * screens or folded fold screens.
     */
    private void createTextureView() {
        int width = CameraUtils.getScreenWidth(this);
        if (JudgeUtils.isTablet() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = CameraUtils.getScreenWidth(this);
        }
        int height = (int) ((width / 3f) * 4);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        if (JudgeUtils.isTablet()) {
            params.topMargin = (int) (getResources().getDimension(R.dimen.tablet_camera_top_label_height) + 0.5f);
        } else if ((!WindowUtil.isHeteromorphism() && (!FoldScreenUtil.isFoldScreen(this)
                || FoldScreenUtil.isFoldOpen(this)))) {
            params.topMargin = (int) (getResources().getDimension(R.dimen.camera_top_label_height) + 0.5f);
        } else {
            params.topMargin = (int) (getResources().getDimension(R.dimen.camera_top_label_height)
                    + getResources().getDimension(R.dimen.camera_margin_top_for_heteromorphism) + 0.5f);
        }
        // A new view is added to camera_layout_id on each call. mCameraLayout is assigned only
        // here, and setupPreviewView relies on it, so this method must run first.
        mTextureView = new TextureView(CameraPreviewActivity.this);
        mCameraLayout = findViewById(R.id.camera_layout_id);
        mCameraLayout.addView(mTextureView, params);
    }

    /**
     * Uses the same width, height and margin rules as createTextureView so the ImageView sits
     * exactly where the TextureView was; it needs mCameraLayout and mTextureView to exist already.
     */
    private void setupPreviewView() {
        int width = CameraUtils.getScreenWidth(CameraPreviewActivity.this);
        if (JudgeUtils.isTablet() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = CameraUtils.getScreenWidth(this);
        }
        int height = (int) ((width / 3f) * 4);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        if (JudgeUtils.isTablet()) {
            params.topMargin = (int) (getResources().getDimension(R.dimen.tablet_camera_top_label_height) + 0.5f);
        } else if ((!WindowUtil.isHeteromorphism() && (!FoldScreenUtil.isFoldScreen(this)
                || FoldScreenUtil.isFoldOpen(this)))) {
            params.topMargin = (int) (getResources().getDimension(R.dimen.camera_top_label_height) + 0.5f);
        } else {
            params.topMargin = (int) (getResources().getDimension(R.dimen.camera_top_label_height)
                    + getResources().getDimension(R.dimen.camera_margin_top_for_heteromorphism) + 0.5f);
        }
        mPreviewImageView = new ImageView(this);
        mCameraLayout.addView(mPreviewImageView, params);
        mTextureView.setVisibility(View.GONE);
        mPreviewImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFoldingScreenChange() {
        super.onFoldingScreenChange();
        // Rechecks the navigation bar 200 ms after the fold change instead of immediately.
        mHandler.postDelayed(()-> applyNavigationBar(), 200);
    }

    private void applyNavigationBar() {
        if (WindowUtil.isSupportNavigationBar()) {
            unregisterFoldingScreenObserver();
        }
    }

    @Override
    public void onUiFold() {
        super.onUiFold();
        Log.d(TAG, "onUiFold");
    }

    @Override
    public void onUiUnfold() {
        // Tablets and non-fold devices are locked to portrait; an unfolded fold screen is locked
        // to landscape.
        if (JudgeUtils.isTablet() || !FoldScreenUtil.isFoldScreen(this)) {
            Log.d(TAG, "onUiUnfold, tablet setRequestedOrientation=PORTRAIT");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            Log.d(TAG, "onUiUnfold, setRequestedOrientation=LANDSCAPE");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Both back paths lead to the same exit confirmation rather than closing directly.
     */
    @Override
    public void customBackPressedCallBack() {
        showExitDialog();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * The neutral and negative buttons route to onClick(DialogInterface, int).
     */
    private void showExitDialog() {
        AlertDialog dialog = new COUIAlertDialogBuilder(this, com.support.dialog.R.style.COUIAlertDialog_Bottom)
                .setTitle(com.oplus.postmanservice.detectrepair.common.R.string.exit_check_diaglog_title)
                .setMessage(com.oplus.postmanservice.detectrepair.common.R.string.exit_check_dialog_message)
                .setNeutralButton(com.oplus.postmanservice.detectrepair.common.R.string.exit_check_dialog_btn_exit, this)
                .setNegativeButton(com.oplus.postmanservice.detectrepair.common.R.string.exit_check_dialog_btn_continue,
                        this)
                .setCancelable(true)
                .setOnCancelListener((dlg)-> onExitDialogCancel(dlg))
                .create();
        dialog.show();
        // Button views exist only after show, so the negative button is recolored here with the
        // theme's primary color.
        Button negativeButton = dialog.findViewById(android.R.id.button2);
        int color = PluginThemeUtils.getCouiColorPrimary(this, com.support.appcompat.R.attr.couiColorPrimary);
        negativeButton.setTextColor(color);
    }

    /**
     * Message 0 carries a new camera id, type and finish flag; invalid values finish the activity,
     * valid ones switch the camera in place. Other message codes are ignored.
     */
    private static class MyHandler extends StaticHandler<CameraPreviewActivity> {
        MyHandler(CameraPreviewActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg, CameraPreviewActivity activity) {
            if (msg.what == 0) {
                Bundle bundle = msg.getData();
                activity.mCameraType = bundle.getInt(KEY_CAMERA_TYPE, -1);
                activity.mCameraId = bundle.getInt(KEY_CAMERA_ID, -1);
                activity.mFinishPreview = bundle.getBoolean(KEY_FINISH_PREVIEW, false);
                if ((activity.mCameraType == -1) || (activity.mCameraId == -1)) {
                    activity.finishActivityWithAnim(0, true);
                    return;
                }
                activity.switchCamera();
            }
        }
    }

    /**
     * Written by onCreate and the orientation listener, and applied only to the TextureView on
     * tablets.
     */
    private int mRotation = 0;

    private void showCameraErrorAndFinish() {
        // Uses the application context for the toast because the activity finishes right after; it
        // returns the same exit code as the exit dialog.
        Toast.makeText(getApplicationContext(), R.string.checking_camera_error, Toast.LENGTH_LONG).show();
        setResult(Constants.RESULT_CODE_ACTIVITY_CHECK_EXIT);
        finish();
    }

    /**
     * Rebuilds the texts for the current mCameraType. This is the only place that re-enables taps
     * after onClick.
     */
    private void updateInfo() {
        PreviewInfo info = buildPreviewInfo(mCameraType);
        if (mTopLabel != null) {
            mTopLabel.setText(info.title);
        }
        if (mBottomLabel != null) {
            mBottomLabel.setText(info.note);
        }
        if (mNegativeButton != null) {
            mNegativeButton.setText(info.negativeText);
        }
        if (mPositiveButton != null) {
            mPositiveButton.setText(info.positiveText);
        }
        mClickEnabled = true;
    }

    private void postUpdateInfo() {
        // Posting runs the update on mHandler's thread even when a caller is on another thread.
        mHandler.post(() -> updateInfo());
    }

    public void refreshInfo() {
        postUpdateInfo();
    }

    /**
     * A failed open still refreshes the labels and re-enables the buttons, so the user can mark
     * the camera as failed.
     */
    public void onFailOpenCamera() {
        Log.e(TAG, "onFailOpenCamera cameraId=" + mCameraId);
        postUpdateInfo();
    }

    public void onCameraError() {
        Log.e(TAG, "onCameraError finish check");
        // Posted so the toast and finish run through the activity's handler.
        mHandler.post(() -> showCameraErrorAndFinish());
    }

    public void onPreviewDone() {
        Log.d(TAG, "onPreviewDone, mCameraType = " + mCameraType);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        Log.d(TAG, "onSurfaceTextureAvailable");
        // Opens only while resumed and after a CameraManager exists; a surface that arrives before
        // the permission grant or after onPause is ignored.
        if (!mIsResume || (this.mCameraManager == null)) {
            Log.e(TAG, "mCameraManager is null!, can not openCamera:" + mCameraId);
            return;
        }
        this.mCameraManager.openCamera(mCameraId, false);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        if (this.mCameraManager == null) {
            Log.e(TAG, "mCameraManager is null!, can not openCamera:" + mCameraId);
            return;
        }
        // A size change reopens through openCameraInternal with its third argument set to true, as
        // the foreground path does.
        this.mCameraManager.openCameraInternal(mCameraId, false, true);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        Log.d(TAG, "onSurfaceTextureDestroyed");
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    /**
     * isResumed is checked when the posted runnable runs, not when it is posted, so a pause in
     * between skips the reopen.
     */
    public void onChangeToForeground() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onchangeToForeground, isResumed: " + isResumed());
                if (isResumed()) {
                    mCameraManager.openCameraInternal(mCameraId, false, true);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The camera is destroyed before the background thread stops, so no new frames are queued
        // once pending callbacks are removed.
        if (mCameraManager != null) {
            mCameraManager.destroy();
            mCameraManager = null;
        }
        if (mBackgroundHandler != null) {
            mBackgroundHandler.removeCallbacksAndMessages(null);
            mBackgroundHandler = null;
        }
        if (mBackgroundThread != null) {
            mBackgroundThread.quitSafely();
            mBackgroundThread = null;
        }
        // After this, switch messages no longer reach this activity's handler.
        CameraMessenger.unregisterMessageDispatcher("handler_check_camera");
        CameraPreviewController.getInstance().clearCache();
        super.onDestroy();
        if (null != mOrientationListener && JudgeUtils.isTablet()) {
            mOrientationListener.disable();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "onConfigurationChanged ,isFoldScreen: " + FoldScreenUtil.isFoldScreen(this));
        if (FoldScreenUtil.isFoldScreen(this)) {
            updateTextureViewSize();
        }
    }

    /**
     * Recomputes the 3:4 size from the current screen width for fold changes; the top margin is
     * left as it was.
     */
    private void updateTextureViewSize() {
        Log.d(TAG, "setTextureViewSize");
        if (mTextureView == null) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTextureView.getLayoutParams();
        int width = CameraUtils.getScreenWidth(this);
        int height = (int) ((width / 3f) * 4);
        layoutParams.width = width;
        layoutParams.height = height;
        Log.i(TAG, "setTextureViewSize," + width + "," + height);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG, "onPause");
        mIsResume = false;
        if (mCameraManager != null) {
            // The camera is closed on every pause and reopened by onResume or the surface
            // listener.
            mCameraManager.close();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // index tracks the position in grantResults, which lines up with permissions, so the
            // CAMERA entry's result is found whatever its position.
            int index = 0;
            for (String permission : permissions) {
                if (!TextUtils.equals(Manifest.permission.CAMERA, permission)) {
                    index++;
                    continue;
                }
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    // A denial ends the check with the normal animation and releases the
                    // controller.
                    finishActivityWithAnim(1, true);
                } else {
                    // A grant repeats the setup that onCreate skipped, including the ImageReader
                    // path for type 20.
                    createTextureView();
                    if (mCameraManager == null) {
                        mCameraManager = new CameraManager(this, mTextureView);
                    }
                    if (20 == mCameraType) {
                        setupBackgroundImageReader();
                    }
                }
                break;
            }
        }
    }

    /**
     * Type 20 moves to the ImageReader path. Any other type shows the TextureView and resets
     * CameraManager to JPEG with no reader, so the previous reader is not carried over. The camera
     * is then reopened with the second argument true; labels are not changed here.
     */
    private void switchCamera() {
        if (20 == mCameraType && mCameraManager != null) {
            setupBackgroundImageReader();
        } else {
            if (mPreviewImageView != null) {
                mPreviewImageView.setVisibility(View.GONE);
                mTextureView.setVisibility(View.VISIBLE);
            }
        }
        if (20 != mCameraType && mCameraManager != null) {
            mCameraManager.setImageFormat(ImageFormat.JPEG);
            mCameraManager.setImageReader(null);
        }

        if (this.mCameraManager != null) {
            this.mCameraManager.openCamera(mCameraId, true);
        } else {
            Log.e(TAG, "mCameraManager is null!, can not switch camera:" + mCameraId);
        }
    }
}
