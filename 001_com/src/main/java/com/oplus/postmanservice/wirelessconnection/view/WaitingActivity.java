/*
 * Screen shown while the wireless connection is set up from the launch intent. onCreate builds a
 * MainPresenter, attaches this view, hands over the intent and sets the shared WirelessStatus to 2
 * while a rotating image plays. IMainView callbacks then switch the screen to success or failure
 * through showSuccess and showFailure. A failure or broken connection shows a reconnect button
 * that reopens the scanner and finishes this screen. onResume restores the success or
 * broken-connection result after the activity returns to the foreground.
 */
package com.oplus.postmanservice.wirelessconnection.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.google.zxing.client.android.CaptureActivity;
import com.oplus.postmanservice.baseview.utils.StatusBarUtils;
import com.oplus.postmanservice.common.eventreport.EventReporter;
import com.oplus.postmanservice.pc.R;
import com.oplus.postmanservice.wirelessconnection.base.BaseActivity;
import com.oplus.postmanservice.wirelessconnection.presenter.MainPresenter;
import com.oplus.postmanservice.wirelessconnection.utils.WirelessStatus;

/**
 * wlan waiting
 */
public class WaitingActivity extends BaseActivity implements IMainView {
    /**
     * Set to null by stopRotateAnimation, so once a result is shown, onPause and onResume no
     * longer start or cancel it.
     */
    public Animation rotateAnimation;
    public TextView statusText;
    public TextView adviceText;
    public ImageView resultImage;
    public COUIButton reconnectButton;
    public MainPresenter presenter;
    /**
     * Makes onConnectionBroken act once; onResume reads it to show the broken result again.
     */
    public boolean connectionBroken = false;

    @Override
    public void onConnectFail(int errorCode) {
        // Only code 1 is reported as an invalid-code verify event; every code stops the Wi-Fi
        // connection and shows getErrorMessage's text, which is empty for 1, 4, 5 and unknown
        // codes.
        if (1 == errorCode) {
            Reporter.reportError(this);
        }
        presenter.stopWifiConnection();
        showResult(R.string.wlan_connect_fail, getErrorMessage(errorCode));
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_activity_waiting;
    }

    @Override
    public void backPressed() {
        super.backPressed();
    }

    @Override
    public void onConnectStatusChanged(int connectStatus) {
        // Status 1 shows success on the UI thread, 2 reports a successful verify and starts the
        // Wi-Fi connection, 3 stops it, and other values are ignored.
        if (1 == connectStatus) {
            runOnUiThread(() -> showSuccess());
        } else if (2 == connectStatus) {
            Reporter.reportSuccess(this);
            presenter.startWifiConnection();
        } else if (3 == connectStatus) {
            presenter.stopWifiConnection();
        }
    }

    @Override
    public void onConnectionBroken() {
        if (connectionBroken) {
            return;
        }
        connectionBroken = true;
        // The flag is set even when the activity is closing, so nothing is shown for it later.
        if (!isFinishing() && !isDestroyed()) {
            showResult(R.string.connection_broken, getString(R.string.wlan_connect_socket_interrupt));
        }
    }

    public static class Reporter {
        public static void reportError(Context context) {
            report(context, false);
        }

        public static void reportSuccess(Context context) {
            report(context, true);
        }

        /**
         * Both outcomes form one verify_qrcode event under wlan_type, differing only in
         * verify_status.
         */
        public static void report(Context context, boolean success) {
            new EventReporter.Builder("wlan_type", "verify_qrcode")
                    .setContext(context)
                    .setLogMap("verify_status", success ? "success" : "error_by_invalid_qrcode")
                    .report();
        }
    }

    @Override
    public void onPreCreate() {
        COUIThemeOverlay.i().b(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Light status bar icons are requested only outside dark mode.
        StatusBarUtils.setLightStatusBar(this, !COUIDarkModeUtil.isDarkMode(this));
        statusText = findViewById(R.id.tv_connect_status);
        adviceText = findViewById(R.id.tv_advice_text);
        resultImage = findViewById(R.id.iv_connect_result);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_round_rotate);
        if (rotateAnimation != null) {
            // Linear interpolation keeps the spin at a constant speed.
            rotateAnimation.setInterpolator(new LinearInterpolator());
        }

        reconnectButton = findViewById(R.id.btn_reconnect);
        reconnectButton.setOnClickListener(v -> onReconnectClick(v));
        presenter = new MainPresenter(this);
        // The view is attached before handleScanResult receives the launch intent.
        presenter.attachView(this);
        presenter.handleScanResult(getIntent());

        // WirelessStatus ignores this when the status is already 3, so a recreated screen still
        // goes straight to success in onResume.
        WirelessStatus.getInstance().setStatus(2);
    }

    @Override
    public void onDestroy() {
        Log.d("WaitingActivity", "onDestroy");
        presenter.detachView();
        presenter.release();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guarded because stopRotateAnimation may already have set the animation to null.
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            resultImage.clearAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A success reached while the screen was away (status 3) skips the spinner and shows the
        // result directly.
        if (WirelessStatus.getInstance().isConnectSuccess()) {
            Log.e("WaitingActivity", "show success directly");
            showSuccess();
            return;
        }

        if (rotateAnimation != null) {
            rotateAnimation.reset();
            resultImage.startAnimation(rotateAnimation);
        }

        if (connectionBroken) {
            // On the UI thread this runs at once, and showFailure stops the spinner that was just
            // restarted.
            showResult(R.string.connection_broken, getString(R.string.wlan_connect_socket_interrupt));
        }
    }

    public final String getErrorMessage(int errorCode) {
        // Codes 2, 3, 6 and 7 map to specific advice strings; any other code gives empty advice
        // text, which showFailure still makes visible.
        switch (errorCode) {
            case 2:
                return getString(R.string.wlan_connect_wifi_not_exist);
            case 3:
                return getString(R.string.wlan_connect_wifi_password_error);
            case 4:
            case 5:
            default:
                return "";
            case 6:
                return getString(R.string.wlan_connect_socket_client);
            case 7:
                return getString(R.string.wlan_connect_socket_server);
        }
    }

    public final void onReconnectClick(View view) {
        // Opens the scanner again and finishes this screen, so it is removed from the back stack.
        startActivity(new Intent(this, CaptureActivity.class));
        finish();
    }

    public final void showFailure(int statusTextResId, String adviceTextStr) {
        statusText.setText(statusTextResId);
        adviceText.setText(adviceTextStr);
        adviceText.setVisibility(View.VISIBLE);
        resultImage.setImageResource(R.drawable.ic_result_fail);
        stopRotateAnimation();
        reconnectButton.setVisibility(View.VISIBLE);
    }

    public final void stopRotateAnimation() {
        // The animation is cancelled and dropped, so later resumes never restart it.
        resultImage.clearAnimation();
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            rotateAnimation = null;
        }
    }

    public final void showSuccess() {
        statusText.setText(R.string.wlan_connect_success);
        adviceText.setText(R.string.choose_to_detect);
        adviceText.setVisibility(View.VISIBLE);
        resultImage.setImageResource(R.drawable.ic_result_success);
        stopRotateAnimation();
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        reconnectButton.setVisibility(View.INVISIBLE);
    }

    public final void showResult(int statusTextResId, String adviceTextStr) {
        // runOnUiThread lets this be called from any thread; on the UI thread it runs at once.
        runOnUiThread(() -> showFailure(statusTextResId, adviceTextStr));
    }
}
