/*
 * Runs a multi-touch screen test: it shows a live count of the fingers on the screen, keeps the
 * highest count seen, and after 8 seconds opens a list dialog where the user reports the result.
 * When VersionUtils.isAboveR() is true, counts come from onTouchEvent. Otherwise they come from an
 * InputListener registered through rawInputManager while the activity is resumed. Both paths post
 * MSG_ID_RESUME (with the pointer count) or MSG_ID_RESET_COUNT to the handler, which updates
 * countView. Showing any dialog calls pauseCheck, closing it calls resumeCheck, and two
 * screenshot-related system settings are zeroed for the test and restored in onDestroy.
 */
package com.coloros.healthcheck.categories.screen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.dialog.adapter.COUIListDialogAdapter;
import com.heytap.addon.c.a_2;
import com.heytap.addon.c.b_2;
import com.heytap.addon.c.d;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItem;
import com.oplus.postmanservice.realtimediagengine.screen.R;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckCategoryManager;
import com.oplus.postmanservice.realtimediagengine.utils.AndroidVersionUtils;
import com.oplus.postmanservice.realtimediagengine.utils.SystemPropUtil;
import com.oplus.postmanservice.realtimediagengine.utils.VersionUtils;
import com.oplus.postmanservice.realtimediagengine.view.BaseActivity;
import com.oplus.postmanservice.utils.StaticHandler;

import java.lang.ref.WeakReference;

public class MultiTouchCheckActivity extends BaseActivity implements DialogInterface.OnClickListener {
    private static final String TAG = "MultiTouchCheckActivity";
    /**
     * Message ids handled by MessageHandler.dispatchMessage; any other id is ignored.
     */
    private static final int MSG_ID_DELAY_SHOW_DIALOG = 0;
    private static final int MSG_ID_RESET_COUNT = 1;
    private static final int MSG_ID_RESUME = 2;
    /**
     * Milliseconds before the result dialog opens; scheduleMessage restarts this full delay each
     * time it is called.
     */
    private static final long DELAY_SHOW_DLG_TIME = 8000L;
    /**
     * True while a dialog has paused the check; registerInputEvent does not register the listener
     * while it is true.
     */
    private boolean dialogShowing;
    /**
     * Highest nonzero pointer count seen, added to the result code; resetCount only changes the
     * display and never lowers it.
     */
    private int maxPointerCount = 0;
    private AlertDialog dialog;
    private TextView countView;
    /**
     * Values saved before the test, read with default 1 when unset, and written back by
     * restoreScreenshotSettings.
     */
    private int mSavedAreaScreenshot = 0;
    private int mSavedSmartCapture = 0;

    /**
     * Stays null when VersionUtils.isAboveR() is true; every register and unregister call checks
     * for null first.
     */
    private b_2 rawInputManager = null;
    private InputListener inputListener;

    private Handler handler = new MessageHandler(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_multi_touch_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        Log.d(TAG, "onCreate");
        updateScreenOrientation();
        super.onCreate(savedInstanceState);

        // A recreated instance finishes at once with the zoom-fade animation, so the check never
        // restarts from saved state.
        if (savedInstanceState != null) {
            finish();
            overridePendingTransition(R.anim.coui_zoom_fade_enter, 0);
            return;
        }

        if (hasNavigationBar()) {
            hideSystemBars();
        }
        countView = findViewById(R.id.multi_touch_count);
        if (countView != null) {
            countView.setText(String.valueOf(0));
        }
        // Only the older path needs the listener and rawInputManager; newer versions count in
        // onTouchEvent.
        if (!VersionUtils.isAboveR()) {
            inputListener = new InputListener(this);
            rawInputManager = b_2.a_2.a(SystemPropUtil.getService(d.a));
        }
        // Starts the 8-second countdown to the result dialog.
        scheduleMessage(MSG_ID_DELAY_SHOW_DIALOG, DELAY_SHOW_DLG_TIME);
        dialogShowing = false;

    }

    /**
     * Saves both settings, then sets both to 0 for the test.
     */
    private void updateScreenOrientation () {
        mSavedAreaScreenshot = Settings.System.getInt(getContentResolver(),"oplus_customize_screenshot_enable_area_screenshot",1);
        mSavedSmartCapture = Settings.System.getInt(getContentResolver(),"oplus_customize_smart_apperceive_screen_capture",1);
        Settings.System.putInt(getContentResolver(),"oplus_customize_screenshot_enable_area_screenshot",0);
        Settings.System.putInt(getContentResolver(),"oplus_customize_smart_apperceive_screen_capture",0);
    }

    private void restoreScreenshotSettings () {
        Settings.System.putInt(getContentResolver(),"oplus_customize_screenshot_enable_area_screenshot",mSavedAreaScreenshot);
        Settings.System.putInt(getContentResolver(),"oplus_customize_smart_apperceive_screen_capture",mSavedSmartCapture);
    }

    private boolean hasNavigationBar() {
        return checkNavigationBarSupport(this.getApplicationContext());
    }
    /**
     * Starts from the framework bool config_showNavigationBar; qemu.hw.mainkeys then overrides it.
     * A value of "1" gives false, "0" gives true, and any other value or an exception keeps the
     * config result.
     */
    private boolean checkNavigationBarSupport(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar =  false;
        if(resourceId > 0){
            hasNavigationBar = resources.getBoolean(resourceId);
        }
        try {
            String systemHasNavBar = SystemPropUtil.getProperty("qemu.hw.mainkeys");
            if ("1".equals(systemHasNavBar)) {
                hasNavigationBar = false;
            } else if ("0".equals(systemHasNavBar)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "isSupportNavigationBar Exception");
        }
        return hasNavigationBar;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!VersionUtils.isAboveR()) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        // Only pointer-class sources count. ACTION_POINTER_DOWN and ACTION_POINTER_UP carry index
        // bits, so they differ from ACTION_UP and post the count. Lifting one of three fingers
        // still reports 3, because the lifting pointer is included.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                Message message = Message.obtain();
                message.what = MSG_ID_RESUME;
                message.arg1 = event.getPointerCount();
                handler.sendMessage(message);
            } else {
                handler.sendEmptyMessage(MSG_ID_RESET_COUNT);
            }
        }
        return super.onTouchEvent(event);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Registration goes in onResume and removal in onPause, so the listener is only active
        // while the activity is in the foreground.
        if (!VersionUtils.isAboveR()) {
            registerInputEvent();
        }
        if (hasNavigationBar()) {
            hideSystemBars();
        }

        AndroidVersionUtils.updateActivity(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!VersionUtils.isAboveR()) {
            unregisterInputEvent();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        restoreScreenshotSettings();
        // Removes the pending timer so showListDialog is not run after destruction.
        if (handler.hasMessages(MSG_ID_DELAY_SHOW_DIALOG)) {
            handler.removeMessages(MSG_ID_DELAY_SHOW_DIALOG);
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

    }

    /**
     * Back opens the exit dialog instead of finishing directly.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // One listener serves both dialogs. List items arrive as positions 0 to 2, and exit dialog
        // buttons arrive as negative or neutral button values.
        dialogShowing = false;
        // 0, 1 and 2 are the list items of the result dialog
        switch (which) {
            case 0:
                this.dialog.dismiss();
                CheckItem checkItem = CheckCategoryManager.getInstance(this.getApplicationContext()).getCurrentItemResultCallback2();
                if (checkItem != null) {
                    // Result code is 5 plus the peak count, for example a peak of 4 reports 9.
                    checkItem.onResult(5 + maxPointerCount);
                }
                finish();
                overridePendingTransition(R.anim.coui_zoom_fade_enter, R.anim.coui_push_down_exit);
                break;
            case 1:
                this.dialog.dismiss();
                CheckItem checkItem2 = CheckCategoryManager.getInstance(this.getApplicationContext()).getCurrentItemResultCallback2();
                if (checkItem2 != null) {
                    // Result code is 105 plus the peak count, for example a peak of 4 reports 109.
                    checkItem2.onResult(105 + maxPointerCount);
                }
                finish();
                overridePendingTransition(R.anim.coui_zoom_fade_enter, R.anim.coui_push_down_exit);
                break;
            case 2:
                this.dialog.dismiss();
                // resumeCheck schedules the timer again, but scheduleMessage removes the pending
                // copy first, so only one timer is ever queued.
                scheduleMessage(MSG_ID_DELAY_SHOW_DIALOG, DELAY_SHOW_DLG_TIME);
                resumeCheck();
                if (hasNavigationBar()) {
                    hideSystemBars();
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialogShowing = false;
                resumeCheck();
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                // Finishes with result 1001 without reporting to the check item.
                setResult(1001);
                finish();
                break;
            default:
                Log.w(TAG, "dialog click warning,which: " + which);
                break;
        }
    }

    private void showListDialog() {
        // Guard needed because the call arrives from a delayed message that may fire while the
        // activity is finishing.
        if (!this.isFinishing() && !this.isDestroyed()) {
            // One style per list item; the string array is expected to hold three entries to
            // match.
            int[] textStyles = {R.style.boldTextStyle, R.style.boldTextStyle, R.style.boldTextStyle};

            COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(this, R.style.COUIAlertDialog_List);
            builder.a(getString(R.string.screen_multi_touch_dialog_title)).
                    a(new COUIListDialogAdapter(this, getResources().getStringArray(
                            R.array.screen_multi_touch_dialog_buttons), textStyles), this);
            // Not cancelable, so the user must pick one of the three items.
            builder.setCancelable(false);
            this.dialog = builder.show();
            dialogShowing = true;
            pauseCheck();
        } else {
            Log.e(TAG, "activity is not available, do not start the dialog");
        }
    }
    private void showExitDialog() {
        // Cancelable, unlike the result dialog; cancelling resumes the check through the listener
        // below.
        new COUIAlertDialogBuilder(this, R.style.COUIAlertDialog_Bottom).d(R.string.exit_check, this)
                .c(R.string.cancel, this)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialogShowing = false;
                        resumeCheck();
                    }
                }).show();
        dialogShowing = true;
        pauseCheck();
    }
    private void scheduleMessage(int what, long delayTime) {
        // Removing first keeps at most one message of this id queued and restarts the full delay.
        if (handler.hasMessages(what)) {
            handler.removeMessages(what);
        }
        handler.sendEmptyMessageDelayed(what, delayTime);
    }

    private void registerInputEvent() {
        Log.d(TAG, "registerInputEvent");
        // The displayed count shows 0 on every registration, even if registration is then skipped.
        resetCount();
        if (!dialogShowing && rawInputManager != null) {
            try {
                Log.d(TAG, "registerInputEvent start");
                // Tries b first and falls back to a only if b throws RemoteException; a second
                // failure is only logged.
                rawInputManager.b(inputListener);
            } catch (RemoteException e1) {
                Log.e(TAG, "registerRawInputEvent Failed! e1=" + e1.toString());
                try {
                    rawInputManager.a(inputListener);
                } catch (RemoteException e2) {
                    Log.e(TAG, "registerInputEvent Failed! e2=" + e2.toString());
                }
            }
        }
    }
    private void unregisterInputEvent() {
        if (rawInputManager != null){
            try {
                Log.d(TAG, "unregisterInputEvent");
                rawInputManager.c(inputListener);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }
    private void resumeCheck(){
        Log.d(TAG, "MultiTouchCheck resumeCheck");
        // Restarts the full 8-second timer, not the remaining time.
        scheduleMessage(MSG_ID_DELAY_SHOW_DIALOG, DELAY_SHOW_DLG_TIME);
        if (!VersionUtils.isAboveR()) {
            registerInputEvent();
        }
    }
    private void pauseCheck(){
        Log.d(TAG, "MultiTouchCheck pauseCheck");
        // Stops the timer and the listener so no dialog or count change happens while a dialog is
        // up.
        if (handler.hasMessages(MSG_ID_DELAY_SHOW_DIALOG)) {
            handler.removeMessages(MSG_ID_DELAY_SHOW_DIALOG);
        }
        if (!VersionUtils.isAboveR()) {
            unregisterInputEvent();
        }
    }
    private static class MessageHandler extends StaticHandler {

        public MessageHandler(MultiTouchCheckActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg, Object target) {
            // The StaticHandler base supplies the target activity, which is cast back here.
            dispatchMessage(msg, (MultiTouchCheckActivity) target);
        }

        public void dispatchMessage(Message msg, MultiTouchCheckActivity activity) {
            if (msg.what == MSG_ID_DELAY_SHOW_DIALOG) {
                activity.showListDialog();
            } else if (msg.what == MSG_ID_RESET_COUNT) {
                activity.resetCount();
            } else if (msg.what == MSG_ID_RESUME) {
                activity.updateCount(msg.arg1);
            }
        }
    }
    private static class InputListener extends a_2.a_3 {
        /**
         * Holds the activity only weakly, so events that arrive after it is gone are dropped.
         */
        protected WeakReference<MultiTouchCheckActivity> activityRef;

        InputListener(MultiTouchCheckActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void a(InputEvent inputEvent) {
            Log.d(TAG, "onInputEvent");
            if (inputEvent instanceof MotionEvent) {
                // Applies the same filtering as onTouchEvent but posts through the activity's
                // handler.
                if ((inputEvent.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
                    MotionEvent motionEvent = (MotionEvent)inputEvent;
                    if (motionEvent.getAction() != MotionEvent.ACTION_UP && motionEvent.getAction() != MotionEvent.ACTION_CANCEL) {
                        Message message = Message.obtain();
                        message.what = MSG_ID_RESUME;
                        message.arg1 = motionEvent.getPointerCount();
                        MultiTouchCheckActivity activity = activityRef.get();
                        if (activity != null) {
                            activity.handler.sendMessage(message);
                        }
                    } else {
                        MultiTouchCheckActivity activity = activityRef.get();
                        if (activity != null) {
                            activity.handler.sendEmptyMessage(MSG_ID_RESET_COUNT);
                        }
                    }
                }
            }
        }
    }
    private void updateCount(int arg1) {
        if (countView != null) {
            countView.setText(String.valueOf(arg1));
            // A zero only updates the text and never touches maxPointerCount; the maximum is also
            // not tracked when countView is null.
            if (arg1 == 0) {
                return;
            }
            if (arg1 > maxPointerCount) {
                maxPointerCount = arg1;
            }
        }
    }
    private void resetCount() {
        updateCount(0);
    }

}
