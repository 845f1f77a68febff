/*
 * Runs an interactive multi-touch test that shows how many pointers are on the screen and, 8
 * seconds after start or resume, asks the user to judge the result. Touches reach the activity
 * through onTouchEvent and, when inputService is set, through InputReceiver. Both become handler
 * messages: what 2 shows a pointer count, 1 resets it and 0 opens the result dialog. The chosen
 * result goes to MultiTouchCheckController before the activity finishes. dialogShowing, pauseCheck
 * and resumeCheck keep the timer and input registration stopped while a dialog is up, and two
 * screenshot settings are off from onCreate until onDestroy.
 */
package com.oplus.postmanservice.touchscreen.realtime.multitouch;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IOplusExInputCallBack;
import android.os.IOplusExService;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oplus.postmanservice.android.api.PluginActivityAnimUtils;
import com.oplus.postmanservice.android.api.PluginThemeUtils;
import com.oplus.postmanservice.baseview.activity.BaseActivity;
import com.oplus.postmanservice.common.constant.Constants;
import com.oplus.postmanservice.common.utils.StaticHandler;
import com.oplus.postmanservice.common.utils.WindowUtil;
import com.oplus.postmanservice.common.view.AlertDialogWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detectrepair.common.R;

import java.lang.ref.WeakReference;

public class MultiTouchCheckActivity extends BaseActivity implements DialogInterface.OnClickListener {
    /**
     * Delay in ms before the result dialog (message 0) appears.
     */
    private static final long MSG_SHOW_MULTITOUCH_DIALOG_DELAY = 8000;
    private static final String TAG = "MultiTouchCheckActivity";
    /**
     * Bundle key for the uiMode at save time, which onCreate compares after recreation.
     */
    private static final String UI_MODE_ID = "UI_MODE";
    /**
     * Highest nonzero count seen; it is updated only by setMultiCount and only while countLabel
     * exists.
     */
    public int maxCount;
    public TextView countLabel;
    /**
     * True while the exit or result dialog is up; registerInputEvent checks it so that input is
     * not registered under a dialog.
     */
    public boolean dialogShowing;
    public AlertDialogWrapper dialog;
    /**
     * Values read in disableScreenshotSettings and written back by restoreScreenshotSettings; they
     * stay 0 until the first read.
     */
    public int savedAreaScreenshot = 0;
    public int savedScreenCapture = 0;
    /**
     * Remote input service; while it is null, registerInputEvent and unregisterInputEvent do
     * nothing and only onTouchEvent feeds the count.
     */
    public IOplusExService inputService = null;
    public InputReceiver inputReceiver;
    public Handler handler;

    public MultiTouchCheckActivity() {
        this.handler = new MyHandler(this);
        this.maxCount = 0;
    }

    /**
     * Removes the pending result-dialog message and drops input registration, so neither fires
     * while a dialog is open.
     */
    private void pauseCheck() {
        Log.d(TAG, "MultiTouchCheck pauseCheck");
        if (this.handler.hasMessages(0)) {
            this.handler.removeMessages(0);
        }
        unregisterInputEvent();
    }

    /**
     * Restarts the full 8000 ms wait for the result dialog and re-registers input, which also
     * resets the shown count to 0.
     */
    private void resumeCheck() {
        Log.d(TAG, "MultiTouchCheck resumeCheck");
        sendDelayedMessage(0, MSG_SHOW_MULTITOUCH_DIALOG_DELAY);
        registerInputEvent();
    }

    public final void disableScreenshotSettings() {
        // Each setting is read with a default of 1 when absent, then both are forced to 0 for the
        // test; onDestroy writes the saved values back.
        this.savedAreaScreenshot = Settings.System.getInt(this.getContentResolver(), "oplus_customize_screenshot_enable_area_screenshot", 1);
        this.savedScreenCapture = Settings.System.getInt(this.getContentResolver(), "oplus_customize_smart_apperceive_screen_capture", 1);
        Settings.System.putInt(this.getContentResolver(), "oplus_customize_screenshot_enable_area_screenshot", 0);
        Settings.System.putInt(this.getContentResolver(), "oplus_customize_smart_apperceive_screen_capture", 0);
    }

    public final void hideNavBarIfSupported() {
        if (WindowUtil.isSupportNavigationBar(this)) {
            this.unregisterFoldingScreenObserver();
        }
    }

    public final void registerInputEvent() {
        Log.d(TAG, "registerInputEvent");
        // The reset happens before the dialogShowing check, so the count returns to 0 even when
        // registration is skipped.
        this.resetCount();

        if (dialogShowing) {
            return;
        }
        if (this.inputService != null) {
            try {
                Log.d(TAG, "registerInputEvent start");
                // Raw registration is tried first. If that call throws, the plain
                // registerInputEvent is tried with the same receiver, and a second failure is only
                // logged.
                this.inputService.registerRawInputEvent(this.inputReceiver);
            } catch (RemoteException e1) {
                Log.e(TAG, "registerRawInputEvent Failed! e1=" + e1.toString());
                try {
                    this.inputService.registerInputEvent(this.inputReceiver);
                } catch (RemoteException e2) {
                    Log.e(TAG, "registerInputEvent Failed! e2=" + e2.toString());
                }
            }
        }
    }

    public final void resetCount() {
        this.setMultiCount(0);
    }

    public final void restoreScreenshotSettings() {
        Settings.System.putInt(this.getContentResolver(), "oplus_customize_screenshot_enable_area_screenshot", this.savedAreaScreenshot);
        Settings.System.putInt(this.getContentResolver(), "oplus_customize_smart_apperceive_screen_capture", this.savedScreenCapture);
    }

    /**
     * Drops any pending message with the same what before queuing, so at most one is pending and
     * each call restarts the delay; for example, two calls 3 s apart make the dialog appear 8 s
     * after the second.
     */
    public final void sendDelayedMessage(int what, long delay) {
        if (this.handler.hasMessages(what)) {
            this.handler.removeMessages(what);
        }
        this.handler.sendEmptyMessageDelayed(what, delay);
    }

    public final void setMultiCount(int count) {
        if (this.countLabel != null) {
            this.countLabel.setText(String.valueOf(count));
            Log.i(TAG, "setMultiCount: show count = " + count);
            // A count of 0 comes from resets and is excluded; for example, counts 2, 5, 3 leave
            // maxCount at 5.
            if (count != 0 && count > this.maxCount) {
                this.maxCount = count;
            }
        }
    }

    /**
     * Both buttons route to onClick: neutral exits the test and negative continues it. Cancelling
     * with back or an outside touch clears dialogShowing and resumes the check through the cancel
     * listener.
     */
    public final void showExitDialog() {
        AlertDialog dialog = new COUIAlertDialogBuilder(this, com.support.dialog.R.style.COUIAlertDialog_Bottom)
                .setTitle(R.string.exit_check_diaglog_title)
                .setMessage(R.string.exit_check_dialog_message)
                .setNeutralButton(R.string.exit_check_dialog_btn_exit, this)
                .setNegativeButton(R.string.exit_check_dialog_btn_continue, this)
                .setCancelable(true)
                .setOnCancelListener(cancelledDialog -> {
                    dialogShowing = false;
                    resumeCheck();
                }).create();
        dialog.show();
        // button2 is the negative (continue) button; its text is tinted with the theme primary
        // color after show, because the view only exists once the dialog is shown.
        Button negativeButton = dialog.findViewById(android.R.id.button2);
        negativeButton.setTextColor(PluginThemeUtils.getCouiColorPrimary(this, com.support.appcompat.R.attr.couiColorPrimary));
        dialogShowing = true;
        pauseCheck();
    }

    /**
     * Result dialog opened by handler message 0; its list items arrive in onClick as positions 0,
     * 1 and 2. It cannot be cancelled, so the user must pick one of them.
     */
    public final void showMultiTouchDialog() {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder();
        this.dialog = builder.setTitle(com.oplus.postmanservice.touchscreen.R.string.screen_multi_touch_dialog_title)
                .setAdapter(this.getResources().getStringArray(com.oplus.postmanservice.touchscreen.R.array.screen_multi_touch_dialog_buttons))
                .setOnClickListener(this)
                .setHideSystemBar(true)
                .setCancelable(false)
                .build();

        this.dialog.showDialog();

        dialogShowing = true;
        pauseCheck();
    }

    /**
     * Only the unregister call is used, whichever registration path succeeded; errors are logged
     * and ignored.
     */
    public final void unregisterInputEvent() {
        if (this.inputService == null) {
            return;
        }

        try {
            Log.d(TAG, "unregisterInputEvent");
            this.inputService.unregisterInputEvent(this.inputReceiver);
        } catch (RemoteException remoteException) {
            Log.e(TAG, "unregisterInputEvent error:" + remoteException.getMessage());
        }
    }

    @Override
    public void updateNavigationIconTint() {
        this.showExitDialog();
    }

    @Override
    public void onBackPressed() {
        this.showExitDialog();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialogShowing = false;
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL: {
                // Exit returns Constants.RESULT_CODE_ACTIVITY_CHECK_EXIT to the caller without
                // reporting a diagnosis.
                this.setResult(Constants.RESULT_CODE_ACTIVITY_CHECK_EXIT);
                this.finish();
                return;
            }
            // Position 0 reports NORMAL and position 1 reports ABNORMAL, each through
            // MultiTouchCheckController, then the activity finishes with the normal exit
            // animation.
            case 0: {
                this.dialog.dismissDialog();
                MultiTouchCheckController.INSTANCE.reportResult(DiagnosisResult.NORMAL.getCodeInt());
                this.finish();
                PluginActivityAnimUtils.normalExitAnim(this);
                return;
            }
            case 1: {
                this.dialog.dismissDialog();
                MultiTouchCheckController.INSTANCE.reportResult(DiagnosisResult.ABNORMAL.getCodeInt());
                this.finish();
                PluginActivityAnimUtils.normalExitAnim(this);
                return;
            }
            // Position 2 closes the result dialog and restarts the 8 s wait and input
            // registration, so the test runs again.
            case 2: {
                this.dialog.dismissDialog();
                this.sendDelayedMessage(0, MSG_SHOW_MULTITOUCH_DIALOG_DELAY);
                this.resumeCheck();
                if (!WindowUtil.isSupportNavigationBar(this)) {
                    return;
                }
                this.unregisterFoldingScreenObserver();
                return;
            }
            // Continue in the exit dialog resumes the check with a fresh timer and count.
            case DialogInterface.BUTTON_NEGATIVE: {
                dialogShowing = false;
                this.resumeCheck();
                return;
            }
            default: {
                Log.w(TAG, "dialog click warning,which: " + which);
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // Called before super.onCreate, so both settings are already off when the layout appears.
        this.disableScreenshotSettings();
        super.onCreate(savedInstanceState);
        COUIThemeOverlay.h().a(this);
        PluginThemeUtils.applyThemeOverlays(this);
        this.setContentView(com.oplus.postmanservice.touchscreen.R.layout.activity_multi_touch_layout);
        int nightModeFlags = this.getResources().getConfiguration().uiMode;
        // Recreation with an unchanged uiMode ends the test: a saved uiMode equal to the current
        // one finishes with the abnormal exit animation. A night-mode switch changes uiMode and
        // lets the test continue.
        if (savedInstanceState != null && nightModeFlags == savedInstanceState.getInt(MultiTouchCheckActivity.UI_MODE_ID, 0)) {
            this.finish();
            PluginActivityAnimUtils.abnormalExitAnim(this);
            return;
        }
        if (WindowUtil.isSupportNavigationBar(this)) {
            this.unregisterFoldingScreenObserver();
        }
        this.countLabel = this.findViewById(com.oplus.postmanservice.touchscreen.R.id.multi_touch_count);
        if (this.countLabel != null) {
            this.countLabel.setText(String.valueOf(0));
        }
        // Starts the first 8000 ms countdown to the result dialog; no input registration happens
        // here, so counting relies on onTouchEvent until resumeCheck runs.
        this.sendDelayedMessage(0, MSG_SHOW_MULTITOUCH_DIALOG_DELAY);
        dialogShowing = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Writes the saved screenshot values back and drops any pending message 0, so the result
        // dialog is not opened after destruction.
        this.restoreScreenshotSettings();
        if (this.handler.hasMessages(0)) {
            this.handler.removeMessages(0);
        }
        if (this.dialog != null) {
            this.dialog.dismissDialog();
            this.dialog = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!WindowUtil.isSupportNavigationBar(this)) {
            return;
        }
        this.unregisterFoldingScreenObserver();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putInt(MultiTouchCheckActivity.UI_MODE_ID, this.getResources().getConfiguration().uiMode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both overloads store uiMode, so the check in onCreate works whichever overload the
        // framework calls.
        super.onSaveInstanceState(outState);
        outState.putInt(MultiTouchCheckActivity.UI_MODE_ID, this.getResources().getConfiguration().uiMode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getAction();
        int actionMask = e.getActionMasked();
        // Sources other than pointers are logged and passed on to super without counting.
        if ((e.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            Log.d(TAG, "onTouchEvent: action = " + MotionEvent.actionToString(action) + ",actionMask:" + MotionEvent.actionToString(actionMask));
            // Any event other than up or cancel sends the current pointer count as message 2; up
            // or cancel schedules a reset.
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                Message msg = Message.obtain();
                msg.what = 2;
                // On ACTION_POINTER_UP the lifting pointer is still included in getPointerCount,
                // so one is subtracted: with three fingers down and one lifting, the label shows
                // 2.
                if (actionMask == MotionEvent.ACTION_POINTER_UP) {
                    msg.arg1 = e.getPointerCount() - 1;
                } else {
                    msg.arg1 = e.getPointerCount();
                }
                this.handler.sendMessage(msg);
            } else {
                // Message 1 brings the count back to 0 30 ms after the last finger lifts or the
                // gesture is cancelled.
                this.handler.sendEmptyMessageDelayed(1, 30);
            }

        } else {
            Log.w(TAG, "onTouchEvent: invalid action = " + action);
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        if (this.handler != null) {
            // Runs hideNavBarIfSupported 200 ms after resume rather than immediately.
            handler.postDelayed(this::hideNavBarIfSupported, 200);
        }
    }

    /**
     * Maps message codes to owner calls: 0 shows the result dialog, 1 resets the count and 2 shows
     * msg.arg1; other codes are ignored.
     */
    public static class MyHandler extends StaticHandler<MultiTouchCheckActivity> {
        public MyHandler(MultiTouchCheckActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg, MultiTouchCheckActivity owner) {
            switch (msg.what) {
                case 0:
                    owner.showMultiTouchDialog();
                    break;
                case 1:
                    owner.resetCount();
                    break;
                case 2:
                    int count = msg.arg1;
                    owner.setMultiCount(count);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Callback for the remote input service; it forwards counts through the activity's handler
     * instead of touching views. activityRef must be set before events arrive, and a cleared
     * reference drops the event.
     */
    public static class InputReceiver extends IOplusExInputCallBack.Stub {
        public WeakReference<MultiTouchCheckActivity> activityRef;

        public void onInputEvent(InputEvent e) {
            Log.d(TAG, "onInputEvent");
            if (!(e instanceof MotionEvent)) {
                return;
            }
            // Only pointer-class sources are counted, the same filter onTouchEvent uses.
            if ((e.getSource() & InputDevice.SOURCE_CLASS_POINTER) == 0) {
                return;
            }
            MotionEvent event = (MotionEvent) e;
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                MultiTouchCheckActivity activity = activityRef.get();
                if (activity != null) {
                    activity.handler.sendEmptyMessage(1);
                }
            } else {
                Message msg = Message.obtain();
                msg.what = 2;
                // Unlike onTouchEvent, no pointer is subtracted on ACTION_POINTER_UP, and the
                // reset on up or cancel is sent without the 30 ms delay.
                msg.arg1 = event.getPointerCount();
                MultiTouchCheckActivity activity = activityRef.get();
                if (activity != null) {
                    activity.handler.sendMessage(msg);
                }
            }
        }
    }
}
