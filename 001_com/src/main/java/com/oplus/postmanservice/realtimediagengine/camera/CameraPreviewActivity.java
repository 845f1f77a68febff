/*
 * Runs one interactive camera or flash check: it takes a camera id and type from the launching
 * intent or from saved state, asks for the camera permission, and adds a 3:4 SurfaceView whose
 * surfaceCreated callback opens the camera through CameraManager2. Once the manager calls
 * onPreviewReady or onFailOpenCamera, refreshLabels fills in the prompt and enables the two answer
 * buttons, and the user's answer is written to the current CheckItem from CheckCategoryManager. A
 * handler registered under "handler_check_camera" can switch the same screen to another camera or
 * to the flash check without restarting it. Lifecycle calls are forwarded to the manager as pause,
 * resume and release.
 */
package com.oplus.postmanservice.realtimediagengine.camera;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItem;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItemResult;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckCategoryManager;
import com.oplus.postmanservice.realtimediagengine.utils.AndroidVersionUtils;
import com.oplus.postmanservice.realtimediagengine.utils.FoldScreenUtil;
import com.oplus.postmanservice.realtimediagengine.view.BaseActivity;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.utils.StaticHandler;

public class CameraPreviewActivity extends BaseActivity
        implements DialogInterface.OnClickListener, SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = "CameraPreviewActivity";
    private TextView mTopLabel;
    private TextView mBottomLabel;
    private COUIButton mNegativeButton;
    private COUIButton mPositiveButton;
    private View mEmptyView;
    // result reported by the negative button after a failed camera open, 0 means none
    private int mFailCode = 0;
    /**
     * Camera id and type stay -1 until read from the intent, from saved state or from a handler
     * message; -1 in either one marks an invalid request.
     */
    private int mCameraId = -1;
    private int mCameraType = -1;
    /**
     * When true, each answer closes the screen; when false the screen stays open so the handler
     * can start the next camera.
     */
    private boolean mFinishPreview = false;
    private SurfaceView mSurfaceView = null;
    /**
     * Kept from surfaceCreated so that switchCamera can reopen another camera on the same surface.
     */
    private SurfaceHolder mSurfaceHolder = null;
    private CameraManager2 mCameraManager = null;
    /**
     * Created with the field, before onCreate registers it, so the registry never gets a null
     * handler.
     */
    private Handler mHandler = new CameraMessageHandler(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_preview_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        if (AndroidVersionUtils.shouldHideSystemBars()) {
            hideSystemBars();
        }

        // Restored state takes priority over the intent and is not checked for -1 again, because
        // onSaveInstanceState only stores values that already passed the checks.
        if (savedInstanceState != null) {
            mCameraId = savedInstanceState.getInt("camera_id");
            mCameraType = savedInstanceState.getInt("camera_type");
            mFinishPreview = savedInstanceState.getBoolean("finish_preview");
        } else {
            Intent intent = getIntent();
            if (intent == null) { // if intet is null, just finish myself
                Log.e(TAG, "getIntent is null, now finish CameraPreviewActivity");
                finishWithAnim(0, true);
                return;
            }

            mCameraId = intent.getIntExtra("camera_id", -1);
            mCameraType = intent.getIntExtra("camera_type", -1);
            mFinishPreview = intent.getBooleanExtra("finish_preview", false);
            // A missing extra falls back to -1, so an intent without either id or type finishes
            // the screen and tells CheckCategoryManager to skip this check.
            if (mCameraId == -1 || mCameraType == -1) {
                Log.e(TAG, "mCameraId or mCameraType is invild, now finish CameraPreviewActivity");
                finishWithAnim(0, true);
                return;
            }
        }

        initViews();

        // Without the permission the manager and preview are not created here;
        // onRequestPermissionsResult creates them once the user grants it.
        if (checkCameraPermission()) {
            if (mCameraManager == null) {
                mCameraManager = new CameraManager2(this);
            }
            addPreviewView();
        }

        // Registered only after setup succeeds; the early returns above leave the handler
        // unregistered.
        HandlerRegistry.register("handler_check_camera", mHandler);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the current camera, including one switched by the handler, so a recreated activity
        // does not fall back to the intent's first camera.
        outState.putInt("camera_id", mCameraId);
        outState.putInt("camera_type", mCameraType);
        outState.putBoolean("finish_preview", mFinishPreview);
    }

    @Override
    protected void onDestroy() {
        // The manager is released and dropped before the handler is unregistered, so a late
        // message cannot switch a released camera.
        if (mCameraManager != null) {
            mCameraManager.release();
            mCameraManager = null;
        }
        mSurfaceHolder = null;
        HandlerRegistry.unregister("handler_check_camera");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSurfaceView != null) {
            // Making the view visible again gives it a new surface, and surfaceCreated then calls
            // openCamera, so the preview is rebuilt after a pause.
            mSurfaceView.setVisibility(View.VISIBLE);
        }
        if (mCameraManager != null) {
            mCameraManager.resume();
        }

        if (AndroidVersionUtils.shouldHideSystemBars()) {
            hideSystemBars();
        }
        AndroidVersionUtils.adaptLayout(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSurfaceView != null) {
            // Hiding the SurfaceView destroys its surface while the activity is paused; the
            // manager is paused as well.
            mSurfaceView.setVisibility(View.GONE);
        }
        if (mCameraManager != null) {
            mCameraManager.pause();
        }
    }

    @Override
    protected void setPortraitOrientation() {
        super.setPortraitOrientation();
        Log.d(TAG, "onUiFold");
    }

    @Override
    protected void setUserOrientation() {
        // Only a fold-screen phone is forced to landscape; tablets and all other phones get
        // portrait.
        if (!JudgeUtils.isTablet() && FoldScreenUtil.isFoldScreen(this)) {
            Log.d(TAG, "onUiUnfold, setRequestedOrientation=LANDSCAPE");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            Log.d(TAG, "onUiUnfold, tablet setRequestedOrientation=PORTRAIT");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Only fold devices resize the preview, found either by FoldScreenUtil or by the addon
        // lookup for "oplus.hardware.type.fold".
        if (FoldScreenUtil.isFoldScreen(this)
                || com.heytap.addon.b.a_2.a(this).a("oplus.hardware.type.fold")) {
            Log.e(TAG, "onConfigurationChanged");
            resizeSurfaceView();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens a confirmation dialog whose buttons come to
        // onClick(DialogInterface, int).
        new COUIAlertDialogBuilder(this, R.style.COUIAlertDialog_Bottom)
                .d(R.string.exit_check, this).c(R.string.cancel, this)
                .setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        }).show();
    }

    private void initViews() {
        mTopLabel = (TextView) findViewById(R.id.camera_preview_top_label);
        mBottomLabel = (TextView) findViewById(R.id.camera_preview_bottom_label);
        mEmptyView = findViewById(R.id.camera_empty_black);

        mNegativeButton = (COUIButton) findViewById(R.id.negative_button);
        if (mNegativeButton != null) {
            mNegativeButton.setOnClickListener(this);
        }

        mPositiveButton = (COUIButton) findViewById(R.id.positive_button);
        if (mPositiveButton != null) {
            mPositiveButton.setOnClickListener(this);
        }

        // Assumes the top label exists in the layout, since its layout params are read without a
        // null check.
        ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) mTopLabel.getLayoutParams();

        if (layoutParams != null) {
            // A device that is neither fold hardware nor notched gets the normal top margin; any
            // other device gets the fold-screen margin.
            if ((!com.heytap.addon.b.a_2.a(this).a("oplus.hardware.type.fold"))
                    && !AndroidVersionUtils.hasNotch()) {
                layoutParams.topMargin = (int) getResources()
                        .getDimension(R.dimen.camera_top_label_margin_top);
            } else {
                layoutParams.topMargin = (int) getResources()
                        .getDimension(R.dimen.camera_top_label_margin_top_for_foldscreen);
            }
            mTopLabel.setLayoutParams(layoutParams);
        }
        // The black placeholder view is shown only on fold screens.
        if (FoldScreenUtil.isFoldScreen(this)) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void switchCamera() {
        if (mCameraManager != null) {
            // The third argument is true here and false in surfaceCreated, which tells the manager
            // whether this is a switch or the first open.
            mCameraManager.openCamera(mCameraId, mSurfaceHolder, true);
        } else {
            Log.e(TAG, "mCameraManager is null!, can not switch camera:" + mCameraId);
        }
    }

    /**
     * Posting through mHandler runs the update on the handler's looper whatever thread the manager
     * calls from, and it re-enables the buttons that onClick disabled after the previous answer.
     */
    private void refreshLabels() {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    CheckTexts checkTexts = buildCheckTexts(mCameraType);

                    if (mTopLabel != null) {
                        mTopLabel.setText(checkTexts.title);
                    }

                    if (mBottomLabel != null) {
                        mBottomLabel.setText(checkTexts.message);
                    }

                    if (mNegativeButton != null) {
                        mNegativeButton.setText(checkTexts.negativeText);
                    }
                    if (mPositiveButton != null) {
                        mPositiveButton.setText(checkTexts.positiveText);
                    }

                    if (mNegativeButton != null) {
                        mNegativeButton.setEnabled(true);
                    }
                    if (mPositiveButton != null) {
                        mPositiveButton.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * Maps the camera type to the prompt and button texts; for example type 10 yields the flash
     * texts, while any type not listed, such as 0 or 5, falls to the back camera texts.
     */
    private CheckTexts buildCheckTexts(int cameraType) {
        final CheckTexts checkTexts = new CheckTexts();
        switch (cameraType) {
            case 1:
                checkTexts.title = this.getString(R.string.checking_item_front_camera);
                checkTexts.message = this.getString(R.string.confirm_item_front_camera);
                checkTexts.negativeText = this.getString(R.string.camera_negative_can_not_show);
                checkTexts.positiveText = this.getString(R.string.camera_positive_can_show);
                break;
            case 2:
                checkTexts.title = this.getString(R.string.checking_item_back_second_camera);
                checkTexts.message = this.getString(R.string.confirm_item_back_camera);
                checkTexts.negativeText = this.getString(R.string.camera_negative_unsharpness);
                checkTexts.positiveText = this.getString(R.string.camera_positive_clear);
                break;
            case 3:
                checkTexts.title = this.getString(R.string.checking_item_front_second_camera);
                checkTexts.message = this.getString(R.string.confirm_item_front_camera);
                checkTexts.negativeText = this.getString(R.string.camera_negative_can_not_show);
                checkTexts.positiveText = this.getString(R.string.camera_positive_can_show);
                break;
            case 10:
                checkTexts.title = this.getString(R.string.checking_item_flash);
                checkTexts.message = this.getString(R.string.confirm_item_flash);
                checkTexts.negativeText = this.getString(R.string.camera_negative_no_light_up);
                checkTexts.positiveText = this.getString(R.string.camera_positive_light_up);
                break;
            default:
                checkTexts.title = this.getString(R.string.checking_item_back_camera);
                checkTexts.message = this.getString(R.string.confirm_item_back_camera);
                checkTexts.negativeText = this.getString(R.string.camera_negative_unsharpness);
                checkTexts.positiveText = this.getString(R.string.camera_positive_clear);
                break;
        }
        return checkTexts;
    }

    private void addPreviewView() {
        // The preview is always 3:4 portrait: a width of 1080 gives a height of 1080 / 3f * 4 =
        // 1440; landscape tablets use the landscape width instead.
        int screenWidth = CameraSensorKeys.getPortraitWidth(this);
        if (JudgeUtils.isTablet()
                && getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = CameraSensorKeys.getLandscapeWidth(this);
        }
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth,
                (int) (screenWidth / 3f * 4));

        // Adding 0.5f before the int cast rounds the dimension, for example 56.6 becomes 57 where
        // a plain cast would give 56.
        if (JudgeUtils.isTablet()) {
            params.topMargin = (int) (this.getResources().getDimension(
                    R.dimen.tablet_camera_top_label_height) + 0.5f);
        } else if (AndroidVersionUtils.hasNotch()
                || (FoldScreenUtil.isFoldScreen(this)
                && !FoldScreenUtil.isFoldOpen(this))) {
            params.topMargin = (int) (this.getResources().getDimension(
                    R.dimen.camera_top_label_height)
                    + this.getResources().getDimension(
                    R.dimen.camera_margin_top_for_heteromorphism) + 0.5f);
        } else {
            params.topMargin = (int) (this.getResources().getDimension(
                    R.dimen.camera_top_label_height) + 0.5f);
        }

        mSurfaceView = new SurfaceView(this);
        // The activity is the surface callback, so the camera only opens once this view's surface
        // exists.
        mSurfaceView.getHolder().addCallback(this);
        final ViewGroup cameraLayout = (FrameLayout) findViewById(R.id.camera_layout_id);
        cameraLayout.addView(mSurfaceView, params);
    }

    private void resizeSurfaceView() {
        Log.d(TAG, "setSurfaceViewSize");
        if (mSurfaceView == null) {
            return;
        }
        // Recomputes the 3:4 size from the portrait width and writes it into the view's existing
        // LayoutParams object.
        final FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
        int screenWidth = CameraSensorKeys.getPortraitWidth(this);
        params.width = screenWidth;
        params.height = (int) (screenWidth / 3f * 4);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.d(TAG, "surfaceCreated");
        if (mCameraManager != null) {
            // The holder is stored only when a manager exists, so switchCamera never sees a
            // surface the camera was not opened on.
            mCameraManager.openCamera(mCameraId, surfaceHolder, false);
            mSurfaceHolder = surfaceHolder;
        } else {
            Log.e(TAG, "mCameraManager is null!, can not openCamera:" + mCameraId);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.d(TAG, "surfaceDestroyed");
    }

    /**
     * Only the flash check (type 10) notifies the manager; any other type just logs.
     */
    public void updateScreenOrientation() {
        Log.d(TAG, "onPreviewDone, mCameraType = " + mCameraType);
        if (mCameraType == 10 && mCameraManager != null) {
            mCameraManager.notifyPreviewDone(2);
        }
    }

    public void onPreviewReady() {
        refreshLabels();
    }

    /**
     * Sets fail code 6 so the next negative answer reports that code instead of ERROR; labels are
     * still refreshed so the user can answer.
     */
    public void onFailOpenCamera() {
        Log.e(TAG, "onFailOpenCamera cameraId=" + mCameraId);
        mFailCode = 6;
        refreshLabels();
    }

    /**
     * Posted to the handler so the toast and finish run on its looper; result 1001 is the same one
     * the back dialog's neutral button sets.
     */
    public void onCameraError() {
        Log.e(TAG, "onCameraError finish check");
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), R.string.checking_camera_error,
                            Toast.LENGTH_LONG).show();
                    setResult(1001);
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // With no current item the click is ignored and the buttons stay enabled.
        CheckItem mItem =
                CheckCategoryManager.getInstance(getApplicationContext())
                        .getCurrentItemResultCallback2();
        if (mItem == null) {
            return;
        }
        CheckCategoryManager.getInstance(CameraPreviewActivity.this).setAppBackground(false);
        if (view.getId() == R.id.negative_button) {
            // The fail code is reported once and then reset to 0, so a later negative answer on
            // another camera reports ERROR.
            if (mFailCode == 0) {
                mItem.setResult(CheckItemResult.ERROR);
            } else {
                mItem.setResult(mFailCode);
                mFailCode = 0;
            }
        } else if (view.getId() == R.id.positive_button) {
            mItem.setResult(CheckItemResult.NORMAL);
        } else {
            mItem.setResult(CheckItemResult.ERROR);
        }
        // When the screen stays open, disabling both buttons blocks a second answer until
        // refreshLabels enables them for the next camera.
        if (mFinishPreview) {
            finishWithAnim(1, false);
        }
        if (mNegativeButton != null) {
            mNegativeButton.setEnabled(false);
        }
        if (mPositiveButton != null) {
            mPositiveButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only BUTTON_NEUTRAL ends the check with result 1001; every other button leaves the
        // screen as it is.
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
                setResult(1001);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Plain holder for the four strings buildCheckTexts picks for one camera type.
     */
    static class CheckTexts {
        String title;
        String message;
        String negativeText;
        String positiveText;
    }

    // receives camera check requests registered under "handler_check_camera"
    private static class CameraMessageHandler extends StaticHandler {
        public CameraMessageHandler(final CameraPreviewActivity ref) {
            super(ref);
        }

        @Override
        public void handleMessage(final Message msg, final Object activity) {
            handleCameraMessage(msg, (CameraPreviewActivity) activity);
        }

        public void handleCameraMessage(final Message msg, final CameraPreviewActivity activity) {
            // Only message 0 is handled; it carries the next check in its data bundle under the
            // same keys as the launching intent.
            if (msg.what == 0) {
                final Bundle bundle = msg.getData();
                activity.mCameraType = bundle.getInt("camera_type", -1);
                activity.mCameraId = bundle.getInt("camera_id", -1);
                activity.mFinishPreview =
                        bundle.getBoolean("finish_preview", false);
                // A missing id or type finishes the screen and skips the check.
                if (activity.mCameraType == -1
                        || activity.mCameraId == -1) {
                    activity.finishWithAnim(0, true);
                } else if (activity.mCameraType == 10) {
                    activity.updateScreenOrientation();
                    activity.refreshLabels();
                } else {
                    // Other types reopen the camera; switchCamera does not refresh the labels
                    // itself.
                    activity.switchCamera();
                }
            }
        }
    }

    private boolean checkCameraPermission() {
        if (checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 must match the code checked in onRequestPermissionsResult.
            requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    100);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // Check if the only required permission has been granted
            int i = 0;
            for (String permission : permissions) {
                if (TextUtils.equals(Manifest.permission.CAMERA, permission)) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // A refusal closes the screen with the push-down animation and tells
                        // CheckCategoryManager to skip this check.
                        finishWithAnim(1, true);
                    } else {
                        if (mCameraManager == null) {
                            mCameraManager = new CameraManager2(this);
                        }
                        addPreviewView();
                    }
                    break;
                }
                ++i;
            }
        }
    }

    private void finishWithAnim(int type, boolean skipCheck) {
        Log.e(TAG, "finishActivityWithAnim style = " + type + "skipCheck = " + skipCheck);
        // The transition is set right after finish so that it applies to this exit; type 0 sets
        // only the enter animation, type 1 adds the push-down exit, and any other type keeps the
        // default.
        finish();
        if (type == 0) {
            overridePendingTransition(R.anim.coui_zoom_fade_enter, 0);
        } else if (type == 1) {
            overridePendingTransition(R.anim.coui_zoom_fade_enter, R.anim.coui_push_down_exit);
        }
        if (skipCheck) {
            CheckCategoryManager.getInstance(getApplicationContext()).skipCheck();
        }
    }
}
