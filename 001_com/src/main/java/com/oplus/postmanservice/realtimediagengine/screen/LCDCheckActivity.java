/*
 * Full-screen activity that runs the screen pattern test and collects the user's verdict. onCreate
 * reads extra_check_type and hands it to LCDCheckView. When the sequence ends, onLCDCheckFinish
 * shows a list dialog, and its choices come back through onClick. Pass and fail are reported to
 * the item returned by CheckCategoryManager.getCurrentItemResultCallback. Back-press pauses the
 * cycle and opens an exit dialog whose buttons are handled by the same onClick.
 */
package com.oplus.postmanservice.realtimediagengine.screen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.dialog.adapter.COUIListDialogAdapter;
import com.oplus.postmanservice.realtimediagengine.R;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItem;
import com.oplus.postmanservice.realtimediagengine.diagnosis.checkitem.CheckItemResult;
import com.oplus.postmanservice.realtimediagengine.taskmanager.CheckCategoryManager;
import com.oplus.postmanservice.realtimediagengine.utils.AndroidVersionUtils;
import com.oplus.postmanservice.realtimediagengine.utils.SystemPropUtil;
import com.oplus.postmanservice.realtimediagengine.view.BaseActivity;

/**
 * @Description 屏幕-彩屏、灰阶检测
 */

public class LCDCheckActivity extends BaseActivity implements DialogInterface.OnClickListener,
        LCDCheckView.OnFinishListener {

    private static final String TAG = "LCDCheckActivity";
    private LCDCheckView checkView;

    /**
     * Either 0 or 1, taken from the launching intent; it selects both the pattern sequence in
     * LCDCheckView and the strings of the result dialog.
     */
    private int checkType;

    // 检测结束时弹出的结果选择框
    private AlertDialog dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lcd_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate+++");
        setupFullscreen();

        // A recreated instance (saved state present) is finished with a zoom-fade enter animation;
        // the setup below still executes for it.
        if (savedInstanceState != null) {
            finish();
            overridePendingTransition(R.anim.coui_zoom_fade_enter, 0);
        }

        if (isNavigationBarPresent()) {
            hideSystemBars();
        }

        final Intent intent = getIntent();
        // Defaults to 0 when the extra is missing, so an intent without it runs the type 0
        // sequence and dialog.
        checkType = intent.getIntExtra("extra_check_type", 0);
        checkView = findViewById(R.id.lcd_check_view);
        if (checkView != null) {
            checkView.startCheck(checkType, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the navigation-bar hiding from onCreate each time the activity returns to the
        // foreground.
        if (isNavigationBarPresent()) {
            hideSystemBars();
        }
        AndroidVersionUtils.adjustForDevice(this);
    }

    @Override
    public void onBackPressed() {
        // Pauses the pattern cycle before the exit dialog appears, so the pattern does not advance
        // behind it. super.onBackPressed is never called, so back alone does not close the
        // activity.
        updateScreenOrientation();
        new COUIAlertDialogBuilder(this, R.style.COUIAlertDialog_Bottom)
                .d(R.string.exit_check, this)
                .c(R.string.cancel, this)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Cancelling the dialog resumes the cycle, the same as the BUTTON_NEGATIVE
                    // branch in onClick.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        resumeCheck();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses a still-showing result dialog so its window does not outlive the activity.
        // Clearing checkView turns later resumeCheck and continue calls into no-ops.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        checkView = null;
    }

    @Override
    public void onLCDCheckFinish() {
        // Guarded because this callback is posted from the view's handler and can arrive after the
        // activity began finishing, when no dialog should be shown.
        if (!isFinishing() && !isDestroyed()) {
            final COUIAlertDialogBuilder mg =
                    new COUIAlertDialogBuilder(this, R.style.COUIAlertDialog_List);

            String[] checkResultBtnNames = null;

            // Type 0 picks the color-screen choices and title, type 1 the gray-scale ones.
            if (checkType == 0) {
                checkResultBtnNames = getResources()
                        .getStringArray(R.array.screen_lcd_rgb_dialog_buttons);
                mg.a(getString(R.string.screen_lcd_rgb_dialog_title));
            } else if (checkType == 1) {
                checkResultBtnNames = getResources()
                        .getStringArray(R.array.screen_lcd_gray_scale_dialog_buttons);
                mg.a(getString(R.string.screen_lcd_gray_scale_dialog_title));
            }
            // One bold style for each list choice; onClick handles three list indices: 0 pass, 1
            // fail, 2 continue.
            int[] itemTextAppearance =
                    new int[] {
                        R.style.boldTextStyle, R.style.boldTextStyle, R.style.boldTextStyle
                    };
            COUIListDialogAdapter adapter =
                    new COUIListDialogAdapter(
                            this,
                            checkResultBtnNames,
                            itemTextAppearance
                    );
            mg.a(adapter, this);
            // Not cancelable, so the user must pick pass, fail or continue.
            mg.setCancelable(false);
            dialog = mg.create();
            dialog.show();
        } else {
            Log.e(TAG, "activity is not available, do not start the dialog");
            return;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d(TAG, "onClick: " + which);

        // List choices arrive as indices 0 to 2, while dialog buttons arrive as DialogInterface
        // constants, which are negative (BUTTON_NEGATIVE is -2, BUTTON_NEUTRAL is -3). Both kinds
        // can therefore share this switch without clashing.
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
                // 退出检测
                setResult(1001);
                finish();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                // 取消退出检测
                resumeCheck();
                break;

            case 1: // 检测不通过
                this.dialog.dismiss();
                // The item is looked up only at click time through the manager singleton; if none
                // is current, the activity still finishes without reporting.
                CheckItem checkItem =
                        CheckCategoryManager.getInstance(getApplicationContext())
                                .getCurrentItemResultCallback();
                if (checkItem != null) {
                    checkItem.reportResult(CheckItemResult.ERROR);
                }
                finish();
                overridePendingTransition(
                        R.anim.coui_zoom_fade_enter, R.anim.coui_push_down_exit);
                break;

            case 0: // 检测通过
                this.dialog.dismiss();
                CheckItem item =
                        CheckCategoryManager.getInstance(getApplicationContext())
                                .getCurrentItemResultCallback();
                if (item != null) {
                    item.reportResult(CheckItemResult.NORMAL);
                }
                finish();
                overridePendingTransition(
                        R.anim.coui_zoom_fade_enter, R.anim.coui_push_down_exit);
                break;

            case 2: // 继续检测
                this.dialog.dismiss();
                if (checkView != null) {
                    // Restarts the sequence from its first pattern, because startCheck resets the
                    // index, with this activity's finish handler as the listener again.
                    checkView.startCheck(checkType, this::onLCDCheckFinish);
                    if (isNavigationBarPresent()) {
                        hideSystemBars();
                    }
                }
                break;

            default:
                Log.w(TAG, "dialog click warning,which: " + which);
                break;
        }
    }

    /**
     * Stops only the pending pattern advance; the current pattern stays on screen until
     * resumeCheck.
     */
    private void updateScreenOrientation() {
        // 暂停颜色显示
        if (checkView != null) {
            checkView.stopCycle();
        }
    }

    /**
     * Schedules the next pattern a full interval from now, not for the time that was left when
     * paused.
     */
    private void resumeCheck() {
        if (checkView != null) {
            checkView.startCycle();
        }
    }

    private boolean isNavigationBarPresent() {
        return checkNavigationBar(getApplicationContext());
    }

    /**
     * Starts from the framework bool config_showNavigationBar, which is false when the id lookup
     * returns 0. The qemu.hw.mainkeys property then overrides it: "1" forces false, "0" forces
     * true, and any other value keeps the framework result. A failing property read is logged and
     * the framework result kept.
     */
    private boolean checkNavigationBar(Context context) {
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean result = false;
        if (id > 0) {
            result = rs.getBoolean(id);
        }

        try {
            String navBarOverride = SystemPropUtil.getSystemProperty("qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                result = false;
            } else if ("0".equals(navBarOverride)) {
                result = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "isSupportNavigationBar Exception");
        }
        return result;
    }

    /**
     * Hides the action bar and requests immersive sticky full screen with hidden navigation. On
     * API 28 and later, content extends into the display cutout. The screen is kept on and turned
     * on for the test.
     */
    private void setupFullscreen() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams
                    .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // apply the flag change
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }
}
