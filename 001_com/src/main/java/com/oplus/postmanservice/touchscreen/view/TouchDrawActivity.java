/*
 * Runs a full-screen touch-screen drawing check. While visible, the activity hides the system
 * bars, extends into the cutout, blocks back gestures, and turns on the system show-touches and
 * pointer-location overlays. It then waits for the BlockView to report every block colored, sends
 * NORMAL to the TouchDrawController singleton and finishes. Key code 25 instead opens a selection
 * dialog whose items report ABNORMAL, report -1 as a skip, or cancel back to drawing. The
 * needShowTouch and needShowPointer flags, set on start, record which overlays this activity
 * turned on, so that only those are turned off on stop, before the dialog and on destroy.
 */
package com.oplus.postmanservice.touchscreen.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oplus.os.OplusBuild;
import com.oplus.postmanservice.android.api.PluginThemeUtils;
import com.oplus.postmanservice.baseview.activity.BaseActivity;
import com.oplus.postmanservice.common.constant.Constants;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.view.AlertDialogWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.touchscreen.R;
import com.oplus.view.OplusWindowAttributesManager;

import java.lang.reflect.Method;
import java.util.Collections;

public class TouchDrawActivity extends BaseActivity implements DialogInterface.OnClickListener, BlockView.OnBlocksColoredListener {
    private static final String TAG = "TouchDrawActivity";
    /**
     * Item list used when DetectFilter reports the after-repair state; onClick remaps the second
     * entry of this list to the cancel branch.
     */
    public static final int afterRepairItemsRes = R.array.afterrpair_touchscreen_dialog_item;
    public static final int itemsRes = R.array.touchscreen_dialog_item;
    /**
     * Latches on the first onBlocksColored, so NORMAL is reported and finishTest runs only once
     * even if the listener fires again.
     */
    public boolean allBlocksColored;
    /**
     * Holds the selection dialog while it is up; the cancel branch of onClick sets it back to null
     * so the dialog can be shown again.
     */
    public AlertDialogWrapper dialogWrapper;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean needShowPointer;
    /**
     * True only when showTouchAndPointer found the setting not equal to 1 and switched it on.
     */
    public boolean needShowTouch;
    public Point screenSize;
    /**
     * Posted to the main-thread handler from onKeyDown; the null check stops repeated key presses
     * from stacking a second dialog on one that is already open.
     */
    public final Runnable showDialogRunnable = new Runnable() {
        @Override
        public void run() {
            if (TouchDrawActivity.this.dialogWrapper != null) {
                return;
            }
            TouchDrawActivity.this.showDrawSelectDialog();
        }
    };
    public TextView touchText;
    public WindowManager windowManager;

    /**
     * Bottom-sheet exit prompt. The neutral button ends the check through onExitConfirmed; the
     * negative button has no listener, so it only closes the dialog and drawing continues.
     */
    private void showExitConfirmDialog() {
        AlertDialog exitDialog = new COUIAlertDialogBuilder(this, com.support.dialog.R.style.COUIAlertDialog_Bottom)
                .setTitle(com.oplus.postmanservice.detectrepair.common.R.string.exit_check_diaglog_title)
                .setMessage(com.oplus.postmanservice.detectrepair.common.R.string.exit_check_dialog_message)
                .setNeutralButton(com.oplus.postmanservice.detectrepair.common.R.string.exit_check_dialog_btn_exit,
                        (dialog, which) -> TouchDrawActivity.this.onExitConfirmed(dialog, which))
                .setNegativeButton(com.oplus.postmanservice.detectrepair.common.R.string.exit_check_dialog_btn_continue, null)
                .setCancelable(true)
                .create();
        // The button is recolored only after show(), because it is looked up from the shown
        // dialog; android.R.id.button2 is the negative (continue) button.
        exitDialog.show();
        ((Button) exitDialog.findViewById(android.R.id.button2))
                .setTextColor(PluginThemeUtils.getCouiColorPrimary(this, com.support.appcompat.R.attr.couiColorPrimary));
    }

    /**
     * Reports the exit with its own result code to the caller that used startActivityForResult;
     * nothing is sent to TouchDrawController on this path.
     */
    public final void onExitConfirmed(DialogInterface dialog, int which) {
        setResult(Constants.RESULT_CODE_ACTIVITY_CHECK_EXIT);
        finish();
    }

    public void finishTest() {
        Log.i(TAG, "finishTest");
        if (this.dialogWrapper != null) {
            this.dialogWrapper.dismissDialog();
        }
        finish();
    }

    /**
     * Writes 0 only for the overlays that showTouchAndPointer switched on, so a user who already
     * had them enabled keeps them. The flags are not cleared here, so later calls write 0 again.
     */
    public final void hideTouchAndPointer() {
        Log.i(TAG, "hideTouchAndPointer");
        if (this.needShowTouch) {
            Log.i(TAG, "hideTouchAndPointer: setHideTouch = " + Settings.System.putInt(getContentResolver(), Settings.System.SHOW_TOUCHES, 0));
        }
        if (this.needShowPointer) {
            Log.i(TAG, "hideTouchAndPointer: setHidePointer = " + Settings.System.putInt(getContentResolver(), Settings.System.POINTER_LOCATION, 0));
        }
    }

    /**
     * Re-reads the real display size after a configuration change and moves the hint text down to
     * two thirds of the height; for example, a display 2400 pixels tall gives a top padding of
     * 1600.
     */
    public final void refreshView() {
        Log.i(TAG, "refreshView");
        DisplayMetrics dm = new DisplayMetrics();
        this.windowManager.getDefaultDisplay().getRealMetrics(dm);
        Point point = this.screenSize;
        point.x = dm.widthPixels;
        point.y = dm.heightPixels;
        Log.i(TAG, "refreshView: x = " + this.screenSize.x + ", y = " + this.screenSize.y);

        if (this.touchText != null) {
            this.touchText.setPadding(0, (this.screenSize.y * 2) / 3, 0, 0);
        }
    }

    /**
     * Keeps system back gestures from taking strokes drawn near the edges. SDK version 27 or
     * higher with sub-version 19 or higher calls the OS API directly, any other version of 26 or
     * higher goes through reflection and only logs a failure, and every version then excludes the
     * whole display rectangle from system gestures.
     */
    public final void setDisableGesture(Window window) {
        Log.i(TAG, "setDisableGesture");
        int sdkInt = OplusBuild.VERSION.SDK_VERSION;
        if (sdkInt >= 27 && OplusBuild.VERSION.SDK_SUB_VERSION >= 19) {
            Log.i(TAG, "setDisableGesture: sdk version greater or equal to OS_13_1");
            OplusWindowAttributesManager.setBackGestureRestriction(window, 1);
        } else if (sdkInt >= 26) {
            Log.i(TAG, "setDisableGesture: sdk version greater or equal to OS_13_0");
            // The method is looked up reflectively on this OS version
            try {
                Class<?> cls = Class.forName("com.oplus.view.OplusWindowAttributesManager");
                Method method = cls.getMethod("setBackGestureRestriction", Window.class, Integer.TYPE);
                // Method.invoke ignores the receiver argument for a static method, so passing the
                // class works; 1 is the same restriction value used by the direct call.
                method.invoke(cls, window, 1);
            } catch (Exception e) {
                Log.e(TAG, "setDisableGesture: exception = " + e.getMessage());
            }
        }
        getWindow().setSystemGestureExclusionRects(Collections.singletonList(new Rect(0, 0, getDisplay().getWidth(), getDisplay().getHeight())));
    }

    /**
     * Hides the action bar, requests immersive-sticky fullscreen with hidden navigation, and adds
     * window flags that keep the screen on and turn it on.
     */
    public final void setFullScreen() {
        Log.i(TAG, "setFullScreen");
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        // This is reapplied from onPostCreate and onRestart as well as onCreate.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Drawing extends into the cutout.
        attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        attrs.systemUiVisibility = 2050;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * Turns the overlays off before asking for a verdict, and builds the dialog only while the
     * activity is alive. The item array depends on the after-repair state, and because the dialog
     * cannot be cancelled the user must pick an item, whose index arrives in onClick.
     */
    public final void showDrawSelectDialog() {
        Log.i(TAG, "showDrawSelectDialog");
        hideTouchAndPointer();
        if (!isFinishing() && !isDestroyed()) {
            boolean afterRepairState = DetectFilter.getAfterRepairState();
            Log.i(TAG, "showDrawSelectDialog: dialog is showing");
            AlertDialogWrapper build = new AlertDialogWrapper.Builder().setTitle(R.string.item_screen_touch_title_text).setCancelable(false).setAdapter(getResources().getStringArray(afterRepairState ? afterRepairItemsRes : itemsRes)).setHideSystemBar(true).setOnClickListener(this).build();
            this.dialogWrapper = build;
            build.showDialog();
            return;
        }
        Log.e(TAG, "activity is not available, do not start the dialog");
    }

    /**
     * Compares each setting to 1 and switches it on only if it was not already 1, recording that
     * choice in needShowTouch and needShowPointer. For example, SHOW_TOUCHES 0 and
     * POINTER_LOCATION 1 give needShowTouch true and needShowPointer false, so hiding later resets
     * only SHOW_TOUCHES. An exception is logged, and any flag not yet assigned keeps its previous
     * value.
     */
    public final void showTouchAndPointer() {
        Log.i(TAG, "showTouchAndPointer");
        try {
            int showTouchValue = Settings.System.getInt(getContentResolver(), Settings.System.SHOW_TOUCHES, 0);
            boolean showPointer = false;
            this.needShowTouch = 1 != showTouchValue;
            Log.i(TAG, "showTouchAndPointer: showTouchValue = " + showTouchValue + ", isNeedShowTouch = " + this.needShowTouch);
            if (this.needShowTouch) {
                Log.i(TAG, "showTouchAndPointer: setShowTouch = " + Settings.System.putInt(getContentResolver(), Settings.System.SHOW_TOUCHES, 1));
            }
            int pointerValue = Settings.System.getInt(getContentResolver(), Settings.System.POINTER_LOCATION, 0);
            if (1 != pointerValue) {
                showPointer = true;
            }
            this.needShowPointer = showPointer;
            Log.i(TAG, "showTouchAndPointer: pointerValue = " + pointerValue + ", isNeedShowPointer = " + this.needShowPointer);
            if (this.needShowPointer) {
                Log.i(TAG, "showTouchAndPointer: setShowPointer = " + Settings.System.putInt(getContentResolver(), Settings.System.POINTER_LOCATION, 1));
            }
        } catch (Exception e) {
            Log.e(TAG, "showTouchAndPointer: exception = " + e.getMessage());
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.i(TAG, "onAttachedToWindow");
        // Applies the back-gesture restriction and the exclusion rectangle to this activity's
        // window each time it is attached.
        setDisableGesture(getWindow());
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        // Back never finishes the activity directly; it always goes through the confirmation
        // dialog.
        showExitConfirmDialog();
    }

    @Override
    public void onBlocksColored() {
        Log.i(TAG, "onAllBlocksColored");
        if (!this.allBlocksColored) {
            this.allBlocksColored = true;
            Log.i(TAG, "onAllBlocksColored: setResult NORMAL");
            // NORMAL goes to whichever callback the controller currently holds; finishTest then
            // closes any open dialog and the activity.
            TouchDrawController.getInstance().notifyResult(DiagnosisResult.NORMAL.getCodeInt());
            finishTest();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // In the after-repair state, index 1 is remapped to 2, so tapping the second item cancels
        // instead of skipping; index 0 means ABNORMAL in both states.
        if (DetectFilter.getAfterRepairState() && which == 1) {
            which = 2;
        }
        if (which == 0) {
            //异常确认
            Log.i(TAG, "onClick: ABNORMAL");
            TouchDrawController.getInstance().notifyResult(DiagnosisResult.ABNORMAL.getCodeInt());
            this.dialogWrapper.dismissDialog();
            finishTest();
        } else if (which == 1) {
            //跳过手动
            Log.i(TAG, "onClick: SKIP");
            // -1 matches neither NORMAL nor ABNORMAL, and it is how a skip reaches the
            // controller's callback.
            TouchDrawController.getInstance().notifyResult(-1);
            this.dialogWrapper.dismissDialog();
            finishTest();
        } else if (which != 2) {
            Log.e(TAG, "onClick: value error");
        } else {
            //取消
            Log.i(TAG, "onClick: CANCEL");
            this.dialogWrapper.dismissDialog();
            // Clearing the field lets the next key 25 press show the dialog again, and the
            // overlays that showDrawSelectDialog turned off are switched back on for more drawing.
            this.dialogWrapper = null;
            showTouchAndPointer();
        }
    }

    @Override
    public void updateNavigationIconTint() {
        // Leads to the same exit confirmation as onBackPressed.
        Log.i(TAG, "backPressed");
        showExitConfirmDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "onConfigurationChanged");
        refreshView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        COUIThemeOverlay.h().a(this);
        PluginThemeUtils.applyThemeOverlays(this);
        setFullScreen();
        // screenSize must exist before the padding below or refreshView reads it; real metrics
        // give the full display size.
        this.screenSize = new Point();
        DisplayMetrics dm = new DisplayMetrics();
        this.windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        this.windowManager.getDefaultDisplay().getRealMetrics(dm);
        Point point = this.screenSize;
        point.x = dm.widthPixels;
        point.y = dm.heightPixels;
        setContentView(R.layout.activity_touch_draw);
        this.touchText = findViewById(R.id.touch_text);
        ((BlockView) findViewById(R.id.bv)).setOnBlocksColoredListener(this);
        if (this.touchText != null) {
            this.touchText.setPadding(0, (this.screenSize.y * 2) / 3, 0, 0);
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Resets the overlays and dismisses any open dialog before the activity is torn down.
        hideTouchAndPointer();
        if (this.dialogWrapper != null) {
            this.dialogWrapper.dismissDialog();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyDown: " + event.getKeyCode());
        // Key code 4 is only logged and falls through to default handling; key code 25 is consumed
        // by returning true and posts the dialog runnable instead.
        if (event.getKeyCode() == 4) {
            Log.i(TAG, "onKeyDown: KEYCODE_BACK");
        } else if (event.getKeyCode() == 25) {
            this.handler.post(this.showDialogRunnable);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.i(TAG, "onPostCreate");
        setFullScreen();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.i(TAG, "onRestart");
        setFullScreen();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
        // The overlays are on only between onStart and onStop, so leaving the screen restores the
        // user's earlier settings.
        showTouchAndPointer();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
        hideTouchAndPointer();
    }
}
