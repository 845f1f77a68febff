/*
 * Activity that walks the user through the three alert-slider positions: mute, vibrate and
 * ringing. The state counter starts at 0, onCreate moves it to step 1, and each positive click
 * moves it one step further. Past step 3 the activity reports NORMAL to AlertSliderCheckController
 * and finishes. A ContentObserver on the global alert_slider_mode setting switches the icon to its
 * "on" drawable when the setting matches the current step. A negative click ends the check: field
 * diagnosis shows a result dialog for an error number, and other detect types report ABNORMAL with
 * an empty number.
 */
package com.oplus.postmanservice.sensor.view;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oplus.postmanservice.baseview.activity.BaseActivity;
import com.oplus.postmanservice.baseview.utils.AppBarUtil;
import com.oplus.postmanservice.baseview.utils.ScreenUtil;
import com.oplus.postmanservice.baseview.utils.StatusBarUtils;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.WindowUtil;
import com.oplus.postmanservice.common.view.AlertDialogWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.sensor.R;

import java.util.HashMap;
import java.util.Map;

public class AlertSliderCheckActivity extends BaseActivity {
    /**
     * The current step: 0 before the first step, 1 to 3 for mute, vibrate and ringing, and above 3
     * once everything has been checked. The same numbers are the expected alert_slider_mode
     * values.
     */
    public int state = 0;
    public TextView titleView;
    public TextView tipView;
    public ImageView iconView;

    /**
     * The observer is created with a null handler, so view updates from it are posted here to run
     * on the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Maps each slider value to its "on" icon. A value missing from the map, such as -1, leaves
     * the icon unchanged.
     */
    public static final Map<Integer, Integer> stateIconMap = new HashMap<Integer, Integer>() {
        {
            put(1, R.drawable.tri_stage_mute_on);
            put(2, R.drawable.tri_stage_vibrate_on);
            put(3, R.drawable.tri_stage_ringing_on);
        }
    };

    public final ContentObserver stateObserver = new ContentObserver(null) {
        public final void updateIcon(Integer icon) {
            iconView.setImageResource(icon);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The setting is read when the change arrives, and -1 stands in when it is absent. The
            // comparison with state happens later, inside the posted task.
            int keyState = Settings.Global.getInt(getContentResolver(), "alert_slider_mode", -1);
            Log.d(TAG, "onChange keyState = " + keyState);
            handler.post(() -> {
                // Only a match with the current step updates the icon. Moving the slider away
                // again afterwards does not restore the plain icon.
                if (keyState != state) {
                    Log.w(TAG, "not in specified state: " + state + ", current state: " + keyState);
                    return;
                }
                Integer icon = stateIconMap.get(keyState);
                if (icon == null) {
                    return;
                }
                updateIcon(icon);
            });
        }
    };

    /**
     * Must run before advanceCheckState, which writes to these views.
     */
    private void initViews() {
        titleView = findViewById(R.id.tv_mode_title);
        tipView = findViewById(R.id.tv_tip_description);
        iconView = findViewById(R.id.iv_legend_prompt);

        COUIButton buttonPositive = findViewById(R.id.button_positive);
        buttonPositive.setOnClickListener(this::onPositiveClicked);

        COUIButton buttonNegative = findViewById(R.id.button_negative);
        buttonNegative.setOnClickListener(this::onNegativeClicked);
        setupContainerPadding();
    }

    private void onPositiveClicked(View view) {
        advanceCheckState();
    }

    private void onNegativeClicked(View view) {
        Log.i(TAG, "finish check in state " + state);
        // Field diagnosis asks the user why the check failed. Other detect types report ABNORMAL
        // with no error number and close immediately.
        if (DetectFilter.getCurrentDetectType() == DetectTypeEnum.FIELD_DIAGNOSIS) {
            showResultDialog();
        } else {
            AlertSliderCheckController.INSTANCE.dispatchResult(DiagnosisResult.ABNORMAL.getCodeInt(), "");
            finish();
        }
    }

    /**
     * Installs an insets listener that sets the container's bottom padding to the system-gesture
     * inset plus the base padding, and consumes the insets. Before the first configuration change,
     * the padding comes only from setupContainerPadding.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View containerAlertSlider = findViewById(R.id.container_alert_slide);
        int baseBottomPadding = getResources().getDimensionPixelSize(R.dimen.container_padding_button);
        ViewCompat.setOnApplyWindowInsetsListener(containerAlertSlider, (view, windowInsets) -> {
            Insets systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemGestures());
            containerAlertSlider.setPadding(
                    view.getPaddingLeft(),
                    view.getPaddingTop(),
                    view.getPaddingRight(),
                    systemBarInsets.bottom + baseBottomPadding);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // The theme overlay is applied before setContentView so the inflated views pick up its
        // attributes.
        COUIThemeOverlay.h().a(this);
        setContentView(R.layout.activity_tri_state_key_check);
        setTitle(R.string.check_title);
        getWindow().setNavigationBarColor(COUIContextUtil.a(this, com.support.appcompat.R.attr.couiColorBackground));
        StatusBarUtils.setLightStatusBar(this, !COUIDarkModeUtil.isDarkMode(this));
        WindowUtil.init(this);
        AppBarUtil.initAppBar(this, null);

        // The observer is registered before the first step is shown. It stays registered until
        // onDestroy.
        getContentResolver().registerContentObserver(
                Settings.Global.getUriFor("alert_slider_mode"), false, stateObserver);
        initViews();
        // Moves state from 0 to 1 and shows the mute step.
        advanceCheckState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(stateObserver);
    }

    private void showResultDialog() {
        String[] resultOptions = getResources().getStringArray(R.array.alert_slider_result_options);
        new AlertDialogWrapper.Builder()
                .setTitle(com.oplus.postmanservice.detectrepair.common.R.string.common_result_title)
                .setAdapter(resultOptions)
                .setOnClickListener((dialogInterface, position) -> {
                    onOptionSelected(resultOptions, dialogInterface, position);
                })
                .setHideSystemBar(true)
                .build()
                .showDialog();
    }

    /**
     * Increments the step and either finishes with NORMAL once past 3, or shows that step's title,
     * tip and icon. The icon starts as "on" when the slider is already in position, because the
     * observer only fires on later changes. For example, at step 2 a setting value of 2 shows
     * tri_stage_vibrate_on right away.
     */
    private void advanceCheckState() {
        state += 1;
        if (state > 3) {
            Log.i(TAG, "all checked");
            AlertSliderCheckController.INSTANCE
                    .dispatchResult(DiagnosisResult.NORMAL.getCodeInt(), "");
            finish();
            return;
        }
        int keyState = Settings.Global.getInt(getContentResolver(), "alert_slider_mode", -1);
        Log.i(TAG, "checkNext keyState : " + keyState);
        boolean keySuccess = keyState == state;
        switch (state) {
            case 1:
                titleView.setText(R.string.title_mute_mode);
                tipView.setText(R.string.tip_mute_mode);
                iconView.setImageResource(keySuccess ? R.drawable.tri_stage_mute_on : R.drawable.tri_stage_mute);
                break;
            case 2:
                titleView.setText(R.string.title_vibrate_mode);
                tipView.setText(R.string.tip_vibrate_mode);
                iconView.setImageResource(keySuccess ? R.drawable.tri_stage_vibrate_on : R.drawable.tri_stage_vibrate);
                break;
            case 3:
                titleView.setText(R.string.title_ringing_mode);
                tipView.setText(R.string.tip_ringing_mode);
                iconView.setImageResource(keySuccess ? R.drawable.tri_stage_ringing_on : R.drawable.tri_stage_ringing);
                break;
            default:
                Log.w(TAG, "invalid state: " + state);
                break;
        }
    }

    /**
     * Posting defers the padding until the container has been laid out.
     */
    public final void setupContainerPadding() {
        View alertSliderContainer = this.findViewById(R.id.container_alert_slide);
        if (alertSliderContainer != null) {
            alertSliderContainer.post(() -> applyBottomPadding(alertSliderContainer));
        }
    }

    /**
     * The bottom padding is the base dimension plus the navigation bar height. The left, top and
     * right padding are set to zero.
     */
    public final void applyBottomPadding(View alertSliderContainer) {
        int baseBottomPadding = getResources().getDimensionPixelSize(R.dimen.container_padding_button);
        int navigationBarPadding = ScreenUtil.getNavigationBarHeight(this);
        alertSliderContainer.setPadding(0, 0, 0, baseBottomPadding + navigationBarPadding);
    }

    /**
     * The error number is "0" followed by the 1-based option, e.g. position 1 gives "02". The option
     * whose text equals the common "other" string always gives "04".
     */
    public final void onOptionSelected(String[] resultOptions, DialogInterface dialogInterface, int position) {
        int resultState = position + 1;
        String errorNumber = "0" + resultState;
        String other = getString(com.oplus.postmanservice.detectrepair.common.R.string.common_option_other);
        if (other.equals(resultOptions[position])) {
            errorNumber = "04";
        }
        // Reports ABNORMAL with the computed error number and then closes the activity.
        AlertSliderCheckController.INSTANCE.dispatchResult(DiagnosisResult.ABNORMAL.getCodeInt(), errorNumber);
        finish();
    }
}
