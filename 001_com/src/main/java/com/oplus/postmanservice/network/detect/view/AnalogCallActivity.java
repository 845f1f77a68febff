/*
 * Runs a manual call check in which the user judges a call that is placed automatically. onCreate
 * dials through ExCallManager and schedules the screen setup 800 ms later on a Handler. The
 * positive button reports a normal result to ItemAnalogCallCheckController and closes the screen.
 * The negative button opens a list dialog whose choice either reports an abnormal result with a
 * two-digit code or dials again. onDestroy clears the Handler so the delayed setup cannot run on a
 * dead activity.
 */
package com.oplus.postmanservice.network.detect.view;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oplus.postmanservice.android.api.PluginThemeUtils;
import com.oplus.postmanservice.baseview.activity.BaseActivity;
import com.oplus.postmanservice.baseview.utils.AppBarUtil;
import com.oplus.postmanservice.baseview.utils.ScreenUtil;
import com.oplus.postmanservice.baseview.utils.StatusBarUtils;
import com.oplus.postmanservice.baseview.utils.WindowInsetsUtil;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.WindowUtil;
import com.oplus.postmanservice.common.view.AlertDialogWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.network.R;
import com.oplus.postmanservice.network.detect.call.ExCallManager;
import com.oplus.postmanservice.network.detect.call.ItemAnalogCallCheckController;

public class AnalogCallActivity extends BaseActivity {
    private static final String TAG = "AnalogCallActivity";

    /**
     * Replaced each time showResultDialog runs, so onAnalogItemSelected only ever dismisses the
     * most recent dialog.
     */
    public AlertDialogWrapper alertDialog;
    public ExCallManager exCallManager;
    public Handler handler;

    private void initViews() {
        setContentView(R.layout.activity_analogcall_check);
        setTitle(R.string.item_call);
        // The light status bar style is requested only outside dark mode, so the icons stay
        // readable against the background.
        StatusBarUtils.setLightStatusBar(this, !COUIDarkModeUtil.isDarkMode(this));
        this.getWindow().setNavigationBarColor(COUIContextUtil.a(this, com.support.appcompat.R.attr.couiColorBackground));
        WindowUtil.init(this);
        setupAppBar();
        // findViewById returns null when the layout has no such id, so the image is set only when
        // it is present.
        ImageView promptImage = findViewById(R.id.iv_legend_prompt);
        if (promptImage != null) {
            promptImage.setImageResource(com.oplus.postmanservice.network.R.drawable.ic_analogcall);
        }
        ((COUIButton) findViewById(R.id.button_positive)).setOnClickListener(view -> onPositiveClick(view));
        ((COUIButton) findViewById(R.id.button_negative)).setOnClickListener(view -> onNegativeClick(view));
    }

    public final void onPositiveClick(View view) {
        // A normal result is sent with an empty code; only abnormal results carry a reason code.
        ItemAnalogCallCheckController.INSTANCE
            .reportResult(DiagnosisResult.NORMAL.getCodeInt(), "");
        finish();
    }

    public final void onNegativeClick(View view) {
        showResultDialog();
    }

    /**
     * index is the tapped position in the analogcall_dialog_item array, counted from 0.
     */
    public final void onAnalogItemSelected(DialogInterface dialog, int index) {
        // The fifth item closes the dialog and starts the call again
        if (index == 4) {
            // Without a dialog reference, nothing happens. Otherwise the activity stays open after
            // redialing so the user can judge the new call.
            if (alertDialog != null) {
                alertDialog.dismissDialog();
                exCallManager.dialNumber();
            }
        } else {
            // Prefixes "0" to the 1-based position: index 0 gives "01" and index 3 gives "04".
            String code = "0" + (index + 1);
            ItemAnalogCallCheckController.INSTANCE
                .reportResult(DiagnosisResult.ABNORMAL.getCodeInt(), code);
            finish();
        }
    }

    public final void applyBottomInset(int systemGestureBottom) {
        final View buttonLayout = findViewById(R.id.container_analog_call_call);
        if (buttonLayout != null) {
            // Bottom padding equal to the navigation bar height keeps the buttons clear of it.
            buttonLayout.setPadding(0, 0, 0, ScreenUtil.getNavigationBarHeight(this));
        }
    }

    public final void showResultDialog() {
        // Showing a dialog on a finishing or destroyed activity is avoided, and the attempt is
        // logged instead.
        if (!isFinishing() && !isDestroyed()) {
            alertDialog = new AlertDialogWrapper.Builder()
                    .setTitle(com.oplus.postmanservice.detectrepair.common.R.string.common_result_title)
                    .setAdapter(getResources().getStringArray(R.array.analogcall_dialog_item))
                    .setOnClickListener((dialog, which) -> onAnalogItemSelected(dialog, which))
                    .setCancelable(false)
                    .build();
            alertDialog.showDialog();
        } else {
            Log.e(TAG, "activity is not available, do not start the dialog");
        }
    }

    public final void setupAppBar() {
        AppBarUtil.addBottomInsetListener(this, systemGestureBottom -> applyBottomInset(systemGestureBottom));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Insets are applied again after rotation or other configuration changes, because the
        // window geometry may differ.
        WindowInsetsUtil.applyWindowInsets(this.findViewById(R.id.container_analog_call_call));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Theme overlays are applied before any layout is inflated; inflation happens later in
        // initViews.
        COUIThemeOverlay.h().a(this);
        PluginThemeUtils.applyThemeOverlays(this);
        exCallManager = new ExCallManager(this);
        // The call starts right away, while the check UI appears only after the 800 ms delay
        // below.
        exCallManager.dialNumber();
        // Bound to the looper of the thread running onCreate, so initViews runs on that same
        // thread.
        handler = new Handler(Looper.myLooper());
        handler.postDelayed(() -> initViews(), 800);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending callback and message, including the delayed
            // initViews if it has not run yet.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
