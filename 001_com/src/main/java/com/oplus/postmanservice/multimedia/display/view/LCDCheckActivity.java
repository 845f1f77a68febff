/*
 * Runs an LCD screen check full screen and turns the user's verdict into a result. onCreate
 * configures the LCDCheckView with the intent's check type; when the view reports completion,
 * onCheckFinished shows a non-cancelable list of options chosen by that type. onClick either
 * restarts the check for the recheck option, or reports NORMAL for index 0 and ABNORMAL otherwise
 * to LCDCheckController and finishes. Back presses and navigation-icon updates pause the view
 * behind an exit dialog, whose buttons also land in onClick.
 */
package com.oplus.postmanservice.multimedia.display.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oplus.postmanservice.android.api.PluginActivityAnimUtils;
import com.oplus.postmanservice.android.api.PluginThemeUtils;
import com.oplus.postmanservice.baseview.activity.BaseActivity;
import com.oplus.postmanservice.common.constant.Constants;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.WindowUtil;
import com.oplus.postmanservice.common.view.AlertDialogWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detectrepair.common.R;
import com.oplus.postmanservice.multimedia.display.LCDCheckController;

public class LCDCheckActivity extends BaseActivity
        implements LCDCheckView.LCDCheckFinishListener, DialogInterface.OnClickListener {

  /**
   * Result list dialog; onClick dismisses it, and onDestroy dismisses it if it was ever built.
   */
  public com.oplus.postmanservice.common.view.AlertDialogWrapper dialog;
  public LCDCheckView checkView;
  public int checkType;
  /**
   * Options of the current result dialog; it starts empty, so any non-negative index clicked
   * before onCheckFinished fails the bounds check in onClick.
   */
  public String[] dialogButtons = new String[0];

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d("LCDCheckActivity", "onCreate");
    COUIThemeOverlay.h().a(this);
    PluginThemeUtils.applyThemeOverlays(this);

    setContentView(com.oplus.postmanservice.multimedia.R.layout.activity_lcd_layout);
    setupFullscreen();

    int uiMode = getResources().getConfiguration().uiMode;
    // 重建且显示模式未变化时，直接关闭当前界面
    if (savedInstanceState != null && uiMode == savedInstanceState.getInt("UI_MODE")) {
      finish();
      PluginActivityAnimUtils.abnormalExitAnim(this);
      return;
    }

    if (WindowUtil.isSupportNavigationBar(this)) {
      unregisterFoldingScreenObserver();
    }
    // A missing extra defaults to 0, the RGB type; 1 is gray scale and 2 uses the generic display
    // result options, as chosen in onCheckFinished.
    checkType = getIntent().getIntExtra("extra_check_type", 0);
    checkView = findViewById(com.oplus.postmanservice.multimedia.R.id.lcd_check_view);
    if (checkView != null) {
      // Passes this activity, the LCDCheckFinishListener implementation, along with the check
      // type.
      checkView.configure(checkType, this);
    }
  }

  /**
   * Hides the action bar, status bar and navigation bar with immersive flags, lets the window draw
   * into short-edge display cutouts, and keeps the screen on and turned on.
   */
  private void setupFullscreen() {
    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.hide();
    }
    getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    WindowManager.LayoutParams attrs = getWindow().getAttributes();
    attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE;
    getWindow().setAttributes(attrs);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("UI_MODE", getResources().getConfiguration().uiMode);
  }

  @Override
  public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    super.onSaveInstanceState(outState, outPersistentState);
    outState.putInt("UI_MODE", getResources().getConfiguration().uiMode);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (WindowUtil.isSupportNavigationBar(this)) {
      unregisterFoldingScreenObserver();
    }
  }

  @Override
  public void onCheckFinished() {
    // The finish callback can arrive after the activity has started closing; no dialog is shown
    // then.
    if (isFinishing() || isDestroyed()) {
      Log.e("LCDCheckActivity", "activity is not available, do not start the dialog");
      return;
    }
    // For a checkType other than 0, 1 or 2 the title stays empty and dialogButtons keeps its
    // previous contents, initially the empty array.
    String dialogTitle = "";
    if (checkType == 0) {
      dialogButtons = getResources().getStringArray(
              com.oplus.postmanservice.multimedia.R.array.screen_lcd_rgb_dialog_buttons);
      dialogTitle = getString(com.oplus.postmanservice.multimedia.R.string.screen_lcd_rgb_dialog_title);
    } else if (checkType == 1) {
      dialogButtons = getResources().getStringArray(
              com.oplus.postmanservice.multimedia.R.array.screen_lcd_gray_scale_dialog_buttons);
      dialogTitle = getString(com.oplus.postmanservice.multimedia.R.string.screen_lcd_gray_scale_dialog_title);
    } else if (checkType == 2) {
      dialogButtons = getResources().getStringArray(
              com.oplus.postmanservice.multimedia.R.array.display_result_options);
      dialogTitle = getString(com.oplus.postmanservice.multimedia.R.string.lcd_display_dialog_title);
    }
    // Not cancelable, so the user must pick an option; each pick comes back through onClick with
    // its list index.
    dialog = new AlertDialogWrapper.Builder()
            .setTitleText(dialogTitle)
            .setAdapter(dialogButtons)
            .setCancelable(false)
            .setOnClickListener(this)
            .build();
    dialog.showDialog();
  }

  @Override
  public void updateNavigationIconTint() {
    showExitDialog();
  }

  private void pauseCheck() {
    if (checkView != null) {
      checkView.cancelPendingStep();
    }
  }

  private void resumeCheck() {
    if (checkView != null) {
      checkView.start();
    }
  }

  /**
   * Cancels the view's pending step before showing the bottom exit dialog; Exit is its neutral
   * button and Continue its negative, both handled in onClick, while cancelling the dialog calls
   * start() again.
   */
  private void showExitDialog() {
    pauseCheck();
    AlertDialog lcdExitDialog =
            new COUIAlertDialogBuilder(this,com.support.dialog.R.style.COUIAlertDialog_Bottom)
                .setTitle(R.string.exit_check_diaglog_title)
                .setMessage(R.string.exit_check_dialog_message)
                .setNeutralButton(R.string.exit_check_dialog_btn_exit, LCDCheckActivity.this)
                .setNegativeButton(R.string.exit_check_dialog_btn_continue, LCDCheckActivity.this)
                .setCancelable(true)
                .setOnCancelListener(dialog -> onExitDialogCancelled(dialog))
                .create();
    lcdExitDialog.show();
    // button2 is the negative (Continue) button; it can be looked up only after show() has created
    // the dialog views.
    Button negativeBtn = lcdExitDialog.findViewById(android.R.id.button2);
    negativeBtn.setTextColor(
            PluginThemeUtils.getCouiColorPrimary(this, com.support.appcompat.R.attr.couiColorPrimary));
  }

  private void onExitDialogCancelled(DialogInterface dialog) {
    resumeCheck();
  }

  @Override
  public void onBackPressed() {
    showExitDialog();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Log.d("LCDCheckActivity", "onClick: " + which);
    // Exit-dialog buttons have negative codes (neutral -3, negative -2), so they always pass this
    // check; list indices must be below the number of options.
    if (which >= dialogButtons.length) {
      return;
    }
    if (which == DialogInterface.BUTTON_NEUTRAL) {
      this.setResult(Constants.RESULT_CODE_ACTIVITY_CHECK_EXIT);
      this.finish();
      return;
    }
    if (which == DialogInterface.BUTTON_NEGATIVE) {
      resumeCheck();
      return;
    }
    // Recheck is recognised by its label, not its position: only an option whose text equals
    // common_option_recheck restarts the check.
    if (getString(R.string.common_option_recheck).equals(dialogButtons[which])) {
      this.dialog.dismissDialog();
      if (checkView != null) {
        checkView.configure(checkType, this);
        if (WindowUtil.isSupportNavigationBar(this)) {
          unregisterFoldingScreenObserver();
        }
      }
    } else {
      this.dialog.dismissDialog();
      // Index 0 reports NORMAL with desc "00"; any higher index reports ABNORMAL, for example
      // index 2 gives desc "02".
      String desc = "0" + which;
      int resultCode = DiagnosisResult.NORMAL.getCodeInt();
      if (which > 0) {
        resultCode = DiagnosisResult.ABNORMAL.getCodeInt();
      }
      LCDCheckController.getInstance().reportResult(resultCode, desc);
      LCDCheckActivity.this.finish();
      PluginActivityAnimUtils.normalExitAnim(this);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (dialog != null) {
      dialog.dismissDialog();
    }
    // With checkView null, later pauseCheck, resumeCheck and updateStatusBarStyle calls do
    // nothing.
    checkView = null;
  }

  @Override
  public void updateStatusBarStyle() {
    super.updateStatusBarStyle();
    // 延迟刷新导航栏区域
    if (checkView != null) {
      // Scheduled on checkView's handler, so nothing is posted when the view is absent.
      checkView.postDelayed(this::refreshNavigationBar, 200);
    }
  }

  public final void refreshNavigationBar() {
    if (WindowUtil.isSupportNavigationBar(this)) {
      unregisterFoldingScreenObserver();
    }
  }
}
