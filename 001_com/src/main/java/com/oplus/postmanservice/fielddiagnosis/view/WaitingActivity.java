/*
 * Screen shown while the phone waits for a field-diagnosis connection. It spins an image while
 * waiting, then shows either success or a failure message with a reconnect button. A
 * ConnectController is created in onCreate, given this activity as its view, and handed the
 * launching intent. It reports back through onStatusChanged, onConnectFailed and
 * onSocketInterrupted, which switch the UI, partly through runOnUiThread. The shared FieldStatus
 * singleton is marked as field on create, and its sub-status is checked on resume to jump straight
 * to success. The controller is detached and released in onDestroy.
 */
package com.oplus.postmanservice.fielddiagnosis.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.garberex.appcompat.button.COUIButton;
import com.google.zxing.client.android.CaptureActivity;
import com.oplus.postmanservice.baseview.utils.StatusBarUtil;
import com.oplus.postmanservice.eventreport.EventReporter;
import com.oplus.postmanservice.fielddiagnosis.R;
import com.oplus.postmanservice.fielddiagnosis.base.BaseActivity;
import com.oplus.postmanservice.fielddiagnosis.controller.ConnectController;
import com.oplus.postmanservice.observer.FieldStatus;
import com.oplus.postmanservice.common.utils.Log;

public class WaitingActivity extends BaseActivity implements WaitingView {

    private TextView connectStatusText;
    private TextView adviceText;
    private ImageView resultImage;
    private Animation rotateAnimation;
    private COUIButton reconnectButton;
    private ConnectController connectController;
    /**
     * Set by the first onSocketInterrupted call and never cleared. It blocks repeat handling and
     * makes onResume show the broken-connection message again.
     */
    private boolean socketInterrupted = false;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_waiting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar icons are dark unless the system is in dark mode, the same rule the base
        // class applies.
        StatusBarUtil.setLightStatusBar(this, !COUIDarkModeUtil.isDarkMode(this));
        connectStatusText = findViewById(R.id.tv_connect_status);
        adviceText = findViewById(R.id.tv_advice_text);
        resultImage = findViewById(R.id.iv_connect_result);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_round_rotate);
        // A linear interpolator keeps the spin at a constant speed instead of easing in and out on
        // each turn.
        if (rotateAnimation != null) {
            rotateAnimation.setInterpolator(new LinearInterpolator());
        }
        reconnectButton = findViewById(R.id.btn_reconnect);
        // The reconnect button reuses onBackClicked, which opens the scanner and closes this
        // screen.
        reconnectButton.setOnClickListener(this::onBackClicked);
        connectController = new ConnectController(this);
        // The view is attached before handleIntent so that any callback raised while the intent is
        // handled already reaches this activity.
        connectController.attachView(this);
        connectController.handleIntent(getIntent());
        // setField(true) also moves the shared FieldStatus status to STATUS_WIRELESS.
        FieldStatus.getInstance().setField(true);
    }

    private void onBackClicked(View view) {
        // 跳转扫码界面
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivity(intent);
        // Finishing after starting the scanner removes this screen from the back stack, so Back
        // from the scanner does not return here.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A sub-status of STATUS_WIRELESS means the connection is already up, so the spinner is
        // skipped and the success state is shown.
        if (FieldStatus.getInstance().getSubStatus() == FieldStatus.STATUS_WIRELESS) {
            Log.e("WaitingActivity", "show success directly");
            showSuccess();
            return;
        }
        // rotateAnimation becomes null once stopAnimation has run, so after a result is shown
        // resuming does not restart the spinner.
        if (rotateAnimation != null) {
            rotateAnimation.reset();
            resultImage.startAnimation(rotateAnimation);
        }
        // The interruption flag outlives pauses, so the broken-connection message is shown again
        // each time the screen comes back.
        if (socketInterrupted) {
            showFailure(R.string.connection_broken,
                    getString(R.string.wlan_connect_socket_interrupt));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The spinner is cancelled while paused and reset and restarted in onResume.
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            resultImage.clearAnimation();
        }
    }

    @Override
    protected void applyTheme() {
        com.garberex.appcompat.theme.a_2.a().a(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        Log.d("WaitingActivity", "onDestroy");
        // Detached before release so the controller makes no callbacks into this activity while it
        // shuts down.
        connectController.detachView();
        connectController.release();
        super.onDestroy();
    }

    @Override
    public void onStatusChanged(int status) {
        // PC mode shows success, wireless mode asks the controller to open the socket, remote mode
        // disconnects, and any other value is ignored.
        switch (status) {
            case FieldStatus.STATUS_PC: {
                // Posted with runOnUiThread so that the views are updated on the UI thread
                // whichever thread delivered the status.
                runOnUiThread(this::showSuccess);
                break;
            }
            case FieldStatus.STATUS_WIRELESS: {
                connectController.connectSocket();
                break;
            }
            case FieldStatus.STATUS_REMOTE: {
                connectController.disconnect();
                break;
            }
            default:
                break;
        }
    }

    private void showSuccess() {
        connectStatusText.setText(R.string.wlan_connect_success);
        adviceText.setText(R.string.choose_to_detect);
        adviceText.setVisibility(View.VISIBLE);
        resultImage.setImageResource(R.drawable.ic_result_success);
        stopAnimation();
        reconnectButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Nulling the animation makes later onResume and onPause calls skip the spinner, so a shown
     * result stays static.
     */
    private void stopAnimation() {
        resultImage.clearAnimation();
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            rotateAnimation = null;
        }
    }

    @Override
    public void onConnectFailed(int code) {
        // Only code 1 is reported as a QR-code verification failure; every code still disconnects
        // and shows the failure view.
        if (code == 1) {
            VerifyReporter.reportVerifyFailure(this);
        }
        connectController.disconnect();
        // The advice text comes from getFailureMessage, which is empty for unmapped codes. For
        // example, code 1 shows the fail title with blank advice.
        showFailure(R.string.wlan_connect_fail, getFailureMessage(code));
    }

    private void showFailure(int connectStatusString, String adviceString) {
        runOnUiThread(() -> showFailureView(connectStatusString, adviceString));
    }

    private void showFailureView(int connectStatusString, String adviceString) {
        connectStatusText.setText(connectStatusString);
        adviceText.setText(adviceString);
        adviceText.setVisibility(View.VISIBLE);
        resultImage.setImageResource(R.drawable.ic_result_fail);
        stopAnimation();
        reconnectButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSocketInterrupted() {
        // Only the first interruption is acted on; later calls return at once.
        if (socketInterrupted) {
            return;
        }
        socketInterrupted = true;
        // The UI update is skipped while the activity is finishing or destroyed, but the flag
        // stays set.
        if (!isFinishing() && !isDestroyed()) {
            showFailure(R.string.connection_broken,
                    getString(R.string.wlan_connect_socket_interrupt));
        }
    }

    private String getFailureMessage(int code) {
        // Only codes 2, 3, 6 and 7 have a message; any other code, such as 4, yields an empty
        // string.
        switch (code) {
            case 2:
                return getString(R.string.wlan_connect_wifi_not_exist);
            case 3:
                return getString(R.string.wlan_connect_wifi_password_error);
            case 6:
                return getString(R.string.wlan_connect_socket_client);
            case 7:
                return getString(R.string.wlan_connect_socket_server);
            default:
                break;
        }
        return "";
    }


    /**
     * Sends QR-verification results as an EventReporter event with type "wlan_type" and name
     * "verify_qrcode".
     */
    private static class VerifyReporter {

        static void reportVerifyFailure(Context context) {
            reportVerifyResult(context, false);
        }

        /**
         * The verify_status field is "success" for true and "error_by_invalid_qrcode" for false;
         * only the false path is reached from this class.
         */
        private static void reportVerifyResult(Context context, boolean result) {
            //此处上报
            new EventReporter.Builder("wlan_type", "verify_qrcode")
                    .setContext(context).setLogMap("verify_status",
                    result ? "success" : "error_by_invalid_qrcode").report();
        }
    }

}
