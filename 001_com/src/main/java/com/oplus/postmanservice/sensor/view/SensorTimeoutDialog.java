/*
 * Shows a non-cancelable blurred alert dialog and dismisses it on its own if the user does not
 * confirm within 15 seconds. showTimeoutDialog builds and shows the dialog, then arms a delayed
 * DISMISS_DIALOG message. Pressing the positive button removes that message and calls onConfirm.
 * If the message fires first, MyHandler dismisses the dialog, shows a timeout toast and calls
 * onTimeout.
 */
package com.oplus.postmanservice.sensor.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.oplus.postmanservice.common.utils.StaticHandler;
import com.oplus.postmanservice.common.view.AlertDialogWrapper;
import com.oplus.postmanservice.sensor.R;

public class SensorTimeoutDialog implements DialogInterface.OnClickListener{
    /**
     * delay dismiss when inactive more than 15s
     */
    private static final int DISMISS_DIALOG_DELAY = 15 * 1000;
    /**
     * The one message code used to post, test and remove the timeout.
     */
    private static final int DISMISS_DIALOG = 0;

    private Context mContext;
    private AlertDialogWrapper mTimeoutDialog;
    private ISensorTimeoutDialogListener mListener;

    public interface ISensorTimeoutDialogListener {
        void onConfirm();
        void onTimeout();
    }

    Handler mTimeoutHandler = new MyHandler(this);

    public SensorTimeoutDialog(Context context, ISensorTimeoutDialogListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void dismissTimeoutDialog() {
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismissDialog();
            // Clearing the field makes repeated calls no-ops.
            mTimeoutDialog = null;
        }
    }

    private void cancelTimeout() {
        if (mTimeoutHandler != null && mTimeoutHandler.hasMessages(DISMISS_DIALOG)) {
            mTimeoutHandler.removeMessages(DISMISS_DIALOG);
        }
    }

    private void startTimeout() {
        mTimeoutHandler.sendEmptyMessageDelayed(DISMISS_DIALOG, DISMISS_DIALOG_DELAY);
    }

    public void showTimeoutDialog(int titleId, int buttomId) {
        mTimeoutDialog = new AlertDialogWrapper.Builder()
                .setTitle(titleId)
                .setPositiveButton(buttomId)
                .setOnClickListener(this)
                .setIsBlur(true)
                .setCancelable(false)
                .build();
        mTimeoutDialog.showDialog();
        // Cancelling before starting leaves a single pending timeout when the dialog is shown
        // again, restarting the 15-second count.
        cancelTimeout();
        startTimeout();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            cancelTimeout();
            if (mListener != null) {
                mListener.onConfirm();
            }
        }
    }

    public static class MyHandler extends StaticHandler<SensorTimeoutDialog> {

        public MyHandler(SensorTimeoutDialog parent) {
            super(parent);
        }

        @Override
        public void handleMessage(Message msg, SensorTimeoutDialog parent) {
            if (msg.what == DISMISS_DIALOG) {
                // Removes any duplicate pending message before dismissing, so onTimeout runs once
                // per armed timeout.
                parent.cancelTimeout();
                parent.dismissTimeoutDialog();
                Toast.makeText(parent.mContext, R.string.check_timeout_toast_tip,
                        Toast.LENGTH_SHORT).show();
                if (parent.mListener != null) {
                    parent.mListener.onTimeout();
                }
            }
        }
    }
}
